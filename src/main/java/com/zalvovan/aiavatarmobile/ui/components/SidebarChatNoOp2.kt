/*
 * A second chat callback that accepts a Chat and does nothing with it.
 */
package com.zalvovan.aiavatarmobile.ui.components

import com.zalvovan.aiavatarmobile.shared.models.Chat

// Default no-op chat callback ({ _ -> })
internal object SidebarChatNoOp2 : Function1<Chat, Unit> {
    override fun invoke(chat: Chat) { }
}
