/*
 * Exposes sign-out as a no-argument function for UI callbacks. Each call launches a coroutine on
 * the given scope that runs signOutAndNavigate with the stored context, repository and navigator.
 */
package com.zalvovan.aiavatarmobile.ui.screens

import android.content.Context
import cafe.adriel.voyager.navigator.Navigator
import com.zalvovan.aiavatarmobile.shared.repositories.AuthRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SignOutAction(
    private val scope: CoroutineScope,
    private val context: Context,
    private val authRepository: AuthRepository,
    private val navigator: Navigator
) : () -> Unit {
    override operator fun invoke() {
        launchSignOut()
    }

    fun launchSignOut() {
        scope.launch {
            signOutAndNavigate(context, authRepository, navigator)
        }
    }
}
