/*
 * Immutable point holding x and y plus cos and sin values, compared by value.
 */
package com.zalnoto.imperium.ui.screens

internal data class HubPt(val x: Float, val y: Float, val cos: Float, val sin: Float)
