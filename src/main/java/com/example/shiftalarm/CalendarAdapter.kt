/*
 * Binds the month grid's cells from a list of DayShift, one cell per position, including blank
 * cells with no date. Each bind resets every view because cells are recycled, and it reads the
 * tide setting from preferences at bind time. Clicks pass the cell's date and shift to the
 * listener; blank cells get no click.
 */
package com.example.shiftalarm

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.example.shiftalarm.databinding.ItemDayBinding
import java.time.DayOfWeek
import java.time.LocalDate

/** The month grid: one cell per day with its shift, memo, holiday and tide. */
class CalendarAdapter(
    private val days: List<DayShift>,
    private val listener: OnDayClickListener,
    private val showHolidays: Boolean
) : RecyclerView.Adapter<CalendarAdapter.DayViewHolder>() {

    interface OnDayClickListener {
        fun onDayClick(date: LocalDate, shift: String?)
    }

    class DayViewHolder(val binding: ItemDayBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Zero keeps the layout's own height. Set it before binding, since only later binds apply it.
     */
    private var rowHeight = 0

    fun setRowHeight(px: Int) {
        rowHeight = px
    }

    override fun getItemCount() = days.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        DayViewHolder(ItemDayBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: DayViewHolder, position: Int) {
        val b = holder.binding
        val context = b.root.context
        val day = days[position]
        // Applied on each bind, so a recycled cell also takes the current height.
        if (rowHeight > 0) b.root.layoutParams = b.root.layoutParams.apply { height = rowHeight }
        val date = day.date
        val shift = day.shift
        b.dayNumber.text = date?.dayOfMonth?.toString() ?: ""
        // The first character of the shift name, e.g. 주 for 주간.
        b.shiftChar.text = shift?.take(1) ?: ""
        b.tvShiftSmall.text = shift ?: ""
        val holiday = if (showHolidays && date != null) LunarCalendarUtil.holidayName(date) else null
        b.holidayNameSmall.text = holiday ?: ""
        b.memoIndicator.visibility = if (day.hasMemo) View.VISIBLE else View.INVISIBLE
        b.memoContent.text = if (day.hasMemo) day.memoContent else ""

        val prefs = context.getSharedPreferences("ShiftAlarmPrefs", Context.MODE_PRIVATE)
        if (date != null && prefs.getBoolean("show_tide", false)) {
            b.tvTide.text = LunarCalendarUtil.tideName(date, prefs.getString("selected_tide_location", "군산") ?: "군산")
            b.tvTide.visibility = View.VISIBLE
        } else {
            b.tvTide.visibility = View.GONE
        }
        // Blank cells drop any listener a recycled holder had and return before colouring.
        if (date == null) {
            b.root.setOnClickListener(null)
            b.root.isClickable = false
            return
        }
        // Sundays, and holidays when they are shown, get the red day number; Saturdays do not.
        val red = date.dayOfWeek == DayOfWeek.SUNDAY || holiday != null
        b.dayNumber.setTextColor(ContextCompat.getColor(context, if (red) R.color.shift_red else R.color.text_primary))
        val color = ContextCompat.getColor(context, shiftColor(shift))
        b.shiftChar.setTextColor(color)
        b.tvShiftSmall.setTextColor(color)
        b.root.setOnClickListener { listener.onDayClick(date, shift) }
    }

    /** The colours of MainActivity's day dialog. */
    private fun shiftColor(shift: String?) = when (shift) {
        "주간" -> R.color.shift_ju
        "석간" -> R.color.shift_seok
        "야간" -> R.color.shift_ya
        "휴무", "휴가" -> R.color.shift_off
        "연차", "월차" -> R.color.secondary
        "반년", "반월" -> R.color.shift_red
        "주간 맞교대" -> R.color.shift_jumat
        "야간 맞교대" -> R.color.shift_yamat
        "교육" -> R.color.primary
        else -> R.color.shift_gray
    }
}
