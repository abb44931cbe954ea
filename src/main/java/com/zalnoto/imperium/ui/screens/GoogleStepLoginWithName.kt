/*
 * Submits the step's Google ID token with the current name state as the username. The value is
 * read when invoked, so edits made after construction are included.
 */
package com.zalnoto.imperium.ui.screens

import androidx.compose.runtime.MutableState
import com.zalnoto.imperium.vm.AppViewModel
import com.zalnoto.imperium.vm.GoogleStep

internal class GoogleStepLoginWithName(
    private val vm: AppViewModel,
    private val step: GoogleStep,
    private val name: MutableState<String>,
) : () -> Unit {
    override fun invoke() = vm.loginWithGoogle(step.idToken, username = name.value)
}
