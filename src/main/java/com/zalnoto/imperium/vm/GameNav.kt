/*
 * Holds the fixed, ordered list of navigation entries and finds them by key. badgeCount maps a
 * badge key to a count field of NavBadgesData. Exactly four entries carry a badge key, and each
 * one matches a branch in badgeCount.
 */
package com.zalnoto.imperium.vm

import com.zalnoto.imperium.data.NavBadgesData

object GameNav {
    /**
     * Every key in this list is unique, so find never has to choose between matches.
     */
    val items: List<GameNavItem> = listOf(
        GameNavItem("com", "Com Center", "🖥️", "Allgemein", badgeKey = "com"),
        GameNavItem("myspace", "Space Mining", "🛰️", "Allgemein"),
        GameNavItem("werft", "Werft", "🏗️", "Allgemein"),
        GameNavItem("gebaeude", "Gebäude", "⚒️", "Extensions"),
        GameNavItem("forschung", "Forschung", "🧪", "Extensions"),
        GameNavItem("verteidigung", "Verteidigung", "🛡️", "Extensions"),
        GameNavItem("galaxy", "Galaxie-Karte", "🌌", "Navigation"),
        GameNavItem("expedition", "Expedition", "🚀", "Navigation", badgeKey = "expedition"),
        GameNavItem("warptunnel", "Warptunnel", "🌀", "Navigation"),
        GameNavItem("chat", "Subraum-Funk", "📡", "Kommunikation", badgeKey = "chat"),
        GameNavItem("mail", "Mails", "✉️", "Kommunikation", badgeKey = "mail"),
        GameNavItem("alliance", "Allianz", "🤝", "Kommunikation"),
        GameNavItem("score", "Scoreboard", "💯", "Datafeed"),
        GameNavItem("combat_sim", "Kampf-Simulator", "⚔️", "Datafeed"),
    )

    /**
     * Scans the list in order and returns null for an unknown key; for example, find("foo") is
     * null.
     */
    fun find(key: String): GameNavItem? = items.firstOrNull { it.key == key }

    /**
     * Takes the badge key, not the item key. Entries without a badgeKey pass null and get 0.
     */
    fun badgeCount(badges: NavBadgesData?, key: String?): Int {
        // Missing badge data or a null key gives 0 instead of failing.
        if (badges == null || key == null) return 0
        // Any other key falls through to 0; for example, badgeCount(b, "werft") returns 0.
        return when (key) {
            "com" -> badges.com_incoming_fwarn_count
            "chat" -> badges.chat
            "mail" -> badges.mail
            "expedition" -> badges.expedition_nav_alert
            else -> 0
        }
    }
}
