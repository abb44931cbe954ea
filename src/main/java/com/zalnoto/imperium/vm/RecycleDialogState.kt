/*
 * Holds the sector, y and z target with its recycle preview and count; speedPct defaults to 100.
 */
package com.zalnoto.imperium.vm

import com.zalnoto.imperium.data.RecyclePreview

data class RecycleDialogState(
    val sector: Int,
    val y: Int,
    val z: Int,
    val preview: RecyclePreview,
    val count: Int,
    val speedPct: Int = 100,
)
