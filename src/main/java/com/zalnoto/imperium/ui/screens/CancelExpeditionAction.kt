/*
 * Wraps a view model and an expedition into a no-argument callback that cancels that expedition by
 * id.
 */
package com.zalnoto.imperium.ui.screens

import com.zalnoto.imperium.data.ComExpedition
import com.zalnoto.imperium.vm.AppViewModel

internal class CancelExpeditionAction(
		private val vm: AppViewModel,
		private val e: ComExpedition,
) : () -> Unit {
	override fun invoke() {
		this.vm.cancelExpedition(this.e.id)
	}
}
