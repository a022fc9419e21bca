package com.example.shiftalarm

import java.time.LocalDate

/** One calendar cell; a null date is a blank cell before or after the month. */
data class DayShift(
    val date: LocalDate?,
    val shift: String?,
    val hasMemo: Boolean = false,
    val memoContent: String? = null
)
