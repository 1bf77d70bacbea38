/*
 * Runs one chat turn from start to end. It may first create and save a new chat. It then appends
 * the user's message and an empty assistant placeholder through setMessages, streams the AI reply
 * into that placeholder token by token, and writes the final text. Saving is skipped for temporary
 * chats and for the "anonymous" user id. An access token is taken from the auth client, then from
 * a session refresh, then from SessionManager. Cancellation is rethrown, other exceptions become
 * error text in empty assistant messages, and the finally block always resets the generating flag
 * and job.
 */
package com.zalvovan.aiavatarmobile.ui.screens

import android.content.Context
import android.util.Log
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import com.zalvovan.aiavatarmobile.shared.api.SupabaseApi
import com.zalvovan.aiavatarmobile.shared.models.Chat
import com.zalvovan.aiavatarmobile.shared.models.Message
import com.zalvovan.aiavatarmobile.shared.repositories.ChatRepository
import com.zalvovan.aiavatarmobile.utils.SessionManager
import io.github.jan.supabase.auth.auth
import java.util.UUID
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Job

suspend fun runGeneratingJob(
    isNewChat: Boolean,
    activeUserId: String,
    textToSend: String,
    targetChatId: String,
    chatRepository: ChatRepository,
    listState: LazyListState,
    context: Context,
    isTemporaryChatState: MutableState<Boolean>,
    chatsState: MutableState<List<Chat>>,
    messagesState: MutableState<List<Message>>,
    isThinkingState: MutableState<Boolean>,
    isGeneratingState: MutableState<Boolean>,
    generatingJobState: MutableState<Job?>
) {
        try {
            if (isNewChat && !isTemporaryChat(isTemporaryChatState) && activeUserId != "anonymous") {
                // Title example: a 45-character text keeps its first 30 characters plus "...", 33
                // in all. A text of 30 characters or fewer is kept as is.
                val chatTitle = if (textToSend.length > 30) textToSend.take(30) + "..." else textToSend
                val newChat = Chat(
                    id = targetChatId,
                    user_id = activeUserId,
                    title = chatTitle
                )
                try {
                    chatRepository.createChat(newChat)
                    // The new chat is put first in the list. If createChat fails, the error is
                    // only logged and the turn goes on.
                    setChats(chatsState, listOf(newChat) + getChats(chatsState))
                } catch (e: Exception) {
                    Log.w("ZalvovanChat", "createChat error: ${e.message}")
                }
            }

            val userMsg = Message(
                id = UUID.randomUUID().toString(),
                chatId = targetChatId,
                userId = activeUserId,
                role = "user",
                content = textToSend
            )
            // History is read before the new pair is appended, so it holds only earlier turns.
            // Messages with empty content, such as empty placeholders, are left out.
            val historyForAi = getMessages(messagesState)
                .filter { it.content.isNotEmpty() }
            // This id is how onToken and the final write find the placeholder among all messages.
            val aiMsgId = UUID.randomUUID().toString()
            val initialAiMsg = Message(
                id = aiMsgId,
                chatId = targetChatId,
                userId = activeUserId,
                role = "assistant",
                content = ""
            )
            
            // The user message and the placeholder are added in one state update, in that order.
            setMessages(messagesState, getMessages(messagesState) + listOf(userMsg, initialAiMsg))
            Log.d("ZalvovanChat", "Added user and initialAiMsg to state, total messages: ${getMessages(messagesState).size}")
            
            if (!isTemporaryChat(isTemporaryChatState) && activeUserId != "anonymous") {
                try {
                    chatRepository.insertMessage(userMsg)
                } catch (e: Exception) {
                    Log.w("ZalvovanChat", "insertMessage user error: ${e.message}")
                }
            }

            if (getMessages(messagesState).isNotEmpty()) {
                try {
                    // Scrolls to the last index, e.g. item 4 of 5 messages, which is the new
                    // placeholder.
                    listState.animateScrollToItem(getMessages(messagesState).size - 1)
                } catch (_: Exception) {
                    // A failed scroll must not stop the response
                }
            }

            // Use the current access token, refreshing the session if there is none
            var accessToken = SupabaseApi.client.auth.currentAccessTokenOrNull()
            
            // Token order: current session, then a refresh with the stored refresh token, then the
            // stored access token.
            if (accessToken == null) {
                val refreshToken = SessionManager.getRefreshToken(context)
                if (refreshToken.isNotEmpty()) {
                    try {
                        // The refreshed session is imported before the token is read again. If the
                        // refresh fails, it is logged and accessToken stays null for the next
                        // fallback.
                        SupabaseApi.client.auth.importSession(SupabaseApi.client.auth.refreshSession(refreshToken))
                        accessToken = SupabaseApi.client.auth.currentAccessTokenOrNull()
                    } catch (e: Exception) {
                        Log.w("ZalvovanChat", "refreshSession error: ${e.message}")
                    }
                }
            }
            if (accessToken == null) {
                accessToken = SessionManager.getAccessToken(context)
            }

            // Only the first 15 characters of the token are logged.
            Log.d("ZalvovanChat", "Using token prefix: ${accessToken?.take(15)}...")

            val streamResult = chatRepository.streamAiResponse(
                query = textToSend,
                history = historyForAi,
                isTemporary = isTemporaryChat(isTemporaryChatState),
                webSearchEnabled = isThinking(isThinkingState),
                accessToken = accessToken,
                onToken = { token, _ ->
                    setMessages(messagesState, getMessages(messagesState).map { msg ->
                        if (msg.id == aiMsgId) {
                            // Each token is appended to the placeholder only, e.g. "Hel" then "lo"
                            // gives "Hello". Other messages are left unchanged.
                            msg.copy(content = msg.content + token)
                        } else msg
                    })
                }
            )

            // A failed stream does not throw here. Its error becomes the reply text. A message
            // containing "401" or "Unauthorized" in any case gives the session-expired text.
            val rawContent = streamResult.getOrElse { e ->
                val msg = e.message ?: ""
                Log.e("ZalvovanChat", "streamAiResponse failed", e)
                if (msg.contains("401") || msg.contains("Unauthorized", ignoreCase = true)) {
                    "Your login session has expired. Please sign out from the menu and sign in again to continue."
                } else {
                    "Error: ${e.message ?: "Could not connect to AI service"}"
                }
            }

            Log.d("ZalvovanChat", "Final AI content: '$rawContent'")
            // The final content replaces whatever was streamed into the placeholder.
            val finalAiMsg = initialAiMsg.copy(content = rawContent)
            setMessages(messagesState, getMessages(messagesState).map { msg ->
                if (msg.id == aiMsgId) finalAiMsg else msg
            })

            // The session-expired reply is not saved. It is matched by its opening words, so that
            // check must stay in step with the text above.
            if (!isTemporaryChat(isTemporaryChatState) && activeUserId != "anonymous" &&
                !rawContent.startsWith("Your login session")
            ) {
                try {
                    chatRepository.insertMessage(finalAiMsg)
                } catch (e: Exception) {
                    Log.w("ZalvovanChat", "insertMessage AI error: ${e.message}")
                }
            }
        } catch (e: CancellationException) {
            // Rethrowing lets cancellation reach the caller, and the finally block still runs.
            throw e // a stopped reply ends; it is not an error
        } catch (e: Exception) {
            Log.e("ZalvovanChat", "Fatal exception in generatingJob", e)
            val errorMsg = "Error: ${e.message ?: "Could not get response. Please try again."}"
            // Every assistant message with empty content gets the error, not only the one with
            // aiMsgId.
            setMessages(messagesState, getMessages(messagesState).map { msg ->
                if (msg.role == "assistant" && msg.content.isEmpty()) msg.copy(content = errorMsg) else msg
            })
        } finally {
            // This runs after success, error and cancellation alike, so the UI never stays in the
            // generating state.
            setIsGenerating(isGeneratingState, false)
            setGeneratingJob(generatingJobState, null)
            Log.d("ZalvovanChat", "generatingJob finished, isGenerating set to false")
        }
}
