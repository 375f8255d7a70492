/*
 * Provides one shared composable lambda that draws the default back-arrow icon, with a Czech
 * content description for accessibility services.
 */
package com.obrevia.myfancynotifer

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object ComposableSingletonsConversationScreenKt {
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = "Zpět",
        )
    }
}
