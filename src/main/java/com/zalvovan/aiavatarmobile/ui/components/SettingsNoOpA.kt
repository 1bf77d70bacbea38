package com.zalvovan.aiavatarmobile.ui.components

/**
 * Does nothing when invoked, for slots that need a callback but have no action.
 */
private object SettingsNoOpA : Function0<Unit> {
    override fun invoke() {
    }
}
