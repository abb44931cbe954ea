package com.zalnoto.imperium.data

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

/**
 * Gson for numeric fields that may arrive as float (`18069.0`) instead of integers.
 * Supports both boxed and primitive Int/Long fields.
 */
object LenientJson {
    /**
     * Both boxed and primitive types are registered because Gson matches adapters by exact type,
     * so nullable and non-null fields each need one.
     */
    val gson: Gson = GsonBuilder()
        .registerTypeAdapter(Int::class.javaObjectType, lenientInt)
        .registerTypeAdapter(Int::class.javaPrimitiveType, lenientInt)
        .registerTypeAdapter(Long::class.javaObjectType, lenientLong)
        .registerTypeAdapter(Long::class.javaPrimitiveType, lenientLong)
        .registerTypeAdapterFactory(EmptyArrayMapFactory())
        .create()
}

internal val lenientInt = object : TypeAdapter<Int>() {
    override fun write(out: JsonWriter, value: Int?) {
        // An Int goes to JsonWriter's Number overload, since there is no Int one.
        if (value == null) out.nullValue() else out.value(value)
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
