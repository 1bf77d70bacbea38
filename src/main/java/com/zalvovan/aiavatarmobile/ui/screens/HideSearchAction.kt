/*
 * Invoked as a no-argument callback, it turns the search flag off through HomeScreen.
 */
package com.zalvovan.aiavatarmobile.ui.screens

import androidx.compose.runtime.MutableState

private class HideSearchAction(
    private val showSearch: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        HomeScreen.setShowSearch(showSearch, false)
    }
}
