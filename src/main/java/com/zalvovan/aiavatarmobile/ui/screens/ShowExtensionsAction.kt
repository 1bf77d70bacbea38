/*
 * Opens the extensions view by setting its flag true, then closes the drawer in a coroutine
 * launched on the given scope, since close() suspends.
 */
package com.zalvovan.aiavatarmobile.ui.screens

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class ShowExtensionsAction(
    private val scope: CoroutineScope,
    private val showExtensions: MutableState<Boolean>,
    private val drawerState: DrawerState
) : () -> Unit {
    override fun invoke() {
        HomeScreen.setShowExtensions(showExtensions, true)
        scope.launch { drawerState.close() }
    }
}
