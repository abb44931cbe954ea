/*
 * Second private Int function that returns its argument unchanged.
 */
package com.zalnoto.imperium.ui

private val PlanetDrawerIntIdentityAlt: ((Int) -> Int) = { it }
