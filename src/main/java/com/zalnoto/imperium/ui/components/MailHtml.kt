/*
 * Turns mail HTML that uses sm-* span classes into styled, clickable Compose text, and maps link
 * URLs to in-app targets. mailHtmlPrepare first rewrites the classes into font, big, small and b
 * tags. mailHtmlToAnnotated then parses the result with Html.fromHtml, trims the outer whitespace
 * and copies the Android spans onto AnnotatedString styles, shifting their offsets. MailHtmlText
 * caches that result per html string and passes the URL of a clicked link to onLink.
 * mailLinkTarget can then resolve such a URL from its query parameters.
 */
package com.zalnoto.imperium.ui.components

import android.graphics.Typeface
import android.text.Html
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.text.style.URLSpan
import androidx.compose.foundation.text.ClickableText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.em
import com.zalnoto.imperium.ui.theme.Si
import com.zalnoto.imperium.ui.theme.SiType
import java.net.URLDecoder

/**
 * Masking with 0xFFFFFF drops alpha so the font tag gets six hex digits; opaque 0xFF112233 becomes
 * "#112233".
 */
private fun colorHex(c: Color): String =
    "#" + "%06X".format(c.toArgb() and 0xFFFFFF)

/** Wandelt die sm-*-Span-Klassen in Tags um, die Html.fromHtml versteht. */
fun mailHtmlPrepare(html: String): String {
    val tones = mapOf(
        "ok" to Si.ok, "warn" to Si.warn,
        "danger" to Si.danger, "info" to Si.info,
    )
    // The rewrites run in sequence on s, and each non-greedy pattern ends at the first following
    // </span>.
    var s = html
    // sm-title: gross, fett, Ton-Farbe
    s = s.replace(Regex("""<span class="sm-title sm-(\w+)">(.*?)</span>""")) {
        // An unknown tone suffix falls back to Si.text.
        val c = tones[it.groupValues[1]] ?: Si.text
        "<font color=\"${colorHex(c)}\"><big><b>${it.groupValues[2]}</b></big></font>"
    }
    // sm-h: kleines Gold-Uppercase-Label
    s = s.replace(Regex("""<span class="sm-h">(.*?)</span>""")) {
        "<font color=\"${colorHex(Si.gold)}\"><small><b>${it.groupValues[1].uppercase()}</b></small></font>"
    }
    // sm-lead: Einstiegssatz; innere <b>-Hervorhebungen -> goldHi
    s = s.replace(Regex("""<span class="sm-lead">(.*?)</span>""")) {
        var inner = it.groupValues[1]
        // The sm-lead wrapper itself is removed, and only its inner b tags gain the goldHi colour.
        inner = inner.replace("<b>", "<font color=\"${colorHex(Si.goldHi)}\"><b>")
            .replace("</b>", "</b></font>")
        inner
    }
    // sm-note -> faint, sm-k -> muted
    s = s.replace(Regex("""<span class="sm-note">(.*?)</span>""")) {
        "<font color=\"${colorHex(Si.faint)}\"><small>${it.groupValues[1]}</small></font>"
    }
    s = s.replace(Regex("""<span class="sm-k">(.*?)</span>""")) {
        "<font color=\"${colorHex(Si.muted)}\">${it.groupValues[1]}</font>"
    }
    // sm-li sm-muted -> faint mit Pfeil-Prefix, sm-li -> Pfeil-Prefix
    s = s.replace(Regex("""<span class="sm-li sm-muted">(.*?)</span>"""), "<font color=\"${colorHex(Si.faint)}\">› ${'$'}1</font>")
    // Only the opening tag is rewritten, so the original </span> still closes this now class-less
    // span. The muted variant needs no guard because its class string differs from this literal.
    s = s.replace("<span class=\"sm-li\">", "<span>› ")
    return s
}

/** HTML -> AnnotatedString (sm-*-Klassen werden vorher von mailHtmlPrepare umgesetzt).
 *  Bold/Farbe/Groesse gehen auf AnnotatedString-Styles ueber, Links werden in [linkColor]
 *  unterstrichen und bekommen eine URL-Annotation mit der Ziel-URL. */
