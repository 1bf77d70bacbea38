/*
 * Loads the current chat's messages into screen state, records their chat id in loadedChatId and
 * scrolls to the last message. Because loadedChatId is what prevents a second fetch, switching to
 * a different chat id triggers a new load.
 */
package com.zalvovan.aiavatarmobile.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import com.zalvovan.aiavatarmobile.shared.models.Message
import com.zalvovan.aiavatarmobile.shared.repositories.ChatRepository

class LoadMessagesEffect(
    private val chatRepository: ChatRepository,
    private val listState: LazyListState,
    private val currentChatId: MutableState<String?>,
    private val messages: MutableState<List<Message>>,
    private val loadedChatId: MutableState<String?>,
    private val isLoadingMessages: MutableState<Boolean>
) {
    suspend operator fun invoke() {
        val chatId = getCurrentChatId(currentChatId)
        if (chatId == null) {
            // Resetting loadedChatId means a chat selected later is fetched again.
            setMessages(messages,emptyList()); setLoadedChatId(loadedChatId,null); return
        }
        // Temporary chats are not fetched, and an already loaded chat is not fetched again.
        if (chatId.startsWith("temp_") || chatId == getLoadedChatId(loadedChatId)) return
        // The flag is only set when a fetch really happens, and the early returns leave it
        // unchanged.
        setIsLoadingMessages(isLoadingMessages,true)
        val result = chatRepository.getMessages(chatId)
        result.onSuccess { setMessages(messages,it); setLoadedChatId(loadedChatId,chatId) }
            .onFailure { setMessages(messages,emptyList()) } // not marked loaded, so it is fetched again
        setIsLoadingMessages(isLoadingMessages,false)
        // Scrolls to the last index; for example, 5 messages give index 4. After a failure an
        // empty list was passed in, so no scroll happens.
        if (getMessages(messages).isNotEmpty()) listState.animateScrollToItem(getMessages(messages).size - 1)
    }
}
