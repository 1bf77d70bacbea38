/*
 * Removes a chat from the repository and from the in-memory chat list, then moves the current
 * selection if it pointed at the removed chat; all steps run in order inside one coroutine
 * launched in scope.
 */
package com.zalvovan.aiavatarmobile.ui.screens

import androidx.compose.runtime.MutableState
import com.zalvovan.aiavatarmobile.shared.models.Chat
import com.zalvovan.aiavatarmobile.shared.repositories.ChatRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Deletes a chat and, when it was the active one, selects the first remaining chat.
 */
internal class DeleteChatAction(
    private val scope: CoroutineScope,
    private val chatRepository: ChatRepository,
    private val chatsState: MutableState<List<Chat>>,
    private val currentChatIdState: MutableState<String?>
) : (Chat) -> Unit {
    override fun invoke(chatToDelete: Chat) {
        scope.launch {
            chatRepository.deleteChat(chatToDelete.id)
            setChats(chatsState, getChats(chatsState).filter { it.id != chatToDelete.id })
            if (getCurrentChatId(currentChatIdState) == chatToDelete.id)
                // Falls back to the first chat still listed, or null when none remain.
                setCurrentChatId(currentChatIdState, getChats(chatsState).firstOrNull()?.id)
        }
    }
}
