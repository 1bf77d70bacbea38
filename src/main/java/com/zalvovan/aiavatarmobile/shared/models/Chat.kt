package com.zalvovan.aiavatarmobile.shared.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One row of the chats table. A missing title decodes as "", so the UI shows "New Chat".
 */
@Serializable
data class Chat(
    val id: String,
    val user_id: String? = null,
    val title: String = "",
    @SerialName("is_pinned") val isPinned: Boolean = false,
    @SerialName("created_at") val createdAt: String? = null
)
