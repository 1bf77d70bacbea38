/*
 * Describes a user read from JSON: only id must be present, while email and created_at fall back
 * to null.
 */
package com.zalvovan.aiavatarmobile.shared.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class User(
    val id: String,
    val email: String? = null,
    @SerialName("created_at")
    val createdAt: String? = null
)
