package com.zalnoto.imperium.data

// ─── Queue-Info ───────────────────────────────────────────────────────────────
data class QueueInfo(
    val id: Int? = null,
    val typ: String? = null,
    val gebaeude_typ: String? = null,
    val tech_key: String? = null,
    val tech_name: String? = null,
    val anzahl: Int? = null,
    val fertig_um: String? = null,
    val f_unix: Long? = null,
    val remaining_sec: Int? = null
)
