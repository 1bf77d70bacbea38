/*
 * Writes "main" into the shared view state, making readers of currentView select the main view.
 */
package com.zalvovan.aiavatarmobile.ui.components

import androidx.compose.runtime.MutableState

internal class SettingsShowMain(
    private val currentView: MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        currentView.value = "main"
    }
}
