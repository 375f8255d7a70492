/*
 * Shows a notification for a backend message and reports that message as delivered.
 * showNotification picks a channel from keywords in the text and makes sure that channel is
 * registered. It then builds a notification that opens MainActivity when tapped, starts a
 * background call to mark the id as delivered, and posts the notification under that id.
 * createdChannels lives as long as the process, so the system is asked about each channel id at
 * most once per run.
 */
package com.obrevia.myfancynotifer.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import com.obrevia.myfancynotifer.MainActivity
import com.obrevia.myfancynotifer.network.ApiClient
import com.obrevia.myfancynotifer.network.IdRequest
import com.obrevia.myfancynotifer.util.DeviceRegistrar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object NotificationUtils {
    /**
     * Channel ids already known to be registered during this process, used to skip repeat checks
     * with the NotificationManager.
     */
    private val createdChannels = mutableSetOf<String>()
    // Pomocná funkce pro vytvoření kanálu, pokud ještě neexistuje
    private fun ensureChannelExists(context: Context, channelId: String, channelName: String, importance: Int
    ) {
        if (createdChannels.contains(channelId)) return // už máme zaregistrováno
        val manager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels persist on the system across restarts, so a channel from an earlier run is
        // reused. Its importance cannot be changed by creating it again.
        if (manager.getNotificationChannel(channelId) == null) {
            val channel =
                NotificationChannel(channelId, channelName, importance)
            manager.createNotificationChannel(channel)
        }
        createdChannels.add(channelId)
    }

    /**
     * Keywords are checked in order, ignoring case, and the first match wins. For example, "Alert:
     * reminder" goes to alert_channel, and text with none of the keywords goes to default_channel.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun getChannelIdForMessage(context: Context, message: String): String {
        return when {
            message.contains("ALERT", ignoreCase = true) -> {
                val id = "alert_channel"
                ensureChannelExists(context, id, "Důležitá upozornění", NotificationManager.IMPORTANCE_HIGH)
                id
            }
            message.contains("REMINDER", ignoreCase = true) -> {
                val id = "reminder_channel"
                ensureChannelExists(context, id, "Připomenutí", NotificationManager.IMPORTANCE_DEFAULT)
                id
            }
            message.contains("SYSTEM", ignoreCase = true) -> {
                val id = "system_channel"
                ensureChannelExists(context, id, "Systémové zprávy", NotificationManager.IMPORTANCE_LOW)
                id
            }
            else -> {
                val id = "default_channel"
                ensureChannelExists(context, id, "Obecné zprávy", NotificationManager.IMPORTANCE_DEFAULT)
                id
            }
        }
    }

    /**
     * The id is both the backend message id reported as delivered and the notification id, so
     * showing the same id again replaces the earlier notification.
     */
    fun showNotification(context: Context, title: String, message: String, id: Int) {
        val channelId = getChannelIdForMessage(context, message)

        val manager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Intent, který po kliknutí otevře hlavní aktivitu
        val intent = Intent(context, MainActivity::class.java).apply {
            // A tap starts MainActivity in a new task and clears any existing task.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }

        // Request code 0 and the same intent are used every time, so all notifications share one
        // PendingIntent.
        val pendingIntent = android.app.PendingIntent.getActivity(
            context,
            0,
            intent,
            android.app.PendingIntent.FLAG_UPDATE_CURRENT or android.app.PendingIntent.FLAG_IMMUTABLE
        )

        val builder = NotificationCompat.Builder(context, channelId)
            .setContentTitle(title)
            .setContentText(message)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentIntent(pendingIntent) // ← Klíčový řádek
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setVibrate(longArrayOf(0, 250, 250, 250))

        // 🔔 Při zobrazení zprávy odeslat deliver na backend
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val token = DeviceRegistrar.getToken(context)
                val req = IdRequest(listOf(id))
                ApiClient.retrofit.markAsDelivered(token, req)
            } catch (e: Exception) {
                Log.e("NotificationUtils", "markAsDelivered selhalo: ${e.message}")
            }
        }

        // Posting happens right after the coroutine is launched, not after the backend call
        // finishes.
        manager.notify(id, builder.build())
        Log.d("NotificationUtils", "Zobrazuji notifikaci ID: $id - $message")
    }
}
