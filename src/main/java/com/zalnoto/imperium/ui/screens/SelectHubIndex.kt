package com.zalnoto.imperium.ui.screens

import androidx.compose.runtime.MutableState

// selecting the already selected hub clears the selection
internal fun SelectHubIndex(selectedHubIndex: MutableState<Int?>): (Int) -> Unit = {
    selectedHubIndex.value = if (selectedHubIndex.value == it) {
        null
    } else {
        // Any other index replaces the selection, even when nothing was selected.
        it
    }
}
