/*
 * A settings dialog switches between views using a string key held in remembered state, and falls
 * back to the account view for any key it does not know. Archiving all chats, deleting all chats
 * and deleting the account each go through their own confirm flag. That flag reveals confirm and
 * cancel buttons below the trigger. The real work is left to the caller's callbacks. The dialog
 * itself only reads usage through UsageRepository, for the usage view and for the memory count
 * under data controls.
 */
package com.zalvovan.aiavatarmobile.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.zalvovan.aiavatarmobile.shared.models.PlanLimits
import com.zalvovan.aiavatarmobile.shared.models.UsageAndLimitsResponse
import com.zalvovan.aiavatarmobile.shared.models.UsageMetrics
import com.zalvovan.aiavatarmobile.shared.repositories.UsageRepository
import com.zalvovan.aiavatarmobile.ui.theme.SupabaseDark2
import com.zalvovan.aiavatarmobile.ui.theme.SupabaseGray400
import com.zalvovan.aiavatarmobile.ui.theme.textMain

/**
 * Settings dialog. The view key ("main", "tools", "connectors", "usage", "data-controls", "about")
 * and the confirm flags live only while the dialog is open, so it always reopens on "main".
 */
@Composable
fun SettingsModal(
    isOpen: Boolean,
    userName: String,
    userEmail: String,
    userId: String,
    onNewChat: () -> Unit,
    onClearAllChats: () -> Unit,
    onDeleteAccount: () -> Unit,
    onLogout: () -> Unit,
    onClose: () -> Unit,
    onBulkArchive: () -> Unit = SettingsNoOpA
) {
    // Because nothing is remembered while the dialog is closed, the memory count also restarts at
    // 0 on each opening.
    if (!isOpen) return
    val context = LocalContext.current
    val currentView = remember { mutableStateOf("main") }
    val showArchiveConfirm = remember { mutableStateOf(false) }
    val showDeleteConfirm = remember { mutableStateOf(false) }
    val showDeleteAccountConfirm = remember { mutableStateOf(false) }
    // Kept at dialog level, so the count survives switching views while the dialog stays open.
    val memoryCount = remember { mutableStateOf(0L) }
    Dialog(onDismissRequest = onClose, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            shape = RoundedCornerShape(16.dp),
            color = SupabaseDark2,
            contentColor = textMain
        ) {
            // Scrolls because the data controls view, with its confirm rows open, can be taller
            // than the screen.
            Column(modifier = Modifier.padding(16.dp).verticalScroll(rememberScrollState())) {
                when (currentView.value) {
                    "tools" -> {
                        SettingsTitle("Tools")
                        // Uses the same tool list as the extensions dialog, but these rows have no
                        // click action.
                        zalvovanTools.forEach { ToolRow(it) }
                        SettingsButton("Back", SettingsReturnToMainA(currentView))
                    }
                    "connectors" -> {
                        SettingsTitle("Connectors")
                        // The same connector panel as in the extensions dialog, which loads its
                        // own status on entry.
                        ConnectorsContent(userId)
                        SettingsButton("Back", SettingsReturnToMainB(currentView))
                    }
                    "usage" -> {
                        SettingsTitle("Usage")
                        SettingsUsageContent(userId)
                        SettingsButton("Back", SettingsShowMain(currentView))
                    }
                    "data-controls" -> {
                        // The effect lives only while this view is shown, so each entry into data
                        // controls fetches again. A missing usage block counts as UsageMetrics()
                        // defaults, and a failure keeps the previous count.
                        LaunchedEffect(userId) {
                            UsageRepository().getUsageAndLimits(userId).onSuccess { usage ->
                                memoryCount.value = (usage.usage ?: UsageMetrics()).memoryUsed
                            }
                        }
                        SettingsTitle("Data controls")
                        SettingsButton("Export data", SettingsExportData(context))
                        SettingsButton("Memory entries", SettingsShowMemoryCount(context, memoryCount))
                        SettingsButton("Archive all chats", SettingsShowArchiveConfirm(showArchiveConfirm))
                        // Each confirm row sits right below its trigger. Several can be open at
                        // once, since each has its own flag.
                        if (showArchiveConfirm.value) {
                            Text("Archive all chats?", color = textMain)
                            SettingsButton("Archive", SettingsBulkArchiveConfirm(onBulkArchive, onClose, showArchiveConfirm))
                            SettingsButton("Cancel archive", SettingsArchiveCancel(showArchiveConfirm))
                        }
                        SettingsButton("Delete all chats", SettingsShowDeleteConfirm(showDeleteConfirm))
                        if (showDeleteConfirm.value) {
                            Text("Delete all chats?", color = textMain)
                            // Runs in order: the caller clears the chats, the flag is reset, then
                            // the dialog closes.
                            SettingsButton("Delete") {
                                onClearAllChats()
                                showDeleteConfirm.value = false
                                onClose()
                            }
                            SettingsButton("Cancel delete") { showDeleteConfirm.value = false }
                        }
                        SettingsButton("Delete account", SettingsShowDeleteAccountConfirm(showDeleteAccountConfirm))
                        if (showDeleteAccountConfirm.value) {
                            Text("Delete your account?", color = textMain)
                            SettingsButton("Confirm delete", SettingsDeleteAccountConfirm(onDeleteAccount, onClose, showDeleteAccountConfirm))
                            SettingsButton("Cancel account deletion", SettingsDeleteAccountCancel(showDeleteAccountConfirm))
                        }
                        SettingsButton("Back", SettingsReturnToMainA(currentView))
                    }
                    "about" -> {
                        SettingsTitle("Zalvovan")
                        Text("Your AI assistant for chat, tools and connected apps.", color = SupabaseGray400)
                        SettingsButton("Back", SettingsShowMain(currentView))
                    }
                    else -> {
                        // Any key not matched above lands here, main included.
                        SettingsTitle(userName)
                        Text(userEmail, color = SupabaseGray400)
                        SettingsButton("New chat") {
                            onNewChat()
                            onClose()
                        }
                        SettingsButton("Tools", SettingsShowTools(currentView))
                        SettingsButton("Connectors", SettingsShowConnectors(currentView))
                        SettingsButton("Usage", SettingsShowUsageView(currentView))
                        SettingsButton("Data controls", SettingsShowDataControls(currentView))
                        SettingsButton("About", SettingsShowAbout(currentView))
                        SettingsButton("Subscription", SettingsOpenSubscription(context))
                        SettingsButton("Legal", SettingsOpenLegal(context))
                        SettingsButton("Log out", SettingsLogoutAndClose(onLogout, onClose))
                        SettingsButton("Close", SettingsCloseAction(onClose))
                    }
                }
            }
        }
    }
}

