/*
 * Request body that Gson serializes as an object holding an ids array.
 */
package com.obrevia.myfancynotifer.network

data class IdRequest(
    val ids: List<Int>
)
