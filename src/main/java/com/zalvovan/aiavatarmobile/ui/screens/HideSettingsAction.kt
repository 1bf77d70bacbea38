/*
 * Closes the settings panel by setting the shared visibility flag to false.
 */
package com.zalvovan.aiavatarmobile.ui.screens

import androidx.compose.runtime.MutableState

class HideSettingsAction(
    private val showSettings: MutableState<Boolean>
) : () -> Unit {
    override operator fun invoke() {
        showSettings.value = false
    }
}
