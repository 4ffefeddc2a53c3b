/*
 * Shows a full-screen, transparent dialog with one promotional image loaded by Glide, an optional
 * countdown that dismisses it, and close controls. The Builder packs image URL, duration, bean and
 * generic payload into the fragment's arguments, and onViewCreated reads them back; a supplied
 * bean wins over the plain URL and duration. The image view is first sized to 1.6 times its width,
 * then resized again from the loaded image's aspect ratio. Click callbacks go through one static
 * listener that the Builder sets and that all instances share. A stored setting can turn the image
 * grayscale within a time window.
 */
package com.pelnelix.ventures.activity.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.activity.popup.bean.ActivityPopupBean;
import com.pelnelix.ventures.activity.popup.bean.ActivityPopupGeneric;
import com.pelnelix.ventures.activity.popup.inf.ActivityPopupClickListener;
import com.pelnelix.ventures.tools.GsonUtil;
import com.pelnelix.ventures.tools.TMDensity;
import com.pelnelix.ventures.tools.TMSharedP;

import java.util.Objects;

public class ActivityPopupFragment extends DialogFragment {

    private static final String TAG = "ActivityPopupFragment";

    private static final String BUNDLE_KEY_IMAGE_URL = "image_url";
    private static final String BUNDLE_KEY_AUTO_DISMISS_DURATION = "auto_dismiss_duration";
    private static final String BUNDLE_KEY_ACTIVITY_POPUP_BEAN = "activity_popup_bean";
    private static final String BUNDLE_KEY_ACTIVITY_POPUP_CLASS = "activity_popup_class";

    /**
     * Held so onDestroy can cancel the countdown; null when no auto-dismiss was requested or after
     * cancellation.
     */
    private CountDownTimer countDownTimer;


