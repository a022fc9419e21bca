/*
 * Pins calendar rules to fixed dates: ShiftCalculator's shift names per team and factory,
 * LunarCalendarUtil's holiday names (lunar-dated and fixed), and its tide names per place. shifts
 * turns each character of teams into a one-letter team code and returns that team's shift on the
 * date, in the same order.
 */
package com.example.shiftalarm

import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class CalendarRulesTest : AppTest() {
    private fun shifts(date: String, factory: String, teams: String) =
        teams.map { ShiftCalculator.getShift(LocalDate.parse(date), it.toString(), factory) }

    @Test
    fun eachFactoryRunsItsCycleWithTeamsTwoDaysApart() {
        // Two days later each team repeats the previous letter's earlier shift: B on 01-03 has A's
        // 01-01 주간, and C has B's 휴무. So every team runs one cycle, each two days behind the team
        // before it.
        assertEquals(listOf("주간", "휴무", "야간", "석간"), shifts("2024-01-01", "Jeonju", "ABCD"))
        assertEquals(listOf("석간", "주간", "휴무", "야간"), shifts("2024-01-03", "Jeonju", "ABCD"))
        assertEquals(listOf("휴무"), shifts("2023-12-31", "Jeonju", "A"))
        // Nonsan has only teams A to C, and its cycle differs from Jeonju's.
        assertEquals(listOf("야간", "주간", "휴무"), shifts("2024-01-03", "Nonsan", "ABC"))
        assertEquals(listOf("휴무"), shifts("2023-12-30", "Nonsan", "A"))
    }

    @Test
    fun lunarAndFixedHolidays() {
        val expected = mapOf(
            "2025-01-28" to "설날", "2025-01-29" to "설날", "2025-01-30" to "설날",
            "2025-10-05" to "추석", "2025-10-06" to "추석", "2025-10-07" to "추석",
            "2026-02-16" to "설날", "2026-02-18" to "설날", "2026-05-24" to "부처님오신날",
            "2026-09-24" to "추석", "2026-09-26" to "추석", "2026-10-09" to "한글날"
        )
        // The date is passed as the assertion message, so a failure names the day that broke.
        expected.forEach { (date, name) -> assertEquals(date, name, LunarCalendarUtil.holidayName(LocalDate.parse(date))) }
        // Both are the days just after a run of holidays, so a run must not spill over by one day.
        assertNull(LunarCalendarUtil.holidayName(LocalDate.parse("2026-02-19")))
        assertNull(LunarCalendarUtil.holidayName(LocalDate.parse("2025-10-08")))
    }

    @Test
    fun westCoastCountsSevenMulttaeAndYeosuEight() {
        // 2026-02-17 is lunar 1/1.
        fun tide(date: String, place: String) = LunarCalendarUtil.tideName(LocalDate.parse(date), place)
        // Counting from lunar 1/1 on 02-17, 군산 gives 7물 on lunar day 1, 조금 on day 8, 무시 on day 9
        // and 1물 on day 10. All west-coast places here follow one count.
        assertEquals("7물", tide("2026-02-17", "군산"))
        assertEquals("조금", tide("2026-02-24", "태안"))
        assertEquals("무시", tide("2026-02-25", "변산"))
        assertEquals("1물", tide("2026-02-26", "군산"))
        // 여수 runs one step ahead: 8물 on lunar day 1 and 조금 already on day 7 (02-23).
        assertEquals("8물", tide("2026-02-17", "여수"))
        assertEquals("조금", tide("2026-02-23", "여수"))
    }
}
