/*
 * Two possible results of handling a back press: CONSUMED or REQUEST_EXIT.
 */
package com.zalnoto.imperium.vm

enum class BackPressAction { CONSUMED, REQUEST_EXIT }
