/*
 * Private function that returns its Int argument unchanged.
 */
package com.zalnoto.imperium.ui

private val PlanetDrawerIntIdentity: ((Int) -> Int) = { it }
