package com.zalnoto.imperium.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * „Star Imperium" — Raumstation-Leitsystem.
 * Warmer, blaustahl-getönter Dunkelton; Farbe ist semantisch, nicht dekorativ.
 */
object Si {
    // Flächen
    val bg = Color(0xFF050A14)            // Alles übrige (äußerster Black-Space)
    /**
     * The leading byte of each hex value is alpha, so 0xFF colours are fully opaque.
     */
    val bg0 = Color(0xFF03060D)           // Shell-Grund unter dem Sternenfeld
    val space0 = Color(0xFF070D1A)        // Grundfläche, tiefster Sterngrund
    val space1 = Color(0xFF0B1426)        // Panel-Fläche (Primär-Interface)
    val space2 = Color(0xFF101C33)        // Erhöhte Fläche, Popover, gehoben
    /**
     * Panel is Space1's RGB at alpha 0xE0 (224/255); changing Space1 alone makes them drift apart.
     */
    val panel = Color(0xE00B1426)         // Standard-Panelfläche (88 % Alpha)
    /**
     * Well reuses Space0's RGB; only the alpha byte 0x99 (153/255) differs.
     */
    val well = Color(0x99070D1A)          // Eingelassene Sinks/Eingabeflächen (60 % Alpha)

    // Strukturlinien
    val line = Color(0xD92B3F61)          // Modulrahmen, Divider, aktive Tab-Unterlegung
    /**
     * Both lines use Steel1's RGB: Line at 0xD9 (217/255, about 85 %), LineSoft at 0x66 (102/255).
     */
    val lineSoft = Color(0x662B3F61)      // Inszenierte Rand-Doppellinie (40 % Alpha)

    // Metall-Träger
    val steel1 = Color(0xFF2B3F61)
    val steel2 = Color(0xFF3D5682)
    val steel3 = Color(0xFF6F86AD)
    val steelHi = Color(0xFFB9C8E2)

    // Text
    val text = Color(0xFFE6EDF7)          // Primärtext
    val muted = Color(0xFF9FB0C8)         // Sekundärtext, H2, Labels
    val faint = Color(0xFF7286A5)         // Tertiärtext, Metas, Zähler
    val gold = Color(0xFFE8A23A)          // Akzentfarbe
    val goldHi = Color(0xFFF4C06A)
    val goldInk = Color(0xFF1D1304)

    // Abbildung
    val blue = Color(0xFF7FA6E6)
    val ok = Color(0xFF4CC38A)
    val warn = Color(0xFFE9B949)
    val danger = Color(0xFFF58585)
    val alarm = Color(0xFFFF5A5A)
    val info = Color(0xFF6FB3F2)
    val purple = Color(0xFFA98BFF)

    // Ressourcen
    val metall = Color(0xFFB7C2D3)
    val kristall = Color(0xFF74C7F0)
    val tritium = Color(0xFF8DE0A6)
    val energie = Color(0xFFF2CF5B)

    // Leaderboard
    val silver = Color(0xFFC9D3E3)
    val bronze = Color(0xFFD08A52)
    val podium = Color(0xFFF2C14E)
}
