/*
 * Turns each text change into per-column lists of characters, then drives a ValueAnimator whose
 * progress, from 0 to 1, picks a position along every list. Measuring and drawing both read the
 * same progress and interpolate between two neighbouring entries of each column, so the width
 * follows the roll. The columns are built when setText runs, so character orders and the strategy
 * must be set before the change they should affect. Text that comes from XML attributes is shown
 * at once, because progress starts at 1.
 */
package com.quavovik.mobile.rollingtextviewtm;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.quavovik.mobile.rollingtextviewtm.strategy.Direction;
import com.quavovik.mobile.rollingtextviewtm.strategy.Strategy;

import java.util.ArrayList;
import java.util.List;

/**
 * A one-line text whose characters roll, column by column from the right, from the old text to
 * the new one when it changes. Characters move through the character orders that were added (for
 * example "0123456789"); others change in one step.
 */
public class RollingTextView extends View {

    /**
     * Column turns beyond this are cut to whole turns, keeping the final character.
     */
    private static final int MAX_STEPS = 30;

    /**
     * One paint holds size, colour, typeface and shadow, and serves both measuring and drawing.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Orders are searched in the order they were added, and the first order that fits a column or
     * a number wins.
     */
    private final List<String> mCharOrders = new ArrayList<>();
    private Strategy mStrategy = Strategy.NormalAnimation(Direction.SCROLL_DOWN);
    private Interpolator mInterpolator = new LinearInterpolator();
    private long mDuration = 750;
    private int mGravity = Gravity.START | Gravity.CENTER_VERTICAL;
    private CharSequence mText = "";
    /**
     * The characters each column passes through, right-aligned; the last one of each is shown
     * when the animation ends.
     */
    private List<List<String>> mColumns = new ArrayList<>();
    /**
     * At 1 every column shows its last entry; at 0 it shows its first.
     */
    private float mProgress = 1f;
    /**
     * Kept so the next setText can cancel an animation that is still running.
     */
    private ValueAnimator mAnimator;

    public RollingTextView(Context context) {
        this(context, null);
    }

