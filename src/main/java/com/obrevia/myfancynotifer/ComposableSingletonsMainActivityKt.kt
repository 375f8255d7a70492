/*
 * Builds the app's main screen: a splash animation first, then either a conversation list or one
 * thread chosen by IP address, with the device token shown at the bottom. Messages come from the
 * server through loadMessages, which passes them to MessageViewModel and raises notifications for
 * undelivered ones. It runs every 10 seconds in the background and also on manual refresh. Read
 * and delete actions call the server first and only then patch the view model's list locally.
 * themedMainScreen wraps the same content in the app theme.
 */
package com.obrevia.myfancynotifer

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.obrevia.myfancynotifer.landing.SplashScreen
import com.obrevia.myfancynotifer.network.ApiClient
import com.obrevia.myfancynotifer.network.IdRequest
import com.obrevia.myfancynotifer.notification.NotificationUtils
import com.obrevia.myfancynotifer.ui.theme.MyFancyNotiferTheme
import com.obrevia.myfancynotifer.util.DeviceRegistrar
import com.obrevia.myfancynotifer.viewmodel.MessageViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal object ComposableSingletonsMainActivityKt {
    internal val mainScreen: @Composable () -> Unit = {

        val context = LocalContext.current
        val token = remember { DeviceRegistrar.getToken(context) }
        val isManuallyRefreshing = remember { mutableStateOf(false) }
        val isAutoRefreshing = remember { mutableStateOf(false) }
        val messageViewModel: MessageViewModel = viewModel()
        val messages by remember {
            // Readers of messages recompose when state read inside this block changes; the block
            // itself only returns the view model's current list.
            derivedStateOf {
                messageViewModel.messages
            }
        }
        val scope = rememberCoroutineScope()
        // Stav úvodní animace – true při startu, po dokončení false
        val showSplash = remember {
            mutableStateOf(
                true
            )
        }
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {

            // Při prvním spuštění aplikace zobrazíme krátkou uvítací animaci
            if (showSplash.value) {

                // This callback is the only place that clears showSplash, so the main content and
                // the polling loop start only after the splash reports it is done.
                SplashScreen {
                    showSplash.value = false
                }
            } else {
                // null shows the conversation list and a non-null IP opens that thread; being
                // remembered inside this branch, the selection exists only once the splash is
                // gone.
                val selectedIp = remember { mutableStateOf<String?>(null) }
                // Automatické načítání zpráv každých 10 sekund na pozadí.
                LaunchedEffect(Unit) {
                    // The effect starts once when this branch enters composition and is cancelled
                    // when it leaves.
                    while (true) {

                        // loadMessages launches its own coroutine and returns at once, so the loop
                        // does not wait for the response; the 10 s delay is between starts of
                        // requests.
                        loadMessages(
                            context,
                            scope,
                            isManuallyRefreshing,
                            isAutoRefreshing,
                            token,
                            messageViewModel,
                            isManual = false
                        )
                        delay(10_000L) // 10 sekund
                    }
                }
                Column(modifier = Modifier.fillMaxWidth()) {
                    if (selectedIp.value != null) {

                        // The !! relies on the null check just above; the thread receives the full
                        // list, including deleted messages, while the list branch filters them
                        // out.
                        MessageThreadScreen(
                            ipAddress = selectedIp.value!!,
                            messages = messages,
                            onBack = {
                                selectedIp.value = null
                            },
                            onMarkAsRead = { ids ->
                                scope.launch {
                                    try {
                                        // The local list changes only after this call returns
                                        // without throwing; on failure nothing is updated and the
                                        // error is only printed. Example: ids = [3, 5] sets read =
                                        // true on messages 3 and 5 and leaves the rest as they
                                        // were.
                                        ApiClient.retrofit.markAsRead(token,
                                            IdRequest(ids)
                                        )

                                        messageViewModel.updateMessages(messages.map { message ->
                                            if (message.id in ids) {
                                                message.copy(read = true)
                                            } else {
                                                message
                                            }
                                        })
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            },
                            onMarkAsDeleted = { id ->
                                scope.launch {
                                    try {
                                        // Same order as marking read: the server first, then a
                                        // local copy with deleted = true for the single matching
                                        // id, which hides it from activeMessages on the next
                                        // composition.
                                        ApiClient.retrofit.markAsDeleted(
                                            token,
                                            id
                                        )

                                        messageViewModel.updateMessages(messages.map { message ->
                                            if (message.id == id) {
                                                message.copy(deleted = true)
                                            } else {
                                                message
                                            }
                                        })
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                        )
                    } else {
                        Spacer(modifier = Modifier.padding(vertical = 5.dp))

                        // Deleted messages stay in the view model's list and are hidden only here.
                        val activeMessages = messages.filter { !it.deleted }
                        // Only the manual flag drives the refresh indicator, so the 10 s
                        // background loads never show it.
                        ConversationsScreen(
                            messages = activeMessages,
                            onSelectConversation = { ip ->
                                selectedIp.value = ip
                            },
                            onRefresh = {
                                loadMessages(
                                    context,
                                    scope,
                                    isManuallyRefreshing,
                                    isAutoRefreshing,
                                    token,
                                    messageViewModel,
                                    isManual = true
                                )
                            },
                            isRefreshing = isManuallyRefreshing.value
                        )
                    }
                }
            }
            // Drawn after the other content inside the Box, so it sits on top at the bottom center
            // and is visible during the splash as well.
            TokenDisplay(
                token = token,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 8.dp)
            )
        }
    }

    /**
     * Applies the app theme around mainScreen.
     */
    internal val themedMainScreen: @Composable () -> Unit = {

        MyFancyNotiferTheme {

            mainScreen()
        }
    }

    // Načte zprávy ze serveru; příznak obnovování se nastaví po dobu volání
    private fun loadMessages(
        context: Context,
        scope: CoroutineScope,
        isManuallyRefreshing: MutableState<Boolean>,
        isAutoRefreshing: MutableState<Boolean>,
        token: String,
        messageViewModel: MessageViewModel,
        isManual: Boolean = false
    ) {
        // The flag is set before launching, so the UI shows refreshing from the moment of the call
        // rather than from when the coroutine starts.
        if (isManual) {
            isManuallyRefreshing.value = true
        } else {
            isAutoRefreshing.value = true
        }
        scope.launch {
            try {
                val response = ApiClient.retrofit.fetchMessages(token)
                // The whole response list is passed to the view model, and notifications then go
                // out for each message whose delivered flag is false, using its ip, msg and id.
                messageViewModel.updateMessages(response.messages)
                // showNotification reports each one delivered, so the next fetch skips it.
                response.messages.filter { !it.delivered }.forEach { message ->
                    NotificationUtils.showNotification(context, message.ip, message.msg, message.id)
                }
            } catch (e: Exception) {
                // Any exception is printed and swallowed; if it happens before updateMessages, the
                // view model keeps its previous messages.
                e.printStackTrace()
            } finally {
                // finally clears the same flag that was set, whether the request succeeded or
                // threw, so the indicator cannot stay on after a failure.
                if (isManual) {
                    isManuallyRefreshing.value = false
                } else {
                    isAutoRefreshing.value = false
                }
            }
        }
    }
}
