/*
 * Combines the Room data with the team and factory chosen in preferences. A day's shift is its
 * override if one exists, else the planned rotation. Leave and overtime figures are counted from
 * this team's overrides only, and alarms and memos pass straight through to the DAO.
 */
package com.example.shiftalarm

import android.content.Context
import java.time.LocalDate
import java.time.YearMonth

/** The shifts, memos, leave and alarms the screens show, over Room and the user's settings. */
class ShiftRepository(context: Context) {
    private val dao = AppDatabase.getDatabase(context).shiftDao()
    private val prefs = context.getSharedPreferences("ShiftAlarmPrefs", Context.MODE_PRIVATE)

    /** My team and factory, as MainActivity reads them. */
    val myTeam get() = prefs.getString("selected_team", "A") ?: "A"
    val myFactory get() = prefs.getString("selected_factory", "Jeonju") ?: "Jeonju"

    /**
     * The day's override, else the planned shift. With [genericLeave], a full-day leave (월차, 연차)
     * comes back as "휴가", the leave the screen shows while annual leave is not synced.
     */
    suspend fun getEffectiveShift(date: LocalDate, team: String, factory: String, genericLeave: Boolean = false): String {
        // An override always wins. Without one, the planned shift is returned unchanged, so the
        // leave mapping only touches overrides.
        val shift = dao.getOverride(date.toString(), team, factory)?.shift
            ?: return ShiftCalculator.getShift(date, team, factory)
        return if (genericLeave && (shift == "월차" || shift == "연차")) "휴가" else shift
    }

    suspend fun isAnnualLeaveSynced(): Boolean = dao.getAnnualLeave() != null

    suspend fun getAnnualLeave(): AnnualLeave? = dao.getAnnualLeave()

    /** Remaining = total − 1 per 연차 − 0.5 per 반년 this year (Seoul); 월차 and 반월 are monthly leave. */
    suspend fun updateRemainingAnnualLeave() {
        val leave = dao.getAnnualLeave() ?: return
        val year = LocalDate.now(ShiftCalculator.SEOUL_ZONE).year
        // The year and a dash match every ISO date string of that year.
        val overrides = dao.getTeamOverridesByPrefix(myTeam, myFactory, "$year-")
        // e.g. 4 연차 and 3 반년 give 4 + 1.5 = 5.5 days used; 월차 and 반월 are not counted.
        val used = overrides.count { it.shift == "연차" } + 0.5f * overrides.count { it.shift == "반년" }
        dao.insertAnnualLeave(leave.copy(remainingDays = leave.totalDays - used))
    }

    /** Four hours over the 8-hour day for each 12-hour (맞교대) shift of my team in [month]. */
    suspend fun getMonthlyOvertimeHours(month: YearMonth): Int =
        4 * dao.getTeamOverridesByPrefix(myTeam, myFactory, month.toString())
            .count { it.shift == "주간 맞교대" || it.shift == "야간 맞교대" }

    suspend fun getMemo(date: LocalDate): DailyMemo? = dao.getMemo(date.toString())

    /** Blank text removes the day's memo. */
    suspend fun setMemo(date: LocalDate, text: String) {
        // Blank includes whitespace-only text. Non-blank text replaces the day's memo by REPLACE.
        if (text.isBlank()) dao.deleteMemo(date.toString()) else dao.insertMemo(DailyMemo(date.toString(), text))
    }

    /**
     * Replaces any earlier override for the same date, team and factory, which together form the
     * table's key.
     */
    suspend fun setOverride(date: LocalDate, shift: String, team: String, factory: String) =
        dao.insertOverride(ShiftOverride(date.toString(), shift, team, factory))

    suspend fun clearOverride(date: LocalDate, team: String, factory: String) =
        dao.deleteOverride(date.toString(), team, factory)

    suspend fun getAllCustomAlarms(): List<CustomAlarm> = dao.getAllCustomAlarms()
}
