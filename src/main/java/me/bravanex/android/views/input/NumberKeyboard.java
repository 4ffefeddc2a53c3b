/*
 * Inflates a numeric keypad into itself and routes every key click through onClick, where the key
 * view's tag string picks the action: "hide" hides the keypad, "delete" removes the last
 * character, and any other tag is appended as text. Edits go to the CodeView most recently bound
 * or clicked, and the optional OnKeyDownListener hears each key before that CodeView does.
 */
package me.bravanex.android.views.input;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;

import me.bravanex.android.views.R;

public class NumberKeyboard extends FrameLayout implements View.OnClickListener {

    private CodeView mCodeView;

    public NumberKeyboard(@NonNull Context context) {
        super(context);
        init(context);
    }

    public NumberKeyboard(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NumberKeyboard(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.views_keyboard_number, this, true);
        int[] idArr = {R.id.keyboard_0, R.id.keyboard_1, R.id.keyboard_2, R.id.keyboard_3, R.id.keyboard_4, R.id.keyboard_5
                , R.id.keyboard_6, R.id.keyboard_7, R.id.keyboard_8, R.id.keyboard_9, R.id.keyboard_hide, R.id.keyboard_delete};
        // All twelve keys share this class as their listener, so each key's layout tag must hold
        // the string that onClick expects.
        for (int id : idArr) {
            root.findViewById(id).setOnClickListener(this);
        }
    }

    public void bind(@NonNull final CodeView codeView) {
        mCodeView = codeView;
        codeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                // Setting the target again on click lets several bound CodeViews share one keypad,
                // with input going to whichever was tapped last.
                mCodeView = codeView;
                show();
            }
        });
    }

    private OnKeyDownListener mOnKeyDownListener;

    public void setOnKeyDownListener(OnKeyDownListener onKeyDownListener) {
        mOnKeyDownListener = onKeyDownListener;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
        String tag = (String) v.getTag();
        if ("hide".equals(tag)) {
            setVisibility(GONE);
        } else if ("delete".equals(tag)) {
            if (mOnKeyDownListener != null) mOnKeyDownListener.onDelete();
            if (mCodeView != null) mCodeView.delete();
        } else {
            // The listener hears the key even when the CodeView ignores it because the code is
            // already full.
            if (mOnKeyDownListener != null) mOnKeyDownListener.onInput(tag);
            if (mCodeView != null) mCodeView.append(tag);
        }
    }

    public interface OnKeyDownListener {

        void onInput(String text);

        void onDelete();
    }
}
