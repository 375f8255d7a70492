package com.obrevia.myfancynotifer

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.obrevia.myfancynotifer.notification.NotificationUtils
import com.obrevia.myfancynotifer.util.DeviceRegistrar
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class NotificationsTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun fetchedMessagesArePostedByKeywordAndReportedDelivered() {
        NotifierStub.use()
        val token = DeviceRegistrar.getToken(context)
        NotifierStub.send(token, "ALERT disk full", from = "127.0.0.2")
        NotifierStub.send(token, "ahoj")
        val system = context.getSystemService(NotificationManager::class.java)!!
        val manager = shadowOf(system)

        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.onActivity {
                val asked = shadowOf(it).lastRequestedPermission.requestedPermissions
                assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), asked.toList())
            }
            composeRule.waitUntil(5_000) { composeRule.waitForIdle(); manager.allNotifications.size == 2 }
            composeRule.awaitServer(token) { it.split("\"delivered\":true").size == 3 }
            val byChannel = manager.allNotifications.associateBy { it.channelId }
            assertEquals("127.0.0.2", byChannel.getValue("alert_channel").extras.getString(Notification.EXTRA_TITLE))
            assertEquals("127.0.0.1", byChannel.getValue("default_channel").extras.getString(Notification.EXTRA_TITLE))
            val tap = shadowOf(byChannel.getValue("alert_channel").contentIntent).savedIntent
            assertEquals(MainActivity::class.java.name, tap.component!!.className)

            // A later fetch posts only what is not yet delivered.
            system.cancelAll()
            NotifierStub.send(token, "třetí")
            composeRule.onRoot().performTouchInput { swipeDown() }
            composeRule.waitUntil(5_000) { composeRule.waitForIdle(); manager.allNotifications.isNotEmpty() }
            assertEquals(listOf("třetí"), manager.allNotifications.map { it.extras.getString(Notification.EXTRA_TEXT) })
        }
    }

    @Test
    fun channelFollowsTheFirstKeywordInBranchOrderIgnoringCase() {
        assertEquals("alert_channel", NotificationUtils.getChannelIdForMessage(context, "system alert"))
        assertEquals("reminder_channel", NotificationUtils.getChannelIdForMessage(context, "Reminder: SYSTEM"))
        assertEquals("system_channel", NotificationUtils.getChannelIdForMessage(context, "System update"))
        assertEquals("default_channel", NotificationUtils.getChannelIdForMessage(context, "ahoj"))
    }
}
