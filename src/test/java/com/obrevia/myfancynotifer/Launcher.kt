package com.obrevia.myfancynotifer

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.obrevia.myfancynotifer.util.DeviceRegistrar
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app under Robolectric, its host here; not part of the default test run:
 * mvn -B -q test -Dtest=Launcher -Dapi.baseUrl=http://127.0.0.1:8080/ -Dlauncher.seconds=60
 * Prints the device token, then the screen's text whenever it changes, and at the end writes
 * target/screenshot.png.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Launcher {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    @Test
    fun run() {
        println("Token: " + DeviceRegistrar.getToken(composeRule.activity))
        val end = System.currentTimeMillis() + 1000 * System.getProperty("launcher.seconds", "60").toLong()
        var shown = ""
        while (System.currentTimeMillis() < end) {
            Thread.sleep(250)
            composeRule.mainClock.advanceTimeBy(250)
            composeRule.waitForIdle()
            val text = composeRule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
                .fetchSemanticsNodes().flatMap { it.config[SemanticsProperties.Text] }.joinToString(" | ")
            if (text != shown) println("Screen: $text")
            shown = text
        }
        File("target/screenshot.png").outputStream().use {
            composeRule.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        println("Screenshot: target/screenshot.png")
    }
}
