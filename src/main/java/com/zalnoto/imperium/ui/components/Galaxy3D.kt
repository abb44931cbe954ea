package com.zalnoto.imperium.ui.components

import android.content.Context
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.google.gson.Gson
import com.zalnoto.imperium.data.GalaxyCell
import com.zalnoto.imperium.data.GalaxyState

private const val ASSET_HOST = "appassets.androidplatform.net"
private const val ASSET_PREFIX = "/galaxy3d/"
const val GALAXY3D_URL = "https://$ASSET_HOST$ASSET_PREFIX" + "index.html"

/** Faz JSON da matriz. */
fun galaxy3dPayload(d: GalaxyState): String = Gson().toJson(d)

/** Célula selecionada pela borda, ignorando índices que não existem. */
fun galaxy3dCellAt(d: GalaxyState, index: Int): GalaxyCell? = d.cells.getOrNull(index)

/** Borda "sector" → passo de setor (next +1, prev -1, qualquer outra coisa 0). */
fun galaxy3dSectorStep(dir: String): Int = when (dir) {
    "next" -> 1
    "prev" -> -1
    else -> 0
}

/**
 * Caminho de asset correspondente a uma URL do WebView, ou null se não for do
 * host do app. Barra a travessia (".." → null) para o app nunca servir nada
 * fora de `assets/galaxy3d`.
 */
fun galaxy3dAssetPath(host: String?, path: String?): String? {
    // The host must match exactly and the prefix keeps its trailing slash, so "/galaxy3d" without
    // it also returns null.
    if (host != ASSET_HOST || path == null || !path.startsWith(ASSET_PREFIX)) return null
    // Any "..", even inside a file name such as "a..b.js", is refused, so a path like
    // "/galaxy3d/../x" can never leave the folder.
    if (path.contains("..")) return null
    // Example: "/galaxy3d/js/app.js" becomes "galaxy3d/js/app.js", a path relative to the assets
    // root.
    return "galaxy3d/" + path.removePrefix(ASSET_PREFIX)
}

/**
 * Only the text after the last dot counts, and case is ignored ("APP.JS" maps to JavaScript).
 * Unknown types fall back to a generic byte stream.
 */
private fun mimeOf(path: String): String =
    when (path.substringAfterLast('.').lowercase()) {
        "html" -> "text/html"
        "js", "mjs" -> "text/javascript"
        "css" -> "text/css"
        "webp" -> "image/webp"
        "png" -> "image/png"
        else -> "application/octet-stream"
    }

/**
 * WebView do globo: serve `galaxy3d/…` dos assets (via [galaxy3dAssetPath]) e entrega
 * [lastPayload] à página (`siRender(json)`) assim que ela chamou `SiApp.ready()`.
 */
class Galaxy3DHost(context: Context) {
    val web = WebView(context)
    var ready = false
    var lastPayload: String? = null

    init {
        web.settings.javaScriptEnabled = true
        web.webViewClient = object : WebViewClient() {
            override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
                val path = galaxy3dAssetPath(request.url.host, request.url.path) ?: return null
                return runCatching { WebResourceResponse(mimeOf(path), "UTF-8", web.context.assets.open(path)) }.getOrNull()
            }
        }
    }

    /** Before ready (or without data) nothing happens; the ready callback pushes again. */
    fun push() {
        val p = lastPayload ?: return
        if (ready) web.evaluateJavascript("window.siRender && siRender($p)", null)
    }
}

// =====================================================================
//   Composable
// =====================================================================

/**
 * Hospeda o globo 3D numa WebView, com a matriz do jogo injetada via ponte.
 *
 * A WebView é reutilizada entre recomposições (não recria): o hook
 * [AndroidView.update] só faz push da matriz nova.
 */
@Composable
fun Galaxy3DView(
    d: GalaxyState,
    onSelect: (GalaxyCell) -> Unit,
    onSector: (Int) -> Unit,
    onFail: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // Os callbacks são lidos via rememberUpdatedState para não recriar a
    // ponte (nem recarregar a página) quando as lambdas do chamador mudam.
    val dState by rememberUpdatedState(d)
    val onSelectState by rememberUpdatedState(onSelect)
    val onSectorState by rememberUpdatedState(onSector)
    val onFailState by rememberUpdatedState(onFail)
    // Payload calculado uma vez por matriz: o update() só faz push desta
    // referência, sem reserializar a cada recomposição.
    val payload = remember(d) { galaxy3dPayload(d) }

    // The payload is stored before loadUrl, so the push triggered by the page's ready call already
    // has data. Select indexes resolve against the latest matrix through dState.
    AndroidView(
        modifier = modifier,
        factory = { ctx ->
            val host = Galaxy3DHost(ctx)
            host.web.addJavascriptInterface(
                GalaxyBridge(
                    onReady = { host.ready = true; host.push() },
                    onSelect = { i ->
                        galaxy3dCellAt(dState, i)?.let { onSelectState(it) }
                    },
                    onSector = { dir ->
                        galaxy3dSectorStep(dir).let { if (it != 0) onSectorState(it) }
                    },
                    onFail = { why -> onFailState(why) },
                ),
                "SiApp",
            )
            host.web.tag = host
            host.lastPayload = payload
            host.web.loadUrl(GALAXY3D_URL)
            host.web
        },
        update = { web ->
            val host = web.tag as Galaxy3DHost
            host.lastPayload = payload
            host.push()
        },
        onRelease = { web ->
            web.stopLoading()
            web.removeJavascriptInterface("SiApp")
            web.destroy()
        },
    )
}
