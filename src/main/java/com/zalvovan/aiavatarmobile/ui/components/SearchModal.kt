/*
 * A full-screen dialog filters the given chats against a query on every recomposition, and keeps
 * the query only while the dialog is open. The results fill a LazyColumn whose content comes from
 * SearchModalChatList. chatItemContent and SearchEmptyMessage render a result row and the
 * no-result text. A picked row reports only its id, which is mapped back to a Chat before
 * onSelectChat is called.
 */
package com.zalvovan.aiavatarmobile.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.zalvovan.aiavatarmobile.shared.models.Chat
import com.zalvovan.aiavatarmobile.ui.theme.SupabaseDark2
import com.zalvovan.aiavatarmobile.ui.theme.SupabaseGray500
import com.zalvovan.aiavatarmobile.ui.theme.textMain

/**
 * Searches the chats by title (ignoring case); picking one hands it on and closes the search.
 */
@Composable
fun SearchModal(
    isOpen: Boolean,
    chats: List<Chat>,
    currentChatId: String?,
    onSelectChat: (Chat) -> Unit,
    onClose: () -> Unit
) {
    // Returning early forgets the query, so the search reopens empty.
    if (!isOpen) return
    val query = remember { mutableStateOf("") }
    // An empty query matches every title. Untitled chats are matched by their empty title, so they
    // display as New Chat yet do not match the query new.
    val filteredChats = chats.filter { it.title.contains(query.value, ignoreCase = true) }
    Dialog(onDismissRequest = onClose, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Column(modifier = Modifier.fillMaxSize().background(SupabaseDark2).padding(16.dp)) {
            Row {
                OutlinedTextField(
                    value = query.value,
                    onValueChange = { query.value = it },
                    placeholder = { Text("Search chats") },
                    singleLine = true,
                    modifier = Modifier.weight(1f)
                )
                TextButton(onClick = onClose) { Text("Close", color = textMain) }
            }
            LazyColumn(
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                content = SearchModalChatList(
                    filteredChats,
                    query,
                    currentChatId ?: "",
                    { id -> onSelectChat(chats.first { it.id == id }) },
                    onClose
                )
            )
        }
    }
}

@Composable
fun SearchEmptyMessage(query: MutableState<String>) {
    // An empty query reads as having no chats at all; otherwise the text quotes the query, e.g. No
    // chats match "abc".
    Text(
        text = if (query.value.isEmpty()) "No chats yet" else "No chats match \"${query.value}\"",
        color = SupabaseGray500,
        fontSize = 13.sp,
        modifier = Modifier.padding(16.dp)
    )
}

/** One result row: picking it selects the chat and closes the search. */
@Composable
fun chatItemContent(chat: Chat, currentChatId: String, onChatSelect: (String) -> Unit, onClose: () -> Unit) {
    // The current chat uses the main text color and the others a dimmer grey. clip precedes
    // clickable so the ripple is rounded, and padding follows it so the padded area can be tapped.
    Text(
        text = chat.title.ifEmpty { "New Chat" },
        color = if (chat.id == currentChatId) textMain else Color(0xFFB4B4B4),
        fontSize = 14.sp,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .clickable {
                // The selection is reported before onClose, so the caller gets the pick while the
                // dialog is still open.
                onChatSelect(chat.id)
                onClose()
            }
            .padding(horizontal = 12.dp, vertical = 10.dp)
    )
}
