/*
 * No-argument action that calls vm.dismissWtMessage on each invocation.
 */
package com.zalnoto.imperium.ui.screens

import com.zalnoto.imperium.vm.AppViewModel

internal class WtMessageDismissAction(
    private val vm: AppViewModel,
) : () -> Unit {
    override fun invoke() = vm.dismissWtMessage()
}
