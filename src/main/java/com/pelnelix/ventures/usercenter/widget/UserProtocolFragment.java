/*
 * Shows a consent dialog with a scrollable notice in which two bracketed titles are red, tappable
 * links that open PcMianzheshenminActivity with type "b" or "1". Agreeing records a first-open
 * flag in shared preferences, notifies the optional listener and dismisses the dialog. Disagreeing
 * dismisses it, notifies the listener and ends the process. onStart makes the window full width
 * and centered, and disables back and outside-tap cancelling, so the two buttons are the only way
 * out. The listener must be set through the setter before a button is pressed.
 */
package com.pelnelix.ventures.usercenter.widget;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tools.TMDensity;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.view.PcMianzheshenminActivity;

public class UserProtocolFragment extends DialogFragment {

    private View frView;
    private Window window;
    private TextView contentTv;
    private LinearLayout ll1;
    private LinearLayout ll2;
    private LinearLayout llCancel;
    private ScrollView contentScroll;
    private OnUserProtocolListener onUserProtocolListener;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title feature has to be requested before the dialog's content is added, which is why
        // it is done here in onCreateView.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With a null parent, the layout_ attributes on the root of the inflated layout are not
        // applied.
        frView = inflater.inflate(R.layout.dialog_user_protocol, null);
        initView(frView);
        return frView;
    }

    private void initView(View frView) {
        contentTv = (TextView) frView.findViewById(R.id.user_protocol_tv);
        contentScroll = (ScrollView) frView.findViewById(R.id.user_protocol_Scroll);
        TextView readedTv = (TextView) frView.findViewById(R.id.readed_tv_disagree);
        TextView readedTv2 = (TextView) frView.findViewById(R.id.readed_tv_agree);

        SpannableString spannableString=new SpannableString("请充分阅读并理解《用户协议》和《隐私政策》，点击同意按钮代表您已知悉并同意前述协议及以下约定：\n" +
                "1、我们会申请收集设备信息、日志信息用于信息推送和安全风控，并申请缓存权限用于下\n" +
                "载及缓存。\n" +
                "2、为了帮助您在发布的信息中展示位置或丰富信息推荐维度，我们可能会申请位置权限。\n" +
                "3、GPS、摄像头、麦克风、相册等敏感权限均不会默认开启，只有经过明示授权才会实现功能，你均可以拒绝且不影响继续使用本应用。\n" +
                "4、为实现信息分享、第三方登录、参加相关活动、综合统计分析等目的所必需，我们可能会调用剪切板并使用与功能相关的最小必要信息（口令、链接、统计参数等）。\n" +
                "\n" +
                "隐私权限说明：\n" +
                "\n" +
                "（1）存储权限：\n" +
                "\t\tAPP需要您的同意，才能保存APP所必需的配置文件（主题配置、分享LOGO、用户头像、动态图片），如禁止相应功能无法正常使用\n" +
                "\n" +
                "（2）相机权限：\n" +
                "\t\tAPP需要您的同意，才能访问相机进行拍摄用户头像、动态图片，如禁止将无法拍照拍摄及更新用户头像，发布动态图片\n" +
                "\n" +
                "（3）相册权限：\n" +
                "\t\tAPP需要您的同意，才能访问相册进行选择照片上传/发布信息（用户头像、动态图片）\n" +
                "如禁止将无法上传选择照片上传/发布信息\n" +
                "\n" +
                "（4）定位权限:\n" +
                "\t\tAPP需要您的同意，才能在发布动态时展示定位信息以及为您推荐内容及服务，如禁止将无法展示定位信息，同时也无法为您推荐更好的内容及服务\n" +
                "\n" +
                "（5）麦克风权限：\n" +
                "\t\tApp需要您的同意，才能发布动态信息拍摄视频时使用访问麦克风录制声音，如禁止将无法识别录制声音");

        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                AutoTrackerAgent.onViewClick(widget);

                goToPcMianzheshenminActivity("b");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#FF290F"));
                ds.setUnderlineText(false);
            }
        };
        // Offsets count UTF-16 chars from the start of the text. Chars 8 to 13 are the first
        // bracketed title, with the end index exclusive, so editing the opening sentence means
        // moving all four spans.
        spannableString.setSpan(clickableSpan1, 8, 14, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                AutoTrackerAgent.onViewClick(widget);

                goToPcMianzheshenminActivity("1");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#FF290F"));
                ds.setUnderlineText(false);
            }
        };
        // Chars 15 to 20 are the second bracketed title. The char at 14, between the two titles,
        // stays plain.
        spannableString.setSpan(clickableSpan2, 15, 21, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#FF290F"));
        // This color span covers the same range as the first link, so the title stays red apart
        // from the link's own drawing.
        spannableString.setSpan(foregroundColorSpan, 8, 14, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(Color.parseColor("#FF290F"));
        spannableString.setSpan(foregroundColorSpan2, 15, 21, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        contentTv.setText(spannableString);
        // Without LinkMovementMethod the text view does not pass touches to the ClickableSpans,
        // and the links would not respond.
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());


        //控制ScrollView的高度 设置最大高度为 TMDensity.dipToPx(getActivity(), 300)
        contentTv.post(new Runnable() {
            @Override
            public void run() {
                // The cast needs the ScrollView's parent to be a LinearLayout, otherwise it throws
                // ClassCastException. The work is posted so that the text view has been laid out
                // and getHeight is no longer 0.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentScroll.getLayoutParams();
                // -1 is MATCH_PARENT and -2 is WRAP_CONTENT. For example, if the 300dp cap
                // converts to 600px, a 900px text gets a 600px scroll area, while a 400px text
                // makes the area wrap its content.
                lp.width = -1;
                if (contentTv.getHeight() > TMDensity.dipToPx(getActivity(), 300)) {
                    lp.height = TMDensity.dipToPx(getActivity(), 300);
                } else {
                    lp.height = -2;
                }
                contentScroll.setLayoutParams(lp);
            }
        });


        readedTv2.setOnClickListener(v -> {
            // The "open_times" file and key are written only when the count is still 0, so
            // agreeing again leaves the stored 1 unchanged. apply() writes to disk in the
            // background.
            SharedPreferences mSharedPreferences = getActivity().getSharedPreferences("open_times", getActivity().MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            int openNum = mSharedPreferences.getInt("open_times", 0);
            if (openNum == 0) {
                editor.putInt("open_times", 1);
                editor.apply();
            }
            // The listener is optional. Without one, agreeing only saves the flag and closes the
            // dialog.
            if (onUserProtocolListener != null) {
                onUserProtocolListener.agree();
            }
            dismiss();
        });
        readedTv.setOnClickListener(v -> {
            // System.exit(0) ends the process right after disAgree returns, so any work the
            // listener posts to run later will not happen.
            dismiss();
            if (onUserProtocolListener != null) {
                onUserProtocolListener.disAgree();
            }
            System.exit(0);
        });
    }

    /**
     * Opens PcMianzheshenminActivity with the given value in the "type" extra. The two links pass
     * "b" and "1".
     */
    public void goToPcMianzheshenminActivity(String type) {
        Intent intent = new Intent();
        intent.putExtra("type", type);
        intent.setClass(getActivity(), PcMianzheshenminActivity.class);
        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog's window exists by onStart, so its size and background are set here and not
        // in onCreateView.
        window = getDialog().getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        // Sets the width to the full screen width in pixels. A transparent window background lets
        // the layout's own background show.
        lp.width = getResources().getDisplayMetrics().widthPixels;
        window.setAttributes(lp);
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back key, so together with setCancelable(false) back
                // does not close the dialog. All other keys get the default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Stores a single listener, and a later call replaces it. Passing null turns off the
     * callbacks.
     */
    public void setOnUserProtocolListener(OnUserProtocolListener onUserProtocolListener) {
        this.onUserProtocolListener = onUserProtocolListener;
    }

    /**
     * agree runs just before the dialog is dismissed. disAgree runs after dismissal and just
     * before the process exits.
     */
    public interface OnUserProtocolListener {
        void agree();
        void disAgree();
    }
}
