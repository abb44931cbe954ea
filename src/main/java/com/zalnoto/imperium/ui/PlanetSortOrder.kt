/*
 * Comparator that orders planet summaries by ascending sort_order.
 */
package com.zalnoto.imperium.ui

import com.zalnoto.imperium.data.PlanetSummary

internal val PlanetSortOrder: Comparator<PlanetSummary> = compareBy { it.sort_order }
