/*
 * Renders the landscape entry screen, with an illustrated hero on the left and a scrollable column
 * on the right holding an optional e-mail verification panel, a login/register tab switch and the
 * matching form. LoginScreen reads every loading, error and success value from AppViewModel flows
 * and passes them down as plain parameters. The forms keep only their own field text and report
 * submits through lambdas bound to vm.login and vm.register. The verification panel and the Google
 * step dialog depend only on VM state, so they appear and vanish as the VM updates those flows.
 */
package com.zalnoto.imperium.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zalnoto.imperium.ui.components.BtnKind
import com.zalnoto.imperium.ui.components.AssetImage
import com.zalnoto.imperium.ui.components.Segmented
import com.zalnoto.imperium.ui.components.SiButton
import com.zalnoto.imperium.ui.components.SiField
import com.zalnoto.imperium.ui.components.SiFlash
import com.zalnoto.imperium.ui.components.SiIcon
import com.zalnoto.imperium.ui.components.Tone
import com.zalnoto.imperium.ui.theme.Si
import com.zalnoto.imperium.ui.theme.SiType
import com.zalnoto.imperium.ui.theme.exo2
import com.zalnoto.imperium.vm.AppViewModel

/* =====================================================================
   LoginScreen – links Hero mit Illustration, rechts Login- bzw.
   Registrierformular.
   ===================================================================== */
