/*
 * Reply from the mark endpoints, parsed into a status text and an updated count.
 */
package com.obrevia.myfancynotifer.network

data class MarkReadResponse(
    val status: String,
    val updated: Int
)
