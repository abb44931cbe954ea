/*
 * Builds a lazy-list block that emits one PlanetRow per planet, flagging whether it is first or
 * last and forwarding selection and reorder with its id.
 */
package com.zalnoto.imperium.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import com.zalnoto.imperium.data.PlanetSummary

internal fun PlanetDrawerList(
    list: List<PlanetSummary>,
    onSelect: (Int) -> Unit,
    onReorder: (Int, String) -> Unit,
): LazyListScope.() -> Unit = {
    items(list, key = { it.id }) { p ->
        PlanetRow(
            p,
            p == list.first(),
            p == list.last(),
            { onSelect(p.id) },
            { direction -> onReorder(p.id, direction) },
        )
    }
}
