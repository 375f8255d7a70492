package com.obrevia.myfancynotifer

import android.content.Context
import android.graphics.Color
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.obrevia.myfancynotifer.util.DeviceRegistrar
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
class ConversationsTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    private lateinit var token: String
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before
    fun sendAndLaunch() {
        NotifierStub.use()
        token = DeviceRegistrar.getToken(ApplicationProvider.getApplicationContext<Context>())
        NotifierStub.send(token, "první")
        NotifierStub.send(token, "druhá")
        NotifierStub.send(token, "ahoj", from = "127.0.0.2")
        scenario = ActivityScenario.launch(MainActivity::class.java)
        composeRule.awaitText("Nepřečtené: 2")
    }

    @After
    fun close() = scenario.close()

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun listShowsOneRowPerAddressAndPullingDownFetches() {
        composeRule.onNodeWithText("127.0.0.1").assertExists()
        composeRule.onNodeWithText("druhá").assertExists()
        composeRule.onNodeWithText("Nepřečtené: 1").assertExists()

        NotifierStub.send(token, "nová", from = "127.0.0.2")
        // While the server holds its answer, the pulled-down indicator stays shown.
        NotifierStub.hold(true)
        try {
            composeRule.onRoot().performTouchInput { swipeDown() }
            composeRule.waitForIdle()
            assertTrue(indicatorShown())
        } finally {
            NotifierStub.hold(false)
        }
        composeRule.awaitText("nová")
        composeRule.waitUntil(5_000) { !indicatorShown() }
        composeRule.onAllNodesWithText("Nepřečtené: 2").assertCountEquals(2)
    }

    /** The refresh indicator is the only pure white at the top of the screen. */
    private fun indicatorShown(): Boolean {
        val image = composeRule.onRoot().captureToImage().asAndroidBitmap()
        return (0 until image.height / 2).any { image.getPixel(image.width / 2, it) == Color.WHITE }
    }

    @Test
    fun threadReportsItsUnreadMessagesReadAndDeletes() {
        composeRule.onNodeWithText("127.0.0.1").performClick()
        composeRule.awaitServer(token) { it.split("\"read\":true").size == 3 }

        composeRule.onAllNodesWithText("Smazat")[1].performClick()
        composeRule.awaitText("druhá", present = false)
        composeRule.onNodeWithText("první").assertExists()
        composeRule.awaitServer(token) { "\"deleted\":true" in it }

        composeRule.onNodeWithContentDescription("Zpět").performClick()
        composeRule.awaitText("Nepřečtené: 0")
        composeRule.onNodeWithText("první").assertExists()
    }
}
