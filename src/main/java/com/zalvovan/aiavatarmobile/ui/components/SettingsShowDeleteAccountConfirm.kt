/*
 * Raises the shared delete-account confirm flag, which the cancel and confirm callbacks later set
 * back to false.
 */
package com.zalvovan.aiavatarmobile.ui.components

import androidx.compose.runtime.MutableState

internal class SettingsShowDeleteAccountConfirm(
    private val showDeleteAccountConfirm: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        showDeleteAccountConfirm.value = true
    }
}
