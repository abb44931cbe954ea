package com.zalnoto.imperium.data

// --- Envelope ---

data class ApiEnvelope<T>(
    val ok: Boolean,
    val data: T?,
    val error: ApiError?,
)
