package com.zalnoto.imperium.ui.screens

import androidx.compose.runtime.MutableIntState

/** Übernimmt die gewählte Anzahl für den Abbau. */
internal class WarptunnelDismantleCountChange(
    private val n: MutableIntState,
) : Function1<Int, Unit> {
    /**
     * Stores the value as given; this class does no range check.
     */
    override fun invoke(count: Int) {
        n.intValue = count
    }
}
