package com.obrevia.myfancynotifer.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.obrevia.myfancynotifer.model.Message

/** Holds the fetched messages as Compose state, so every change recomposes their readers. */
class MessageViewModel : ViewModel() {
    var messages by mutableStateOf<List<Message>>(emptyList())
        private set

    fun updateMessages(list: List<Message>) {
        messages = list
    }
}
