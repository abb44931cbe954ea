package com.zalnoto.imperium.ui.screens

/** Einheitenleiste: nach dem zweiten Wert absteigend. */
private val descendingSecond =
    compareByDescending<Triple<String, Int, Int>> { it.second }
