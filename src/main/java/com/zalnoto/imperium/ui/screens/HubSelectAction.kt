/*
 * Binds index i to onSelect as a no-argument action.
 */
package com.zalnoto.imperium.ui.screens

internal class HubSelectAction(
    private val onSelect: (Int) -> Unit,
    private val i: Int,
) : () -> Unit {
    override fun invoke() = onSelect(i)
}
