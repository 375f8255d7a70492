package com.obrevia.myfancynotifer

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URI
import java.net.URL

/** Runs stubs/NotifierServer.java once per test JVM and points ApiClient at it. */
object NotifierStub {
    private lateinit var process: Process

    val baseUrl: String by lazy {
        val java = System.getProperty("java.home") + "/bin/java"
        process = ProcessBuilder(java, "stubs/NotifierServer.java", "0").redirectErrorStream(true).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        process.inputStream.bufferedReader().readLine().substringAfter(" on ")
    }

    fun use() {
        System.setProperty("api.baseUrl", baseUrl)
    }

    /** Stops the server's process (its answers wait) or, with held false, lets it go on. */
    fun hold(held: Boolean) {
        ProcessBuilder("kill", if (held) "-STOP" else "-CONT", process.pid().toString()).start().waitFor()
    }

    /** Sends a message to token's device from the loopback address from, as curl --interface does. */
    fun send(token: String, text: String, from: String = "127.0.0.1"): Int = Socket().use { socket ->
        socket.bind(InetSocketAddress(from, 0))
        socket.connect(InetSocketAddress("127.0.0.1", URI(baseUrl).port))
        val body = text.toByteArray()
        socket.getOutputStream().write(
            ("POST /v1/sendMessage.php?token=$token HTTP/1.1\r\nHost: 127.0.0.1\r\n" +
                "Content-Length: ${body.size}\r\nConnection: close\r\n\r\n").toByteArray() + body
        )
        socket.getInputStream().bufferedReader().readText().substringAfterLast("\n").toInt()
    }

    fun fetch(token: String): String = URL("${baseUrl}v1/fetchMessage.php?token=$token").readText()
}

/** Waits, letting the app run, until text is shown (or, with present false, until it is gone). */
fun ComposeTestRule.awaitText(text: String, present: Boolean = true) = waitUntil(5_000) {
    onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() == present
}

/** Waits, letting the app run, until the server's answer for token's device passes check. */
fun ComposeTestRule.awaitServer(token: String, check: (String) -> Boolean) = waitUntil(5_000) {
    waitForIdle()
    check(NotifierStub.fetch(token))
}
