/*
 * Cancel callback for archive confirmation that resets the shared archive-confirm flag to false.
 */
package com.zalvovan.aiavatarmobile.ui.components

import androidx.compose.runtime.MutableState

internal class SettingsArchiveCancel(
    private val showArchiveConfirm: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        showArchiveConfirm.value = false
    }
}
