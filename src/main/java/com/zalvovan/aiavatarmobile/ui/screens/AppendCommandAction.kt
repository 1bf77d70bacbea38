package com.zalvovan.aiavatarmobile.ui.screens

import androidx.compose.runtime.MutableState

class AppendCommandAction(
    private val currentInput: MutableState<String>,
    private val showExtensions: MutableState<Boolean>
) : (String) -> Unit {
    // Replaces the input with the chosen command followed by a space and closes the extensions panel.
    override operator fun invoke(command: String) {
        // Any earlier input is discarded, and the trailing space separates the command from
        // whatever follows.
        currentInput.value = "$command "
        showExtensions.value = false
    }
}
