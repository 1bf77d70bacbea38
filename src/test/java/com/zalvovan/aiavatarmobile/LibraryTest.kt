/*
 * Tests that need no seeded chats: decoding the shared models with their defaults, and the
 * TypewriterText component shown alone in the launched activity.
 */
package com.zalvovan.aiavatarmobile

import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import com.zalvovan.aiavatarmobile.shared.models.FileModel
import com.zalvovan.aiavatarmobile.shared.models.Message
import com.zalvovan.aiavatarmobile.shared.models.PaymentHistoryItem
import com.zalvovan.aiavatarmobile.shared.models.PlanLimits
import com.zalvovan.aiavatarmobile.shared.models.SubscriptionPlan
import com.zalvovan.aiavatarmobile.shared.models.UsageAndLimitsResponse
import com.zalvovan.aiavatarmobile.shared.models.UsageMetrics
import com.zalvovan.aiavatarmobile.shared.models.User
import com.zalvovan.aiavatarmobile.shared.models.UserPreference
import com.zalvovan.aiavatarmobile.shared.repositories.ConnectorStatus
import com.zalvovan.aiavatarmobile.ui.components.TypewriterText
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class LibraryTest : AppTest() {
    /**
     * Unknown keys are skipped, as for rows carrying more columns than a model.
     */
    private val json = Json { ignoreUnknownKeys = true }

    @Test
    fun modelsDecodeWithTheirDefaults() {
        // A user decoded from only an id equals one built from the id alone, so every other field
        // has a default.
        assertEquals(User("u"), json.decodeFromString<User>("""{"id":"u"}"""))
        // An explicit null theme stays null while the missing personality takes its default.
        val pref = json.decodeFromString<UserPreference>("""{"user_id":"u","theme":null}""")
        assertNull(pref.theme)
        assertEquals("helpful", pref.aiPersonality)
        assertNull(json.decodeFromString<FileModel>("""{"id":"f","user_id":"u","name":"a","type":"t","url":"x"}""").storageSource)
        // A file without name, type and url must fail to decode; reaching the next line means it
        // did not.
        try {
            json.decodeFromString<FileModel>("""{"id":"f","user_id":"u"}""")
            throw AssertionError("a file without its name decoded")
        } catch (_: SerializationException) {
        }
        val reply = json.decodeFromString<Message>("""{"chat_id":"c","role":"assistant","content":"hi","attachments":[{"id":"f","user_id":"u","name":"a.pdf","type":"pdf","url":"x"}]}""")
        // role assistant is exposed as sender ai, and role user as user.
        assertEquals("ai", reply.sender)
        assertEquals("a.pdf", reply.attachments!!.single().name)
        assertEquals("user", json.decodeFromString<Message>("""{"chat_id":"c","role":"user","content":"q"}""").sender)
        assertEquals(PlanLimits(20_000, 10, 5, 75, 20.0), json.decodeFromString<PlanLimits>("{}"))
        // An explicit null overrides the memory limit default.
        assertNull(json.decodeFromString<PlanLimits>("""{"memory_limit":null}""").memoryLimit)
        assertEquals(SubscriptionPlan(null, "Spark", "spark", null, 0.0), json.decodeFromString<SubscriptionPlan>("{}"))
        assertEquals(UsageMetrics(), json.decodeFromString<UsageMetrics>("""{"memory_used":0}"""))
        val usage = json.decodeFromString<UsageAndLimitsResponse>("""{"usage":{"memory_used":4}}""")
        assertEquals("spark", usage.planSlug)
        assertEquals(4L, usage.usage!!.memoryUsed)
        // An explicit null overrides the default spark slug.
        assertNull(json.decodeFromString<UsageAndLimitsResponse>("""{"plan_slug":null}""").planSlug)
        assertEquals(PaymentHistoryItem(amount = 0.0, status = "captured"), json.decodeFromString<PaymentHistoryItem>("{}"))
        assertFalse(json.decodeFromString<ConnectorStatus>("{}").isGoogleConnected)
    }

    @Test
    fun typewriterShowsCursorWhileTyping() {
        launch()
        val text = mutableStateOf("Hello")
        val typing = mutableStateOf(true)
        // Replaces the app's content with the component alone, driven by two states the test
        // changes.
        activity.setContent { TypewriterText(text.value, typing.value) }
        // While typing, a space and the block cursor follow the text.
        waitForText("Hello ▋")
        text.value = "Hello world, how are you"
        val seen = mutableSetOf<String>()
        // Every text seen along the way is kept, to prove the longer text was revealed in steps.
        waitFor("the grown text") { seen += texts(); has("Hello world, how are you ▋") }
        // A partial prefix such as Hello w must have shown before the full text.
        assertTrue(seen.toString(), seen.any { it.startsWith("Hello w") && it != "Hello world, how are you ▋" }) // typed out
        typing.value = false
        // Once typing stops, the cursor is dropped.
        waitForText("Hello world, how are you")
        assertFalse(has("Hello world, how are you ▋"))
    }
}
