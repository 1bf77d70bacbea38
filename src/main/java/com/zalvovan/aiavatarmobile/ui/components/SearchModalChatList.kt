package com.zalvovan.aiavatarmobile.ui.components

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import com.zalvovan.aiavatarmobile.shared.models.Chat

/**
 * Builds the search result rows: one empty-state item when no chat matches, otherwise one row per
 * chat, in list order.
 */
internal class SearchModalChatList(
    private val filteredChats: List<Chat>,
    private val query: MutableState<String>,
    private val currentChatId: String,
    private val onChatSelect: (String) -> Unit,
    private val onClose: () -> Unit
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyListScope: LazyListScope) {
        val lazyColumn = lazyListScope
        val chats = filteredChats
        // An empty result still emits one item, never zero.
        if (chats.isEmpty()) {
            lazyColumn.item { com.zalvovan.aiavatarmobile.ui.components.SearchEmptyMessage(query) }
        } else {
            val itemsList: List<Chat> = filteredChats
            val chatId: String = currentChatId
            val selectChat = onChatSelect
            val close = onClose
            // No key is passed, so rows are identified by position only.
            lazyColumn.items(itemsList) { chat -> com.zalvovan.aiavatarmobile.ui.components.chatItemContent(chat, chatId, selectChat, close) }
        }
    }
}
