/*
 * Holds the home screen's logic as plain functions over MutableState holders that the screen
 * creates and passes in, so every handler reads and writes the same shared states. Most functions
 * are factories: called during composition, they capture the states and return a lambda that
 * changes them when the user acts. sendMessage is the main path. It fixes the target chat id,
 * clears the input, raises isGenerating and launches runGeneratingJob, storing the Job so
 * onStopGenerating can cancel it. loadChatsAndMessages suspends, so it runs inside a coroutine and
 * fills the chat list before the open chat's messages.
 */
package com.zalvovan.aiavatarmobile.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalvovan.aiavatarmobile.shared.models.Chat
import com.zalvovan.aiavatarmobile.shared.models.Message
import com.zalvovan.aiavatarmobile.shared.repositories.ChatRepository
import com.zalvovan.aiavatarmobile.ui.components.MessageBubble
import com.zalvovan.aiavatarmobile.ui.theme.SupabaseBoltGreen
import com.zalvovan.aiavatarmobile.ui.theme.SupabaseGray400
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

// The home screen's state holders, read and written through these one-line helpers.
fun setChats(state: MutableState<List<Chat>>, value: List<Chat>) { state.value = value }
fun getChats(state: MutableState<List<Chat>>): List<Chat> = state.value
fun setCurrentChatId(state: MutableState<String?>, value: String?) { state.value = value }
fun getCurrentChatId(state: MutableState<String?>): String? = state.value
fun setIsTemporaryChat(state: MutableState<Boolean>, value: Boolean) { state.value = value }
fun isTemporaryChat(state: MutableState<Boolean>): Boolean = state.value
fun setMessages(state: MutableState<List<Message>>, value: List<Message>) { state.value = value }
fun getMessages(state: MutableState<List<Message>>): List<Message> = state.value
fun setIsLoadingChats(state: MutableState<Boolean>, value: Boolean) { state.value = value }
fun setLoadError(state: MutableState<String?>, value: String?) { state.value = value }
fun setLoadedChatId(state: MutableState<String?>, value: String?) { state.value = value }
fun getLoadedChatId(state: MutableState<String?>): String? = state.value
fun setIsLoadingMessages(state: MutableState<Boolean>, value: Boolean) { state.value = value }
fun setIsGenerating(state: MutableState<Boolean>, value: Boolean) { state.value = value }
fun setGeneratingJob(state: MutableState<Job?>, value: Job?) { state.value = value }
/**
 * Reads the thinking flag, the same state that onThinkingClick flips and that sendMessage hands to
 * runGeneratingJob.
 */
fun isThinking(state: MutableState<Boolean>): Boolean = state.value

/** Loads the chat list, then the open chat's messages unless it is temporary. */
suspend fun loadChatsAndMessages(
    chatRepository: ChatRepository,
    userId: String,
    chats: MutableState<List<Chat>>,
    currentChatId: MutableState<String?>,
    isTemporaryChat: MutableState<Boolean>,
    messages: MutableState<List<Message>>
) {
    // getOrElse { return } ends the whole function when the chat load fails. The previous list and
    // messages stay untouched, and no message load is tried.
    setChats(chats, chatRepository.getChats(userId).getOrElse { return })
    // With no open chat, only the list is refreshed.
    val chatId = getCurrentChatId(currentChatId) ?: return
    // Only a successful load replaces messages, so a failure keeps what is already on screen. A
    // temporary chat's id is never looked up in the repository.
    if (!isTemporaryChat(isTemporaryChat)) chatRepository.getMessages(chatId).onSuccess { setMessages(messages, it) }
}

// Factories: each builds a handler during composition; the handler acts when called.
internal fun openDrawer(scope: CoroutineScope, drawerState: DrawerState): () -> Unit = OpenDrawerAction(scope, drawerState)

/**
 * The returned handler holds the four states passed here and acts on them only when it is invoked.
 */
internal fun toggleTemporaryChat(
    isTemporaryChat: MutableState<Boolean>,
    currentChatId: MutableState<String?>,
    loadedChatId: MutableState<String?>,
    messages: MutableState<List<Message>>
): () -> Unit = ToggleTemporaryChatAction(isTemporaryChat, currentChatId, loadedChatId, messages)

internal fun startNewChat(
    isGenerating: MutableState<Boolean>,
    generatingJob: MutableState<Job?>,
    isTemporaryChat: MutableState<Boolean>,
    currentChatId: MutableState<String?>,
    loadedChatId: MutableState<String?>,
    messages: MutableState<List<Message>>
): () -> Unit = StopGenerationAction(isGenerating, generatingJob, isTemporaryChat, currentChatId, loadedChatId, messages)

