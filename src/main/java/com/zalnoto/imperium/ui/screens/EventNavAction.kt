/*
 * Selects the nav target mapped to the card's key in EVENT_NAV; unmapped keys do nothing.
 */
package com.zalnoto.imperium.ui.screens

import com.zalnoto.imperium.data.ComEventCard
import com.zalnoto.imperium.vm.AppViewModel

class EventNavAction(
    private val c: ComEventCard,
    private val vm: AppViewModel,
) : () -> Unit {
    override fun invoke() {
        EVENT_NAV[c.key]?.let { vm.selectNav(it) }
    }
}
