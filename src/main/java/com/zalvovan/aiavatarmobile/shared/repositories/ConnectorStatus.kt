/*
 * Serializable snapshot of Google and Telegram connection state; every field defaults to false or
 * null.
 */
package com.zalvovan.aiavatarmobile.shared.repositories

import kotlinx.serialization.Serializable

/**
 * Keys absent from decoded input take these defaults.
 */
@Serializable
data class ConnectorStatus(
    val isGoogleConnected: Boolean = false,
    val googleEmail: String? = null,
    val isTelegramConnected: Boolean = false,
    val telegramChatId: String? = null,
    val telegramLinkCode: String? = null,
)
