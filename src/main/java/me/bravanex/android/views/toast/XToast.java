package me.bravanex.android.views.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages.
 */
public class XToast {

    /**
     * Tells the user that something went wrong or is missing.
     */
    public static void error(Context context, CharSequence text) {
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }
}
