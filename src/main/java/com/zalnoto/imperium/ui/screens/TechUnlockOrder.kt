package com.zalnoto.imperium.ui.screens

import com.zalnoto.imperium.data.TechInfo

/** Forschungsliste: verfügbare (nicht gesperrte) Techs zuerst. */
internal val techUnlockOrder =
    compareBy<TechInfo> { !it.unlocked }
