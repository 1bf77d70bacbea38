/*
 * Starts a fresh chat: clears temporary mode, the current chat id and the messages, then closes
 * the drawer.
 */
package com.zalvovan.aiavatarmobile.ui.screens

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.MutableState

import com.zalvovan.aiavatarmobile.shared.models.Message

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class NewChatAction(
    private val scope: CoroutineScope,
    private val isTemporaryChat: MutableState<Boolean>,
    private val currentChatId: MutableState<String?>,
    private val messages: MutableState<List<Message>>,
    private val drawerState: DrawerState
) : () -> Unit {
    override fun invoke() {
        HomeScreen.setIsTemporaryChat(isTemporaryChat, false)
        HomeScreen.setCurrentChatId(currentChatId, null)
        messages.value = emptyList()
        // close() suspends, so it runs in a launched coroutine; the state resets above take effect
        // first.
        scope.launch { drawerState.close() }
    }
}
