package com.zalvovan.aiavatarmobile.ui.components

/**
 * Shared callback object whose invocation does nothing, usable wherever a Function0 is expected.
 */
internal object SettingsNoOpA : Function0<Unit> {
    override fun invoke() {
    }
}