/** The message rows, then the "AI is thinking..." row while a reply is generated. */
fun messageListContent(messages: MutableState<List<Message>>, isGenerating: MutableState<Boolean>): LazyListScope.() -> Unit = {
                            items(messages.value) { message ->
                                MessageBubble(message = message, isStreaming = isGenerating.value && message == messages.value.last())
                            }

                            if (isGenerating.value) {
                                // This row is added only while isGenerating is true. Because the
                                // lambda reads isGenerating.value, the row disappears once the
                                // flag drops. In items above, last() is called only inside an
                                // item, so the list is never empty there, and isStreaming marks
                                // only the final message while a reply is generated.
                                item {
                                    Row(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(start = 8.dp),
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        CircularProgressIndicator(
                                            color = SupabaseBoltGreen,
                                            modifier = Modifier.size(18.dp),
                                            strokeWidth = 2.dp
                                        )
                                        Spacer(modifier = Modifier.width(8.dp))
                                        Text("AI is thinking...", color = SupabaseGray400, fontSize = 13.sp)
                                    }
                                }
                            }
}

/**
 * Each keystroke replaces the whole input; trimming happens only when the message is sent.
 */
fun onInputChanged(currentInput: MutableState<String>): (String) -> Unit = { currentInput.value = it }

/**
 * Adding the same Uri twice keeps two entries in the list.
 */
fun onAttachmentAdded(attachedFiles: SnapshotStateList<Uri>): (Uri) -> Unit = { attachedFiles.add(it) }

/**
 * remove drops only the first matching Uri, so after a duplicate add one copy stays attached.
 */
fun onAttachmentRemoved(attachedFiles: SnapshotStateList<Uri>): (Uri) -> Unit = { attachedFiles.remove(it) }

/**
 * Sends the input to the open chat, or to a new one ("temp_" prefixed in a temporary chat). The
 * target becomes the current and loaded chat, so the message load effect does not overwrite the
 * stream.
 */
fun sendMessage(
    scope: CoroutineScope,
    isGenerating: MutableState<Boolean>,
    currentInput: MutableState<String>,
    attachedFiles: SnapshotStateList<Uri>,
    context: Context,
    isTemporaryChat: MutableState<Boolean>,
    currentChatId: MutableState<String?>,
    loadedChatId: MutableState<String?>,
    userId: String,
    chatRepository: ChatRepository,
    listState: LazyListState,
    messages: MutableState<List<Message>>,
    chats: MutableState<List<Chat>>,
    generatingJob: MutableState<Job?>,
    isThinking: MutableState<Boolean>
): () -> Unit = {
    val text = currentInput.value.trim()
    if (text.isNotEmpty() && !isGenerating.value) {
        // Read before currentChatId is overwritten below. After that the id is never null, so this
        // is the only point where a brand-new chat can be told apart from an open one.
        val isNewChat = currentChatId.value == null
        // An open chat keeps its id. Otherwise a random UUID is made, prefixed with "temp_" when
        // the chat is temporary, giving "temp_" followed by the 36-character UUID string.
        val targetChatId = currentChatId.value
            ?: if (isTemporaryChat.value) "temp_${UUID.randomUUID()}" else UUID.randomUUID().toString()
        currentChatId.value = targetChatId
        loadedChatId.value = targetChatId
        // The trimmed text was captured above, so the field can be emptied at once while the reply
        // is generated.
        currentInput.value = ""
        attachedFiles.clear()
        // Raised before the launch, so a second tap arriving before the coroutine starts is
        // refused by the isGenerating check.
        isGenerating.value = true
        // The Job is kept in generatingJob so onStopGenerating can cancel it.
        generatingJob.value = scope.launch {
            runGeneratingJob(
                isNewChat, userId, text, targetChatId, chatRepository, listState, context,
                isTemporaryChat, chats, messages, isThinking, isGenerating, generatingJob
            )
        }
    }
}

/**
 * Works even with no job running: ?. skips cancel and both states are still reset. Cancelling
 * stops the coroutine at its next suspension point, while isGenerating drops to false at once.
 */
fun onStopGenerating(generatingJob: MutableState<Job?>, isGenerating: MutableState<Boolean>): () -> Unit = {
    generatingJob.value?.cancel()
    generatingJob.value = null
    isGenerating.value = false
}

/**
 * Flips the flag on each tap. Its current value goes to runGeneratingJob with every send.
 */
fun onThinkingClick(isThinking: MutableState<Boolean>): () -> Unit = { isThinking.value = !isThinking.value }

/** Opens the extensions panel on its tools tab. */
fun onExtensionsClick(extensionsTab: MutableState<String>, showExtensions: MutableState<Boolean>): () -> Unit = {
    extensionsTab.value = "tools"
    showExtensions.value = true
}

/**
 * Only hides the panel. extensionsTab keeps its value until a click or toggle sets it again.
 */
fun onExtensionsClose(extensionsTab: MutableState<String>, showExtensions: MutableState<Boolean>): () -> Unit = {
    showExtensions.value = false
}

/** Opens the panel on the given tab, or closes it when it already shows that tab. */
fun onExtensionsToggle(extensionsTab: MutableState<String>, showExtensions: MutableState<Boolean>): (String) -> Unit = { tab ->
    showExtensions.value = !(showExtensions.value && extensionsTab.value == tab)
    extensionsTab.value = tab
}
