package com.obrevia.myfancynotifer.model

/**
 * One message the server holds for this device; Gson fills it from the JSON keys of the same
 * names. Conversations are grouped by ip, the sender's address.
 */
data class Message(
    val id: Int,
    val ip: String,
    val msg: String,
    val created: String,
    val delivered: Boolean,
    val read: Boolean,
    val deleted: Boolean
)
