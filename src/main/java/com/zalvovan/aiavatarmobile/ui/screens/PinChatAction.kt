/*
 * Flips a chat's pinned flag through the repository and, only when that succeeds, updates the
 * local list and re-sorts it; on failure the list is left as it was.
 */
package com.zalvovan.aiavatarmobile.ui.screens

import androidx.compose.runtime.MutableState
import com.zalvovan.aiavatarmobile.shared.models.Chat
import com.zalvovan.aiavatarmobile.shared.repositories.ChatRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Toggles the pin state of a chat, and re-sorts so pinned chats appear first.
 */
internal class PinChatAction(
    private val scope: CoroutineScope,
    private val chatRepository: ChatRepository,
    private val chatsState: MutableState<List<Chat>>
) : (Chat) -> Unit {
    override fun invoke(chatToPin: Chat) {
        scope.launch {
            // Passes the chat's current flag; the value returned on success is the new pinned
            // state stored below.
            val result = chatRepository.togglePinChat(chatToPin.id, chatToPin.isPinned)
            if (result.isSuccess) {
                val newPinned = result.getOrThrow()
                val updated = getChats(chatsState).map {
                    if (it.id == chatToPin.id) it.copy(isPinned = newPinned) else it
                }
                // Pinned chats come first, and each group is ordered by createdAt, newest first,
                // by string comparison; a null createdAt counts as an empty string and sorts last
                // in its group.
                setChats(
                    chatsState,
                    updated.sortedWith(
                        compareByDescending<Chat> { it.isPinned }.thenByDescending { it.createdAt ?: "" }
                    )
                )
            }
        }
    }
}