@Composable
fun LoginScreen(vm: AppViewModel) {
    // Each collectAsState subscribes to one VM flow and recomposes the screen when it emits. The
    // login, register and verify groups are read separately so that each form gets its own
    // loading, error and success values.
    val loginLoading by vm.loginLoading.collectAsState()
    val loginError by vm.loginError.collectAsState()
    val googleStep by vm.googleStep.collectAsState()
    val regLoading by vm.registerLoading.collectAsState()
    val regError by vm.registerError.collectAsState()
    val regSuccess by vm.registerSuccess.collectAsState()
    val verifyToken by vm.verifyToken.collectAsState()
    val verifyLoading by vm.verifyLoading.collectAsState()
    val verifyError by vm.verifyError.collectAsState()
    val verifySuccess by vm.verifySuccess.collectAsState()

    // rememberSaveable keeps the selected tab across configuration changes such as rotation. The
    // code only compares mode with "login", so any other value renders the register branch.
    var mode by rememberSaveable(init = LoginScreenModeState) // "login" | "register"

    // Both halves are weighted, and the unweighted 1dp divider is measured first. At 1000dp of
    // width, the remaining 999dp split 1.1 : 0.9, which gives the hero about 549dp and the form
    // about 450dp.
    Row(
        Modifier.fillMaxSize().background(Si.bg),
        verticalAlignment = Alignment.Top,
    ) {
        // ---------- Hero (Illustration) ----------
        Box(Modifier.weight(1.1f).fillMaxHeight(), contentAlignment = Alignment.TopStart) {
            AssetImage("img/ui/login_hero.webp", Modifier.fillMaxSize(), alignment = Alignment.Center)
            // Verläufe über dem Bild.
            Box(
                Modifier.fillMaxSize().background(
                    Brush.verticalGradient(
                        0f to Si.bg.copy(alpha = 0.55f),
                        0.30f to Color.Transparent,
                        0.55f to Si.bg.copy(alpha = 0.25f),
                        1f to Si.bg.copy(alpha = 0.95f),
                    )
                )
            )
            // This second overlay stays clear across the left 70% of the hero and darkens only the
            // last 30%, up to 0.60 alpha of Si.bg, so the hero fades toward the divider and the
            // form side.
            Box(
                Modifier.fillMaxSize().background(
                    Brush.horizontalGradient(
                        0.70f to Color.Transparent,
                        1f to Si.bg.copy(alpha = 0.60f),
                    )
                )
            )
            // SpaceBetween pins the logo row to the top and the perk block to the bottom. There
            // the vertical gradient reaches 0.95 alpha of Si.bg, so the light text stays readable
            // over the artwork, and the 0.55 alpha band at the top does the same for the logo.
            Column(Modifier.fillMaxSize().padding(28.dp), verticalArrangement = Arrangement.SpaceBetween) {
                // Logo
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // clip runs before background so the fill gets rounded corners, and the border
                    // uses the same 10dp shape so it follows the clipped edge.
                    Box(
                        Modifier.size(38.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .background(Si.bg.copy(alpha = 0.6f))
                            .border(1.dp, Si.gold.copy(alpha = 0.6f), RoundedCornerShape(10.dp)),
                        contentAlignment = Alignment.Center,
                    ) {
                        SiIcon("galaxy", color = Si.gold, size = 20.dp)
                    }
                    Spacer(Modifier.width(10.dp))
                    Text("STAR-IMPERIUM", color = Si.text, fontSize = 19.sp, fontFamily = exo2, letterSpacing = 1.6.sp)
                }
                Column {
                    Text("COMMAND CENTER", style = SiType.eyebrow)
                    Spacer(Modifier.height(6.dp))
                    Text(
                        "Dein Imperium wartet auf Befehle.",
                        style = SiType.title.copy(fontSize = 28.sp, lineHeight = 32.sp),
                    )
                    Spacer(Modifier.height(14.dp))
                    // The three perk rows are separated by 8dp spacers and each row is capped at
                    // 440dp wide by Perk itself.
                    Perk(icon = "mining", title = "Wirtschaft", text = "Minen ausbauen, Rohstoffe sichern, Planeten kolonisieren.")
                    Spacer(Modifier.height(8.dp))
                    Perk(icon = "fleet", title = "Flotten", text = "Schiffe bauen, Expeditionen starten, Warptunnel nutzen.")
                    Spacer(Modifier.height(8.dp))
                    Perk(icon = "alliance", title = "Allianzen", text = "Mit anderen Spielern verbünden und gemeinsam aufsteigen.")
                }
            }
        }

        // This fixed 1dp rule separates the halves, and the weighted halves share whatever width
        // is left after it.
        Box(Modifier.width(1.dp).fillMaxHeight().background(Si.line))

        // ---------- Form ----------
        Column(
            Modifier
                .weight(0.9f)
                .fillMaxHeight()
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 32.dp, vertical = 22.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            // The inner column fills the form half up to 400dp and is centered by the outer
            // CenterHorizontally, so on wide screens the fields do not stretch. In the outer
            // column, imePadding comes before verticalScroll so the keyboard inset shrinks the
            // scroll viewport, and the padding after it scrolls along with the content.
            Column(Modifier.widthIn(max = 400.dp).fillMaxWidth()) {
                // ---- Account bestätigen ----
                // Also while the success shows: the VM drops the token once the account is active.
                if (verifyToken != null || verifySuccess != null) {
                    // The panel sits above the tabs and shows in both login and register mode.
                    Text("E-Mail bestätigen", style = SiType.title)
                    Spacer(Modifier.height(4.dp))
                    Text("Bestätige deine Adresse, um dein Konto zu aktivieren.", style = SiType.small)
                    Spacer(Modifier.height(16.dp))
                    // The error and success flashes both dismiss through clearVerifyFeedback, and
                    // both are drawn if the VM sets both values.
                    verifyError?.let {
                        SiFlash(text = it, tone = Tone.Danger, onDismiss = vm::clearVerifyFeedback)
                        Spacer(Modifier.height(10.dp))
                    }
                    verifySuccess?.let {
                        SiFlash(text = it, tone = Tone.Ok, onDismiss = vm::clearVerifyFeedback)
                        Spacer(Modifier.height(10.dp))
                    }
                    // While verifyLoading is true, the button shows the busy label and is
                    // disabled, so verifyEmail cannot be triggered again during a running check.
                    val verifyLabel = if (verifyLoading) "Prüfe …" else "Jetzt bestätigen"
                    SiButton(verifyLabel, vm::verifyEmail, Modifier.fillMaxWidth(), BtnKind.Primary, enabled = !verifyLoading)
                    Spacer(Modifier.height(18.dp))
                }

                // Switching tabs in either direction calls clearRegisterFeedback. Login feedback
                // is left untouched here.
                Segmented(
                    options = listOf("login" to "Anmelden", "register" to "Registrieren"),
                    selected = mode,
                    onSelect = { mode = it; vm.clearRegisterFeedback() },
                )
                Spacer(Modifier.height(16.dp))

                if (mode == "login") {
                    // vm::login is passed as a reference, so LoginForm hands over the user and
                    // password strings exactly as typed.
                    LoginForm(loginLoading, loginError, vm::login)
                    // Google-Login, falls aktiviert.
                    if (googleLoginEnabled) GoogleSignInSection(vm, loginLoading)
                } else {
                    RegisterForm(
                        loading = regLoading,
                        error = regError,
                        success = regSuccess,
                        onRegister = vm::register,
                        onBackToLogin = { mode = "login" },
                    )
                    // In the register tab, the Google section gets regLoading, so its busy state
                    // follows registration rather than login.
                    if (googleLoginEnabled) GoogleSignInSection(vm, regLoading)
                }

                Spacer(Modifier.height(18.dp))
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
                    Text("v1.0.1 · Querformat", style = SiType.tiny)
                }
            }
        }
    }

    // Dialog für den laufenden Google-Anmeldeschritt
    googleStep?.let {
        // The dialog is placed outside the Row, so it shows over either tab. Its loading flag
        // always follows loginLoading, whatever mode is active.
        GoogleStepDialog(step = it, loading = loginLoading, vm = vm)
    }
}

/**
 * Perk draws one hero feature row: a 16dp gold icon, then a title above a short text. The 440dp
 * cap makes long texts wrap instead of spanning the whole hero.
 */
