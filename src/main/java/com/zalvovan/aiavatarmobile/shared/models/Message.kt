package com.zalvovan.aiavatarmobile.shared.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Only chatId, role and content are required; other fields default to null, so JSON missing them
 * still decodes.
 */
@Serializable
data class Message(
    val id: String? = null,
    @SerialName("chat_id") val chatId: String,
    @SerialName("user_id") val userId: String? = null,
    val role: String,
    val content: String,
    val mode: String? = null,
    val attachments: List<FileModel>? = null,
    @SerialName("created_at") val createdAt: String? = null
) {
    // Derived from role and not serialized; any role other than "user" is shown as "ai".
    @Transient
    val sender: String = if (role == "user") "user" else "ai"
}
