/*
 * Fetches one user's chat list into screen state and sets the loading flag around the fetch. On
 * success the list is replaced; on failure the error message is stored and the old list is kept.
 */
package com.zalvovan.aiavatarmobile.ui.screens

import androidx.compose.runtime.MutableState
import com.zalvovan.aiavatarmobile.shared.models.Chat
import com.zalvovan.aiavatarmobile.shared.repositories.ChatRepository

class LoadChatsEffect(private val userId: String, private val chatRepository: ChatRepository, private val isLoadingChats: MutableState<Boolean>, private val loadError: MutableState<String?>, private val chats: MutableState<List<Chat>>) {
    suspend operator fun invoke() {
        // An empty user id skips the fetch and leaves the flag and error as they were.
        if (userId.isEmpty()) return
        setIsLoadingChats(isLoadingChats,true); setLoadError(loadError,null)

        val result = chatRepository.getChats(userId)
        result
            .onSuccess { setChats(chats,it) }
            .onFailure { setLoadError(loadError,it.message)  }

        // Reached after either Result outcome, so loading always ends.
        setIsLoadingChats(isLoadingChats,false)
    }
}
