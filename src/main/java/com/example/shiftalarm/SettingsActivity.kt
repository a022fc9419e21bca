/*
 * Runs the settings screen, whose two panels are switched by buttons; the starting panel comes
 * from the TARGET_TAB extra. Radio groups and switches write straight to the shared preferences
 * the rest of the app reads. Each alarm edit goes to Room and is followed by a full alarm sync and
 * then a redraw of the list, so the system alarms and the list reflect the database after the
 * change. Saving leave days rewrites the leave record and then recomputes what remains.
 */
package com.example.shiftalarm

import android.app.TimePickerDialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Team, factory, tides and leave on tab 0; the master switch and the custom alarms on tab 1. */
class SettingsActivity : AppCompatActivity() {
    /**
     * Maps radio button ids to the stored team letter, whose distance from A sets the team's lag
     * in ShiftCalculator.
     */
    private val teams = mapOf(R.id.teamA to "A", R.id.teamB to "B", R.id.teamC to "C", R.id.teamD to "D")
    private val factories = mapOf(R.id.factoryJeonju to "Jeonju", R.id.factoryNonsan to "Nonsan")
    /**
     * The kinds offered when adding an alarm. Only 기타 is set on every day; the others are set on
     * days whose shift matches.
     */
    private val alarmKinds = arrayOf("주간", "석간", "야간", "주간 맞교대", "야간 맞교대", "기타")

    private val prefs by lazy { getSharedPreferences("ShiftAlarmPrefs", MODE_PRIVATE) }
    private val dao by lazy { AppDatabase.getDatabase(this).shiftDao() }
    private var refreshJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        findViewById<Button>(R.id.tabGeneral).setOnClickListener { showTab(0) }
        findViewById<Button>(R.id.tabAlarms).setOnClickListener { showTab(1) }
        // Any value other than 0 or 1 hides both panels.
        showTab(intent.getIntExtra("TARGET_TAB", 0))

        bindChoice(R.id.teamGroup, teams, "selected_team", "A")
        bindChoice(R.id.factoryGroup, factories, "selected_factory", "Jeonju")
        findViewById<SwitchCompat>(R.id.switchTide).apply {
            isChecked = prefs.getBoolean("show_tide", false)
            setOnCheckedChangeListener { _, on -> prefs.edit().putBoolean("show_tide", on).apply() }
        }
        findViewById<Button>(R.id.btnSaveLeave).setOnClickListener { saveLeaveDays() }

        findViewById<SwitchCompat>(R.id.switchMasterAlarm).apply {
            isChecked = ShiftAlarmDefaults.isMasterAlarmEnabled(prefs)
            // A change re-syncs at once, so turning the switch off cancels every pending alarm.
            setOnCheckedChangeListener { _, on ->
                prefs.edit().putBoolean(ShiftAlarmDefaults.KEY_MASTER_ALARM, on).apply()
                lifecycleScope.launch { syncAllAlarms(this@SettingsActivity) }
            }
        }
        findViewById<Button>(R.id.btnAddAlarm).setOnClickListener { addAlarm() }
        refreshAlarms()
    }

    private fun showTab(tab: Int) {
        findViewById<View>(R.id.panelGeneral).visibility = if (tab == 0) View.VISIBLE else View.GONE
        findViewById<View>(R.id.panelAlarms).visibility = if (tab == 1) View.VISIBLE else View.GONE
    }

    /** Checks the stored choice and stores the one the user picks. */
    private fun bindChoice(groupId: Int, choices: Map<Int, String>, key: String, default: String) {
        val group = findViewById<RadioGroup>(groupId)
        val stored = prefs.getString(key, default)
        // A stored value missing from the map leaves no button checked. The listener is attached
        // after this, so the initial check does not write back.
        choices.entries.firstOrNull { it.value == stored }?.let { group.check(it.key) }
        group.setOnCheckedChangeListener { _, id -> choices[id]?.let { prefs.edit().putString(key, it).apply() } }
    }

    private fun saveLeaveDays() {
        val days = findViewById<EditText>(R.id.etLeaveDays).text.toString().trim().toFloatOrNull()
        if (days == null) {
            Toast.makeText(this, "연차 일수를 입력하세요.", Toast.LENGTH_SHORT).show()
            return
        }
        lifecycleScope.launch {
            // Total and remaining both start at the entered number, then remaining is recomputed
            // from this year's leave overrides; e.g. 15 with three 연차 days and one 반년 gives 11.5.
            dao.insertAnnualLeave(AnnualLeave(totalDays = days, remainingDays = days))
            ShiftRepository(this@SettingsActivity).updateRemainingAnnualLeave()
            Toast.makeText(this@SettingsActivity, "연차가 저장되었습니다.", Toast.LENGTH_SHORT).show()
        }
    }

    private fun addAlarm() {
        AlertDialog.Builder(this)
            .setTitle("알람 종류")
            .setItems(alarmKinds) { _, which ->
                TimePickerDialog(this, { _, hour, minute ->
                    changeAlarms { dao.insertCustomAlarm(CustomAlarm(shiftType = alarmKinds[which], time = "%02d:%02d".format(hour, minute))) }
                }, 6, 0, true).show()
            }
            .show()
    }

    /** Runs an alarm change, then re-syncs the alarms and redraws the list. */
    private fun changeAlarms(change: suspend () -> Unit) {
        // The sync must follow the change, since it reads the alarms from the database.
        lifecycleScope.launch {
            change()
            syncAllAlarms(this@SettingsActivity)
            refreshAlarms()
        }
    }

    /** Redraws the alarm list; a newer redraw replaces one still loading, so stale rows never win. */
    private fun refreshAlarms() {
        // Cancelling the older job keeps two redraws from both adding rows to the list.
        refreshJob?.cancel()
        refreshJob = lifecycleScope.launch {
            val alarms = dao.getAllCustomAlarms()
            val list = findViewById<LinearLayout>(R.id.alarmList)
            list.removeAllViews()
            for (alarm in alarms) {
                val row = LinearLayout(this@SettingsActivity)
                row.addView(TextView(this@SettingsActivity).apply {
                    text = "${alarm.shiftType} ${alarm.time}"
                    layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                })
                row.addView(SwitchCompat(this@SettingsActivity).apply {
                    // Set before the listener is attached, so restoring the state does not trigger
                    // an update.
                    isChecked = alarm.isEnabled
                    // Updates a copy of the row's alarm as loaded. The list is rebuilt after each
                    // change, so that copy holds the current fields.
                    setOnCheckedChangeListener { _, on -> changeAlarms { dao.updateCustomAlarm(alarm.copy(isEnabled = on)) } }
                })
                row.addView(Button(this@SettingsActivity).apply {
                    text = "삭제"
                    setOnClickListener { changeAlarms { dao.deleteCustomAlarm(alarm) } }
                })
                list.addView(row)
            }
        }
    }
}
