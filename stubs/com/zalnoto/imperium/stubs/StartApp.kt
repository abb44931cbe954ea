// The start command (README), not part of the app: starts the stand-in game server on loopback,
// launches MainActivity under Robolectric, prints the texts on screen and writes target/screen.png.
// Run: mvn -q test -Dtest=StartApp [-Dstart.link=zalnoto://…] [-Dstart.login=NAME:PASSWORD] [-Dstart.nav=LABEL]
package com.zalnoto.imperium.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import com.zalnoto.imperium.AppDriver
import java.io.FileOutputStream
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land", shadows = [StandInCredentialManager::class])
class StartApp {
    @Test fun start() {
        GameServer.start()
        System.getProperty("start.google")?.let { StandInCredentialManager.account = it }
        val login = System.getProperty("start.login")?.split(":", limit = 2)
        login?.let { (name, pw) -> if (GameServer.world.player(name) == null) GameServer.world.createPlayer(name, pw) }
        val app = AppDriver(System.getProperty("start.link"))
        app.idle(1500)
        login?.let { (name, pw) ->
            app.type("Benutzername", name).type("Passwort", pw).click("Login")
            app.idle(2500)
        }
        System.getProperty("start.nav")?.let { app.click(it); app.idle(2500) }
        println("SCREEN TEXTS:")
        app.texts().forEach { println("  $it") }
        val v = app.activity.window.decorView
        val b = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        v.draw(Canvas(b))
        FileOutputStream("target/screen.png").use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("SCREENSHOT: target/screen.png (${v.width}x${v.height})")
    }
}
