/*
 * Shows the signed-in user's main chat screen as a Voyager screen: a top bar, a side drawer, a
 * welcome view or message list, and an input box, with settings, extensions and search modals
 * drawn over them. Content resolves the user's id, email, name and avatar from the Supabase auth
 * user, falling back to SessionManager, then loads the chat list keyed on the user id and loads
 * messages whenever the selected chat id changes. Every piece of screen state lives in a
 * remembered MutableState holder. The body reads each holder through a delegated var, while the
 * holders themselves go to the modals, drawer content and input callbacks so those can change the
 * same state. The chat actions below set currentChatId, isTemporaryChat and messages side by side,
 * and loadedChatId records which chat's messages came from the server so a later message update is
 * not overwritten by a refetch.
 */
package com.zalvovan.aiavatarmobile.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Extension
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.outlined.AddCircle
import androidx.compose.material.icons.outlined.Extension
import androidx.compose.material.icons.outlined.Forum
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.Menu
import androidx.compose.material.icons.outlined.Message
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.currentOrThrow
import cafe.adriel.voyager.navigator.LocalNavigator
import coil.compose.AsyncImage
import com.zalvovan.aiavatarmobile.shared.api.SupabaseApi
import com.zalvovan.aiavatarmobile.shared.models.Chat
import com.zalvovan.aiavatarmobile.shared.models.Message
import com.zalvovan.aiavatarmobile.shared.repositories.AuthRepository
import com.zalvovan.aiavatarmobile.shared.repositories.ChatRepository
import com.zalvovan.aiavatarmobile.ui.components.ExtensionsModal
import com.zalvovan.aiavatarmobile.ui.components.InputBox
import com.zalvovan.aiavatarmobile.ui.components.MessageBubble
import com.zalvovan.aiavatarmobile.ui.components.SearchModal
import com.zalvovan.aiavatarmobile.ui.components.SettingsModal
import com.zalvovan.aiavatarmobile.ui.theme.SupabaseBoltGreen
import com.zalvovan.aiavatarmobile.ui.theme.SupabaseDark2
import com.zalvovan.aiavatarmobile.ui.theme.SupabaseDark4
import com.zalvovan.aiavatarmobile.ui.theme.SupabaseForeground
import com.zalvovan.aiavatarmobile.ui.theme.SupabaseGray100
import com.zalvovan.aiavatarmobile.ui.theme.SupabaseGray300
import com.zalvovan.aiavatarmobile.ui.theme.SupabaseGray400
import com.zalvovan.aiavatarmobile.ui.theme.SupabaseGray500
import com.zalvovan.aiavatarmobile.ui.theme.SupabaseGray600
import com.zalvovan.aiavatarmobile.utils.SessionManager
import io.github.jan.supabase.auth.auth
import kotlinx.coroutines.launch

/**
 * A Voyager Screen. All of its state is created inside Content with remember, so the class itself
 * holds no fields, and the state lasts only as long as Content stays in composition.
 */
class HomeScreen : Screen {

    // Setters for the screen's state holders, used by its action classes.
    companion object {
        /**
         * Each setter writes the holder's value, so any composable reading that holder recomposes.
         * The caller must pass the matching holder; nothing ties a setter to a specific field.
         */
        fun setIsTemporaryChat(state: MutableState<Boolean>, value: Boolean) { state.value = value }
        fun setCurrentChatId(state: MutableState<String?>, value: String?) { state.value = value }
        fun setShowSearch(state: MutableState<Boolean>, value: Boolean) { state.value = value }
        fun setShowExtensions(state: MutableState<Boolean>, value: Boolean) { state.value = value }
        fun setShowSettings(state: MutableState<Boolean>, value: Boolean) { state.value = value }
    }
    
