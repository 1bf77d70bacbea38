/*
 * Opens the drawer from a plain () -> Unit callback by launching the suspending DrawerState.open()
 * in the given scope.
 */
package com.zalvovan.aiavatarmobile.ui.screens

import androidx.compose.material3.DrawerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class OpenDrawerAction(
    private val scope: CoroutineScope,
    private val drawerState: DrawerState
) : () -> Unit {
    override fun invoke() {
        scope.launch { drawerState.open() }
    }
}
