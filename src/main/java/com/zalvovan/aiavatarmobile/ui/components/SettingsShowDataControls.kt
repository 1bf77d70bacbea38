/*
 * Switches the shared settings view key to "data-controls" each time this callback runs.
 */
package com.zalvovan.aiavatarmobile.ui.components

import androidx.compose.runtime.MutableState

internal class SettingsShowDataControls(
    private val currentView: MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        currentView.value = "data-controls"
    }
}
