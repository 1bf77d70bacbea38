/*
 * Handles the email sign-in button by checking both fields, posting a status line and then signing
 * in on the given coroutine scope. On success it reads the current Supabase user and session,
 * stores them through SessionManager, shows a welcome notification and replaces the current screen
 * with HomeScreen. On failure the exception message goes into the same state that holds the status
 * text.
 */
package com.zalvovan.aiavatarmobile.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import cafe.adriel.voyager.navigator.Navigator

import com.zalvovan.aiavatarmobile.shared.api.SupabaseApi
import com.zalvovan.aiavatarmobile.shared.repositories.AuthRepository
import com.zalvovan.aiavatarmobile.utils.NotificationHelper
import com.zalvovan.aiavatarmobile.utils.SessionManager

import io.github.jan.supabase.auth.auth

import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LoginEmailSignInClickHandler(
    private val coroutineScope: CoroutineScope,
    private val emailState: MutableState<String>,
    private val passwordState: MutableState<String>,
    private val authErrorState: MutableState<String>,
    private val authRepository: AuthRepository,
    private val context: Context,
    private val navigator: Navigator
) : () -> Unit {
    override fun invoke() {
        // Only an empty string is rejected, so a field holding just spaces passes this check and
        // is sent to the server.
        if (emailState.value.isEmpty() || passwordState.value.isEmpty()) {
            setAuthError(authErrorState, "Fill in both fields.")
            return
        }
        setAuthError(authErrorState, "Signing in...")
        coroutineScope.launch {
            val result = authRepository.signInWithEmail(emailState.value, passwordState.value)
            if (result.isSuccess) {
                setAuthError(authErrorState, "")
                val user = SupabaseApi.client.auth.currentUserOrNull()
                val session = SupabaseApi.client.auth.currentSessionOrNull()
                val uid = user?.id ?: ""
                val mail = user?.email ?: emailState.value
                val meta = user?.userMetadata
                // The name comes from full_name, then name, then the text before "@" in the mail.
                // A full_name that is present but blank trims to "", which is not null, so the
                // chain stops there.
                val name = meta?.get("full_name")?.jsonPrimitive?.contentOrNull?.trim()
                    ?: meta?.get("name")?.jsonPrimitive?.contentOrNull?.trim()
                    ?: mail.substringBefore("@")
                val avatar = meta?.get("avatar_url")?.jsonPrimitive?.contentOrNull?.trim() ?: ""
                val accessToken = session?.accessToken ?: ""
                val refreshToken = session?.refreshToken ?: ""
                SessionManager.saveSession(
                    context,
                    uid,
                    mail,
                    name,
                    avatar,
                    accessToken,
                    refreshToken
                )
                NotificationHelper.showNotification(
                    context,
                    "Welcome back to Zalvovan",
                    "Signed in as $mail"
                )
                navigator.replace(HomeScreen())
            }
            // exceptionOrNull is null on success, so this runs only on failure. A failure with no
            // message shows "Login failed".
            result.exceptionOrNull()?.let { error ->
                setAuthError(authErrorState, error.message ?: "Login failed")
            }
        }
    }
}
