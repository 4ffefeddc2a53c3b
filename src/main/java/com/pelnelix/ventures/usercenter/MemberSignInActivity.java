/*
 * Runs the daily sign-in screen. It shows the cached sign-in state from the MemberPointSign
 * singleton at once, then fetches fresh state from the server and redraws. A tap on the centre
 * view sends one sign-in request, guarded by the isReturn and hasSend flags. On success a chain of
 * reward dialogs opens, each started by the previous one's dismissal: base points, then the cycle
 * bonus, then the extra bonus. Bonus dialogs are skipped when their value is not positive. The
 * chain ends with a label flying into the total, a redraw and a ModifyMemberSuccessEvent post on
 * EventBus.
 */
package com.pelnelix.ventures.usercenter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tools.encrypt.TMEncryptBean;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.event.ModifyMemberSuccessEvent;
import com.pelnelix.ventures.usercenter.server.TMLoginedUserAjaxModel;
import com.pelnelix.ventures.usercenter.server.bean.MemberInfo;
import com.pelnelix.ventures.usercenter.server.bean.MemberPointSign;
import com.pelnelix.ventures.usercenter.server.impl.TMLoginedUserAjaxModelImpl;
import com.pelnelix.ventures.usercenter.view.adapter.SignInAdapter;
import com.quavovik.mobile.rollingtextviewtm.RollingTextView;
import com.quavovik.mobile.rollingtextviewtm.strategy.Direction;
import com.quavovik.mobile.rollingtextviewtm.strategy.Strategy;

import org.greenrobot.eventbus.EventBus;

public class MemberSignInActivity extends UCBaseActivity {

