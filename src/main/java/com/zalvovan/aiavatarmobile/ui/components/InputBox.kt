/*
 * Draws the chat input panel and keeps only two pieces of its own state: the file picker launcher
 * and whether the extensions menu is open. The text, the attachments and the generating and web
 * search flags all come from the caller. Every user action is reported back through a callback
 * rather than changed here. The trailing button switches between send and stop depending on
 * isGenerating.
 */
package com.zalvovan.aiavatarmobile.ui.components

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.outlined.AttachFile
import androidx.compose.material.icons.outlined.Extension
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalvovan.aiavatarmobile.ui.theme.SupabaseBoltGreen
import com.zalvovan.aiavatarmobile.ui.theme.SupabaseDark2
import com.zalvovan.aiavatarmobile.ui.theme.SupabaseDark4
import com.zalvovan.aiavatarmobile.ui.theme.SupabaseGray400
import com.zalvovan.aiavatarmobile.ui.theme.SupabaseGray600
import com.zalvovan.aiavatarmobile.ui.theme.textMain

// Bottom input area: attachment chips, the text field and the control row.
@Composable
fun InputBox(
    userInput: String,
    onUserInputChanged: (String) -> Unit,
    attachedFiles: List<Uri>,
    onAttachmentAdded: (Uri) -> Unit,
    onAttachmentRemoved: (Uri) -> Unit,
    onSendClick: () -> Unit,
    onStopClick: () -> Unit,
    isGenerating: Boolean,
    isThinking: Boolean,
    onThinkingClick: () -> Unit,
    onExtensionsClick: () -> Unit,
    onExtensionsClose: () -> Unit,
    onExtensionsToggle: (String) -> Unit
) {
    // GetContent hands back null when the user backs out of the picker, and that case adds
    // nothing.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri -> uri?.let(onAttachmentAdded) }
    var expanded by remember { mutableStateOf(false) }

    // Modifier order matters here. The system bar and keyboard insets and the outer 12/8 dp
    // padding stay outside the rounded background, and the final 8 dp padding sits inside it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .imePadding()
            .padding(horizontal = 12.dp, vertical = 8.dp)
            .clip(RoundedCornerShape(20.dp))
            .background(SupabaseDark2)
            .padding(8.dp)
    ) {
        // The chip row appears only when something is attached, and it scrolls sideways when the
        // chips overflow.
        if (attachedFiles.isNotEmpty()) {
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                attachedFiles.forEach { uri ->
                    val name = uri.lastPathSegment ?: uri.toString()
                    Row(
                        modifier = Modifier
                            .clip(RoundedCornerShape(12.dp))
                            .background(SupabaseDark4)
                            .padding(start = 10.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(name, color = textMain, fontSize = 12.sp, maxLines = 1)
                        // The chip's own Uri is passed back, so the caller knows which attachment
                        // to remove.
                        IconButton(onClick = { onAttachmentRemoved(uri) }, modifier = Modifier.size(28.dp)) {
                            Icon(Icons.Filled.Close, contentDescription = "Remove $name", tint = SupabaseGray400, modifier = Modifier.size(14.dp))
                        }
                    }
                }
            }
        }

        // Grows up to six lines and then scrolls. The transparent colors let the panel background
        // show through, with no underline.
        TextField(
            value = userInput,
            onValueChange = onUserInputChanged,
            placeholder = { Text("Ask anything", color = SupabaseGray600) },
            modifier = Modifier.fillMaxWidth(),
            maxLines = 6,
            colors = TextFieldDefaults.colors(
                focusedContainerColor = Color.Transparent,
                unfocusedContainerColor = Color.Transparent,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
                focusedTextColor = textMain,
                unfocusedTextColor = textMain,
                cursorColor = textMain
            )
        )

        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = { picker.launch("*/*") }) {
                Icon(Icons.Outlined.AttachFile, contentDescription = "Attach file", tint = SupabaseGray400)
            }
            // The Web search toggle takes its highlight from isThinking and reports taps through
            // onThinkingClick.
            TextButton(onClick = onThinkingClick) {
                Text("Web search", color = if (isThinking) SupabaseBoltGreen else SupabaseGray400, fontSize = 13.sp)
            }
            // The Box anchors the dropdown to the extensions button.
            Box {
                IconButton(onClick = { expanded = true }) {
                    Icon(Icons.Outlined.Extension, contentDescription = "Extensions", tint = SupabaseGray400)
                }
                // Dismissing the menu notifies onExtensionsClose. Choosing an item closes the menu
                // without calling it.
                DropdownMenu(
                    expanded = expanded,
                    onDismissRequest = {
                        expanded = false
                        onExtensionsClose()
                    },
                    containerColor = SupabaseDark4
                ) {
                    // Tools calls onExtensionsClick with no tab, whereas Connectors passes
                    // connectors to onExtensionsToggle.
                    DropdownMenuItem(
                        text = { Text("Tools", color = textMain) },
                        onClick = {
                            expanded = false
                            onExtensionsClick()
                        }
                    )
                    DropdownMenuItem(
                        text = { Text("Connectors", color = textMain) },
                        onClick = {
                            expanded = false
                            onExtensionsToggle("connectors")
                        }
                    )
                }
            }
            // Takes the remaining width, which pushes the send or stop button to the right edge.
            Spacer(Modifier.weight(1f))
            // While a reply is generating only stop is offered, so a second send cannot start.
            if (isGenerating) {
                IconButton(onClick = onStopClick) {
                    Icon(Icons.Filled.Stop, contentDescription = "Stop", tint = textMain)
                }
            } else {
                // Disabled and greyed out when the input is empty or only whitespace.
                IconButton(onClick = onSendClick, enabled = userInput.isNotBlank()) {
                    Icon(
                        Icons.AutoMirrored.Filled.Send,
                        contentDescription = "Send",
                        tint = if (userInput.isNotBlank()) SupabaseBoltGreen else SupabaseGray600
                    )
                }
            }
        }
    }
}
