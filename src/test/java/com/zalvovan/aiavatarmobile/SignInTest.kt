/*
 * Robolectric tests of the sign-in flows. They launch the app, drive it through visible labels
 * with the AppTest helpers, and wait for the expected screen text. Each test then checks what
 * SessionManager stored, and where relevant the Backend or the notification shadow, so both the
 * interface and the saved session state are verified for email sign-in, sign-up, the Google flows,
 * native sign-in results and log-out.
 */
package com.zalvovan.aiavatarmobile

import android.app.NotificationManager
import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.SaveableStateHolder
import cafe.adriel.voyager.core.annotation.InternalVoyagerApi
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.NavigatorDisposeBehavior
import com.zalvovan.aiavatarmobile.shared.repositories.AuthRepository
import com.zalvovan.aiavatarmobile.ui.screens.HomeScreen
import com.zalvovan.aiavatarmobile.ui.screens.LoginNativeSignInResultHandler
import com.zalvovan.aiavatarmobile.ui.screens.LoginScreen
import com.zalvovan.aiavatarmobile.utils.SessionManager
import io.github.jan.supabase.compose.auth.composable.NativeSignInResult
import io.github.jan.supabase.compose.auth.composable.SignInResultData
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SignInTest : AppTest() {
    private fun signIn(email: String, password: String) {
        type("Email", email)
        type("Password", password)
        click("Sign in")
    }

    /**
     * Pulls started activities from the Robolectric shadow until it returns null or a VIEW intent
     * for the Google authorize URL appears, so intents already checked are consumed and a later
     * call only sees newly started ones.
     */
    private fun providerPageOpened() = generateSequence { shadowOf(app).nextStartedActivity }
        .any { it.action == Intent.ACTION_VIEW && it.dataString!!.contains("/auth/v1/authorize?provider=google") }

    @Test
    fun emailSignInChecksFieldsAndPassword() {
        Backend.signUp("alice@example.com", name = "Alice")
        launch()
        // With both fields empty the client-side check answers before any request is sent.
        click("Sign in")
        waitForText("Fill in both fields.")

        signIn("alice@example.com", "wrong-password")
        // Substring match, since the server's message must only appear somewhere in a shown text.
        waitFor("the server's message") { texts().any { "Invalid login credentials" in it } }

        signIn("alice@example.com", "secret123")
        // The home greeting may end with the name or the name plus a question mark, so both forms
        // count.
        waitFor("home screen") { texts().any { it.endsWith("Alice") || it.endsWith("Alice?") } }
        assertEquals("Alice", SessionManager.getUserName(app))
        assertTrue(SessionManager.getRefreshToken(app).isNotEmpty())
        // single() fails if sign-in posted no notification or more than one.
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals("Signed in as alice@example.com", notifications.single().extras.getString("android.text"))
    }

    @Test
    fun signUpCreatesAccountAndSignsIn() {
        launch()
        click("Don't have an account? Sign up")
        type("Email", "new@example.com")
        type("Password", "secret123")
        click("Sign up")
        waitForText("Chat History")
        assertEquals("new@example.com", SessionManager.getUserEmail(app))
        // The account exists at the backend: a second sign-up is refused.
        assertEquals(422, Backend.call("POST", "/auth/v1/signup", """{"email":"new@example.com","password":"secret123"}""").first)
    }

    @Test
    fun googleButtonsOpenTheProviderPage() {
        launch()
        click("Continue with Google")
        waitForText("Connecting to Google...")
        waitFor("provider page") { providerPageOpened() }

        // The native Google button is expected to end at the same provider page as the web flow.
        click("Sign in with Google account")
        waitFor("provider page from the native flow") { providerPageOpened() }
    }

    @OptIn(InternalVoyagerApi::class)
    @Test
    fun nativeSignInResultsAreHandled() {
        launch()
        // A holder that saves no state and just runs the content, enough to build a Navigator
        // outside the app's composition.
        val holder = object : SaveableStateHolder {
            @Composable override fun SaveableStateProvider(key: Any, content: @Composable () -> Unit) = content()
            override fun removeState(key: Any) {}
        }
        val navigator = Navigator(listOf(LoginScreen()), "test", holder, NavigatorDisposeBehavior())
        val error = mutableStateOf("old")
        val handler = LoginNativeSignInResultHandler(app, navigator, error)

        // A cancellation message leaves the previous error untouched, while other errors and
        // network errors replace it and ClosedByUser clears it to empty.
        handler(NativeSignInResult.Error("Sign in was cancelled"))
        assertEquals("old", error.value)
        handler(NativeSignInResult.Error("Bad token"))
        assertEquals("Bad token", error.value)
        handler(NativeSignInResult.NetworkError("Offline"))
        assertEquals("Offline", error.value)
        handler(NativeSignInResult.ClosedByUser)
        assertEquals("", error.value)

        Backend.signUp("native@example.com")
        // A real session is created first, so the Success result can read the user and move the
        // navigator to HomeScreen.
        runBlocking { AuthRepository().signInWithEmail("native@example.com", "secret123") }
        handler(NativeSignInResult.Success(SignInResultData.Google()))
        assertTrue(navigator.lastItem is HomeScreen)
        assertEquals("native@example.com", SessionManager.getUserEmail(app))
    }

    @Test
    fun logOutFromDrawerAndSettingsClearsSession() {
        // Both log-out paths run in one test, with tearDown and startUp between them so the second
        // path starts from a fresh app.
        for (way in listOf("drawer", "settings")) {
            savedUser("out-$way@example.com")
            launch()
            click("Menu")
            if (way == "settings") {
                click("Settings")
                click("Log out")
            } else click("Log out")
            waitForText("Sign in to continue")
            // An empty user ID shows the stored session was wiped.
            assertEquals("", SessionManager.getUserId(app))
            tearDown()
            startUp()
        }
    }
}
