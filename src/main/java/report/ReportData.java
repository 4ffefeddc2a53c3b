package report;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of a usage report: which app on which device.
 */
public class ReportData {

    public static String toJson() {
        JSONObject json = new JSONObject();
        try {
            Context context = ReportSender.getInstance().getContext();
            if (context != null) {
                json.put("package", context.getPackageName());
            }
            json.put("model", Build.MODEL);
            json.put("os", Build.VERSION.RELEASE);
            json.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            // the keys and values above are all valid
        }
        return json.toString();
    }
}
