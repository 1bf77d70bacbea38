/*
 * Starts Google sign-in in a new coroutine on the given scope. It shows a connecting message first
 * and replaces it with the exception message if the call throws.
 */
package com.zalvovan.aiavatarmobile.ui.screens

import androidx.compose.runtime.MutableState

import com.zalvovan.aiavatarmobile.shared.repositories.AuthRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LoginGoogleSignInLauncher(
    private val coroutineScope: CoroutineScope,
    private val authRepository: AuthRepository,
    private val authErrorState: MutableState<String>
) : suspend () -> Unit {
    override suspend fun invoke() {
        // invoke returns once the job is launched, so callers do not wait for sign-in.
        coroutineScope.launch {
            try {
                setAuthError(authErrorState, "Connecting to Google...")
                authRepository.signInWithGoogle()
            } catch (error: Exception) {
                setAuthError(authErrorState, error.message ?: "Failed to connect to Google")
            }
        }
    }
}
