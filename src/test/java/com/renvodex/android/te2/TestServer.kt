/*
 * Retries start every 200 ms, up to 3000 times (about ten minutes), then makes one last attempt
 * whose failure propagates.
 */
package com.renvodex.android.te2

import stubserver.StubServer
import java.io.File

/**
 * Starts the server stand-in on the app's port, waiting while another test run holds the port.
 */
fun startStubServer(data: File): StubServer {
    repeat(3000) {
        runCatching { return StubServer(data).start() }
        Thread.sleep(200)
    }
    return StubServer(data).start()
}
