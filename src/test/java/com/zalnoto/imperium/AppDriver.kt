package com.zalnoto.imperium

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/** Drives MainActivity through its semantics tree, as a player would, and waits for the stand-in server. */
class AppDriver(link: String? = null) {
    // Robolectric runs frame callbacks without delay by default, so an endless animation (a
    // pulsing queue card) would never let the looper go idle.
    val controller: ActivityController<MainActivity> = ShadowChoreographer.setPostFrameCallbackDelay(16).let { Robolectric.buildActivity(
        MainActivity::class.java,
        Intent(Intent.ACTION_VIEW).apply { link?.let { data = Uri.parse(it) } },
    ).setup() }
    val activity: MainActivity get() = controller.get()

    private fun root(v: View): RootForTest? {
        if (v is RootForTest) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) root(v.getChildAt(i))?.let { return it }
        return null
    }

    private fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { all(it) }

    fun nodes(): List<SemanticsNode> = root(activity.window.decorView)?.let { all(it.semanticsOwner.unmergedRootSemanticsNode) }.orEmpty()

    private fun textsOf(n: SemanticsNode) = n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
        listOfNotNull(n.config.getOrNull(SemanticsProperties.EditableText)?.text)

    fun texts(): List<String> = nodes().flatMap { textsOf(it) }

    /**
     * Lets recomposition, Main-dispatcher coroutines and network callbacks run for [ms].
     * Robolectric never draws the window, so Compose never measures: content that is composed while
     * measuring (TileGrid's BoxWithConstraints) only appears after a forced layout pass, done each round.
     */
    @OptIn(ExperimentalComposeUiApi::class)
    fun idle(ms: Long = 50) {
        val end = System.currentTimeMillis() + ms
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (!activity.isDestroyed) root(activity.window.decorView)?.measureAndLayoutForTest()
            Thread.sleep(5)
        } while (System.currentTimeMillis() < end)
    }

    /** Waits until some text on screen contains [text]; fails with the screen's texts otherwise. */
    fun waitFor(text: String, timeoutMs: Long = 8000): AppDriver {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            if (texts().any { it.contains(text) }) return this
            if (System.currentTimeMillis() > end) throw AssertionError("'$text' not on screen: ${texts()}")
            idle(40)
        }
    }

    /** Waits until no text on screen contains [text]; fails with the screen's texts otherwise. */
    fun waitGone(text: String, timeoutMs: Long = 8000): AppDriver {
        val end = System.currentTimeMillis() + timeoutMs
        while (has(text)) {
            if (System.currentTimeMillis() > end) throw AssertionError("'$text' still on screen: ${texts()}")
            idle(40)
        }
        return this
    }

    /** Logs in from the login screen and waits for [landing]. */
    fun login(name: String, pw: String, landing: String = "Command Center") =
        type("Benutzername", name).type("Passwort", pw).click("Login").waitFor(landing)

    /**
     * Ends the activity and lets its last frames run: Compose's static main dispatcher keeps a pending
     * frame flag that Robolectric's looper reset strands, and the next test would never recompose.
     */
    fun close() {
        controller.pause().stop().destroy()
        idle(300)
    }

    fun has(text: String) = texts().any { it.contains(text) }

    /** Clicks the [index]th clickable node whose subtree shows exactly [label]. */
    fun click(label: String, index: Int = 0): AppDriver {
        waitFor(label)
        val hits = nodes().filter { n ->
            n.config.getOrNull(SemanticsActions.OnClick) != null && all(n).any { c -> textsOf(c).any { it == label } || c.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(label) == true }
        }
        // The innermost clickable that holds the label is the control itself.
        val target = hits.filter { h -> hits.none { o -> o !== h && all(h).contains(o) } }.getOrNull(index)
            ?: throw AssertionError("no clickable '$label' on screen: ${texts()}")
        target.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
        return this
    }

    /** The editable field that follows the [index]th text reading [label]. */
    fun field(label: String, index: Int = 0): SemanticsNode {
        waitFor(label)
        val ns = nodes()
        val at = ns.indices.filter { i -> textsOf(ns[i]).any { it == label } }.getOrNull(index)
            ?: throw AssertionError("no label '$label': ${texts()}")
        return ns.drop(at).firstOrNull { it.config.getOrNull(SemanticsActions.SetText) != null }
            ?: throw AssertionError("no field after '$label': ${texts()}")
    }

    /** Types [value] into the editable field that follows the [index]th text reading [label]. */
    fun type(label: String, value: String, index: Int = 0): AppDriver {
        field(label, index).config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        idle()
        return this
    }

    fun back(): AppDriver {
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        return this
    }
}
