/*
 * Closes the extensions view by setting its flag false; it does not touch the drawer.
 */
package com.zalvovan.aiavatarmobile.ui.screens

import androidx.compose.runtime.MutableState

private class ShowExtensionsDismiss(
    private val showExtensions: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        HomeScreen.setShowExtensions(showExtensions, false)
    }
}
