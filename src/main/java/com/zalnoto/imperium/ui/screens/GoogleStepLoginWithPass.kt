/*
 * Submits the step's Google ID token with only the current password state. Unlike the name and
 * link variants, it passes no username.
 */
package com.zalnoto.imperium.ui.screens

import androidx.compose.runtime.MutableState
import com.zalnoto.imperium.vm.AppViewModel
import com.zalnoto.imperium.vm.GoogleStep

internal class GoogleStepLoginWithPass(
    private val vm: AppViewModel,
    private val step: GoogleStep,
    private val pass: MutableState<String>,
) : () -> Unit {
    override fun invoke() = vm.loginWithGoogle(step.idToken, password = pass.value)
}
