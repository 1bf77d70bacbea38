package com.zalvovan.aiavatarmobile.ui.components

// Default no-op callback ({ })
internal object SidebarNoOp : Function0<Unit> {
    /**
     * Single shared instance; calling it does nothing and returns Unit.
     */
    override fun invoke() { }
}
