package com.zalvovan.aiavatarmobile.ui.components

// Default content type of a list item ({ _ -> null })
internal object SidebarDefaultContentType : Function1<Any?, Nothing?> {
    /**
     * Returns null for every item, whatever argument it receives.
     */
    override fun invoke(item: Any?) = null
}
