/*
 * Picks and shows one marketing popup from a server response cached as a JSON string in shared
 * preferences. savePopupList stores that response and savePopupRandom stores the selection mode.
 * show then parses the response, keeps the entries for one position, selects one either at random
 * or in rotation, and applies expiry and per-popup display limits before building an
 * ActivityPopupFragment. Per-popup state (last shown id, last show time in seconds, show count and
 * show type) lives in the same "tm_activity_popup" preferences file, under keys prefixed by the
 * popup id. A default click handler opens type-3 targets either in ActivityPopupWebActivity or
 * through an intent action built from the package name.
 */
package com.pelnelix.ventures.activity.popup;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.pelnelix.ventures.activity.popup.bean.ActivityPopupBean;
import com.pelnelix.ventures.activity.popup.bean.ActivityPopupGeneric;
import com.pelnelix.ventures.activity.popup.inf.ActivityPopupClickListener;
import com.pelnelix.ventures.activity.popup.ui.ActivityPopupWebActivity;
import com.pelnelix.ventures.activity.popup.utils.CalendarUtil;
import com.pelnelix.ventures.activity.popup.utils.UrlUtil;
import com.pelnelix.ventures.tools.TMSharedP;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 广告图片加载器
 */
public class ActivityPopupLoader {

    /**
     * Returns the single shared loader; the holder class is only loaded on the first call, so the
     * instance is created lazily and, by class-initialization rules, once.
     */
    public static ActivityPopupLoader getInstance() {
        return ActivityPopupInstance.instance;
    }

    private static class ActivityPopupInstance{
        private static final ActivityPopupLoader instance = new ActivityPopupLoader();
    }


    /**
     * Stores the raw response string that show parses; for anything to be shown it must be a JSON
     * object with code 200 and a data.list array.
     */
    public void savePopupList(Context context, String value) {
        SharedPreferences.Editor editor = TMSharedP.getEditor(context, "tm_activity_popup");
        editor.putString("tm_activity_popup_list", value);
        editor.apply();
    }

    /**
     * A missing or empty stored value comes back as an empty string, so callers never get null.
     */
    public String getPopupList(Context context) {
        String value = TMSharedP.getString(context, "tm_activity_popup", "tm_activity_popup_list");

        if (TextUtils.isEmpty(value)) {
            value = "";
        }

        return value;
    }

    /**
     * Returns true when the cached list is missing or empty, and false once a non-empty response
     * has been saved.
     */
    public boolean isHasPopupCache(Context context){
        String activityPopupList = getPopupList(context);
        return TextUtils.isEmpty(activityPopupList);
    }

    /**
     * A value of 1 makes show pick at random; any other value makes it rotate through the entries
     * in order.
     */
    public void savePopupRandom(Context context, int showRandom) {
        SharedPreferences.Editor editor = TMSharedP.getEditor(context, "tm_activity_popup");
        editor.putInt("tm_activity_popup_random", showRandom);
        editor.apply();
    }

    public int getPopupRandom(Context context) {
        return TMSharedP.getInt(context, "tm_activity_popup", "tm_activity_popup_random");
    }

    /**
     * 显示广告图片
     * @param activity
     */
    public void show(FragmentActivity activity) {
        // Uses position 1 and no custom click listener, so the default handler in
        // createActivityPopup applies.
        show(activity, 1);
    }

    /**
     * 显示广告图片
     * @param activity
     */
    public void show(FragmentActivity activity, int position) {
        show(activity, position, null);
    }

