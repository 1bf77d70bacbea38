package com.zalvovan.aiavatarmobile.ui.screens

import android.content.Context
import com.zalvovan.aiavatarmobile.shared.api.SupabaseApi
import com.zalvovan.aiavatarmobile.utils.SessionManager
import io.github.jan.supabase.auth.auth

/**
 * Restaura a sessão Supabase usando o refresh token persistido.
 * Coleta o sessionStatus enquanto a coroutine viver para capturar novos access/refresh tokens.
 */
internal suspend fun restoreSession(
    context: Context,
    userId: String,
    userEmail: String,
    userName: String?,
    avatarUrl: String?
) {
    // Refresh only when a token was saved and no session is loaded yet, so an active in-memory
    // session is never replaced.
    val refreshToken = SessionManager.getRefreshToken(context)
    if (refreshToken.isNotEmpty() && SupabaseApi.client.auth.currentSessionOrNull() == null) {
        try {
            // refreshSession only returns the new session; importing it makes it the live one.
            val auth = SupabaseApi.client.auth
            auth.importSession(auth.refreshSession(refreshToken))
        } catch (e: Exception) {
        }
    }
    // Every Authenticated status, including ones from later automatic refreshes, overwrites the
    // saved tokens with the newest pair.
    SupabaseApi.client.auth.sessionStatus
        .collect(SessionStatusCollector(context, userId, userEmail, userName, avatarUrl))
}
