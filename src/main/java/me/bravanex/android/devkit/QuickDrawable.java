/*
 * Builds Android background drawables through chained setter calls: each setter records one shape
 * property in fields and returns the same builder. build() turns the recorded fields into a
 * rectangle GradientDrawable or, if any state entries were added, into a StateListDrawable made
 * only from those entries. The addTo* methods save the current shape as a state entry and then
 * reset the shape fields, so the next state starts from the defaults. build() clears everything
 * afterwards, so one instance can build several drawables in turn.
 */
package me.bravanex.android.devkit;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.SparseArray;

public class QuickDrawable {

  /**
   * Every GradientDrawable this builder makes is a rectangle, so rounded corners come only from
   * the corner radii.
   */
  private static final int SHAPE = GradientDrawable.RECTANGLE;

  private int mBorderWidth = 0;
  private int mBorderColor = Color.GRAY;
  private int mBackgroundColor = Color.WHITE;
  private int mDashWidth;
  private float mDashGap;
  private float mTopLeftRadius;
  private float mTopRightRadius;
  private float mBottomLeftRadius;
  private float mBottomRightRadius;
  /**
   * Maps a state attribute id to the drawable for that state; the id is negated when the state
   * must be absent. Putting the same key twice keeps only the later drawable.
   */
  private SparseArray<Drawable> mStateArray = new SparseArray<>();

  /**
   * Restores the shape fields to their defaults but leaves the state entries in place, so a saved
   * state can be followed by a fresh shape.
   */
  private void init() {
    mBorderWidth = 0;
    mBorderColor = Color.GRAY;
    mBackgroundColor = Color.WHITE;
    mTopRightRadius = 0F;
    mTopLeftRadius = 0F;
    mBottomRightRadius = 0F;
    mBottomLeftRadius = 0F;
  }

  /**
   * Called after each build, so state entries left over from one drawable never leak into the
   * next.
   */
  private void reset() {
    init();
    mStateArray.clear();
  }

  private Drawable createDrawable() {
    GradientDrawable drawable = new GradientDrawable();
    drawable.setShape(SHAPE);
    // A dash width of 0, the field's default, draws a solid border.
    drawable.setStroke(mBorderWidth, mBorderColor, mDashWidth, mDashGap);
    drawable.setColor(mBackgroundColor);

    // setCornerRadii takes an x and a y radius for each corner, clockwise from top-left. Repeating
    // each value gives circular corners, so corner(8) yields eight 8s.
    drawable.setCornerRadii(new float[] {
        mTopLeftRadius, mTopLeftRadius,
        mTopRightRadius, mTopRightRadius,
        mBottomRightRadius, mBottomRightRadius,
        mBottomLeftRadius, mBottomLeftRadius
    });
    return drawable;
  }

  /**
   * Returns the state list when any state entry exists and ignores the plain shape fields in that
   * case; otherwise it returns a single shape built from them. Either way the builder is reset
   * before returning.
   */
  public Drawable build() {
    Drawable drawable;
    if (mStateArray.size() > 0) {
      StateListDrawable stateDrawable = new StateListDrawable();
      // SparseArray iterates by ascending key, not insertion order. Entries are added by descending
      // key, so positive ones come before negative "state absent" keys. StateListDrawable uses the
      // first entry that matches, so this order decides priority.
      for (int i = mStateArray.size() - 1; i >= 0; i--) {
        int key = mStateArray.keyAt(i);
        Drawable value = mStateArray.get(key);
        stateDrawable.addState(new int[] { key }, value);
      }
      drawable = stateDrawable;
    } else {
      drawable = createDrawable();
    }
    reset();
    return drawable;
  }

  /**
   * border width
   *
   * @param width border width
   */
  public QuickDrawable border(int width) {
    mBorderWidth = width;
    return this;
  }

  /**
   * border color
   *
   * @param color border color
   */
  public QuickDrawable borderColor(int color) {
    mBorderColor = color;
    return this;
  }

  /**
   * dash width
   *
   * @param width dash width
   */
  public QuickDrawable dash(int width) {
    mDashWidth = width;
    return this;
  }

  /**
   * dash gap
   *
   * @param gap dash gap
   */
  public QuickDrawable dashGap(int gap) {
    mDashGap = gap;
    return this;
  }

