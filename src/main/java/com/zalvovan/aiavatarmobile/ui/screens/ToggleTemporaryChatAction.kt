/*
 * Switches temporary-chat mode on or off. Turning it on creates a fresh temp_-prefixed id, and
 * turning it off clears the ids. Both paths empty the message list.
 */
package com.zalvovan.aiavatarmobile.ui.screens

import androidx.compose.runtime.MutableState
import com.zalvovan.aiavatarmobile.shared.models.Message
import java.util.UUID

/**
 * Alterna o modo de chat temporário e limpa a conversa atual.
 */
internal class ToggleTemporaryChatAction(
    private val isTemporaryChat: MutableState<Boolean>,
    private val currentChatId: MutableState<String?>,
    private val loadedChatId: MutableState<String?>,
    private val messages: MutableState<List<Message>>
) : () -> Unit {
    override fun invoke() {
        isTemporaryChat.value = !isTemporaryChat.value
        if (isTemporaryChat.value) {
            // Each time the mode is turned on, the id is temp_ followed by a new random UUID.
            // loadedChatId is set to the same value, so the two ids match.
            currentChatId.value = "temp_${UUID.randomUUID()}"
            loadedChatId.value = currentChatId.value
            messages.value = emptyList()
        } else {
            currentChatId.value = null
            loadedChatId.value = null
            messages.value = emptyList()
        }
    }
}
