/*
 * Returns a no-argument callback that sets the shared confirm flag to true.
 */
package com.zalnoto.imperium.ui.screens

import androidx.compose.runtime.MutableState

internal fun OpenConfirmBuild(confirmBuild: MutableState<Boolean>): () -> Unit = {
    confirmBuild.value = true
}
