/*
 * Builds the content of a modal navigation drawer as a composable function object. It draws a
 * black sheet with square corners and passes Sidebar the chat list, the selected chat id and the
 * user's profile fields. Each callback writes into MutableState holders owned by the caller, so
 * the caller's screen sees the change. Each lambda callback launches a coroutine in the supplied
 * scope because DrawerState.close() suspends while the drawer animates. Delete and pin are handled
 * by separate action objects, and logout goes through signOutAndNavigate.
 */
package com.zalvovan.aiavatarmobile.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DrawerState
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.Navigator
import com.zalvovan.aiavatarmobile.shared.models.Chat
import com.zalvovan.aiavatarmobile.shared.models.Message
import com.zalvovan.aiavatarmobile.shared.repositories.AuthRepository
import com.zalvovan.aiavatarmobile.shared.repositories.ChatRepository
import com.zalvovan.aiavatarmobile.ui.components.Sidebar
import com.zalvovan.aiavatarmobile.ui.theme.textMain
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ModalDrawerContent(
    private val userName: String,
    private val userEmail: String,
    private val avatarUrl: String,
    private val chats: MutableState<List<Chat>>,
    private val currentChatId: MutableState<String?>,
    private val scope: CoroutineScope,
    private val isTemporaryChat: MutableState<Boolean>,
    private val messages: MutableState<List<Message>>,
    private val drawerState: DrawerState,
    private val showSearch: MutableState<Boolean>,
    private val showExtensions: MutableState<Boolean>,
    private val showSettings: MutableState<Boolean>,
    private val chatRepository: ChatRepository,
    private val context: Context,
    private val authRepository: AuthRepository,
    private val navigator: Navigator
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // fillMaxWidth(0.84f) makes the sheet 84% of the available width, for example about 302 dp
        // on a screen 360 dp wide.
        ModalDrawerSheet(
                modifier = Modifier
                        .fillMaxWidth(0.84f)
                        .fillMaxHeight(),
                drawerShape = RoundedCornerShape(0.dp),
                drawerContainerColor = Color.Black,
                drawerContentColor = textMain
        ) {
            // Reading .value here means this composable recomposes, and Sidebar gets the new data,
            // whenever chats or currentChatId changes.
            Sidebar(
                    chats = chats.value,
                    currentChatId = currentChatId.value,
                    userName = userName,
                    userEmail = userEmail,
                    avatarUrl = avatarUrl,
                    onNewChat = {
                        scope.launch {
                            // The state is reset before close() is awaited, so the empty
                            // conversation is already in place while the drawer closes. A null
                            // currentChatId leaves no chat selected.
                            isTemporaryChat.value = false
                            messages.value = emptyList()
                            currentChatId.value = null
                            drawerState.close()
                        }
                    },
                    onSearch = {
                        scope.launch {
                            // This only sets the flag. The same pattern is used for extensions and
                            // settings.
                            showSearch.value = true
                            drawerState.close()
                        }
                    },
                    onExtensions = {
                        scope.launch {
                            showExtensions.value = true
                            drawerState.close()
                        }
                    },
                    onSettings = {
                        scope.launch {
                            showSettings.value = true
                            drawerState.close()
                        }
                    },
                    onChatSelect = { chat ->
                        scope.launch {
                            // Unlike onNewChat, this leaves messages unchanged. Only the temporary
                            // flag and the selected id change.
                            isTemporaryChat.value = false
                            currentChatId.value = chat.id
                            drawerState.close()
                        }
                    },
                    // Also moves an open deleted chat to the first remaining one.
                    onChatDelete = DeleteChatAction(scope, chatRepository, chats, currentChatId),
                    onChatRename = { chat ->
                        scope.launch {
                            val newTitle = "Renamed Chat"
                            // renameChat runs before the local list is updated, so if it throws,
                            // the displayed title stays the same.
                            chatRepository.renameChat(chat.id, newTitle)
                            // map keeps the list order and replaces only the entry whose id
                            // matches. If no id matches, the list is rebuilt with the same
                            // contents.
                            chats.value = chats.value.map {
                                if (it.id == chat.id) it.copy(title = newTitle) else it
                            }
                        }
                    },
                    onChatPin = PinChatAction(scope, chatRepository, chats),
                    onClose = {
                        scope.launch {
                            drawerState.close()
                        }
                    },
                    onLogout = {
                        scope.launch { signOutAndNavigate(context, authRepository, navigator) }
                    }
            )
        }
    }
}
