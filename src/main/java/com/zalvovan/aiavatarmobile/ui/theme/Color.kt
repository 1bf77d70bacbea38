/*
 * Shared ARGB colour constants for the dark theme; the leading 0xFF byte of each literal makes
 * every colour fully opaque.
 */
package com.zalvovan.aiavatarmobile.ui.theme

import androidx.compose.ui.graphics.Color

// Dark theme: light text on dark surfaces.
val bgMain = Color(0xFF121212)
val textMain = Color(0xFFECECEC)

/**
 * These names keep the Supabase palette naming and are read as Compose Color(Long) values in ARGB
 * order.
 */
val SupabaseBoltGreen = Color(0xFF3ECF8E)
val SupabaseDark2 = Color(0xFF1C1C1C)
val SupabaseDark4 = Color(0xFF2A2A2A)
// Background of the chat area (text on it is white).
val SupabaseForeground = Color(0xFF171717)
val SupabaseGray100 = Color(0xFF2E2E2E)
val SupabaseGray300 = Color(0xFFD4D4D4)
val SupabaseGray400 = Color(0xFFA3A3A3)
val SupabaseGray500 = Color(0xFF8F8F8F)
val SupabaseGray600 = Color(0xFF6B6B6B)
