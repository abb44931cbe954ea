package com.zalnoto.imperium

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.zalnoto.imperium.ui.GameShell
import com.zalnoto.imperium.ui.screens.LoginScreen
import com.zalnoto.imperium.ui.theme.StarTheme
import com.zalnoto.imperium.vm.AppScreen
import com.zalnoto.imperium.vm.AppViewModel
import com.zalnoto.imperium.vm.BackPressAction

/** Start der App: zeigt Login oder Spiel, je nach vm.screen. */
class MainActivity : ComponentActivity() {
    private val vm by viewModels<AppViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // zalnoto://verify und zalnoto://invite, only on a fresh start (not again after a recreation)
        if (savedInstanceState == null) vm.handleDeepLink(intent?.data)
        // Back closes the topmost overlay or goes back one page; only the VM's exit answer ends
        // the activity.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (vm.handleBackPress() == BackPressAction.REQUEST_EXIT) finish()
            }
        })
        setContent {
            StarTheme {
                val screen by vm.screen.collectAsState()
                when (screen) {
                    AppScreen.Login -> LoginScreen(vm)
                    AppScreen.Game -> GameShell(vm)
                }
            }
        }
    }

    // singleTop: a deep link to the running activity arrives here.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        vm.handleDeepLink(intent.data)
    }

    override fun onStart() {
        super.onStart()
        vm.setForeground(true)
    }

    override fun onStop() {
        vm.setForeground(false)
        super.onStop()
    }
}
