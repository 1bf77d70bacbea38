/*
 * Pushes the sign-up screen on top of login, so going back returns here.
 */
package com.zalvovan.aiavatarmobile.ui.screens

import cafe.adriel.voyager.navigator.Navigator

internal class LoginSignupNavigation(
    private val navigator: Navigator
) : () -> Unit {
    override fun invoke() {
        navigator.push(SignupScreen())
    }
}
