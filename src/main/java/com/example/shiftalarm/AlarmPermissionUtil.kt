/*
 * Gathers the two permissions alarms need. It checks whether exact alarms are allowed, and from an
 * activity it asks for the notification permission and opens the system page for exact alarms. The
 * scheduler uses the same exact-alarm check to decide whether to set any alarm at all.
 */
package com.example.shiftalarm

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object AlarmPermissionUtil {
    private const val REQUEST_NOTIFICATIONS = 1001

    /** Whether the app may set exact alarms (always before API 31). */
    fun getExactAlarmStatus(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
            context.getSystemService(AlarmManager::class.java).canScheduleExactAlarms()

    /** Asks for notifications (API 33+) and leads the user to the exact-alarm setting when it is off. */
    fun checkAndRequestAllPermissions(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.POST_NOTIFICATIONS), REQUEST_NOTIFICATIONS)
        }
        // Runs even while the notification dialog is still up. Before API 31 the status is always
        // true, so the settings page only opens on API 31 and later.
        if (!getExactAlarmStatus(activity)) {
            activity.startActivity(
                Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:${activity.packageName}"))
            )
        }
    }
}
