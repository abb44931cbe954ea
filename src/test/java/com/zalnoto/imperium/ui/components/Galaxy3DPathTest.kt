/*
 * Checks galaxy3dAssetPath, which maps a request's host and path into the galaxy3d asset folder by
 * dropping the leading slash. Only the fixed host and paths below /galaxy3d/ are mapped. Another
 * host, a null, the bare prefix or any path containing .. gives null.
 */
package com.zalnoto.imperium.ui.components

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class Galaxy3DPathTest {
    private val host = "appassets.androidplatform.net"

    @Test fun pathUnderPrefixMapsToAssetFolder() {
        assertEquals("galaxy3d/index.html", galaxy3dAssetPath(host, "/galaxy3d/index.html"))
        assertEquals("galaxy3d/js/app.js", galaxy3dAssetPath(host, "/galaxy3d/js/app.js"))
    }

    @Test fun otherHostOrPrefixIsRefused() {
        assertNull(galaxy3dAssetPath("example.com", "/galaxy3d/index.html"))
        assertNull(galaxy3dAssetPath(null, "/galaxy3d/index.html"))
        assertNull(galaxy3dAssetPath(host, "/galaxy3d"))
        assertNull(galaxy3dAssetPath(host, "/img/ui/x.webp"))
        assertNull(galaxy3dAssetPath(host, null))
    }

    @Test fun dotDotIsRefused() {
        assertNull(galaxy3dAssetPath(host, "/galaxy3d/../secret.txt"))
        assertNull(galaxy3dAssetPath(host, "/galaxy3d/a..b.js"))
    }
}
