/*
 * Runs the main calendar screen of the shift alarm app. It reads the saved team, factory and tide
 * location from the "ShiftAlarmPrefs" preferences, and builds a 35- or 42-cell month grid from
 * computed shifts, stored overrides and memos. It also fills the header with today's shift, the
 * wake-up alarm text, the leave balance, monthly shift counts and every other team's shift for
 * today. updateCalendar is the shared refresh point: month buttons, swipes, the month picker, the
 * today button, the holiday checkbox and most edits in the day dialog change currentViewMonth,
 * currentViewTeam or stored data and then call it. Repository and DAO work runs in lifecycleScope
 * coroutines, with blocking reads moved to Dispatchers.IO and view updates made on the main
 * thread.
 */
package com.example.shiftalarm

import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.InputFilter
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.animation.PathInterpolatorCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.example.shiftalarm.databinding.ActivityMainBinding
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivity : AppCompatActivity() {


    /**
     * Android calls this only for configuration changes that the manifest declares the activity
     * handles itself. The activity then replaces itself with a fresh instance of the same class,
     * so layouts and resources reload for the new configuration.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // 구성 변경 시 액티비티를 다시 시작
        val intent = Intent(this, this::class.java)
        finish()
        startActivity(intent)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    /**
     * Set in onCreate before anything else touches a view. Every later method reaches the layout
     * through it.
     */
    private lateinit var binding: ActivityMainBinding
    /**
     * Created in setupSwipeGesture. The grid's item touch listener and the container's touch
     * listener share this one detector.
     */
    private lateinit var gestureDetector: GestureDetector
    
    /**
     * Same preference file that updateCalendar, onResume, the dialogs and updateAlarmTimeDisplay
     * read from. Missing keys fall back to the defaults given at each read.
     */
    private val PREFS_NAME = "ShiftAlarmPrefs"
    private val KEY_TEAM = "selected_team"

    /**
     * Month shown in the grid, taken from Seoul time rather than the device zone. It is not saved,
     * so it resets whenever the activity is recreated.
     */
    private var currentViewMonth = YearMonth.now(ShiftCalculator.SEOUL_ZONE)
    /**
     * Compared with the saved team in updateCalendar. Only when the two match are the alarm line
     * and the exact-alarm warning shown, and the header label reads as the user's own team.
     */
    private var currentViewTeam = "A" // 현재 보고 있는 조를 저장

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 시스템 바 영역과 카드가 겹치지 않도록 동적 패딩 처리
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // 8 dp extra margin on every side; at density 2.75 this is 22 px, added on top of the
            // system bar insets.
            val margin = (8 * resources.displayMetrics.density).toInt()
            v.setPadding(systemBars.left + margin, systemBars.top + margin, systemBars.right + margin, systemBars.bottom + margin)
            // The insets are returned unconsumed, so child views can still receive them.
            insets
        }

        setupCalendar()
        setupWorker()
        setupSwipeGesture() // 스와이프 제스처 설정
        
        // 업데이트 체크 (조용한 체크)
        AppUpdateManager.checkUpdate(this, true)
        
        val prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
        currentViewTeam = prefs.getString(KEY_TEAM, "A") ?: "A"
        
        // 기본적으로 공휴일 표시 안 함
        binding.cbShowHolidays.isChecked = false

        binding.btnSettings.setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }

        binding.prevMonth.setOnClickListener { animateMonthTransition(-1) }
        binding.monthTitle.setOnClickListener { showMonthYearPicker() }
        binding.nextMonth.setOnClickListener { animateMonthTransition(1) }
        
        // Resets both the viewed team and the month to the saved team and current Seoul month,
        // then redraws.
        binding.btnToday.setOnClickListener {
            currentViewTeam = prefs.getString(KEY_TEAM, "A") ?: "A"
            currentViewMonth = YearMonth.now(ShiftCalculator.SEOUL_ZONE)
            updateCalendar()
        }

        binding.cbShowHolidays.setOnCheckedChangeListener { _, _ ->
            updateCalendar()
        }

        binding.alarmInfoBar.setOnClickListener {
            val intent = Intent(this, SettingsActivity::class.java).apply {
                putExtra("TARGET_TAB", 1) // 설정 화면의 탭 1로 이동
            }
            startActivity(intent)
        }

        // 조석 정보 버튼 설정
        val tideLocations = listOf("군산", "변산", "여수", "태안")
        
        binding.btnTideLocation.setOnClickListener {
            val currentTideLocation = prefs.getString("selected_tide_location", "군산") ?: "군산"
            // An unknown stored value gives indexOf -1, so (-1 + 1) % 4 selects the first entry.
            // The last entry, at index 3, gives 4 % 4 = 0 and wraps to the start.
            val nextIdx = (tideLocations.indexOf(currentTideLocation) + 1) % tideLocations.size
            val nextLoc = tideLocations[nextIdx]
            // apply() writes in the background, so the button label is set directly instead of
            // being read back from preferences.
            prefs.edit().putString("selected_tide_location", nextLoc).apply()
            binding.btnTideLocation.text = nextLoc
            updateCalendar()
        }
    }

    /**
     * "show_tide" defaults to false. GONE also frees the button's layout space, and the label is
     * refreshed only while the button is visible.
     */
    private fun updateTideButtonVisibility() {
        val prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
        val isEnabled = prefs.getBoolean("show_tide", false)
        val currentTideLocation = prefs.getString("selected_tide_location", "군산") ?: "군산"
        
        if (isEnabled) {
            binding.btnTideLocation.visibility = View.VISIBLE
            binding.btnTideLocation.text = currentTideLocation
        } else {
            binding.btnTideLocation.visibility = View.GONE
        }
    }

    private fun setupSwipeGesture() {
        gestureDetector = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
            // Both thresholds are raw values: 100 px of travel and 100 px per second, not
            // density-scaled.
            private val SWIPE_THRESHOLD = 100
            private val SWIPE_VELOCITY_THRESHOLD = 100

            // Each down event is reported as handled, so the detector keeps tracking the gesture
            // through to onFling.
            override fun onDown(e: MotionEvent): Boolean = true

            override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                // e1 can be null when the detector never saw the down event of the gesture. That
                // fling is ignored.
                if (e1 == null) return false
                val diffX = e2.x - e1.x
                val diffY = e2.y - e1.y
                
                // A fling counts only when it is mostly horizontal. For example, diffX = -150,
                // diffY = 40 and velocityX = -800 pass every check and move to the next month.
                if (abs(diffX) > abs(diffY)) {
                    if (abs(diffX) > SWIPE_THRESHOLD && abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            // 왼쪽에서 오른쪽으로 (이전 달)
                            animateMonthTransition(-1)
                        } else {
                            // 오른쪽에서 왼쪽으로 (다음 달)
                            animateMonthTransition(1)
                        }
                        return true
                    }
                }
                // Vertical, short or slow flings fall through to here, so other handlers can still
                // use them.
                return false
            }
        })

        // RecyclerView의 터치 이벤트를 가로채지 않고 제스처 감지기에 전달
        binding.calendarGrid.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                // The detector only observes events here. Returning false lets day cells keep
                // receiving taps for the day dialog.
                gestureDetector.onTouchEvent(e)
                return false
            }
            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
        })

        // 컨테이너 레벨에서도 터치 리스너를 등록하여 그리드 밖 영역 처리
        binding.calendarContainer.setOnTouchListener { _, event ->
            gestureDetector.onTouchEvent(event)
            // Returning true for the down event keeps the move and up events coming to this
            // listener, which the detector needs in order to recognise a fling.
            true
        }
    }

    /**
     * Runs after onCreate and after returning from settings. The team is reread here because
     * settings may have changed it since the last draw.
     */
    override fun onResume() {
        super.onResume()
        val prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
        currentViewTeam = prefs.getString(KEY_TEAM, "A") ?: "A"
        
        updateTideButtonVisibility()
        updateCalendar()
        AlarmPermissionUtil.checkAndRequestAllPermissions(this)
        
        // Alarm sync runs in its own coroutine, so the leave text below does not wait for it to
        // finish.
        lifecycleScope.launch {
            syncAllAlarms(this@MainActivity)
        }

        // 상단 연차 정보 및 남은 일수 업데이트
        lifecycleScope.launch {
            val repo = ShiftRepository(this@MainActivity)
            val leaveInfo = repo.getAnnualLeave()
            if (leaveInfo != null) {
                binding.tvAnnualLeave.text = "연차: ${formatRemainingDays(leaveInfo.remainingDays)}"
            } else {
                binding.tvAnnualLeave.text = "연차: --"
            }
        }
    }

    private fun showMonthYearPicker() {
        val dialogView = layoutInflater.inflate(R.layout.dialog_month_year_picker, null)
        
        val yearPicker = dialogView.findViewById<NumberPicker>(R.id.yearPicker)
        val monthPicker = dialogView.findViewById<NumberPicker>(R.id.monthPicker)

        val currentYear = currentViewMonth.year
        val currentMonth = currentViewMonth.monthValue

        // Year Picker Setup
        yearPicker.apply {
            // Year range of the picker; the confirm button can only produce months within 2010 to
            // 2050.
            minValue = 2010
            maxValue = 2050
            value = currentYear
            wrapSelectorWheel = false // 끝에서 끝으로 연속 이동 방지
        }

        // Month Picker Setup
        monthPicker.apply {
            minValue = 1
            maxValue = 12
            value = currentMonth
            // Twelve labels for the twelve values 1..12. NumberPicker needs the label count to
            // equal maxValue - minValue + 1.
            displayedValues = arrayOf("1월", "2월", "3월", "4월", "5월", "6월", "7월", "8월", "9월", "10월", "11월", "12월")
        }

        val dialog = AlertDialog.Builder(this, R.style.OneUI8_Dialog)
            .setView(dialogView)
            .create()

        dialogView.findViewById<android.widget.Button>(R.id.btnCancel).setOnClickListener { dialog.dismiss() }
        dialogView.findViewById<android.widget.Button>(R.id.btnConfirm).setOnClickListener {
            // monthPicker.value is the month number 1..12, not an index into the labels, so it can
            // go straight into YearMonth.of.
            currentViewMonth = YearMonth.of(yearPicker.value, monthPicker.value)
            updateCalendar()
            dialog.dismiss()
        }

        // The window size is set after show(), so the dialog's own layout pass does not override
        // it. With a 1080 px wide screen the dialog is 972 px wide.
        dialog.show()
        // 다이얼로그 너비 조절
        val width = (resources.displayMetrics.widthPixels * 0.9).toInt()
        dialog.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window?.setDimAmount(0.6f)
    }

    private fun dpToPx(dp: Float): Int = (dp * resources.displayMetrics.density).toInt()

    private fun setupCalendar() {
        // Seven columns, one per weekday, matching the Sunday-first padding built in
        // generateDaysForMonthWithData.
        binding.calendarGrid.layoutManager = GridLayoutManager(this, 7)
        updateCalendar() // 초기 호출
    }

    /**
     * Rebuilds the whole screen state for currentViewMonth and currentViewTeam. The saved team,
     * factory (default "Jeonju") and today's Seoul date are read once on the main thread, and
     * everything else happens in one coroutine. Each call builds a new adapter.
     */
    private fun updateCalendar() {
        val prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
        val team = prefs.getString(KEY_TEAM, "A") ?: "A"
        val factory = prefs.getString("selected_factory", "Jeonju") ?: "Jeonju"
        val today = LocalDate.now(ShiftCalculator.SEOUL_ZONE)

        lifecycleScope.launch {
            val dao = AppDatabase.getDatabase(this@MainActivity).shiftDao()
            val repo = ShiftRepository(this@MainActivity)
            
            val allAlarms = repo.getAllCustomAlarms()
            
            // 1. 오늘의 알람 시간 표시 업데이트 (선택된 조가 본인 조일 때만)
            if (currentViewTeam == team) {
                val todayShift = withContext(Dispatchers.IO) {
                    // The two calls differ only by the extra true argument, which is passed when
                    // the repository reports that annual leave is not synced.
                    if (repo.isAnnualLeaveSynced()) {
                        repo.getEffectiveShift(today, team, factory)
                    } else {
                        repo.getEffectiveShift(today, team, factory, true)
                    }
                }
                updateAlarmTimeDisplay(today, todayShift, factory, allAlarms)
                binding.alarmTimeText.visibility = View.VISIBLE
            } else {
                binding.alarmTimeText.visibility = View.GONE
            }

            // 2. 현재 월(currentViewMonth)의 오버라이드와 메모 가져오기 (날짜 문자열 기준)
            val monthPrefix = currentViewMonth.toString()
            val overridesMap = withContext(Dispatchers.IO) { 
                dao.getOverridesByPrefix(factory, monthPrefix).associateBy { it.date }
            }
            
            val memosMap = withContext(Dispatchers.IO) { 
                dao.getMemosByPrefix(monthPrefix).associateBy { it.date }
            }

            // 3. 달력 데이터 생성
            val dataList = generateDaysForMonthWithData(currentViewMonth, currentViewTeam, factory, overridesMap, memosMap)
            
            val dayClickListener = object : CalendarAdapter.OnDayClickListener {
                override fun onDayClick(date: LocalDate, shift: String?) {
                    showDaySettingsDialog(date, shift)
                }
            }
            // The holiday checkbox is read only at this point, which is why toggling it calls
            // updateCalendar to build a new adapter.
            val adapter = CalendarAdapter(dataList, dayClickListener, binding.cbShowHolidays.isChecked)
            binding.calendarGrid.adapter = adapter
            binding.monthTitle.text = currentViewMonth.format(DateTimeFormatter.ofPattern("yyyy년 MM월"))

            // 4. 화면 여백 없이 꽉 차게 하기 위해 높이 계산 및 어댑터에 전달
            binding.calendarGrid.post {
                val containerHeight = binding.calendarGrid.height
                if (containerHeight > 0) {
                    // Height is split into equal rows, five or six weeks of seven cells. A zero
                    // height means the grid has not been laid out yet, so rows keep their default size.
                    val rowHeight = containerHeight / (dataList.size / 7)
                    adapter.setRowHeight(rowHeight)
                    adapter.notifyDataSetChanged()
                }
            }
            
            // 5. 오늘의 근무 상태 업데이트 (선택된 currentViewTeam의 오늘 근무 표시)
            val viewTeamTodayShift = withContext(Dispatchers.IO) {
                if (repo.isAnnualLeaveSynced()) {
                    repo.getEffectiveShift(today, currentViewTeam, factory)
                } else {
                    repo.getEffectiveShift(today, currentViewTeam, factory, true)
                }
            }
            val displayTeam = if (currentViewTeam == team) "(내 반)" else "(${currentViewTeam}반)"
            
            // 6. 알람 권한 확인
            if (currentViewTeam == team && !AlarmPermissionUtil.getExactAlarmStatus(this@MainActivity)) {
                binding.todayStatusText.text = "⚠️ 정확한 알람 권한이 필요합니다 (설정 필요)"
                binding.todayStatusText.setTextColor(ContextCompat.getColor(this@MainActivity, R.color.warning_red))
            } else {
                binding.todayStatusText.text = "오늘의 근무: $viewTeamTodayShift $displayTeam"
                binding.todayStatusText.setTextColor(ContextCompat.getColor(this@MainActivity, R.color.text_secondary))
            }

            // 7. 연차 업데이트
            val leaveInfo = withContext(Dispatchers.IO) {
                repo.getAnnualLeave()
            }
            if (leaveInfo != null) {
                binding.tvAnnualLeave.text = "연차: ${formatRemainingDays(leaveInfo.remainingDays)}"
            } else {
                binding.tvAnnualLeave.text = "연차: --"
            }

            // 8. 통계 상단 chip 업데이트
            val jCount = dataList.count { it.date != null && (it.shift == "주간" || it.shift == "주") }
            val sCount = dataList.count { it.date != null && (it.shift == "석간" || it.shift == "석") }
            val yCount = dataList.count { it.date != null && (it.shift == "야간" || it.shift == "야") }
            // Overtime hours for the month come from the repository.
            val totalOt = withContext(Dispatchers.IO) { repo.getMonthlyOvertimeHours(currentViewMonth) }
            
            binding.chipJu.text = "주간 ${jCount}일"
            binding.chipSeok.text = "석간 ${sCount}일"
            binding.chipYa.text = "야간 ${yCount}일"
            binding.chipOvertime.text = "연장 ${totalOt}h"
        }
        // This runs outside the coroutine above, so the team row is built at the same time as the
        // grid, not after it.
        updateOtherTeamsLayout(today, factory, prefs)
    }

    /**
     * Shows today's shift for every team of the factory in one horizontal row. The three-argument
     * getEffectiveShift is used for each team, with no leave-sync check.
     */
    private fun updateOtherTeamsLayout(today: LocalDate, factory: String, prefs: SharedPreferences) {
        val teamColors = mapOf("A" to R.color.team_a_color, "B" to R.color.team_b_color, "C" to R.color.team_c_color, "D" to R.color.team_d_color)
        val container = binding.otherTeamsContainer

        val row = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        
        // factory 이름이 Nonsan인 경우 3개 조만 표시
        val allTeams = if (factory == "Nonsan") listOf("A", "B", "C") else listOf("A", "B", "C", "D")
        lifecycleScope.launch {
            val repo = ShiftRepository(this@MainActivity)
            for (otherTeam in allTeams) {
                val teamShift = withContext(Dispatchers.IO) { repo.getEffectiveShift(today, otherTeam, factory) }
                val label = TextView(this@MainActivity).apply {
                    text = "$otherTeam: $teamShift"
                    setTextColor(ContextCompat.getColor(this@MainActivity, teamColors[otherTeam] ?: R.color.text_secondary))
                    // Zero width with weight 1 gives each label an equal share of the row.
                    layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                }
                row.addView(label)
            }
            // Old labels are cleared only when the new row is ready, so overlapping refreshes leave
            // one row and a partly filled row is never shown.
            container.removeAllViews()
            container.addView(row)
        }
    }

    /**
     * Returns cells for a Sunday-first 7-column grid: leading blanks, one cell per day, then
     * trailing blanks up to 35 or 42 cells.
     */
    private fun generateDaysForMonthWithData(
        month: YearMonth, 
        team: String, 
        factory: String, 
        overridesMap: Map<String, ShiftOverride>,
        memosMap: Map<String, DailyMemo>
    ): List<DayShift> {
        val lastDayOfMonth = month.lengthOfMonth()
        // DayOfWeek.value runs Monday=1 to Sunday=7, so % 7 turns Sunday into 0 and Saturday into
        // 6, giving the number of leading blanks.
        val firstDayOfWeek = month.atDay(1).dayOfWeek.value % 7
        
        // 7열 구조 보장 (항상 주 단위로 채움)
        val totalCellsNeeded = if (firstDayOfWeek + lastDayOfMonth > 35) 42 else 35
        
        val dayList = mutableListOf<DayShift>()

        for (i in 0 until firstDayOfWeek) {
            dayList.add(DayShift(null, null))
        }

        for (i in 1..lastDayOfMonth) {
            val date = month.atDay(i)
            val dateKey = date.toString()
            val overrideShift = overridesMap[dateKey]?.shift
            
            // A stored override for the date takes priority over the computed rotation.
            val finalShift = overrideShift ?: ShiftCalculator.getShift(date, team, factory)
            val memo = memosMap[dateKey]
            val hasMemo = memo != null
            
            dayList.add(DayShift(date, finalShift, hasMemo, memo?.content))
        }

        while (dayList.size < totalCellsNeeded) {
            dayList.add(DayShift(null, null))
        }
        return dayList
    }

    /**
     * Collects the distinct enabled alarm times that apply to a shift. "기타" alarms apply on every
     * shift. Shift-specific alarms apply only when the shift matches exactly and is not "휴무" or
     * "휴가". For example, on "휴무" only "기타" alarms remain.
     */
    private fun getAlarmsStrForDate(date: LocalDate, shift: String, allAlarms: List<CustomAlarm>): List<String> {
        val results = mutableListOf<String>()
        val isOff = shift == "휴무" || shift == "휴가"

        allAlarms.forEach { alarm ->
            // 활성화된 알람만 체크
            if (!alarm.isEnabled) return@forEach
            
            val applies = (alarm.shiftType == "기타" || (!isOff && alarm.shiftType == shift))
            if (applies && !results.contains(alarm.time)) {
                results.add(alarm.time)
            }
        }
        // Times are sorted as strings, and the first entry is what the header shows.
        results.sort()
        return results
    }

    /**
     * Called only for the user's own team. The line shows the first alarm time for today's shift,
     * but marks it on or off by tomorrow's shift, tomorrow's alarms and the "disabled_alarm_dates"
     * set.
     */
    private fun updateAlarmTimeDisplay(date: LocalDate, shift: String, factory: String, allAlarms: List<CustomAlarm>) {
        val prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
        
        // 마스터 스위치 확인
        val isMasterEnabled = ShiftAlarmDefaults.isMasterAlarmEnabled(prefs)
        // When the master switch is off, this red bold text replaces everything else and no
        // repository work is started.
        if (!isMasterEnabled) {
            binding.alarmTimeText.text = "전체 알람 꺼짐"
            binding.alarmTimeText.visibility = View.VISIBLE
            binding.alarmTimeText.setTextColor(ContextCompat.getColor(this, R.color.shift_red))
            binding.alarmTimeText.setTypeface(null, Typeface.BOLD)
            return
        }

        val alarmsStrForDate = getAlarmsStrForDate(date, shift, allAlarms)
        // "없음" is shown when no alarm applies to today's shift.
        val firstAlarm = alarmsStrForDate.firstOrNull() ?: "없음"
        
        val tomorrow = date.plusDays(1)
        val repo = ShiftRepository(this)
        
        lifecycleScope.launch(Dispatchers.IO) {
            val disabledList = prefs.getStringSet("disabled_alarm_dates", emptySet()) ?: emptySet()

            val isAnnSynced = repo.isAnnualLeaveSynced()
            val tomorrowShift = if (isAnnSynced) {
                repo.getEffectiveShift(tomorrow, currentViewTeam, factory)
            } else {
                repo.getEffectiveShift(tomorrow, currentViewTeam, factory, true)
            }
            
            val tomorrowAlarms = getAlarmsStrForDate(tomorrow, tomorrowShift, allAlarms)
            
            val isTomorrowOff = tomorrowShift == "휴무" || tomorrowShift == "휴가"
            // Disabled dates are stored as LocalDate.toString() keys, so tomorrow is looked up in
            // the same format.
            val disabledKey = tomorrow.toString()
            
            // Views are changed only after switching back to the main thread.
            withContext(Dispatchers.Main) {
                // Tomorrow must have at least one applying alarm, must not be "휴무" or "휴가", and
                // must not be a disabled date; otherwise the text ends with "(꺼짐)".
                if (tomorrowAlarms.isNotEmpty() && !isTomorrowOff && !disabledList.contains(disabledKey)) {
                    binding.alarmTimeText.text = "$firstAlarm 기상 알람"
                    binding.alarmTimeText.setTextColor(ContextCompat.getColor(this@MainActivity, R.color.text_secondary))
                    binding.alarmTimeText.setTypeface(null, Typeface.NORMAL)
                } else {
                    binding.alarmTimeText.text = "$firstAlarm 기상 알람 (꺼짐)"
                    binding.alarmTimeText.setTextColor(ContextCompat.getColor(this@MainActivity, R.color.btn_default_text))
                    binding.alarmTimeText.setTypeface(null, Typeface.NORMAL)
                }
            }
        }
    }

    /**
     * Edits one day: it shows the current shift, loads the stored memo and offers one button per
     * shift or action. The memo is saved before every button's action runs.
     */
    private fun showDaySettingsDialog(date: LocalDate, currentShift: String?) {
        val dialogView = layoutInflater.inflate(R.layout.dialog_day_settings, null)
        val dialog = AlertDialog.Builder(this)
            .setView(dialogView)
            .create()

        // Transparent window background, so only the layout's own background is drawn.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        val prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
        val factory = prefs.getString("selected_factory", "Jeonju") ?: "Jeonju"
        val team = prefs.getString(KEY_TEAM, "A") ?: "A"

        val tvTitle = dialogView.findViewById<TextView>(R.id.dialogTitle)
        val tvSubtitle = dialogView.findViewById<TextView>(R.id.dialogSubtitle)
        
        // 날짜 기반 부제목 설정
        tvSubtitle.text = if (date == LocalDate.now()) "오늘의 근무" else "${date.monthValue}월 ${date.dayOfMonth}일 근무"
        tvTitle.text = currentShift.toString()

        // Each label is both the color key below and the action key in handleDaySettingAction, so
        // changing a label here changes how that button behaves.
        val shiftButtons = mapOf(
            R.id.btnJu to "주간", 
            R.id.btnJuMat to "주간 맞교대",
            R.id.btnSeok to "석간",
            R.id.btnYa to "야간",
            R.id.btnYaMat to "야간 맞교대", 
            R.id.btnOff to "휴무", 
            R.id.btnWolcha to "월차", 
            R.id.btnYeoncha to "연차", 
            R.id.btnBanwol to "반월", 
            R.id.btnBannyeon to "반년", 
            R.id.btnEdu to "교육",
            R.id.btnManual to "직접 입력",
            R.id.btnReset to "원래대로"
        )

        shiftButtons.forEach { (id, name) ->
            dialogView.findViewById<TextView>(id).apply {
                // Labels with no branch of their own, such as "직접 입력", fall back to shift_gray.
                val colorRes = when (name) {
                    "주간" -> R.color.shift_ju
                    "석간" -> R.color.shift_seok
                    "야간" -> R.color.shift_ya
                    "휴무" -> R.color.shift_off
                    "연차", "월차" -> R.color.secondary
                    "반년", "반월" -> R.color.shift_red
                    "주간 맞교대" -> R.color.shift_jumat 
                    "야간 맞교대" -> R.color.shift_yamat 
                    "교육" -> R.color.primary
                    "원래대로" -> R.color.text_secondary
                    "휴가" -> R.color.shift_off
                    else -> R.color.shift_gray
                }
                
                val color = ContextCompat.getColor(this@MainActivity, colorRes)
                setTextColor(color)
                
                // 모든 버튼에 원형 스트로크 적용
                val drawable = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(android.graphics.Color.TRANSPARENT)
                    // 1.5 dp outline, truncated to whole pixels: at density 3.0 this is 4 px.
                    val strokeWidth = (this@MainActivity.resources.displayMetrics.density * 1.5).toInt()
                    setStroke(strokeWidth, color)
                }
                background = drawable
            }
        }

        val etMemo = dialogView.findViewById<EditText>(R.id.etMemo)
        val repo = ShiftRepository(this)
        
        // The memo loads in the background; the field starts empty until the load finishes.
        lifecycleScope.launch {
            val existingMemo = repo.getMemo(date)
            etMemo.setText(existingMemo?.content ?: "")
        }

        // Every button first saves the memo text, then runs its action. For "원래대로" the action then
        // stores an empty memo, so typed text is wiped as well.
        shiftButtons.forEach { (id, name) ->
            dialogView.findViewById<View>(id).setOnClickListener {
                lifecycleScope.launch {
                    repo.setMemo(date, etMemo.text.toString())
                    handleDaySettingAction(date, name, team, factory)
                    dialog.dismiss()
                }
            }
        }

        // Clears the field and the stored memo but leaves the dialog open.
        dialogView.findViewById<View>(R.id.btnClearMemo).setOnClickListener {
            etMemo.setText("")
            lifecycleScope.launch {
                repo.setMemo(date, "")
                Toast.makeText(this@MainActivity, "메모가 삭제되었습니다.", Toast.LENGTH_SHORT).show()
                updateCalendar()
            }
        }

        dialogView.findViewById<View>(R.id.btnClose).setOnClickListener {
            lifecycleScope.launch {
                val newContent = etMemo.text.toString()
                
                // With no stored memo, existing?.content is null, so even an empty field counts as
                // changed and is written.
                val existing = repo.getMemo(date)
                if (existing?.content != newContent) {
                    repo.setMemo(date, newContent)
                    updateCalendar()
                }
                dialog.dismiss()
            }
        }

        dialog.show()
    }

    /**
     * Applies a chosen label to one day. Every branch except "직접 입력" first changes the stored
     * override, and the leave branches recount remaining leave before alarms resync.
     * updateCalendar starts its own coroutine, so the redraw can still be running when the toast
     * appears.
     */
    private suspend fun handleDaySettingAction(date: LocalDate, selected: String, team: String, factory: String) {
        val repo = ShiftRepository(this)
        val prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)

        when (selected) {
            "주간", "석간", "야간", "주간 맞교대", "야간 맞교대" -> {
                repo.setOverride(date, selected, team, factory)
                updateCalendar()
                syncAllAlarms(this)
                Toast.makeText(this, "$date [$selected]로 설정되었습니다.", Toast.LENGTH_SHORT).show()
            }
            "휴무" -> {
                repo.setOverride(date, selected, team, factory)
                updateCalendar()
                syncAllAlarms(this)
                Toast.makeText(this, "${selected}로 설정되었습니다. 알람이 해제됩니다.", Toast.LENGTH_SHORT).show()
            }
            "원래대로" -> {
                // Removes the override for this team and factory, so the day returns to the
                // computed rotation shift.
                repo.clearOverride(date, team, factory)
                repo.setMemo(date, "") // 메모도 함께 삭제
                
                // Leave usage is recounted after the override is removed, in case the cleared day
                // was a leave day, and before the calendar redraws.
                repo.updateRemainingAnnualLeave()
                Toast.makeText(this, "원래 근무로 복구되었습니다.", Toast.LENGTH_SHORT).show()
                syncAllAlarms(this)
                updateCalendar()
            }
            "직접 입력" -> {
                // Opens the memo input dialog and leaves the override unchanged.
                showCustomInputDialog(date, repo, team, factory)
            }
            else -> {
                // 그 외(월차, 연차, 반월, 반년, 교육 등)는 오버라이드 저장 후 남은 연차 갱신
                repo.setOverride(date, selected, team, factory)
                repo.updateRemainingAnnualLeave()
                updateCalendar()
                syncAllAlarms(this)
                Toast.makeText(this, "$selected(으)로 기록되었습니다. 알람이 해제됩니다.", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Appends a short note to the day's memo without touching its shift. Padding values are raw
     * pixels, not dp.
     */
    private fun showCustomInputDialog(date: LocalDate, repo: ShiftRepository, team: String, factory: String) {
        val padding = 50
        val container = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, 40, padding, 10)
        }

        val et = EditText(this).apply {
            hint = "메모 내용 (예: 회식, 교육, 출장)"
            maxLines = 1
            filters = arrayOf(InputFilter.LengthFilter(20)) // 최대 20자 제한
        }
        container.addView(et)

        AlertDialog.Builder(this)
            .setTitle("${date.monthValue}월 ${date.dayOfMonth}일 메모 입력")
            .setView(container)
            .setPositiveButton("확인") { _, _ ->
                val text = et.text.toString().trim()
                // Input is trimmed first. Blank input only shows a toast and writes nothing.
                if (text.isNotEmpty()) {
                    lifecycleScope.launch {
                        // 기존 근무 상태는 유지하면서 내용(메모)만 업데이트
                        val existingMemo = repo.getMemo(date)?.content ?: ""
                        // A new note is joined to existing text with ", ": stored "A" plus input
                        // "B" becomes "A, B".
                        val newMemo = if (existingMemo.isEmpty()) text else "$existingMemo, $text"
                        
                        repo.setMemo(date, newMemo)
                        Toast.makeText(this@MainActivity, "메모가 저장되었습니다.", Toast.LENGTH_SHORT).show()
                        updateCalendar()
                    }
                } else {
                    Toast.makeText(this, "입력이 취소되었습니다.", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("취소", null)
            .show()
    }

    /**
     * Schedules AlarmWorker every 24 hours under one unique name. KEEP leaves an existing schedule
     * in place, so calling this from every onCreate does not restart the timer. The initial delay
     * applies only the first time the work is enqueued.
     */
    private fun setupWorker() {
        val dailyWorkRequest = PeriodicWorkRequestBuilder<AlarmWorker>(24, TimeUnit.HOURS)
            .setInitialDelay(calculateDelayToMidnight(), TimeUnit.MILLISECONDS)
            .build()

        WorkManager.getInstance(this).enqueueUniquePeriodicWork(
            "DailyShiftCheck",
            ExistingPeriodicWorkPolicy.KEEP,
            dailyWorkRequest
        )
    }

    /**
     * Milliseconds from now until 00:00:01 of the next day in Seoul. At 22:30:00 this is 1 h 30
     * min 1 s, which is 5,401,000 ms.
     */
    private fun calculateDelayToMidnight(): Long {
        val now = LocalDateTime.now(ShiftCalculator.SEOUL_ZONE)
        val nextMidnight = now.plusDays(1).withHour(0).withMinute(0).withSecond(1)
        return Duration.between(now, nextMidnight).toMillis()
    }

    /**
     * Slides the calendar card out for 160 ms, changes the month and redraws, jumps the card to
     * the opposite side, then slides it back in for 220 ms. A positive direction means the next
     * month and a slide to the left.
     */
    private fun animateMonthTransition(direction: Int) {
        val container = binding.calendarCard
        val width = container.width.toFloat()

        // 너비가 아직 측정되지 않았을 경우 애니메이션 없이 즉시 업데이트
        if (width == 0f) {
            // Before layout the card has no width to animate across, so the month changes and
            // redraws at once.
            currentViewMonth = if (direction > 0) currentViewMonth.plusMonths(1) else currentViewMonth.minusMonths(1)
            updateCalendar()
            return
        }

        // Cubic curve with a fast start and slow finish, used for both halves of the slide.
        val pathInterpolator = PathInterpolatorCompat.create(0.22f, 1.0f, 0.36f, 1.0f)

        container.animate()
            .translationX(if (direction > 0) -width else width)
            .alpha(0.8f)
            .setDuration(160)
            .setInterpolator(pathInterpolator)
            .withEndAction {
                currentViewMonth = if (direction > 0) currentViewMonth.plusMonths(1) else currentViewMonth.minusMonths(1)
                updateCalendar()

                // The card is placed on the far side, so the new month enters from the direction
                // opposite to where the old one left.
                container.translationX = if (direction > 0) width else -width
                container.alpha = 0.8f

                container.animate()
                    .translationX(0f)
                    .alpha(1f)
                    .setDuration(220)
                    .setInterpolator(pathInterpolator)
                    .start()
            }.start()
    }

    /**
     * Whole values print without decimals (12.0 becomes "12"); others get one decimal (12.5
     * becomes "12.5"). String.format uses the default locale, so the decimal separator follows the
     * device setting.
     */
    private fun formatRemainingDays(days: Float): String {
        val intValue = days.toInt()
        return if (days == intValue.toFloat()) intValue.toString() else String.format("%.1f", days)
    }
}
