package com.obrevia.myfancynotifer.util

import android.content.Context
import java.util.UUID

object DeviceRegistrar {
    /**
     * This device's token: created at random on the first call and kept in SharedPreferences,
     * which hold their values in memory, so later calls are cheap and return the same token.
     */
    @Synchronized
    fun getToken(context: Context): String {
        val prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE)
        return prefs.getString("token", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("token", it).apply() }
    }
}
