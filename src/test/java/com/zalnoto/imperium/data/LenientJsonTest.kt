/*
 * Parses JSON through LenientJson.gson into the app's data classes and pins down how loosely typed
 * values are coerced. Numbers, numeric strings and booleans all become Int or Long, with
 * out-of-range values clamped. An empty JSON array is accepted where a map is declared.
 */
package com.zalnoto.imperium.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class LenientJsonTest {
    /**
     * The reified T lets each call name the target class as a type argument.
     */
    private inline fun <reified T> parse(json: String): T = LenientJson.gson.fromJson(json, T::class.java)

    @Test fun floatStringBooleanAndNullReadIntoIntAndLong() {
        val s = parse<ResourceSnapshot>("""{"metall":18069.7,"kristall":"42","tritium":true,"freie_drohnen":"x"}""")
        assertEquals(listOf(18069L, 42L, 1L), listOf(s.metall, s.kristall, s.tritium))
        assertEquals(0, s.freie_drohnen)
        val q = parse<QueueInfo>("""{"id":"7.9","anzahl":false,"f_unix":1.8E12,"remaining_sec":null}""")
        assertEquals(7, q.id)
        assertEquals(0, q.anzahl)
        assertEquals(1_800_000_000_000L, q.f_unix)
        assertNull(q.remaining_sec)
    }

    /**
     * 3e9 is above Int.MAX_VALUE (2,147,483,647), so id clamps to that value and -3e9 clamps to
     * Int.MIN_VALUE. 1e30 is beyond any Long, so it clamps to Long.MAX_VALUE.
     */
    @Test fun outOfRangeNumbersClampInsteadOfWrapping() {
        val q = parse<QueueInfo>("""{"id":3000000000,"anzahl":-3000000000,"f_unix":1e30}""")
        assertEquals(Int.MAX_VALUE, q.id)
        assertEquals(Int.MIN_VALUE, q.anzahl)
        assertEquals(Long.MAX_VALUE, q.f_unix)
    }

    /**
     * The last parse omits every other field and still succeeds, and its 5.0 is read as 5L.
     */
    @Test fun emptyArrayReadsAsEmptyMap() {
        val m = parse<MineInfo>("""{"typ":"metallmine","level":1,"workers":0,"max_workers":10,"upgrade_cost":[]}""")
        assertEquals(emptyMap<String, Long>(), m.upgrade_cost)
        val c = parse<ComState>("""{"snapshot":{},"queues":[],"missions":[]}""")
        assertEquals(emptyMap<String, QueueInfo>(), c.queues)
        assertEquals(mapOf("metall" to 5L), parse<MineInfo>("""{"upgrade_cost":{"metall":5.0}}""").upgrade_cost)
    }
}
