/*
 * Draws a fixed-length verification code as equal slots separated by optional divider bars,
 * showing each held character as centered text, or as a filled dot for any show type other than
 * the text type. Styling is read once in init, which also sets the paint's text size and the
 * centering offsets, and onMeasure derives the slot width from the measured width. Content changes
 * only through append, delete and setCode, each of which redraws and then reports the new code to
 * the optional listener.
 */
package me.bravanex.android.views.input;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import me.bravanex.android.views.R;

public class CodeView extends View {

    private static final int TYPE_TXT = 1;
    private static final int TYPE_PASSWORD = 2;

    private Rect mBounds;    //背景边界

    private Paint mPaint;
    private Drawable mBackground;  //背景Drawable
    private float mDividerWidth;    //单位分割线宽度
    private int mDividerColor = Color.BLACK;  //单位分割线颜色
    private int mTextSize = 20;    //文字大小
    private int mTextColor = Color.BLACK;   //文字颜色
    private int mShowType = TYPE_TXT;   //展示方式
    private int mLength = 6;    //验证码长度

    private float mUnitWidth;   //单个单位宽度
    private StringBuffer mCodeStr = new StringBuffer();  //已输入的内容

    private float mOffsetY;     //y轴上的偏移量
    private float mSingleWidth; //单个字符的宽度

    public CodeView(Context context) {
        super(context);
        init(context, null);
    }

    public CodeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CodeView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Attributes are read only when an AttributeSet is given; the constructor without one keeps
     * the field defaults.
     */
    private void init(Context context, @Nullable AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CodeView);
            mBackground = typedArray.getDrawable(R.styleable.CodeView_code_view_background);
            mDividerColor = typedArray.getColor(R.styleable.CodeView_code_view_divider_color, Color.BLACK);
            mDividerWidth = typedArray.getDimensionPixelSize(R.styleable.CodeView_code_view_divider_width, 0);
            mTextSize = typedArray.getDimensionPixelSize(R.styleable.CodeView_code_view_text_size, 20);
            mTextColor = typedArray.getColor(R.styleable.CodeView_code_view_text_color, Color.BLACK);
            mShowType = typedArray.getInt(R.styleable.CodeView_code_view_show_type, TYPE_TXT);
            mLength = typedArray.getInt(R.styleable.CodeView_code_view_length, 6);
            typedArray.recycle();
        }

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(mTextSize);

        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
        // Baseline shift that centers the glyph box on a y line: with ascent -15 and descent 5
        // this gives 20 / 2 - 5 = 5, so a baseline at center + 5 puts the text between center - 10
        // and center + 10.
        mOffsetY = (fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent;
        // Half the width of a two-character sample serves as the width of one character when
        // centering it in its slot.
        mSingleWidth = mPaint.measureText("2A") / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        float measuredWidth = getMeasuredWidth(), measuredHeight = getMeasuredHeight();
        // Slot width is what remains after the mLength - 1 dividers, shared equally; for example
        // width 330, length 6 and divider 6 give (330 - 30) / 6 = 50.
        mUnitWidth = (measuredWidth - (mLength - 1) * mDividerWidth) / mLength;
        setMeasuredDimension((int) measuredWidth, (int) measuredHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘制背景
        if (mBackground != null) {
            // Bounds follow the current size on every draw.
            if (mBounds == null) {
                mBounds = new Rect();
            }
            mBounds.set(0, 0, getWidth(), getHeight());
            mBackground.setBounds(mBounds);
            mBackground.draw(canvas);
        }
        //绘制分割线
        if (mDividerWidth > 0) {
            mPaint.setColor(mDividerColor);
            for (int i = 0; i < mLength - 1; i++) {
                // Divider i sits after i + 1 slots and the i dividers before it; with slot 50 and
                // divider 6 the first bar spans 50 to 56 and the second 106 to 112.
                float startX = mUnitWidth * (i + 1) + mDividerWidth * i;
                float endX = startX + mDividerWidth;
                canvas.drawRect(startX, 0, endX, getHeight(), mPaint);
            }
        }
        //绘制内容
        if (!TextUtils.isEmpty(mCodeStr)) {
            mPaint.setColor(mTextColor);
            if (mShowType == TYPE_TXT) {
                // Each character starts at its slot's left edge plus half the slot's spare width;
                // with slot 50, divider 6 and character width 10, the second character starts at
                // 56 + 20 = 76.
                for (int i = 0; i < mCodeStr.length(); i++) {
                    //添加偏移量，实现剧中
                    float startX = mUnitWidth * i + mDividerWidth * i + (mUnitWidth - mSingleWidth) * 1 / 2;
                    canvas.drawText(String.valueOf(mCodeStr.charAt(i)), startX, getHeight() * 1F / 2 + mOffsetY, mPaint);
                }
            } else {
                // Dot radius is a fifth of the smaller of height and slot width, so height 60 and
                // slot 50 give 10, keeping the dot inside its slot.
                float radius = Math.min(getHeight(), mUnitWidth) * 1F / 5;
                for (int i = 0; i < mCodeStr.length(); i++) {
                    float startX = mUnitWidth * i + mDividerWidth * i;
                    canvas.drawCircle(startX + mUnitWidth / 2, getHeight() / 2, radius, mPaint);
                }
            }
        }
    }

    /**
     * @param append 追加的内容
     */
    public void append(String append) {
        // Input is accepted only while fewer than mLength characters are held; once full, the call
        // does nothing and no listener is told.
        if (mCodeStr.length() < mLength) {
            mCodeStr.append(append);
            invalidate();
            handleListener();
        }
    }

    /**
     * 删除
     */
    public void delete() {
        // On an empty code nothing is removed and the listener is not called.
        if (mCodeStr.length() >= 1) {
            int start = mCodeStr.length() - 1;
            int end = mCodeStr.length();
            mCodeStr.delete(start, end);
            invalidate();
            handleListener();
        }
    }

    public void setCode(@Nullable String code) {
        // Earlier input is always replaced: null or empty leaves the code empty, and longer input
        // is cut to its first mLength characters, so "12345678" with length 6 becomes "123456" and
        // reaches onComplete.
        mCodeStr.setLength(0);
        if (!TextUtils.isEmpty(code)) {
            if (code.length() <= mLength) {
                mCodeStr.append(code);
            } else {
                mCodeStr.append(code.substring(0, mLength));
            }
        }
        invalidate();
        handleListener();
    }

    private void handleListener() {
        if (mOnInputListener != null) {
            // A code of mLength or more characters counts as complete; shorter content, including
            // the empty string, goes to onValueChanged instead.
            if (mCodeStr.length() >= mLength) {
                mOnInputListener.onComplete(mCodeStr.toString());
            } else {
                mOnInputListener.onValueChanged(mCodeStr.toString());
            }
        }
    }

    public String getCode() {
        return mCodeStr.toString();
    }

    private OnInputListener mOnInputListener;

    public void setOnInputListener(OnInputListener onInputListener) {
        mOnInputListener = onInputListener;
    }

    public interface OnInputListener {

        void onValueChanged(String text);

        void onComplete(String text);
    }
}