    /**
     * Static, so the last listener set through any Builder applies to every later instance until
     * replaced; build() does not clear it.
     */
    private static ActivityPopupClickListener activityPopupClickListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.BaseDialogStyle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getDialog() is only available once the dialog exists, which is why the window is styled
        // here rather than in onCreate.
        Objects.requireNonNull(getDialog().getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_activity_popup, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            String imageUrl = arguments.getString(BUNDLE_KEY_IMAGE_URL, "");
            int autoDismissDuration = arguments.getInt(BUNDLE_KEY_AUTO_DISMISS_DURATION, 0);
            ActivityPopupBean activityPopupBean = (ActivityPopupBean) arguments.getSerializable(BUNDLE_KEY_ACTIVITY_POPUP_BEAN);
            ActivityPopupGeneric<?> activityPopupClass = (ActivityPopupGeneric<?>) arguments.getSerializable(BUNDLE_KEY_ACTIVITY_POPUP_CLASS);


            // Without a bean, one is built from the loose URL and duration so the rest of the
            // method reads a single source.
            if (activityPopupBean == null) {
                activityPopupBean = new ActivityPopupBean();
                activityPopupBean.setImage_url(imageUrl);
                activityPopupBean.setShow_time(autoDismissDuration);
            }

            ImageView ivTmActivityPopup = view.findViewById(R.id.ivTmActivityPopup);
            ImageView ivTmActivityPopupClose = view.findViewById(R.id.ivTmActivityPopupClose);
            LinearLayout llCountDown = view.findViewById(R.id.llCountDown);
            TextView tvCountDown = view.findViewById(R.id.tvCountDown);
            ImageView ivBgClose = view.findViewById(R.id.ivBgClose);

            // The close button stays hidden until the image is ready, so a failed load leaves only
            // the background tap to close.
            ivTmActivityPopupClose.setVisibility(View.GONE);


            handleAppPlaster(ivTmActivityPopup);

            // Single-element arrays let the anonymous listeners below write values that the
            // method's other callbacks can read.
            final int[] ivWidth = {0};
            final int[] ivHeight = {0};
            ivTmActivityPopup.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    ivWidth[0] = v.getWidth();
                    ivHeight[0] = v.getHeight();
                    Log.i(TAG, "ivWidth = " + ivWidth[0] + ", ivHeight = " + ivHeight[0]);

                    // 移除监听（否则会调用多次）
                    v.removeOnLayoutChangeListener(this);
                    // The measured height is replaced by width × 1.6, e.g. a 600 px wide view
                    // becomes 960 px tall; the listener removes itself first so this new layout
                    // does not trigger it again.
                    ivHeight[0] = (int) (ivWidth[0] * 1.6);
                    //修改控件的layoutParams
                    ViewGroup.LayoutParams para = ivTmActivityPopup.getLayoutParams();
                    para.height = (int) (ivWidth[0] * 1.6);
                    v.setLayoutParams(para);
                }
            });


            // submit() loads without a target, so the drawable reaches the view only through
            // onResourceReady below.
            Glide.with(this)
                    .load(activityPopupBean.getImage_url())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                            // Returning false leaves failure handling to Glide; the view stays
                            // empty and the close button stays hidden.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            Log.i(TAG, "getIntrinsicWidth = " + resource.getIntrinsicWidth() + ", getIntrinsicHeight = " + resource.getIntrinsicHeight());
                            Log.i(TAG, "getMinimumWidth = " + resource.getMinimumWidth() + ", getMinimumHeight = " + resource.getMinimumHeight());
                            int drawableWidth = resource.getIntrinsicWidth();
                            // Width comes from the intrinsic size but height from the minimum
                            // size; the ratios below use this pair.
                            int drawableHeight = resource.getMinimumHeight();
                            // Landscape case: e.g. 800×400 with ivHeight 960 shrinks the view to
                            // 400 px high and stretches the image to fit. If layout has not run
                            // yet, ivHeight is 0 and the height is kept.
                            if (drawableWidth > drawableHeight) {
                                if (drawableHeight < ivHeight[0]) {
                                    ViewGroup.LayoutParams para = ivTmActivityPopup.getLayoutParams();
                                    para.height = drawableHeight;
                                    ivTmActivityPopup.setLayoutParams(para);
                                }
                                ivTmActivityPopup.setScaleType(ImageView.ScaleType.FIT_XY);

                            } else {
                                // A zero width or an image at least 1.6 times taller than wide,
                                // e.g. 400×800 (ratio 2.0), is cropped to the view. A shorter
                                // portrait image such as 400×500 (ratio 1.25) instead gets height
                                // = 1.25 × (screen width − 60 dp in px); if that px value is 180
                                // on a 1080 px screen, the height is 1.25 × 900 = 1125.
                                if (drawableWidth == 0 || (float) drawableHeight / (float) drawableWidth >= 1.6) {
                                    ivTmActivityPopup.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                } else {
                                    //修改控件的layoutParams
                                    ViewGroup.LayoutParams para = ivTmActivityPopup.getLayoutParams();

                                    // 按图片宽高比和屏幕宽度（减去两侧各30dp）计算高度
                                    para.height = (int) (drawableHeight / (float) drawableWidth * (getScreenWidth() - TMDensity.dipToPx(getActivity(), 30 + 30)));
                                    ivTmActivityPopup.setLayoutParams(para);
                                    ivTmActivityPopup.setScaleType(ImageView.ScaleType.FIT_XY);
                                }
                            }

                            // Returning false afterwards still lets Glide notify its own target;
                            // the drawable is set here manually because there is no into() target.
                            ivTmActivityPopup.setImageDrawable(resource);
                            ivTmActivityPopupClose.setVisibility(View.VISIBLE);

                            return false;
                        }
                    }).submit();


            // show_time is in seconds; zero hides the countdown and leaves the popup open until
            // closed by hand.
            if (activityPopupBean.getShow_time() != 0) {
                llCountDown.setVisibility(View.VISIBLE);
                startCountDownTimer(tvCountDown, activityPopupBean.getShow_time());
            } else {
                llCountDown.setVisibility(View.GONE);
            }

            if (activityPopupClickListener != null) {
                ActivityPopupBean finalActivityPopupBean = activityPopupBean;
                // The listener is called twice per click, once with the bean and once with the
                // generic payload, which is null if the Builder never set one.
                ivTmActivityPopup.setOnClickListener((t) ->
                {
                    activityPopupClickListener.clickActivityPopup(this, finalActivityPopupBean);
                    activityPopupClickListener.clickActivityPopup(this, activityPopupClass);
                });
            }

            ivBgClose.setOnClickListener(t -> dismissAllowingStateLoss());
            // With a listener, closing is left to its clickClose; without one, the dialog
            // dismisses itself.
            ivTmActivityPopupClose.setOnClickListener(t -> {
                if (activityPopupClickListener != null) {
                    activityPopupClickListener.clickClose(this);
                } else {
                    dismissAllowingStateLoss();
                }
            });

        }
    }

    /**
     * Reads a JSON string from shared preferences whose "value" field is itself a JSON string. If
     * that inner object has value 1 and the current epoch second lies strictly between start_time
     * and end_time, e.g. start 100, end 200, now 150, saturation is set to zero so the image shows
     * in grayscale. Any parse or type error is caught and printed, and the image stays in colour.
     */
    private void handleAppPlaster(ImageView ivTmActivityPopup) {

        try {
            if (!TextUtils.isEmpty(TMSharedP.getString(getActivity(), "appPlaster", "appPlaster"))) {
                String appPlasterStr = TMSharedP.getString(getActivity(), "appPlaster", "appPlaster");
                JsonObject jsonObject = GsonUtil.gson.fromJson(appPlasterStr, JsonObject.class);

                if (jsonObject.has("value")) {
                    JsonObject value = GsonUtil.gson.fromJson(jsonObject.get("value").getAsString(), JsonObject.class);
                    if (value.get("value").getAsInt() == 1 && value.has("start_time")&& value.has("end_time")) {
                        if(value.get("start_time").getAsLong()<System.currentTimeMillis()/1000&&
                                System.currentTimeMillis()/1000<value.get("end_time").getAsLong()){
                            ColorMatrix cm = new ColorMatrix();
                            cm.setSaturation(0);
                            ivTmActivityPopup.setColorFilter(new ColorMatrixColorFilter(cm));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the hosting activity, which is null once the fragment is detached; the overload then
     * falls back to 1024.
     */
    private int getScreenWidth() {
        return getScreenWidth(getActivity());
    }

    /**
     * 获取屏幕宽度
     */
    public int getScreenWidth(Context context) {
        int screenWidth = 0;
        if (context != null) {
            Resources resources = context.getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            screenWidth = dm.widthPixels;
        } else {
            screenWidth = 1024;
        }
        return screenWidth;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops onFinish from calling dismiss on a fragment that is already
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void startCountDownTimer(TextView tvCountDown, int autoDismissDuration) {
        // The duration is widened to long before multiplying, so large second counts do not
        // overflow int; ticks come every second.
        countDownTimer = new CountDownTimer(autoDismissDuration * 1000L, 1000L) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                // The remaining time is shown in whole seconds, rounded down, e.g. 4.7 s left
                // shows 4.
                tvCountDown.setText((millisUntilFinished / 1000) + "s\t关闭");
            }

            @Override
            public void onFinish() {
                // On expiry the dialog dismisses directly without calling clickClose, so a close
                // listener is not told about auto-dismissal.
                cancel();
                dismissAllowingStateLoss();

            }
        };
        countDownTimer.start();

    }


    /**
     * Collects popup settings and writes them into a Bundle, so the fragment can rebuild its view
     * from its arguments after recreation.
     */
    public static class Builder {

        private int autoDismissDuration = 0;
        private String imageUrl = "";
        private ActivityPopupBean activityPopupBean;
        private ActivityPopupGeneric<?> activityPopupGeneric;


        /**
         * 设置要展示的图片路径
         *
         * @param imageUrl 图片路径
         */
        public Builder setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        /**
         * 设置要多久后自动关闭（单位：秒），不设置，或者设置为0则不会自动关闭，【如果启用自动关闭功能，则不能监听关闭事件】！！
         *
         * @param autoDismissDuration 自动关闭的秒数
         */
        public Builder setAutoDismissDuration(int autoDismissDuration) {
            this.autoDismissDuration = autoDismissDuration;
            return this;
        }

        public Builder setActivityPopupBean(ActivityPopupBean activityPopupBean) {
            this.activityPopupBean = activityPopupBean;
            return this;
        }

        public Builder setActivityPopupGeneric(ActivityPopupGeneric<?> activityPopupGeneric) {
            this.activityPopupGeneric = activityPopupGeneric;
            return this;
        }


        /**
         * 设置要点击活动广告时的回调
         *
         * @param listener 点击回调
         */
        public Builder setClickActivityPopupListener(ActivityPopupClickListener listener) {
            // Writes the outer class's static field, not Builder state, so the listener is set as
            // soon as this is called, even if build() never runs.
            activityPopupClickListener = listener;
            return this;
        }

        public ActivityPopupFragment build() {
            ActivityPopupFragment activityPopupFragment = new ActivityPopupFragment();
            Bundle bundle = new Bundle();
            bundle.putString(BUNDLE_KEY_IMAGE_URL, imageUrl);
            bundle.putInt(BUNDLE_KEY_AUTO_DISMISS_DURATION, autoDismissDuration);
            // The bean and the generic payload are stored as Serializable, so both must serialize
            // for the arguments to be saved; either may be null.
            bundle.putSerializable(BUNDLE_KEY_ACTIVITY_POPUP_BEAN, activityPopupBean);
            bundle.putSerializable(BUNDLE_KEY_ACTIVITY_POPUP_CLASS, activityPopupGeneric);
            activityPopupFragment.setArguments(bundle);
            return activityPopupFragment;
        }
    }
}
