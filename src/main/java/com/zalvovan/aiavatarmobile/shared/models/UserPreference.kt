/*
 * Holds one user's preference record for kotlinx.serialization, mapping snake_case JSON keys onto
 * these properties.
 */
package com.zalvovan.aiavatarmobile.shared.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only userId has no default, so decoding fails without user_id; other missing keys take their
 * defaults.
 */
@Serializable
data class UserPreference(
    val id: String? = null,
    @SerialName("user_id") val userId: String,
    val theme: String? = "system",
    @SerialName("ai_personality") val aiPersonality: String? = "helpful",
    @SerialName("created_at") val createdAt: String? = null
)
