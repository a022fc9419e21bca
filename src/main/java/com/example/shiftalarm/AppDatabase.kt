/*
 * Defines the Room database: hand-set shifts, daily memos, the single annual-leave row and the
 * custom alarms, all reached through one DAO. Dates are stored as ISO yyyy-MM-dd strings, so month
 * and year queries work by string prefix. One database instance is shared by the whole process.
 */
package com.example.shiftalarm

import android.content.Context
import androidx.room.Dao
import androidx.room.Database
import androidx.room.Delete
import androidx.room.Entity
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.PrimaryKey
import androidx.room.Query
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.Update

/** A day's shift set by hand, replacing the planned one for that team and factory. */
@Entity(tableName = "shift_overrides", primaryKeys = ["date", "team", "factory"])
data class ShiftOverride(val date: String, val shift: String, val team: String, val factory: String)

@Entity(tableName = "daily_memos")
data class DailyMemo(@PrimaryKey val date: String, val content: String)

/** The single annual-leave record: days granted a year and what is left of them. */
@Entity(tableName = "annual_leave")
data class AnnualLeave(@PrimaryKey val id: Int = 0, val totalDays: Float, val remainingDays: Float)

/**
 * A user alarm. time is an HH:mm string and shiftType is a shift name or 기타; an id of 0 lets Room
 * assign one on insert.
 */
@Entity(tableName = "custom_alarms")
data class CustomAlarm(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val shiftType: String,
    val time: String,
    val isEnabled: Boolean = true
)

@Dao
interface ShiftDao {
    /**
     * The prefix is the start of a date, such as a year with a dash or a yyyy-MM month, matched
     * with LIKE.
     */
    @Query("SELECT * FROM shift_overrides WHERE factory = :factory AND date LIKE :prefix || '%'")
    suspend fun getOverridesByPrefix(factory: String, prefix: String): List<ShiftOverride>

    @Query("SELECT * FROM shift_overrides WHERE team = :team AND factory = :factory AND date LIKE :prefix || '%'")
    suspend fun getTeamOverridesByPrefix(team: String, factory: String, prefix: String): List<ShiftOverride>

    @Query("SELECT * FROM shift_overrides WHERE date = :date AND team = :team AND factory = :factory")
    suspend fun getOverride(date: String, team: String, factory: String): ShiftOverride?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOverride(override: ShiftOverride)

    @Query("DELETE FROM shift_overrides WHERE date = :date AND team = :team AND factory = :factory")
    suspend fun deleteOverride(date: String, team: String, factory: String)

    @Query("SELECT * FROM daily_memos WHERE date LIKE :prefix || '%'")
    suspend fun getMemosByPrefix(prefix: String): List<DailyMemo>

    @Query("SELECT * FROM daily_memos WHERE date = :date")
    suspend fun getMemo(date: String): DailyMemo?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMemo(memo: DailyMemo)

    @Query("DELETE FROM daily_memos WHERE date = :date")
    suspend fun deleteMemo(date: String)

    /**
     * Returns the first row or null. Inserting with the default id 0 and REPLACE keeps the table
     * at one row.
     */
    @Query("SELECT * FROM annual_leave LIMIT 1")
    suspend fun getAnnualLeave(): AnnualLeave?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAnnualLeave(leave: AnnualLeave)

    /**
     * Zero-padded HH:mm strings sort as text in time order.
     */
    @Query("SELECT * FROM custom_alarms ORDER BY time")
    suspend fun getAllCustomAlarms(): List<CustomAlarm>

    @Insert
    suspend fun insertCustomAlarm(alarm: CustomAlarm)

    @Update
    suspend fun updateCustomAlarm(alarm: CustomAlarm)

    @Delete
    suspend fun deleteCustomAlarm(alarm: CustomAlarm)
}

@Database(
    entities = [ShiftOverride::class, DailyMemo::class, AnnualLeave::class, CustomAlarm::class],
    version = 1,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun shiftDao(): ShiftDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        /**
         * Double-checked: the volatile read skips the lock once the database is built, and the
         * second check inside the lock stops two threads from building two instances. The
         * application context keeps the database from holding an activity.
         */
        fun getDatabase(context: Context): AppDatabase = INSTANCE ?: synchronized(this) {
            INSTANCE ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "shift_alarm.db")
                .build().also { INSTANCE = it }
        }
    }
}
