/*
 * Shows search by setting its flag true, then closes the drawer; closing suspends, so it is
 * launched on the given scope without waiting.
 */
package com.zalvovan.aiavatarmobile.ui.screens

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class ShowSearchAction(
    private val scope: CoroutineScope,
    private val showSearch: MutableState<Boolean>,
    private val drawerState: DrawerState
) : () -> Unit {
    override fun invoke() {
        HomeScreen.setShowSearch(showSearch, true)
        scope.launch { drawerState.close() }
    }
}
