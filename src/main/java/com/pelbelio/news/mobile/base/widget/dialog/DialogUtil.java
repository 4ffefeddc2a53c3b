/*
 * Builds the app's common dialogs: bottom-anchored list sheets, alert dialogs with one or two
 * buttons, and a camera capture intent. A list dialog is built in three steps: a Dialog with the
 * base style is created, a LinearLayout of clickable rows is set as its content, and setBottomOut
 * then pins the window to the bottom edge at full screen width. Row clicks report the row's index
 * to DialogItemClickListener and then cancel the dialog. Alert dialogs go through the six-argument
 * createAlertDialog, which also shows the dialog before returning it. The screen and dp helpers
 * are static, so they can be used without an instance.
 */
package com.pelbelio.news.mobile.base.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbelio.news.mobile.base.entity.LiveType;
import com.pelbelio.news.mobile.live_xm.R;

import java.io.File;
import java.util.List;

public class DialogUtil {

    /**
     * Context used to build every dialog, view and string here, so it must be able to host a
     * Dialog window.
     */
    public Context mContext;

    public DialogUtil(Context context) {
        mContext = context;
    }

    /**
     * 创建列表对话框
     *
     * @param listener 对话框点击回调
     * @param strings  对话框项文字
     * @return 创建好的对话框
     */
    public Dialog createListDialog(final DialogItemClickListener listener, String... strings) {
        // The list dialog is returned unshown, so the caller decides when to call show().
        final Dialog dialog = new Dialog(mContext, R.style.higgess_news_base_dialog);
        dialog.setContentView(createListView(dialog, listener, strings));
        // Must run after the dialog is created, because it changes that dialog's own window
        // attributes.
        setBottomOut(dialog);
        return dialog;
    }

    public Dialog createListDialog(final DialogItemClickListener listener, List<LiveType> list) {
        final Dialog dialog = new Dialog(mContext, R.style.higgess_news_base_dialog);
        dialog.setContentView(createListView(dialog, listener, list));
        setBottomOut(dialog);
        return dialog;
    }

    /**
     * 照相机拿照
     *
     * @param mCurrentImagePath
     */

    public void take_photo(Activity activity, File mCurrentImagePath) {
        // SDK 24 is the split point between the file Uri and the FileProvider content Uri used
        // below.
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        // When external storage is not mounted, the intent is launched with no EXTRA_OUTPUT, so no
        // target file is passed to the camera.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (hasSdcard()) {

            // Below SDK 24 a plain file Uri is passed. From 24 on, a FileProvider content Uri is
            // used instead.
            if (currentapiVersion < 24) {
                // 从文件中创建uri
                Uri uri = Uri.fromFile(mCurrentImagePath);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            } else {
                // 兼容android7.0 使用共享文件的形式
                // The app's FileProvider serves the given file itself, so the camera writes into it
                // through this content Uri and the write grant.
                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", mCurrentImagePath);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            }
        }
        // The caller's onActivityResult has to check request code 10000 to pick up this capture's
        // result.
        activity.startActivityForResult(intent, 10000);
    }

