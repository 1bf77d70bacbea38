/*
 * Receives each session status emitted while restoreSession collects, and persists the tokens
 * whenever the status is Authenticated; other statuses are ignored.
 */
package com.zalvovan.aiavatarmobile.ui.screens

import android.content.Context
import com.zalvovan.aiavatarmobile.utils.SessionManager
import io.github.jan.supabase.auth.status.SessionStatus

import kotlinx.coroutines.flow.FlowCollector

/**
 * The saving rule of restoreSession's collect, as a FlowCollector object handed straight to collect.
 */
internal class SessionStatusCollector(
    private val context: Context,
    private val userId: String,
    private val userEmail: String,
    private val userName: String?,
    private val avatarUrl: String?
) : FlowCollector<SessionStatus> {
    override suspend fun emit(value: SessionStatus) {
        if (value is SessionStatus.Authenticated) {
            val session = value.session
            // With no user on the session, the id and email given at construction are saved
            // instead.
            val newUserId = session.user?.id ?: userId
            val newUserEmail = session.user?.email ?: userEmail
            // A null avatarUrl is stored as an empty string, while userName is passed on as given.
            SessionManager.saveSession(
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
