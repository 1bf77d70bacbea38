/*
 * Confirm handler for bulk archiving that runs the archive callback, clears the confirm flag, then
 * closes.
 */
package com.zalvovan.aiavatarmobile.ui.components

import androidx.compose.runtime.MutableState

internal class SettingsBulkArchiveConfirm(
    private val onBulkArchive: () -> Unit,
    private val onClose: () -> Unit,
    private val showArchiveConfirm: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        onBulkArchive()
        // The flag is reset only after onBulkArchive returns; if it throws, both later steps are
        // skipped.
        showArchiveConfirm.value = false
        onClose()
    }
}
