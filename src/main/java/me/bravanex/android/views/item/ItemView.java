/*
 * Builds a row of two TextViews laid over one FrameLayout, one pinned to the start edge and one to
 * the end edge, both centered vertically. Each constructor passes to initView. initView sets
 * defaults for each side, overrides them from XML attributes when any are given, then creates,
 * styles and adds the start view before the end view. setTextStyle turns the style number read
 * from XML into a typeface. The two getters hand out the views so callers can change text or
 * drawables after construction.
 */
package me.bravanex.android.views.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import me.bravanex.android.views.R;

/**
 * 在左侧和右侧各放置一个TextView，这二个View的背景为透明.
 * 左边TextView会被放在ItemView的左侧
 * 右边TextView会被放在ItemView的右侧
 */
public class ItemView extends FrameLayout {

    /**
     * Style codes compared with the integer read from the text style attributes; any other number
     * leaves the typeface as it is.
     */
    private static final int NORMAL = 0;
    private static final int BOLD = 1;
    private static final int ITALIC = 2;

    private TextView leftTextView;
    private TextView rightTextView;

    /**
     * 代码方式初始化
     *
     * @param context Context
     */
    public ItemView(@NonNull Context context) {
        super(context);
        initView(context, null);
    }

    public ItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, @Nullable AttributeSet attrs) {
        // 左侧TextView属性
        Drawable leftDrawable = null;
        int leftColor = Color.BLACK;
        // This is a size in raw pixels, since setTextSize below uses COMPLEX_UNIT_PX, so 30 means
        // 30 px on every screen density, not 30 sp.
        int leftPx = 30;
        int leftDrawablePadding = 0;
        String leftTxt = null;
        int leftTextStyle = 0;
        String leftHint = null;
        int leftHintColor = Color.BLACK;
        // 右侧TextView属性
        Drawable rightDrawable = null;
        int rightColor = Color.BLACK;
        int rightPx = 30;
        int rightDrawablePadding = 0;
        String rightTxt = null;
        int rightTextStyle = 0;
        String rightHint = null;
        int rightHintColor = Color.BLACK;

        // When attrs is null, as with the one-argument constructor, the defaults above are used
        // unchanged.
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ItemView);
            // 左侧TextView属性读取
            leftDrawable = ta.getDrawable(R.styleable.ItemView_item_view_left_drawable);
            leftColor = ta.getColor(R.styleable.ItemView_item_view_left_color, Color.BLACK);
            // getDimensionPixelSize turns a dimension such as 15sp into whole pixels for the
            // current density, which matches the pixel unit passed to setTextSize.
            leftPx = ta.getDimensionPixelSize(R.styleable.ItemView_item_view_left_size, 30);
            leftDrawablePadding = ta.getDimensionPixelSize(R.styleable.ItemView_item_view_left_drawable_padding, 0);
            leftTxt = ta.getString(R.styleable.ItemView_item_view_left_txt);
            leftHint = ta.getString(R.styleable.ItemView_item_view_left_hint);
            leftHintColor = ta.getColor(R.styleable.ItemView_item_view_left_hint_color, Color.BLACK);
            leftTextStyle = ta.getInt(R.styleable.ItemView_item_view_left_text_style, NORMAL);

            // 右侧TextView属性读取
            rightDrawable = ta.getDrawable(R.styleable.ItemView_item_view_right_drawable);
            rightColor = ta.getColor(R.styleable.ItemView_item_view_right_color, Color.BLACK);
            rightPx = ta.getDimensionPixelSize(R.styleable.ItemView_item_view_right_size, 30);
            rightDrawablePadding = ta.getDimensionPixelSize(R.styleable.ItemView_item_view_right_drawable_padding, 0);
            rightTxt = ta.getString(R.styleable.ItemView_item_view_right_txt);
            rightHint = ta.getString(R.styleable.ItemView_item_view_right_hint);
            rightHintColor = ta.getColor(R.styleable.ItemView_item_view_right_hint_color, Color.BLACK);
            rightTextStyle = ta.getInt(R.styleable.ItemView_item_view_right_text_style, NORMAL);

            // Recycled only after every attribute has been read; the TypedArray must not be read
            // after this.
            ta.recycle();
        }

        // 初始化左侧的TextView
        LayoutParams flp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // START rather than LEFT moves the view to the right edge in right-to-left layouts; flp2
        // below mirrors this with END.
        flp.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        leftTextView = new TextView(context);
        leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftPx);
        leftTextView.setTextColor(leftColor);
        leftTextView.setLayoutParams(flp);
        leftTextView.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
        leftTextView.setCompoundDrawablePadding(leftDrawablePadding);
        leftTextView.setText(leftTxt);
        // Centers the text inside the view's own wrap-content bounds; where the view sits in the
        // row comes from flp.gravity.
        leftTextView.setGravity(Gravity.CENTER);
        leftTextView.setHint(leftHint);
        leftTextView.setHintTextColor(leftHintColor);
        setTextStyle(leftTextView, leftTextStyle);
        // Added before the right view, so if long texts overlap, the right view is drawn on top.
        addView(leftTextView);

        // 初始化右侧的TextView
        LayoutParams flp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        flp2.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        rightTextView = new TextView(context);
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightPx);
        rightTextView.setTextColor(rightColor);
        rightTextView.setLayoutParams(flp2);
        // The drawable goes in the right compound slot, after the text, so it ends up at the outer
        // edge of the row.
        rightTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
        rightTextView.setCompoundDrawablePadding(rightDrawablePadding);
        rightTextView.setText(rightTxt);
        rightTextView.setGravity(Gravity.CENTER);
        rightTextView.setHint(rightHint);
        rightTextView.setHintTextColor(rightHintColor);
        setTextStyle(rightTextView, rightTextStyle);
        addView(rightTextView);
    }

    /**
     * Sets a typeface only for BOLD or ITALIC. For NORMAL or an unknown value the TextView keeps
     * its current typeface, so NORMAL never undoes an earlier bold or italic.
     */
    private void setTextStyle(TextView textView, int textStyle) {
        switch (textStyle) {
            case BOLD:
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                break;
            case ITALIC:
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
                break;
            case NORMAL:
            default:
                break;
        }
    }

    /**
     * 获取左侧TextView，可用于动态设置文字及图片
     *
     * @return TextView
     */
    public TextView getLeftTextView() {
        // Returns the same instance that was added as a child, so changes made to it show in this
        // row directly.
        return leftTextView;
    }

    /**
     * 获取右侧TextView，可用于动态设置文字及图片
     *
     * @return TextView
     */
    public TextView getRightTextView() {
        return rightTextView;
    }
}
