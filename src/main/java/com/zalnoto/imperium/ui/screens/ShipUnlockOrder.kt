package com.zalnoto.imperium.ui.screens

import com.zalnoto.imperium.data.ShipInfo

/** Schiffsliste: verfügbare (nicht gesperrte) Schiffe zuerst. */
internal val shipUnlockOrder =
    compareBy<ShipInfo> { !it.unlocked }
