package com.zalnoto.imperium.ui.components

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

// =====================================================================
//   Ponte JS ⇄ Kotlin
// =====================================================================

/**
 * Recebe os eventos da página (vinda de outra thread do WebView) e os entrega
 * na thread principal — os callbacks mexem em estado Compose. Todos os métodos
 * expostos ao JS vivem aqui.
 */
internal class GalaxyBridge(
    private val onReady: () -> Unit,
    private val onSelect: (Int) -> Unit,
    private val onSector: (String) -> Unit,
    private val onFail: (String) -> Unit,
) {
    /**
     * Callbacks run on the main thread in the order the page called them, and never inside the JS
     * call itself.
     */
    private val main = Handler(Looper.getMainLooper())

    @JavascriptInterface fun ready() { main.post { onReady() } }

    /**
     * The index is passed on unchecked, and galaxy3dCellAt drops values that are out of range.
     */
    @JavascriptInterface fun select(index: Int) { main.post { onSelect(index) } }

    @JavascriptInterface fun sector(dir: String) { main.post { onSector(dir) } }

    @JavascriptInterface fun fail(reason: String) { main.post { onFail(reason) } }
}
