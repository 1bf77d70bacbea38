/*
 * Confirm handler for deleting the account that runs the delete callback, clears the confirm flag,
 * then closes.
 */
package com.zalvovan.aiavatarmobile.ui.components

import androidx.compose.runtime.MutableState

internal class SettingsDeleteAccountConfirm(
    private val onDeleteAccount: () -> Unit,
    private val onClose: () -> Unit,
    private val showDeleteAccountConfirm: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        onDeleteAccount()
        // Reached only after onDeleteAccount returns normally; an exception there leaves the flag
        // set and skips onClose.
        showDeleteAccountConfirm.value = false
        onClose()
    }
}
