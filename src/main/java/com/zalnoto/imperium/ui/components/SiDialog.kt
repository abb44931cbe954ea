/*
 * Builds modal dialogs as full-screen overlays inside the current composition. SiDialog draws a
 * dimming scrim that closes on a tap or on Back, and a centered card with a header, a scrollable
 * body and a right-aligned action row. ConfirmDialog fills that frame with one text and a
 * cancel/confirm pair. Every close path calls the same onClose callback, so the caller must remove
 * the dialog from composition there.
 */
package com.zalnoto.imperium.ui.components

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.zalnoto.imperium.ui.theme.Si
import com.zalnoto.imperium.ui.theme.SiType

/**
 * Dialog als Vollbild-Overlay im selben Baum (kein eigenes Fenster): ein Tipp neben die Karte
 * oder Zurück schließt ihn. figure ist ein Asset-Bild links neben dem Inhalt.
 */
@Composable
fun SiDialog(
    title: String,
    onClose: () -> Unit,
    iconKey: String? = null,
    accent: Color = Si.gold,
    figure: String? = null,
    maxWidth: Dp = 560.dp,
    actions: @Composable RowScope.() -> Unit = {},
    content: @Composable ColumnScope.() -> Unit,
) {
    // Back goes to this dialog while it is composed. It runs before outer back handling, so Back
    // closes the dialog rather than leaving the page.
    BackHandler(onBack = onClose)
    val shape = RoundedCornerShape(16.dp)
    // The scrim covers the whole screen, and any tap on it closes the dialog. pointerInput is
    // keyed on onClose so that a new callback restarts the detector instead of calling a stale
    // one.
    Box(
        Modifier.fillMaxSize().background(Color(0xB3000000)).pointerInput(onClose) { detectTapGestures { onClose() } },
        contentAlignment = Alignment.Center,
    ) {
        // The card's own empty tap detector consumes taps inside the card, so they never reach the
        // scrim and never close the dialog. The outer 24dp padding keeps a scrim margin that can
        // always be tapped.
        Column(
            Modifier.padding(24.dp).widthIn(max = maxWidth).fillMaxWidth().clip(shape).background(Si.space1)
                .border(1.dp, accent.copy(alpha = 0.6f), shape).pointerInput(Unit) { detectTapGestures { } }.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Header row: optional accent icon, a title taking the remaining width, and a close
            // button.
            Row(verticalAlignment = Alignment.CenterVertically) {
                if (iconKey != null) { SiIcon(iconKey, color = accent, size = 18.dp); Spacer(Modifier.width(10.dp)) }
                Text(title, Modifier.weight(1f), style = SiType.h3)
                SiIconButton("close", onClose, size = 30.dp)
            }
            // weight with fill=false lets the body shrink when the content is tall, so the header
            // and actions stay visible while the body scrolls.
            Row(Modifier.weight(1f, fill = false)) {
                if (figure != null) {
                    // The figure is a fixed 96dp square cut with wellShape, placed left of the
                    // text.
                    AssetImage(figure, Modifier.size(96.dp).clip(wellShape))
                    Spacer(Modifier.width(14.dp))
                }
                // Only the content column scrolls; the figure stays fixed beside it.
                Column(Modifier.weight(1f).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp), content = content)
            }
            // Actions are aligned to the end, so the last button added sits rightmost.
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End), verticalAlignment = Alignment.CenterVertically, content = actions)
        }
    }
}

/**
 * Yes/no dialog. Cancel, Back and a tap outside all call onDismiss. danger switches the icon to
 * alert, the accent to red and the confirm button to the Danger kind; otherwise info, gold and
 * Primary.
 */
@Composable
fun ConfirmDialog(title: String, body: String, confirmLabel: String, onConfirm: () -> Unit, onDismiss: () -> Unit, danger: Boolean = false) {
    SiDialog(
        title = title, onClose = onDismiss, iconKey = if (danger) "alert" else "info",
        accent = if (danger) Si.danger else Si.gold, maxWidth = 460.dp,
        actions = {
            SiButton("Abbrechen", onDismiss, kind = BtnKind.Ghost)
            SiButton(confirmLabel, onConfirm, kind = if (danger) BtnKind.Danger else BtnKind.Primary)
        },
    ) { Text(body, style = SiType.body) }
}
