package com.zalvovan.aiavatarmobile.ui.screens

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.launch

private class ShowSettingsAction(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val showSettings: MutableState<Boolean>,
    private val drawerState: androidx.compose.material3.DrawerState
) : () -> Unit {
    override fun invoke() {
        HomeScreen.setShowSettings(showSettings, true)
        // close() suspends, so it is launched; settings opens without waiting for the drawer.
        scope.launch { drawerState.close() }
    }
}