@Composable
private fun Perk(icon: String, title: String, text: String) {
    Row(
        Modifier.widthIn(max = 440.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(Si.bg.copy(alpha = 0.6f))
            .border(1.dp, Si.line, RoundedCornerShape(10.dp))
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SiIcon(icon, color = Si.gold, size = 16.dp)
        Spacer(Modifier.width(10.dp))
        Column {
            Text(title, style = SiType.body.copy(fontSize = 13.sp))
            Text(text, style = SiType.small)
        }
    }
}

@Composable
private fun LoginForm(loading: Boolean, error: String?, onLogin: (String, String) -> Unit) {
    // user survives recreation through rememberSaveable. pass uses plain remember, so it is empty
    // again after a configuration change such as rotation.
    var user by rememberSaveable(init = LoginFormUserState)
    var pass by remember { mutableStateOf("") }
    // show stays a MutableState object rather than a delegated var, so the same object can be
    // handed to VisibilityToggle and read through show.value.
    val show = remember { mutableStateOf(false) }

    Text("Willkommen zurück, Commander.", style = SiType.small)
    Spacer(Modifier.height(12.dp))
    // No onDismiss is passed here, so the flash is shown for as long as the error parameter is
    // non-null.
    if (error != null) {
        SiFlash(text = error, tone = Tone.Danger)
        Spacer(Modifier.height(12.dp))
    }

    SiField(value = user, onChange = { user = it }, label = "Benutzername")
    Spacer(Modifier.height(12.dp))
    // hidden is the inverse of show. With show false, the text is masked and the icon is "eye" in
    // Si.muted; with show true, the text is plain and the icon is "eye-off" in Si.gold.
    SiField(
        value = pass, onChange = { pass = it }, label = "Passwort",
        keyboardType = KeyboardType.Password, hidden = !show.value,
        trailingIcon = {
            SiIcon(
                name = if (show.value) "eye-off" else "eye",
                color = if (show.value) Si.gold else Si.muted,
                size = 18.dp,
                modifier = Modifier.clickable(onClick = VisibilityToggle(show)),
            )
        },
    )
    Spacer(Modifier.height(16.dp))
    // The button needs a non-blank user name but only a non-empty password. For example, user "  "
    // keeps it disabled, while pass " " counts as filled. Both values are sent untrimmed.
    SiButton(
        label = if (loading) "Verbinde …" else "Login",
        onClick = { onLogin(user, pass) },
        modifier = Modifier.fillMaxWidth().height(48.dp),
        kind = BtnKind.Primary,
        enabled = !loading && user.isNotBlank() && pass.isNotEmpty(),
    )
}

@Composable
private fun RegisterForm(
    loading: Boolean,
    error: String?,
    success: String?,
    onRegister: (String, String, String, String) -> Unit,
    onBackToLogin: () -> Unit,
) {
    // user and mail survive recreation through rememberSaveable. Both password fields use plain
    // remember and start empty again after a configuration change.
    var user by rememberSaveable(init = RegisterFormUserState)
    var mail by rememberSaveable(init = RegisterFormMailState)
    var pass by remember { mutableStateOf("") }
    var pass2 by remember { mutableStateOf("") }

    // The error and success flashes stack on top of each other. When success is set, the early
    // return below skips all inputs.
    if (error != null) {
        SiFlash(text = error, tone = Tone.Danger)
        Spacer(Modifier.height(10.dp))
    }
    if (success != null) {
        // Nach erfolgreicher Registrierung nur noch den Weg zurück zum Login anbieten.
        SiFlash(text = success, tone = Tone.Ok)
        Spacer(Modifier.height(10.dp))
        SiButton("Zum Login", onBackToLogin, Modifier.fillMaxWidth(), BtnKind.Muted)
        // The state holders above already ran on this pass, so the typed user name and mail are
        // kept while the success view shows, and they reappear if success is cleared.
        return
    }

    // Each row splits its width equally between two fields, with a 10dp gap between them.
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        SiField(user, { user = it }, Modifier.weight(1f), "Benutzername")
        SiField(mail, { mail = it }, Modifier.weight(1f), "E-Mail", keyboardType = KeyboardType.Email)
    }
    Spacer(Modifier.height(10.dp))
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        SiField(pass, { pass = it }, Modifier.weight(1f), "Passwort", keyboardType = KeyboardType.Password, hidden = true)
        SiField(pass2, { pass2 = it }, Modifier.weight(1f), "Wiederholen", keyboardType = KeyboardType.Password, hidden = true)
    }
    Spacer(Modifier.height(14.dp))
    // All four strings go to onRegister exactly as typed. The button is enabled only when nothing
    // is loading, user and mail are not blank, and pass is not empty.
    SiButton(
        label = if (loading) "Sende …" else "Konto erstellen",
        onClick = { onRegister(user, mail, pass, pass2) },
        modifier = Modifier.fillMaxWidth().height(46.dp),
        kind = BtnKind.Primary,
        enabled = !loading && user.isNotBlank() && mail.isNotBlank() &&
            pass.isNotEmpty(),
    )
}