    /**
     * Set true only after the server answers code 200 with a "data" object; until then taps on the
     * sign-in area do nothing.
     */
    private boolean isReturn = false;
    /**
     * True while a sign-in request is outstanding or after one has succeeded. Only signInError
     * resets it, so a failed request can be retried but a successful one is not sent twice from
     * this screen.
     */
    private boolean hasSend = false;
    private SignInAdapter signInAdapter;
    private RollingTextView sumPoint;
    private TextView daySignIn;
    private View signInView;
    /**
     * Running point total shown in sumPoint. It is seeded from MemberInfo in init and raised by
     * the day's total in SignInSuccess.
     */
    private int point;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_sign_up);
        init();
        // Fills the screen from whatever MemberPointSign already holds before the network reply;
        // requestMemberNewInfo calls refreshData again once fresh data is stored.
        refreshData();
        requestMemberNewInfo();
    }

    private void init() {
        RecyclerView recyclerView = findViewById(R.id.sign_in_schedule_rv);
        // Seven columns, so the schedule cells wrap after every seven entries.
        recyclerView.setLayoutManager(new GridLayoutManager(MemberSignInActivity.this, 7));
        signInAdapter = new SignInAdapter(MemberSignInActivity.this);
        recyclerView.setAdapter(signInAdapter);
        sumPoint = findViewById(R.id.sum_sign_in_point);
        sumPoint.setAnimationDuration(1000);
        // Rolling each digit downward through the "0123456789" order over 1000 ms makes a total
        // change animate digit by digit instead of jumping.
        sumPoint.setCharStrategy(Strategy.CarryBitAnimation(Direction.SCROLL_DOWN));
        sumPoint.addCharOrder("0123456789");
        sumPoint.setAnimationInterpolator(new AccelerateDecelerateInterpolator());
        SharedPreferences sp = getApplicationContext().getSharedPreferences("Typeface", Context.MODE_PRIVATE);
        if (sp != null) {
            // Only the stored value 2 switches the total to the Songti.ttc asset font. Any other
            // value, or a missing key (default 0), keeps the default typeface, and a font load
            // failure is only printed.
            int selected = sp.getInt("Typeface", 0);
            if (selected == 2) {
                try {
                    Typeface regular = Typeface.createFromAsset(getAssets(), "Songti.ttc");
                    sumPoint.setTypeface(regular);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        daySignIn = findViewById(R.id.day_of_sign_up);
        signInView = findViewById(R.id.center_rl);
        findViewById(R.id.back_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoTrackerAgent.onViewClick(view);
                finish();
            }
        });
        findViewById(R.id.point_rule_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoTrackerAgent.onViewClick(view);
                showRuleDialog();
            }
        });
        signInView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoTrackerAgent.onViewClick(view);
                // Three conditions must all hold: isTodayIsSign() is true (the same test that
                // shows sign_in_enable), fresh server data has arrived, and no request is pending
                // or done.
                if (MemberPointSign.getMemberPointSign().isTodayIsSign() && isReturn && !hasSend) {
                    SignIn();
                }
            }
        });
        // Must be set before onCreate calls refreshData, which writes this value into sumPoint.
        point = MemberInfo.getInstance().getPoint();
    }

    private void requestMemberNewInfo() {
        TMEncryptBean tmEncryptBean = new TMEncryptBean();
        TMLoginedUserAjaxModel tMUserAjaxModel = TMLoginedUserAjaxModelImpl.getInstance(MemberSignInActivity.this, tmEncryptBean.getEncryptHeader());
        tMUserAjaxModel.getMemberPointSign(TMSharedPUtil.getTMUser(MemberSignInActivity.this).getMember_code(), new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                Log.d(TAG, "onNext: " + response);
                Gson gson = new Gson();
                JsonObject loginMessage = gson.fromJson(response, JsonObject.class);
                // A null body, or one without "code", is dropped silently; so is a 200 reply
                // without "data". In those cases isReturn stays false and the screen stays open
                // but ignores taps.
                if (loginMessage != null && loginMessage.has("code")) {
                    int code = loginMessage.get("code").getAsInt();
                    if (200 == code) {
                        if (loginMessage.has("data")) {
                            JsonObject dataObj = loginMessage.getAsJsonObject("data");
                            MemberPointSign.getMemberPointSign().setMessage(dataObj);
                            isReturn = true;
                            refreshData();
                        }
                    } else {
                        // Any code other than 200 closes the screen.
                        requestDataError();
                    }
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {
                requestDataError();
            }

            @Override
            public void onCancel(Object tag, Throwable e) {
                requestDataError();
            }
        });
    }

    /**
     * Shows a network-error toast and finishes the activity. Non-200 codes, errors and
     * cancellations of the info request all end here, so the screen does not stay open after a
     * failed load.
     */
    private void requestDataError() {
        Toast.makeText(MemberSignInActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
        finish();
    }

    private void refreshData() {
        MemberPointSign memberPointSign = MemberPointSign.getMemberPointSign();
        // The adapter gets today's number minus two, e.g. todayNum 3 passes 1.
        int currentNum = memberPointSign.getTodayNum() - 2;
        signInAdapter.refreshData(memberPointSign.getList(), currentNum);
        // Shows the field point, which changes only in SignInSuccess. A successful sign-in
        // therefore reaches this text only when showAnimation's end callback calls refreshData.
        sumPoint.setText(String.valueOf(point));
        daySignIn.setText(String.format("已连续签到%d天", memberPointSign.getSignNum()));
        if (memberPointSign.isTodayIsSign()) {
            findViewById(R.id.sign_in_enable).setVisibility(View.VISIBLE);
            findViewById(R.id.sign_in_disable).setVisibility(View.GONE);
        } else {
            findViewById(R.id.sign_in_enable).setVisibility(View.GONE);
            findViewById(R.id.sign_in_disable).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts the member_code as JSON. A 200 code starts the reward chain; any other reply, error or
     * cancellation goes to signInError.
     */
    private void SignIn() {
        TMEncryptBean tmEncryptBean = new TMEncryptBean();
        TMLoginedUserAjaxModel tMUserAjaxModel = TMLoginedUserAjaxModelImpl.getInstance(MemberSignInActivity.this, tmEncryptBean.getEncryptHeader());
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("member_code", TMSharedPUtil.getTMUser(MemberSignInActivity.this).getMember_code());
        tMUserAjaxModel.memberPointSign(jsonObject.toString(), new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                Log.d(TAG, "onNext: " + response);
                Gson gson = new Gson();
                JsonObject loginMessage = gson.fromJson(response, JsonObject.class);
                if (loginMessage != null && loginMessage.has("code") && loginMessage.get("code").getAsInt() == 200) {
                    SignInSuccess();
                } else {
                    signInError();
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {
                signInError();
            }

            @Override
            public void onCancel(Object tag, Throwable e) {
                signInError();
            }
        });
        // Set right after the request is issued, not in a callback, so a second tap before the
        // reply fails the click guard.
        hasSend = true;
    }

    private void signInError() {
        Toast.makeText(MemberSignInActivity.this, "签到失败，请稍后再试", Toast.LENGTH_SHORT).show();
        // Clearing hasSend lets the user tap again; isReturn stays true, so no reload is needed.
        hasSend = false;
    }

    private void showRuleDialog() {
        final Dialog dialog = new Dialog(MemberSignInActivity.this, R.style.RewardDialog);
        View view = View.inflate(MemberSignInActivity.this, R.layout.view_point_rule_dialog, null);
        dialog.setContentView(view);
        TextView content = view.findViewById(R.id.rule_content);
        // The rule text from MemberPointSign is rendered as HTML; the close_iv view dismisses the
        // dialog.
        content.setText(Html.fromHtml(MemberPointSign.getMemberPointSign().getRuleContent()));
        view.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoTrackerAgent.onViewClick(view);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void SignInSuccess() {
        MemberPointSign memberPointSign = MemberPointSign.getMemberPointSign();
        memberPointSign.signIn();
        // The total is read after memberPointSign.signIn() and is the same number shown as "+N" in
        // showAnimation. E.g. point 120 with total 15 becomes 135, shown in sumPoint once the
        // animation ends.
        point += MemberPointSign.getMemberPointSign().getTotalPoint();
        // The base-point dialog comes first; its dismissal starts the cycle-bonus step.
        showRewardDialog(DIALOG_CHECK_PICTURE, memberPointSign.getBasePoint(), "签到成功", new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showRewardCycleDialog();
            }
        });
    }

    private void showRewardCycleDialog() {
        // This local point shadows the field and holds only the cycle bonus. If it is zero or
        // negative the dialog is skipped, but the chain still moves on to the extra-bonus step.
        int point = MemberPointSign.getMemberPointSign().getCyclePoint();
        if (point > 0) {
            // The streak goes through getDayString here, so only counts 1 to 7 give distinct
            // numerals.
            showRewardDialog(DIALOG_GIFT_PICTURE, point, String.format("已经坚持%s天咯！明天也要来哦~~", getDayString(MemberPointSign.getMemberPointSign().getSignNum())), new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    showRewardExtraDialog();
                }
            });
        } else {
            showRewardExtraDialog();
        }
    }

    private void showRewardExtraDialog() {
        int point = MemberPointSign.getMemberPointSign().getExtraPoint();
        // The same skip rule applies to the extra bonus, so showAnimation runs whether or not
        // either bonus dialog appeared.
        if (point > 0) {
            showRewardDialog(DIALOG_GIFT_PICTURE, point, String.format("连续签到%d天！", MemberPointSign.getMemberPointSign().getSignNum()), new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    showAnimation();
                }
            });
        } else {
            showAnimation();
        }
    }

    /**
     * Moves a "+total" label from its own screen position to the sumPoint view along a quadratic
     * curve, then hides it and redraws.
     */
    private void showAnimation() {
        final TextView rewardTv = findViewById(R.id.reward_tv_play);
        rewardTv.setVisibility(View.VISIBLE);
        rewardTv.setText("+" + MemberPointSign.getMemberPointSign().getTotalPoint());
        int[] startPosition = new int[2];
        rewardTv.getLocationOnScreen(startPosition);
        int[] endPosition = new int[2];
        sumPoint.getLocationOnScreen(endPosition);
        final float[] currentPosition = new float[2];
        // The control point takes the target's x and the start's y, so the curve leaves sideways
        // and bends toward the total. E.g. start (100,800) and end (300,200) give control
        // (300,800).
        int[] controlPosition = new int[]{endPosition[0], startPosition[1]};
        Path path = new Path();
        path.moveTo(startPosition[0], startPosition[1]);
        path.quadTo(controlPosition[0], controlPosition[1], endPosition[0], endPosition[1]);
        final PathMeasure pathMeasure = new PathMeasure();
        pathMeasure.setPath(path, false);
        // The animated value is distance along the path, from 0 to its length. A linear
        // interpolator over 500 ms keeps the speed constant along the curve.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, pathMeasure.getLength());
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // getPosTan writes the point at that distance into the reused currentPosition
                // array; the tangent is not needed, so it gets null.
                pathMeasure.getPosTan(value, currentPosition, null);
                rewardTv.setX(currentPosition[0]);
                rewardTv.setY(currentPosition[1]);
            }
        });
        valueAnimator.start();
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // At the end the label is hidden and refreshData shows the raised total and the
                // new sign state. EventBus subscribers then get ModifyMemberSuccessEvent.
                rewardTv.setVisibility(View.GONE);
                refreshData();
                EventBus.getDefault().post(new ModifyMemberSuccessEvent());
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Maps 1 to 7 to a Chinese numeral. Any other value, including 0 or anything above 7, returns
     * the same numeral as 1 because day is preset to it.
     */
    private String getDayString(int position) {
        String day = "一";
        switch (position) {
            case 1:
                day = "一";
                break;
            case 2:
                day = "二";
                break;
            case 3:
                day = "三";
                break;
            case 4:
                day = "四";
                break;
            case 5:
                day = "五";
                break;
            case 6:
                day = "六";
                break;
            case 7:
                day = "七";
                break;
        }
        return day;
    }

}
