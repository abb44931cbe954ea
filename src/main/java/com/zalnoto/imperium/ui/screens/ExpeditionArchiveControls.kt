/*
 * Draws the archive's paging row: a page label, previous and next buttons that call the view
 * model, and a delete-all button that only raises the shared confirmClear flag, leaving the actual
 * clearing to whoever watches that state.
 */
package com.zalnoto.imperium.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.zalnoto.imperium.data.ExpeditionsState
import com.zalnoto.imperium.ui.components.BtnKind
import com.zalnoto.imperium.ui.components.SiButton
import com.zalnoto.imperium.ui.theme.SiType
import com.zalnoto.imperium.vm.AppViewModel

/** Seitennavigation und „Alle löschen" für das Expeditionsarchiv. */
@Composable
internal fun ExpeditionArchiveControls(d: ExpeditionsState, vm: AppViewModel, confirmClear: MutableState<Boolean>) {
    // The whole row is hidden while the archive holds no entries.
    if (d.archive_total > 0) Row(verticalAlignment = Alignment.CenterVertically) {
        Text("Seite ${d.archive_page}/${d.archive_pages}", style = SiType.tiny)
        Spacer(Modifier.width(8.dp))
        // Disabled on page 1, so paging cannot go below the first page.
        SiButton("", onClick = vm::expeditionArchivePrev, icon = "chevron-left", enabled = d.archive_page > 1, small = true)
        Spacer(Modifier.width(4.dp))
        // Disabled once archive_page reaches archive_pages, e.g. on page 3 of 3.
        SiButton("", onClick = vm::expeditionArchiveNext, icon = "chevron", enabled = d.archive_page < d.archive_pages, small = true)
        Spacer(Modifier.width(8.dp))
        SiButton("Alle löschen", onClick = { confirmClear.value = true }, kind = BtnKind.Danger, small = true)
    }
}
