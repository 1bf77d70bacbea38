/*
 * Cancel callback for the delete-account prompt that resets its shared confirm flag to false on
 * every call.
 */
package com.zalvovan.aiavatarmobile.ui.components

import androidx.compose.runtime.MutableState

internal class SettingsDeleteAccountCancel(
    private val showDeleteAccountConfirm: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        showDeleteAccountConfirm.value = false
    }
}
