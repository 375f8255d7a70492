/*
 * OkHttp interceptor that adds the stored device token as a token query parameter to every
 * outgoing request before passing it down the chain.
 */
package com.obrevia.myfancynotifer.network

import android.content.Context
import com.obrevia.myfancynotifer.util.DeviceRegistrar
import okhttp3.Interceptor
import okhttp3.Response

class TokenInterceptor(private val context: Context) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        // The token is looked up on every request rather than once, so a token saved after the
        // client was built is still used.
        val token = DeviceRegistrar.getToken(context)

        // Přidá token jako query parametr ke každému požadavku
        val url = original.url.newBuilder()
            .addQueryParameter("token", token)
            .build()

        // OkHttp requests are immutable, so a copy carrying the new URL is built and sent on.
        val request = original.newBuilder().url(url).build()
        return chain.proceed(request)
    }
}
