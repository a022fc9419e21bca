/*
 * Boots androidx.startup's InitializationProvider and then MainActivity on a 360x640dp xhdpi
 * screen with native graphics. It loops the main looper until the other-teams list is filled and
 * at least three seconds have passed, with a cap of ten. Then it draws the window into an ARGB
 * bitmap, draws any showing dialog centred on top, prints every visible non-empty text
 * depth-first, and saves the PNG.
 */
package com.example.shiftalarm

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.startup.InitializationProvider
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The app's start, not a test (the normal run skips it): launches MainActivity as Android would,
 * idles until the screen and the update check are done, prints the texts shown and writes
 * target/main-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class MainScreenLauncher {
    @Test
    fun start() {
        // The provider is set up first so initializers registered through androidx.startup have
        // run before the activity is created, as on a device.
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val loaded = { activity.findViewById<ViewGroup>(R.id.otherTeamsContainer).childCount > 0 }
        val start = System.currentTimeMillis()
        // The screen loads from Room's threads; the update check may take a moment more.
        while (System.currentTimeMillis() - start < 10_000 && !(loaded() && System.currentTimeMillis() - start > 3_000)) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        printTexts(root)
        // The dialog has its own window, so it is drawn onto the same canvas, shifted to the
        // centre. For example, a 720 px root with a 600 px dialog gives a 60 px offset.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { dialog ->
            println("-- dialog --")
            printTexts(dialog)
            canvas.translate((root.width - dialog.width) / 2f, (root.height - dialog.height) / 2f)
            dialog.draw(canvas)
        }
        // The path is relative to the working directory. PNG output is lossless, so the quality
        // value has no effect.
        File("target/main-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("wrote target/main-screen.png")
    }

    private fun printTexts(view: View) {
        // An invisible or gone view hides its whole subtree from the printout.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
