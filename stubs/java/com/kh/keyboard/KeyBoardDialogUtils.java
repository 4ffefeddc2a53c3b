// Stand-in for com.kh.keyboard.KeyBoardDialogUtils (a small secure-keyboard library, not served by
// Maven): only the calls the app makes. show(editText) opens a bottom dialog with its own keys
// (digits, letters, delete, done) that type into the field, so the system keyboard never sees the
// password.
package com.kh.keyboard;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class KeyBoardDialogUtils {

    private static final String[] ROWS = {"1234567890", "qwertyuiop", "asdfghjkl", "zxcvbnm"};

    private final Activity activity;
    private final Dialog dialog;
    private EditText target;
    private boolean upper;

    public KeyBoardDialogUtils(Activity activity, EditText editText) {
        this.activity = activity;
        this.target = editText;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout keys = new LinearLayout(activity);
        keys.setOrientation(LinearLayout.VERTICAL);
        for (String row : ROWS) {
            LinearLayout line = new LinearLayout(activity);
            for (int i = 0; i < row.length(); i++) {
                final char c = row.charAt(i);
                line.addView(key(String.valueOf(c), v -> type(upper ? Character.toUpperCase(c) : c)));
            }
            keys.addView(line);
        }
        LinearLayout last = new LinearLayout(activity);
        last.addView(key("⇧", v -> upper = !upper));
        last.addView(key("⌫", v -> delete()));
        last.addView(key("完成", v -> dialog.dismiss()));
        keys.addView(last);
        dialog.setContentView(keys);
    }

    private Button key(String text, View.OnClickListener listener) {
        Button button = new Button(activity);
        button.setText(text);
        button.setAllCaps(false);
        button.setOnClickListener(listener);
        button.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return button;
    }

    private void type(char c) {
        int start = Math.max(target.getSelectionStart(), 0);
        int end = Math.max(target.getSelectionEnd(), 0);
        target.getText().replace(Math.min(start, end), Math.max(start, end), String.valueOf(c));
    }

    private void delete() {
        Editable text = target.getText();
        int start = Math.max(target.getSelectionStart(), 0);
        int end = Math.max(target.getSelectionEnd(), 0);
        if (start != end) {
            text.delete(Math.min(start, end), Math.max(start, end));
        } else if (start > 0) {
            text.delete(start - 1, start);
        }
    }

    public void show(EditText editText) {
        target = editText;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}
