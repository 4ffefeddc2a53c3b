package filelog;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Facts about the app, for naming its log files.
 */
public class AppInfo {

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = context.getPackageManager().getApplicationLabel(info);
        return label != null ? label.toString() : context.getPackageName();
    }
}
