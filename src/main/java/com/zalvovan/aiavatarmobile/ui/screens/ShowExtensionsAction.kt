package com.zalvovan.aiavatarmobile.ui.screens

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.launch

private class ShowExtensionsAction(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val showExtensions: MutableState<Boolean>,
    private val drawerState: androidx.compose.material3.DrawerState
) : () -> Unit {
    override fun invoke() {
        HomeScreen.setShowExtensions(showExtensions, true)
        // Launched because close() suspends; the extensions flag is already set before the drawer
        // finishes closing.
        scope.launch { drawerState.close() }
    }
}
