/*
 * Builds and shows a centered, full-width dialog with an optional title, message and up to two
 * buttons. `Builder` records settings in a `DialogParams` and then creates the dialog through the
 * private constructor, which inflates the layout and configures the window. `DialogParams.apply`
 * fills in the views afterwards. Button clicks go through `OnButtonClickListener`, which reports
 * the click to the tracking agent and runs the caller's listener. It then dismisses the dialog
 * only if `canDismiss` is set.
 */
package org.quavetor.lib.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.example.componentslib.R;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;

/**
 * Generic dialog box.
 */
public class CommDialog extends Dialog {

    private TextView tvTitle, tvDescription;
    private Button btnCancel, btnConfirm;
    private View vSplitLine;

    /**
     * When false, tapping a button runs its listener but leaves the dialog open. Back-press and
     * outside-touch cancelling are governed separately by `setCancelable`.
     */
    private boolean canDismiss = true;

    private CommDialog(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // Must come before `setContentView`, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_comm, null);
        tvTitle = view.findViewById(R.id.tv_title);
        tvDescription = view.findViewById(R.id.tv_description);
        btnCancel = view.findViewById(R.id.btn_cancel);
        btnConfirm = view.findViewById(R.id.btn_confirm);
        vSplitLine = view.findViewById(R.id.v_split_line);
        setContentView(view);
        /// Set the display position of the Dialog
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        // Make the created Design Dialog layout to spread over the screen
        window.setBackgroundDrawable(new ColorDrawable(0));
        // The transparent `ColorDrawable(0)` removes the default window frame. Width
        // `MATCH_PARENT` then stretches the window across the screen, while height follows the
        // content.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    public void setCanDismiss(boolean canDismiss) {
        this.canDismiss = canDismiss;
    }

    /**
     * Collects everything `Builder` sets so it can be applied to the views in one pass after the
     * dialog is constructed.
     */
    private static class DialogParams {

        boolean cancelable = true;
        OnClickListener cancelListener;
        OnClickListener confirmListener;
        DialogInterface.OnCancelListener onDialogCancelListener;
        DialogInterface.OnDismissListener onDismissListener;

        private String title;
        private String description;
        private String cancelText;
        private String confirmText;
        boolean canDismiss = true;

        void apply(CommDialog dialog) {
            dialog.setCanDismiss(canDismiss);
            // Set content
            if (!TextUtils.isEmpty(title)) {
                // Empty title or description strings leave whatever the layout defines untouched
                // rather than clearing it.
                dialog.tvTitle.setText(title);
            }
            if (!TextUtils.isEmpty(description)) {
                dialog.tvDescription.setText(description);
            }
            // A button is made visible and wired only when its text is non-empty. A listener given
            // with empty text is therefore never attached.
            if (!TextUtils.isEmpty(cancelText)) {
                dialog.btnCancel.setVisibility(View.VISIBLE);
                dialog.btnCancel.setText(cancelText);
                dialog.btnCancel.setOnClickListener(new OnButtonClickListener(dialog, cancelListener));
            }
            if (!TextUtils.isEmpty(confirmText)) {
                dialog.btnConfirm.setVisibility(View.VISIBLE);
                dialog.btnConfirm.setText(confirmText);
                dialog.btnConfirm.setOnClickListener(new OnButtonClickListener(dialog, confirmListener));
            }
            // Set up the split line
            if (!TextUtils.isEmpty(cancelText) && !TextUtils.isEmpty(confirmText)) {
                // The divider shows only when both buttons are present. For example, cancel "No"
                // and confirm "Yes" gives a visible divider, while "Yes" alone hides it.
                dialog.vSplitLine.setVisibility(View.VISIBLE);
            } else {
                dialog.vSplitLine.setVisibility(View.GONE);
            }
            // Setting the background [only one button is to be set something specifically]
            if (!TextUtils.isEmpty(cancelText) && TextUtils.isEmpty(confirmText)) {
                // When exactly one button is shown, it alone gets the bottom background; with two
                // buttons or none, the layout's backgrounds are kept.
                dialog.btnCancel.setBackgroundResource(R.drawable.sel_btn_dialog_bottom);
            } else if (TextUtils.isEmpty(cancelText) && !TextUtils.isEmpty(confirmText)) {
                dialog.btnConfirm.setBackgroundResource(R.drawable.sel_btn_dialog_bottom);
            }
        }
    }

