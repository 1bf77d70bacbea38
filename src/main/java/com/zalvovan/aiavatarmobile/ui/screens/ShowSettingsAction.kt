/*
 * Shows settings by setting its flag true, then launches the drawer close on the given scope so
 * the call returns without waiting for it.
 */
package com.zalvovan.aiavatarmobile.ui.screens

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class ShowSettingsAction(
    private val scope: CoroutineScope,
    private val showSettings: MutableState<Boolean>,
    private val drawerState: DrawerState
) : () -> Unit {
    override fun invoke() {
        HomeScreen.setShowSettings(showSettings, true)
        scope.launch { drawerState.close() }
    }
}
