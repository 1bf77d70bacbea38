/*
 * Renders the sign-up form. On success it stores the new session and replaces the whole navigation
 * stack with the home screen. It reuses EmailPasswordFields from the login screen, and a single
 * message state carries the validation hint, the progress text and any failure. Sign-up runs in a
 * coroutine tied to the screen's composition. After a successful call, the user and session are
 * read from the shared Supabase client rather than from the result.
 */
package com.zalvovan.aiavatarmobile.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

import com.zalvovan.aiavatarmobile.shared.api.SupabaseApi
import com.zalvovan.aiavatarmobile.shared.repositories.AuthRepository
import com.zalvovan.aiavatarmobile.ui.theme.SupabaseBoltGreen
import com.zalvovan.aiavatarmobile.ui.theme.bgMain
import com.zalvovan.aiavatarmobile.ui.theme.textMain
import com.zalvovan.aiavatarmobile.utils.SessionManager

import io.github.jan.supabase.auth.auth

import kotlinx.coroutines.launch

class SignupScreen : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val context = LocalContext.current
        val coroutineScope = rememberCoroutineScope()
        val authRepository = remember { AuthRepository() }
        val email = remember { mutableStateOf("") }
        val password = remember { mutableStateOf("") }
        // One line of feedback: validation, progress and errors all overwrite it, so only the
        // latest one shows.
        val message = remember { mutableStateOf("") }

        Column(
            modifier = Modifier.fillMaxSize().background(bgMain).padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("Create account", color = textMain, style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(24.dp))
            EmailPasswordFields(email, password)
            Spacer(Modifier.height(16.dp))
            Button(
                onClick = {
                    if (email.value.isEmpty() || password.value.isEmpty()) {
                        message.value = "Fill in both fields."
                    } else {
                        message.value = "Creating account..."
                        // The scope comes from rememberCoroutineScope, so leaving the screen
                        // cancels a sign-up still in flight.
                        coroutineScope.launch {
                            val result = authRepository.signUpWithEmail(email.value, password.value)
                            if (result.isSuccess) {
                                // After a successful sign-up either of these may be null. The
                                // fallbacks below then store the typed email and empty strings.
                                val user = SupabaseApi.client.auth.currentUserOrNull()
                                val session = SupabaseApi.client.auth.currentSessionOrNull()
                                val mail = user?.email ?: email.value
                                SessionManager.saveSession(
                                    context,
                                    user?.id ?: "",
                                    mail,
                                    mail.substringBefore("@"),
                                    "",
                                    session?.accessToken ?: "",
                                    session?.refreshToken ?: ""
                                )
                                // replaceAll clears the stack, so Back cannot return to sign-up or
                                // login.
                                navigator.replaceAll(HomeScreen())
                            } else {
                                // Shows the exception's message, or a generic text when there is
                                // none.
                                message.value = result.exceptionOrNull()?.message ?: "Sign up failed"
                            }
                        }
                    }
                },
                colors = ButtonDefaults.buttonColors(containerColor = SupabaseBoltGreen, contentColor = bgMain),
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("Sign up")
            }
            // pop returns to whichever screen pushed this one.
            TextButton(onClick = { navigator.pop() }) {
                Text("Back to sign in", color = SupabaseBoltGreen)
            }
            if (message.value.isNotEmpty()) {
                Spacer(Modifier.height(8.dp))
                Text(message.value, color = textMain)
            }
        }
    }
}
