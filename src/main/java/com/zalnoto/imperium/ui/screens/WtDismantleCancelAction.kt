/*
 * No-argument action that passes the removal queue item's id to the view model's dismantle
 * cancellation.
 */
package com.zalnoto.imperium.ui.screens

import com.zalnoto.imperium.data.WarptunnelRemoveQueueItem
import com.zalnoto.imperium.vm.AppViewModel

internal class WtDismantleCancelAction(
    private val vm: AppViewModel,
    private val q: WarptunnelRemoveQueueItem,
) : () -> Unit {
    override fun invoke() = vm.warptunnelCancelDismantle(q.id)
}
