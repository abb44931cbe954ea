/*
 * No-argument action that asks the view model to cancel the given build queue item by its id.
 */
package com.zalnoto.imperium.ui.screens

import com.zalnoto.imperium.data.WarptunnelBuildQueueItem
import com.zalnoto.imperium.vm.AppViewModel

internal class WtBuildCancelAction(
    private val vm: AppViewModel,
    private val q: WarptunnelBuildQueueItem,
) : () -> Unit {
    override fun invoke() = vm.warptunnelCancelBuild(q.id)
}
