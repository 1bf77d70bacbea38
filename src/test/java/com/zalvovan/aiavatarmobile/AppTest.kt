/*
 * Builds the test harness: a lazily started local backend reached over HTTP, and an abstract
 * Robolectric base class that launches MainActivity and works on the merged Compose semantics
 * nodes of every window. Each test seeds data through Backend, calls launch, then drives the UI
 * with click and type. Both wait for their label, fire the semantics action and idle. Every wait
 * goes through waitFor, which alternates real sleeps with virtual looper time so network replies
 * and Compose updates both land.
 */
package com.zalvovan.aiavatarmobile

import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.startup.InitializationProvider
import com.zalvovan.aiavatarmobile.shared.api.SupabaseApi
import com.zalvovan.aiavatarmobile.utils.SessionManager
import io.github.jan.supabase.auth.SupabaseInitializer
import io.github.jan.supabase.auth.auth
import java.io.File
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer

/** The local backend (stubs/backend.py), started once for the whole run. */
object Backend {
    /**
     * The first read starts the script on port 0 and blocks until its first stdout line, expected
     * as LISTENING and the port; later reads reuse the URL, so one process serves every test in
     * the JVM. Example: "LISTENING 41234" yields the loopback URL on port 41234.
     */
    val url: String by lazy {
        val process = ProcessBuilder("python3", "stubs/backend.py", "--port", "0")
            .redirectError(ProcessBuilder.Redirect.INHERIT).start()
        // Nothing else stops the script, so this hook kills it when the JVM exits.
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val port = process.inputStream.bufferedReader().readLine().removePrefix("LISTENING ").trim()
        "http://127.0.0.1:$port"
    }
    private val http = HttpClient.newHttpClient()

    /**
     * Sends the JSON and apikey headers on every request and returns the status code with the raw
     * body; a null body sends an empty one, and Prefer return=representation asks for written rows
     * back, which DrawerTest's seed reads for ids.
     */
    fun call(method: String, path: String, body: String? = null, token: String? = null): Pair<Int, String> {
        val request = HttpRequest.newBuilder(URI.create(url + path))
            .method(method, body?.let { HttpRequest.BodyPublishers.ofString(it) } ?: HttpRequest.BodyPublishers.noBody())
            .header("Content-Type", "application/json").header("apikey", "local-anon-key")
            .header("Prefer", "return=representation")
        // The builder is changed in place, so the header is added only when a token is given.
        token?.let { request.header("Authorization", "Bearer $it") }
        val response = http.send(request.build(), HttpResponse.BodyHandlers.ofString())
        return response.statusCode() to response.body()
    }

    /**
     * Parses the body whatever the status, so an error answer comes back as its JSON instead of
     * being thrown.
     */
    fun json(method: String, path: String, body: String? = null): JsonElement =
        Json.parseToJsonElement(call(method, path, body).second)

    /** Signs a new user up and returns the session (access_token, refresh_token, user). */
    fun signUp(email: String, password: String = "secret123", name: String? = null): JsonObject =
        json("POST", "/auth/v1/signup", """{"email":"$email","password":"$password"${name?.let { ""","data":{"full_name":"$it"}""" } ?: ""}}""").jsonObject
}

