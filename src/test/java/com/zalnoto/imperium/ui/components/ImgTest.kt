/*
 * Checks how Img builds image paths. Names are trimmed and lowercased, umlauts and ß are spelled
 * out (Große → grosse, Ä → ae), and spaces and hyphens become underscores. The -sm suffix appears
 * by default for buildings and defence, and small = false drops it. Planet ids pick a type, ids
 * below 1 give null, and for defence the first keyword that matches wins.
 */
package com.zalnoto.imperium.ui.components

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ImgTest {
    @Test fun slugTransliteratesUmlautsAndJoinsWithUnderscores() {
        assertEquals("img/units/grosse_mine.webp", Img.unit(" Große Mine "))
        assertEquals("img/buildings/uebungs_aerodrom-sm.webp", Img.building("Übungs-Ärodrom"))
        assertEquals("img/research/schoene_optik.webp", Img.research("schöne Optik", small = false))
    }

    @Test fun planetTypeFollowsIdAndIdsBelowOneHaveNoImage() {
        assertEquals("img/planets/gestein-sm.webp", Img.planet(1))
        assertEquals("img/planets/dschungel.webp", Img.planet(2, small = false))
        assertEquals(Img.planet(11), Img.planet(11))
        assertNull(Img.planet(0))
        assertNull(Img.planet(-3))
    }

    @Test fun defenceNamesMapToTowerKeysFirstMatchWins() {
        assertEquals("img/defense/turm_laser-sm.webp", Img.defense("Laser-Turm"))
        assertEquals("img/defense/turm_flak-sm.webp", Img.defense("Flak Geschütz"))
        assertEquals("img/defense/turm_schild-sm.webp", Img.defense("Schildgenerator"))
        assertEquals("img/defense/turm_laser-sm.webp", Img.defense("Laser Schild"))
        assertEquals("img/defense/ionen_kanone-sm.webp", Img.defense("Ionen Kanone"))
    }
}
