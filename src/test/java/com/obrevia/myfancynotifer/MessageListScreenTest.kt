package com.obrevia.myfancynotifer

import android.content.Context
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.obrevia.myfancynotifer.network.ApiClient
import com.obrevia.myfancynotifer.util.DeviceRegistrar
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MessageListScreenTest {
    @get:Rule
    val composeRule = createComposeRule()

    @Test
    fun listShowsFetchedMessagesAndATapMarksOneRead() {
        NotifierStub.use()
        val context = ApplicationProvider.getApplicationContext<Context>()
        ApiClient.init(context)
        val token = DeviceRegistrar.getToken(context)
        NotifierStub.send(token, "zpráva")

        composeRule.setContent { MessageListScreen() }
        composeRule.awaitText("zpráva")
        composeRule.onNodeWithText("zpráva").performClick()
        composeRule.awaitServer(token) { "\"read\":true" in it }
    }
}
