/*
 * Zero-argument callback that displays a short-duration export message through the held Context.
 */
package com.zalvovan.aiavatarmobile.ui.components

import android.content.Context
import android.widget.Toast

internal class SettingsExportData(
    private val context: Context
) : Function0<Unit> {
    /**
     * Only shows a toast.
     */
    override fun invoke() {
        // The toast appears only because show() is called; makeText alone just builds it.
        Toast.makeText(context, "Exporting conversations data...", Toast.LENGTH_SHORT).show()
    }
}
