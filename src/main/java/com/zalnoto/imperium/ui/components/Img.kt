/*
 * Builds relative webp image paths from ids or display names. Most helpers pass their text through
 * slug, so callers can hand over raw names.
 */
package com.zalnoto.imperium.ui.components

import java.util.Locale
import kotlin.math.abs

/**
 * Bild-Auflösung nach Konvention: relativer Pfad `img/<kind>/<slug>[-sm].webp`.
 */
object Img {
    private val planetTypes = listOf(
        "gestein", "wueste", "eis", "ozean", "lava",
        "gas_blau", "gas_orange", "dschungel", "toxisch", "kristall",
    )

    /** Planet nach Id (deterministisch) */
    fun planet(id: Int, small: Boolean = true): String? {
        // Ids of zero or below have no image, so callers get null.
        if (id <= 0) return null
        // The index comes from id*7+3 modulo the ten types. For example, id 1 gives 10, so index 0
        // is "gestein", and id 2 gives 17, so index 7 is "toxisch".
        val t = planetTypes[abs(id * 7 + 3) % planetTypes.size]
        return "img/planets/$t${if (small) "-sm" else ""}.webp"
    }

    /**
     * Lowercasing runs first, so "Ä" becomes "ä" before transliteration. Transliteration precedes
     * the regex so umlauts aren't collapsed into underscores. For example, "Schwerer Laser"
     * becomes "schwerer_laser".
     */
    private fun slug(name: String) =
        name.trim().lowercase(Locale.ROOT)
            .replace("ä", "ae").replace("ö", "oe").replace("ü", "ue").replace("ß", "ss")
            .replace(Regex("[^a-z0-9]+"), "_").trim('_')

    fun unit(nameOrCol: String) = "img/units/${slug(nameOrCol)}.webp"

    fun building(typ: String, small: Boolean = true) =
        "img/buildings/${slug(typ)}${if (small) "-sm" else ""}.webp"

    fun research(key: String, small: Boolean = true) =
        "img/research/${slug(key)}${if (small) "-sm" else ""}.webp"

    fun defense(name: String): String {
        val s = slug(name)
        // The first match wins, so a name containing both "laser" and "schild" maps to turm_laser.
        val key = when {
            s.contains("laser") -> "turm_laser"
            s.contains("flak") -> "turm_flak"
            s.contains("schild") -> "turm_schild"
            else -> s
        }
        // Defense images only exist in the small variant.
        return "img/defense/$key-sm.webp"
    }

    /** Mine: Gebäudebild zum Typ */
    fun mine(typ: String) = building(typ)

    /** Banner-Bild zum Schlüssel */
    fun banner(key: String) = "img/ui/${key}_banner.webp"
}
