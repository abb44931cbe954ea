package com.zalnoto.imperium.ui.screens

import com.zalnoto.imperium.data.QueueInfo
import com.zalnoto.imperium.vm.AppViewModel

/** Bricht den Forschungsauftrag ab, sofern er eine ID hat. */
internal fun ResearchCancelAction(q: QueueInfo, vm: AppViewModel): () -> Unit = {
    q.id?.let { vm.researchCancel(it) }
}
