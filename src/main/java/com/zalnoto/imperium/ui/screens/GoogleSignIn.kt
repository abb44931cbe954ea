/*
 * Builds the Google sign-in entry on the login screen and the dialog that follows a Google login
 * step. GoogleSignInSection draws an "ODER" divider and a Google button. Tapping the button finds
 * the hosting Activity, sets a local busy flag and runs GoogleSignInLogin in a coroutine that
 * shares that flag. GoogleStepDialog renders the GoogleStep held by the view model in one of three
 * modes: confirming the password of an existing account, linking another account by username and
 * password, or choosing a new commander name. All of its input state is keyed on step.idToken.
 */
package com.zalnoto.imperium.ui.screens

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalnoto.imperium.BuildConfig
import com.zalnoto.imperium.R
import com.zalnoto.imperium.ui.components.BtnKind
import com.zalnoto.imperium.ui.components.SiButton
import com.zalnoto.imperium.ui.components.SiDialog
import com.zalnoto.imperium.ui.components.SiField
import com.zalnoto.imperium.ui.components.SiFlash
import com.zalnoto.imperium.ui.components.Tone
import com.zalnoto.imperium.ui.theme.Si
import com.zalnoto.imperium.ui.theme.SiType
import com.zalnoto.imperium.ui.theme.inter
import com.zalnoto.imperium.vm.AppViewModel
import com.zalnoto.imperium.vm.GoogleStep
import kotlinx.coroutines.launch

/**
 * Mutable top-level switch: when set to true, googleLoginEnabled reports true even if the
 * configured web client ID is blank.
 */
var googleLoginForceVisible: Boolean = false

// Leerer Konfigurationswert: der Google-Login bleibt verborgen, solange er nicht erzwungen wird.
val googleLoginEnabled: Boolean
    get() = googleLoginForceVisible ||
        BuildConfig.GOOGLE_WEB_CLIENT_ID.isNotBlank()

/**
 * Walks the ContextWrapper chain through baseContext until it meets an Activity. For example, a
 * theme wrapper around the Activity is unwrapped in one step. It returns null as soon as it
 * reaches a context that is not a wrapper.
 */
private fun findActivity(context: Context): Activity? {
    var c = context
    while (c is ContextWrapper) {
        if (c is Activity) return c
        c = c.baseContext
    }
    return null
}

/**
 * The loading flag comes from the caller and disables the button. busy is local state that
 * survives recomposition and is shared with the running login.
 */
@Composable
fun GoogleSignInSection(vm: AppViewModel, loading: Boolean) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // GoogleSignInLogin receives this same state object, so the label and the enabled state below
    // follow the login's progress.
    val busy = remember { mutableStateOf(false) }
    Row(
        Modifier.fillMaxWidth().padding(vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Both lines have weight 1f, so they split the width left beside the label equally.
        Box(Modifier.weight(1f).height(1.dp).background(Si.line))
        Text("ODER", Modifier.padding(horizontal = 12.dp), style = SiType.label)
        Box(Modifier.weight(1f).height(1.dp).background(Si.line))
    }
    Row(
        Modifier
            .fillMaxWidth()
            .height(48.dp)
            .clip(RoundedCornerShape(24.dp))
            .background(Color(0xFF131314))
            .border(1.dp, Color(0xFF8E918F), RoundedCornerShape(24.dp))
            .clickable(enabled = !loading && !busy.value) {
                // If no Activity is found, the tap does nothing and busy stays false, so the
                // button stays usable.
                val activity = findActivity(context) ?: return@clickable
                // Set before launching, so the button is already disabled and a second tap cannot
                // start another sign-in. GoogleSignInLogin clears it again when it ends.
                busy.value = true
                // The value built by GoogleSignInLogin(activity, vm, busy) is invoked at once
                // inside a scope tied to this composable, so the work ends if the section leaves
                // composition.
                scope.launch { GoogleSignInLogin(activity, vm, busy)() }
            }
            .padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center,
    ) {
        Box(
            Modifier.size(28.dp).clip(CircleShape).background(Color.White),
            contentAlignment = Alignment.Center,
        ) {
            Image(
                painterResource(R.drawable.ic_google_g),
                null,
                Modifier.size(18.dp),
            )
        }
        Spacer(Modifier.width(12.dp))
        // The text is dimmed to alpha 0.6 under the same condition that disables the click
        // (loading or busy), so the look matches whether a tap will work.
        Text(
            if (busy.value) "Verbinde mit Google …" else "Mit Google anmelden",
            color = Color(0xFFE3E3E3).copy(alpha = if (loading || busy.value) 0.6f else 1f),
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = inter,
        )
    }
}

/**
 * Every primary action reads the current name, pass or linkUser state, so the submitted values are
 * whatever the user typed in this dialog.
 */
