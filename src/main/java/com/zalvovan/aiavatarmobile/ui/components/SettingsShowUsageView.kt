/*
 * Switches the shared settings view key to "usage" each time this callback is invoked.
 */
package com.zalvovan.aiavatarmobile.ui.components

import androidx.compose.runtime.MutableState

internal class SettingsShowUsageView(
    private val currentView: MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        currentView.value = "usage"
    }
}
