package com.zalvovan.aiavatarmobile.ui.screens

import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.status.SessionStatus

/**
 * Restaura a sessão Supabase usando o refresh token persistido.
 * Coleta o sessionStatus enquanto a coroutine viver para capturar novos access/refresh tokens.
 */
private suspend fun restoreSession(
    context: android.content.Context,
    userId: String,
    userEmail: String,
    userName: String?,
    avatarUrl: String?
) {
    // Refresh only when a token was saved and no session is loaded yet, so an active in-memory
    // session is never replaced.
    val refreshToken = com.zalvovan.aiavatarmobile.utils.SessionManager.getRefreshToken(context)
    if (refreshToken.isNotEmpty() && com.zalvovan.aiavatarmobile.shared.api.SupabaseApi.client.auth.currentSessionOrNull() == null) {
        try {
            com.zalvovan.aiavatarmobile.shared.api.SupabaseApi.client.auth.refreshSession(refreshToken)
        } catch (e: Exception) {
        }
    }
    // Every Authenticated status, including ones from later automatic refreshes, overwrites the
    // saved tokens with the newest pair.
    com.zalvovan.aiavatarmobile.shared.api.SupabaseApi.client.auth.sessionStatus.collect { status ->
        if (status is SessionStatus.Authenticated) {
            val session = status.session
            // The session's user id and email take priority; the arguments fill in only when the
            // session has no user.
            val newUserId = session.user?.id ?: userId
            val newUserEmail = session.user?.email ?: userEmail
            com.zalvovan.aiavatarmobile.utils.SessionManager.saveSession(
                context = context,
                userId = newUserId,
                userEmail = newUserEmail,
                userName = userName,
                avatarUrl = avatarUrl ?: "",
                accessToken = session.accessToken,
                refreshToken = session.refreshToken
            )
        }
    }
}
