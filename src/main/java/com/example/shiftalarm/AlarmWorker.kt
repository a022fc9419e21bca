/*
 * Runs one alarm sync in the background and always reports success, whatever the sync set.
 */
package com.example.shiftalarm

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

/** The daily re-sync that MainActivity schedules just after midnight. */
class AlarmWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        syncAllAlarms(applicationContext)
        return Result.success()
    }
}
