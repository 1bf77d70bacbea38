/*
 * Opens the subscription page in whichever app handles web VIEW intents, launched as a new task.
 */
package com.zalvovan.aiavatarmobile.ui.components

import android.content.Context
import android.content.Intent
import android.net.Uri

internal class SettingsOpenSubscription(
    private val context: Context
) : Function0<Unit> {
    override fun invoke() {
        // Failures to open the browser are ignored
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app-vendor.example/subscription"))
            // NEW_TASK is needed when the held Context is not an Activity, otherwise startActivity
            // throws.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
        }
    }
}