    /**
     * 判断sdcard是否被挂载
     */
    public static boolean hasSdcard() {
        // Compares the external storage state with MEDIA_MOUNTED, so read-only or removed storage
        // counts as absent.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 设置对话框从底部向上弹出 显示在最底部
     *
     * @param dialog dialog对象
     */
    private void setBottomOut(Dialog dialog) {

        Window window = dialog.getWindow();
        // 从底部向上
        window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        window.setWindowAnimations(R.style.slide_dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full screen width in pixels, taken from the dialog's own context, so the sheet spans the
        // whole display whatever the style's default width.
        lp.width = getScreenWidth(dialog.getContext());
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.x = 0;
        lp.y = 0;
        window.setAttributes(lp);
    }

    /**
     * 创建列表内容
     *
     * @param listener 回调接口
     * @param strings  弹窗条目显示的内容
     * @return
     */
    private LinearLayout createListView(final Dialog dialog, final DialogItemClickListener listener, String... strings) {
        return createListView(dialog, listener, null, strings);
    }

    /**
     * Lays out an optional header, then one row per string, and puts a 1-pixel divider after every
     * row, including the last.
     */
    private LinearLayout createListView(final Dialog dialog, final DialogItemClickListener listener, String head_txt, String... strings) {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setBackgroundColor(Color.WHITE);
        layout.setOrientation(LinearLayout.VERTICAL);
        int color = Color.parseColor("#767778");
        int bgid = R.drawable.higgess_news_base_normal_white_click_bg;
        int pd = mContext.getResources().getDimensionPixelOffset(R.dimen.dialog_text_padding);
        int linecolor = ContextCompat.getColor(mContext, R.color.higgess_news_base_default_line_color);
        int line_height = 1;
        int i = 0;
        // The header row is clickable but has no listener and no tag, so taps on it do nothing and
        // it is not counted in the indexes.
        if (head_txt != null) {
            TextView head = new TextView(mContext);
            head.setClickable(true);
            head.setBackgroundResource(bgid);
            head.setTextColor(color);
            head.setGravity(Gravity.CENTER);
            head.setPadding(pd, pd, pd, pd);
            head.setText(head_txt);

            layout.addView(head);
            View line = new View(mContext);
            line.setBackgroundColor(linecolor);
            layout.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, line_height));
        }
        for (String text : strings) {
            TextView item = new TextView(mContext);
            // Tags start at 0 and rise by one per string, so with strings "A","B","C" tapping "B"
            // reports position 1.
            item.setTag(i++);
            item.setClickable(true);
            item.setBackgroundResource(bgid);
            item.setTextColor(color);
            item.setGravity(Gravity.CENTER);
            item.setPadding(pd, pd, pd, pd);
            item.setText(text);
            // The listener runs before cancel(), so it still sees the dialog open. cancel() then
            // closes it.
            item.setOnClickListener(v -> {
                listener.itemClicked((Integer) v.getTag());
                dialog.cancel();
            });
            layout.addView(item);
            View line = new View(mContext);
            line.setBackgroundColor(linecolor);
            layout.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, line_height));
        }
        return layout;
    }


    private LinearLayout createListView(final Dialog dialog, final DialogItemClickListener listener, List<LiveType> list) {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setBackgroundColor(Color.WHITE);
        layout.setOrientation(LinearLayout.VERTICAL);
        // This variant uses the app's blue colour for row text instead of the grey #767778 used
        // for plain strings, and has no header.
        int color = ContextCompat.getColor(mContext, R.color.higgess_news_base_app_blue_color);
        int bgid = R.drawable.higgess_news_base_normal_white_click_bg;
        int pd = mContext.getResources().getDimensionPixelOffset(R.dimen.dialog_text_padding);
        int linecolor = ContextCompat.getColor(mContext, R.color.higgess_news_base_default_line_color);
        int line_height = 1;
        int i = 0;
        for (LiveType item_info : list) {
            TextView item = new TextView(mContext);
            item.setTag(i++);
            item.setClickable(true);
            item.setBackgroundResource(bgid);
            item.setTextColor(color);
            item.setGravity(Gravity.CENTER);
            item.setPadding(pd, pd, pd, pd);
            // Each row shows only the LiveType's name. The reported position is its index in the
            // list, which the caller uses to look the item up.
            item.setText(item_info.getName());
            item.setOnClickListener(v -> {
                listener.itemClicked((Integer) v.getTag());
                dialog.cancel();
            });
            layout.addView(item);
            View line = new View(mContext);
            line.setBackgroundColor(linecolor);
            layout.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, line_height));
        }
        return layout;
    }

    /**
     * 获取屏幕宽度
     *
     * @param context 上下文
     * @return 当前屏幕宽度值
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = getDisplayMetrics(context);
        return dm.widthPixels;
    }

    /**
     * 屏幕尺寸的封装
     *
     * @param context 上下文
     * @return 设备尺寸信息
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * 创建一个简单的提示弹窗，只提示信息和确定按钮，点击确定关闭对话框
     *
     * @param msg 提示信息
     * @return
     */
    public Dialog createAlertDialog(String msg) {
        return createAlertDialog(msg, null, null);
    }

    /**
     * 构建一个普遍简单带有确定取消的弹窗，点击确定取消关闭对话框
     *
     * @param msg             提示信息
     * @param listener        确定点击监听
     * @param cancel_listener 取消事件的监听
     * @return
     */
    public Dialog createAlertDialog(String msg, DialogInterface.OnClickListener listener, DialogInterface.OnClickListener cancel_listener) {
        // Fills the title and button labels from string resources. A null cancel_listener gives a
        // dialog with only the confirm button.
        return createAlertDialog(mContext.getString(R.string.higgess_news_base_alert), msg, mContext.getString(R.string.higgess_news_base_confirm), mContext.getString(R.string.higgess_news_base_cancel), listener, cancel_listener);
    }

    /**
     * 创建一个相对灵活提示弹窗
     *
     * @param title               弹窗标题
     * @param msg                 提示信息
     * @param confirm             确定按钮文字
     * @param cancel              取消按钮文字
     * @param confirm_listener    确定事件监听
     * @param cancel_listener     取消事件监听
     * @return
     */
    public Dialog createAlertDialog(String title, String msg, String confirm, String cancel, DialogInterface.OnClickListener confirm_listener, DialogInterface.OnClickListener cancel_listener) {
        AlertDialog.Builder ab = new AlertDialog.Builder(mContext, R.style.Alert_Dialog);

        // An empty or null title falls back to the generic alert string.
        ab.setTitle(TextUtils.isEmpty(title) ? mContext.getString(R.string.higgess_news_base_alert) : title);
        ab.setMessage(msg);
        ab.setPositiveButton(confirm, confirm_listener);
        // The negative button is added only when a cancel listener is given, so the cancel label
        // alone is not enough to show it.
        if (cancel_listener != null) {
            ab.setNegativeButton(cancel, cancel_listener);
        }
        Dialog d = ab.create();
        // Touches outside do not close the dialog, so the user must press a button; the back key
        // is not blocked here.
        d.setCanceledOnTouchOutside(false);
        // The dialog is shown here, so every caller of createAlertDialog gets a dialog that is
        // already visible.
        d.show();
        // The width is set after show(), and the window takes on the new attributes once they are
        // applied.
        WindowManager.LayoutParams params = d.getWindow().getAttributes();
        params.width = dip2px(mContext, 300);
        d.getWindow().setAttributes(params);
        return d;
    }

//-----------------------------回调接口------------------------------------

    /**
     * 列表对话框点击回调接口
     */
    public interface DialogItemClickListener {
        /**
         * 点击选项标识
         *
         * @param position 点击项下标
         */
        void itemClicked(int position);
    }

    //----------------------------常用功能区----------------------------------
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel for positive values, e.g. 300dp
        // at density 2.75 gives 825.5, which becomes 825.
        return (int) (dpValue * scale + 0.5f);
    }

}