/**
 * Runs MainActivity under Robolectric against the local backend and reads and clicks through the
 * Compose semantics trees of all its windows (dialogs included).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class AppTest {
    /**
     * Set by launch and cleared in tearDown; reading activity before launch fails on the !!.
     */
    private var controller: ActivityController<MainActivity>? = null
    val activity: MainActivity get() = controller!!.get()
    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startUp() {
        // Set before any activity exists, so the value is already in place when launch creates
        // one.
        System.setProperty("backend.url", Backend.url)
        // An endless animation (progress indicator) would otherwise never let the looper go idle.
        ShadowChoreographer.setPaused(true)
        // Robolectric never starts manifest providers: run androidx.startup as Android would.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.zalvovan.aiavatarmobile.androidx-startup")
        // androidx.startup runs once per sandbox; each test has a new Application for supabase's browser launches.
        SupabaseInitializer().create(app)
    }

    @After
    fun tearDown() {
        // Takes the activity down through its lifecycle in order; the idle after it lets posted
        // teardown work run before the next test.
        controller?.pause()?.stop()?.destroy()
        controller = null
        idle()
        // The Supabase client is held outside the activity, so its signed-in state would otherwise
        // carry into the next test.
        runBlocking { SupabaseApi.client.auth.clearSession() }
    }

    fun launch(): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        // Progress indicators expose ProgressBarRangeInfo, so the screen counts as loaded once no
        // node carries it.
        waitFor("loading to end") { nodes().none { SemanticsProperties.ProgressBarRangeInfo in it.config } }
        return activity
    }

    /** Signs a user up at the backend and saves the session as a past sign-in would. */
    fun savedUser(email: String, name: String? = null): String {
        // The tokens come from a real sign-up, so the app's calls authenticate against the
        // backend.
        val session = Backend.signUp(email, name = name)
        val user = session["user"]!!.jsonObject
        val id = user["id"]!!.jsonPrimitive.content
        SessionManager.saveSession(app, id, email, name, "", session["access_token"]!!.jsonPrimitive.content,
            session["refresh_token"]!!.jsonPrimitive.content)
        return id
    }

    fun idle(ms: Long = 100) {
        // Advances the main looper's virtual clock by ms, running everything posted within that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        // Robolectric draws nothing, so Compose lays out again (lazy rows, the drawer's slide) only when asked.
        roots().forEach { it.measureAndLayoutForTest() }
    }

    /**
     * Depth-first walk that stops at the first Compose root on each branch.
     */
    private fun composeRoots(v: View): List<ViewRootForTest> = when (v) {
        is ViewRootForTest -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { composeRoots(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Suppress("UNCHECKED_CAST")
    private fun windows(): List<View> = WindowManagerGlobal::class.java.getDeclaredField("mViews")
        .apply { isAccessible = true }.get(WindowManagerGlobal.getInstance()) as List<View>

    fun roots(): List<ViewRootForTest> = windows().flatMap(::composeRoots)

    fun dialogRoots(): List<ViewRootForTest> = windows().filter { it != activity.window.decorView }.flatMap(::composeRoots)

    /**
     * With merging on, texts inside a clickable row fold into that row's node, so clicking a label
     * hits the row.
     */
    fun nodes(roots: List<ViewRootForTest> = roots()): List<SemanticsNode> =
        roots.flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }

    /**
     * Texts, content descriptions and current field input all count as labels, so icons are found
     * by description and fields by what they show.
     */
    private fun labels(n: SemanticsNode): List<String> =
        n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() +
            listOfNotNull(n.config.getOrNull(SemanticsProperties.EditableText)?.text)

    fun texts(roots: List<ViewRootForTest> = roots()): List<String> = nodes(roots).flatMap(::labels)

    /**
     * Exact match only: a substring of a longer text does not count.
     */
    fun has(text: String) = text in texts()

    /**
     * The check runs before any wait, so a condition already true returns at once. Each round
     * sleeps 20 real ms for network threads and advances the looper 50 virtual ms. The timeout
     * counts real time, and the failure lists the visible texts.
     */
    fun waitFor(what: String = "condition", timeoutMs: Long = 15_000, check: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!check()) {
            if (System.currentTimeMillis() > end) throw AssertionError("Timed out waiting for $what; screen: ${texts()}")
            Thread.sleep(20)
            idle(50)
        }
    }

    fun waitForText(text: String) = waitFor("\"$text\"") { has(text) }

    /**
     * Takes the last match; windows are listed in the order they were added, so a dialog's node
     * wins over the same label beneath it.
     */
    private fun node(label: String): SemanticsNode = nodes().lastOrNull { label in labels(it) }
        ?: throw AssertionError("No \"$label\" on screen: ${texts()}")

    fun click(label: String) {
        waitForText(label)
        // Invokes the click action directly rather than a touch, so nothing covering the node
        // blocks it; a node without OnClick throws.
        node(label).config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /** Types into the text field that shows [label] (its label or placeholder). */
    fun type(label: String, text: String) {
        waitForText(label)
        // SetText replaces the whole content, after which the field is found by its new text.
        node(label).config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        idle()
    }

    fun screenshot(file: String) {
        val view = activity.window.decorView
        // The bitmap takes the decor view's current size; createBitmap rejects a zero width or
        // height, as before the first layout.
        val bmp = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(android.graphics.Canvas(bmp))
        File(file).apply { parentFile?.mkdirs() }.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
