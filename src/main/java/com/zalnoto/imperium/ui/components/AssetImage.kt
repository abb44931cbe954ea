/*
 * Loads images from the app assets and builds tiles and planet orbs on top of that loader.
 * AssetImage decodes the file itself; ImageTile layers it under a gradient and the caller's
 * content; PlanetOrb clips it into a circle with an optional ring. A missing or unreadable file
 * never fails: the image is simply left out, and the background colors below it show.
 */
package com.zalnoto.imperium.ui.components

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.zalnoto.imperium.ui.theme.Si

/** Bild aus den App-Assets (Pfad wie von [Img]); fehlt die Datei, bleibt die Fläche leer. */
@Composable
fun AssetImage(path: String?, modifier: Modifier = Modifier, alignment: Alignment = Alignment.Center) {
    // Assets come from the current context, so the path is relative to the app's assets folder.
    val assets = LocalContext.current.assets
    // The decoded bitmap is remembered per path. A failure is remembered as null too, so a bad
    // path is not retried until the path changes. Decoding runs during composition.
    val bmp = remember(path) {
        // runCatching turns a missing file or an I/O error into null. decodeStream returning null
        // for undecodable data gives null as well.
        path?.let { p -> runCatching { assets.open(p).use { BitmapFactory.decodeStream(it) }?.asImageBitmap() }.getOrNull() }
    } ?: return
    Image(bmp, null, modifier, alignment = alignment, contentScale = ContentScale.Crop)
}

/** Bildkopf einer Kachel; scrim dunkelt den unteren Rand für Text ab. */
@Composable
fun ImageTile(image: String?, modifier: Modifier = Modifier, scrim: Color, height: Dp, content: @Composable BoxScope.() -> Unit) {
    // The dark space0 background shows whenever the image is absent.
    Box(modifier.fillMaxWidth().height(height).background(Si.space0)) {
        AssetImage(image, Modifier.fillMaxSize())
        // Children of a Box stack in order, so this gradient lies over the image. It runs from
        // transparent at the top to scrim at the bottom.
        Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color.Transparent, scrim))))
        // Content comes last, so text sits on top of both image and scrim.
        content()
    }
}

/** Planet als Kugel (Bild nach Id); active hebt ihn mit Goldring hervor. */
@Composable
fun PlanetOrb(planetId: Int, size: Dp, color: Color = Si.steel2, ring: Dp = 0.dp, active: Boolean = false) {
    // An active orb always gets a ring. For example, active with ring 0 gives 1.5dp in gold;
    // inactive with ring 2dp gives 2dp in color; inactive with ring 0 gives no border.
    val r = if (active && ring == 0.dp) 1.5.dp else ring
    // The 30%-alpha fill shows through where the planet image is missing.
    Box(
        Modifier.size(size).clip(CircleShape).background(color.copy(alpha = 0.3f))
            .then(if (r > 0.dp) Modifier.border(r, if (active) Si.gold else color, CircleShape) else Modifier),
    ) { AssetImage(Img.planet(planetId), Modifier.fillMaxSize()) }
}
