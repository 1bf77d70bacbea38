/*
 * Turns the delete-all action into a plain () -> Unit click handler. Each call launches
 * DeleteAllChatsJob in the given scope, passing the same repository, user id and states. The click
 * returns at once, and the deletion and state resets run later in that coroutine.
 */
package com.zalvovan.aiavatarmobile.ui.screens

import androidx.compose.runtime.MutableState
import com.zalvovan.aiavatarmobile.shared.models.Chat
import com.zalvovan.aiavatarmobile.shared.models.Message
import com.zalvovan.aiavatarmobile.shared.repositories.ChatRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class DeleteAllChatsClick(
    private val scope: CoroutineScope,
    private val chatRepository: ChatRepository,
    private val userId: String,
    private val chats: MutableState<List<Chat>>,
    private val currentChatId: MutableState<String?>,
    private val isTemporaryChat: MutableState<Boolean>,
    private val messages: MutableState<List<Message>>
) : () -> Unit {
    override operator fun invoke() {
        launchDeleteAll()
    }

    fun launchDeleteAll() {
        // Each click starts its own coroutine, so repeated clicks are not merged into one
        // deletion.
        scope.launch {
            DeleteAllChatsJob(
                chatRepository, userId, chats, currentChatId, isTemporaryChat, messages
            )()
        }
    }
}
