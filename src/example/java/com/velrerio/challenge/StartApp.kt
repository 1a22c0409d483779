package com.velrerio.challenge

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.velrerio.challenge.flow.main.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as the launcher does, under Robolectric: MainActivity through the manifest's
 * App. Prints what the first screen shows and saves it as target/start-screen.png.
 * Run it with the README's start command; the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val activity = Robolectric.setupActivity(MainActivity::class.java)
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        println("Title: " + activity.findViewById<Toolbar>(R.id.toolbar).title)
        val list = activity.findViewById<RecyclerView>(R.id.rlFeed)
        (0 until list.childCount).forEach {
            println("Row: " + list.getChildAt(it).findViewById<TextView>(R.id.tvTitle).text)
        }
        val empty = activity.findViewById<TextView>(R.id.emptyView)
        if (empty.visibility == View.VISIBLE) println("Empty: " + empty.text)

        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        val file = File("target/start-screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved as " + file.absolutePath)
    }
}
