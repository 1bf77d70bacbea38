/*
 * Decodes a usage-and-limits JSON payload, mapping snake_case keys onto plan slug and grace-period
 * flag.
 */
package com.zalvovan.aiavatarmobile.shared.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys take these defaults, so an empty object decodes as plan "spark", no grace period,
 * null usage and limits.
 */
@Serializable
data class UsageAndLimitsResponse(
    @SerialName("plan_slug") val planSlug: String? = "spark",
    @SerialName("in_grace_period") val inGracePeriod: Boolean = false,
    val usage: UsageMetrics? = null,
    val limits: PlanLimits? = null
)
