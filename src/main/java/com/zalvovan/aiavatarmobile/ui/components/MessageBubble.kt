/*
 * Renders one message as a row aligned by sender. The exact sender value user gets a right-aligned
 * rounded bubble. Any other value is drawn on the left by TypewriterText, with isStreaming passed
 * through as isTyping.
 */
package com.zalvovan.aiavatarmobile.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.zalvovan.aiavatarmobile.shared.models.Message
import com.zalvovan.aiavatarmobile.ui.theme.textMain

// User messages sit right in a filled bubble; assistant messages are plain text on the left.
@Composable
fun MessageBubble(message: Message, isStreaming: Boolean = false) {
    // The comparison is exact and case-sensitive, so a sender of User is drawn as an assistant
    // message.
    val isUser = message.sender == "user"
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = if (isUser) Arrangement.End else Arrangement.Start
    ) {
        if (isUser) {
            // widthIn caps the bubble at 300 dp while short messages stay as narrow as their text.
            // clip comes before background so the fill is rounded.
            Text(
                text = message.content,
                color = textMain,
                modifier = Modifier
                    .widthIn(max = 300.dp)
                    .clip(RoundedCornerShape(18.dp))
                    .background(Color(0xFF2F2F2F))
                    .padding(horizontal = 14.dp, vertical = 10.dp)
            )
        } else {
            TypewriterText(text = message.content, isTyping = isStreaming, color = textMain, modifier = Modifier.padding(horizontal = 4.dp))
        }
    }
}
