package com.zalnoto.imperium.data

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * The server writes an empty map as `[]`. For every Map type this reads an empty JSON array as an
 * empty map and hands everything else to Gson's own map adapter.
 */
class EmptyArrayMapFactory : TypeAdapterFactory {
    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        if (!Map::class.java.isAssignableFrom(type.rawType)) return null
        val delegate = gson.getDelegateAdapter(this, type)
        return object : TypeAdapter<T>() {
            override fun write(out: JsonWriter, value: T?) = delegate.write(out, value)

            override fun read(reader: JsonReader): T? {
                if (reader.peek() != JsonToken.BEGIN_ARRAY) return delegate.read(reader)
                reader.beginArray()
                while (reader.hasNext()) reader.skipValue()
                reader.endArray()
                @Suppress("UNCHECKED_CAST")
                return (if (java.util.SortedMap::class.java.isAssignableFrom(type.rawType)) java.util.TreeMap<Any, Any>() else LinkedHashMap<Any, Any>()) as T
            }
        }
    }
}
