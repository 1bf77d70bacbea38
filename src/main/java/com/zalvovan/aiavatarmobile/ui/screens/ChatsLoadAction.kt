/*
 * Wraps a load of chats and messages as a no-argument function that UI code can call directly.
 * Each call launches a coroutine on the given scope and passes the repository, user id and four
 * shared states, all fixed at construction, to loadChatsAndMessages.
 */
package com.zalvovan.aiavatarmobile.ui.screens

import androidx.compose.runtime.MutableState
import com.zalvovan.aiavatarmobile.shared.models.Chat
import com.zalvovan.aiavatarmobile.shared.models.Message
import com.zalvovan.aiavatarmobile.shared.repositories.ChatRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ChatsLoadAction(
    private val scope: CoroutineScope,
    private val chatRepository: ChatRepository,
    private val userId: String,
    private val chats: MutableState<List<Chat>>,
    private val currentChatId: MutableState<String?>,
    private val isTemporaryChat: MutableState<Boolean>,
    private val messages: MutableState<List<Message>>
) : () -> Unit {
    override operator fun invoke() {
        launchLoad()
    }

    fun launchLoad() {
        // The call returns at once, and each call starts its own coroutine, so repeated calls can
        // overlap.
        scope.launch {
            loadChatsAndMessages(
                chatRepository = chatRepository,
                userId = userId,
                chats = chats,
                currentChatId = currentChatId,
                isTemporaryChat = isTemporaryChat,
                messages = messages
            )
        }
    }
}
