/*
 * Names the day's Korean public holiday, checking fixed solar dates first and then lunar ones, and
 * names the day's tide from the lunar day of the month. Both lunar answers come from the ICU
 * Chinese calendar.
 */
package com.example.shiftalarm

import android.icu.util.ChineseCalendar
import java.time.LocalDate
import java.time.ZoneId
import java.util.Date

/** Korean public holidays and the day's tide (물때), both from the lunar calendar. */
object LunarCalendarUtil {
    private val FIXED_HOLIDAYS = mapOf(
        "01-01" to "신정", "03-01" to "삼일절", "05-05" to "어린이날", "06-06" to "현충일",
        "08-15" to "광복절", "10-03" to "개천절", "10-09" to "한글날", "12-25" to "성탄절"
    )
    private val TIDE_NAMES = (1..13).map { "${it}물" } + listOf("조금", "무시")

    /** Lunar month (1-12) and day of [date]; month 0 for a leap month, which holds no holiday. */
    private fun lunar(date: LocalDate): Pair<Int, Int> {
        // Noon in the default zone puts the instant well inside the date, whatever the zone's
        // offset.
        val cal = ChineseCalendar(Date.from(date.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant()))
        val month = if (cal.get(ChineseCalendar.IS_LEAP_MONTH) == 1) 0 else cal.get(ChineseCalendar.MONTH) + 1
        return month to cal.get(ChineseCalendar.DAY_OF_MONTH)
    }

    fun holidayName(date: LocalDate): String? {
        FIXED_HOLIDAYS["%02d-%02d".format(date.monthValue, date.dayOfMonth)]?.let { return it }
        val (month, day) = lunar(date)
        return when {
            // 설날 covers lunar 1/1, 1/2 and the day before 1/1, which is found by looking one day
            // ahead.
            month == 1 && day <= 2 || lunar(date.plusDays(1)) == (1 to 1) -> "설날"
            month == 4 && day == 8 -> "부처님오신날"
            month == 8 && day in 14..16 -> "추석"
            else -> null
        }
    }

    /** The west coast counts 7물때 (lunar 1 is 7물), 여수 on the south coast 8물때 (lunar 1 is 8물). */
    fun tideName(date: LocalDate, location: String): String {
        val day = lunar(date).second
        val offset = if (location == "여수") 9 else 10
        // Counts a 15-day cycle. On the west coast, lunar day 1 gives index 6 (7물), day 8 gives
        // index 13 (조금) and day 10 gives index 0 (1물).
        return TIDE_NAMES[Math.floorMod(day - offset, 15)]
    }
}
