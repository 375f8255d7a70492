package com.obrevia.myfancynotifer

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.obrevia.myfancynotifer.model.Message

/** The messages from one address, without deleted ones; opening it reports the unread ones read. */
@Composable
fun MessageThreadScreen(
    ipAddress: String,
    messages: List<Message>,
    onBack: () -> Unit,
    onMarkAsRead: (List<Int>) -> Unit,
    onMarkAsDeleted: (Int) -> Unit
) {
    val thread = messages.filter { it.ip == ipAddress && !it.deleted }
    val unreadIds = thread.filter { !it.read }.map { it.id }

    // Runs when the thread opens and again whenever its unread ids change (a new message).
    LaunchedEffect(unreadIds) {
        if (unreadIds.isNotEmpty()) onMarkAsRead(unreadIds)
    }

    Column(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack, content = ComposableSingletonsConversationScreenKt.backIcon)
            Text(text = ipAddress, style = MaterialTheme.typography.titleMedium)
        }
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            items(thread, key = { it.id }) { msg ->
                Spacer(Modifier.height(6.dp))
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(
                        containerColor = if (!msg.read) Color(0xFF55CDFF) else Color(0xFFE3F2FD)
                    ),
                    elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
                ) {
                    Row(
                        modifier = Modifier.padding(16.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                text = msg.msg,
                                fontWeight = if (!msg.read) FontWeight.Bold else FontWeight.Normal
                            )
                            Spacer(Modifier.height(4.dp))
                            Text(text = msg.created, style = MaterialTheme.typography.bodySmall)
                        }
                        TextButton(onClick = { onMarkAsDeleted(msg.id) }) {
                            Text("Smazat")
                        }
                    }
                }
            }
        }
    }
}
