package com.zalnoto.imperium.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import com.zalnoto.imperium.ui.components.Segmented
import com.zalnoto.imperium.ui.theme.SiType

// Read and write the speed state held by GalaxyDialogs.
fun galaxyDialogsSpeedGet(speed: MutableIntState): Int = speed.intValue

fun galaxyDialogsSpeedSet(speed: MutableIntState, value: Int) { speed.intValue = value }

/**
 * Kleiner Geschwindigkeits-Picker: zeigt die Optionen als Segmented und
 * meldet die gewählte Geschwindigkeit über [onChange].
 */
@Composable
fun SpeedPicker(options: List<Int>, value: Int, onChange: (Int) -> Unit) {
    Text("GESCHWINDIGKEIT", style = SiType.label)
    Row(Modifier.fillMaxWidth()) {
        // Each option's id and label are both its decimal text, so the chosen id always parses
        // back with toInt, and value is matched to an option by that same text.
        Segmented(
            options.map { it.toString() to it.toString() },
            value.toString(),
            { onChange(it.toInt()) },
        )
    }
}
