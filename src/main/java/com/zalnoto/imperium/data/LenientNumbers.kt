/*
 * Converts any JSON scalar token to a Long, so integer fields tolerate floats, numeric strings,
 * booleans and null.
 */
package com.zalnoto.imperium.data

import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken

internal object LenientNumbers {
    fun readLong(reader: JsonReader): Long? = when (reader.peek()) {
        JsonToken.NULL -> { reader.nextNull(); null }
        // Trimmed text parses as a double and truncates, so "18069.0" gives 18069; text that
        // doesn't parse gives 0.
        JsonToken.STRING -> reader.nextString().trim().toDoubleOrNull()?.toLong() ?: 0L
        JsonToken.BOOLEAN -> if (reader.nextBoolean()) 1L else 0L
        else -> {
            val d = reader.nextDouble()
            when {
                d.isNaN() -> 0L
                d >= Long.MAX_VALUE.toDouble() -> Long.MAX_VALUE
                d <= Long.MIN_VALUE.toDouble() -> Long.MIN_VALUE
                else -> d.toLong()
            }
        }
    }
}
