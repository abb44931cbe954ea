/*
 * Wraps a view-model call as a function object, so each archive row deletes its own entry by id
 * when invoked.
 */
package com.zalnoto.imperium.ui.screens

import com.zalnoto.imperium.data.ExpeditionArchiveEntry
import com.zalnoto.imperium.vm.AppViewModel

/** Löschen-Handler je Archiv-Zeile. */
class ExpeditionArchiveDeleteAction(
    private val vm: AppViewModel,
    private val archiveEntry: ExpeditionArchiveEntry,
) : () -> Unit {
    override fun invoke() {
        vm.expeditionDeleteArchive(archiveEntry.id)
    }
}
