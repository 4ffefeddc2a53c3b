/*
 * Static helpers shared by the module's screens. One group sizes a header view to sit under the
 * translucent status bar and colours it from themed values kept in shared preferences; another
 * applies the saved title text colour to text and icons. The rest convert dp to px, show or hide
 * the soft keyboard, check login, and build styled titles with a leading icon or a coloured topic
 * suffix. They also blur a bitmap with RenderScript for BlurTransformation and format click
 * counts.
 */
package com.pelbelio.news.mobile.live_xm.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.audio.AudioImageSpan;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tools.TMStatusBarUtil;

public class CommonUtils {

    /**
     * 得到状态栏的高度
     *
     * @param context
     * @return
     */
    public static float getStatusBarHeight(Context context) {
        float statusBarHeight = 0;
        try {
            // The status bar height is a framework dimension looked up by name; 0 is returned when
            // it is missing or the lookup throws.
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = context.getResources().getDimension(resourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }


    public static void initTitleBar(Activity activity, View view) {
        if (view != null) {
            // 设置状态栏透明
            TMStatusBarUtil.translucentStatusBar(activity, true);
            int statusBarHeight = (int) CommonUtils.getStatusBarHeight(activity);
            // The view is made tall enough to cover the translucent status bar plus a 48 dp bar.
            // Example: a 72 px status bar at density 3 gives 72 + 144 = 216 px.
            statusBarHeight = statusBarHeight + CommonUtils.dip2px(activity.getApplicationContext(), 48);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = statusBarHeight;
            view.setLayoutParams(layoutParams);
            //从SharedPreference取颜色
            Bitmap titleColor = TMSharedPUtil.getTMTitleBarColor(activity);
            // A saved title bar bitmap takes precedence; otherwise the theme colour string is
            // used, and Color.parseColor throws out of this method if that string cannot be
            // parsed.
            if (null != titleColor) {
                view.setBackground(new BitmapDrawable(activity.getResources(), titleColor));
            } else {
                String colorString = TMSharedPUtil.getTMThemeColor(activity);
                int colors = Color.parseColor(colorString);
                view.setBackgroundColor(colors);
            }
        }

    }


    /**
     * Works like initTitleBar but adds only 4 dp and has no null check on view.
     */
    public static void initIndicatorTop(Activity activity, View view) {
        // 设置状态栏透明
        TMStatusBarUtil.translucentStatusBar(activity, true);
        int statusBarHeight = (int) CommonUtils.getStatusBarHeight(activity);
        statusBarHeight = statusBarHeight + CommonUtils.dip2px(activity.getApplicationContext(), 4);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = statusBarHeight;
        view.setLayoutParams(layoutParams);
        //从SharedPreference取颜色
        Bitmap titleColor = TMSharedPUtil.getTMTitleBarColor(activity);
        if (null != titleColor) {
            view.setBackground(new BitmapDrawable(activity.getResources(), titleColor));
        } else {
            String colorString = TMSharedPUtil.getTMThemeColor(activity);
            int colors = Color.parseColor(colorString);
            view.setBackgroundColor(colors);
        }

    }

    /**
     * 设置状态栏透明并调整标题栏高度
     *
     * @param activity
     * @param view
     */
    public static void initTitleBarBitMap(Activity activity, View view, Bitmap bitmap) {
        // 设置状态栏透明
        TMStatusBarUtil.translucentStatusBar(activity, true);
        // Sizes the view exactly as initTitleBar does but sets no background.
        int statusBarHeight = (int) CommonUtils.getStatusBarHeight(activity);
        statusBarHeight = statusBarHeight + CommonUtils.dip2px(activity.getApplicationContext(), 48);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = statusBarHeight;
        view.setLayoutParams(layoutParams);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive values to the nearest pixel: 1 dp at
        // density 2.75 gives 3.25, so 3.
        return (int) (dpValue * scale + 0.5f);
    }


    public static void showSoftInput(Activity activity, View editText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, as hideSoftInput
            // does through the view's window token.
            imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        }
    }


    public static void hideSoftInput(Activity activity, View editText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * 判断是否登录
     *
     * @param context
     * @return
     */
    public static TMUser toLogin(Context context) {
        //用户登录
        TMUser tmUser = TMSharedPUtil.getTMUser(context);
        // A missing user or a member id of 0 counts as logged out.
        if (tmUser == null || tmUser.getMember_id() == 0) {
            try {
                // The login screen is reached by an implicit action built from the package name.
                // If no activity handles it, or the context cannot start one, the exception is
                // caught and a toast asks the user to log in instead; either way null is returned.
                Intent intent = new Intent(context.getPackageName() + ".usercenter.login");
                context.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
            }
            return null;
        }
        return tmUser;
    }

    /**
     * 获取用户名称
     *
     * @param tmUser
     * @return
     */
    public static String getUserName(TMUser tmUser) {
        String userName = "";
        if (tmUser == null) {
            return userName;
        }
        // The nickname is preferred, with the member name used when the nickname is null or empty;
        // a null user gives an empty string.
        userName = tmUser.getMember_nickname();
        if (TextUtils.isEmpty(userName)) {
            userName = tmUser.getMember_name();
        }

        return userName;

    }

    /**
     * 获取设备唯一识别码
     *
     * @return
     */
    public static String getUniqueCode(Context context) {
        //获取Android ID
        String androidID = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        //如果Android ID拿不到, 用特殊的id代替
        if (TextUtils.isEmpty(androidID)) {
            // When no Android ID is available, the fallback is the serial, model and device name
            // joined together.
            androidID = Build.SERIAL + Build.MODEL + Build.DEVICE;
        }
        return androidID;
    }

    /**
     * 获取屏幕宽度
     *
     * @param context
     * @return
     */
    public static int getWindowWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // The width is in pixels of the default display, as reported by its metrics.
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        return width;
    }

    public static void setTitleColor(TextView textView) {
        // Any failure, such as an unparsable saved colour, is printed and the text keeps its
        // current colour.
        try {
            String textColor = TMSharedPUtil.getTMTitleTextColor(textView.getContext().getApplicationContext());
            int color = Color.parseColor(textColor);
            textView.setTextColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void setImageColor(ImageView imageView) {
        try {
            String textColor = TMSharedPUtil.getTMTitleTextColor(imageView.getContext().getApplicationContext());
            int color = Color.parseColor(textColor);
            imageView.setColorFilter(color);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    public static void setDrawableLeftColor(TextView textView) {
        try {
            String textColor = TMSharedPUtil.getTMTitleTextColor(textView.getContext().getApplicationContext());
            int color = Color.parseColor(textColor);
            textView.setTextColor(color);
            Drawable drawable = ContextCompat.getDrawable(textView.getContext(), R.mipmap.videoa01_back_icon);
            drawable.setTint(color);
            // setCompoundDrawables uses the drawable's own bounds, so without this the icon would
            // have no size and would not show.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); //设置边界
            textView.setCompoundDrawables(drawable, null, null, null);
            textView.setCompoundDrawablePadding(dip2px(textView.getContext(), 10));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static SpannableString getSpannableString(Context context, String topic_title, String name) {
        String topic_name = String.format(context.getResources().getString(R.string.video_short_topic_string), name);
        String title = topic_title + topic_name;
        SpannableString topic_str = new SpannableString(title);
        // Only the formatted topic part is coloured: with a 5-char title and a 4-char formatted
        // part, the span covers indexes 5 to 9.
        topic_str.setSpan(new ForegroundColorSpan(Color.parseColor("#0580B8")), topic_title.length(), title.length(), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);

        return topic_str;
    }

    /**
     * @param context
     * @param topic_title
     * @param media_type  媒体类型，2为音频
     * @return
     */
    public static SpannableString getMediaType(Context context, String topic_title, int media_type) {
        // The six leading spaces are placeholder text; the icon span replaces the first four,
        // leaving two spaces between the icon and the title.
        SpannableString spannableString = new SpannableString("      " + topic_title);
        AudioImageSpan span;
        Drawable drawable;
        // Types 1 and 2 each pick their own white icon; any other value gets the default file
        // icon.
        if (media_type == 1) {
            drawable = context.getResources().getDrawable(R.mipmap.live_xm_file_white_times);
        } else if (media_type == 2) {
            drawable = context.getResources().getDrawable(R.mipmap.live_xm_audio_white_icon);
        } else {
            drawable = context.getResources().getDrawable(R.mipmap.live_xm_file_white_icon);
        }

        // Bounds are in pixels, so the icon stays 20x20 px at any screen density.
        drawable.setBounds(0, 0, 20, 20);
        span = new AudioImageSpan(drawable);
        spannableString.setSpan(span, 0, 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return spannableString;
    }


    /**
     * @param context
     * @param topic_title
     * @param media_type  媒体类型，2为音频
     * @return
     */
    public static SpannableString getMediaListType(Context context, String topic_title, int media_type) {
        SpannableString spannableString = new SpannableString("      " + topic_title);
        AudioImageSpan span;
        Drawable drawable;
        if (media_type == 1) {
            drawable = context.getResources().getDrawable(R.mipmap.live_xm_file_gray_times);
        } else if (media_type == 2) {
            drawable = context.getResources().getDrawable(R.mipmap.live_xm_audio_gray_icon);
        } else {
            drawable = context.getResources().getDrawable(R.mipmap.live_xm_file_gray_icon);
        }

        // Same layout as getMediaType, but with grey icons drawn at 30x30 px.
        drawable.setBounds(0, 0, 30, 30);
        span = new AudioImageSpan(drawable);
        spannableString.setSpan(span, 0, 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return spannableString;
    }


    /**
     * Blurs source in place and returns that same bitmap, so callers that need the original must
     * copy it first. ScriptIntrinsicBlur accepts radius values above 0 up to 25, and U8_4 matches
     * 4-byte ARGB_8888 pixels.
     */
    public static Bitmap rsBlur(Context context, Bitmap source, int radius) {
        RenderScript rs = RenderScript.create(context);
        Allocation input = Allocation.createFromBitmap(rs, source);
        Allocation output = Allocation.createTyped(rs, input.getType());
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        blur.setInput(input);
        blur.setRadius(radius);
        blur.forEach(output);
        output.copyTo(source);
        // The RenderScript context is created and destroyed on every call, so nothing is held
        // between calls.
        rs.destroy();
        return source;
    }


    public static String getPointNumber(int clicks) {
        String point ="";
        // Counts above 9999 are shown in units of ten thousand with two decimals: 123456 becomes
        // 12.35 plus the suffix. The default locale decides the decimal separator.
        if (clicks > 9999){
            float temp = clicks/10000f;
            point = String.format("%.2f",temp) +"万";
        }else {
            point =String.valueOf(clicks);
        }

        return point;
    }

}
