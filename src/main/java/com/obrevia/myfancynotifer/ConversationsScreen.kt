package com.obrevia.myfancynotifer

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.obrevia.myfancynotifer.model.Message

/**
 * One row per sender address: the address, its newest message and the number of unread ones.
 * Pulling the list down calls onRefresh.
 */
@Composable
fun ConversationsScreen(
    messages: List<Message>,
    onSelectConversation: (String) -> Unit,
    onRefresh: () -> Unit,
    isRefreshing: Boolean
) {
    // Messages come in the order the server received them, so the last one is the newest.
    val conversations = messages.groupBy { it.ip }.toList()

    SwipeRefresh(
        state = rememberSwipeRefreshState(isRefreshing),
        onRefresh = onRefresh,
        modifier = Modifier.fillMaxSize()
    ) {
        // The bottom padding keeps the last row clear of the token drawn over the list.
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
            contentPadding = PaddingValues(bottom = 48.dp)
        ) {
            items(conversations) { (ip, thread) ->
                val unread = thread.count { !it.read }
                Spacer(Modifier.height(6.dp))
                // Nepřečtené konverzace jsou tučné a výrazněji podbarvené
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onSelectConversation(ip) },
                    colors = CardDefaults.cardColors(
                        containerColor = if (unread > 0) Color(0xFF55CDFF) else Color(0xFFE3F2FD)
                    ),
                    elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
                ) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        Text(
                            text = ip,
                            fontWeight = if (unread > 0) FontWeight.Bold else FontWeight.Normal
                        )
                        Spacer(Modifier.height(4.dp))
                        Text(text = thread.last().msg, maxLines = 1)
                        Text(
                            text = "Nepřečtené: $unread",
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            }
        }
    }
}
