/*
 * Holds a plan's daily usage caps and storage limit, mapped to snake_case JSON keys.
 */
package com.zalvovan.aiavatarmobile.shared.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A key missing from the JSON takes its default, but an explicit JSON null stays null.
 */
@Serializable
data class PlanLimits(
    @SerialName("daily_ai_tokens") val dailyAiTokens: Long? = 20_000,
    @SerialName("daily_tool_calls") val dailyToolCalls: Int? = 10,
    @SerialName("daily_connector_calls") val dailyConnectorCalls: Int? = 5,
    @SerialName("memory_limit") val memoryLimit: Long? = 75,
    @SerialName("storage_limit_mb") val storageLimitMb: Double? = 20.0
)
