package com.zalvovan.aiavatarmobile.shared.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Eén betaling uit de betalingsgeschiedenis.
 *
 * Ontbrekende `amount`/`status` defensief geïnterpreteerd (`0.0`/`"captured"`),
 * niet crashen op een afwijkende server-payload.
 */
@Serializable
data class PaymentHistoryItem(
    @SerialName("captured_at") val capturedAt: String? = null,
    val amount: Double? = 0.0,
    val status: String? = "captured",
    @SerialName("payment_id") val paymentId: String? = null,
)
