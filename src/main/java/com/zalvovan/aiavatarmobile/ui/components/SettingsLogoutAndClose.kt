/*
 * Runs onLogout and then onClose, so closing never happens before logging out.
 */
package com.zalvovan.aiavatarmobile.ui.components

internal class SettingsLogoutAndClose(
    private val onLogout: () -> Unit,
    private val onClose: () -> Unit
) : Function0<Unit> {
    override fun invoke() {
        onLogout()
        onClose()
    }
}