    /**
     * 显示广告图片
     * @param activity
     */
    public void show(FragmentActivity activity, int position, ActivityPopupClickListener listener) {
        ActivityPopupBean showActivityPopupBean = null;
        List<ActivityPopupBean> activityPopupBeanList = new ArrayList<>();
        String activityPopupList = getPopupList(activity.getBaseContext());
        if (!TextUtils.isEmpty(activityPopupList)) {
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(activityPopupList, JsonObject.class);
            // Only a response with code 200 is used; otherwise the candidate list stays empty and
            // nothing is shown.
            if (jsonObject.has("code") && jsonObject.get("code").getAsInt() == 200) {
                JsonObject dataObject = jsonObject.get("data").getAsJsonObject();
                if (dataObject!=null && dataObject.has("list")) {
                    // 移除掉非当前位置的广告
                    Gson gs = new Gson();
                    // The list is parsed into beans and filtered to the requested position; e.g.
                    // entries at positions 1, 2, 1 with position 1 keep the first and third.
                    List<ActivityPopupBean> hostBeanList = gs.fromJson(dataObject.get("list"), new TypeToken<List<ActivityPopupBean>>() {
                    }.getType());
                    if (hostBeanList != null) {
                        for (ActivityPopupBean adInfoBean : hostBeanList) {
                            // 位置相等
                            if (adInfoBean.getPosition() == position) {
                                activityPopupBeanList.add(adInfoBean);
                            }
                        }
                    }
                }
            }

            if (activityPopupBeanList.size() > 0) {
                int appPopupRandom = getPopupRandom(activity.getBaseContext()); // 获取展示方式设置

                if (appPopupRandom != 1) {
                    // 顺序
                    int lastId = TMSharedP.getInt(activity.getBaseContext(), "tm_activity_popup", "tm_activity_popup_last_id");

                    // Rotation moves to the entry after the one shown last, wrapping to 0; e.g.
                    // with three entries and the last id at index 2 the choice is index 0. If the
                    // stored id is not in the list the index stays 0 and the step below picks
                    // index 1 (index 0 when there is only one entry).
                    int lastIdIndex = 0;
                    for (int i = 0; i < activityPopupBeanList.size(); i++) {
                        ActivityPopupBean bean = activityPopupBeanList.get(i);
                        if (bean.getId() == lastId) {
                            lastIdIndex = i;
                            break;
                        }
                    }

                    if(lastIdIndex < activityPopupBeanList.size()){
                        if(lastIdIndex + 1 < activityPopupBeanList.size()){
                            lastIdIndex++;
                        } else {
                            lastIdIndex = 0;
                        }
                    } else {
                        lastIdIndex = 0;
                    }

                    if(activityPopupBeanList.size() > lastIdIndex){
                        showActivityPopupBean = activityPopupBeanList.get(lastIdIndex);
                    }

                } else { // 随机展示
                    Random random = new Random();
                    // nextInt with the list size gives an index from 0 to size minus one; the list
                    // is known to be non-empty here.
                    int index = random.nextInt(activityPopupBeanList.size());
                    showActivityPopupBean = activityPopupBeanList.get(index);
                }

                int lastShowTime = 0;
                // The last id and show time are written before the expiry and limit checks, so a
                // popup that is then skipped still advances the rotation.
                if (showActivityPopupBean != null) {
                    // The previous show time is read before it is overwritten below, so the daily
                    // check later compares against the earlier show, not this one.
                    lastShowTime = TMSharedP.getInt(activity.getBaseContext(), "tm_activity_popup", showActivityPopupBean.getId() + "_tm_activity_popup_last_show_time");
                    // 更新最后一个显示的广告id
                    TMSharedP.putInt(activity.getBaseContext(), "tm_activity_popup", "tm_activity_popup_last_id", showActivityPopupBean.getId());

                    // 更新最后显示时间
                    TMSharedP.putInt(activity.getBaseContext(), "tm_activity_popup", showActivityPopupBean.getId() + "_tm_activity_popup_last_show_time", (int)(System.currentTimeMillis()/1000));
                } else {
                    return;
                }

                boolean isCanShow;

                // 若过期，则不展示
                if(showActivityPopupBean.getEnd_time() * 1000l < System.currentTimeMillis()){
                    // end_time is in seconds and is scaled with a long multiply, so 1,000,000 s
                    // becomes 1,000,000,000 ms without int overflow; an expired popup returns here
                    // after the rotation state has already been updated.
                    return;
                }

                // A stored show type of 0 counts as no earlier record, so nothing is reset the
                // first time a popup is selected.
                int alreadyShowType = TMSharedP.getInt(activity.getBaseContext(), "tm_activity_popup", showActivityPopupBean.getId()+"_tm_activity_popup_show_type");
                if(alreadyShowType != 0){
                    // 若最后一次的展示次数配置变化，则置空之前的配置
                    if(alreadyShowType != showActivityPopupBean.getShow_type()){
                        TMSharedP.putInt(activity.getBaseContext(), "tm_activity_popup", showActivityPopupBean.getId()+"_tm_activity_popup_show_number", 0);
                        TMSharedP.putInt(activity.getBaseContext(), "tm_activity_popup", showActivityPopupBean.getId()+"_tm_activity_popup_last_show_time", 0);
                    }
                }

                // 记录展示次数类型
                TMSharedP.putInt(activity.getBaseContext(), "tm_activity_popup", showActivityPopupBean.getId()+"_tm_activity_popup_show_type", showActivityPopupBean.getShow_type());

                // 不限制
                if(showActivityPopupBean.getShow_type() == 3){
                    // Type 3 always shows; its count and last show time are cleared so that a
                    // later switch to a capped type starts counting from zero.
                    isCanShow = true;

                    // 置空展示次数
                    TMSharedP.putInt(activity.getBaseContext(), "tm_activity_popup", showActivityPopupBean.getId()+"_tm_activity_popup_show_number", 0);
                    // 置空展示时间
                    TMSharedP.putInt(activity.getBaseContext(), "tm_activity_popup", showActivityPopupBean.getId()+"_tm_activity_popup_last_show_time", 0);
                } else if(showActivityPopupBean.getShow_type() == 2 || showActivityPopupBean.getShow_type() == 1){
                    // Types 1 and 2 compare the stored count with show_number, and the count is
                    // incremented whether or not the popup shows; e.g. with show_number 2 and type
                    // 1, counts 0 and 1 show and store 1 and 2, then count 2 is blocked and stores
                    // 3.
                    int alreadyShowNumber = TMSharedP.getInt(activity.getBaseContext(), "tm_activity_popup", showActivityPopupBean.getId()+"_tm_activity_popup_show_number");
                    // 未达到展示次数上限
                    if(alreadyShowNumber < showActivityPopupBean.getShow_number()){
                        isCanShow = true;
                    } else {
                        isCanShow = false;
                    }

                    // 设定为每天展示
                    if(!isCanShow && showActivityPopupBean.getShow_type() == 2){
                        // For the daily type, once the cap is reached the popup shows and the stored
                        // count restarts at 1 when no last show time is kept or it is not today.
                        if(lastShowTime > 0){
                            // The last show time is kept in seconds, so it is scaled to
                            // milliseconds before formatting for the isToday check.
                            String lastShowTimeStr = CalendarUtil.formatMilliSecondToDateTime((long)lastShowTime*1000l);
                            if(!CalendarUtil.isToday(lastShowTimeStr)){
                                alreadyShowNumber = 0;
                                isCanShow = true;
                            }
                        } else {
                            // A last show time of 0, as left by a type change or a never-recorded
                            // popup, is treated like a show on an earlier day; e.g. with
                            // show_number 1 and count 1 the count resets to 0, the popup shows,
                            // and 1 is stored.
                            alreadyShowNumber = 0;
                            isCanShow = true;
                        }
                    }

                    // 更新展示次数
                    TMSharedP.putInt(activity.getBaseContext(), "tm_activity_popup", showActivityPopupBean.getId()+"_tm_activity_popup_show_number", alreadyShowNumber + 1);
                } else {
                    // Any other show type returns without showing, although the last id, show time
                    // and show type above are already stored.
                    return;
                }

                // 通过以上判定，开始展示主页弹窗
                if(isCanShow){
                    // 创建弹窗
                    createActivityPopup(activity, showActivityPopupBean, listener);
                }
            }
        }
    }

