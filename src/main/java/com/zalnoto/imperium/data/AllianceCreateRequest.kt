/*
 * Pairs a required alliance name with its tag; neither has a default.
 */
package com.zalnoto.imperium.data

data class AllianceCreateRequest(val name: String, val tag: String)
