/*
 * Shows a live badge and a once-per-second countdown for list rows. setLive derives the badge text
 * from moduleInfo's start and end times and colours it through setLiveState. When the text matches
 * the live_state_after string, it posts runnable on a Handler created on first need, and
 * updataThread reposts itself every 1000 ms until the remaining time to startTime reaches zero.
 * The attach listener stops ticking when the row leaves the window and restarts it through setLive
 * when a row with a visible badge returns. setLive reads the public moduleInfo, so that must be
 * assigned first.
 */
package com.pelnelix.ventures.tm_qing_news.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelnelix.ventures.devkit.pojo.AppConfig;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.AppConfiger;
import com.pelnelix.ventures.tm_qing_news.common.UIUtils;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.LiveModuleInfo;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    /**
     * Read by setLive and every tick; null hides both the badge and the countdown.
     */
    public LiveModuleInfo moduleInfo;
    public AppConfig.Config config;
    /**
     * Stays null until the first countdown and is then kept; the attach callbacks use null to mean
     * no countdown was ever started.
     */
    private Handler handler;
    public TextView liveState;
    public TextView liveDownTime;

    public BaseViewHolder(View itemView) {
        super(itemView);
        // Read once per holder and consulted only for helpColor in setLiveState.
        config = AppConfiger.getInstance().getConfig(itemView.getContext());
        liveState = itemView.findViewById(R.id.live_state);
        liveDownTime = itemView.findViewById(R.id.live_down_time);
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Restarts only a row whose badge is still shown; a row rebound to another item
                // hid it, and its old moduleInfo must not come back.
                if(handler != null && liveState.getVisibility() == View.VISIBLE){
                    setLive();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Removing pending ticks on detach stops a scrolled-off row from updating; the
                // handler is kept so a reattach can post again.
                if(handler != null){
                    handler.removeCallbacks(runnable);
                }
            }
        });
    }

    protected void setLiveState(String stateText,TextView stateView){
        // mutate() gives this view its own drawable state, so recolouring one badge does not
        // change other views that share the background resource.
        GradientDrawable myGrad = (GradientDrawable) stateView.getBackground().mutate();
        // Three cases: the after-state text gets a fixed colour, and the now-state text gets the
        // theme colour. Any other text uses config.helpColor when it is set and otherwise falls
        // back to the theme colour.
        if(TextUtils.equals(stateView.getResources().getString(R.string.tm_qing_news_live_state_after),stateText)){
            myGrad.setColor(Color.parseColor("#F65656"));
        } else if(TextUtils.equals(stateView.getResources().getString(R.string.tm_qing_news_live_state_now),stateText)) {
            myGrad.setColor(ServerConfig.getThemeColor(stateView.getContext()));
        }else {
            // helpColor must be a string Color.parseColor accepts; only null config and empty
            // values are filtered here.
            if(config!=null && !TextUtils.isEmpty(config.helpColor)){
                myGrad.setColor(Color.parseColor(config.helpColor));
            }else {
                myGrad.setColor(ServerConfig.getThemeColor(stateView.getContext()));
            }
        }
    }

    public void setLive(){
        // Any pending tick is cancelled first, so calling setLive again (from bind and then
        // reattach) never leaves two runnable chains posting at once.
        if(handler != null){
            handler.removeCallbacks(runnable);
        }
        if(moduleInfo != null && liveState!=null){
            liveState.setVisibility(View.VISIBLE);
            String liveText = UIUtils.getLiveState(liveState.getContext(),moduleInfo.startTime,moduleInfo.endTime);
            liveState.setText(liveText);
            setLiveState(liveText,liveState);
            if(TextUtils.equals(liveState.getResources().getString(R.string.tm_qing_news_live_state_after),liveText) && liveDownTime != null){
                if(handler == null){
                    handler = new Handler();
                }
                // post rather than postDelayed, so the countdown text appears on the next
                // message-loop pass instead of a second later.
                handler.post(runnable);
            }else {
                // The countdown view is hidden here only if a handler exists; a holder that never
                // counted down leaves liveDownTime as the layout set it.
                if(handler != null){
                    handler.removeCallbacks(runnable);
                    setLiveDownViewState(false);
                }
            }
        }else {
            if(liveState!=null){
                liveState.setVisibility(View.GONE);
            }
            setLiveDownViewState(false);
        }
    }
    /**
     * Each tick checks liveDownTime and delegates to updataThread, which alone decides whether to
     * post the next tick.
     */
    protected Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if(liveDownTime != null){
                updataThread();
            }
        }
    };
    /**
     * Reached only through runnable, which only the handler posts, so handler is non-null on this
     * path.
     */
    protected void updataThread(){
        if(moduleInfo != null){
            String m = UIUtils.getRemainingTime(moduleInfo.startTime,itemView.getContext());
            // A remaining-time string containing 00:00:00 ends the countdown: the badge switches
            // to the now-state text with a drawable background, and no further tick is posted.
            if(m.contains("00:00:00")){
                setLiveDownViewState(false);
                liveState.setText(liveState.getResources().getString(R.string.tm_qing_news_live_state_now));
                liveState.setBackground(itemView.getContext().getResources().getDrawable(R.drawable.tm_qing_news_live_state_red_bg));
                handler.removeCallbacks(runnable);
            }else {
                liveDownTime.setText(m);
                // Reposting from inside the tick is what makes the countdown repeat every 1000 ms;
                // any removeCallbacks(runnable) stops it.
                handler.postDelayed(runnable, 1000);
                setLiveDownViewState(true);
            }
        }else {
            setLiveDownViewState(false);
        }
    }

    public void setLiveDownViewState(boolean isShow){
        if(liveDownTime != null){
            if(isShow){
                // On show, visibility is set only when it actually changes, avoiding a redundant
                // call on every one-second tick.
                if(liveDownTime.getVisibility()!=View.VISIBLE){
                    liveDownTime.setVisibility(View.VISIBLE);
                }
            }else {
                liveDownTime.setVisibility(View.GONE);
            }
        }
    }
}
