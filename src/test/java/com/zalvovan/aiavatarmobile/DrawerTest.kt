/*
 * Drawer tests: seed titled chats for a new user, open the drawer, act on a chat's row, then check
 * both the listed order and the stored rows. Drawer state is read from where the Close menu button
 * sits. Row actions show only under the open chat, so tests open one before using them.
 */
package com.zalvovan.aiavatarmobile

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

class DrawerTest : AppTest() {
    /** Signs a user up and seeds chats listed in drawer order (newest first); returns title -> id. */
    private fun seed(email: String, vararg titles: String): Map<String, String> {
        val id = savedUser(email)
        // Titles are posted reversed, so the first is inserted last and listed first. Example:
        // Alpha, Beta, Gamma posts Gamma, Beta, Alpha and the drawer shows Alpha, Beta, Gamma. The
        // answer carries the ids; a repeated title keeps only its last id.
        val body = titles.reversed().joinToString(",", "[", "]") { """{"user_id":"$id","title":"$it"}""" }
        return Backend.json("POST", "/rest/v1/chats", body).jsonArray.associate {
            it.jsonObject["title"]!!.jsonPrimitive.content to it.jsonObject["id"]!!.jsonPrimitive.content
        }
    }

    /**
     * Posted without a user_id; only the chat id ties the message to its chat.
     */
    private fun message(chatId: String, text: String) =
        Backend.call("POST", "/rest/v1/messages", """{"chat_id":"$chatId","role":"user","content":"$text"}""")

    /**
     * Null once the chat row is gone.
     */
    private fun stored(id: String) = Backend.json("GET", "/rest/v1/chats?id=eq.$id").jsonArray.singleOrNull()?.jsonObject

    /** Texts of the search dialog only (the drawer behind it lists the same titles). */
    private fun dialogTexts() = texts(dialogRoots())

    /**
     * A closed drawer is laid out off screen to the left, so its Close menu button has a negative
     * x.
     */
    private fun drawerOpen() = nodes().last { "Close menu" in it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }
        .positionInRoot.x >= 0

    private fun openDrawer() {
        click("Menu")
        waitFor("drawer open") { drawerOpen() }
    }

    /** Opens a chat from the drawer, then reopens the drawer on its row actions. */
    private fun openChat(title: String) {
        openDrawer()
        waitForText(title)
        // With no chat open, no row shows Rename.
        assertFalse(has("Rename"))
        click(title)
        waitFor("drawer closed") { !drawerOpen() }
        openDrawer()
        waitForText("Rename")
    }

    /**
     * Keeps only the given labels, in screen order, so assertions check position among rows.
     */
    private fun order(vararg labels: String) = texts().filter { it in labels }

    @Test
    fun closeMenuAndDeleteOpenChat() {
        val ids = seed("drawer-delete@example.com", "Alpha", "Beta", "Gamma")
        message(ids.getValue("Alpha"), "Hello from Alpha")
        launch()
        openDrawer()
        click("Close menu")
        waitFor("drawer closed") { !drawerOpen() }

        openChat("Beta")
        // The actions sit directly under Beta, the open chat.
        assertEquals(listOf("Alpha", "Beta", "Rename", "Delete", "Pin", "Gamma"), order("Alpha", "Beta", "Gamma", "Rename", "Delete", "Pin"))
        click("Delete")
        waitFor("Beta gone") { !has("Beta") }
        // The row is gone from the backend too, not only from the list.
        assertNull(stored(ids.getValue("Beta")))
        // The open chat moves to the first remaining one: its messages load and its row gets the actions.
        waitForText("Hello from Alpha")
        waitFor("actions under Alpha") { order("Alpha", "Gamma", "Delete") == listOf("Alpha", "Delete", "Gamma") }
    }

    @Test
    fun renameCurrentChat() {
        val ids = seed("drawer-rename@example.com", "Alpha", "Beta")
        launch()
        openChat("Beta")
        click("Rename")
        waitForText("Renamed Chat")
        assertEquals(listOf("Alpha", "Renamed Chat"), order("Alpha", "Beta", "Renamed Chat"))
        assertEquals("Renamed Chat", stored(ids.getValue("Beta"))!!["title"]!!.jsonPrimitive.content)
        assertEquals("Alpha", stored(ids.getValue("Alpha"))!!["title"]!!.jsonPrimitive.content)
    }

    @Test
    fun pinMovesChatFirstAndUnpinRestores() {
        val ids = seed("drawer-pin@example.com", "Alpha", "Beta", "Gamma")
        launch()
        openChat("Gamma")
        click("Pin")
        // The 📌 marker follows the pinned title, which moves above the unpinned chats.
        waitFor("Gamma pinned first") { order("Alpha", "Beta", "Gamma", "📌") == listOf("Gamma", "📌", "Alpha", "Beta") }
        assertEquals("true", stored(ids.getValue("Gamma"))!!["is_pinned"]!!.jsonPrimitive.content)

        click("Unpin")
        // Unpinned, Gamma returns to its newest-first place.
        waitFor("Gamma back last") { order("Alpha", "Beta", "Gamma", "📌") == listOf("Alpha", "Beta", "Gamma") }
        assertEquals("false", stored(ids.getValue("Gamma"))!!["is_pinned"]!!.jsonPrimitive.content)
    }

    @Test
    fun searchFiltersIgnoringCaseAndOpensPickedChat() {
        val ids = seed("drawer-search@example.com", "Alpha", "Beta", "ALPHABET")
        message(ids.getValue("Beta"), "Beta kickoff notes")
        launch()
        openDrawer()
        waitForText("Beta")
        click("Search")
        waitForText("Search chats")
        // Reads the dialog alone, since the drawer behind it lists the same titles.
        waitFor("all chats listed") { dialogTexts().containsAll(listOf("Alpha", "Beta", "ALPHABET")) }

        type("Search chats", "alpha")
        // alpha matches Alpha and ALPHABET whatever the case, while Beta drops out.
        waitFor("filtered") { dialogTexts().filter { it in listOf("Alpha", "Beta", "ALPHABET") } == listOf("Alpha", "ALPHABET") }
        // The field is found by its current text, so each type call names what was typed before.
        type("alpha", "zzz")
        waitForText("No chats match \"zzz\"")

        type("zzz", "be")
        waitFor("Beta result") { "Beta" in dialogTexts() }
        click("Beta")
        // Picking a result closes the dialog and opens that chat.
        waitFor("search closed") { dialogTexts().isEmpty() }
        waitForText("Beta kickoff notes")
    }
}
