/*
 * Wraps the alliance's about text as its single required field.
 */
package com.zalnoto.imperium.data

data class AllianceAboutRequest(val about_text: String)
