package com.zalnoto.imperium.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * „Star Imperium" — Raumstation-Leitsystem.
 * Warmer, blaustahl-getönter Dunkelton; Farbe ist semantisch, nicht dekorativ.
 */
object Si {
    // Flächen
    val Bg = Color(0xFF050A14)            // Alles übrige (äußerster Black-Space)
    /**
     * The leading byte of each hex value is alpha, so 0xFF colours are fully opaque.
     */
    val Space0 = Color(0xFF070D1A)        // Grundfläche, tiefster Sterngrund
    val Space1 = Color(0xFF0B1426)        // Panel-Fläche (Primär-Interface)
    val Space2 = Color(0xFF101C33)        // Erhöhte Fläche, Popover, gehoben
    /**
     * Panel is Space1's RGB at alpha 0xE0 (224/255); changing Space1 alone makes them drift apart.
     */
    val Panel = Color(0xE00B1426)         // Standard-Panelfläche (88 % Alpha)
    /**
     * Well reuses Space0's RGB; only the alpha byte 0x99 (153/255) differs.
     */
    val Well = Color(0x99070D1A)          // Eingelassene Sinks/Eingabeflächen (60 % Alpha)

    // Strukturlinien
    val Line = Color(0xD92B3F61)          // Modulrahmen, Divider, aktive Tab-Unterlegung
    /**
     * Both lines use Steel1's RGB: Line at 0xD9 (217/255, about 85 %), LineSoft at 0x66 (102/255).
     */
    val LineSoft = Color(0x662B3F61)      // Inszenierte Rand-Doppellinie (40 % Alpha)

    // Metall-Träger
    val Steel1 = Color(0xFF2B3F61)
    val Steel2 = Color(0xFF3D5682)
    val Steel3 = Color(0xFF6F86AD)
    val SteelHi = Color(0xFFB9C8E2)

    // Text
    val Text = Color(0xFFE6EDF7)          // Primärtext
    val Muted = Color(0xFF9FB0C8)         // Sekundärtext, H2, Labels
    val Faint = Color(0xFF7286A5)         // Tertiärtext, Metas, Zähler
    val Gold = Color(0xFFE8A23A)          // Akzentfarbe
    val GoldHi = Color(0xFFF4C06A)
    val GoldInk = Color(0xFF1D1304)

    // Abbildung
    val Blue = Color(0xFF7FA6E6)
    val Ok = Color(0xFF4CC38A)
    val Warn = Color(0xFFE9B949)
    val Danger = Color(0xFFF58585)
    val Alarm = Color(0xFFFF5A5A)
    val Info = Color(0xFF6FB3F2)
    val Purple = Color(0xFFA98BFF)

    // Ressourcen
    val Metall = Color(0xFFB7C2D3)
    val Kristall = Color(0xFF74C7F0)
    val Tritium = Color(0xFF8DE0A6)
    val Energie = Color(0xFFF2CF5B)

    // Leaderboard
    val Silver = Color(0xFFC9D3E3)
    val Bronze = Color(0xFFD08A52)
    val Podium = Color(0xFFF2C14E)
}
