package com.zalnoto.imperium.ui.screens

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.zalnoto.imperium.vm.AppViewModel

@Composable
internal fun CheckAction(vm: AppViewModel) {
    // A click only calls vm.warptunnelCheck and changes no local state.
    Button(onClick = vm::warptunnelCheck) {
        Text("In-Game prüfen")
    }
}
