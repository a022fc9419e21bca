/*
 * Fetches a JSON release description from a configured URL and compares its versionCode with the
 * installed one. If it is higher, a dialog offers a button that opens the release url. The network
 * read runs on the IO dispatcher, and the dialog or toast comes back in the activity's lifecycle
 * scope, so it is dropped if the activity is destroyed first.
 */
package com.example.shiftalarm

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.pm.PackageInfoCompat
import androidx.lifecycle.lifecycleScope
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** Checks the release info at R.string.update_url and offers a newer version. */
object AppUpdateManager {
    /** A [silent] check says nothing when there is no newer version or the check fails. */
    fun checkUpdate(activity: AppCompatActivity, silent: Boolean) {
        val url = activity.getString(R.string.update_url)
        activity.lifecycleScope.launch {
            val release = withContext(Dispatchers.IO) {
                // Any failure, from connecting to parsing, becomes a null release rather than an
                // exception.
                runCatching {
                    val connection = URL(url).openConnection() as HttpURLConnection
                    connection.connectTimeout = 5000
                    connection.readTimeout = 5000
                    JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
                }.getOrNull()
            }
            val installed = PackageInfoCompat.getLongVersionCode(
                activity.packageManager.getPackageInfo(activity.packageName, 0)
            )
            if (release != null && release.getLong("versionCode") > installed) {
                AlertDialog.Builder(activity)
                    .setTitle("업데이트 안내")
                    .setMessage("새 버전 ${release.getString("versionName")}을(를) 받을 수 있습니다.")
                    .setPositiveButton("다운로드") { _, _ ->
                        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(release.getString("url"))))
                    }
                    .setNegativeButton("나중에", null)
                    .show()
            } else if (!silent) {
                // Only a non-silent check says why no dialog appeared: either the check failed or
                // the app is up to date.
                Toast.makeText(activity, if (release == null) "업데이트 확인에 실패했습니다." else "최신 버전입니다.", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
