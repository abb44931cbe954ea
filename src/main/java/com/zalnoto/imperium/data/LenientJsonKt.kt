package com.zalnoto.imperium.data

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

internal val lenientInt = object : TypeAdapter<Int>() {
    override fun write(out: JsonWriter, value: Int?) {
        // The cast picks JsonWriter's Number overload, since there is no Int one.
        if (value == null) out.nullValue() else out.value(value as Number)
    }

    // Out-of-range values clamp rather than wrap, e.g. 3000000000 reads as 2147483647.
    override fun read(reader: JsonReader): Int? =
        LenientNumbers.readLong(reader)?.coerceIn(Int.MIN_VALUE.toLong(), Int.MAX_VALUE.toLong())?.toInt()
}

internal val lenientLong = object : TypeAdapter<Long>() {
    override fun write(out: JsonWriter, value: Long?) {
        if (value == null) out.nullValue() else out.value(value)
    }

    override fun read(reader: JsonReader): Long? =
        LenientNumbers.readLong(reader)
}
