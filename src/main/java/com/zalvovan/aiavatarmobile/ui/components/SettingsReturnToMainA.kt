/*
 * Sets the shared view key to "main", so code reading currentView shows the main settings.
 */
package com.zalvovan.aiavatarmobile.ui.components

import androidx.compose.runtime.MutableState

internal class SettingsReturnToMainA(
    private val currentView: MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        currentView.value = "main"
    }
}
