package com.obrevia.myfancynotifer

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.obrevia.myfancynotifer.util.DeviceRegistrar
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    @Test
    fun startShowsSplashThenMainScreenWithTheSameTokenOnEachLaunch() {
        NotifierStub.use()
        val token = DeviceRegistrar.getToken(ApplicationProvider.getApplicationContext<Context>())
        NotifierStub.send(token, "ahoj")
        repeat(2) {
            ActivityScenario.launch(MainActivity::class.java).use {
                composeRule.mainClock.autoAdvance = false
                composeRule.onNodeWithText("MyFancyNotifer").assertExists()
                composeRule.mainClock.autoAdvance = true
                composeRule.awaitText("127.0.0.1")
                composeRule.onNodeWithText("MyFancyNotifer").assertDoesNotExist()
                composeRule.onNodeWithText("\u2022".repeat(24)).performClick()
                composeRule.onNodeWithText(token).assertExists()
            }
        }
    }
}
