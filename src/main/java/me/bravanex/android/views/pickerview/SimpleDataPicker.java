/*
 * Builds a dialog anchored to the bottom of the screen with a single wheel for choosing one item
 * from a list of text. The Builder collects the context, theme, Options, listeners, data and
 * starting index. create() then constructs the dialog, styles it through initView, and only after
 * that sets the listeners, title, entries and selection, because initView is what assigns the
 * title and wheel fields. Wheel movements reach the change listener through onChanged as item
 * texts. Each button click goes through onClick, which reports the current item only for the
 * confirm button and dismisses the dialog in every case.
 */
package me.bravanex.android.views.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;

import java.util.List;

import me.bravanex.android.views.R;
import me.bravanex.android.views.wheelview.OnWheelChangedListener;
import me.bravanex.android.views.wheelview.Wheel3DView;
import me.bravanex.android.views.wheelview.WheelView;

/**
 * Registers itself as the click and wheel-change listener, so both callbacks can read mWheelView
 * directly.
 */
public class SimpleDataPicker extends Dialog implements View.OnClickListener, OnWheelChangedListener {

    private TextView mTvTitle;
    private Wheel3DView mWheelView;

    private OnChangeListener mOnChangeListener;
    private OnConfirmListener mOnConfirmListener;

    /**
     * Private, so instances come only from Builder.create(), which calls initView before anything
     * else touches the view fields.
     */
    private SimpleDataPicker(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    private void initView(@NonNull Options opts) {
        // Inflated with a null parent, so the layout root's own layout params are not applied; the
        // explicit MATCH_PARENT by WRAP_CONTENT params passed to setContentView below take their
        // place.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.views_dialog_simple_data_picker, null, false);
        TextView tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        View viewLine = view.findViewById(R.id.line);

        //1、基本配置
        viewLine.setBackgroundColor(opts.themeColor);//背景色
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mWheelView = (Wheel3DView) view.findViewById(R.id.wv_data);

        //2、添加事件监听
        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        mWheelView.setOnWheelChangedListener(this);

        //3、设置文字大小颜色
        //标题
        mTvTitle.setTextColor(opts.titleTextColor);
        mTvTitle.setTextSize(opts.titleTextSize);
        //取消键
        if (TextUtils.isEmpty(opts.cancelText)) {
            tvCancel.setVisibility(View.GONE);
        } else {
            tvCancel.setVisibility(View.VISIBLE);
            tvCancel.setText(opts.cancelText);
            tvCancel.setTextColor(opts.cancelTextColor);
            tvCancel.setTextSize(opts.cancelTextSize);
        }
        //确认键
        if (TextUtils.isEmpty(opts.confirmText)) {
            tvConfirm.setVisibility(View.GONE);
        } else {
            tvConfirm.setVisibility(View.VISIBLE);
            tvConfirm.setText(opts.confirmText);
            tvConfirm.setTextColor(opts.confirmTextColor);
            tvConfirm.setTextSize(opts.confirmTextSize);
        }
        //3、数据设置式样
        mWheelView.setCyclic(opts.isCyclic);
        mWheelView.setTextColor(opts.textColor);
        mWheelView.setTextSize(opts.textSize);
        mWheelView.setSelectedTextColor(opts.selectedTextColor);
        // The theme color is reused for the wheel divider, so it matches the line under the
        // header.
        mWheelView.setDividerColor(opts.themeColor);

        //4、将布局等文件放入对话框
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(view, params);//布局
        setCancelable(opts.cancelable);//键盘事件
        setCanceledOnTouchOutside(opts.cancelableOutside);//触摸外部事件

        Window window = getWindow();
        // Window styling is skipped when the dialog has no window, and the layout then keeps the
        // theme's defaults.
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(opts.backgroundColor));

            window.setGravity(Gravity.BOTTOM);//设置显示在底部
            // A resource id of 0 means none was given, so the theme's own window animation is left
            // in place.
            if (opts.windowAnimationsResId != 0)
                window.setWindowAnimations(opts.windowAnimationsResId);//设置动画效果
            //去掉Dialog默认的padding
            View decorView = window.getDecorView();
            // Clears the decor padding so the MATCH_PARENT width set below really reaches both
            // screen edges.
            decorView.setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;//确保布局充满底部
            window.setAttributes(lp);
        }
    }

    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
        // Cancel, or confirm with no listener set, skips the report and only dismisses.
        if (v.getId() == R.id.tv_confirm && mOnConfirmListener != null) {
            CharSequence value = mWheelView.getCurrentItem();
            mOnConfirmListener.onDataConfirm(value);
        }
        dismiss();
    }

    @Override
    public void onChanged(WheelView wheelView, int oldValue, int newValue) {
        if (mOnChangeListener != null) {
            CharSequence old = mWheelView.getItem(oldValue);
            CharSequence new_ = mWheelView.getItem(newValue);
            mOnChangeListener.onDataChange(old, new_);
        }
    }

    public static class Builder {
        //ContextWrapper
        private Context mContext;
        private int mThemeResId;

        //Picker
        private CharSequence mTitle;
        private int mInitPosition;
        private Options mOpts;
        private OnChangeListener mOnChangeListener;
        private OnConfirmListener mOnConfirmListener;
        private List<? extends CharSequence> mDataList;

        public Builder(@NonNull Context context) {
            // Passes theme id 0 to Dialog, which then falls back to the context's default dialog
            // theme.
            this(context, 0);
        }

        public Builder(@NonNull Context context, int themeResId) {
            mContext = context;
            mThemeResId = themeResId;
        }

        public Builder setOptions(Options opts) {
            mOpts = opts;
            return this;
        }

        public Builder setOnDataChange(OnChangeListener l) {
            mOnChangeListener = l;
            return this;
        }

        public Builder setOnDataConfirm(OnConfirmListener l) {
            mOnConfirmListener = l;
            return this;
        }

        public Builder setData(List<? extends CharSequence> data) {
            mDataList = data;
            return this;
        }

        /**
         * If this is never called, index 0 is applied in create().
         */
        public Builder setSelection(int initPosition) {
            mInitPosition = initPosition;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public SimpleDataPicker create() {
            SimpleDataPicker vep = new SimpleDataPicker(mContext, mThemeResId);
            // A missing Options object falls back to a new default Options, so calling setOptions
            // is optional.
            if (mOpts == null) vep.initView(new Options());
            else vep.initView(mOpts);

            vep.mOnChangeListener = mOnChangeListener;
            vep.mOnConfirmListener = mOnConfirmListener;

            // These steps must come after initView, because that is where mTvTitle and mWheelView
            // are assigned; before it they would be null.
            vep.mTvTitle.setText(mTitle);
            vep.mWheelView.setEntries(mDataList);
            // The index is applied after setEntries, so it refers to positions in the new list.
            vep.mWheelView.setCurrentIndex(mInitPosition, false);

            return vep;
        }
    }
}
