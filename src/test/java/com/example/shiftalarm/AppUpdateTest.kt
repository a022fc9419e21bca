package com.example.shiftalarm

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class AppUpdateTest : AppTest() {
    /** Starts the app with a release server offering [versionCode] (none when null); the dialog it shows. */
    private fun updateDialog(versionCode: Int?): AlertDialog? {
        // With a null versionCode no server is created, so the app's request finds nothing
        // listening. The port is fixed, so each call must stop its server in finally before the
        // next call can bind it again.
        val server = versionCode?.let { code ->
            HttpServer.create(InetSocketAddress("127.0.0.1", 8765), 0).apply {
                createContext("/") { exchange ->
                    val body = """{"versionCode": $code, "versionName": "1.$code", "url": "http://127.0.0.1/app.apk"}""".toByteArray()
                    exchange.sendResponseHeaders(200, body.size.toLong())
                    exchange.responseBody.use { it.write(body) }
                }
                start()
            }
        }
        try {
            launchMain()
            // The app's check runs off the main thread. Each pass sleeps so the request can
            // complete, then idles the main looper so any posted dialog is shown. The loop ends
            // early once a dialog is showing, or gives up after two seconds.
            val end = System.currentTimeMillis() + 2000
            while (System.currentTimeMillis() < end && ShadowDialog.getLatestDialog()?.isShowing != true) {
                Thread.sleep(10)
                shadowOf(Looper.getMainLooper()).idle()
            }
            // Returns null unless the latest dialog is still showing, so a dialog that was shown
            // and dismissed counts as none.
            return ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } as AlertDialog?
        } finally {
            server?.stop(0)
        }
    }

    @Test
    fun aNewerReleaseIsOffered() {
        val dialog = updateDialog(2)!!
        assertEquals("새 버전 1.2을(를) 받을 수 있습니다.", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun theSameReleaseOrNoServerSaysNothing() {
        // These two calls run back to back, and the second relies on the first having released the
        // port.
        assertNull(updateDialog(1))
        assertNull(updateDialog(null))
    }
}
