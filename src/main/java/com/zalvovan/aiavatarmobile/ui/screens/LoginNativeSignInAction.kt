package com.zalvovan.aiavatarmobile.ui.screens

import io.github.jan.supabase.compose.auth.composable.NativeSignInState

/**
 * Úloha: Spustenie natívneho prihlasovacieho toku.
 * Vstupy: Supabase NativeSignInState.
 */
internal class LoginNativeSignInAction(
    private val action: NativeSignInState
) : () -> Unit {
    override fun invoke() {
        action.startFlow()
    }
}
