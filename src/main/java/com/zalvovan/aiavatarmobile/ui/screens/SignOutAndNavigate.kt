/*
 * Clears the stored session, signs out through the auth repository, then replaces the whole
 * navigation stack with a new login screen.
 */
package com.zalvovan.aiavatarmobile.ui.screens

import android.content.Context
import cafe.adriel.voyager.navigator.Navigator
import com.zalvovan.aiavatarmobile.shared.repositories.AuthRepository
import com.zalvovan.aiavatarmobile.utils.SessionManager

suspend fun signOutAndNavigate(
    context: Context,
    authRepository: AuthRepository,
    navigator: Navigator
) {
    SessionManager.clearSession(context)
    authRepository.signOut()
    navigator.replaceAll(LoginScreen())
}
