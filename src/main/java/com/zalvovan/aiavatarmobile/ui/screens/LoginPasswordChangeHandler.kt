/*
 * Passes each change of the password text field into the shared password state through
 * setPasswordValue.
 */
package com.zalvovan.aiavatarmobile.ui.screens

import androidx.compose.runtime.MutableState

internal class LoginPasswordChangeHandler(
    private val passwordState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(password: String) {
        setPasswordValue(passwordState, password)
    }
}
