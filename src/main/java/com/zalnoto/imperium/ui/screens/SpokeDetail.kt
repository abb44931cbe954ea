package com.zalnoto.imperium.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.zalnoto.imperium.data.WarptunnelLink
import com.zalnoto.imperium.ui.components.SiWell
import com.zalnoto.imperium.ui.theme.SiType
import com.zalnoto.imperium.vm.AppViewModel

/** Details zum im Hub gewählten Ziel: ein Tunnel als Karte, sonst Typ, Koordinaten und Hinweis. */
@Composable
internal fun SpokeDetail(s: Spoke, vm: AppViewModel, onDismantle: (WarptunnelLink) -> Unit) {
    val t = s.tunnel
    if (t != null) TunnelCard(s, t, vm, onDismantle)
    else SiWell(accent = s.type.color.copy(alpha = .4f)) {
        Text(s.name, style = SiType.h3)
        Text(listOf(s.type.label, s.coord, s.note).filter { it.isNotBlank() }.joinToString(" · "), style = SiType.small)
    }
}
