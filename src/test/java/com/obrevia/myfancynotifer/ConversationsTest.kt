package com.obrevia.myfancynotifer

import android.content.Context
import androidx.compose.ui.test.assertCountEquals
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
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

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
    fun listShowsOneRowPerAddressAndPullingDownFetches() {
        composeRule.onNodeWithText("127.0.0.1").assertExists()
        composeRule.onNodeWithText("druhá").assertExists()
        composeRule.onNodeWithText("Nepřečtené: 1").assertExists()

        NotifierStub.send(token, "nová", from = "127.0.0.2")
        composeRule.onRoot().performTouchInput { swipeDown() }
        composeRule.awaitText("nová")
        composeRule.onAllNodesWithText("Nepřečtené: 2").assertCountEquals(2)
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
