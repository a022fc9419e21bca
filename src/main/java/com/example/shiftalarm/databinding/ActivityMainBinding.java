/*
 * Looks up the views of the activity_main layout by id once and keeps them in final fields, so
 * callers reach each widget without their own findViewById calls. Both inflate overloads build the
 * layout from R.layout.activity_main and hand its root to bind. bind resolves 25 child views in a
 * fixed order and passes them, with the root, to the private constructor. bind throws a
 * NullPointerException naming the first id it cannot find, so an instance exists only when every
 * listed view was found. The references never change for the life of the binding, and getRoot
 * gives the view to put on screen.
 */
package com.example.shiftalarm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.shiftalarm.R;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Root of the inflated layout. It is private, reached only through getRoot, and its type is
   * fixed as ConstraintLayout by the cast in bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field holds the view whose id has the same name in activity_main. bind has already
   * checked it is non-null. The declared type must match the widget in the XML, or the assignment
   * in bind fails with a ClassCastException.
   */
  @NonNull
  public final ConstraintLayout alarmInfoBar;

  @NonNull
  public final TextView alarmTimeText;

  @NonNull
  public final TextView appTitle;

  @NonNull
  public final ImageButton btnSettings;

  @NonNull
  public final AppCompatButton btnTideLocation;

  @NonNull
  public final AppCompatButton btnToday;

  @NonNull
  public final CardView calendarCard;

  @NonNull
  public final ConstraintLayout calendarContainer;

  @NonNull
  public final RecyclerView calendarGrid;

  @NonNull
  public final CheckBox cbShowHolidays;

  @NonNull
  public final TextView chipJu;

  @NonNull
  public final TextView chipOvertime;

  @NonNull
  public final TextView chipSeok;

  @NonNull
  public final TextView chipYa;

  @NonNull
  public final ConstraintLayout headerRoot;

  @NonNull
  public final LinearLayout monthControlBar;

  @NonNull
  public final TextView monthTitle;

  @NonNull
  public final AppCompatButton nextMonth;

  @NonNull
  public final CardView otherTeamsCard;

  @NonNull
  public final LinearLayout otherTeamsContainer;

  @NonNull
  public final AppCompatButton prevMonth;

  @NonNull
  public final LinearLayout shiftSummaryBar;

  @NonNull
  public final TextView todayStatusText;

  @NonNull
  public final TextView tvAnnualLeave;

  @NonNull
  public final LinearLayout weekdayLabels;

  /**
   * Private so that instances come only from bind, which has checked every argument; the
   * constructor only stores each reference.
   */
  private ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout alarmInfoBar, @NonNull TextView alarmTimeText,
      @NonNull TextView appTitle, @NonNull ImageButton btnSettings,
      @NonNull AppCompatButton btnTideLocation,
      @NonNull AppCompatButton btnToday, @NonNull CardView calendarCard,
      @NonNull ConstraintLayout calendarContainer, @NonNull RecyclerView calendarGrid,
      @NonNull CheckBox cbShowHolidays, @NonNull TextView chipJu, @NonNull TextView chipOvertime,
      @NonNull TextView chipSeok, @NonNull TextView chipYa, @NonNull ConstraintLayout headerRoot,
      @NonNull LinearLayout monthControlBar, @NonNull TextView monthTitle,
      @NonNull AppCompatButton nextMonth, @NonNull CardView otherTeamsCard,
      @NonNull LinearLayout otherTeamsContainer, @NonNull AppCompatButton prevMonth,
      @NonNull LinearLayout shiftSummaryBar, @NonNull TextView todayStatusText,
      @NonNull TextView tvAnnualLeave, @NonNull LinearLayout weekdayLabels) {
    this.rootView = rootView;
    this.alarmInfoBar = alarmInfoBar;
    this.alarmTimeText = alarmTimeText;
    this.appTitle = appTitle;
    this.btnSettings = btnSettings;
    this.btnTideLocation = btnTideLocation;
    this.btnToday = btnToday;
    this.calendarCard = calendarCard;
    this.calendarContainer = calendarContainer;
    this.calendarGrid = calendarGrid;
    this.cbShowHolidays = cbShowHolidays;
    this.chipJu = chipJu;
    this.chipOvertime = chipOvertime;
    this.chipSeok = chipSeok;
    this.chipYa = chipYa;
    this.headerRoot = headerRoot;
    this.monthControlBar = monthControlBar;
    this.monthTitle = monthTitle;
    this.nextMonth = nextMonth;
    this.otherTeamsCard = otherTeamsCard;
    this.otherTeamsContainer = otherTeamsContainer;
    this.prevMonth = prevMonth;
    this.shiftSummaryBar = shiftSummaryBar;
    this.todayStatusText = todayStatusText;
    this.tvAnnualLeave = tvAnnualLeave;
    this.weekdayLabels = weekdayLabels;
  }

  /**
   * Returns the root exactly as it was given to bind; this is the view a caller shows or adds to a
   * container.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the layout parameters declared on the root in XML are not resolved
    // against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so the call returns the layout's own
    // root rather than the parent, while a non-null parent still supplies the root's LayoutParams.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // The root is attached by hand after inflation so that bind receives the inflated root and not
    // the container.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: each lookup stores its id in id before searching, so a break leaves id
    // holding the view that was missing, and control falls to the throw after the block.
    missingId: {
      // Lookups run in this fixed order and stop at the first miss. For example, if calendarGrid
      // is absent, id still holds R.id.calendarGrid when the block is left. The message then names
      // calendarGrid, even if later views are also missing.
      id = R.id.alarmInfoBar;
      ConstraintLayout alarmInfoBar = ViewBindings.findChildViewById(rootView, id);
      if (alarmInfoBar == null) {
        break missingId;
      }

      id = R.id.alarmTimeText;
      TextView alarmTimeText = ViewBindings.findChildViewById(rootView, id);
      if (alarmTimeText == null) {
        break missingId;
      }

      id = R.id.appTitle;
      TextView appTitle = ViewBindings.findChildViewById(rootView, id);
      if (appTitle == null) {
        break missingId;
      }

      id = R.id.btnSettings;
      ImageButton btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.btnTideLocation;
      AppCompatButton btnTideLocation = ViewBindings.findChildViewById(rootView, id);
      if (btnTideLocation == null) {
        break missingId;
      }

      id = R.id.btnToday;
      AppCompatButton btnToday = ViewBindings.findChildViewById(rootView, id);
      if (btnToday == null) {
        break missingId;
      }

      id = R.id.calendarCard;
      CardView calendarCard = ViewBindings.findChildViewById(rootView, id);
      if (calendarCard == null) {
        break missingId;
      }

      id = R.id.calendarContainer;
      ConstraintLayout calendarContainer = ViewBindings.findChildViewById(rootView, id);
      if (calendarContainer == null) {
        break missingId;
      }

      id = R.id.calendarGrid;
      RecyclerView calendarGrid = ViewBindings.findChildViewById(rootView, id);
      if (calendarGrid == null) {
        break missingId;
      }

      id = R.id.cbShowHolidays;
      CheckBox cbShowHolidays = ViewBindings.findChildViewById(rootView, id);
      if (cbShowHolidays == null) {
        break missingId;
      }

      id = R.id.chipJu;
      TextView chipJu = ViewBindings.findChildViewById(rootView, id);
      if (chipJu == null) {
        break missingId;
      }

      id = R.id.chipOvertime;
      TextView chipOvertime = ViewBindings.findChildViewById(rootView, id);
      if (chipOvertime == null) {
        break missingId;
      }

      id = R.id.chipSeok;
      TextView chipSeok = ViewBindings.findChildViewById(rootView, id);
      if (chipSeok == null) {
        break missingId;
      }

      id = R.id.chipYa;
      TextView chipYa = ViewBindings.findChildViewById(rootView, id);
      if (chipYa == null) {
        break missingId;
      }

      id = R.id.headerRoot;
      ConstraintLayout headerRoot = ViewBindings.findChildViewById(rootView, id);
      if (headerRoot == null) {
        break missingId;
      }

      id = R.id.monthControlBar;
      LinearLayout monthControlBar = ViewBindings.findChildViewById(rootView, id);
      if (monthControlBar == null) {
        break missingId;
      }

      id = R.id.monthTitle;
      TextView monthTitle = ViewBindings.findChildViewById(rootView, id);
      if (monthTitle == null) {
        break missingId;
      }

      id = R.id.nextMonth;
      AppCompatButton nextMonth = ViewBindings.findChildViewById(rootView, id);
      if (nextMonth == null) {
        break missingId;
      }

      id = R.id.otherTeamsCard;
      CardView otherTeamsCard = ViewBindings.findChildViewById(rootView, id);
      if (otherTeamsCard == null) {
        break missingId;
      }

      id = R.id.otherTeamsContainer;
      LinearLayout otherTeamsContainer = ViewBindings.findChildViewById(rootView, id);
      if (otherTeamsContainer == null) {
        break missingId;
      }

      id = R.id.prevMonth;
      AppCompatButton prevMonth = ViewBindings.findChildViewById(rootView, id);
      if (prevMonth == null) {
        break missingId;
      }

      id = R.id.shiftSummaryBar;
      LinearLayout shiftSummaryBar = ViewBindings.findChildViewById(rootView, id);
      if (shiftSummaryBar == null) {
        break missingId;
      }

      id = R.id.todayStatusText;
      TextView todayStatusText = ViewBindings.findChildViewById(rootView, id);
      if (todayStatusText == null) {
        break missingId;
      }

      id = R.id.tvAnnualLeave;
      TextView tvAnnualLeave = ViewBindings.findChildViewById(rootView, id);
      if (tvAnnualLeave == null) {
        break missingId;
      }

      id = R.id.weekdayLabels;
      LinearLayout weekdayLabels = ViewBindings.findChildViewById(rootView, id);
      if (weekdayLabels == null) {
        break missingId;
      }

      // Reached only when all 25 lookups succeeded. The cast needs the passed view to be a
      // ConstraintLayout; otherwise a ClassCastException is thrown here instead of the
      // missing-view error.
      return new ActivityMainBinding((ConstraintLayout) rootView, alarmInfoBar, alarmTimeText,
          appTitle, btnSettings, btnTideLocation, btnToday, calendarCard, calendarContainer,
          calendarGrid, cbShowHolidays, chipJu, chipOvertime, chipSeok, chipYa, headerRoot,
          monthControlBar, monthTitle, nextMonth, otherTeamsCard, otherTeamsContainer, prevMonth,
          shiftSummaryBar, todayStatusText, tvAnnualLeave, weekdayLabels);
    }
    // getResourceName turns the numeric id into its full resource name, in the form
    // package:id/entry, so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, which keeps the @NonNull contract of bind and of both
    // inflate methods.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
