package com.zalnoto.imperium.data

// Attack rate limit status
data class AttackRateInfo(
    val used: Int,
    val max: Int,
)
