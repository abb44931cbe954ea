package com.zalnoto.imperium.ui.screens

import com.zalnoto.imperium.data.ShipInfo

/** Schiffsliste: verfügbare (nicht gesperrte) Schiffe zuerst. */
private val shipUnlockOrder =
    compareBy<ShipInfo> { !it.unlocked }
