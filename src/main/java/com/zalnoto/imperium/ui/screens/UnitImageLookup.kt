package com.zalnoto.imperium.ui.screens

import com.zalnoto.imperium.ui.components.Img

/** Bild einer Einheit anhand ihres Typs. */
internal val unitImageLookup: (String) -> String = { Img.unit(it) }