fun mailHtmlToAnnotated(html: String, linkColor: Color = Si.goldHi): AnnotatedString {
    // Compact mode separates block elements with single newlines. The tags produced above arrive
    // as StyleSpan, ForegroundColorSpan, RelativeSizeSpan and URLSpan, which the when below
    // handles.
    val spanned = Html.fromHtml(mailHtmlPrepare(html), Html.FROM_HTML_MODE_COMPACT)
    val full = spanned.toString()
    // Span-Offsets muessen zum getrimmten String passen -> Offset merken
    val lead = full.indexOfFirst { !it.isWhitespace() }.coerceAtLeast(0)
    // Example: "  ab\n" gives lead 2 and tail 4, so trimmed is "ab". All-whitespace text gives
    // tail 0, which is raised to lead, so trimmed is empty.
    val tail = (full.indexOfLast { !it.isWhitespace() } + 1).coerceAtLeast(lead)
    val trimmed = full.substring(lead, tail)
    return buildAnnotatedString {
        append(trimmed)
        spanned.getSpans(0, spanned.length, Any::class.java).forEach { span ->
            val r = spanRange(spanned, lead, tail, span) ?: return@forEach
            when (span) {
                is StyleSpan -> if (span.style and Typeface.BOLD != 0)
                    // r.last + 1 turns the inclusive range back into an exclusive end. Only the
                    // bold flag is mapped, so italic-only StyleSpans add nothing.
                    addStyle(SpanStyle(fontWeight = FontWeight.SemiBold), r.first, r.last + 1)
                is ForegroundColorSpan ->
                    addStyle(SpanStyle(color = Color(span.foregroundColor)), r.first, r.last + 1)
                is RelativeSizeSpan ->
                    addStyle(SpanStyle(fontSize = span.sizeChange.em), r.first, r.last + 1)
                is URLSpan -> {
                    addStyle(SpanStyle(color = linkColor, fontWeight = FontWeight.SemiBold,
                        textDecoration = TextDecoration.Underline), r.first, r.last + 1)
                    // MailHtmlText's click handler reads the "URL" tag.
                    addStringAnnotation("URL", span.url, r.first, r.last + 1)
                }
                else -> Unit
            }
        }
    }
}

/**
 * Shifts span offsets into the trimmed string and clamps them to its length. Example: a span 0..3
 * with lead 2 gives a = 0 and b = 1. A span lying wholly in trimmed whitespace collapses and
 * yields null.
 */
private fun spanRange(spanned: Spanned, lead: Int, tail: Int, span: Any): IntRange? {
    val a = (spanned.getSpanStart(span) - lead).coerceIn(0, tail - lead)
    val b = (spanned.getSpanEnd(span) - lead).coerceIn(0, tail - lead)
    return if (b > a) a until b else null
}

/** Klickbarer HTML-Text im Body-Stil. Link-Klick -> onLink(roh-URL). */
@Composable
fun MailHtmlText(html: String, onLink: (String) -> Unit, modifier: Modifier = Modifier) {
    // Parsing reruns only when html changes.
    val annotated = remember(html) { mailHtmlToAnnotated(html) }
    ClickableText(
        text = annotated, modifier = modifier, style = SiType.body,
        onClick = { i -> annotated.getStringAnnotations("URL", i, i).firstOrNull()?.let { onLink(it.item) } },
    )
}

// ---- Link-Routing ----

/** Mail-Link-URL -> Nav-Ziel aus [navKeys] ("page"-Parameter) ODER Allianz-Einladung
 *  ("alliance" mit gueltigem "invite_token"); sonst null. */
fun mailLinkTarget(url: String, navKeys: Set<String>): Pair<String, String?>? {
    // Without '?' the query is empty, and the single "" piece is dropped because indexOf gives -1.
    // Pieces with no '=' or an empty key are dropped too. Duplicate keys keep their last value.
    val q = url.substringAfter('?', "")
    val p = q.split('&').mapNotNull { kv ->
        val i = kv.indexOf('=')
        if (i <= 0) null else kv.substring(0, i) to URLDecoder.decode(kv.substring(i + 1), "UTF-8")
    }.toMap()
    // A valid invite_token, exactly 64 lowercase hex characters, wins over page. Otherwise page
    // must be in navKeys.
    p["invite_token"]?.takeIf { it.matches(Regex("^[a-f0-9]{64}$")) }?.let { return "alliance" to it }
    val page = p["page"] ?: return null
    return if (page in navKeys) page to null else null
}