    /**
     * 创建营销弹窗
     * @param activity
     */
    private void createActivityPopup(FragmentActivity activity, ActivityPopupBean activityPopupBean, ActivityPopupClickListener clickActivityPopupListener){

        ActivityPopupFragment.Builder builder = new ActivityPopupFragment.Builder()
                .setActivityPopupBean(activityPopupBean)
                .setActivityPopupGeneric(new ActivityPopupGeneric<>(""));

        // A caller-supplied listener replaces the default handler entirely; the default acts only
        // on popup type 3 and on the close button.
        if(clickActivityPopupListener != null){
            builder.setClickActivityPopupListener(clickActivityPopupListener);
        }else{
            builder.setClickActivityPopupListener(new ActivityPopupClickListener() {
                @Override
                public void clickActivityPopup(ActivityPopupFragment activityPopupFragment, ActivityPopupBean activityPopupBean) {
                    // Only type 3 with a non-empty target navigates and dismisses; other types or
                    // an empty target leave the popup open.
                    if(activityPopupBean.getType() == 3){
                        String url = activityPopupBean.getTarget();
                        if (!TextUtils.isEmpty(url)) {
                            // Either spelling of the isNewJS query parameter set to "1" routes
                            // through gotoNewJS; anything else opens the target in
                            // ActivityPopupWebActivity with the popup title.
                            String isNewJS = UrlUtil.getValueByName(url, "isNewJS");
                            String isnewjs = UrlUtil.getValueByName(url, "isnewjs");
                            if ("1".equals(isNewJS) || "1".equals(isnewjs)) {
                                gotoNewJS(activity, url);
                            } else {
                                ActivityPopupWebActivity.start(activity, url, activityPopupBean.getTitle());
                            }
                            activityPopupFragment.dismiss();
                        }
                    }
                }

                @Override
                public void clickActivityPopup(ActivityPopupFragment activityPopupFragment, ActivityPopupGeneric<?> activityPopupGeneric) {

                }

                @Override
                public void clickClose(ActivityPopupFragment activityPopupFragment) {
                    // dismissAllowingStateLoss lets the close button work even after the
                    // activity's state has been saved, where a plain dismiss would throw.
                    activityPopupFragment.dismissAllowingStateLoss();
                }
            });
        }

        ActivityPopupFragment activityPopupFragment = builder.build();
        activityPopupFragment.show(activity.getSupportFragmentManager(), ActivityPopupFragment.class.getSimpleName());
    }

    private void gotoNewJS(FragmentActivity context, String urlStr) {
        // Builds an implicit intent whose action is the package name plus ".find.normal"; the
        // extras name a fragment class under "url", pass the target as JSON under "param", and set
        // type 1.
        String action = context.getPackageName() + ".find.normal";
        Intent pushIntent = new Intent(action);
        Bundle bundle = new Bundle();
        bundle.putString("url", "com.quavovik.tm_new_time.entrance.frag.TmNewJsFragment");

        Gson gson = new Gson();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("urlStr", urlStr);

        // URLs containing this marker also get tmHideNavgation set to 1 in the JSON.
        if (urlStr.contains("tenma02xsdwmjs_woryx")) {
            jsonObject.addProperty("tmHideNavgation", 1);
        }

        String param = gson.toJson(jsonObject);

        bundle.putString("param", param);
        bundle.putInt("type", 1);
        pushIntent.putExtras(bundle);
        context.startActivity(pushIntent);
    }

}
