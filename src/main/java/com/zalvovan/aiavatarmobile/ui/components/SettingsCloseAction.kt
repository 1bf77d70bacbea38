/*
 * Zero-argument callback that forwards each invocation straight to the supplied onClose.
 */
package com.zalvovan.aiavatarmobile.ui.components

internal class SettingsCloseAction(
    private val onClose: () -> Unit
) : Function0<Unit> {
    override fun invoke() {
        onClose()
    }
}
