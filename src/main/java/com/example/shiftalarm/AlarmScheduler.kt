/*
 * Turns the enabled custom alarms into exact system alarms for today and tomorrow, and posts a
 * notification when one fires. Each sync first cancels every request code the previous sync stored
 * in preferences, then sets fresh alarms and stores their codes, so pending alarms follow the last
 * sync only. The receiver gets the shift and time as intent extras and builds its text from them.
 */
package com.example.shiftalarm

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import java.time.LocalDate
import java.time.LocalTime

private const val KEY_SCHEDULED_CODES = "scheduled_alarm_codes"
private const val EXTRA_SHIFT = "shift"
private const val EXTRA_TIME = "time"
private const val CHANNEL_ID = "shift_alarm"

/**
 * A PendingIntent is matched by its component and request code, not its extras, so cancelling with
 * null extras finds the alarm that was set with them. FLAG_UPDATE_CURRENT puts the new extras on a
 * reused code.
 */
private fun alarmIntent(context: Context, code: Int, shift: String?, time: String?): PendingIntent {
    val intent = Intent(context, AlarmReceiver::class.java).putExtra(EXTRA_SHIFT, shift).putExtra(EXTRA_TIME, time)
    return PendingIntent.getBroadcast(context, code, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
}

/**
 * Cancels the alarms set before, then sets an exact alarm for each enabled custom alarm that applies
 * today or tomorrow (Seoul) to my team's shift, by the rule of MainActivity's getAlarmsStrForDate,
 * unless the date is in "disabled_alarm_dates" or its time has passed.
 */
suspend fun syncAllAlarms(context: Context) {
    val prefs = context.getSharedPreferences("ShiftAlarmPrefs", Context.MODE_PRIVATE)
    val alarmManager = context.getSystemService(AlarmManager::class.java)
    // Cancelling first means that a deleted, disabled or no longer matching alarm from the last
    // sync does not stay pending.
    prefs.getStringSet(KEY_SCHEDULED_CODES, emptySet())?.forEach {
        alarmManager.cancel(alarmIntent(context, it.toInt(), null, null))
    }
    val codes = mutableSetOf<String>()
    if (ShiftAlarmDefaults.isMasterAlarmEnabled(prefs) && AlarmPermissionUtil.getExactAlarmStatus(context)) {
        val repo = ShiftRepository(context)
        val disabledDates = prefs.getStringSet("disabled_alarm_dates", emptySet()) ?: emptySet()
        val genericLeave = !repo.isAnnualLeaveSynced()
        val alarms = repo.getAllCustomAlarms().filter { it.isEnabled }
        val today = LocalDate.now(ShiftCalculator.SEOUL_ZONE)
        for (dayIndex in 0..1) {
            val date = today.plusDays(dayIndex.toLong())
            if (date.toString() in disabledDates) continue
            val shift = repo.getEffectiveShift(date, repo.myTeam, repo.myFactory, genericLeave)
            val isOff = shift == "휴무" || shift == "휴가"
            for (alarm in alarms) {
                // A 기타 alarm is never skipped here, so it is set every day, off days included. Any
                // other alarm needs the day's shift to equal its type.
                if (alarm.shiftType != "기타" && (isOff || alarm.shiftType != shift)) continue
                val at = date.atTime(LocalTime.parse(alarm.time)).atZone(ShiftCalculator.SEOUL_ZONE).toInstant().toEpochMilli()
                if (at <= System.currentTimeMillis()) continue
                // Two codes per alarm, e.g. id 3 gives 6 for today and 7 for tomorrow, so the two
                // days never share a code.
                val code = alarm.id * 2 + dayIndex
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, alarmIntent(context, code, shift, alarm.time))
                codes += code.toString()
            }
        }
    }
    // Written even when empty, so after the master switch goes off there is nothing left to cancel
    // next time.
    prefs.edit().putStringSet(KEY_SCHEDULED_CODES, codes).apply()
}

/** Posts the wake-up notification when an alarm set by [syncAllAlarms] fires. */
class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val manager = context.getSystemService(NotificationManager::class.java)
        manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "기상 알람", NotificationManager.IMPORTANCE_HIGH))
        val text = "${intent.getStringExtra(EXTRA_SHIFT)} ${intent.getStringExtra(EXTRA_TIME)}"
        val notification = Notification.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
            .setContentTitle("기상 알람")
            .setContentText(text)
            .setCategory(Notification.CATEGORY_ALARM)
            .setAutoCancel(true)
            .build()
        // The text serves as the id, so a second alarm with the same shift and time replaces the
        // earlier notification instead of stacking.
        manager.notify(text.hashCode(), notification)
    }
}
