/*
 * Callback that stores the chosen agent count in shared Compose int state, so its readers
 * recompose.
 */
package com.zalnoto.imperium.ui.screens

import androidx.compose.runtime.MutableIntState

/** Setzt die gewählte Agentenzahl. */
internal class WarptunnelAgentCountChange(
    private val n: MutableIntState,
) : Function1<Int, Unit> {
    override fun invoke(count: Int) {
        n.intValue = count
    }
}
