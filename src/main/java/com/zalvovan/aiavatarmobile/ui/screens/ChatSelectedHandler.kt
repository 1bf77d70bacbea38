/*
 * Invoked with a chat id, it leaves temporary-chat mode and makes that id the current chat.
 */
package com.zalvovan.aiavatarmobile.ui.screens

import androidx.compose.runtime.MutableState

import com.zalvovan.aiavatarmobile.shared.models.Message

private class ChatSelectedHandler(
    private val isTemporaryChat: MutableState<Boolean>,
    private val currentChatId: MutableState<String?>,
    private val messages: MutableState<List<Message>>
) : (String?) -> Unit {
    override fun invoke(chatId: String?) {
        HomeScreen.setIsTemporaryChat(isTemporaryChat, false)
        HomeScreen.setCurrentChatId(currentChatId, chatId)
        // Null means no chat, so the message list is emptied; a real id leaves the messages
        // untouched here.
        if (chatId == null) messages.value = emptyList()
    }
}
