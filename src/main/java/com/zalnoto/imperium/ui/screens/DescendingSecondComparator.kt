package com.zalnoto.imperium.ui.screens

/** Einheitenleiste: nach dem zweiten Wert absteigend. */
internal val descendingSecond =
    compareByDescending<Triple<String, Int, String>> { it.second }
