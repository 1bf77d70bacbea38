/*
 * Renders the home chat screen as one Compose column with three parts: a top bar with drawer,
 * temporary-chat and new-chat buttons, a middle area that shows one of five states, and the input
 * box below. HomeScreenBody keeps no state of its own apart from the thinking toggle. Every other
 * value is a state holder or dependency passed in by the caller, so reading it during composition
 * ties this UI to the caller's state. Each click and input callback comes from calling a factory
 * function with the holders it needs. Those handlers write back into the same shared holders, and
 * the writes trigger recomposition here.
 */
package com.zalvovan.aiavatarmobile.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalvovan.aiavatarmobile.R
import com.zalvovan.aiavatarmobile.shared.models.Chat
import com.zalvovan.aiavatarmobile.shared.models.Message
import com.zalvovan.aiavatarmobile.shared.repositories.ChatRepository
import com.zalvovan.aiavatarmobile.ui.components.InputBox
import com.zalvovan.aiavatarmobile.ui.theme.textMain
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Only references are stored. The shared state itself lives in the holders the caller passes, so
 * every handler built below reads and writes those exact objects.
 */
class HomeScreenBody(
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
    private val chats: MutableState<List<Chat>>,
) {
    /**
     * Being an operator invoke, an instance is called like a composable function, for example
     * body(padding), from the parent's content lambda.
     */
    @Composable
    operator fun invoke(innerPadding: PaddingValues) {
        // fillMaxSize on the column, together with weight(1f) on whichever middle branch is shown,
        // gives the middle area all the leftover height and keeps the input box at the bottom.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // upar ki row hamburger aur icon buttons k sath hae
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // side ka hamburger icon button
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .clip(CircleShape)
                        .background(Color(0x1FFFFFFF))
                        .clickable(onClick = openDrawer(scope, drawerState)),
                    contentAlignment = Alignment.Center
                ) {
                    // The clickable is on the surrounding Box, so a tap anywhere in the 40dp
                    // circle triggers the handler, not only a tap on the 22dp icon.
                    Icon(
                        imageVector = Icons.Default.Menu,
                        contentDescription = "Menu",
                        modifier = Modifier.size(22.dp),
                        tint = textMain
                    )
                }

                // The handlers for these two buttons are built by calling toggleTemporaryChat and
                // startNewChat during composition. Each recomposition creates fresh lambdas over
                // the same state holders.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // temporary chat ka toggle button
                    Box(
                        modifier = Modifier
                            .size(42.dp)
                            .clip(CircleShape)
                            .background(if (isTemporaryChat.value) Color(0x40FFFFFF) else Color(0x24FFFFFF))
                            .clickable(onClick = toggleTemporaryChat(isTemporaryChat, currentChatId, loadedChatId, messages)),
                        contentAlignment = Alignment.Center
                    ) {
                        // The drawable, the tint and the Box background above all read
                        // isTemporaryChat, so a change to that flag recomposes this button into
                        // its other look.
                        Icon(
                            painter = painterResource(if (isTemporaryChat.value) R.drawable.ic_square_pen else R.drawable.ic_message_circle_dashed),
                            contentDescription = "Temporary Chat",
                            modifier = Modifier.size(21.dp),
                            tint = if (isTemporaryChat.value) Color(0xFF60A5FA) else textMain
                        )
                    }
                    // Unlike the temporary toggle, startNewChat also receives isGenerating and
                    // generatingJob, so the handler has the running generation's job available
                    // while it resets the chat ids and messages.
                    Box(
                        modifier = Modifier
                            .size(42.dp)
                            .clip(CircleShape)
                            .background(Color(0x24FFFFFF))
                            .clickable(onClick = startNewChat(isGenerating, generatingJob, isTemporaryChat, currentChatId, loadedChatId, messages)),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            painter = painterResource(R.drawable.ic_square_pen),
                            contentDescription = "New chat",
                            modifier = Modifier.size(21.dp),
                            tint = textMain
                        )
                    }
                }
            }

            when {
                // Branch order sets the priority: chat loading first, then an error, then message
                // loading, then the empty greeting, then the list. For example, with
                // isLoadingChats true and loadError set to "timeout", only this spinner shows. The
                // error text appears once isLoadingChats turns false.
                isLoadingChats.value -> {
                    Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            CircularProgressIndicator(color = textMain)
                            Spacer(modifier = Modifier.height(16.dp))
                            Text("Loading chats...", color = textMain)
                        }
                    }
                }
                // Any non-null loadError selects this branch, and its value is printed as-is after
                // the fixed prefix.
                loadError.value != null -> {
                    Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                        Text("Failed to load: ${loadError.value}", color = textMain)
                    }
                }
                // This reaches the screen only when chats are loaded and there is no error. It
                // shows a bare spinner with no label, unlike the chat-loading branch.
                isLoadingMessages.value -> {
                    Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = textMain)
                    }
                }
                // The greeting needs both conditions to hold. With no messages but isGenerating
                // true, the else branch renders the list instead, and messageListContent receives
                // isGenerating.
                messages.value.isEmpty() && !isGenerating.value -> {
                    // Empty greeting
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth()
                            .padding(horizontal = 24.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Column(
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // greeting is a fixed constructor value, not state, so a different
                            // greeting needs a new HomeScreenBody instance.
                            Text(
                                text = greeting,
                                color = Color(0xFFF3F4F6),
                                fontSize = 26.sp,
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.Center
                            )
                        }
                    }
                }
                else -> {
                    // The listState passed here is the same object handed to sendMessage, so the
                    // list and the send handler share one scroll state. messageListContent returns
                    // the LazyListScope builder used as the list content.
                    LazyColumn(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth()
                            .padding(horizontal = 24.dp),
                        state = listState,
                        contentPadding = PaddingValues(vertical = 16.dp),
                        verticalArrangement = Arrangement.spacedBy(16.dp),
                        content = messageListContent(messages, isGenerating)
                    )
                }
            }

            // thinking toggle ka state yahin remember hota hae
            val isThinking = remember { mutableStateOf(false) }

            // isThinking is kept with remember at this call position. It survives recomposition
            // but starts again at false when this composable leaves composition, and it is not
            // visible to the caller. attachedFiles.toList() gives InputBox a plain copy, so
            // attachments change only through onAttachmentAdded and onAttachmentRemoved, which
            // receive the SnapshotStateList itself. sendMessage receives nearly all shared state
            // plus isThinking, and the lambda it returns becomes onSendClick.
            InputBox(
                userInput = currentInput.value,
                onUserInputChanged = onInputChanged(currentInput),
                attachedFiles = attachedFiles.toList(),
                onAttachmentAdded = onAttachmentAdded(attachedFiles),
                onAttachmentRemoved = onAttachmentRemoved(attachedFiles),
                onSendClick = sendMessage(
                    scope = scope,
                    isGenerating = isGenerating,
                    currentInput = currentInput,
                    attachedFiles = attachedFiles,
                    context = context,
                    isTemporaryChat = isTemporaryChat,
                    currentChatId = currentChatId,
                    loadedChatId = loadedChatId,
                    userId = userId,
                    chatRepository = chatRepository,
                    listState = listState,
                    messages = messages,
                    chats = chats,
                    generatingJob = generatingJob,
                    isThinking = isThinking
                ),
                onStopClick = onStopGenerating(generatingJob, isGenerating),
                isGenerating = isGenerating.value,
                isThinking = isThinking.value,
                onThinkingClick = onThinkingClick(isThinking),
                onExtensionsClick = onExtensionsClick(extensionsTab, showExtensions),
                onExtensionsClose = onExtensionsClose(extensionsTab, showExtensions),
                onExtensionsToggle = onExtensionsToggle(extensionsTab, showExtensions)
            )
        }
    }
}
