/*
 * Computes a team's planned shift on a date from a fixed repeating cycle per factory, offset per
 * team; ShiftRepository applies overrides on top.
 */
package com.example.shiftalarm

import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit

/** The planned rotation of each factory's teams. */
object ShiftCalculator {
    val SEOUL_ZONE: ZoneId = ZoneId.of("Asia/Seoul")

    // Team A starts its cycle on this day; each later team runs two days behind the one before.
    private val CYCLE_START = LocalDate.of(2024, 1, 1)
    private val JEONJU_CYCLE = listOf("주간", "주간", "석간", "석간", "야간", "야간", "휴무", "휴무")
    private val NONSAN_CYCLE = listOf("주간", "주간", "야간", "야간", "휴무", "휴무")

    fun getShift(date: LocalDate, team: String, factory: String): String {
        val cycle = if (factory == "Nonsan") NONSAN_CYCLE else JEONJU_CYCLE
        val teamLag = 2L * (team.first() - 'A')
        // Days since the cycle start, minus the lag. floorMod keeps dates before the start in
        // range: Jeonju team A one day before gives index 7 (휴무), and team B three days after
        // gives index 1 (주간).
        val day = ChronoUnit.DAYS.between(CYCLE_START, date) - teamLag
        return cycle[Math.floorMod(day, cycle.size.toLong()).toInt()]
    }
}
