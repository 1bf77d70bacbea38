/*
 * Chat tests: each seeds a user, and sometimes chats and messages, at the local backend, launches
 * the app and drives the chat screen. They then check both the screen and the rows the backend
 * stored. Expected replies come from reply, which rebuilds the backend's echo text.
 */
package com.zalvovan.aiavatarmobile

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.zalvovan.aiavatarmobile.utils.SessionManager
import java.util.UUID
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ChatTest : AppTest() {
    /**
     * The greeting shown while no chat is open; its absence proves a loaded chat replaced it.
     */
    private val welcome = "Your intelligent AI assistant. Ask questions, brainstorm ideas, or get help with anything."

    /**
     * GETs a backend path and returns its JSON array as objects; anything but an array fails.
     */
    private fun rows(path: String): List<JsonObject> = Backend.json("GET", path).jsonArray.map { it.jsonObject }

    private fun JsonObject.str(key: String) = this[key]!!.jsonPrimitive.content

    private fun reply(query: String, web: String, extra: String = "") =
        "You said: \"$query\". I can see 0 earlier messages in this chat. Web search was $web.$extra"

    private fun send(text: String) {
        type("Ask anything", text)
        click("Send")
    }

    @Test
    fun historyLoadsChatOpensAndNewChatClearsIt() {
        val uid = savedUser("chat-history@example.com", name = "Hana")
        val chatId = UUID.randomUUID().toString()
        // This chat gets a fixed id so messages can point at it; the next one takes whatever id
        // the backend assigns.
        Backend.call("POST", "/rest/v1/chats", """{"id":"$chatId","user_id":"$uid","title":"Trip to Lisbon"}""")
        Backend.call("POST", "/rest/v1/chats", """{"user_id":"$uid","title":"Budget plan"}""")
        Backend.call("POST", "/rest/v1/messages", """[{"chat_id":"$chatId","user_id":"$uid","role":"user","content":"Where to eat?"},
            {"chat_id":"$chatId","user_id":"$uid","role":"assistant","content":"Try the pastéis de nata."}]""")
        val broken = UUID.randomUUID().toString() // its message has no content, so loading it fails
        Backend.call("POST", "/rest/v1/chats", """{"id":"$broken","user_id":"$uid","title":"Broken chat"}""")
        Backend.call("POST", "/rest/v1/messages", """{"chat_id":"$broken","user_id":"$uid","role":"user"}""")
        launch()
        click("Menu")
        click("Broken chat")
        // The error must name the missing content as required, and the menu must still work
        // afterwards.
        waitFor("the failure shown") { texts().any { "content" in it && "required" in it } }
        click("Menu")
        waitForText("Budget plan")
        click("Trip to Lisbon")
        waitForText("Where to eat?")
        waitForText("Try the pastéis de nata.")
        assertFalse(has(welcome))

        click("Menu")
        // New clears the open chat, bringing the greeting back.
        click("New")
        waitForText(welcome)
        assertFalse(has("Where to eat?"))
    }

    @Test
    fun sendStreamsReplyWithWebSearchAndStoresChat() {
        val uid = savedUser("chat-send@example.com")
        launch()
        val text = "Plan a three day walking tour of Lisbon!" // 40 characters
        // Web search is switched on before sending, so the echoed reply reports it as on.
        click("Web search")
        send(text)
        waitForText(reply(text, "on"))
        // The reply can show while still generating; only once it ends does Send replace the
        // thinking state.
        waitFor("Send back") { has("Send") && !has("AI is thinking...") }

        val chat = rows("/rest/v1/chats?user_id=eq.$uid").single()
        // The title is the first 30 characters plus three dots: the 40-character question gives a
        // 33-character title.
        assertEquals(text.take(30) + "...", chat.str("title"))
        waitForText(text.take(30) + "...") // in the drawer
        // Both turns are stored in order, user first, with the reply exactly as shown.
        val stored = rows("/rest/v1/messages?chat_id=eq.${chat.str("id")}&order=created_at.asc")
        assertEquals(listOf("user" to text, "assistant" to reply(text, "on")),
            stored.map { it.str("role") to it.str("content") })
    }

    @Test
    fun temporaryChatShowsItselfStoresNothingAndTurnsOff() {
        val uid = savedUser("chat-temporary@example.com")
        launch()
        click("Temporary Chat")
        // Temporary mode brings up a New Chat button.
        waitForText("New Chat")
        assertTrue(has("Temporary Chat")) // the greeting
        send("Keep this secret")
        waitForText(reply("Keep this secret", "off", " This is a temporary chat."))
        waitFor("Send back") { has("Send") }
        // Nothing reaches the chats or messages tables for this user.
        assertTrue(rows("/rest/v1/chats?user_id=eq.$uid").isEmpty())
        assertTrue(rows("/rest/v1/messages?user_id=eq.$uid").isEmpty())

        click("New Chat")
        // New Chat leaves temporary mode: its button goes and the Temporary Chat toggle returns.
        waitFor("temporary mode off") { !has("New Chat") && has("Temporary Chat") }
    }

    @Test
    fun expiredSessionShowsSignInAgainNotice() {
        // Neither token is valid, so the stream answers 401 and nothing can be refreshed.
        SessionManager.saveSession(app, UUID.randomUUID().toString(), "chat-expired@example.com", "Eve", "",
            "bogus-access", "bogus-refresh")
        launch()
        send("Hello there")
        waitForText("Your login session has expired. Please sign out from the menu and sign in again to continue.")
        // Send coming back shows the failed request did not leave the input locked.
        waitFor("Send back") { has("Send") }
    }

    @Test
    fun stopEndsGeneration() {
        savedUser("chat-stop@example.com")
        launch()
        send("Stop at once")
        click("Stop") // before the first token: the empty reply gets no error text
        waitFor("generation ended") { has("Send") && !has("Stop") }
        // The texts are the assertion message, so a failure shows the screen.
        assertFalse(texts().toString(), texts().any { it.startsWith("Error") })
        send("Tell me a long story about a lighthouse keeper and the sea")
        // Waiting for tokens makes the second Stop interrupt a reply mid-stream.
        waitFor("reply streaming") { texts().any { it.startsWith("You said:") } }
        click("Stop")
        waitFor("generation ended") { has("Send") && !has("AI is thinking...") && !has("Stop") }
        // The second reply ends after the first would have: the first stays cut off where it stopped.
        send("Next")
        waitFor("second reply") { texts().any { it.startsWith("You said: \"Next\"") && it.endsWith("off.") } }
        // Some reply starting You said: lacks the closing off., so the stopped stream never
        // finished.
        assertTrue(texts().toString(), texts().any { it.startsWith("You said:") && !it.endsWith("off.") })
    }

    @Test
    fun promptFillsInputAndAttachmentCanBeRemoved() {
        savedUser("chat-prompt@example.com")
        launch()
        click("Draft SQL query")
        // The prompt button keeps its label and the input now holds the same text, giving two
        // matches.
        waitFor("prompt in input") { texts().count { it == "Draft SQL query" } == 2 } // button and input

        click("Attach file")
        // Robolectric records the picker launch instead of running it, so the test answers it with
        // a content URI by hand.
        val shadow = shadowOf(activity)
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().setData(Uri.parse("content://files/report.pdf")))
        waitForText("report.pdf")
        click("Remove report.pdf")
        waitFor("chip removed") { !has("report.pdf") }
    }
}
