package com.zalnoto.imperium.data

// --- Research ---

data class TechKeyRequest(val tech_key: String)
