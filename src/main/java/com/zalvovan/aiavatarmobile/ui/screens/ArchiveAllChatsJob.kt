/*
 * Archives all of one user's chats through the repository, then passes an empty list, null or
 * false to the setters for the chat list, current chat id, temporary flag and messages. It is a
 * suspend callable, so it must run inside a coroutine.
 */
package com.zalvovan.aiavatarmobile.ui.screens

import androidx.compose.runtime.MutableState
import com.zalvovan.aiavatarmobile.shared.models.Chat
import com.zalvovan.aiavatarmobile.shared.models.Message
import com.zalvovan.aiavatarmobile.shared.repositories.ChatRepository

class ArchiveAllChatsJob(
    private val chatRepository: ChatRepository,
    private val userId: String,
    private val chats: MutableState<List<Chat>>,
    private val currentChatId: MutableState<String?>,
    private val isTemporaryChat: MutableState<Boolean>,
    private val messages: MutableState<List<Message>>
) {
    suspend operator fun invoke() {
        // The result is not checked, so the resets below run on any outcome that does not throw.
        chatRepository.bulkArchiveChats(userId)
        setChats(chats, emptyList<Chat>())
        setCurrentChatId(currentChatId, null)
        setIsTemporaryChat(isTemporaryChat, false)
        setMessages(messages, emptyList<Message>())
    }
}
