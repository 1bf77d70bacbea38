/*
 * Shows a full-width dialog that switches between a list of tools and the user's connector state.
 * zalvovanTools, ToolRow and ConnectorsContent are shared with the settings dialog.
 * ConnectorsContent loads its status from ConnectorRepository and reloads itself after a Google
 * disconnect. Picking a tool only hands its command to the caller, which decides whether the
 * dialog closes.
 */
package com.zalvovan.aiavatarmobile.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.zalvovan.aiavatarmobile.R
import com.zalvovan.aiavatarmobile.shared.repositories.ConnectorRepository
import com.zalvovan.aiavatarmobile.shared.repositories.ConnectorStatus
import com.zalvovan.aiavatarmobile.ui.theme.SupabaseBoltGreen
import com.zalvovan.aiavatarmobile.ui.theme.SupabaseDark2
import com.zalvovan.aiavatarmobile.ui.theme.SupabaseGray400
import com.zalvovan.aiavatarmobile.ui.theme.SupabaseGray500
import com.zalvovan.aiavatarmobile.ui.theme.textMain
import kotlinx.coroutines.launch

/** The tools offered in the Extensions modal and listed in Settings. */
internal val zalvovanTools = listOf(
    ZalvovanTool("gmail", "Gmail", "Search and summarize your email", "/gmail", R.drawable.ic_tool_gmail, Color(0xFFEA4335)),
    ZalvovanTool("telegram", "Telegram", "Send a message to your Telegram", "/telegram", R.drawable.ic_tool_telegram, Color(0xFF2AABEE)),
    ZalvovanTool("web", "Web search", "Search the web for current information", "/search", R.drawable.ic_tool_web, Color(0xFF3ECF8E))
)

/**
 * Tools and Connectors tabs. Picking a tool passes its command to onSelect. The tab starts at
 * initialTab ("tools" or "connectors") and is reset whenever initialTab changes.
 */
@Composable
fun ExtensionsModal(
    isOpen: Boolean,
    userId: String,
    initialTab: String,
    onSelect: (String) -> Unit,
    onClose: () -> Unit
) {
    // Returning early drops the remembered tab along with the dialog, so every reopening starts
    // again from initialTab.
    if (!isOpen) return
    val tab = remember(initialTab) { mutableStateOf(initialTab) }
    // usePlatformDefaultWidth = false lets the surface span the screen width, less its 16 dp
    // padding.
    Dialog(onDismissRequest = onClose, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            shape = RoundedCornerShape(16.dp),
            color = SupabaseDark2,
            contentColor = textMain
        ) {
            Column(modifier = Modifier.padding(16.dp)) {
                Row {
                    TextButton(onClick = { tab.value = "tools" }) {
                        Text("Tools", color = if (tab.value == "tools") SupabaseBoltGreen else SupabaseGray400)
                    }
                    TextButton(onClick = { tab.value = "connectors" }) {
                        Text("Connectors", color = if (tab.value == "connectors") SupabaseBoltGreen else SupabaseGray400)
                    }
                }
                // Any value other than connectors shows the tools, so an unknown initialTab lists
                // the tools with neither tab highlighted.
                if (tab.value == "connectors") {
                    ConnectorsContent(userId)
                } else {
                    // Picking a tool does not close the dialog here; onSelect only receives the
                    // command, such as /search for the web tool.
                    zalvovanTools.forEach { tool ->
                        ToolRow(tool, Modifier.clickable { onSelect(tool.command) })
                    }
                }
                TextButton(onClick = onClose) { Text("Close", color = textMain) }
            }
        }
    }
}

/** One tool: tinted icon, title and description. */
@Composable
internal fun ToolRow(tool: ZalvovanTool, modifier: Modifier = Modifier) {
    // The caller's modifier comes first, so a clickable it adds covers the whole padded row.
    Row(
        modifier = modifier.fillMaxWidth().padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon is decorative; the title text beside it carries the meaning for accessibility.
        Icon(
            painterResource(tool.iconRes),
            contentDescription = null,
            tint = tool.iconTint,
            modifier = Modifier.size(24.dp)
        )
        Spacer(modifier = Modifier.width(12.dp))
        Column {
            Text(tool.title, color = textMain)
            Text(tool.desc, color = SupabaseGray500, fontSize = 13.sp)
        }
    }
}

/**
 * Google and Telegram connection state of the user. Disconnecting Google reloads the state.
 */
@Composable
internal fun ConnectorsContent(userId: String) {
    val scope = rememberCoroutineScope()
    // A counter whose only job is to act as a LaunchedEffect key; bumping it reruns the load.
    val reload = remember { mutableStateOf(0) }
    val status = remember { mutableStateOf<ConnectorStatus?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    // Reruns when userId or reload changes. A failed load keeps the last status on screen under
    // the error text, and a successful one clears the error.
    LaunchedEffect(userId, reload.value) {
        ConnectorRepository().getConnectorStatus(userId)
            .onSuccess { status.value = it; error.value = null }
            .onFailure { error.value = it.message ?: "Failed to load connectors" }
    }
    Column {
        error.value?.let { Text(it, color = Color(0xFFEF4444)) }
        // Until the first successful load the status is null, so only an error, if any, is shown.
        status.value?.let { s ->
            Text(if (s.isGoogleConnected) "Google: Connected" else "Google: Not connected", color = textMain)
            if (s.isGoogleConnected) {
                TextButton(onClick = {
                    scope.launch {
                        // Runs in the composition's scope, so leaving the screen cancels it. On
                        // failure the shown status stays as it was.
                        ConnectorRepository().disconnectGoogle(userId)
                            .onSuccess { reload.value++ }
                            .onFailure { error.value = it.message ?: "Failed to disconnect Google" }
                    }
                }) { Text("Disconnect Google", color = SupabaseBoltGreen) }
            }
            Text(
                when {
                    // A connected Telegram wins over a pending link code. For example, not
                    // connected with a code set shows the code, and neither shows Not connected.
                    s.isTelegramConnected -> "Telegram: Connected (chat ${s.telegramChatId})"
                    s.telegramLinkCode != null -> "Telegram link code: ${s.telegramLinkCode}"
                    else -> "Telegram: Not connected"
                },
                color = textMain
            )
        }
    }
}