    /**
     * The opt-in is needed because TopAppBar and its defaults are experimental Material 3 API.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun Content() {
        // currentOrThrow throws if Content is composed outside a Voyager Navigator. The navigator
        // is used only by logout, account deletion and the drawer content to leave this screen.
        val navigator = LocalNavigator.currentOrThrow
        // The context serves SessionManager reads and writes, the window setup below, and the
        // callbacks that receive it.
        val context = LocalContext.current
        
        // State for modals
        val showSettingsState = remember { mutableStateOf(false) }
        // Each state comes in two forms. The holder (…State) is what gets passed to other
        // functions, and the delegated var is read and written in this body. Both point at the
        // same value, so a change made through either is seen by the other.
        var showSettings by showSettingsState
        val showExtensionsState = remember { mutableStateOf(false) }
        var showExtensions by showExtensionsState
        // Starts on "tools" and is handed to ExtensionsModal as its initial tab. The three
        // extensions callbacks on InputBox receive this holder with the visibility holder, so they
        // can change the tab before the modal opens.
        val extensionsTabState = remember { mutableStateOf("tools") }
        var extensionsTab by extensionsTabState
        val showSearchState = remember { mutableStateOf(false) }
        var showSearch by showSearchState
        // A snapshot list, so adding or removing a Uri recomposes the InputBox. toList() gives
        // InputBox a separate read-only copy on each recomposition.
        val attachedFiles = remember { mutableStateListOf<Uri>() }

        // Drawer state
        val drawerState = androidx.compose.material3.rememberDrawerState(
            initialValue = androidx.compose.material3.DrawerValue.Closed
        )
        // Coroutines launched from this scope are cancelled when Content leaves composition. A
        // logout or chat action still running at that point stops where it is.
        val scope = rememberCoroutineScope()

        // Remembered so one instance of each repository is reused across recompositions, instead
        // of a new one per frame.
        val chatRepository = remember { ChatRepository() }
        val authRepository = remember { AuthRepository() }
        // Supabase Auth user — fallback to SessionManager
        val supabaseUser = remember { SupabaseApi.client.auth.currentUserOrNull() }
        // Keyed on supabaseUser, which is itself remembered without keys. So the id and email are
        // read once on first composition and do not follow later sign-in changes while this screen
        // stays composed.
        val userId    = remember(supabaseUser) { supabaseUser?.id    ?: SessionManager.getUserId(context) }
        val userEmail = remember(supabaseUser) { supabaseUser?.email ?: SessionManager.getUserEmail(context) }
        // Name: prefer full_name → name metadata fields → SessionManager → email prefix
        val userMetadata = supabaseUser?.userMetadata
        // The first non-null value in this chain wins. A metadata value is a JSON element, and a
        // JSON string's toString keeps its quotes, which trim('"') strips. Example: with no
        // metadata names and an empty saved name, an email "sam@host" gives "sam". An email with
        // nothing before "@", or an empty email, gives "User".
        val userName = remember(userMetadata, userEmail) {
            val metaFullName = userMetadata?.get("full_name")?.toString()?.trim('"')
            val metaName     = userMetadata?.get("name")?.toString()?.trim('"')
            val savedName    = SessionManager.getUserName(context)
            metaFullName
                ?: metaName
                ?: savedName.ifEmpty { userEmail.substringBefore("@").ifEmpty { "User" } }
        }
        // Avatar: Supabase metadata → fallback to SessionManager
        val avatarUrl = remember(userMetadata) {
            // An empty avatar URL saved in SessionManager becomes null here, so avatarUrl is null
            // when neither source has one.
            userMetadata?.get("avatar_url")?.toString()?.trim('"')
                ?: SessionManager.getAvatarUrl(context).ifEmpty { null }
        }
        
        // Chat state
        val chatsState = remember { mutableStateOf<List<Chat>>(emptyList()) }
        // Newest first by convention of this body: onNewChat prepends. Replaced wholesale by the
        // loader, new-chat and clear-all actions.
        var chats by chatsState
        val currentChatIdState = remember { mutableStateOf<String?>(null) }
        // null means no saved chat is selected, which shows the welcome view or a temporary chat.
        // Changing this value restarts the message-loading effect below.
        var currentChatId by currentChatIdState
        val isTemporaryChatState = remember { mutableStateOf(false) }
        // Changes the greeting and the top-bar message button. It is also passed to sendMessage,
        // the drawer and the archive job.
        var isTemporaryChat by isTemporaryChatState
        val messagesState = remember { mutableStateOf<List<Message>>(emptyList()) }
        var messages by messagesState
        // Starts true so the progress bar shows before the first chat fetch has even launched.
        var isLoadingChats by remember { mutableStateOf(true) }
        var isLoadingMessages by remember { mutableStateOf(false) }
        val currentInputState = remember { mutableStateOf("") }
        var currentInput by currentInputState
        // Read here only to tell InputBox which button to show. sendMessage and onStopGenerating
        // change it through the holder.
        val isGeneratingState = remember { mutableStateOf(false) }
        var isGenerating by isGeneratingState
        // Shared by chat-list and message loading, so the latest failure replaces any earlier
        // text. It is reset to null only when the chat list starts loading again.
        var loadError by remember { mutableStateOf<String?>(null) }
        // Holds the coroutine Job of the reply in progress. sendMessage and onStopGenerating share
        // this holder so the stop button can reach the job that sending started.
        val generatingJobState = remember { mutableStateOf<kotlinx.coroutines.Job?>(null) }
        // Toggled through onThinkingClick, and passed to both InputBox and sendMessage.
        val isThinkingState = remember { mutableStateOf(false) }
        // Created outside AnimatedContent so the scroll position survives the switch between
        // spinner and list. The message loader and sendMessage both scroll it.
        val listState = rememberLazyListState()
        
        // Enable EdgeToEdge and transparent status bar for drawer
        LaunchedEffect(Unit) {
            // The window is set up only when LocalContext is an Activity itself. If the context is
            // a wrapper, the check fails and the window keeps its defaults.
            if (context is android.app.Activity) {
                // Lets content draw behind the status bar. Scaffold's insets then keep the top bar
                // clear of it, while the drawer can reach the top edge.
                WindowCompat.setDecorFitsSystemWindows(context.window, false)
                context.window.statusBarColor = android.graphics.Color.TRANSPARENT
                // Set light status bar icons
                WindowInsetsControllerCompat(context.window, context.window.decorView).isAppearanceLightStatusBars = false
            }
        }

        // Time-based greeting
        val currentHour = remember { java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY) }
        // currentHour is remembered once, so the greeting does not roll over while the screen
        // stays open. Only a change of name or temporary mode recomputes it. Example: hour 14
        // falls in 12..16 and gives "Good afternoon, " plus the name. Hours 22 through 4 fall to
        // the else branch.
        val greeting = remember(currentHour, userName, isTemporaryChat) {
            if (isTemporaryChat) "Temporary Chat"
            else when (currentHour) {
                in 5..11  -> "Good morning, $userName"
                in 12..16 -> "Good afternoon, $userName"
                in 17..21 -> "Good evening, $userName"
                else      -> "How can I help, $userName?"
            }
        }

        // Track last loaded chatId so we never re-load on streaming updates
        val loadedChatIdState = remember { mutableStateOf<String?>(null) }
        // Set only after a fetched message list is actually applied, and cleared when no chat is
        // selected. The loader compares against it to skip refetching a chat whose messages are
        // already on screen.
        var loadedChatId by loadedChatIdState

        // Restore the saved session and keep its newest tokens saved
        LaunchedEffect(Unit) { restoreSession(context, userId, userEmail, userName, avatarUrl) }

        // Load chats
        LaunchedEffect(userId) {
            // Keyed on userId, so this runs on first composition and again if the id changes; a
            // new run cancels the old one. A failed load is retried once after 1.5 s, and only the
            // second failure's message reaches loadError. The finally block clears the progress
            // bar on success, on failure, and on cancellation.
            try {
                // Use isLoadingChats to gate the spinner; retry once on failure
                isLoadingChats = true
                loadError = null
                try {
                    // getOrThrow turns a failed Result into an exception, so both attempts share
                    // the same catch path.
                    val loaded = chatRepository.getChats(userId).getOrThrow()
                    chats = loaded
                } catch (e: Exception) {
                    // Retry once after a short delay
                    kotlinx.coroutines.delay(1500)
                    // The second attempt: if it also fails, chats keep whatever they held before,
                    // which is the empty list on a first load.
                    try { chats = chatRepository.getChats(userId).getOrThrow() }
                    catch (e2: Exception) { loadError = e2.message }
                }
            } finally {
                isLoadingChats = false
            }
        }

        // Load messages — only when chatId changes, never on streaming updates
        LaunchedEffect(currentChatId) {
            // The chat id is copied before the suspending fetch, so the check after it compares
            // the id that was requested against the one now selected.
            val id = currentChatId
            // With no chat selected, the screen shows the welcome view. Resetting loadedChatId
            // means the next chat picked will always be fetched.
            if (id == null) {
                messages = emptyList()
                loadedChatId = null
                return@LaunchedEffect
            }
            // Only fetch from API if we haven't loaded this chat yet
            // (prevents overwriting streaming content with stale DB data)
            if (loadedChatId != id) {
                // The effect depends only on currentChatId, so messages changing during a streamed
                // reply never rerun it. Example: after chat A is loaded, loadedChatId is A.
                // Messages appended to A's list leave both ids unchanged, so no stale fetch
                // replaces them.
                isLoadingMessages = true
                try {
                    // If the chat changes during this suspension, the effect restarts and this run
                    // is cancelled, so a slow fetch for an old chat is not applied.
                    val loaded = chatRepository.getMessages(id).getOrThrow()
                    // Only apply if we're still on the same chat
                    if (currentChatId == id) {
                        // messages and loadedChatId are written together, so a chat is only ever
                        // marked loaded once its fetched messages are on screen.
                        messages = loaded
                        loadedChatId = id
                        // Show the list first: scrolling waits for the list's first layout
                        isLoadingMessages = false
                        // A short pause so the list can compose and lay out after the spinner
                        // hides, before the scroll below runs.
                        kotlinx.coroutines.delay(50)
                        // Passes the largest possible index to aim at the end of the list, so the
                        // newest message shows without first counting the items.
                        listState.scrollToItem(Int.MAX_VALUE)
                    }
                } catch (e: kotlin.coroutines.cancellation.CancellationException) {
                    // Cancellation is rethrown so that a chat switch stops this fetch silently,
                    // instead of reporting it through loadError.
                    throw e
                } catch (e: Exception) {
                    // Not marked loaded, so opening it again fetches it again
                    loadError = e.message
                } finally {
                    // Runs on every path, so the spinner never stays up after an error or a
                    // cancelled fetch.
                    isLoadingMessages = false
                }
            }
        }
        
        // Handle chat actions
        val onNewChat: () -> Unit = {
            scope.launch {
                // The chat id is made on the device, and every new chat gets the fixed title
                // "Hello". When createChat returns null, no state changes, and the user stays on
                // the current view.
                val chat = chatRepository.createChat(Chat(id = java.util.UUID.randomUUID().toString(), user_id = userId, title = "Hello"))
                if (chat != null) {
                    // Prepended so the new chat appears at the top of the chat list. Setting
                    // currentChatId then starts the message loader for it.
                    chats = listOf(chat) + chats
                    currentChatId = chat.id
                    isTemporaryChat = false
                    messages = emptyList()
                }
            }
        }

        val onClearAllChats: () -> Unit = {
            scope.launch {
                // Local chats and selection are cleared once the call returns. Its return value is
                // not read, so nothing here depends on what it returned.
                chatRepository.bulkDeleteChats(userId)
                chats = emptyList()
                currentChatId = null
                isTemporaryChat = false
                messages = emptyList()
            }
        }

        // Order matters: chats are deleted while the user id is still valid, then the saved
        // session is cleared and auth is signed out. Only then does replaceAll swap the whole back
        // stack for LoginScreen, so Back cannot return here.
        val onDeleteAccount: () -> Unit = {
            scope.launch {
                chatRepository.bulkDeleteChats(userId)
                SessionManager.clearSession(context)
                authRepository.signOut()
                navigator.replaceAll(LoginScreen())
            }
        }

        // Same sequence as account deletion without deleting chats. The local session is cleared
        // before signing out, so even if signOut fails the stored credentials are already gone.
        val onLogout: () -> Unit = {
            scope.launch {
                SessionManager.clearSession(context)
                authRepository.signOut()
                navigator.replaceAll(LoginScreen())
            }
        }
        
        // Modals
        SettingsModal(
            isOpen = showSettings,
            userName = userName,
            userEmail = userEmail,
            userId = userId,
            onNewChat,
            onClearAllChats,
            onDeleteAccount,
            onLogout,
            onClose = { showSettings = false },
            onBulkArchive = {
                scope.launch { ArchiveAllChatsJob(chatRepository, userId, chatsState, currentChatIdState, isTemporaryChatState, messagesState)() }
            }
        )
        
        // Its action is built from the input holder and the visibility holder, so it can change
        // the typed text and the modal's visibility without going through this body.
        ExtensionsModal(
            isOpen = showExtensions,
            userId = userId,
            initialTab = extensionsTab,
            AppendCommandAction(currentInputState, showExtensionsState),
            onClose = { showExtensions = false }
        )
        
        // Picking a different chat clears the old messages at once, so they do not show while the
        // new chat loads. Picking the current chat keeps its messages, and because currentChatId
        // does not change, no reload is triggered.
        SearchModal(
            isOpen = showSearch,
            chats = chats,
            currentChatId = currentChatId,
            onSelectChat = { chat ->
                isTemporaryChat = false
                if (currentChatId != chat.id) messages = emptyList()
                currentChatId = chat.id
            },
            onClose = { showSearch = false }
        )
        
        // Drawer wraps the whole screen; swipe gestures are disabled
        ModalNavigationDrawer(
            drawerState = drawerState,
            gesturesEnabled = false,
            drawerContent = {
                ModalDrawerContent(
                    userName, userEmail, avatarUrl ?: "", chatsState, currentChatIdState, scope, isTemporaryChatState,
                    messagesState, drawerState, showSearchState, showExtensionsState, showSettingsState, chatRepository,
                    context, authRepository, navigator
                )()
            }
        ) {
        // ── Main Content ──────────────────────────────
        Scaffold(
            containerColor = SupabaseForeground,
            topBar = {
                TopAppBar(
                    modifier = Modifier.background(
                        Brush.verticalGradient(listOf(SupabaseDark4, SupabaseDark4.copy(alpha = 0.92f)))
                    ),
                    title = {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // Model pill
                            Row(
                                modifier = Modifier
                                    .clip(RoundedCornerShape(20.dp))
                                    .background(Color.White.copy(alpha = 0.08f))
                                    .border(1.dp, SupabaseBoltGreen.copy(alpha = 0.25f), RoundedCornerShape(20.dp))
                                    .clickable { scope.launch { drawerState.open() } }
                                    .padding(horizontal = 12.dp, vertical = 6.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Green status dot
                                Box(modifier = Modifier.size(6.dp).clip(CircleShape).background(SupabaseBoltGreen))
                                Spacer(modifier = Modifier.width(6.dp))
                                // The whole pill is clickable and opens the drawer, the same as
                                // the navigation icon. Drawer opening is a suspending animation,
                                // so it is launched in the composition scope.
                                Text("Bolt ⚡", fontSize = 13.sp, fontWeight = FontWeight.Normal, color = Color.White)
                                Spacer(modifier = Modifier.width(4.dp))
                                // A small menu glyph marking the pill as the way into the drawer.
                                Icon(Icons.Outlined.Menu, null, tint = SupabaseGray500, modifier = Modifier.size(12.dp))
                            }
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = SupabaseDark4.copy(alpha = 0.95f),
                        navigationIconContentColor = SupabaseGray400,
                        actionIconContentColor = SupabaseGray400
                    ),
                    navigationIcon = {
                        IconButton(
                            onClick = { 
                                scope.launch {
                                    // drawerState.open() suspends until the open animation ends,
                                    // which is why it runs inside scope.launch and not directly in
                                    // onClick.
                                    drawerState.open()
                                }
                            }
                        ) {
                            // The drawer can only be opened by this button or the pill, because
                            // drawer gestures are turned off.
                            Icon(
                                Icons.Default.Menu,
                                contentDescription = "Menu",
                                tint = Color.White
                            )
                        }
                    },
                    actions = {
                        IconButton(
                            onClick = { showExtensions = true }
                        ) {
                            // Only shows the modal. The tab stays whatever extensionsTab last
                            // held, which is "tools" until an InputBox extensions callback changes
                            // it.
                            Icon(
                                imageVector = Icons.Default.Extension,
                                contentDescription = "Tools",
                                tint = Color.White
                            )
                        }
                        IconButton(onClick = {
                            if (isTemporaryChat) {
                                // "New Chat" button — exit temp mode on existing chat
                                if (currentChatId != null) isTemporaryChat = false
                            } else {
                                // In normal mode this enters temporary mode. Clearing the chat id
                                // makes the loader empty the messages and reset loadedChatId as
                                // well. In temporary mode the button leaves only when a chat id is
                                // set; with none, the tap does nothing and the screen stays
                                // temporary.
                                currentChatId = null
                                isTemporaryChat = true
                                messages = emptyList()
                            }
                        }) {
                            // The label and tint show what a tap will do. In temporary mode the
                            // icon turns green and reads "New Chat".
                            Icon(
                                imageVector = Icons.Outlined.Message,
                                contentDescription = if (isTemporaryChat) "New Chat" else "Temporary Chat",
                                tint = if (isTemporaryChat) SupabaseBoltGreen else Color.White
                            )
                        }
                    }
                )
            }
        ) { paddingValues ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
            ) {
                // Chat list loading / error state
                if (isLoadingChats) {
                    // Shown only while the chat list is being fetched, including the 1.5 s wait
                    // before the retry.
                    LinearProgressIndicator(color = SupabaseBoltGreen, modifier = Modifier.fillMaxWidth())
                }
                // Failures from both loaders appear here as plain text. There is no retry action,
                // so the text stays until the chat list reloads.
                loadError?.let { error ->
                    Text(
                        text = error,
                        color = SupabaseGray400,
                        fontSize = 12.sp,
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)
                    )
                }

                // Messages area
                AnimatedContent(
                    targetState = isLoadingMessages,
                    transitionSpec = { fadeIn() togetherWith fadeOut() },
                    modifier = Modifier.weight(1f)
                ) { isLoading ->
                    if (isLoading) {
                        // Spinner while loading messages
                        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            // Shown in place of the list only while isLoadingMessages is true.
                            // AnimatedContent cross-fades between this spinner and the welcome
                            // view or the list.
                            CircularProgressIndicator(color = SupabaseBoltGreen, strokeWidth = 2.dp, modifier = Modifier.size(32.dp))
                        }
                    } else if (messages.isEmpty()) {
                        // Welcome screen: Bolt logo, gradient greeting, 2-col example prompts, terms note
                        Column(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(horizontal = 20.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.Center
                        ) {
                            // Bolt logo circle
                            Box(
                                modifier = Modifier
                                    .size(80.dp)
                                    .clip(CircleShape)
                                    .background(Color.White.copy(alpha = 0.2f))
                                    .border(1.dp, Color.White.copy(alpha = 0.3f), CircleShape),
                                contentAlignment = Alignment.Center
                            ) {
                                // The large logo circle on the welcome view, which shows whenever
                                // the message list is empty, in normal and temporary mode alike.
                                Text("⚡", fontSize = 36.sp)
                            }

                            // Fixed gaps between logo, greeting and description keep the welcome
                            // view's vertical rhythm.
                            Spacer(modifier = Modifier.height(24.dp))

                            // Gradient greeting text with a soft shadow beneath
                            Text(
                                text       = greeting,
                                fontSize   = 28.sp,
                                fontWeight = FontWeight.Bold,
                                textAlign  = TextAlign.Center,
                                lineHeight = 36.sp,
                                modifier   = Modifier.padding(horizontal = 16.dp),
                                style      = androidx.compose.ui.text.TextStyle(
                                    brush = Brush.linearGradient(
                                        listOf(Color.White, Color.White.copy(alpha = 0.6f))
                                    ),
                                    shadow = Shadow(
                                        color      = Color.Black.copy(alpha = 0.2f),
                                        offset     = Offset(0f, 4f),
                                        blurRadius = 16f
                                    )
                                )
                            )

                            // Same spacing as above the greeting, so the greeting sits centred
                            // between logo and description.
                            Spacer(modifier = Modifier.height(24.dp))

                            // Description
                            Text(
                                "Your intelligent AI assistant. Ask questions, brainstorm ideas, or get help with anything.",
                                fontSize   = 14.sp,
                                lineHeight = 23.sp,
                                color      = Color.White.copy(alpha = 0.70f),
                                textAlign  = TextAlign.Center,
                                modifier   = Modifier.padding(horizontal = 8.dp)
                            )

                            // A slightly larger gap sets the prompt grid apart from the text above
                            // it.
                            Spacer(modifier = Modifier.height(28.dp))

                            // 2-column example prompt buttons
                            val leftPrompts = listOf(
                                "Summarize this report",
                                "Draft SQL query",
                                "Translate document",
                                "Explain this code"
                            )
                            // Four prompts per column keep the two columns the same height.
                            val rightPrompts = listOf(
                                "Problem diagnosis",
                                "Extract key insights",
                                "Analyze ROI",
                                "Draft follow-up"
                            )
                            // Both columns take weight 1f, so each gets half the row's width
                            // whatever the text length.
                            Row(
                                modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp),
                                horizontalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                // Left column
                                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                                    // Each prompt is a clickable box, not a button, so it uses its
                                    // own clip, background and border.
                                    leftPrompts.forEach { text ->
                                        Box(
                                            modifier = Modifier
                                                .fillMaxWidth()
                                                .clip(RoundedCornerShape(8.dp))
                                                .background(Color.White.copy(alpha = 0.08f))
                                                .border(1.dp, Color.White.copy(alpha = 0.10f), RoundedCornerShape(8.dp))
                                                .clickable {
                                                    // A tap only fills the input; it sends nothing. It
                                                    // also leaves temporary mode and clears the selected
                                                    // chat, so the next send starts from the no-chat
                                                    // state.
                                                    currentInput = text
                                                    isTemporaryChat = false
                                                    currentChatId = null
                                                }
                                                .padding(horizontal = 10.dp, vertical = 8.dp)
                                        ) {
                                            Text(
                                                text,
                                                fontSize  = 11.sp,
                                                fontWeight = FontWeight.Medium,
                                                color     = Color.White,
                                                textAlign = TextAlign.Start
                                            )
                                        }
                                    }
                                }
                                // Right column
                                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                                    rightPrompts.forEach { text ->
                                        Box(
                                            modifier = Modifier
                                                .fillMaxWidth()
                                                .clip(RoundedCornerShape(8.dp))
                                                .background(Color.White.copy(alpha = 0.08f))
                                                .border(1.dp, Color.White.copy(alpha = 0.10f), RoundedCornerShape(8.dp))
                                                .clickable {
                                                    // Same action as the left column: fill the input,
                                                    // leave temporary mode, deselect the chat.
                                                    currentInput = text
                                                    isTemporaryChat = false
                                                    currentChatId = null
                                                }
                                                .padding(horizontal = 10.dp, vertical = 8.dp)
                                        ) {
                                            Text(
                                                text,
                                                fontSize  = 11.sp,
                                                fontWeight = FontWeight.Medium,
                                                color     = Color.White,
                                                textAlign = TextAlign.Start
                                            )
                                        }
                                    }
                                }
                            }

                            // The weighted spacer takes all leftover height in this full-size
                            // column, which pushes the terms line to the bottom of the welcome
                            // view.
                            Spacer(modifier = Modifier.weight(1f))

                            // "By messaging Bolt, you agree..."
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                modifier = Modifier.padding(bottom = 8.dp)
                            ) {
                                // The terms line is built from separate Text pieces so the two
                                // link words can use a brighter colour.
                                Text("By messaging ", fontSize = 11.sp, color = Color.White.copy(alpha = 0.40f))
                                // BoltLogo mini
                                Box(modifier = Modifier.size(14.dp).clip(CircleShape).background(SupabaseBoltGreen), contentAlignment = Alignment.Center) {
                                    // A smaller copy of the logo circle, set inline with the
                                    // sentence.
                                    Text("⚡", fontSize = 8.sp)
                                }
                                Text(" you agree to our ", fontSize = 11.sp, color = Color.White.copy(alpha = 0.40f))
                                // Styled brighter than the text around it, but it has no click
                                // handler.
                                Text("Terms", fontSize = 11.sp, color = Color.White.copy(alpha = 0.70f))
                                Text(" and ", fontSize = 11.sp, color = Color.White.copy(alpha = 0.40f))
                                // Like "Terms", this is plain styled text and opens nothing.
                                Text("Privacy Policy", fontSize = 11.sp, color = Color.White.copy(alpha = 0.70f))
                            }
                        }
                    } else {
                        // CHAT MESSAGES
                        LazyColumn(
                            state = listState,
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(horizontal = 12.dp, vertical = 8.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                            content = messageListContent(messagesState, isGeneratingState)
                        )
                    }
                }
                
                // Chat input
                InputBox(
                    userInput = currentInput,
                    onUserInputChanged = onInputChanged(currentInputState),
                    attachedFiles = attachedFiles.toList(),
                    onAttachmentAdded = onAttachmentAdded(attachedFiles),
                    onAttachmentRemoved = onAttachmentRemoved(attachedFiles),
                    onSendClick = sendMessage(
                        scope, isGeneratingState, currentInputState, attachedFiles, context, isTemporaryChatState,
                        currentChatIdState, loadedChatIdState, userId, chatRepository, listState, messagesState,
                        chatsState, generatingJobState, isThinkingState
                    ),
                    onStopClick = onStopGenerating(generatingJobState, isGeneratingState),
                    isGenerating = isGenerating,
                    isThinking = isThinkingState.value,
                    onThinkingClick = onThinkingClick(isThinkingState),
                    onExtensionsClick = onExtensionsClick(extensionsTabState, showExtensionsState),
                    onExtensionsClose = onExtensionsClose(extensionsTabState, showExtensionsState),
                    onExtensionsToggle = onExtensionsToggle(extensionsTabState, showExtensionsState)
                )
            }
        }
        } // end ModalNavigationDrawer
    }
}
