package com.zalvovan.aiavatarmobile.ui.components

import android.content.Context
import android.widget.Toast

internal class SettingsExportData(
    private val context: Context
) : Function0<Unit> {
    /**
     * Only shows a toast. A duration of 0 is Toast.LENGTH_SHORT.
     */
    override fun invoke() {
        Toast.makeText(context, "Exporting conversations data...", 0).show()
    }
}
