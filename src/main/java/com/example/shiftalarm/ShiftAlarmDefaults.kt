/*
 * Holds the preference key of the master alarm switch and reads it, defaulting to on.
 */
package com.example.shiftalarm

import android.content.SharedPreferences

object ShiftAlarmDefaults {
    /** The master alarm switch in Settings; alarms are on until it is switched off. */
    const val KEY_MASTER_ALARM = "master_alarm_enabled"

    fun isMasterAlarmEnabled(prefs: SharedPreferences): Boolean = prefs.getBoolean(KEY_MASTER_ALARM, true)
}
