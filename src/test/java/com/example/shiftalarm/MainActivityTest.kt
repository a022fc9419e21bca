/*
 * Drives MainActivity under Robolectric: month navigation, the today and alarm lines, the day
 * dialog with shifts, leave and memos, holiday and tide display, permission requests, and the
 * restart on a configuration change. Expected values are recomputed from ShiftCalculator for team
 * A at Jeonju, the setup the tests expect at start, so they hold on any run date. Many actions
 * write to the database or post work, so checks after a click wait with idleUntil for the visible
 * result instead of asserting at once.
 */
package com.example.shiftalarm

import android.Manifest
import android.content.res.Configuration
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.NumberPicker
import androidx.appcompat.app.AlertDialog
import java.time.format.DateTimeFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class MainActivityTest : AppTest() {
    /**
     * Matches the title format, e.g. March 2030 gives "2030년 03월".
     */
    private fun title(month: java.time.YearMonth) = month.format(DateTimeFormatter.ofPattern("yyyy년 MM월"))
    /**
     * The plain calculated shift with no override, for team A unless another team is passed.
     */
    private fun planned(day: Int, team: String = "A") = ShiftCalculator.getShift(thisMonth.atDay(day), team, "Jeonju")

    private fun MainActivity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Opens the year and month picker by tapping the title. Cancel must leave the month unchanged,
     * and confirm must switch to the chosen month.
     */
    private fun MainActivity.pick(year: Int, month: Int, confirm: Boolean) {
        click(R.id.monthTitle)
        val picker = ShadowDialog.getLatestDialog()
        picker.findViewById<NumberPicker>(R.id.yearPicker).value = year
        picker.findViewById<NumberPicker>(R.id.monthPicker).value = month
        picker.findViewById<Button>(if (confirm) R.id.btnConfirm else R.id.btnCancel).performClick()
    }

    /**
     * Also waits until adapter position 6 is bound, so cell lookups made right after refer to the
     * new month's views, not the old ones.
     */
    private fun MainActivity.awaitTitle(month: java.time.YearMonth) =
        idleUntil(title(month)) { text(this, R.id.monthTitle) == title(month) && grid().findViewHolderForAdapterPosition(6) != null }

    @Test
    fun opensOnThisMonthWithMyTeamsShifts() {
        val main = launchMain()
        assertEquals(title(thisMonth), text(main, R.id.monthTitle))
        assertEquals(planned(1), main.cell(1).tvShiftSmall.text)
        // The large cell character is only the first letter of the shift name.
        assertEquals(planned(1).take(1), main.cell(1).shiftChar.text)
        val todayShift = ShiftCalculator.getShift(today, "A", "Jeonju")
        assertEquals("오늘의 근무: $todayShift (내 반)", text(main, R.id.todayStatusText))
        // The list has one line per team A to D in that order, including the user's own team.
        assertEquals(listOf("A", "B", "C", "D").map { "$it: ${ShiftCalculator.getShift(today, it, "Jeonju")}" },
            texts(main.findViewById(R.id.otherTeamsContainer)))
    }

    @Test
    fun monthMovesByButtonsPickerTodayAndFling() {
        val main = launchMain()
        main.click(R.id.nextMonth)
        main.awaitTitle(thisMonth.plusMonths(1))
        main.click(R.id.prevMonth)
        main.awaitTitle(thisMonth)
        main.pick(2030, 3, confirm = false)
        main.awaitTitle(thisMonth)
        main.pick(2030, 3, confirm = true)
        main.awaitTitle(java.time.YearMonth.of(2030, 3))
        // March 2030 spans six weeks: its last day's row must fit in the grid.
        idleUntil("the sixth week") { main.grid().findViewHolderForAdapterPosition(35)?.itemView?.let { it.bottom <= main.grid().height } == true }
        main.click(R.id.btnToday)
        main.awaitTitle(thisMonth)
        val container = main.findViewById<View>(R.id.calendarContainer)
        // A swipe from x=300 to x=50 within 40 ms is a leftward fling, and it must advance one
        // month.
        for ((action, x, t) in listOf(Triple(MotionEvent.ACTION_DOWN, 300f, 0L), Triple(MotionEvent.ACTION_MOVE, 200f, 20L),
                Triple(MotionEvent.ACTION_UP, 50f, 40L))) {
            container.dispatchTouchEvent(MotionEvent.obtain(0, t, action, x, 100f, 0))
        }
        main.awaitTitle(thisMonth.plusMonths(1))
    }

    @Test
    fun withoutExactAlarmsWarnsAndAsksForThePermissions() {
        // Set before launch, so the app sees no exact-alarm permission from its first start.
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        val main = launchMain()
        assertEquals("⚠️ 정확한 알람 권한이 필요합니다 (설정 필요)", text(main, R.id.todayStatusText))
        // Without that permission the app both requests notification permission and opens the
        // system exact-alarm settings screen.
        assertTrue(shadowOf(main).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.POST_NOTIFICATIONS))
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(main).nextStartedActivity.action)
    }

    @Test
    fun alarmLineShowsTodaysEarliestAlarmAndWhetherItRings() {
        db {
            // Of the two 기타 alarms, the earlier one (05:40) is the one the line shows.
            insertCustomAlarm(CustomAlarm(shiftType = "기타", time = "06:30"))
            insertCustomAlarm(CustomAlarm(shiftType = "기타", time = "05:40"))
            insertOverride(ShiftOverride(today.plusDays(1).toString(), "주간", "A", "Jeonju"))
        }
        // Each read relaunches the activity, so it reflects the database and prefs as they are at
        // that moment.
        val line = { text(launchMain(), R.id.alarmTimeText) }
        assertEquals("05:40 기상 알람", line())
        // Changing tomorrow's override from 주간 to 휴무 adds (꺼짐). The test expects whether the alarm
        // rings to follow the next day's shift.
        db { insertOverride(ShiftOverride(today.plusDays(1).toString(), "휴무", "A", "Jeonju")) }
        assertEquals("05:40 기상 알람 (꺼짐)", line())
        // commit writes synchronously, so the next launch already sees the master switch off.
        prefs.edit().putBoolean(ShiftAlarmDefaults.KEY_MASTER_ALARM, false).commit()
        assertEquals("전체 알람 꺼짐", line())
    }

    private fun MainActivity.dayDialog(day: Int): android.app.Dialog {
        cell(day).root.performClick()
        // The dialog is returned at once, but only after it is showing, so its views can be used.
        return ShadowDialog.getLatestDialog().also { idleUntil("the dialog") { it.isShowing } }
    }

    @Test
    fun dayDialogSetsShiftsLeaveAndRestoresTheDay() {
        db { insertAnnualLeave(AnnualLeave(totalDays = 15f, remainingDays = 15f)) }
        val main = launchMain()
        // Picks a day that is not already 야간, so pressing 야간 must raise the month's 야간 count by
        // exactly one.
        val day = if (planned(1) == "야간") 3 else 1
        val nights = (1..thisMonth.lengthOfMonth()).count { planned(it) == "야간" }
        main.dayDialog(day).findViewById<View>(R.id.btnYa).performClick()
        idleUntil("야간 on day $day") { main.cell(day).tvShiftSmall.text == "야간" && text(main, R.id.chipYa) == "야간 ${nights + 1}일" }
        main.dayDialog(day).findViewById<View>(R.id.btnYeoncha).performClick()
        // Marking the day 연차 uses one of the 15 leave days.
        idleUntil("연차: 14") { main.cell(day).tvShiftSmall.text == "연차" && text(main, R.id.tvAnnualLeave) == "연차: 14" }
        val dialog = main.dayDialog(day)
        dialog.findViewById<EditText>(R.id.etMemo).setText("병원")
        // Reset must restore the planned shift, return the leave day, and discard the memo typed
        // just before. That is why the indicator is hidden and no memo is stored.
        dialog.findViewById<View>(R.id.btnReset).performClick()
        idleUntil("the planned shift") { main.cell(day).tvShiftSmall.text == planned(day) && text(main, R.id.tvAnnualLeave) == "연차: 15" }
        assertEquals(View.INVISIBLE, main.cell(day).memoIndicator.visibility)
        assertEquals(null, db { getMemo(thisMonth.atDay(day).toString()) })
    }

    /**
     * A depth-first search returning the first EditText under view, or null if there is none.
     */
    private fun editText(view: View): EditText? = view as? EditText
        ?: (view as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { editText(g.getChildAt(it)) } }

    @Test
    fun dayDialogSavesTypedAndAppendedMemos() {
        val main = launchMain()
        val memo = { main.cell(1).memoContent.text.toString() }
        main.dayDialog(1).apply { findViewById<EditText>(R.id.etMemo).setText("회식") }.findViewById<View>(R.id.btnClose).performClick()
        idleUntil("the memo mark") { main.cell(1).memoIndicator.visibility == View.VISIBLE && memo() == "회식" }
        // Waits until the day dialog has loaded the stored memo before opening manual input, then
        // waits for a dialog other than the day dialog before typing into it.
        fun manualInput(input: String) {
            val day = main.dayDialog(1)
            idleUntil("the stored memo") { day.findViewById<EditText>(R.id.etMemo).text.toString() == memo() }
            day.findViewById<View>(R.id.btnManual).performClick()
            idleUntil("the input dialog") { ShadowDialog.getLatestDialog() !== day }
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            editText(dialog.window!!.decorView)!!.setText(input)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        manualInput("병원")
        // Manual input is appended to the existing memo after ", ", not put in its place.
        idleUntil("the appended memo") { memo() == "회식, 병원" }
        // Input that is only whitespace is refused with a toast, and the memo is left as it was.
        manualInput("  ")
        idleUntil("the refusal") { ShadowToast.getTextOfLatestToast() == "입력이 취소되었습니다." }
        main.dayDialog(1).findViewById<View>(R.id.btnClearMemo).performClick()
        idleUntil("no memo") { main.cell(1).memoIndicator.visibility == View.INVISIBLE }
    }

    @Test
    fun holidayCheckboxShowsAndHidesNames() {
        val main = launchMain()
        main.pick(2026, 10, confirm = true)
        val october = java.time.YearMonth.of(2026, 10)
        main.awaitTitle(october)
        main.click(R.id.cbShowHolidays)
        // 2026-10-03 is 개천절. The checkbox toggles the name on, and a second toggle empties it.
        idleUntil("개천절") { main.cell(3, october).holidayNameSmall.text == "개천절" }
        main.click(R.id.cbShowHolidays)
        idleUntil("no name") { main.cell(3, october).holidayNameSmall.text == "" }
    }

    @Test
    fun tideButtonCyclesPlacesAndTheCellsFollow() {
        // Set before launch, so the tide row is shown from the start.
        prefs.edit().putBoolean("show_tide", true).commit()
        val main = launchMain()
        val button = main.findViewById<Button>(R.id.btnTideLocation)
        assertEquals("군산", button.text)
        assertEquals(LunarCalendarUtil.tideName(thisMonth.atDay(1), "군산"), main.cell(1).tvTide.text)
        // Two presses take the place from 군산 to 여수, and the cells must redraw with 여수's tide.
        button.performClick()
        button.performClick()
        assertEquals("여수", button.text)
        idleUntil("여수's tide") { main.cell(1).tvTide.text == LunarCalendarUtil.tideName(thisMonth.atDay(1), "여수") }
    }

    @Test
    fun configurationChangeRestartsWithAFade() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Switching to night mode finishes the activity and starts it again with a fade_in enter
        // animation, instead of a plain recreate.
        val night = Configuration(controller.get().resources.configuration).apply { uiMode = Configuration.UI_MODE_NIGHT_YES }
        controller.configurationChange(night)
        val main = shadowOf(controller.get())
        assertTrue(controller.get().isFinishing)
        assertEquals(MainActivity::class.java.name, main.nextStartedActivity.component!!.className)
        assertEquals(android.R.anim.fade_in, main.pendingTransitionEnterAnimationResourceId)
    }
}
