// Stand-in for the game server (not the real one): scoreboard and combat simulator endpoints.
package com.zalnoto.imperium.stubs

internal fun GameServer.scoreCombatRoutes() {}
