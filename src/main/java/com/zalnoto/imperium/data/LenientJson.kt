package com.zalnoto.imperium.data

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapterFactory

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
