/*
 * Calls ShiftRepository directly inside runBlocking. It covers overrides replacing the planned
 * shift per team and factory, remaining annual leave counted from this year's overrides, monthly
 * overtime, and month-prefix queries on overrides and memos.
 */
package com.example.shiftalarm

import java.time.LocalDate
import java.time.YearMonth
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ShiftRepositoryTest : AppTest() {
    /**
     * lazy, so the repository is built only at first use within a test, with that test's context.
     */
    private val repo by lazy { ShiftRepository(context) }
    private val day = LocalDate.of(2026, 3, 10)

    @Test
    fun overrideBeatsThePlanUntilCleared() = runBlocking {
        val planned = ShiftCalculator.getShift(day, "A", "Jeonju")
        repo.setOverride(day, "교육", "A", "Jeonju")
        assertEquals("교육", repo.getEffectiveShift(day, "A", "Jeonju"))
        // Overrides are per team, so team B on the same day keeps its planned shift.
        assertEquals(ShiftCalculator.getShift(day, "B", "Jeonju"), repo.getEffectiveShift(day, "B", "Jeonju"))
        repo.setOverride(day, "연차", "A", "Jeonju")
        assertEquals("연차", repo.getEffectiveShift(day, "A", "Jeonju"))
        // With the fourth argument true, 연차 reads as 휴가, while 반년 stays as it is.
        assertEquals("휴가", repo.getEffectiveShift(day, "A", "Jeonju", true))
        repo.setOverride(day, "반년", "A", "Jeonju")
        assertEquals("반년", repo.getEffectiveShift(day, "A", "Jeonju", true))
        repo.clearOverride(day, "A", "Jeonju")
        assertEquals(planned, repo.getEffectiveShift(day, "A", "Jeonju"))
    }

    @Test
    fun remainingLeaveCountsThisYearsAnnualLeaveOnly() = runBlocking {
        // With no leave record, updating creates none, so the result stays null.
        repo.updateRemainingAnnualLeave()
        assertNull(repo.getAnnualLeave())
        db { insertAnnualLeave(AnnualLeave(totalDays = 15f, remainingDays = 15f)) }
        val year = LocalDate.now(ShiftCalculator.SEOUL_ZONE).year
        // 15 minus 1 (01-05 연차), minus 1 (02-05 연차), minus 0.5 (반년) gives 12.5. 월차, 반월, last
        // year's 연차 and team B's 연차 do not count.
        for ((date, shift) in listOf("$year-01-05" to "연차", "$year-02-05" to "연차", "$year-03-05" to "반년",
                "$year-04-05" to "월차", "$year-05-05" to "반월", "${year - 1}-12-30" to "연차")) {
            repo.setOverride(LocalDate.parse(date), shift, "A", "Jeonju")
        }
        repo.setOverride(LocalDate.parse("$year-06-05"), "연차", "B", "Jeonju")
        repo.updateRemainingAnnualLeave()
        assertEquals(12.5f, repo.getAnnualLeave()!!.remainingDays)
    }

    @Test
    fun overtimeIsFourHoursPerTwelveHourShiftOfMyTeam() = runBlocking {
        // Only team A's two 맞교대 days in March count, at 4 hours each, for 8. Plain 야간, team B's
        // day and April's day add nothing.
        repo.setOverride(day, "주간 맞교대", "A", "Jeonju")
        repo.setOverride(day.plusDays(1), "야간 맞교대", "A", "Jeonju")
        repo.setOverride(day.plusDays(2), "야간", "A", "Jeonju")
        repo.setOverride(day.plusDays(3), "주간 맞교대", "B", "Jeonju")
        repo.setOverride(day.plusMonths(1), "주간 맞교대", "A", "Jeonju")
        assertEquals(8, repo.getMonthlyOvertimeHours(YearMonth.of(2026, 3)))
    }

    @Test
    fun prefixQueriesMatchTheMonthAndBlankMemoIsRemoved() = runBlocking {
        repo.setOverride(day, "야간", "A", "Jeonju")
        // The same date at another factory is stored separately, so the Jeonju prefix query still
        // returns one row.
        repo.setOverride(day, "야간", "A", "Nonsan")
        repo.setOverride(day.plusMonths(1), "야간", "A", "Jeonju")
        repo.setMemo(day, "회식")
        repo.setMemo(day.plusMonths(1), "출장")
        assertEquals(listOf("2026-03-10"), db { getOverridesByPrefix("Jeonju", "2026-03") }.map { it.date })
        assertEquals(listOf("회식"), db { getMemosByPrefix("2026-03") }.map { it.content })
        // A whitespace-only memo removes the entry instead of storing blanks.
        repo.setMemo(day, "  ")
        assertNull(repo.getMemo(day))
    }
}
