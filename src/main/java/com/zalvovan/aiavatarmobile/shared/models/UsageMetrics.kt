/*
 * Carries usage counters between JSON and Kotlin through kotlinx.serialization, with each property
 * bound to a snake_case key.
 */
package com.zalvovan.aiavatarmobile.shared.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property defaults to zero, so a key missing from the input decodes as zero.
 */
@Serializable
data class UsageMetrics(
    @SerialName("ai_tokens_used")
    val aiTokensUsed: Long = 0,
    @SerialName("tool_calls_used")
    val toolCallsUsed: Int = 0,
    @SerialName("connector_calls_used")
    val connectorCallsUsed: Int = 0,
    @SerialName("memory_used")
    val memoryUsed: Long = 0,
    @SerialName("storage_used_mb")
    val storageUsedMb: Double = 0.0
)
