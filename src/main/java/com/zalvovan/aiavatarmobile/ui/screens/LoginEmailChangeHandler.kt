/*
 * Passes each change of the email text field into the shared email state through setEmailValue.
 */
package com.zalvovan.aiavatarmobile.ui.screens

import androidx.compose.runtime.MutableState

internal class LoginEmailChangeHandler(
    private val emailState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(email: String) {
        setEmailValue(emailState, email)
    }
}