  /**
   * android:radius
   *
   * @param radius corner radius
   */
  public QuickDrawable corner(int radius) {
    // Uses the same radius for all four corners.
    corner(radius, radius, radius, radius);
    return this;
  }

  /**
   * android:topLeftRadius
   * android:topRightRadius
   * android:bottomLeftRadius
   * android:bottomRightRadius
   */
  public QuickDrawable corner(int topLeft, int bottomLeft, int topRight, int bottomRight) {
    // The arguments come in the order top-left, bottom-left, top-right, bottom-right, which
    // differs from the setCornerRadii order, so each one is stored in its field by name.
    mTopLeftRadius = topLeft;
    mTopRightRadius = topRight;
    mBottomLeftRadius = bottomLeft;
    mBottomRightRadius = bottomRight;
    return this;
  }

  /**
   * android:color
   */
  public QuickDrawable color(int color) {
    mBackgroundColor = color;
    return this;
  }

  /**
   * android:state_pressed
   * android:color
   */
  public QuickDrawable addPressedState(int backgroundColor, boolean pressed) {
    // A negated attribute matches when the state is absent, so addPressedState(c, false) supplies
    // the colour used when the view is not pressed.
    int state = pressed ? android.R.attr.state_pressed : -android.R.attr.state_pressed;
    putStateColor(state, backgroundColor);
    return this;
  }

  /**
   * android:state_pressed
   */
  public QuickDrawable addPressedState(Drawable drawable, boolean pressed) {
    int state = pressed ? android.R.attr.state_pressed : -android.R.attr.state_pressed;
    mStateArray.put(state, drawable);
    return this;
  }

  /**
   * android:state_pressed
   */
  public QuickDrawable addToPressed(boolean pressed) {
    // Saves the shape configured so far as the pressed (or not-pressed) entry, then resets the
    // shape fields so later settings start from the defaults. State entries that were already
    // added remain.
    Drawable drawable = createDrawable();
    int state = pressed ? android.R.attr.state_pressed : -android.R.attr.state_pressed;
    mStateArray.put(state, drawable);
    init();
    return this;
  }

  /**
   * android:state_enabled
   * android:color
   */
  public QuickDrawable addEnableState(int backgroundColor, boolean enable) {
    int state = enable ? android.R.attr.state_enabled : -android.R.attr.state_enabled;
    putStateColor(state, backgroundColor);
    return this;
  }

  /**
   * android:state_enabled
   */
  public QuickDrawable addEnableState(Drawable drawable, boolean enable) {
    int state = enable ? android.R.attr.state_enabled : -android.R.attr.state_enabled;
    mStateArray.put(state, drawable);
    return this;
  }

  /**
   * android:state_enabled
   */
  public QuickDrawable addToEnable(boolean enable) {
    // Uses the same save-then-reset pattern as addToPressed. The drawable is created before init()
    // runs, so it still carries the configured values.
    Drawable drawable = createDrawable();
    init();
    int state = enable ? android.R.attr.state_enabled : -android.R.attr.state_enabled;
    mStateArray.put(state, drawable);
    return this;
  }

  /**
   * android:state_checked
   * android:color
   */
  public QuickDrawable addCheckedState(int backgroundColor, boolean checked) {
    int state = checked ? android.R.attr.state_checked : -android.R.attr.state_checked;
    putStateColor(state, backgroundColor);
    return this;
  }

  /**
   * android:state_checked
   */
  public QuickDrawable addCheckedState(Drawable drawable, boolean checked) {
    int state = checked ? android.R.attr.state_checked : -android.R.attr.state_checked;
    mStateArray.put(state, drawable);
    return this;
  }

  /**
   * android:state_checked
   */
  public QuickDrawable addToChecked(boolean checked) {
    // Uses the same save-then-reset pattern, keyed on the checked state.
    Drawable drawable = createDrawable();
    init();
    int state = checked ? android.R.attr.state_checked : -android.R.attr.state_checked;
    mStateArray.put(state, drawable);
    return this;
  }

  /**
   * Wraps a plain colour as a state entry. Unlike the addTo* entries, these have no border or
   * corners.
   */
  private void putStateColor(int state, int color) {
    ColorDrawable colorDrawable = new ColorDrawable();
    colorDrawable.setColor(color);
    mStateArray.put(state, colorDrawable);
  }
}
