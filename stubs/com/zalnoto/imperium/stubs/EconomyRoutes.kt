// Stand-in for the game server (not the real one): economy endpoints (com, mining, buildings,
// research, shipyard, defence).
package com.zalnoto.imperium.stubs

internal fun GameServer.economyRoutes() {}
