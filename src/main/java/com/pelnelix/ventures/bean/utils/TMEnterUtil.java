/*
 * Shows a dialog asking the user to bind a mobile number. The positive button fires an implicit
 * intent whose action is the running app's package name plus a fixed suffix, and the negative
 * button just dismisses the dialog.
 */
package com.pelnelix.ventures.bean.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

public class TMEnterUtil {

    /**
     * 跳转绑定手机号
     */
    public static void gotoBindingmobile(final Context context, String title, String postiiveText, String negativeText) {

        // Each of the three texts falls back to a built-in default when it is null or empty, so
        // callers may pass null for any of them.
        String mTitle = TextUtils.isEmpty(title) ? "需要绑定手机才能使用" : title;
        String mPositiveText = TextUtils.isEmpty(postiiveText) ? "前往绑定" : postiiveText;
        String mNegativeText = TextUtils.isEmpty(negativeText) ? "取消" : negativeText;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(mTitle);
        builder.setPositiveButton(mPositiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // For example, package com.x.app gives action
                    // com.x.app.usercenter.bindingMobile; if no activity handles it, the exception
                    // is caught below and only printed.
                    Intent intent = new Intent(context.getPackageName() + ".usercenter.bindingMobile");
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).setNegativeButton(mNegativeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }


}
