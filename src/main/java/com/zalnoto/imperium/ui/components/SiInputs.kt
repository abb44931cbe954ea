/*
 * Provides the app's input widgets, all drawn in the well look (wellShape, well background, line
 * border). Segmented is a key-based toggle strip. Stepper keeps a local text buffer that it
 * rebuilds whenever the incoming value changes, and it reports only clamped integers back. SiField
 * is a labelled single-line text field with a hint and optional hidden input. All of them are
 * controlled: the caller holds the value and must feed onChange results back in.
 */
package com.zalnoto.imperium.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.zalnoto.imperium.ui.theme.Si
import com.zalnoto.imperium.ui.theme.SiType

/** Umschalter; options sind Schlüssel to Beschriftung, onSelect bekommt den Schlüssel. */
@Composable
fun Segmented(options: List<Pair<String, String>>, selected: String, onSelect: (String) -> Unit) {
    // Shared well frame; its 3dp inner padding and 3dp spacing separate the segments.
    Row(
        Modifier.clip(wellShape).background(Si.well).border(1.dp, Si.line, wellShape).padding(3.dp),
        horizontalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        for ((key, label) in options) {
            // Selection is matched by key, so if no key equals selected, no segment is
            // highlighted.
            val on = key == selected
            // selectable marks each segment as selected or unselected for accessibility as well as
            // handling the click.
            Box(
                Modifier.clip(RoundedCornerShape(8.dp)).background(if (on) Si.gold.copy(alpha = 0.18f) else Color.Transparent)
                    .selectable(selected = on, onClick = { onSelect(key) }).padding(horizontal = 12.dp, vertical = 7.dp),
            ) { Text(label, style = SiType.button.copy(color = if (on) Si.gold else Si.muted)) }
        }
    }
}

/** Zahl mit −/+ und Eingabefeld, begrenzt auf min..max. */
@Composable
fun Stepper(
    value: Int,
    onChange: (Int) -> Unit,
    modifier: Modifier = Modifier,
    min: Int = 0,
    max: Int = Int.MAX_VALUE,
    compact: Boolean = false,
    enabled: Boolean = true,
    mono: Boolean = false,
    wide: Boolean = false,
) {
    // The buffer resets to the value whenever the value changes from outside, for example after a
    // −/+ tap, so field and value stay in step.
    var text by remember(value) { mutableStateOf(value.toString()) }
    val h = if (compact) 34.dp else 40.dp
    Row(
        modifier.height(h).alpha(if (enabled) 1f else 0.45f).clip(wellShape).background(Si.well).border(1.dp, Si.line, wellShape),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The minus button disables itself at min, so a tap never goes below it.
        Box(Modifier.width(h).fillMaxHeight().clickable(enabled && value > min) { onChange(value - 1) }, contentAlignment = Alignment.Center) {
            SiIcon("minus", color = Si.text, size = 14.dp)
        }
        // Input keeps only digits and at most 9 of them, which stays below Int.MAX_VALUE, then
        // clamps to min..max. For example, max 50 with input "75" shows "50" and reports 50. An
        // empty field parses to null, so nothing is reported and the old value stands.
        BasicTextField(
            text, { s -> text = s.filter { it.isDigit() }.take(9); text.toIntOrNull()?.coerceIn(min, max)?.let { text = it.toString(); onChange(it) } },
            Modifier.width(if (wide) 120.dp else if (compact) 56.dp else 72.dp), enabled = enabled, singleLine = true,
            textStyle = SiType.num.copy(textAlign = TextAlign.Center, fontFamily = if (mono) FontFamily.Monospace else SiType.num.fontFamily),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), cursorBrush = SolidColor(Si.gold),
        )
        // The plus button disables itself at max, which also stops value + 1 from overflowing at
        // Int.MAX_VALUE.
        Box(Modifier.width(h).fillMaxHeight().clickable(enabled && value < max) { onChange(value + 1) }, contentAlignment = Alignment.Center) {
            SiIcon("plus", color = Si.text, size = 14.dp)
        }
    }
}

/** Eingabefeld mit Beschriftung darüber; hidden verdeckt die Eingabe, hint steht im leeren Feld. */
@Composable
fun SiField(
    value: String,
    onChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    label: String = "",
    keyboardType: KeyboardType = KeyboardType.Text,
    hidden: Boolean = false,
    trailingIcon: (@Composable () -> Unit)? = null,
    hint: String? = null,
) {
    // Label, when given, sits above the input box with 5dp between.
    Column(modifier, verticalArrangement = Arrangement.spacedBy(5.dp)) {
        if (label.isNotEmpty()) Text(label, style = SiType.label)
        Row(
            Modifier.fillMaxWidth().height(44.dp).clip(wellShape).background(Si.well).border(1.dp, Si.line, wellShape).padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
                // The hint is drawn under the text field in the same Box and only while the value
                // is empty, so it disappears with the first character.
                if (value.isEmpty() && hint != null) Text(hint, style = SiType.small.copy(color = Si.faint))
                // hidden changes only the display through a password mask; the reported value
                // stays plain text.
                BasicTextField(
                    value, onChange, Modifier.fillMaxWidth(), singleLine = true, textStyle = SiType.body,
                    keyboardOptions = KeyboardOptions(keyboardType = keyboardType), cursorBrush = SolidColor(Si.gold),
                    visualTransformation = if (hidden) PasswordVisualTransformation() else VisualTransformation.None,
                )
            }
            // The trailing icon sits outside the weighted Box, so it keeps its own width at the
            // right edge.
            trailingIcon?.invoke()
        }
    }
}
