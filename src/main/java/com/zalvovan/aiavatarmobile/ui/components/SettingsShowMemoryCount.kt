package com.zalvovan.aiavatarmobile.ui.components

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

internal class SettingsShowMemoryCount(
    private val context: Context,
    private val memoryCount: MutableState<Long>
) : Function0<Unit> {
    /**
     * Reads the count when tapped, so 42 shows "42 memory entries stored".
     */
    override fun invoke() {
        Toast.makeText(context, "${memoryCount.value} memory entries stored", Toast.LENGTH_SHORT).show()
    }
}
