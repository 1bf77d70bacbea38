/*
 * Switches the screen to a saved chat: the temporary flag and current id are set at once, then the
 * drawer close is launched because it suspends.
 */
package com.zalvovan.aiavatarmobile.ui.screens

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Sets the current chat, clears the temporary chat flag, and closes the drawer.
 */
internal class SelectChatAction(
    private val scope: CoroutineScope,
    private val isTemporaryChatState: MutableState<Boolean>,
    private val currentChatIdState: MutableState<String?>,
    private val drawerState: DrawerState
) : (String) -> Unit {
    override fun invoke(chatId: String) {
        setIsTemporaryChat(isTemporaryChatState, false)
        setCurrentChatId(currentChatIdState, chatId)
        // The state changes above take effect without waiting for the drawer animation.
        scope.launch { drawerState.close() }
    }
}
