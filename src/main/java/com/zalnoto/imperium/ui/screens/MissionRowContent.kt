/*
 * Lays out one mission as a row inside a column: an icon, a text column with type and status,
 * route and optional fleet line, then a right-aligned column with the remaining time and an
 * optional recall button, followed by a thin progress bar. The caller supplies the remaining
 * amount rem, the total, and an accent colour that tints the icon, the time and the bar.
 */
package com.zalnoto.imperium.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zalnoto.imperium.data.ComMission
import com.zalnoto.imperium.ui.components.BtnKind
import com.zalnoto.imperium.ui.components.SiButton
import com.zalnoto.imperium.ui.components.SiIcon
import com.zalnoto.imperium.ui.components.SiProgress
import com.zalnoto.imperium.ui.components.dur
import com.zalnoto.imperium.ui.theme.SiType
import com.zalnoto.imperium.vm.AppViewModel

import kotlin.collections.listOfNotNull

@Composable
internal fun ColumnScope.MissionRowContent(
		rem: Long,
		total: Int,
		col: Color,
		mission: ComMission,
		vm: AppViewModel,
) {
	Row(
		verticalAlignment = Alignment.CenterVertically,
		horizontalArrangement = Arrangement.Start,
	) {
		// Return trips get the reply icon; all other missions get the fleet icon.
		SiIcon(
			name = (if (mission.is_return) "reply" else "fleet"),
			size = 16.dp,
			color = col,
		)
		Spacer(modifier = Modifier.width(8.dp))
		Column(modifier = Modifier.weight(1f)) {
			// Prefers the status label, falling back to the raw status.
			Text(
				mission.typ + " · " + (mission.status_label ?: mission.status),
				style = SiType.body.copy(fontSize = 13.sp),
			)
			// Each end prefers its label; otherwise the target is built as name [x:y:z] from ziel.
			// Null ends are dropped, so a single known end shows without an arrow.
			Text(
				listOfNotNull(
					mission.start_label ?: mission.start_name,
					mission.target_label ?: mission.ziel?.let { "${it.name} [${it.x}:${it.y}:${it.z}]" },
				)
					.joinToString(" → "),
				maxLines = 1,
				style = SiType.small,
			)
			// Null or blank fleet lines add no third text line.
			mission.fleet_line
				?.takeIf {
					it.isNotBlank()
				}?.let {
					Text(it, maxLines = 1, style = SiType.tiny)
				}
		}
		Column(horizontalAlignment = Alignment.End) {
			Text(
				dur(rem),
				style = SiType.num.copy(color = col),
			)
			// The recall button appears only for cancelable missions.
			if (mission.cancelable) {
				SiButton(
					"Rückruf",
					CancelMissionClick(vm, mission),
					kind = BtnKind.Danger,
					small = true,
				)
			}
		}
	}
	// With rem 30 and total 120 the bar fills 1 - 30/120 = 0.75.
	Spacer(modifier = Modifier.height(6.dp))
	// Fraction of the mission's duration that has already elapsed
	SiProgress(1f - rem.toFloat() / total, color = col, height = 4.dp)
}
