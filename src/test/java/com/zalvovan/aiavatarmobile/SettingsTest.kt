/*
 * Settings tests: each signs a user up, sometimes seeds chats or other rows, and opens Settings
 * from the menu. Each then walks one section, checking the screen, toasts, launched intents and
 * the rows left at the backend.
 */
package com.zalvovan.aiavatarmobile

import android.content.Intent
import com.zalvovan.aiavatarmobile.utils.SessionManager
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class SettingsTest : AppTest() {
    /**
     * Waits for the seeded titles in the drawer before opening Settings, so archive and delete
     * tests start from a loaded list; returns the user id.
     */
    private fun openSettings(email: String, vararg chatTitles: String): String {
        val id = savedUser(email, name = "Setty")
        chatTitles.forEach { Backend.call("POST", "/rest/v1/chats", """{"user_id":"$id","title":"$it"}""") }
        launch()
        chatTitles.forEach { waitForText(it) }
        click("Menu")
        click("Settings")
        // The Subscription row marks the main settings view.
        waitForText("Subscription")
        return id
    }

    /**
     * All rows of one table belonging to this user.
     */
    private fun rows(table: String, id: String) = Backend.json("GET", "/rest/v1/$table?user_id=eq.$id").jsonArray

    private fun waitGone(text: String) = waitFor("\"$text\" gone") { !has(text) }

    /**
     * Text of the most recent toast Robolectric recorded, or null if none showed.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun viewsOpenFromMainAndBackReturns() {
        openSettings("settings-views@example.com")
        // Each pair is a row and a text only its view shows; Back must hide that text and bring
        // Subscription back.
        listOf("Tools" to "Search and summarize your email", "Connectors" to "Google: Not connected",
            "Usage" to "Plan: spark", "Data controls" to "Export data",
            "About" to "Your AI assistant for chat, tools and connected apps.").forEach { (row, shown) ->
            click(row)
            waitForText(shown)
            assertFalse(row, has("Subscription"))
            click("Back")
            waitForText("Subscription")
            assertFalse(row, has(shown))
        }
        click("Close")
        waitGone("Subscription")
    }

    @Test
    fun connectorsShowStateAndDisconnectGoogle() {
        val id = savedUser("settings-connectors@example.com")
        // Seeds a Google token, a Telegram chat id and one stored email for the user.
        Backend.call("POST", "/rest/v1/user_google_tokens", """{"user_id":"$id","access_token":"g"}""")
        Backend.call("POST", "/rest/v1/user_tokens", """{"user_id":"$id","telegram_chat_id":"12345"}""")
        Backend.call("POST", "/rest/v1/gmail_emails", """{"user_id":"$id","subject":"Hi"}""")
        launch()
        click("Menu")
        click("Settings")
        click("Connectors")
        waitForText("Google: Connected")
        assertTrue(has("Telegram: Connected (chat 12345)"))
        click("Disconnect Google")
        waitForText("Google: Not connected")
        // Disconnecting removes the Google token and the stored emails but leaves Telegram
        // connected.
        assertEquals(0, rows("user_google_tokens", id).size)
        assertEquals(0, rows("gmail_emails", id).size)
        assertTrue(has("Telegram: Connected (chat 12345)"))
    }

    @Test
    fun usageAndMemoryCountComeFromBackend() {
        val id = savedUser("settings-usage@example.com")
        Backend.call("POST", "/rest/v1/messages", """[{"user_id":"$id","role":"user","content":"hello there you"},
            {"user_id":"$id","role":"assistant","content":"one two three"},{"user_id":"$id","role":"assistant","content":"four five"}]""")
        launch()
        click("Menu")
        click("Settings")
        click("Usage")
        // Both counts are worked out by the backend from the seeded messages and shown against the
        // plan limits.
        waitForText("AI tokens: 5 / 20000")
        assertTrue(texts().toString(), has("Memory: 3 / 75"))
        click("Back")
        click("Data controls")
        // The click sits inside the wait, so it repeats until the count has loaded and the toast
        // shows it.
        waitFor("memory count toast") { click("Memory entries"); toast() == "3 memory entries stored" }
    }

    @Test
    fun exportAndArchiveAllChats() {
        val id = openSettings("settings-archive@example.com", "Alpha chat", "Beta chat")
        click("Data controls")
        click("Export data")
        // The export toast shows at once, before any result.
        assertEquals("Exporting conversations data...", toast())
        click("Archive all chats")
        // Cancelling closes the dialog and changes nothing: chats stay listed and unarchived.
        click("Cancel archive")
        waitGone("Archive all chats?")
        assertTrue(has("Alpha chat") && has("Data controls"))
        assertTrue(rows("chats", id).all { it.jsonObject["is_archived"]!!.jsonPrimitive.content == "false" })
        click("Archive all chats")
        click("Archive")
        // Archiving empties the drawer and leaves Settings, yet both rows stay, marked archived.
        waitForText("No history yet")
        assertFalse(has("Alpha chat") || has("Beta chat") || has("Export data"))
        val chats = rows("chats", id)
        assertEquals(2, chats.size)
        assertTrue(chats.all { it.jsonObject["is_archived"]!!.jsonPrimitive.content == "true" })
    }

    @Test
    fun deleteAllChats() {
        val id = openSettings("settings-delete-all@example.com", "Alpha chat", "Beta chat")
        click("Data controls")
        click("Delete all chats")
        click("Cancel delete")
        waitGone("Delete all chats?")
        assertEquals(2, rows("chats", id).size)
        assertTrue(has("Beta chat"))
        click("Delete all chats")
        click("Delete")
        waitForText("No history yet")
        assertFalse(has("Alpha chat") || has("Beta chat"))
        // Confirming removes the rows themselves.
        assertEquals(0, rows("chats", id).size)
    }

    @Test
    fun deleteAccountCancelKeepsConfirmDeletesAndSignsOut() {
        val id = openSettings("settings-delete-account@example.com", "Alpha chat")
        click("Data controls")
        click("Delete account")
        click("Cancel account deletion")
        waitGone("Delete your account?")
        assertEquals(1, rows("chats", id).size)
        // The saved session survives the cancel.
        assertEquals(id, SessionManager.getUserId(app))
        click("Delete account")
        click("Confirm delete")
        // Confirming deletes the user's chats, clears the saved session and returns to sign-in.
        waitForText("Sign in to continue")
        assertEquals(0, rows("chats", id).size)
        assertEquals("", SessionManager.getUserId(app))
    }

    @Test
    fun subscriptionAndLegalOpenTheirPages() {
        openSettings("settings-links@example.com")
        listOf("Subscription" to "https://www.app-vendor.example/subscription",
            "Legal" to "https://www.app-vendor.example/legal").forEach { (row, url) ->
            click(row)
            // nextStartedActivity also removes the intent from Robolectric's queue, so each loop
            // round reads its own row's intent.
            val intent = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(url, intent.dataString)
        }
    }

    @Test
    fun pickingAToolReplacesInputWithCommand() {
        savedUser("settings-tools@example.com")
        launch()
        // Text typed first shows that picking a tool replaces the input instead of appending.
        type("Ask anything", "old text")
        click("Tools")
        click("Gmail")
        // The tools view closes after a pick.
        waitGone("Search and summarize your email")
        assertTrue(texts().toString(), has("/gmail "))
        assertFalse(has("old text"))
    }
}
