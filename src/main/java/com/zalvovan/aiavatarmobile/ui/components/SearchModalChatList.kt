/*
 * Fills a lazy list with chat search results: an empty filtered list produces one item showing the
 * empty-search message for the current query, otherwise one row per chat wired to the selection
 * and close callbacks.
 */
package com.zalvovan.aiavatarmobile.ui.components

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import com.zalvovan.aiavatarmobile.shared.models.Chat

internal class SearchModalChatList(
    private val filteredChats: List<Chat>,
    private val query: MutableState<String>,
    private val currentChatId: String,
    private val onChatSelect: (String) -> Unit,
    private val onClose: () -> Unit
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyListScope: LazyListScope) {
        // An empty result still emits exactly one item, so the list always has at least one entry.
        if (filteredChats.isEmpty()) {
            lazyListScope.item { SearchEmptyMessage(query) }
        } else {
            lazyListScope.items(filteredChats) { chat -> chatItemContent(chat, currentChatId, onChatSelect, onClose) }
        }
    }
}
