/*
 * Resets the screen's chat state after generation stops. It clears the flag, cancels any stored
 * job, and leaves no chat selected and no messages.
 */
package com.zalvovan.aiavatarmobile.ui.screens

import androidx.compose.runtime.MutableState
import com.zalvovan.aiavatarmobile.shared.models.Message
import kotlinx.coroutines.Job

/**
 * Interrompe a geração em andamento e volta para uma conversa vazia.
 */
internal class StopGenerationAction(
    private val isGenerating: MutableState<Boolean>,
    private val generatingJob: MutableState<Job?>,
    private val isTemporaryChat: MutableState<Boolean>,
    private val currentChatId: MutableState<String?>,
    private val loadedChatId: MutableState<String?>,
    private val messages: MutableState<List<Message>>
) : () -> Unit {
    override fun invoke() {
        // The flag is cleared even when generatingJob holds null. cancel() on a job that has
        // already finished has no effect.
        isGenerating.value = false
        generatingJob.value?.cancel()
        isTemporaryChat.value = false
        currentChatId.value = null
        loadedChatId.value = null
        messages.value = emptyList()
    }
}
