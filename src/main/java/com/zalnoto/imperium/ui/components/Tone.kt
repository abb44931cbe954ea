/*
 * Enumerates four tones with no data or behavior beyond their names.
 */
package com.zalnoto.imperium.ui.components

enum class Tone { Ok, Danger, Info, Warn }
