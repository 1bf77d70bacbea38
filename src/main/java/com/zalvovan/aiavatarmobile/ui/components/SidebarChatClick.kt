package com.zalvovan.aiavatarmobile.ui.components

import com.zalvovan.aiavatarmobile.shared.models.Chat

// Click handler for a chat row ({ onChatClick(chat.id) })
private class SidebarChatClick(
    private val onChatClick: (String) -> Unit,
    private val chat: Chat
) : Function0<Unit> {
    /**
     * Sends the id of the chat captured at construction, not the current one.
     */
    override fun invoke() {
        onChatClick(chat.id)
    }
}
