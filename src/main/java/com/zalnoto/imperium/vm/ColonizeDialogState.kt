/*
 * Holds the sector, y and z target with its colonize precheck; speedPct defaults to 100.
 */
package com.zalnoto.imperium.vm

import com.zalnoto.imperium.data.ColonizePrecheck

data class ColonizeDialogState(
    val sector: Int,
    val y: Int,
    val z: Int,
    val preview: ColonizePrecheck,
    val speedPct: Int = 100,
)
