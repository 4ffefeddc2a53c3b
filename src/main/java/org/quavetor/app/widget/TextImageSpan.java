/*
 * Draws a span's text in white over its background drawable, with the drawable sized to the text's
 * measured width. The text size is read from the TextView once, at construction.
 */
package org.quavetor.app.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.util.Log;
import android.widget.TextView;

public class TextImageSpan extends ImageSpan {
    private int textSize = 20;
    private TextView mTextView;
    private int color = Color.GRAY;

    public TextImageSpan(Drawable d, TextView tv) {
        super(d);
        mTextView = tv;
        //处理TextView字体大小改变
        textSize = (int) mTextView.getTextSize();
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {

        CharSequence s = text.subSequence(start, end);
        CharSequence str = s.toString();

        Rect textRect = new Rect();
        Log.d("ImageSpan", "draw: " + textSize);
        // Text is drawn 10 px smaller than the TextView's size, for example 40 becomes 30. The
        // paint passed in is itself changed, here and again for colour and typeface below.
        paint.setTextSize(textSize - 10);
        paint.getTextBounds(str.toString(), 0, str.length(), textRect);
        //文字自身宽度和高度
        int textHeight = textRect.height();
        int textWidth = textRect.width();

        //绘制矩形的宽度
        getDrawable().setBounds(0, (int) (top * 1.5), (int) (textWidth * 1.5), bottom);
        super.draw(canvas, str, start, end, x, top, y, bottom, paint);
        paint.setColor(Color.WHITE);
        paint.setTypeface(Typeface.create("normal", Typeface.NORMAL));

        Rect drawableRect = getDrawable().getBounds();
        // Centring uses integer halves: with x = 100, a drawable 60 wide and text 40 wide, the
        // text starts at 100 + 30 - 20 = 110.
        float k1=drawableRect.width()/2+x;
        float k2=textRect.width()/2;
        float x1=k1-k2;


        float textY=drawableRect.top+drawableRect.height()/2+textHeight/2f;

        canvas.drawText(str.toString(), x1, textY, paint);//这里x,y为坐标位置



    }
}
