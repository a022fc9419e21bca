/*
 * Exercises SettingsActivity as opened from the main screen: which panel each launching button
 * selects, saving team, factory and leave days and seeing them on the main screen after it
 * resumes, and adding, switching off and deleting custom alarms. openSettings takes the intent
 * MainActivity actually started and builds the activity from it, so whatever the main screen put
 * in that intent decides the starting panel.
 */
package com.example.shiftalarm

import android.app.TimePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class SettingsActivityTest : AppTest() {
    /** Opens Settings from the main screen's [button] as the app does. */
    private fun openSettings(main: MainActivity, button: Int): SettingsActivity {
        main.findViewById<View>(button).performClick()
        val intent = shadowOf(main).nextStartedActivity
        return Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
    }

    /**
     * Alarm rows are recognized by containing a time with ":", which filters out the list's other
     * texts.
     */
    private fun SettingsActivity.alarmRows() = texts(findViewById(R.id.alarmList)).filter { it.contains(":") }

    @Test
    fun gearOpensTheShiftTabAndTheAlarmBarTheAlarmTab() {
        val main = launchMain()
        val general = openSettings(main, R.id.btnSettings)
        assertEquals(View.VISIBLE, general.findViewById<View>(R.id.panelGeneral).visibility)
        assertEquals(View.GONE, general.findViewById<View>(R.id.panelAlarms).visibility)
        // Both come from the same main screen. Each click starts its own intent, and the alarm
        // bar's intent must open the alarm panel.
        val alarms = openSettings(main, R.id.alarmInfoBar)
        assertEquals(View.VISIBLE, alarms.findViewById<View>(R.id.panelAlarms).visibility)
        assertEquals(View.GONE, alarms.findViewById<View>(R.id.panelGeneral).visibility)
    }

    @Test
    fun teamFactoryAndLeaveDaysChangeTheMainScreen() {
        val main = launchMain()
        val settings = openSettings(main, R.id.btnSettings)
        settings.findViewById<View>(R.id.teamB).performClick()
        settings.findViewById<View>(R.id.factoryNonsan).performClick()
        // Saving with the days field empty only shows a toast.
        settings.findViewById<View>(R.id.btnSaveLeave).performClick()
        assertEquals("연차 일수를 입력하세요.", ShadowToast.getTextOfLatestToast())
        settings.findViewById<EditText>(R.id.etLeaveDays).setText("15")
        settings.findViewById<View>(R.id.btnSaveLeave).performClick()
        idleUntil("the saved leave") { ShadowToast.getTextOfLatestToast() == "연차가 저장되었습니다." }
        // Back finishes settings. Pausing and resuming main stands in for returning to it, so it
        // reloads the new team and factory.
        settings.onBackPressedDispatcher.onBackPressed()
        assertEquals(true, settings.isFinishing)
        mainController.pause().resume()
        // Nonsan has only teams A to C, so the other-teams list must shrink to three lines.
        val teams = listOf("A", "B", "C").map { "$it: ${ShiftCalculator.getShift(today, it, "Nonsan")}" }
        val todayLine = "오늘의 근무: ${ShiftCalculator.getShift(today, "B", "Nonsan")} (내 반)"
        idleUntil("team B at Nonsan") {
            text(main, R.id.todayStatusText) == todayLine && texts(main.findViewById(R.id.otherTeamsContainer)) == teams
        }
        assertEquals("연차: 15", text(main, R.id.tvAnnualLeave))
    }

    @Test
    fun alarmsAreAddedSwitchedOffAndDeleted() {
        val settings = openSettings(launchMain(), R.id.alarmInfoBar)
        settings.findViewById<View>(R.id.btnAddAlarm).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 3, 3)
        idleUntil("the time picker") { ShadowDialog.getLatestDialog() is TimePickerDialog }
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(5, 30) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil("the new alarm") { settings.alarmRows() == listOf("주간 맞교대 05:30") }
        // Within each row, child 1 is the on/off switch and child 2 is the delete control.
        val row = settings.findViewById<android.view.ViewGroup>(R.id.alarmList).getChildAt(0) as android.view.ViewGroup
        (row.getChildAt(1) as SwitchCompat).performClick()
        // single() also fails unless exactly one alarm is stored.
        idleUntil("the alarm off") { db { getAllCustomAlarms() }.single().isEnabled.not() }
        row.getChildAt(2).performClick()
        idleUntil("no alarm") { settings.alarmRows().isEmpty() && db { getAllCustomAlarms() }.isEmpty() }
    }
}
