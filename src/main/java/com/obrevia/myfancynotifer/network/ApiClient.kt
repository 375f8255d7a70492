/*
 * Builds the one ApiService that the app uses. init wraps an OkHttp client that logs whole request
 * and response bodies and adds the device token to each call. retrofit throws if it is read before
 * init has run.
 */
package com.obrevia.myfancynotifer.network

import android.content.Context
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {

    lateinit var retrofit: ApiService
        private set

    fun init(context: Context) {
        val logging = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BODY
        }

        val client = OkHttpClient.Builder()
            .addInterceptor(logging)
            .addInterceptor(TokenInterceptor(context))
            .build()

        retrofit = Retrofit.Builder()
            .baseUrl(System.getProperty("api.baseUrl", "https://api.notifier.example/")) // ← tady patří základní url
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()
            .create(ApiService::class.java)
    }
}
