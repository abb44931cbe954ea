/*
 * Submits the step's Google ID token together with the current password and link username. Both
 * states are read at the moment of invocation, not at construction, so the latest typed text is
 * sent.
 */
package com.zalnoto.imperium.ui.screens

import androidx.compose.runtime.MutableState
import com.zalnoto.imperium.vm.AppViewModel
import com.zalnoto.imperium.vm.GoogleStep

internal class GoogleStepLoginWithLink(
    private val vm: AppViewModel,
    private val step: GoogleStep,
    private val pass: MutableState<String>,
    private val linkUser: MutableState<String>,
) : () -> Unit {
    override fun invoke() = vm.loginWithGoogle(
        step.idToken, password = pass.value, linkUsername = linkUser.value,
    )
}
