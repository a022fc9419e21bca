/*
 * Binds the nine views of the item_day layout to final fields in one pass. inflate builds the
 * layout and passes its root to bind. bind looks up eight child views in order, reuses the root
 * itself as dayRoot, and throws a NullPointerException naming the first id not found.
 */
package com.example.shiftalarm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.shiftalarm.R;

public final class ItemDayBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView dayNumber;

  /**
   * Same object as the root, so dayRoot and getRoot return the same view.
   */
  @NonNull
  public final ConstraintLayout dayRoot;

  @NonNull
  public final TextView holidayNameSmall;

  @NonNull
  public final TextView memoContent;

  @NonNull
  public final ImageView memoIndicator;

  @NonNull
  public final TextView shiftChar;

  @NonNull
  public final LinearLayout topBar;

  @NonNull
  public final TextView tvShiftSmall;

  @NonNull
  public final TextView tvTide;

  private ItemDayBinding(@NonNull ConstraintLayout rootView, @NonNull TextView dayNumber,
      @NonNull ConstraintLayout dayRoot, @NonNull TextView holidayNameSmall,
      @NonNull TextView memoContent, @NonNull ImageView memoIndicator, @NonNull TextView shiftChar,
      @NonNull LinearLayout topBar, @NonNull TextView tvShiftSmall, @NonNull TextView tvTide) {
    this.rootView = rootView;
    this.dayNumber = dayNumber;
    this.dayRoot = dayRoot;
    this.holidayNameSmall = holidayNameSmall;
    this.memoContent = memoContent;
    this.memoIndicator = memoIndicator;
    this.shiftChar = shiftChar;
    this.topBar = topBar;
    this.tvShiftSmall = tvShiftSmall;
    this.tvTide = tvTide;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the returned view is the item's root. With a parent, the
    // root's XML layout parameters are still resolved against that parent.
    View root = inflater.inflate(R.layout.item_day, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDayBinding bind(@NonNull View rootView) {
    int id;
    // Same pattern as in ActivityMainBinding: id is set before each search, so a break leaves the
    // missing view's id for the error message.
    missingId: {
      id = R.id.dayNumber;
      TextView dayNumber = ViewBindings.findChildViewById(rootView, id);
      if (dayNumber == null) {
        break missingId;
      }

      // Taken straight from the root rather than searched for among its children, so it needs no
      // null check. The cast fails with a ClassCastException if the layout root is not a
      // ConstraintLayout. Since it sets no id, a later miss still reports the right view.
      ConstraintLayout dayRoot = (ConstraintLayout) rootView;

      id = R.id.holidayNameSmall;
      TextView holidayNameSmall = ViewBindings.findChildViewById(rootView, id);
      if (holidayNameSmall == null) {
        break missingId;
      }

      id = R.id.memoContent;
      TextView memoContent = ViewBindings.findChildViewById(rootView, id);
      if (memoContent == null) {
        break missingId;
      }

      id = R.id.memoIndicator;
      ImageView memoIndicator = ViewBindings.findChildViewById(rootView, id);
      if (memoIndicator == null) {
        break missingId;
      }

      id = R.id.shiftChar;
      TextView shiftChar = ViewBindings.findChildViewById(rootView, id);
      if (shiftChar == null) {
        break missingId;
      }

      id = R.id.topBar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.tvShiftSmall;
      TextView tvShiftSmall = ViewBindings.findChildViewById(rootView, id);
      if (tvShiftSmall == null) {
        break missingId;
      }

      id = R.id.tvTide;
      TextView tvTide = ViewBindings.findChildViewById(rootView, id);
      if (tvTide == null) {
        break missingId;
      }

      // rootView is passed twice because the root also fills the dayRoot field.
      return new ItemDayBinding(dayRoot, dayNumber, dayRoot, holidayNameSmall, memoContent,
          memoIndicator, shiftChar, topBar, tvShiftSmall, tvTide);
    }
    // Reports the resource name of the first missing view, for example package:id/tvTide when only
    // that lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
