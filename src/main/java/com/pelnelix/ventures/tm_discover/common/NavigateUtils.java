/*
 * Opens a discover service in one of three ways, and extends the news module's NavigateUtils for
 * its other jumps. A native service whose android_src names an Activity is started directly. Any
 * other native service is hosted by CommonActivity, which receives the class name. Web services
 * open their url in CommonH5Activity. A null service does nothing.
 */
package com.pelnelix.ventures.tm_discover.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelnelix.ventures.tm_discover.pojo.Plates;
import com.pelnelix.ventures.tm_discover.ui.CommonActivity;
import com.pelnelix.ventures.tm_discover.ui.CommonH5Activity;

/**
 * 发现页的导航：打开一个服务。视频等跳转沿用资讯模块的 NavigateUtils
 */
public class NavigateUtils extends com.pelnelix.ventures.tm_qing_news.common.NavigateUtils {

    /**
     * service_type 1 为原生服务：android_src 为 Activity 时直接打开（参数 json_parameter），否则由
     * CommonActivity 承载该 Fragment；其他类型在 CommonH5Activity 中打开 url
     */
    public static void navigate(Context context, Plates.Service service) {
        if (service == null) {
            return;
        }
        Intent intent;
        // Only type 1 is native; every other value, including 0 from a missing field, takes the
        // web branch.
        if (service.serviceType == 1) {
            // An empty android_src skips the Activity check and goes to CommonActivity with that
            // empty value.
            if (!TextUtils.isEmpty(service.androidSrc) && isActivity(service.androidSrc)) {
                try {
                    // isActivity can return true by name alone for a class that is not present, so
                    // the lookup can still fail here; that case shows a toast and opens nothing.
                    intent = new Intent(context, Class.forName(service.androidSrc));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "找不到该服务", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The Activity gets only json_parameter, not the auth key.
                intent.putExtra("json_parameter", service.androidConf);
            } else {
                // CommonActivity receives the class name, parameter and auth key and hosts the
                // service itself.
                intent = new Intent(context, CommonActivity.class);
                intent.putExtra("android_src", service.androidSrc);
                intent.putExtra("json_parameter", service.androidConf);
                intent.putExtra("auth_key", service.ak);
            }
        } else {
            // The title and thumbnail go along with the url to the web page screen.
            intent = new Intent(context, CommonH5Activity.class);
            intent.putExtra("title", service.serviceName);
            intent.putExtra("thumbnail", service.img);
            intent.putExtra("load_url", service.url);
        }
        context.startActivity(intent);
    }

    /** android_src 是否为 Activity：类存在时看它的类型（如 BurstAty），找不到时看名称 */
    private static boolean isActivity(String androidSrc) {
        try {
            // A class that is present decides by its type, whatever its name; only a class that
            // cannot be found falls back to checking whether the name contains "Activity".
            return Activity.class.isAssignableFrom(Class.forName(androidSrc));
        } catch (ClassNotFoundException e) {
            return androidSrc.contains("Activity");
        }
    }
}
