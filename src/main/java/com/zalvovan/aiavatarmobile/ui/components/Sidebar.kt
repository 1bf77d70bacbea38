/*
 * Draws the navigation drawer as one fixed-width column: a profile header, three navigation
 * buttons, a scrolling chat history and a log-out button, from top to bottom. The composable keeps
 * no state of its own. Everything it shows comes from its parameters, and the caller decides what
 * selecting, renaming, deleting or pinning a chat does. The chat whose id matches currentChatId is
 * the one row that gets Rename, Delete and Pin buttons beneath it. The optional callbacks default
 * to SidebarChatNoOp1, SidebarChatNoOp2 and SidebarNoOp.
 */
package com.zalvovan.aiavatarmobile.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AddCircle
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Extension
import androidx.compose.material.icons.outlined.Forum
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.zalvovan.aiavatarmobile.shared.models.Chat
import com.zalvovan.aiavatarmobile.ui.theme.SupabaseBoltGreen
import com.zalvovan.aiavatarmobile.ui.theme.SupabaseDark2
import com.zalvovan.aiavatarmobile.ui.theme.SupabaseGray100
import com.zalvovan.aiavatarmobile.ui.theme.SupabaseGray300
import com.zalvovan.aiavatarmobile.ui.theme.SupabaseGray400
import com.zalvovan.aiavatarmobile.ui.theme.SupabaseGray500
import com.zalvovan.aiavatarmobile.ui.theme.SupabaseGray600

/**
 * The drawer: user header, New / Search / Settings, the chat history and Log out. Every click is
 * handed to a callback; the caller closes the drawer.
 */
