/*
 * Tests alarm syncing end to end against Robolectric's alarm and notification shadows, with team A
 * in Jeonju as the default settings give. Each test writes today's and tomorrow's overrides and
 * four alarms, one of them disabled, then syncs and checks which trigger times are pending.
 * Today's alarms depend on the current clock, so checks of today filter out times already past.
 */
package com.example.shiftalarm

import android.app.AlarmManager
import android.app.NotificationManager
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AlarmsTest : AppTest() {
    private val alarmManager get() = shadowOf(context.getSystemService(AlarmManager::class.java))
    private val tomorrow get() = today.plusDays(1)

    private fun at(date: LocalDate, time: String) = date.atTime(java.time.LocalTime.parse(time))
        .atZone(ShiftCalculator.SEOUL_ZONE).toInstant().toEpochMilli()

    /** Tomorrow's alarms in time order. */
    private fun tomorrowsAlarms() =
        alarmManager.scheduledAlarms.map { it.triggerAtMs }.filter { it >= at(tomorrow, "00:00") }.sorted()

    private fun setUp(todayShift: String, tomorrowShift: String) = db {
        insertOverride(ShiftOverride(today.toString(), todayShift, "A", "Jeonju"))
        insertOverride(ShiftOverride(tomorrow.toString(), tomorrowShift, "A", "Jeonju"))
        insertCustomAlarm(CustomAlarm(shiftType = "주간", time = "06:00"))
        insertCustomAlarm(CustomAlarm(shiftType = "기타", time = "07:00"))
        insertCustomAlarm(CustomAlarm(shiftType = "야간", time = "21:00"))
        // Disabled, so its 05:00 never appears in any expected list.
        insertCustomAlarm(CustomAlarm(shiftType = "주간", time = "05:00", isEnabled = false))
    }

    @Test
    fun syncSetsTheAlarmsThatApplyToTheComingShifts() {
        setUp(todayShift = "휴무", tomorrowShift = "주간")
        runBlocking { syncAllAlarms(context) }
        // Tomorrow is 주간, so the 주간 alarm and the every-day 기타 alarm are set, but not 야간 21:00.
        assertEquals(listOf(at(tomorrow, "06:00"), at(tomorrow, "07:00")), tomorrowsAlarms())
        // Today is off: only the 기타 alarm, and only while its time is ahead.
        val todays = alarmManager.scheduledAlarms.map { it.triggerAtMs } - tomorrowsAlarms().toSet()
        assertEquals(listOf(at(today, "07:00")).filter { it > System.currentTimeMillis() }, todays)
    }

    @Test
    fun resyncCancelsTheOldAlarmsAndTheMasterSwitchSetsNone() {
        setUp(todayShift = "휴무", tomorrowShift = "주간")
        runBlocking { syncAllAlarms(context) }
        prefs.edit().putBoolean(ShiftAlarmDefaults.KEY_MASTER_ALARM, false).commit()
        // The second sync cancels the first sync's codes and sets none, leaving nothing pending.
        runBlocking { syncAllAlarms(context) }
        assertEquals(0, alarmManager.scheduledAlarms.size)
    }

    @Test
    fun noAlarmOnAnOffDayOrADisabledDate() {
        setUp(todayShift = "휴무", tomorrowShift = "휴무")
        runBlocking { syncAllAlarms(context) }
        // Only 기타 survives an off day.
        assertEquals(listOf(at(tomorrow, "07:00")), tomorrowsAlarms())
        prefs.edit().putStringSet("disabled_alarm_dates", setOf(tomorrow.toString())).commit()
        runBlocking { syncAllAlarms(context) }
        assertEquals(emptyList<Long>(), tomorrowsAlarms())
    }

    @Test
    fun theDailyWorkerSyncsAndAFiredAlarmPostsTheNotification() {
        setUp(todayShift = "휴무", tomorrowShift = "주간")
        WorkManager.getInstance(context).enqueue(OneTimeWorkRequestBuilder<AlarmWorker>().build())
        // The worker runs on WorkManager's threads, so the looper is idled until its two alarms
        // for tomorrow show up.
        idleUntil("the worker's sync") { tomorrowsAlarms().size == 2 }
        alarmManager.fireAlarm(alarmManager.scheduledAlarms.first { it.triggerAtMs == at(tomorrow, "06:00") })
        idleUntil("the notification") { shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.isNotEmpty() }
        val notification = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("기상 알람", shadowOf(notification).contentTitle)
        // The receiver's text is the shift extra, then the time extra.
        assertEquals("주간 06:00", shadowOf(notification).contentText)
    }
}
