/*
 * Turns a per-chat key function into a key lookup by index over the given list.
 */
package com.zalvovan.aiavatarmobile.ui.components

import com.zalvovan.aiavatarmobile.shared.models.Chat

// Item key by index ({ index -> key(items[index]) })
public class SidebarItemKey(
    private val key: (Chat) -> Any?,
    private val items: List<Chat>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
