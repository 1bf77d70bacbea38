package com.zalvovan.aiavatarmobile.ui.screens

import android.content.Context
import cafe.adriel.voyager.navigator.Navigator
import com.zalvovan.aiavatarmobile.shared.repositories.AuthRepository
import com.zalvovan.aiavatarmobile.utils.SessionManager

/**
 * Clears both the local and remote app sessions, then returns to the Login screen.
 */
internal class SignOutTask(
    private val context: Context,
    private val authRepository: AuthRepository,
    private val navigator: Navigator
) {
    suspend operator fun invoke() {
        SessionManager.clearSession(context)
        authRepository.signOut()
        // replaceAll drops the back stack, so Back cannot return to signed-in screens. This runs
        // only if signOut returns without throwing.
        navigator.replaceAll(LoginScreen())
    }
}
