package com.zalnoto.imperium.ui.screens

import com.zalnoto.imperium.vm.AppViewModel

import kotlin.jvm.internal.FunctionReferenceImpl

/** Verweis auf AppViewModel.dismissWtAgents. */
internal class WarptunnelDismissAgents(
    receiver: AppViewModel,
) : FunctionReferenceImpl(0, receiver, AppViewModel::class.java, "dismissWtAgents", "dismissWtAgents()V", 0),
    Function0<Unit> {
    /**
     * Bound, argument-free reference; the receiver is always the view model passed in, so the cast
     * holds.
     */
    override fun invoke() {
        (this.receiver as AppViewModel).dismissWtAgents()
    }
}
