/*
 * Renders the sign-in screen, plus the email and password fields it shares with the sign-up
 * screen. Content keeps the form values, an error text and an AuthRepository in remembered state.
 * It wires them into three sign-in routes: email and password, a Google flow launched through the
 * repository, and a native Google account sign-in registered with the Supabase compose-auth
 * plugin. Each route gets authErrorState, and any non-empty value shows as text under the buttons.
 * The sign-up link pushes the sign-up screen through the navigator.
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
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

import com.zalvovan.aiavatarmobile.shared.api.SupabaseApi
import com.zalvovan.aiavatarmobile.shared.repositories.AuthRepository
import com.zalvovan.aiavatarmobile.ui.theme.SupabaseBoltGreen
import com.zalvovan.aiavatarmobile.ui.theme.SupabaseDark4
import com.zalvovan.aiavatarmobile.ui.theme.SupabaseGray400
import com.zalvovan.aiavatarmobile.ui.theme.SupabaseGray600
import com.zalvovan.aiavatarmobile.ui.theme.bgMain
import com.zalvovan.aiavatarmobile.ui.theme.textMain

import io.github.jan.supabase.compose.auth.composable.rememberSignInWithGoogle
import io.github.jan.supabase.compose.auth.composeAuth

import kotlinx.coroutines.launch

/**
 * Plain setters over the states created in Content.
 */
internal fun setEmailValue(state: MutableState<String>, value: String) { state.value = value }
internal fun setPasswordValue(state: MutableState<String>, value: String) { state.value = value }
internal fun setAuthError(state: MutableState<String>, value: String) { state.value = value }

/** The email and password fields of the sign-in and sign-up forms. */
@Composable
internal fun EmailPasswordFields(emailState: MutableState<String>, passwordState: MutableState<String>) {
    // One color set for both fields, so their borders, labels and cursor match.
    val fieldColors = OutlinedTextFieldDefaults.colors(
        focusedTextColor = textMain,
        unfocusedTextColor = textMain,
        focusedBorderColor = SupabaseBoltGreen,
        unfocusedBorderColor = SupabaseGray600,
        focusedLabelColor = SupabaseBoltGreen,
        unfocusedLabelColor = SupabaseGray400,
        cursorColor = SupabaseBoltGreen
    )
    // The field shows emailState.value, and the change handler writes into that state. Typed text
    // appears only once the handler stores it.
    OutlinedTextField(
        value = emailState.value,
        onValueChange = LoginEmailChangeHandler(emailState),
        label = { Text("Email") },
        singleLine = true,
        colors = fieldColors,
        modifier = Modifier.fillMaxWidth()
    )
    Spacer(Modifier.height(8.dp))
    // PasswordVisualTransformation only masks what is drawn; passwordState still holds the typed
    // text.
    OutlinedTextField(
        value = passwordState.value,
        onValueChange = LoginPasswordChangeHandler(passwordState),
        label = { Text("Password") },
        singleLine = true,
        visualTransformation = PasswordVisualTransformation(),
        colors = fieldColors,
        modifier = Modifier.fillMaxWidth()
    )
}

class LoginScreen : Screen {
    @Composable
    override fun Content() {
        // currentOrThrow throws when no Voyager Navigator encloses this screen.
        val navigator = LocalNavigator.currentOrThrow
        val context = LocalContext.current
        val coroutineScope = rememberCoroutineScope()
        // remember keeps one AuthRepository across recompositions instead of building a new one on
        // each pass.
        val authRepository = remember { AuthRepository() }
        val emailState = remember { mutableStateOf("") }
        val passwordState = remember { mutableStateOf("") }
        // An empty string means no error; any other value is shown under the buttons.
        val authErrorState = remember { mutableStateOf("") }
        // This has to be called during composition. It remembers a launcher whose outcome goes to
        // LoginNativeSignInResultHandler, which gets the context, the navigator and the error
        // state.
        val nativeSignIn = SupabaseApi.client.composeAuth.rememberSignInWithGoogle(
            onResult = LoginNativeSignInResultHandler(context, navigator, authErrorState)
        )

        Column(
            modifier = Modifier.fillMaxSize().background(bgMain).padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("Zalvovan", color = textMain, style = MaterialTheme.typography.headlineLarge, fontWeight = FontWeight.Bold)
            Text("Sign in to continue", color = SupabaseGray400)
            Spacer(Modifier.height(24.dp))
            EmailPasswordFields(emailState, passwordState)
            Spacer(Modifier.height(16.dp))
            // The handler is rebuilt on each recomposition with the current states and acts only
            // when the button is tapped.
            Button(
                onClick = LoginEmailSignInClickHandler(
                    coroutineScope, emailState, passwordState, authErrorState, authRepository, context, navigator
                ),
                colors = ButtonDefaults.buttonColors(containerColor = SupabaseBoltGreen, contentColor = bgMain),
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("Sign in")
            }
            Spacer(Modifier.height(8.dp))
            // The tap launches a coroutine that builds the launcher and calls it straight away.
            Button(
                onClick = { coroutineScope.launch { LoginGoogleSignInLauncher(coroutineScope, authRepository, authErrorState)() } },
                colors = ButtonDefaults.buttonColors(containerColor = SupabaseDark4, contentColor = textMain),
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("Continue with Google")
            }
            Spacer(Modifier.height(8.dp))
            // Starts the launcher remembered above. Its outcome arrives through the onResult
            // handler, not here.
            Button(
                onClick = LoginNativeSignInAction(nativeSignIn),
                colors = ButtonDefaults.buttonColors(containerColor = SupabaseDark4, contentColor = textMain),
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("Sign in with Google account")
            }
            TextButton(onClick = LoginSignupNavigation(navigator)) {
                Text("Don't have an account? Sign up", color = SupabaseBoltGreen)
            }
            // The spacer and text are composed only while there is an error.
            if (authErrorState.value.isNotEmpty()) {
                Spacer(Modifier.height(8.dp))
                Text(authErrorState.value, color = textMain)
            }
        }
    }
}
