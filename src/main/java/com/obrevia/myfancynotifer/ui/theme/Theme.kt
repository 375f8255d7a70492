package com.obrevia.myfancynotifer.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
fun MyFancyNotiferTheme(content: @Composable () -> Unit) {
    MaterialTheme(content = content)
}
