/*
 * Supplies a chat callback that ignores its argument, for use as a default.
 */
package com.zalvovan.aiavatarmobile.ui.components

import com.zalvovan.aiavatarmobile.shared.models.Chat

// Default no-op chat callback ({ _ -> })
internal object SidebarChatNoOp1 : Function1<Chat, Unit> {
    override fun invoke(chat: Chat) { }
}
