// Stand-in for the safe keyboard (com.kh.keyboard): a bottom dialog with its own keys (digits,
// letters with a shift key, delete, done) that types into an EditText instead of the system
// keyboard.
package com.kh.keyboard;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class KeyBoardDialogUtils {
    private static final String[] ROWS = {"1234567890", "qwertyuiop", "asdfghjkl", "zxcvbnm"};

    private final Activity mActivity;
    private final Dialog mDialog;
    private final List<Button> mLetterKeys = new ArrayList<>();
    private EditText mTarget;
    private boolean mUpperCase;

    public KeyBoardDialogUtils(Activity activity, EditText editText) {
        mActivity = activity;
        mTarget = editText;
        mDialog = new Dialog(activity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout keys = new LinearLayout(activity);
        keys.setOrientation(LinearLayout.VERTICAL);
        keys.setBackgroundColor(Color.rgb(0xd1, 0xd5, 0xdb));
        for (String row : ROWS) {
            LinearLayout line = new LinearLayout(activity);
            line.setGravity(Gravity.CENTER);
            for (char c : row.toCharArray()) {
                Button key = key(String.valueOf(c));
                if (Character.isLetter(c)) {
                    mLetterKeys.add(key);
                }
                line.addView(key, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            keys.addView(line);
        }
        LinearLayout last = new LinearLayout(activity);
        Button shift = new Button(activity);
        shift.setText("大小写");
        shift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUpperCase = !mUpperCase;
                for (Button key : mLetterKeys) {
                    String s = key.getText().toString();
                    key.setText(mUpperCase ? s.toUpperCase() : s.toLowerCase());
                }
            }
        });
        Button delete = new Button(activity);
        delete.setText("删除");
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteOne();
            }
        });
        Button done = new Button(activity);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        last.addView(shift, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        last.addView(delete, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        last.addView(done, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        keys.addView(last);
        mDialog.setContentView(keys);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setDimAmount(0f);
        }
    }

    private Button key(String text) {
        Button key = new Button(mActivity);
        key.setText(text);
        key.setAllCaps(false);
        key.setMinWidth(0);
        key.setMinimumWidth(0);
        key.setPadding(0, 0, 0, 0);
        key.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type(((Button) v).getText().toString());
            }
        });
        return key;
    }

    private void type(String s) {
        Editable text = mTarget.getText();
        int start = Math.max(mTarget.getSelectionStart(), 0);
        int end = Math.max(mTarget.getSelectionEnd(), 0);
        text.replace(Math.min(start, end), Math.max(start, end), s);
    }

    private void deleteOne() {
        Editable text = mTarget.getText();
        int start = Math.max(mTarget.getSelectionStart(), 0);
        int end = Math.max(mTarget.getSelectionEnd(), 0);
        if (start != end) {
            text.delete(Math.min(start, end), Math.max(start, end));
        } else if (start > 0) {
            text.delete(start - 1, start);
        }
    }

    /** Opens the keyboard over the field, with the system keyboard kept away from it. */
    public void show(EditText editText) {
        mTarget = editText;
        editText.setShowSoftInputOnFocus(false);
        editText.requestFocus();
        mDialog.show();
    }
}
