/*
 * Shows the messages the server holds for this device's token and keeps them current by loading on
 * entry, every 5 seconds, and on swipe-down. MessageListScreen holds the shared state: a coroutine
 * scope, the isRefreshing flag and the view model's message list. loadMessages replaces that list
 * with the server's copy and then clears the flag. Tapping an item first marks it read on the
 * server and only then sets its delivered flag in the local list. MessageItem styles each message
 * by that flag, and TokenDisplay keeps the token masked until tapped and copies it on long press.
 */
package com.obrevia.myfancynotifer

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.obrevia.myfancynotifer.model.Message
import com.obrevia.myfancynotifer.network.ApiClient
import com.obrevia.myfancynotifer.network.IdRequest
import com.obrevia.myfancynotifer.util.DeviceRegistrar
import com.obrevia.myfancynotifer.viewmodel.MessageViewModel
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun MessageListScreen(viewModel: MessageViewModel = viewModel()) {
    val context = LocalContext.current
    // The token is read on every recomposition and passed unchanged to every server call below.
    val token = DeviceRegistrar.getToken(context)
    val messages = viewModel.messages
    val coroutineScope = rememberCoroutineScope()
    // This one flag drives the swipe indicator: onRefresh sets it to true, and loadMessages always
    // sets it back to false in its finally block.
    val isRefreshing = remember { mutableStateOf(false) }
    val swipeRefreshState = rememberSwipeRefreshState(isRefreshing.value)

    // První načtení a pravidelné obnovení každých 5000 ms (5 s)
    LaunchedEffect(Unit) {
        // okamžitě při prvním vstupu
        loadMessages(coroutineScope, token, viewModel, isRefreshing)

        // The loop stops only when the effect is cancelled as the screen leaves composition.
        // loadMessages returns at once after launching, so the 5 s wait is counted from each
        // launch, and a request slower than 5 s can overlap the next one.
        while (true) {
            loadMessages(coroutineScope, token, viewModel, isRefreshing)
            delay(5000)
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp)
    ) {
        Spacer(Modifier.height(16.dp))

        // 1) Swipe-to-Refresh wrapper:
        SwipeRefresh(
            state = swipeRefreshState,
            onRefresh = {
                // nastavíme, že refresh probíhá
                isRefreshing.value = true
                // stáhne nové zprávy
                loadMessages(coroutineScope, token, viewModel, isRefreshing)
            },
            modifier = Modifier.weight(1f)
        ) {
            // 2) Seznam uvnitř swipeable boxu:
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // Items carry no key, so they are matched by position when the list is replaced.
                items(messages) { msg ->
                    Spacer(Modifier.height(6.dp))
                    MessageItem(
                        message = msg,
                        onClick = {
                            coroutineScope.launch {
                                // The local change runs only if markAsRead returns without
                                // throwing, so on a network error the message stays shown as
                                // undelivered.
                                try {
                                    // Označit na serveru jako přečtené
                                    ApiClient.retrofit.markAsRead(
                                        token,
                                        IdRequest(listOf(msg.id))
                                    )
                                    // Aktualizovat lokálně: delivered = true
                                    val oldList = viewModel.messages
                                    // The list is read again after the request finishes, so a
                                    // refresh that arrived in the meantime is kept. For ids
                                    // [1,2,3] with 2 tapped, the result is [1, 2 with
                                    // delivered=true, 3], with the same order and size.
                                    val newList = oldList.map {
                                        if (it.id == msg.id) it.copy(delivered = true) else it
                                    }
                                    viewModel.updateMessages(newList)
                                } catch (e: Exception) {
                                    // Failures are only printed; the user sees no message.
                                    e.printStackTrace()
                                }
                            }
                        }
                    )
                    Spacer(Modifier.height(5.dp))
                }
            }
        }

        // 3) Zobrazit token dole (není v Swipe-to-Refresh)
        TokenDisplay(token)
    }
}

/** Pomocná metoda pro načtení dat ze serveru a uložení do ViewModelu */
private fun loadMessages(
    scope: CoroutineScope,
    token: String,
    model: MessageViewModel,
    isRefreshing: MutableState<Boolean>
) {
    // The coroutine runs in the caller's remembered scope, so it is cancelled together with the
    // screen.
    scope.launch {
        try {
            val resp = ApiClient.retrofit.fetchMessages(token)
            // The whole list is replaced, so local delivered changes last only until the server's
            // next response.
            model.updateMessages(resp.messages)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Nastaví příznak refreshingu na false
            isRefreshing.value = false
        }
    }
}

@Composable
fun MessageItem(
    message: Message,
    onClick: () -> Unit
) {
    // Nedoručené zprávy jsou tučné a výrazněji podbarvené
    val backgroundColor =
        if (!message.delivered) Color(0xFF55CDFF) else Color(0xFFE3F2FD)
    // Undelivered messages get both the stronger background and bold text; delivered ones get the
    // pale background and normal weight.
    val fontWeight = if (!message.delivered) FontWeight.Bold else FontWeight.Normal

    // The whole card is the tap target, so any tap on it triggers the mark-as-read call again,
    // even for a message already delivered.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() },
        colors = CardDefaults.cardColors(containerColor = backgroundColor),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(
                text = message.msg,
                fontWeight = fontWeight
            )
            Spacer(Modifier.height(4.dp))
            // The created value is shown exactly as received, with no date formatting.
            Text(
                text = message.created,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

@Composable
fun TokenDisplay(token: String, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    // Starts as false, so the token is hidden each time this composable enters composition.
    val showToken = remember { mutableStateOf(false) }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(5.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Klepnutí přepne zobrazení tokenu, dlouhý stisk ho zkopíruje
        Box(
            modifier = Modifier
                .background(Color.Transparent)
                .combinedClickable(
                    onClick = {
                        showToken.value = !showToken.value
                    },
                    onLongClick = {
                        clipboard.setText(AnnotatedString(token))
                        Toast.makeText(context, "Zkopírováno", Toast.LENGTH_SHORT).show()
                    }
                )
                .padding(5.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // The mask has a fixed length, so it does not show how long the token is.
            Text(
                text = if (showToken.value) token else "\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022",
                style = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace)
            )
        }
    }
}
