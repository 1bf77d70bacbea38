/*
 * Deletes all of one user's chats through the repository. It then resets the chat list, current
 * chat id, temporary flag and messages with the same steps as ArchiveAllChatsJob, and must also
 * run inside a coroutine.
 */
package com.zalvovan.aiavatarmobile.ui.screens

import androidx.compose.runtime.MutableState
import com.zalvovan.aiavatarmobile.shared.models.Chat
import com.zalvovan.aiavatarmobile.shared.models.Message
import com.zalvovan.aiavatarmobile.shared.repositories.ChatRepository

class DeleteAllChatsJob(
    private val chatRepository: ChatRepository,
    private val userId: String,
    private val chats: MutableState<List<Chat>>,
    private val currentChatId: MutableState<String?>,
    private val isTemporaryChat: MutableState<Boolean>,
    private val messages: MutableState<List<Message>>
) {
    suspend operator fun invoke() {
        // The result is ignored, so the resets below run on any outcome that does not throw.
        chatRepository.bulkDeleteChats(userId)
        setChats(chats, emptyList<Chat>())
        setCurrentChatId(currentChatId, null)
        setIsTemporaryChat(isTemporaryChat, false)
        setMessages(messages, emptyList<Message>())
    }
}
