/*
 * Base class for the Robolectric tests. Each test gets a freshly initialised app, WorkManager and
 * database, with exact alarms allowed. Helpers run DAO calls blocking, poll the main looper until
 * background work shows its result, launch MainActivity and find grid cells and texts in it.
 */
package com.example.shiftalarm

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.work.impl.WorkManagerImpl
import com.example.shiftalarm.databinding.ItemDayBinding
import java.time.LocalDate
import java.time.YearMonth
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager

/** Each test starts as a fresh install on a host that allows exact alarms. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val context: Context get() = RuntimeEnvironment.getApplication()
    val prefs get() = context.getSharedPreferences("ShiftAlarmPrefs", Context.MODE_PRIVATE)
    val today: LocalDate get() = LocalDate.now(ShiftCalculator.SEOUL_ZONE)
    val thisMonth: YearMonth get() = YearMonth.now(ShiftCalculator.SEOUL_ZONE)

    @Before
    fun freshInstall() {
        // androidx.startup, WorkManager and the database are process singletons; each test has a new app.
        for ((type, name) in listOf(AppInitializer::class.java to "sInstance",
                WorkManagerImpl::class.java to "sDelegatedInstance", WorkManagerImpl::class.java to "sDefaultInstance")) {
            // Clears the cached instances by reflection so that the provider below builds new ones
            // for this test's application.
            type.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        // Runs androidx.startup's initializers again, which sets up WorkManager for this app.
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        // Makes getExactAlarmStatus true, which syncAllAlarms requires before it sets any alarm.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
    }

    @After
    fun closeDatabase() {
        // Closing and clearing INSTANCE makes the next test's getDatabase build a new database.
        val field = AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (field.get(null) as AppDatabase?)?.close()
        field.set(null, null)
    }

    fun <T> db(block: suspend ShiftDao.() -> T): T = runBlocking { AppDatabase.getDatabase(context).shiftDao().block() }

    /** Idles the main looper while Room's threads work, until [done] holds (10 s at most). */
    fun idleUntil(what: String, done: () -> Boolean) {
        // Room and WorkManager post results to the main looper from other threads, so one idle is
        // not enough; this retries every 10 ms.
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    lateinit var mainController: ActivityController<MainActivity>

    fun launchMain(): MainActivity {
        // setup() takes the activity through create, start and resume.
        mainController = Robolectric.buildActivity(MainActivity::class.java).setup()
        return mainController.get().also { awaitCalendar(it) }
    }

    /**
     * The calendar counts as ready once the grid has an adapter and the other-teams area shows
     * some text.
     */
    fun awaitCalendar(main: MainActivity) =
        idleUntil("the calendar") { main.grid().adapter != null && texts(main.findViewById(R.id.otherTeamsContainer)).isNotEmpty() }

    fun MainActivity.grid(): androidx.recyclerview.widget.RecyclerView = findViewById(R.id.calendarGrid)

    /** The cell of [day] in the shown month, which starts on [month]. */
    fun MainActivity.cell(day: Int, month: YearMonth = thisMonth): ItemDayBinding {
        // The grid starts on Sunday: value % 7 maps Monday's 1 to 1 and Sunday's 7 to 0, so in a
        // month starting on a Wednesday, day 1 sits at position 3.
        val position = month.atDay(1).dayOfWeek.value % 7 + day - 1
        return ItemDayBinding.bind(grid().findViewHolderForAdapterPosition(position)!!.itemView)
    }

    fun text(activity: MainActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Collects the text of every TextView under the view, depth first.
     */
    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
