package com.zalvovan.aiavatarmobile.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.delay
import kotlin.math.max

@Composable
fun TypewriterText(
    text: String,
    isTyping: Boolean,
    modifier: Modifier = Modifier,
    color: Color = Color.White
) {
    // Not keyed on text: the state keeps what is shown, so a grown text is typed out from there.
    var displayedText by remember { mutableStateOf(text) }

    // Changing either key cancels the running effect and starts it again with the new values.
    LaunchedEffect(text, isTyping) {
        if (!isTyping) {
            displayedText = text
            return@LaunchedEffect
        }
        // A new text, not a grown one, is typed out from its start
        if (!text.startsWith(displayedText)) displayedText = ""
        // Smoothly catch up to the target text
        while (displayedText.length < text.length) {
            val diff = text.length - displayedText.length
            // Reveal a quarter of the remaining characters per frame, at least one
            val step = max(1, diff / 4)
            displayedText = text.take(displayedText.length + step)
            delay(16)
        }
    }

    // The block cursor is appended only while typing.
    Text(
        text = if (isTyping) "$displayedText ▋" else displayedText,
        modifier = modifier,
        color = color
    )
}
