/*
 * Reads and writes the chats and messages tables through the shared client's Postgrest, and
 * streams AI replies from the chat function over the client's underlying HTTP client. Reads and
 * the pin toggle return a Result, while the other writes throw on failure. Deletions always remove
 * messages before their chats. streamAiResponse assembles its reply from server-sent event lines
 * and reports each token as it arrives.
 */
package com.zalvovan.aiavatarmobile.shared.repositories

import com.zalvovan.aiavatarmobile.shared.api.SupabaseApi
import com.zalvovan.aiavatarmobile.shared.models.Chat
import com.zalvovan.aiavatarmobile.shared.models.Message
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.annotations.SupabaseInternal
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Order
import io.ktor.client.plugins.timeout
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.preparePost
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsChannel
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.utils.io.readUTF8Line
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

class ChatRepository {
    private val client: SupabaseClient = SupabaseApi.client

    /** The user's chats that are not archived: pinned first, then newest first. */
    suspend fun getChats(userId: String): Result<List<Chat>> = runCatching {
        // The second order only breaks ties within the first, so an old pinned chat still sorts
        // above a new unpinned one.
        client.postgrest["chats"].select {
            filter {
                eq("user_id", userId)
                eq("is_archived", false)
            }
            order("is_pinned", Order.DESCENDING)
            order("created_at", Order.DESCENDING)
        }.decodeList<Chat>()
    }

    /** A chat's messages, oldest first. */
    suspend fun getMessages(chatId: String): Result<List<Message>> = runCatching {
        client.postgrest["messages"].select {
            filter { eq("chat_id", chatId) }
            order("created_at", Order.ASCENDING)
        }.decodeList<Message>()
    }

    /**
     * Not wrapped in a Result. select() makes the insert return the stored row, so the returned
     * Chat is the row as saved, not the argument.
     */
    suspend fun createChat(chat: Chat): Chat =
        client.postgrest["chats"].insert(chat) { select() }.decodeSingle<Chat>()

    suspend fun deleteChat(id: String) {
        // Messages go first. If the second call fails, the chat survives empty rather than its
        // messages outliving it.
        client.postgrest["messages"].delete { filter { eq("chat_id", id) } }
        client.postgrest["chats"].delete { filter { eq("id", id) } }
    }

    suspend fun renameChat(id: String, title: String) {
        client.postgrest["chats"].update({ set("title", title) }) { filter { eq("id", id) } }
    }

    /** Stores the opposite of [isPinned]; a success carries that new value. */
    suspend fun togglePinChat(id: String, isPinned: Boolean): Result<Boolean> = runCatching {
        // Example: isPinned = true stores false and yields Result.success(false). The caller must
        // pass the current value, since nothing is read back.
        client.postgrest["chats"].update({ set("is_pinned", !isPinned) }) { filter { eq("id", id) } }
        !isPinned
    }

    suspend fun bulkDeleteChats(userId: String) {
        // Covers archived and unarchived chats alike, because only user_id is filtered.
        client.postgrest["messages"].delete { filter { eq("user_id", userId) } }
        client.postgrest["chats"].delete { filter { eq("user_id", userId) } }
    }

    suspend fun bulkArchiveChats(userId: String) {
        // Afterwards getChats returns an empty list for this user, since it leaves out archived
        // rows.
        client.postgrest["chats"].update({ set("is_archived", true) }) { filter { eq("user_id", userId) } }
    }

    suspend fun insertMessage(message: Message) {
        client.postgrest["messages"].insert(message)
    }

    /**
     * Streams the AI reply (server-sent events, one `data: {"token": ...}` each) and returns the
     * whole text. onToken gets each piece and the text so far. A refused request fails with its
     * status code in the message, e.g. "401 Unauthorized".
     */
    @OptIn(SupabaseInternal::class)
    suspend fun streamAiResponse(
        query: String,
        history: List<Message>,
        isTemporary: Boolean,
        webSearchEnabled: Boolean,
        accessToken: String?,
        onToken: (String, String?) -> Unit
    ): Result<String> = runCatching {
        val body = buildJsonObject {
            put("query", query)
            putJsonArray("history") {
                history.forEach { add(buildJsonObject { put("role", it.role); put("content", it.content) }) }
            }
            put("is_temporary", isTemporary)
            put("web_search", webSearchEnabled)
        }
        val reply = StringBuilder()
        // execute keeps the response open for the block, so the body can be read line by line
        // while it is still streaming.
        client.httpClient.httpClient.preparePost("${client.supabaseHttpUrl}/functions/v1/chat") {
            bearerAuth(accessToken ?: "")
            contentType(ContentType.Application.Json)
            setBody(body.toString())
            // A reply may take longer than the client's default request timeout.
            timeout { requestTimeoutMillis = 300_000 }
        }.execute { response ->
            if (!response.status.isSuccess()) error("${response.status}: ${response.bodyAsText()}")
            val channel = response.bodyAsChannel()
            while (true) {
                // A null line means the stream ended without a [DONE] line; the text gathered so
                // far is still returned.
                val line = channel.readUTF8Line() ?: break
                // Blank separators, event names and any other non-data lines are skipped.
                if (!line.startsWith("data: ")) continue
                val data = line.removePrefix("data: ")
                if (data == "[DONE]") break
                // A data line with no token field, or with a JSON null token, is skipped.
                // Malformed JSON throws and fails the whole call, and the partial reply is lost.
                val token = Json.parseToJsonElement(data).jsonObject["token"]?.jsonPrimitive?.contentOrNull ?: continue
                reply.append(token)
                // Example: data lines with tokens Hel and then lo call onToken(Hel, Hel) and then
                // onToken(lo, Hello), and the call returns Hello.
                onToken(token, reply.toString())
            }
        }
        reply.toString()
    }.onFailure { if (it is CancellationException) throw it } // a stopped reply ends, it does not fail
}
