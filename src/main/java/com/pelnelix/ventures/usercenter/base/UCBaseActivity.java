/*
 * Base activity for the user-center screens. onCreate caches the stored theme and night theme
 * colours. The initTheme override makes the status bar translucent, sizes the status-bar spacer,
 * and paints the shared header with the stored title-bar image or the theme colour, tinting its
 * title text, back text and back icon. Subclasses use the protected builders to make rounded,
 * state-aware backgrounds for buttons and inputs. They use showRewardDialog for a points popup,
 * which handlePlaster may render in greyscale during a configured time window.
 */
package com.pelnelix.ventures.usercenter.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tools.GsonUtil;
import com.pelnelix.ventures.tools.TMSharedP;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.utils.StatusBarUtil;

public class UCBaseActivity extends TMActivity {
    /**
     * Values for showRewardDialog's pictureType. Only DIALOG_GIFT_PICTURE is tested there, so any
     * other value, not just DIALOG_CHECK_PICTURE, shows the check image.
     */
    public static int DIALOG_GIFT_PICTURE = 1;//礼物图片
    public static int DIALOG_CHECK_PICTURE = 2;//勾图片

    /**
     * Parsed once in onCreate. initTheme falls back to it for the header when no title-bar image
     * is stored, and subclasses pass it to the button builders.
     */
    protected int themeColor; //主题色
    /**
     * Stays 0, which is fully transparent, when no night colour is stored, because it is only
     * assigned for a non-empty string.
     */
    protected int nightThemeColor; //夜间模式主题色

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so the
        // stored theme colour must be in a form such as #RRGGBB or #AARRGGBB.
        themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(this));
        String nightColor = TMSharedPUtil.getTMNightThemeColor(this);
        if (!TextUtils.isEmpty(nightColor)) {
            nightThemeColor = Color.parseColor(nightColor);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 创建普通按钮
     */
    protected StateListDrawable createCommonButton(int color1) {
        int radius = getResources().getDimensionPixelOffset(R.dimen.dimen_20);

        GradientDrawable drawable1 = new GradientDrawable();
        drawable1.setCornerRadius(radius);
        drawable1.setColor(color1);
        drawable1.setShape(GradientDrawable.RECTANGLE);

        GradientDrawable drawable2 = new GradientDrawable();
        drawable2.setCornerRadius(radius);
        drawable2.setColor(getResources().getColor(R.color.button_grey));
        drawable2.setShape(GradientDrawable.RECTANGLE);

        StateListDrawable drawable = new StateListDrawable();  //定义一个StateListDrawable
        // Order matters: StateListDrawable uses the first entry whose state set matches, and the
        // empty set matches every state. It must stay last or the enabled colour would never show.
        drawable.addState(new int[]{android.R.attr.state_enabled}, drawable1); //正常状态
        drawable.addState(new int[]{}, drawable2); //默认状态
        return drawable;
    }

    /**
     * 创建普通按钮
     */
    protected StateListDrawable createCommonButton() {
        int strokeWidth = getResources().getDimensionPixelOffset(R.dimen.dimen_1); // 边框宽度
        int roundRadius = getResources().getDimensionPixelOffset(R.dimen.dimen_4); //圆角半径
        // The theme colour is read and parsed again here rather than taken from themeColor, so it
        // reflects the value stored at the moment of the call.
        int strokeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(this));//边框颜色
        int fillColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(this));//内部填充颜色
        // Pressed and unpressed enabled states get identical theme-colour drawables, so pressing
        // shows no visible change; only the disabled state looks different.
        GradientDrawable gd_normal = new GradientDrawable();
        gd_normal.setColor(fillColor);
        gd_normal.setCornerRadius(roundRadius);
        gd_normal.setStroke(strokeWidth, strokeColor);
        GradientDrawable gd_press = new GradientDrawable();
        gd_press.setColor(fillColor);
        gd_press.setCornerRadius(roundRadius);
        gd_press.setStroke(strokeWidth, strokeColor);

        GradientDrawable disable = new GradientDrawable();
        disable.setColor(getResources().getColor(R.color.uc_validate_btn_disable_color));
        disable.setCornerRadius(roundRadius);
        disable.setStroke(strokeWidth, getResources().getColor(R.color.uc_validate_btn_disable_color));


        // 新建一个状态选择器：设置多个点状态图片
        StateListDrawable drawable = new StateListDrawable();
        // 按下且可用时，使用 gd_normal
        drawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, gd_normal);
        // 未按下且可用时，使用 gd_press
        drawable.addState(new int[]{-android.R.attr.state_pressed, android.R.attr.state_enabled}, gd_press);
        // 不可用时，使用 disable
        drawable.addState(new int[]{-android.R.attr.state_enabled}, disable);
        return drawable;
    }

    /**
     * 创建夜间模式普通按钮
     */
    protected StateListDrawable createNightCommonButton() {
        int strokeWidth = getResources().getDimensionPixelOffset(R.dimen.dimen_1); // 边框宽度
        int roundRadius = getResources().getDimensionPixelOffset(R.dimen.dimen_4); //圆角半径
        // Same state layout as createCommonButton(), but both enabled states use the night button
        // colour resource instead of the stored theme colour.
        int strokeColor = getResources().getColor(R.color.main_button_bg_color_night);//边框颜色
        int fillColor = getResources().getColor(R.color.main_button_bg_color_night);//内部填充颜色
        GradientDrawable gd_normal = new GradientDrawable();
        gd_normal.setColor(fillColor);
        gd_normal.setCornerRadius(roundRadius);
        gd_normal.setStroke(strokeWidth, strokeColor);
        GradientDrawable gd_press = new GradientDrawable();
        gd_press.setColor(fillColor);
        gd_press.setCornerRadius(roundRadius);
        gd_press.setStroke(strokeWidth, strokeColor);

        GradientDrawable disable = new GradientDrawable();
        disable.setColor(getResources().getColor(R.color.uc_validate_btn_disable_color));
        disable.setCornerRadius(roundRadius);
        disable.setStroke(strokeWidth, getResources().getColor(R.color.uc_validate_btn_disable_color));


        // 新建一个状态选择器：设置多个点状态图片
        StateListDrawable drawable = new StateListDrawable();
        // 按下且可用时，使用 gd_normal
        drawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, gd_normal);
        // 未按下且可用时，使用 gd_press
        drawable.addState(new int[]{-android.R.attr.state_pressed, android.R.attr.state_enabled}, gd_press);
        // 不可用时，使用 disable
        drawable.addState(new int[]{-android.R.attr.state_enabled}, disable);
        return drawable;
    }

    /**
     * 创建输入框背景
     */
    protected GradientDrawable createInputBg(int color) {
        int radius = getResources().getDimensionPixelOffset(R.dimen.dimen_13); //圆角半径

        GradientDrawable drawable1 = new GradientDrawable();
        drawable1.setCornerRadius(radius);
        // Stroke width is 1 raw pixel, not a dimension resource, so the border stays one pixel
        // thick at every density. The fill is always white and only the border takes the given
        // colour.
        drawable1.setStroke(1, color);
        drawable1.setColor(Color.parseColor("#ffffff"));
        drawable1.setShape(GradientDrawable.RECTANGLE);

        return drawable1;
    }

    /**
     * 创建填写邀请码按钮背景
     */
    protected GradientDrawable createInviteCodeButton(int color) {
        int radius = getResources().getDimensionPixelOffset(R.dimen.dimen_13); //圆角半径

        GradientDrawable drawable1 = new GradientDrawable();
        drawable1.setCornerRadius(radius);
        // Solid fill with no stroke and no state list, so the background looks the same whether
        // enabled, disabled or pressed.
        drawable1.setColor(color);
        drawable1.setShape(GradientDrawable.RECTANGLE);

        return drawable1;
    }

    @Override
    protected void initTheme() {
        // The status bar is made translucent first; the base_status_ll spacer below is then given
        // the status bar height so the header starts under it.
        StatusBarUtil.translucentStatusBar(this, true);
        super.initTheme();

        try {
            // On a layout without base_status_ll, findViewById returns null, and the
            // NullPointerException from getLayoutParams ends in the catch, so the header theming
            // below still runs.
            View statusView = findViewById(R.id.base_status_ll);
            ViewGroup.LayoutParams lp = statusView.getLayoutParams();
            lp.height = getStatusBarHeight();
            statusView.setLayoutParams(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ViewGroup baseHeaderRL = (ViewGroup) findViewById(R.id.base_header_rl);
        if (baseHeaderRL != null) {
            // A stored title-bar bitmap takes precedence over the theme colour. The getter is
            // called twice, once to test and once to build the drawable.
            if (TMSharedPUtil.getTMTitleBarColor(this) != null) {
                Drawable drawable = new BitmapDrawable(getResources(), TMSharedPUtil.getTMTitleBarColor(this));
                baseHeaderRL.setBackground(drawable);
            } else {
                baseHeaderRL.setBackgroundColor(themeColor);
            }
        }

        TextView tvTitle = (TextView) findViewById(R.id.title_tv);
        if (tvTitle != null) {
            // The same stored title text colour tints the title, the back label and, through a
            // colour filter, the back icon. Each of these views is optional in the layout.
            tvTitle.setTextColor(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(this)));
        }
        TextView backTv = (TextView) findViewById(R.id.back_tv);
        if (backTv != null) {
            backTv.setTextColor(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(this)));
        }

        ImageView backIv = (ImageView) findViewById(R.id.common_back_iv);
        if (backIv != null) {
            backIv.setColorFilter(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(this)));
        }
    }

    /**
     * 获取statusBar的高度
     */
    protected int getStatusBarHeight() {
        // Starts at 0 so that a missing system dimen (identifier 0) or a lookup exception both
        // fall through to the estimate below.
        int result = 0;
        try {
            //获取statusBar的高度
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0)
                result = getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result == 0) {
            //获取不到statusbar的高度时，按20dp估算
            result = (int) Math.ceil((20 * getResources().getDisplayMetrics().density));
        }
        return result;
    }

    /**
     * 显示奖励对话框
     */
    protected void showRewardDialog(int pictureType, final int point, String content, DialogInterface.OnDismissListener dismissListener) {
        final Dialog dialog = new Dialog(this, R.style.RewardDialog);
        View view = View.inflate(this, R.layout.view_reward_dialog, null);
        dialog.setContentView(view);

        // Greyscale is applied to the dialog's decor view right after the content is set, before
        // the image and texts are filled in.
        handlePlaster(dialog);

        ImageView centerIv = (ImageView) view.findViewById(R.id.dialog_center_iv);
        if (pictureType == DIALOG_GIFT_PICTURE) { //礼物图片
            centerIv.setImageResource(R.drawable.dialog_gift);
        } else { //勾图片
            centerIv.setImageResource(R.drawable.dialog_check);
        }

        TextView contentTv = (TextView) view.findViewById(R.id.text_content);
        // content must not be null, since length() is called on it. Text longer than 10
        // characters, such as a 12-character message, gets 12sp, while a 4-character one gets
        // 16sp.
        if (content.length() > 10) {
            contentTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        } else {
            contentTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        contentTv.setText(content);

        TextView pointTv = (TextView) view.findViewById(R.id.text_point);
        // A point of 5 is shown as "+5".
        pointTv.setText("+" + String.valueOf(point));

        // Without a listener the dialog still dismisses normally; only the callback is skipped.
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }

        // dismiss() here also fires the dismiss listener set above, if one was given.
        view.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                dialog.dismiss();
            }
        });

        Window window = dialog.getWindow();
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams lp = window.getAttributes();

        Display d = getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
        // The window is anchored top-centre, so y is an offset down from the top. On a display
        // 1920 px high it is 480 px, a quarter of the height.
        lp.y = (int) (d.getHeight() * 0.25);
        dialog.show();
        // The attributes object taken before show() is written back after it, applying the y
        // offset to the shown window.
        window.setAttributes(lp);
    }

    // 在生效时间段内将对话框置为灰色
    private void handlePlaster(Dialog dialog) {
        try {
            // The stored string is JSON whose value field is itself a JSON string, so it is parsed
            // twice. The inner object needs value equal to 1 and both start_time and end_time.
            if (!TextUtils.isEmpty(TMSharedP.getString(this, "appPlaster", "appPlaster"))) {
                String appPlasterStr = TMSharedP.getString(this, "appPlaster", "appPlaster");
                JsonObject jsonObject = GsonUtil.gson.fromJson(appPlasterStr, JsonObject.class);
                if (jsonObject.has("value")) {
                    JsonObject value = GsonUtil.gson.fromJson(jsonObject.get("value").getAsString(), JsonObject.class);
                    if (value.get("value").getAsInt() == 1 && value.has("start_time") && value.has("end_time")) {
                        // Times are compared in seconds with strict bounds. With start 100 and end
                        // 200, a current time of 150 greys the dialog, while exactly 100 or 200
                        // does not.
                        if (value.get("start_time").getAsLong() < System.currentTimeMillis() / 1000 && System.currentTimeMillis() / 1000 < value.get("end_time").getAsLong()) {
                            Paint paint = new Paint();
                            ColorMatrix cm = new ColorMatrix();
                            // Saturation 0 removes all colour. Using the filter as the paint of a
                            // hardware layer on the decor view renders the whole dialog in
                            // greyscale.
                            cm.setSaturation(0);
                            paint.setColorFilter(new ColorMatrixColorFilter(cm));
                            dialog.getWindow().getDecorView().setLayerType(View.LAYER_TYPE_HARDWARE, paint);
                            // Sets the inherited flag only when greyscale was actually applied.
                            UCBaseActivity.this.currentStatePlaster = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Malformed JSON, a wrong type or a missing field, including an inner object without
            // value, lands here and leaves the dialog in colour.
            e.printStackTrace();
        }
    }

    /**
     * Static, so any attached view can be passed. Flags 0 places no HIDE_IMPLICIT_ONLY or
     * HIDE_NOT_ALWAYS restriction, and nothing happens when the input method service is
     * unavailable.
     */
    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
