package com.zalvovan.aiavatarmobile.ui.screens

import android.content.Context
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
import com.zalvovan.aiavatarmobile.ui.components.ChatInput
import com.zalvovan.aiavatarmobile.ui.components.ExtensionsModal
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

class HomeScreen : Screen {
    
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val context = LocalContext.current
        
        // State for modals
        var showSettings by remember { mutableStateOf(false) }
        var showExtensions by remember { mutableStateOf(false) }
        var extensionsTab by remember { mutableStateOf("tools") }
        var showSearch by remember { mutableStateOf(false) }
        // Use Any as placeholder for Attachment
        val attachedFiles = remember { mutableStateListOf<Any>() }

        // Drawer state
        val drawerState = androidx.compose.material3.rememberDrawerState(
            initialValue = androidx.compose.material3.DrawerValue.Closed
        )
        val scope = rememberCoroutineScope()

        val chatRepository = remember { ChatRepository() }
        val authRepository = remember { AuthRepository() }
        // Supabase Auth user — fallback to SessionManager
        val supabaseUser = remember { SupabaseApi.client.auth.currentUserOrNull() }
        val userId    = remember(supabaseUser) { supabaseUser?.id    ?: SessionManager.getUserId(context) }
        val userEmail = remember(supabaseUser) { supabaseUser?.email ?: SessionManager.getUserEmail(context) }
        // Name: prefer full_name → name metadata fields → SessionManager → email prefix
        val userMetadata = supabaseUser?.userMetadata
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
            userMetadata?.get("avatar_url")?.toString()?.trim('"')
                ?: SessionManager.getAvatarUrl(context).ifEmpty { null }
        }
        
        // Chat state
        var chats by remember { mutableStateOf<List<Chat>>(emptyList()) }
        var currentChatId by remember { mutableStateOf<String?>(null) }
        var isTemporaryChat by remember { mutableStateOf(false) }
        var messages by remember { mutableStateOf<List<Message>>(emptyList()) }
        var isLoadingChats by remember { mutableStateOf(true) }
        var isLoadingMessages by remember { mutableStateOf(false) }
        var currentInput by remember { mutableStateOf("") }
        var isGenerating by remember { mutableStateOf(false) }
        var loadError by remember { mutableStateOf<String?>(null) }
        var generatingJob by remember { mutableStateOf<kotlinx.coroutines.Job?>(null) }
        val listState = rememberLazyListState()
        
        // Enable EdgeToEdge and transparent status bar for drawer
        LaunchedEffect(Unit) {
            if (context is android.app.Activity) {
                WindowCompat.setDecorFitsSystemWindows(context.window, false)
                context.window.statusBarColor = android.graphics.Color.TRANSPARENT
                // Set light status bar icons
                WindowInsetsControllerCompat(context.window, context.window.decorView).isAppearanceLightStatusBars = false
            }
        }

        // Time-based greeting
        val currentHour = remember { java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY) }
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
        var loadedChatId by remember { mutableStateOf<String?>(null) }

        // Load chats
        LaunchedEffect(userId) {
            try {
                // Use isLoadingChats to gate the spinner; retry once on failure
                isLoadingChats = true
                loadError = null
                try {
                    val loaded = chatRepository.getChats(userId)
                    chats = loaded
                } catch (e: Exception) {
                    // Retry once after a short delay
                    kotlinx.coroutines.delay(1500)
                    try { chats = chatRepository.getChats(userId) }
                    catch (e2: Exception) { loadError = e2.message }
                }
            } finally {
                isLoadingChats = false
            }
        }

        // Load messages — only when chatId changes, never on streaming updates
        LaunchedEffect(currentChatId) {
            val id = currentChatId
            if (id == null) {
                messages = emptyList()
                loadedChatId = null
                return@LaunchedEffect
            }
            // Only fetch from API if we haven't loaded this chat yet
            // (prevents overwriting streaming content with stale DB data)
            if (loadedChatId != id) {
                isLoadingMessages = true
                try {
                    val loaded = chatRepository.getMessages(id)
                    // Only apply if we're still on the same chat
                    if (currentChatId == id) {
                        messages = loaded
                        loadedChatId = id
                        kotlinx.coroutines.delay(50)
                        listState.scrollToItem(Int.MAX_VALUE)
                    }
                } finally {
                    isLoadingMessages = false
                }
            }
        }
        
        // Handle chat actions
        val onNewChat: () -> Unit = {
            scope.launch {
                val chat = chatRepository.createChat(userId, "Hello")
                if (chat != null) {
                    chats = listOf(chat) + chats
                    currentChatId = chat.id
                    isTemporaryChat = false
                    messages = emptyList()
                }
            }
        }

        val onClearAllChats: () -> Unit = {
            scope.launch {
                chatRepository.deleteAllChats(userId)
                chats = emptyList()
                currentChatId = null
                isTemporaryChat = false
                messages = emptyList()
            }
        }

        val onDeleteAccount: () -> Unit = {
            scope.launch {
                chatRepository.deleteAllChats(userId)
                SessionManager.logout(context)
                authRepository.logout()
                navigator.replaceAll(AuthScreen())
            }
        }

        val onLogout: () -> Unit = {
            scope.launch {
                SessionManager.logout(context)
                authRepository.logout()
                navigator.replaceAll(AuthScreen())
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
            onClose = { showSettings = false }
        )
        
        ExtensionsModal(
            isOpen = showExtensions,
            userId = userId,
            initialTab = extensionsTab,
            { prompt ->
                currentInput = prompt
                showExtensions = false
            },
            onClose = { showExtensions = false }
        )
        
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
                Column(
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(300.dp)
                        .background(SupabaseDark2)
                        .statusBarsPadding()
                        .verticalScroll(rememberScrollState())
                ) {
                    // User info header
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(16.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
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
                            if (avatarUrl != null) {
                                AsyncImage(
                                    model = avatarUrl,
                                    contentDescription = "Profile avatar",
                                    modifier = Modifier.fillMaxSize().clip(CircleShape),
                                    contentScale = ContentScale.Crop
                                )
                            } else {
                                Text(
                                    text = userName.take(1).uppercase(),
                                    color = Color.White,
                                    fontWeight = FontWeight.Bold,
                                    fontSize = 16.sp
                                )
                            }
                        }
                        Spacer(modifier = Modifier.width(12.dp))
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
                            onClick = {
                                scope.launch { drawerState.close() }
                                showExtensions = true
                            }
                        ) {
                            Icon(Icons.Outlined.Extension, "Extensions", tint = SupabaseGray400, modifier = Modifier.size(18.dp))
                        }
                    }

                    HorizontalDivider(color = SupabaseGray100, thickness = 1.dp, modifier = Modifier.padding(horizontal = 16.dp))
                    Spacer(modifier = Modifier.height(8.dp))

                    // Nav items: New, Temp Chat, Search, Settings
                    listOf(
                        Icons.Outlined.AddCircle to "New",
                        Icons.Outlined.Message   to "Temp Chat",
                        Icons.Outlined.Search    to "Search",
                        Icons.Outlined.Settings  to "Settings"
                    ).forEachIndexed { index, (icon, label) ->
                        TextButton(
                            onClick = {
                                scope.launch {
                                    drawerState.close()
                                    when (index) {
                                        0 -> {
                                            currentChatId = null
                                            isTemporaryChat = false
                                            messages = emptyList()
                                        }
                                        1 -> {
                                            currentChatId = null
                                            isTemporaryChat = true
                                            messages = emptyList()
                                        }
                                        2 -> showSearch = true
                                        3 -> showSettings = true
                                    }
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
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(Icons.Outlined.History, null, tint = SupabaseGray500, modifier = Modifier.size(14.dp))
                        Spacer(modifier = Modifier.width(6.dp))
                        Text("Chat History", fontSize = 11.sp, color = SupabaseGray500, letterSpacing = 0.8.sp)
                    }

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
                        chats.forEach { chat ->
                            val isSelected = currentChatId == chat.id
                            TextButton(
                                onClick = {
                                    currentChatId = chat.id
                                    isTemporaryChat = false
                                    scope.launch { drawerState.close() }
                                },
                                modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 2.dp),
                                colors = ButtonDefaults.textButtonColors(
                                    containerColor = if (isSelected) SupabaseGray100 else androidx.compose.ui.graphics.Color.Transparent,
                                    contentColor = if (isSelected) SupabaseForeground else SupabaseGray400
                                ),
                                shape = RoundedCornerShape(8.dp),
                                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp)
                            ) {
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Text(chat.title.ifEmpty { "New Chat" }, maxLines = 1, fontSize = 12.sp)
                                    if (isSelected) {
                                        Spacer(modifier = Modifier.weight(1f))
                                        Box(modifier = Modifier.size(6.dp).clip(CircleShape).background(SupabaseBoltGreen))
                                    }
                                }
                            }
                        }
                    }

                    // Log out
                    Spacer(modifier = Modifier.height(8.dp))
                    TextButton(
                        onClick = {
                            scope.launch {
                                drawerState.close()
                                SessionManager.logout(context)
                                authRepository.logout()
                                navigator.replaceAll(AuthScreen())
                            }
                        },
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
                        colors = ButtonDefaults.textButtonColors(contentColor = SupabaseGray300),
                        shape = RoundedCornerShape(8.dp),
                        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 10.dp)
                    ) {
                        Text("Log out", fontSize = 13.sp)
                    }
                } // end drawer Column
            } // end ModalNavigationDrawer drawerContent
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
                                Text("Bolt ⚡", fontSize = 13.sp, fontWeight = FontWeight.Normal, color = Color.White)
                                Spacer(modifier = Modifier.width(4.dp))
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
                                    drawerState.open()
                                }
                            }
                        ) {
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
                                currentChatId = null
                                isTemporaryChat = true
                                messages = emptyList()
                            }
                        }) {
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
                    LinearProgressIndicator(color = SupabaseBoltGreen, modifier = Modifier.fillMaxWidth())
                }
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
                                Text("⚡", fontSize = 36.sp)
                            }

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

                            Spacer(modifier = Modifier.height(28.dp))

                            // 2-column example prompt buttons
                            val workingButtons = listOf(
                                "Summarize this report",
                                "Draft SQL query",
                                "Translate document",
                                "Explain this code"
                            )
                            val resolvedCards = listOf(
                                "Problem diagnosis",
                                "Extract key insights",
                                "Analyze ROI",
                                "Draft follow-up"
                            )
                            Row(
                                modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp),
                                horizontalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                // Left column
                                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                                    workingButtons.forEach { text ->
                                        Box(
                                            modifier = Modifier
                                                .fillMaxWidth()
                                                .clip(RoundedCornerShape(8.dp))
                                                .background(Color.White.copy(alpha = 0.08f))
                                                .border(1.dp, Color.White.copy(alpha = 0.10f), RoundedCornerShape(8.dp))
                                                .clickable {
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
                                    resolvedCards.forEach { text ->
                                        Box(
                                            modifier = Modifier
                                                .fillMaxWidth()
                                                .clip(RoundedCornerShape(8.dp))
                                                .background(Color.White.copy(alpha = 0.08f))
                                                .border(1.dp, Color.White.copy(alpha = 0.10f), RoundedCornerShape(8.dp))
                                                .clickable {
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

                            Spacer(modifier = Modifier.weight(1f))

                            // "By messaging Bolt, you agree..."
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                modifier = Modifier.padding(bottom = 8.dp)
                            ) {
                                Text("By messaging ", fontSize = 11.sp, color = Color.White.copy(alpha = 0.40f))
                                // BoltLogo mini
                                Box(modifier = Modifier.size(14.dp).clip(CircleShape).background(SupabaseBoltGreen), contentAlignment = Alignment.Center) {
                                    Text("⚡", fontSize = 8.sp)
                                }
                                Text(" you agree to our ", fontSize = 11.sp, color = Color.White.copy(alpha = 0.40f))
                                Text("Terms", fontSize = 11.sp, color = Color.White.copy(alpha = 0.70f))
                                Text(" and ", fontSize = 11.sp, color = Color.White.copy(alpha = 0.40f))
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
                            verticalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            items(messages) { message ->
                                MessageBubble(message = message)
                            }

                            if (isGenerating) {
                                item {
                                    Row(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(start = 8.dp),
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        CircularProgressIndicator(
                                            color = SupabaseBoltGreen,
                                            modifier = Modifier.size(18.dp),
                                            strokeWidth = 2.dp
                                        )
                                        Spacer(modifier = Modifier.width(8.dp))
                                        Text("AI is thinking...", color = SupabaseGray400, fontSize = 13.sp)
                                    }
                                }
                            }
                        }
                    }
                }
                
                // Chat input
                ChatInput(
                    input = currentInput,
                    onInputChange = { currentInput = it },
                    isGenerating = isGenerating,
                    attachedFiles = attachedFiles,
                    onRemoveFile = { attachedFiles.remove(it) },
                    onSend = {
                        if (currentInput.isNotBlank() && !isGenerating) {
                            val messageContent = currentInput
                            val isTemp = isTemporaryChat
                            currentInput = ""
                            isGenerating = true
                            val job = scope.launch {
                                try {
                                    // ── Step 1: Current chatId; a new one may arrive from the stream ──
                                    var activeChatId = currentChatId

                                    // ── Step 2: Optimistically add user message ───────────────
                                    val userMsg = Message(
                                        id = "opt-user-${System.currentTimeMillis()}",
                                        chatId = activeChatId ?: "",
                                        role = "user",
                                        content = messageContent,
                                        createdAt = java.time.Instant.now().toString()
                                    )
                                    messages = messages + userMsg
                                    listState.animateScrollToItem(Int.MAX_VALUE)

                                    // ── Step 3: Stream SSE ────────────────────────────────────
                                    chatRepository.sendMessageStream(
                                        chatId = activeChatId ?: "",
                                        userId = userId,
                                        content = messageContent,
                                        isTemporary = isTemp,
                                        onChunk = { _ -> },
                                        onSources = { _ -> },
                                        onChatId = { newId ->
                                            activeChatId = newId
                                            currentChatId = newId
                                        },
                                        onTitle = { title ->
                                            chats = chats.map {
                                                if (it.id == activeChatId) it.copy(title = title) else it
                                            }
                                        },
                                        onDone = { _, reply ->
                                            val assistantMsg = Message(
                                                id = "opt-asst-${System.currentTimeMillis()}",
                                                chatId = activeChatId ?: "",
                                                role = "assistant",
                                                content = reply,
                                                createdAt = java.time.Instant.now().toString()
                                            )
                                            messages = messages + assistantMsg

                                            // Always sync chat history from DB after every done event
                                            val loadId = activeChatId
                                            if (loadId != null) {
                                                val dbMessages = chatRepository.getMessages(loadId)
                                                messages = dbMessages
                                                loadedChatId = loadId
                                                // Re-fetch chats list so the new chat appears at top
                                                val refreshedChats = chatRepository.getChats(userId)
                                                chats = refreshedChats
                                            } else {
                                                // No chatId: re-fetch chats anyway
                                                val refreshedChats = chatRepository.getChats(userId)
                                                chats = refreshedChats
                                            }
                                        },
                                        onError = { err ->
                                            scope.launch {
                                                val errMsg = Message(
                                                    id = "error-${System.currentTimeMillis()}",
                                                    chatId = activeChatId ?: "",
                                                    role = "assistant",
                                                    content = "Sorry, an error occurred. Please try again.",
                                                    createdAt = java.time.Instant.now().toString()
                                                )
                                                messages = messages + errMsg
                                            }
                                        }
                                    )
                                } finally {
                                    isGenerating = false
                                    generatingJob = null
                                }
                            }
                            generatingJob = job
                        }
                    },
                    onStop = {
                        generatingJob?.cancel()
                        generatingJob = null
                        isGenerating = false
                    },
                    onAttach = { },
                    onOpenExtensions = {
                        extensionsTab = "tools"
                        showExtensions = true
                    }
                )
            }
        }
        } // end ModalNavigationDrawer
    }
}
