package com.zalnoto.imperium.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalnoto.imperium.data.QueueInfo
import com.zalnoto.imperium.ui.components.AssetImage
import com.zalnoto.imperium.ui.components.BtnKind
import com.zalnoto.imperium.ui.components.SiButton
import com.zalnoto.imperium.ui.components.SiField
import com.zalnoto.imperium.ui.components.dur
import com.zalnoto.imperium.ui.components.rememberPulse
import com.zalnoto.imperium.ui.components.wellShape
import com.zalnoto.imperium.ui.theme.Si
import com.zalnoto.imperium.ui.theme.SiType
import com.zalnoto.imperium.ui.theme.exo2

@Composable
fun queueRemaining(q: QueueInfo): Long = (q.finishAt - System.currentTimeMillis()).coerceAtLeast(0)

@Composable
fun QueueCard(title: String, subtitle: String, image: String?, q: QueueInfo, accent: Color = Si.gold, onCancel: (() -> Unit)? = null) {
    val rem = queueRemaining(q)
    val sh = wellShape
    val prog = rememberPulse(2400)
    Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp))
        .background(Brush.horizontalGradient(listOf(accent.copy(alpha = 0.16f), Si.panel)))
        .border(1.dp, accent.copy(alpha = 0.55f), RoundedCornerShape(14.dp)).padding(10.dp),
        verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(64.dp).clip(sh).background(Si.space0)) { AssetImage(image, Modifier.fillMaxSize()) }
        Spacer(Modifier.width(14.dp))
        Column(Modifier.weight(1f)) {
            Text("IM BAU", style = SiType.eyebrow.copy(color = accent))
            Text(title, style = SiType.h3); Text(subtitle, style = SiType.small)
            Spacer(Modifier.height(6.dp))
            Box(Modifier.fillMaxWidth().height(5.dp).clip(RoundedCornerShape(999.dp)).background(Si.steel1.copy(alpha = 0.6f))) {
                // Moving highlight sweeping across the bar, driven by the pulse value
                Box(Modifier.fillMaxWidth().height(5.dp).drawBehind {
                    // The highlight is w wide and travels from x = -w to x = width as prog goes 0
                    // to 1, so it enters and leaves fully off the bar; e.g. width 100 gives w =
                    // 28, x = -28 at 0 and x = 100 at 1.
                    val w = size.width * 0.28f; val x = (size.width + w) * prog - w
                    drawRect(brush = Brush.horizontalGradient(listOf(Color.Transparent, accent, Color.Transparent), x, x + w), topLeft = Offset(x, 0f), size = Size(w, size.height))
                })
            }
        }
        Spacer(Modifier.width(14.dp))
        Column(horizontalAlignment = Alignment.End) {
            Text("FERTIG IN", style = SiType.label.copy(fontSize = 9.sp)); Text(dur(rem), style = SiType.num.copy(fontSize = 20.sp, color = accent, fontFamily = exo2))
            if (onCancel != null) { Spacer(Modifier.height(4.dp)); SiButton("Abbrechen", onCancel, kind = BtnKind.Danger, icon = "close", small = true) }
        }
    }
}

@Composable
private fun NumField(label: String, value: Int, max: Int, onChange: (Int) -> Unit, modifier: Modifier = Modifier) {
    // Keyed on value so an outside change to value replaces whatever was typed.
    var text by remember(value) { mutableStateOf(value.toString()) }
    SiField(label, text, { s ->
        text = s.filter { it.isDigit() }.take(7)
        // Empty input parses to null, so onChange is not called and the last value stays. The
        // field may keep showing more than max, because text is rebuilt only when value changes.
        text.toIntOrNull()?.let { onChange(it.coerceAtMost(max).coerceAtLeast(0)) }
    }, modifier = modifier, keyboard = KeyboardType.Number)
}