@Composable
fun GoogleStepDialog(step: GoogleStep, loading: Boolean, vm: AppViewModel) {
    // Only in mode "new" is the field prefilled with the suggested username. Keying on idToken
    // keeps typed text across recompositions and across steps with the same token, and resets it
    // when a new token arrives.
    val name = remember(step.idToken) {
        mutableStateOf(if (step.mode == "new") step.username else "")
    }
    val pass = remember(step.idToken) { mutableStateOf("") }
    // Google-Erstanmelder mit bestehendem Konto (andere E-Mail)
    val linkMode = remember(step.idToken) { mutableStateOf(false) }
    // Stays separate from name, so switching modes back and forth does not overwrite the chosen
    // commander name.
    val linkUser = remember(step.idToken) { mutableStateOf("") }
    // Only mode "confirm" gives the password check. Every other mode, including "new", shows the
    // name choice or link mode.
    val confirm = step.mode == "confirm"
    // The order matters: in confirm mode the confirm title wins even if linkMode had been switched
    // on.
    val title = when {
        confirm -> "Konto verknüpfen"
        linkMode.value -> "Bestehendes Konto verknüpfen"
        else -> "Kommandanten-Name wählen"
    }
    // Closing the dialog and pressing "Abbrechen" both use CancelGoogleAction(vm), so they behave
    // the same way.
    SiDialog(
        title = title,
        onClose = CancelGoogleAction(vm),
        iconKey = if (confirm || linkMode.value) "lock" else "user",
        maxWidth = 460.dp,
        actions = {
            SiButton("Abbrechen", CancelGoogleAction(vm), kind = BtnKind.Ghost)
            Spacer(Modifier.weight(1f))
            if (confirm) {
                // The button is enabled only once the password is non-empty. It is not trimmed, so
                // a password of only spaces still enables it.
                SiButton(
                    if (loading) "Prüfe …" else "Verknüpfen & anmelden",
                    GoogleStepLoginWithPass(vm, step, pass),
                    kind = BtnKind.Primary,
                    enabled = !loading && pass.value.isNotEmpty(),
                )
            } else if (linkMode.value) {
                // The username must not be blank; the view model trims it before sending.
                SiButton(
                    if (loading) "Prüfe …" else "Verknüpfen",
                    GoogleStepLoginWithLink(vm, step, pass, linkUser),
                    kind = BtnKind.Primary,
                    enabled = !loading && linkUser.value.isNotBlank() && pass.value.isNotEmpty(),
                )
            } else {
                // The name is trimmed before the check. " ab_1 " becomes "ab_1", which has 4
                // allowed characters and passes. "ab" is too short, and "Käse" fails on the ä.
                SiButton(
                    if (loading) "Gründe …" else "Imperium gründen",
                    GoogleStepLoginWithName(vm, step, name),
                    kind = BtnKind.Primary,
                    enabled = !loading && name.value.trim().matches(Regex("^[A-Za-z0-9_-]{3,24}$")),
                )
            }
        },
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(22.dp))
                .background(Si.well)
                .border(1.dp, Si.line, RoundedCornerShape(22.dp))
                .padding(horizontal = 10.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                Modifier.size(24.dp).clip(CircleShape).background(Color.White),
                contentAlignment = Alignment.Center,
            ) {
                Image(
                    painterResource(R.drawable.ic_google_g),
                    null,
                    Modifier.size(15.dp),
                )
            }
            Spacer(Modifier.width(10.dp))
            Column {
                Text("GOOGLE-KONTO", style = SiType.label.copy(fontSize = 9.sp))
                Text(step.email, style = SiType.body.copy(fontSize = 13.sp))
            }
        }
        Spacer(Modifier.height(12.dp))
        // A server error from the step appears above the fields in every mode.
        step.error?.let {
            SiFlash(it, Tone.Danger)
            Spacer(Modifier.height(10.dp))
        }
        when {
            confirm -> {
                Text(
                    "Zu dieser E-Mail gibt es schon das Konto „${step.username}“. " +
                        "Bestätige einmal dein Passwort – danach reicht Google.",
                    style = SiType.small,
                )
                Spacer(Modifier.height(10.dp))
                SiField(
                    pass.value, GoogleStepPassInputChange(pass),
                    label = "Passwort von ${step.username}",
                    keyboardType = KeyboardType.Password, hidden = true,
                )
            }
            linkMode.value -> {
                // pass is the same state used in confirm mode, so a password typed in one mode is
                // still there in the other.
                SiField(linkUser.value, GoogleStepLinkUserChange(linkUser), label = "Benutzername")
                Spacer(Modifier.height(10.dp))
                SiField(
                    pass.value, GoogleStepPassInputChange(pass),
                    label = "Passwort",
                    keyboardType = KeyboardType.Password, hidden = true,
                )
                Spacer(Modifier.height(8.dp))
                // The reset receives both linkMode and pass, so leaving link mode can touch the
                // password as well as the mode.
                Text(
                    "Zurück zur Namenswahl",
                    style = SiType.small.copy(color = Si.gold),
                    modifier = Modifier.clickable(onClick = GoogleStepLinkModeReset(linkMode, pass)),
                )
            }
            else -> {
                Text(
                    "Wie sollen dich die anderen Spieler nennen? Dein Imperium wird " +
                        "sofort gegründet.",
                    style = SiType.small,
                )
                Spacer(Modifier.height(10.dp))
                SiField(
                    name.value, GoogleStepNameChange(name),
                    label = "Kommandanten-Name",
                    hint = "3–24 Zeichen: A–Z, 0–9, _ und -",
                )
                Spacer(Modifier.height(8.dp))
                // Only linkMode is handed over, so the typed commander name is kept while the user
                // is in link mode.
                Text(
                    "Ich habe schon ein Konto mit anderer E-Mail",
                    style = SiType.small.copy(color = Si.gold),
                    modifier = Modifier.clickable(onClick = GoogleStepLinkModeOn(linkMode)),
                )
            }
        }
    }
}
