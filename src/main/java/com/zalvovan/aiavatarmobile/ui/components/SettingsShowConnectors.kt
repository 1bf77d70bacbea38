/*
 * Switches the shared settings view key to "connectors" each time the callback is invoked.
 */
package com.zalvovan.aiavatarmobile.ui.components

import androidx.compose.runtime.MutableState

internal class SettingsShowConnectors(
    private val currentView: MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        currentView.value = "connectors"
    }
}
