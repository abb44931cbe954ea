package com.zalnoto.imperium.vm

/** Welche Hauptansicht angezeigt wird. */
sealed class AppScreen {
    /**
     * Sealed parent, so a when over AppScreen must handle both Login and Game.
     */
    data object Login : AppScreen()
    data object Game : AppScreen()
}
