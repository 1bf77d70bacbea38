/*
 * Adapts a per-chat content type function to the index-based form a lazy list expects, looking
 * each chat up by its position.
 */
package com.zalvovan.aiavatarmobile.ui.components

import com.zalvovan.aiavatarmobile.shared.models.Chat

// Item content type by index ({ index -> contentType(items[index]) })
public class SidebarItemContentType(
    private val contentType: (Chat) -> Any?,
    private val items: List<Chat>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