    public RollingTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RollingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Defaults to 14sp opaque black text when the attributes are not set.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RollingTextView, defStyleAttr, 0);
        mPaint.setTextSize(ta.getDimension(R.styleable.RollingTextView_android_textSize,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics())));
        mPaint.setColor(ta.getColor(R.styleable.RollingTextView_android_textColor, 0xFF000000));
        mPaint.setTypeface(Typeface.defaultFromStyle(ta.getInt(R.styleable.RollingTextView_android_textStyle, Typeface.NORMAL)));
        mPaint.setShadowLayer(ta.getFloat(R.styleable.RollingTextView_android_shadowRadius, 0),
                ta.getFloat(R.styleable.RollingTextView_android_shadowDx, 0),
                ta.getFloat(R.styleable.RollingTextView_android_shadowDy, 0),
                ta.getColor(R.styleable.RollingTextView_android_shadowColor, 0));
        mGravity = ta.getInt(R.styleable.RollingTextView_android_gravity, mGravity);
        mDuration = ta.getInt(R.styleable.RollingTextView_durationRolling, (int) mDuration);
        CharSequence text = ta.getText(R.styleable.RollingTextView_android_text);
        ta.recycle();
        if (text != null) {
            mText = text;
            // No orders can be added before the constructor finishes, so each column here is just
            // "" followed by its character, and progress 1 shows it without animation.
            mColumns = columns("", text.toString());
        }
    }

    public void setAnimationDuration(long duration) {
        mDuration = duration;
    }

    public void setCharStrategy(Strategy strategy) {
        mStrategy = strategy;
    }

    /**
     * Characters of one order roll through the ones between them.
     */
    public void addCharOrder(CharSequence order) {
        // Affects only columns built by later setText calls.
        mCharOrders.add(order.toString());
    }

    public void setAnimationInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    public void setTypeface(Typeface typeface) {
        mPaint.setTypeface(typeface);
        // Glyph widths change with the typeface, so the size is measured again.
        requestLayout();
        invalidate();
    }

    /**
     * Rolls from the text shown now to this one.
     */
    public void setText(CharSequence text) {
        String next = text == null ? "" : text.toString();
        // Setting the same text again leaves any running animation alone.
        if (next.equals(mText.toString())) {
            return;
        }
        String previous = mText.toString();
        mText = next;
        if (mAnimator != null) {
            // The new roll starts from the previous target text, not from the frame that was on
            // screen mid-roll.
            mAnimator.cancel();
        }
        mColumns = columns(previous, next);
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(mDuration);
        mAnimator.setInterpolator(mInterpolator);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Every frame asks for a new layout because the interpolated width changes as the
                // columns roll.
                mProgress = (float) animation.getAnimatedValue();
                requestLayout();
                invalidate();
            }
        });
        mProgress = 0f;
        mAnimator.start();
        requestLayout();
        invalidate();
    }

    private List<List<String>> columns(String from, String to) {
        // Texts are right-aligned. For "99" to "100", count is 3 and the columns pair "" with "1",
        // "9" with "0", and "9" with "0".
        int count = Math.max(from.length(), to.length());
        List<List<String>> columns = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int fromIndex = from.length() - count + i;
            int toIndex = to.length() - count + i;
            String a = fromIndex >= 0 ? String.valueOf(from.charAt(fromIndex)) : "";
            String b = toIndex >= 0 ? String.valueOf(to.charAt(toIndex)) : "";
            // The carry for a column compares the numbers formed by all characters up to and
            // including that column in each text.
            columns.add(column(a, b, carrySteps(from, fromIndex + 1, to, toIndex + 1)));
        }
        return columns;
    }

    /**
     * For the odometer roll: how far the number ending at this column moves, or null when the
     * two texts are not numbers of one order.
     */
    private Long carrySteps(String from, int fromEnd, String to, int toEnd) {
        if (!mStrategy.carryBit) {
            return null;
        }
        for (String order : mCharOrders) {
            // The end index can be negative when one text is two or more characters shorter; it is
            // clamped to 0, so that prefix is empty and reads as 0.
            Long a = value(order, from.substring(0, Math.max(fromEnd, 0)));
            Long b = value(order, to.substring(0, Math.max(toEnd, 0)));
            // For "19" to "21" with "0123456789", the right column moves 21 - 19 = 2 steps (9, 0,
            // 1) and the left column 2 - 1 = 1 step.
            if (a != null && b != null) {
                return b - a;
            }
        }
        return null;
    }

    /**
     * Reads the digits in base n, where n is the order's length. For example, "42" in "0123456789"
     * is 4*10 + 2 = 42, an empty string is 0, and any character outside the order gives null.
     */
    private static Long value(String order, String digits) {
        long value = 0;
        for (int i = 0; i < digits.length(); i++) {
            int digit = order.indexOf(digits.charAt(i));
            if (digit < 0) {
                return null;
            }
            value = value * order.length() + digit;
            // Returns null once the value grows past Long.MAX_VALUE / (n + 1), so the column falls
            // back to plain position steps.
            if (value > Long.MAX_VALUE / (order.length() + 1)) {
                return null;
            }
        }
        return value;
    }

    /**
     * An empty side fits any order and counts as position 0.
     */
    private List<String> column(String from, String to, Long carry) {
        List<String> list = new ArrayList<>();
        list.add(from);
        String order = null;
        for (String o : mCharOrders) {
            if ((from.isEmpty() || o.contains(from)) && (to.isEmpty() || o.contains(to))) {
                order = o;
                break;
            }
        }
        if (order != null && !(from.isEmpty() && to.isEmpty())) {
            int start = from.isEmpty() ? 0 : order.indexOf(from);
            int end = to.isEmpty() ? 0 : order.indexOf(to);
            // Without a carry, the step count is the difference of the two positions, and a
            // negative count rolls backwards through the order.
            long steps = carry != null ? carry : end - start;
            // Keeps the final character by keeping the remainder modulo n. For 47 steps in a
            // 10-character order, rest is 7 and (30 - 7) / 10 * 10 is 20, so the column rolls 27
            // steps; -47 becomes -27.
            if (Math.abs(steps) > MAX_STEPS) {
                long rest = Math.abs(steps) % order.length();
                steps = Long.signum(steps) * (rest + Math.max(MAX_STEPS - rest, 0) / order.length() * order.length());
            }
            int n = order.length();
            // Adds the characters strictly between the two ends, wrapping in both directions. For
            // start 1 and -3 steps in a 10-character order, this gives indexes 0 and 9.
            for (long s = 1; s < Math.abs(steps); s++) {
                list.add(String.valueOf(order.charAt((int) (((start + Long.signum(steps) * s) % n + n) % n))));
            }
        }
        // An unchanged character with no characters between stays a single entry and does not
        // move.
        if (!to.equals(from) || list.size() > 1) {
            list.add(to);
        }
        return list;
    }

    /**
     * A column ending in "" shrinks to zero width as it finishes rolling.
     */
    private float textWidth() {
        float width = 0;
        for (List<String> column : mColumns) {
            width += columnWidth(column);
        }
        return width;
    }

    private float columnWidth(List<String> column) {
        // For a column of 3 entries at progress 0.75, position is 1.5, so the width lies halfway
        // between entries 1 and 2. At progress 1 there is no next entry, and the bounds check
        // skips it.
        float position = mProgress * (column.size() - 1);
        int index = (int) Math.floor(position);
        float fraction = position - index;
        float width = mPaint.measureText(column.get(index));
        if (index + 1 < column.size()) {
            width += (mPaint.measureText(column.get(index + 1)) - width) * fraction;
        }
        return width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        int width = (int) Math.ceil(textWidth()) + getPaddingLeft() + getPaddingRight();
        // Exactly one line tall, measured from the font's ascent to its descent.
        int height = (int) Math.ceil(fm.descent - fm.ascent) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float x = getPaddingLeft();
        // START and END are resolved by layout direction; only RIGHT and CENTER_HORIZONTAL move
        // the text, and anything else stays left-aligned.
        int horizontal = Gravity.getAbsoluteGravity(mGravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        if (horizontal == Gravity.RIGHT) {
            x += contentWidth - textWidth();
        } else if (horizontal == Gravity.CENTER_HORIZONTAL) {
            x += (contentWidth - textWidth()) / 2;
        }
        float top = getPaddingTop();
        int vertical = mGravity & Gravity.VERTICAL_GRAVITY_MASK;
        if (vertical == Gravity.BOTTOM) {
            top += contentHeight - lineHeight;
        } else if (vertical == Gravity.CENTER_VERTICAL) {
            top += (contentHeight - lineHeight) / 2;
        }
        // Ascent is negative, so the baseline places the top of the line at top.
        float baseline = top - fm.ascent;
        float sign = mStrategy.direction == Direction.SCROLL_DOWN ? 1 : -1;

        canvas.save();
        // Clipping to the single line band hides the parts of characters that have rolled out or
        // not yet rolled in.
        canvas.clipRect(getPaddingLeft(), top, getWidth() - getPaddingRight(), top + lineHeight);
        for (List<String> column : mColumns) {
            float position = mProgress * (column.size() - 1);
            int index = (int) Math.floor(position);
            // With SCROLL_DOWN, fraction 0.25 and a 40px line, the current character is drawn 10px
            // lower and the next one 30px above the baseline, so the next character enters from
            // above.
            float offset = (position - index) * lineHeight * sign;
            canvas.drawText(column.get(index), x, baseline + offset, mPaint);
            if (index + 1 < column.size()) {
                canvas.drawText(column.get(index + 1), x, baseline + offset - lineHeight * sign, mPaint);
            }
            // Advances by the same interpolated width that textWidth sums, so drawing matches the
            // measured size.
            x += columnWidth(column);
        }
        canvas.restore();
    }
}
