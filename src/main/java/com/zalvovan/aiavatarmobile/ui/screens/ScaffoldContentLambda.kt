package com.zalvovan.aiavatarmobile.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.zalvovan.aiavatarmobile.shared.models.Chat
import com.zalvovan.aiavatarmobile.shared.models.Message
import com.zalvovan.aiavatarmobile.shared.repositories.ChatRepository
import com.zalvovan.aiavatarmobile.ui.theme.bgMain
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Wraps the screen in a Scaffold and hands every piece of screen state through unchanged to
 * HomeScreenBody. This class only fixes the container colour and insets.
 */
class ScaffoldContentLambda(
    private val listState: LazyListState,
    private val messages: MutableState<List<Message>>,
    private val isGenerating: MutableState<Boolean>,
    private val attachedFiles: SnapshotStateList<Uri>,
    private val currentInput: MutableState<String>,
    private val generatingJob: MutableState<Job?>,
    private val extensionsTab: MutableState<String>,
    private val showExtensions: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
    private val isTemporaryChat: MutableState<Boolean>,
    private val currentChatId: MutableState<String?>,
    private val loadedChatId: MutableState<String?>,
    private val isLoadingChats: MutableState<Boolean>,
    private val loadError: MutableState<String?>,
    private val isLoadingMessages: MutableState<Boolean>,
    private val greeting: String,
    private val userId: String,
    private val context: Context,
    private val chatRepository: ChatRepository,
    private val chats: MutableState<List<Chat>>
) {
    @Composable
    operator fun invoke() {
        // Zero content insets stop the Scaffold from padding for system bars. paddingValues then
        // carries only what the Scaffold itself reserves, and HomeScreenBody must handle status and
        // navigation bar space.
        Scaffold(
            containerColor = bgMain,
            contentWindowInsets = WindowInsets(0, 0, 0, 0)
        ) { paddingValues ->
            HomeScreenBody(
        listState, messages, isGenerating, attachedFiles,
        currentInput, generatingJob, extensionsTab, showExtensions,
        scope, drawerState, isTemporaryChat, currentChatId, loadedChatId,
        isLoadingChats, loadError, isLoadingMessages, greeting, userId,
        context, chatRepository, chats
    )(paddingValues)
        }
    }
}
