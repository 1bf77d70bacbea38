/*
 * Holds one tool entry's id, display text, command string, and icon with its tint color.
 */
package com.zalvovan.aiavatarmobile.ui.components

import androidx.compose.ui.graphics.Color

data class ZalvovanTool(
    val id: String,
    val title: String,
    val desc: String,
    val command: String,
    val iconRes: Int,
    val iconTint: Color
)