    /**
     * A new instance is created per button, pairing the dialog with that button's own listener.
     */
    private static class OnButtonClickListener implements View.OnClickListener {

        public CommDialog dialog;
        OnClickListener listener;

        OnButtonClickListener(CommDialog dialog, OnClickListener listener) {
            this.dialog = dialog;
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // The click is reported to the tracking agent before the caller's listener runs.
            AutoTrackerAgent.onViewClick(v);
            if (listener != null) {
                listener.onClick(dialog);
            }
            // The caller's listener runs before dismissal, so it can still read or change the
            // dialog, including its `canDismiss` flag.
            if (dialog != null && dialog.canDismiss) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Hands the dialog itself to the callback instead of a `DialogInterface` and a button index.
     */
    public interface OnClickListener {

        void onClick(CommDialog dialog);
    }

    /**
     * Each builder holds one `DialogParams`. Calling `create` or `show` more than once builds
     * separate dialogs from the same settings.
     */
    public static class Builder {

        private Context context;
        private DialogParams params;

        public Builder(Context context) {
            this.context = context;
            this.params = new DialogParams();
        }

        public Builder setTitle(String title) {
            params.title = title;
            return this;
        }

        /**
         * The resource-id overloads resolve text through the builder's context and then delegate
         * to the `String` versions.
         */
        public Builder setTitle(int resId) {
            return setTitle(context.getString(resId));
        }

        public Builder setMessage(String message) {
            params.description = message;
            return this;
        }

        public Builder setMessage(int resId) {
            return setMessage(context.getString(resId));
        }

        /**
         * Calling this again replaces both the text and the listener; passing empty text leaves
         * the cancel button unused.
         */
        public Builder setCancelButton(String text, OnClickListener listener) {
            params.cancelText = text;
            params.cancelListener = listener;
            return this;
        }

        public Builder setCancelButton(int resId, OnClickListener listener) {
            return setCancelButton(context.getString(resId), listener);
        }

        public Builder setConfirmButton(String text, OnClickListener listener) {
            params.confirmText = text;
            params.confirmListener = listener;
            return this;
        }

        public Builder setConfirmButton(int resId, OnClickListener listener) {
            return setConfirmButton(context.getString(resId), listener);
        }

        public Builder setCancelable(boolean cancelable) {
            params.cancelable = cancelable;
            return this;
        }

        public Builder setCanDismiss(boolean canDismiss) {
            params.canDismiss = canDismiss;
            return this;
        }

        /**
         * Package-private, so callers outside org.quavetor.lib.widget must use show().
         */
        CommDialog create() {
            // Create Dialog
            CommDialog dialog = new CommDialog(context);
            params.apply(dialog);
            // Applied after `apply`, so these dialog-level flags come from the same params that
            // drove the view setup.
            dialog.setCancelable(params.cancelable);
            dialog.setCanDismiss(params.canDismiss);
            // If set as cancellable, touch any other position Dialog will hide
            if (params.cancelable) {
                // Outside-touch cancelling is turned on only for cancelable dialogs; a
                // non-cancelable dialog keeps the platform default.
                dialog.setCanceledOnTouchOutside(true);
            }
            dialog.setOnCancelListener(params.onDialogCancelListener);
            dialog.setOnDismissListener(params.onDismissListener);
            return dialog;
        }

        /**
         * Returns the shown dialog so the caller can dismiss it later, which matters when
         * `canDismiss` is false.
         */
        public CommDialog show() {
            CommDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
