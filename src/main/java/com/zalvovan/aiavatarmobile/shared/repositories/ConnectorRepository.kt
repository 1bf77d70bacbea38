package com.zalvovan.aiavatarmobile.shared.repositories

import com.zalvovan.aiavatarmobile.shared.api.SupabaseApi
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

class ConnectorRepository {
    private val client: SupabaseClient = SupabaseApi.client
    
    suspend fun getConnectorStatus(userId: String): Result<ConnectorStatus> {
        // An empty id skips both queries and returns a default ConnectorStatus instead of a
        // failure.
        return if (userId.isEmpty()) {
            Result.success(ConnectorStatus())
        } else {
            try {
                // Check Google connection
                var googleConnected = false
                try {
                    val googleResponse = client
                        .postgrest["user_google_tokens"]
                        .select(Columns.ALL) {
                            filter { eq("user_id", userId) }
                        }
                    val googleTokens = googleResponse.decodeList<JsonObject>()
                    // Any matching row counts as connected, whatever its contents.
                    googleConnected = googleTokens.isNotEmpty()
                } catch (e: Exception) {
                    // A failed lookup counts as not connected
                }
                
                // Check Telegram connection
                var telegramConnected = false
                var chatId: String? = null
                var telegramLinkCode: String? = null
                try {
                    val telegramResponse = client
                        .postgrest["user_tokens"]
                        .select(Columns.ALL) {
                            filter { eq("user_id", userId) }
                        }
                    val telegramTokens = telegramResponse.decodeList<JsonObject>()
                    if (telegramTokens.isNotEmpty()) {
                        // When several rows match, only the first is read.
                        val userToken = telegramTokens.first()
                        chatId = userToken["telegram_chat_id"]?.jsonPrimitive?.contentOrNull
                        telegramLinkCode = userToken["telegram_link_code"]?.jsonPrimitive?.contentOrNull
                        // Only a non-blank chat id marks Telegram as connected; a row holding just
                        // a link code still reports not connected but returns that code.
                        telegramConnected = chatId?.isNotBlank() == true
                    }
                } catch (e: Exception) {
                    // Keep whatever was read before the failure
                }
                
                // telegramChatId receives the chat id value read above.
                Result.success(ConnectorStatus(
                    isGoogleConnected = googleConnected,
                    isTelegramConnected = telegramConnected,
                    telegramChatId = chatId,
                    telegramLinkCode = telegramLinkCode
                ))
            } catch (e: Exception) {
                Result.failure(e)
            }
        }
    }
    
    /**
     * Tokens are deleted first; if that fails, emails are left untouched and a failure is
     * returned. A failure to delete the emails is returned too.
     */
    suspend fun disconnectGoogle(userId: String): Result<Unit> {
        return try {
            // Remove from user_google_tokens
            client
                .postgrest["user_google_tokens"]
                .delete {
                    filter { eq("user_id", userId) }
                }
            
            // Also remove emails from gmail_emails
            try {
                client
                    .postgrest["gmail_emails"]
                    .delete {
                        filter { eq("user_id", userId) }
                    }
            } catch (e: Exception) {
                // The token row is already removed, but the emails remain
                return Result.failure(e)
            }
            
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
