/*
 * Declares the suspend Retrofit calls to the message backend. Each call takes the device token as
 * a query parameter, and the mark calls send their ids as a JSON body.
 */
package com.obrevia.myfancynotifer.network

import com.obrevia.myfancynotifer.model.FetchResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {

    @GET("v1/fetchMessage.php")
    suspend fun fetchMessages(
        @Query("token") token: String
    ): FetchResponse

    @POST("v1/markAsDelivered.php")
    suspend fun markAsDelivered(
        @Query("token") token: String,
        @Body ids: IdRequest
    ): MarkReadResponse

    @POST("v1/markAsRead.php")
    suspend fun markAsRead(
        @Query("token") token: String,
        @Body ids: IdRequest
    ): MarkReadResponse

    /**
     * Unlike the other mark calls, the body here is a single bare Int, which Gson writes as a
     * plain JSON number.
     */
    @POST("v1/markAsDeleted.php")
    suspend fun markAsDeleted(
        @Query("token") token: String,
        @Body id: Int
    ): MarkReadResponse
}
