/*
 * Holds one file record for JSON through kotlinx.serialization, mapping snake_case keys onto
 * camelCase properties.
 */
package com.zalvovan.aiavatarmobile.shared.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only storageSource and createdAt have defaults, so JSON missing either still decodes with null;
 * all other keys are required.
 */
@Serializable
data class FileModel(
    val id: String,
    @SerialName("user_id") val userId: String,
    val name: String,
    val type: String,
    val url: String,
    @SerialName("storage_source") val storageSource: String? = null,
    @SerialName("created_at") val createdAt: String? = null
)