@Composable
private fun SettingsTitle(text: String) {
    Text(text, color = textMain, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
}

@Composable
private fun SettingsButton(text: String, onClick: () -> Unit) {
    TextButton(onClick = onClick) { Text(text, color = textMain) }
}

/** Today's usage against the plan's limits; a missing usage or limits block shows zeros or defaults. */
@Composable
private fun SettingsUsageContent(userId: String) {
    // Holds null until the fetch finishes, so nothing is shown while loading.
    val result = remember { mutableStateOf<Result<UsageAndLimitsResponse>?>(null) }
    // Fetches once per userId while this view is shown.
    LaunchedEffect(userId) {
        result.value = UsageRepository().getUsageAndLimits(userId)
    }
    // onSuccess returns the same Result, which lets onFailure chain on it; the safe call skips
    // both while the result is still null.
    result.value?.onSuccess { response ->
        val usage = response.usage ?: UsageMetrics()
        val limits = response.limits ?: PlanLimits()
        // A null limit prints as unlimited. For example, 1200 tokens used with no daily cap reads
        // AI tokens: 1200 / unlimited.
        Text("AI tokens: ${usage.aiTokensUsed} / ${limits.dailyAiTokens ?: "unlimited"}", color = textMain)
        Text("Tool calls: ${usage.toolCallsUsed} / ${limits.dailyToolCalls ?: "unlimited"}", color = textMain)
        Text("Connector calls: ${usage.connectorCallsUsed} / ${limits.dailyConnectorCalls ?: "unlimited"}", color = textMain)
        Text("Memory: ${usage.memoryUsed} / ${limits.memoryLimit ?: "unlimited"}", color = textMain)
        // MB is printed on both sides, even when the limit reads unlimited.
        Text("Storage: ${usage.storageUsedMb} MB / ${limits.storageLimitMb ?: "unlimited"} MB", color = textMain)
        Text("Plan: ${response.planSlug}", color = textMain)
    }?.onFailure {
        // A failure with no message falls back to a fixed text.
        Text(it.message ?: "Failed to load usage", color = Color(0xFFEF4444))
    }
}
