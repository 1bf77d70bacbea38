/*
 * Draws one sidebar chat row inside a lazy list. It takes the chat at the given index and compares
 * its id with the current chat id. That single flag sets the row background, the title color and
 * the title weight. Tapping the row passes the chat's id to the caller's callback, and pinned
 * chats get a trailing pin marker.
 */
package com.zalvovan.aiavatarmobile.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zalvovan.aiavatarmobile.shared.models.Chat
import com.zalvovan.aiavatarmobile.ui.theme.textMain

// Row for one chat in the sidebar list; highlights the current chat and marks pinned ones
@Composable
internal fun LazyItemScope.SidebarItemContent(
    items: List<Chat>,
    index: Int,
    currentChatId: String?,
    onChatClick: (String) -> Unit
) {
    // The list is indexed directly, so an index outside items throws.
    val chat = items[index]
    // A null currentChatId matches no chat, so no row is highlighted.
    val isActive        = chat.id == currentChatId

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(
                when {
                    // A mostly transparent white tint marks the active row.
                    isActive   -> Color(0x14FFFFFF)
                    else       -> Color.Transparent
                },
            )
            .clickable(
                onClick = { onChatClick(chat.id) }
            )
            .padding(horizontal = 12.dp, vertical = 9.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment     = Alignment.CenterVertically,
    ) {
        // Weight 1f lets the title take the remaining width so the pin stays visible, and long
        // titles are cut to one line with an ellipsis.
        Text(
            text      = chat.title ?: "New Chat",
            color      = when {
                isActive -> textMain
                else     -> Color(0xFFB4B4B4)
            },
            fontSize    = 14.sp,
            fontWeight = if (isActive) FontWeight.SemiBold else FontWeight.Normal,
            overflow   = TextOverflow.Ellipsis,
            maxLines   = 1,
            modifier = Modifier.weight(1f),
        )
        if (chat.isPinned) {
            Text("📌", fontSize = 11.sp, modifier = Modifier.padding(start = 4.dp))
        }
    }
}
