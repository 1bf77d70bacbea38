/*
 * Startup routing tests: with no session the login screen opens, and with a saved user the home
 * screen opens and the stored tokens are renewed.
 */
package com.zalvovan.aiavatarmobile

import com.zalvovan.aiavatarmobile.utils.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppTest() {
    @Test
    fun opensLoginScreenWithoutSession() {
        launch()
        waitForText("Sign in")
        println("First screen: " + texts())
        // Saves the first screen as an image for manual inspection.
        screenshot("target/screenshot-first.png")
        assertTrue(has("Continue with Google"))
    }

    @Test
    fun savedSessionOpensHomeAndIsRestored() {
        savedUser("start@example.com", name = "Sam")
        val oldRefresh = SessionManager.getRefreshToken(app)
        launch()
        // A changed refresh token shows the saved session was exchanged with the backend and
        // stored again.
        waitFor("tokens saved again") { SessionManager.getRefreshToken(app) != oldRefresh }
        // Passing texts() as the message prints the screen contents if the greeting is missing.
        assertTrue(texts().toString(), texts().any { it.endsWith("Sam") || it.endsWith("Sam?") })
        assertEquals("start@example.com", SessionManager.getUserEmail(app))
        assertNotEquals("", SessionManager.getAccessToken(app))
    }
}
