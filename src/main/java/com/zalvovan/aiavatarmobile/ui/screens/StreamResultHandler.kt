/*
 * Handles stream updates for one AI reply. Each call gets the whole text so far, not just the new
 * part.
 */
package com.zalvovan.aiavatarmobile.ui.screens

import android.util.Log
import androidx.compose.runtime.MutableState
import com.zalvovan.aiavatarmobile.shared.models.Message

/**
 * Substitui o texto da mensagem da IA pelo texto acumulado do stream.
 */
internal class StreamResultHandler(
    private val messages: MutableState<List<Message>>,
    private val aiMsgId: String
) : Function2<String, String?, Unit> {
    override fun invoke(fullText: String, unused: String?) {
        Log.d("ZalvovanChat", "Received chunk, full length: ${fullText.length}")
        // This builds a new list instead of changing the old one, so assigning it notifies
        // Compose. Other messages are kept as they are, and if aiMsgId is missing the contents do
        // not change.
        val updatedMessages = messages.value.map {
            if (it.id == aiMsgId) it.copy(content = fullText) else it
        }
        messages.value = updatedMessages
    }
}
