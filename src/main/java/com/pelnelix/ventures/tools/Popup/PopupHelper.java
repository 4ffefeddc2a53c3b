/*
 * Picks which image popup to show at a screen position, records each showing in shared
 * preferences, and builds the dialog. getLastPopupBean walks the PopupList singleton and returns
 * the first bean that matches the position, passes checkIsOver's time-window and show-count rules,
 * and whose activity target resolves in checkContain. shopDialog first updates the stored count
 * for that popup id, then shows the image. A tap on the image opens an activity for type 2 or a
 * web page for type 3. All times are seconds from PopupList.getCurrentTime, compared by calendar
 * day as yyyy-MM-dd strings.
 */
package com.pelnelix.ventures.tools.Popup;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.R;
import com.pelnelix.ventures.base.TMWebActivity;
import com.pelnelix.ventures.tools.TMSharedP;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PopupHelper {

    /**
     * Preferences file that holds one JSON-encoded PopupSaveBean per popup.
     */
    private static final String SPF_POPUP_NAME = "tm_popup_sp";

    /**
     * Prefix for each entry's key; the popup id is appended to it.
     */
    private static final String SPF_POPUP_KEY = "tm_popup_key_";

    /**
     * Returns the first popup for the given position that may still be shown and whose target is available.
     */
    public static PopupList.PopupBean getLastPopupBean(Context context, int position) {

        PopupList popupList = PopupList.getInstance();

        for (PopupList.PopupBean bean : popupList.getList()) {
            // List order decides priority. Because of short-circuiting, checkContain only parses
            // targets of beans that are in their time window and under their limit. Returns null
            // when nothing qualifies.
            if (bean.getPosition() == position && checkIsOver(context, bean) && checkContain(bean)) {
                return bean;
            }
        }

        return null;
    }

    private static boolean checkIsOver(Context context, PopupList.PopupBean popupBean) {
        boolean isOver = false;

        long currentTime = PopupList.getInstance().getCurrentTime();

        // The window is inclusive at both ends; outside it the popup is never eligible.
        if (popupBean.getEnd_time() >= currentTime && popupBean.getStart_time() <= currentTime) {

            PopupList.PopupSaveBean popupSaveBean = getPopupSaveBean(context, popupBean.getId());

            // Show type 1 caps the lifetime count, and a show_number of 0 means unlimited. For
            // example, with show_number 3, a stored count of 2 still passes, but after the third
            // showing the count of 3 fails.
            if (popupBean.getShow_type() == 1) {
                isOver = popupBean.getShow_number() == 0 || popupBean.getShow_number() > popupSaveBean.getNumber();
            } else {
                String lastTime = popupSaveBean.getLastTime();
                int lastNum = popupSaveBean.getNumber();
                // Other show types cap per day. A record from an earlier day always passes,
                // because shopDialog will reset its count to 1.
                if (lastTime == null || lastTime.equals(timeStamp2Date(PopupList.getInstance().getCurrentTime()))) {
                    isOver = popupBean.getShow_number() == 0 || popupBean.getShow_number() > lastNum;
                } else {
                    isOver = true;
                }
            }
        }

        return isOver;
    }

    private static boolean checkContain(PopupList.PopupBean popupBean) {
        boolean isContain = true;
        // Only type 2 popups need their target class to exist; all other types count as available.
        if (popupBean.getType() == 2) {
            String target = popupBean.getTarget();
            Class clazz = null;
            try {
                Gson gson = new Gson();
                JsonObject object = gson.fromJson(target, JsonObject.class);
                JsonObject androidInfo = object.getAsJsonObject("androidInfo");
                String androidSrc = androidInfo.get("src").getAsString();
                clazz = Class.forName(androidSrc);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            isContain = clazz != null;

        }
        return isContain;
    }

    public static void shopDialog(PopupList.PopupBean popupBean, Context context) {
        PopupList.PopupSaveBean saveBean = getPopupSaveBean(context, popupBean.getId());
        String lastTime = saveBean.getLastTime();
        String currentTime = timeStamp2Date(PopupList.getInstance().getCurrentTime());
        int lastNum = saveBean.getNumber();
        // Both branches stamp today's date, but type 1 never resets the count, so it accumulates
        // across days.
        if (popupBean.getShow_type() == 1) {
            saveBean.setNumber(lastNum + 1);
            saveBean.setLastTime(currentTime);
            savePopupSaveBean(context, popupBean.getId(), saveBean);
        } else {
            if (lastTime == null || lastTime.equals(currentTime)) {
                saveBean.setNumber(lastNum + 1);
                saveBean.setLastTime(currentTime);
            } else {
                // A first showing on a new day restarts the daily count, matching the per-day
                // check in checkIsOver.
                saveBean.setNumber(1);
                saveBean.setLastTime(currentTime);
            }
            savePopupSaveBean(context, popupBean.getId(), saveBean);
        }
        Dialog dialog = new Dialog(context, R.style.CommonDialog);
        View view = View.inflate(context, R.layout.dialog_popup, null);
        ImageView imageView = view.findViewById(R.id.loading_iv);
        Glide.with(context).load(popupBean.getImage_url()).into(imageView);
        view.findViewById(R.id.close_iv).setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            dialog.dismiss();
        });
        imageView.setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            if (popupBean.getType() == 2) {
                String target = popupBean.getTarget();
                Gson gson = new Gson();
                JsonObject object = gson.fromJson(target, JsonObject.class);
                JsonObject androidInfo = object.getAsJsonObject("androidInfo");
                String androidSrc = androidInfo.get("src").getAsString();
                Class clazz = null;
                try {
                    clazz = Class.forName(androidSrc);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                if (clazz != null) {
                    Intent intent = new Intent(context, clazz);
                    // paramStr is optional in the target JSON and is forwarded only when present.
                    if (androidInfo.has("paramStr")) {
                        intent.putExtra("paramStr", androidInfo.get("paramStr").getAsString());
                    }
                    context.startActivity(intent);
                }
            } else if (popupBean.getType() == 3) {
                Intent at = new Intent(context, TMWebActivity.class);
                // For type 3, the target string itself is the URL handed to the web activity.
                at.putExtra("load_url", popupBean.getTarget());
                context.startActivity(at);
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    public static void savePopupSaveBean(Context context, String id, PopupList.PopupSaveBean saveBean) {
        Gson gson = new Gson();
        String cartString = gson.toJson(saveBean);
        TMSharedP.putString(context, SPF_POPUP_NAME, SPF_POPUP_KEY + id, cartString);
    }

    private static PopupList.PopupSaveBean getPopupSaveBean(Context context, String id) {
        PopupList.PopupSaveBean bean;
        String cartJson = TMSharedP.getString(context, SPF_POPUP_NAME, SPF_POPUP_KEY + id);
        // A missing or empty entry yields a fresh bean, which stands for a popup that has not been
        // shown yet.
        if (TextUtils.isEmpty(cartJson)) {
            return bean = new PopupList.PopupSaveBean();
        } else {
            Gson gson = new Gson();
            bean = gson.fromJson(cartJson, PopupList.PopupSaveBean.class);
        }
        return bean;
    }

    private static String timeStamp2Date(long seconds) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // The seconds are scaled to milliseconds and formatted in the device's default time zone,
        // so day changes follow local midnight; 86400 seconds gives 1970-01-02 in UTC.
        return sdf.format(new Date(seconds * 1000));
    }
}