@Composable
fun Sidebar(
    chats: List<Chat>,
    currentChatId: String?,
    userName: String,
    userEmail: String,
    avatarUrl: String,
    onNewChat: () -> Unit,
    onSearch: () -> Unit,
    onExtensions: () -> Unit,
    onSettings: () -> Unit,
    onChatSelect: (Chat) -> Unit,
    onChatDelete: (Chat) -> Unit = SidebarChatNoOp1,
    onChatRename: (Chat) -> Unit = SidebarChatNoOp2,
    onChatPin: (Chat) -> Unit = SidebarChatNoOp1,
    onClose: () -> Unit = SidebarNoOp,
    onLogout: () -> Unit = SidebarNoOp
) {
    // An empty URL shows the initial instead of the picture.
    val avatarUrl = avatarUrl.ifEmpty { null }
    // The drawer is 300 dp wide and fills the full height. statusBarsPadding comes after
    // background, so the dark color runs under the status bar while the header starts below it.
    Column(
        modifier = Modifier
            .fillMaxHeight()
            .width(300.dp)
            .background(SupabaseDark2)
            .statusBarsPadding()
    ) {
        // User info header
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A 40 dp circle. The green gradient is painted only when there is no picture, behind
            // the initial. With a picture, both gradient stops are transparent, so only the image
            // shows.
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(
                        if (avatarUrl == null)
                            Brush.linearGradient(listOf(SupabaseBoltGreen, Color(0xFF059669)))
                        else
                            Brush.linearGradient(listOf(Color.Transparent, Color.Transparent))
                    ),
                contentAlignment = Alignment.Center
            ) {
                // avatarUrl here is the shadowed nullable copy made above, not the raw parameter.
                if (avatarUrl != null) {
                    // ContentScale.Crop fills the circle and cuts off the overflow, so a photo
                    // that is not square is cropped rather than stretched.
                    AsyncImage(
                        model = avatarUrl,
                        contentDescription = "Profile avatar",
                        modifier = Modifier.fillMaxSize().clip(CircleShape),
                        contentScale = ContentScale.Crop
                    )
                } else {
                    // take(1) gives the first character, or an empty string for an empty name. In
                    // that case the circle shows only the gradient. For example, "user" becomes
                    // "U".
                    Text(
                        text = userName.take(1).uppercase(),
                        color = Color.White,
                        fontWeight = FontWeight.Bold,
                        fontSize = 16.sp
                    )
                }
            }
            Spacer(modifier = Modifier.width(12.dp))
            // weight(1f) gives the name and email all the width left over after the avatar and the
            // two icon buttons, which keeps the buttons at the end. maxLines = 1 holds a long name
            // or email to a single line.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = userName,
                    color = Color.White,
                    fontWeight = FontWeight.Medium,
                    fontSize = 14.sp,
                    maxLines = 1
                )
                Text(
                    text = userEmail,
                    color = SupabaseGray500,
                    fontSize = 12.sp,
                    maxLines = 1
                )
            }
            // Extensions shortcut
            IconButton(
                onClick = onExtensions
            ) {
                Icon(Icons.Outlined.Extension, "Extensions", tint = SupabaseGray400, modifier = Modifier.size(18.dp))
            }
            // Swipe gestures are off, so the drawer closes here.
            IconButton(onClick = onClose) {
                Icon(Icons.Outlined.Close, "Close menu", tint = SupabaseGray400, modifier = Modifier.size(18.dp))
            }
        }

        // Separates the profile header from the navigation buttons, inset 16 dp on each side.
        HorizontalDivider(color = SupabaseGray100, thickness = 1.dp, modifier = Modifier.padding(horizontal = 16.dp))
        Spacer(modifier = Modifier.height(8.dp))

        // Nav items: New, Search, Settings
        listOf(
            Icons.Outlined.AddCircle to "New",
            Icons.Outlined.Search    to "Search",
            Icons.Outlined.Settings  to "Settings"
        ).forEachIndexed { index, (icon, label) ->
            TextButton(
                onClick = {
                        when (index) {
                            // The index picks the callback, so these branches must stay in the
                            // same order as the list above. Reordering the list alone would send
                            // taps to the wrong action.
                            0 -> onNewChat()
                            1 -> onSearch()
                            2 -> onSettings()
                        }
                },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
                colors = ButtonDefaults.textButtonColors(contentColor = SupabaseGray300),
                shape = RoundedCornerShape(8.dp),
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 10.dp)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(icon, contentDescription = label, tint = SupabaseGray400, modifier = Modifier.size(18.dp))
                    Spacer(modifier = Modifier.width(10.dp))
                    Text(label, fontSize = 13.sp)
                }
            }
        }

        // Chat History
        Spacer(modifier = Modifier.height(8.dp))
        // A static section label. Its icon has a null description because the text next to it
        // already names the section.
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(Icons.Outlined.History, null, tint = SupabaseGray500, modifier = Modifier.size(14.dp))
            Spacer(modifier = Modifier.width(6.dp))
            Text("Chat History", fontSize = 11.sp, color = SupabaseGray500, letterSpacing = 0.8.sp)
        }

        // With no chats, a short placeholder replaces the list. This branch has no weighted
        // LazyColumn to fill the space, so Log out sits right under the placeholder rather than at
        // the bottom.
        if (chats.isEmpty()) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(vertical = 24.dp, horizontal = 16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Icon(Icons.Outlined.Forum, null, tint = SupabaseGray600, modifier = Modifier.size(18.dp))
                Spacer(modifier = Modifier.height(6.dp))
                Text("No history yet", fontSize = 12.sp, color = SupabaseGray500)
            }
        } else {
            // Chat rows scroll on their own; the current chat's row offers its actions below it.
            val itemKey = SidebarItemKey({ it.id }, chats)
            // weight(1f) gives the list the height left between the navigation buttons and Log
            // out, which keeps Log out pinned to the bottom of the drawer.
            LazyColumn(modifier = Modifier.weight(1f)) {
                // Items are addressed by index. Each key comes from itemKey for that index,
                // falling back to the index itself when itemKey gives null. The content type comes
                // from SidebarItemContentType over the same list.
                items(
                    count = chats.size,
                    key = { index -> itemKey(index) ?: index },
                    contentType = SidebarItemContentType(SidebarDefaultContentType, chats)
                ) { index ->
                    val chat = chats[index]
                    // SidebarItemContent gets the whole list, the index and the current id. The
                    // click lambda captures this row's chat, so a tap reports the chat that was
                    // drawn at this index when the row was composed.
                    SidebarItemContent(chats, index, currentChatId) { onChatSelect(chat) }
                    // Only a row whose id equals currentChatId shows the action buttons underneath
                    // it. Every other row is just the item itself.
                    if (chat.id == currentChatId) {
                        Row(modifier = Modifier.padding(start = 12.dp)) {
                            TextButton(onClick = { onChatRename(chat) }) { Text("Rename", fontSize = 12.sp, color = SupabaseGray300) }
                            TextButton(onClick = { onChatDelete(chat) }) { Text("Delete", fontSize = 12.sp, color = SupabaseGray300) }
                            // The label follows chat.isPinned, but both labels call the same
                            // onChatPin. Whether a tap pins or unpins is up to the caller.
                            TextButton(onClick = { onChatPin(chat) }) { Text(if (chat.isPinned) "Unpin" else "Pin", fontSize = 12.sp, color = SupabaseGray300) }
                        }
                    }
                }
            }
        }

        // Log out
        Spacer(modifier = Modifier.height(8.dp))
        // Only calls onLogout. Clearing the session and leaving the screen happen in whatever the
        // caller passes.
        TextButton(
            onClick = {
                onLogout()
            },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
            colors = ButtonDefaults.textButtonColors(contentColor = SupabaseGray300),
            shape = RoundedCornerShape(8.dp),
            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 10.dp)
        ) {
            Text("Log out", fontSize = 13.sp)
        }
    } // end drawer Column

}
