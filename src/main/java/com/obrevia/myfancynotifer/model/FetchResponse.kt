package com.obrevia.myfancynotifer.model

/** Body of v1/fetchMessage.php. */
data class FetchResponse(
    val messages: List<Message>
)
