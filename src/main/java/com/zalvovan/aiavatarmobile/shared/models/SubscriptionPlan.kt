/*
 * Serializable subscription plan; unset fields default to name Spark, slug spark and price 0.0.
 */
package com.zalvovan.aiavatarmobile.shared.models

import kotlinx.serialization.Serializable

@Serializable
data class SubscriptionPlan(
    val id: String? = null,
    val name: String? = "Spark",
    val slug: String? = "spark",
    val description: String? = null,
    val price: Double? = 0.0
)
