/*
 * Exposes closing a Compose drawer as a no-argument function that callers can invoke from
 * non-suspending code.
 */
package com.zalvovan.aiavatarmobile.ui.screens

import androidx.compose.material3.DrawerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Closes the navigation drawer.
 */
internal class CloseDrawerAction(
    private val scope: CoroutineScope,
    private val drawerState: DrawerState
) : () -> Unit {
    override fun invoke() {
        // close() suspends while the drawer animates, so it runs in a coroutine launched in scope.
        scope.launch { drawerState.close() }
    }
}
