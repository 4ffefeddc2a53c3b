/*
 * Receives the push SDK's broadcasts and dispatches on the intent action: registration, message,
 * notification and connection events are only logged. A notification tap starts an activity chosen
 * from the "androidInfo" object in the push's EXTRA JSON. That object holds native, src, wwwFolder
 * and paramStr. When native is true, src names an activity class. Otherwise wwwFolder plus src
 * becomes a URL loaded by TMWebActivity. A static observer list can be filled and emptied from
 * anywhere through the register/unregister methods.
 */
package com.pelnelix.ventures.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.base.TMWebActivity;
import com.pelnelix.ventures.log.TMLog;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class TMPushReceiver extends BroadcastReceiver
{

    private static final String TAG = "TMPushReceiver";

    /**
     * Static so observers survive across receiver instances, since a new receiver object may
     * handle each broadcast.
     */
    private static ArrayList<IPushReceiverObserver> mPushReceiverObserverArrayList = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Catches anything thrown while handling, including a NullPointerException when the intent
        // has no extras, and only logs it.
        try
        {
            Bundle pushBundle = intent.getExtras();

            // printBundle runs before the action checks, so an intent without extras fails here
            // for every action.
            TMLog.d(TAG, "[TMPushReceiver] onReceive - " + intent.getAction() + ", extras: " + TMPushReceiver.printBundle(pushBundle));

            // Comparing from the constant side lets a null action fall through to the "Unhandled
            // intent" branch.
            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction()))
            {
                String regId = pushBundle.getString("cn.jpush.android.REGISTRATION_ID");
                TMLog.d(TAG, "[TMPushReceiver] 接收Registration Id : " + regId);

            }
            else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction()))
            {
                TMLog.d(TAG, "[TMPushReceiver] 接收到推送下来的自定义消息: " + pushBundle.getString("cn.jpush.android.MESSAGE"));
                processCustomMessage(context, pushBundle);

            }
            else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction()))
            {
                TMLog.d(TAG, "[TMPushReceiver] 接收到推送下来的通知");
                // Bundle.getInt returns 0 if the notification ID is absent.
                int notifactionId = pushBundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                TMLog.d(TAG, "[TMPushReceiver] 接收到推送下来的通知的ID: " + notifactionId);

            }
            else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction()))
            {
                TMLog.d(TAG, "[TMPushReceiver] 用户点击打开了通知");

                String pushJsonS = pushBundle.getString("cn.jpush.android.EXTRA");

                Gson gson = new Gson();
                // Gson returns null for a null EXTRA string, and the next line then throws into
                // the outer catch.
                JsonObject pushJsonObj = gson.fromJson(pushJsonS, JsonObject.class);

                JsonObject androidInfo = pushJsonObj.getAsJsonObject("androidInfo");

                // A missing or wrongly typed androidInfo field throws here and is only printed, so
                // no activity starts.
                try
                {

                    // All four fields are read before branching, so a native target still needs
                    // wwwFolder and paramStr present.
                    boolean isNative = androidInfo.get("native").getAsBoolean();
                    String androidSrc = androidInfo.get("src").getAsString();
                    String wwwFolder = androidInfo.get("wwwFolder").getAsString();
                    String paramStr = androidInfo.get("paramStr").getAsString();

                    if (isNative)
                    {
                        Class clazz = null;
                        try
                        {
                            // If the class is not found, clazz stays null and building the Intent
                            // below throws, which the enclosing catch absorbs.
                            clazz = Class.forName(androidSrc);
                        } catch (ClassNotFoundException e)
                        {
                            e.printStackTrace();
                        }
                        Intent notificationIntent = new Intent(context, clazz);
                        Bundle b = new Bundle();
                        // paramStr reaches the opened screen as the "multi_window_arguments"
                        // string extra.
                        b.putString("multi_window_arguments", paramStr);
                        notificationIntent.putExtras(b);
                        // NEW_TASK is needed because the start comes from a receiver context
                        // rather than an activity.
                        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(notificationIntent); // 直接启动指定的Activity
                    }
                    else
                    {

                        Intent notificationIntent = new Intent(context, TMWebActivity.class);
                        Bundle b = new Bundle();
                        String loadUrl = wwwFolder + androidSrc;
                        if (!loadUrl.startsWith("http://") && !loadUrl.startsWith("https://"))
                        {
                            loadUrl = "file:///android_asset/" + loadUrl;
                        }
                        b.putString("load_url", loadUrl);
                        b.putString("multi_window_arguments", paramStr);
                        notificationIntent.putExtras(b);
                        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(notificationIntent); // 直接启动指定的Activity
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
            else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction()))
            {
                TMLog.d(TAG, "[TMPushReceiver] 用户收到到RICH PUSH CALLBACK: " + pushBundle.getString("cn.jpush.android.EXTRA"));
            }
            else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction()))
            {
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                TMLog.w(TAG, "[TMPushReceiver]" + intent.getAction() + " connected state change to " + connected);
            }
            else
            {
                TMLog.d(TAG, "[TMPushReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e)
        {
            TMLog.e(TAG, "[TMPushReceiver] onReceive error: " + e);
            e.printStackTrace();
        }
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle)
    {
        StringBuilder sb = new StringBuilder();
        // The notification ID and the connection flag are read with their typed getters, because
        // Bundle.getString returns null for non-string values.
        for (String key : bundle.keySet())
        {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID"))
            {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            }
            else if (key.equals("cn.jpush.android.CONNECTION_CHANGE"))
            {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            }
            else if (key.equals("cn.jpush.android.EXTRA"))
            {
                // An empty or missing EXTRA adds nothing for this key and moves on to the next
                // one.
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA")))
                {
                    TMLog.i(TAG, "This message has no Extra data");
                    continue;
                }

                try
                {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it = json.keys();

                    while (it.hasNext())
                    {
                        String myKey = it.next();
                        // One line per top-level JSON key, e.g. {"a":1} adds
                        // "key:cn.jpush.android.EXTRA, value: [a - 1]".
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e)
                {
                    // A malformed EXTRA is logged and skipped while the other keys are still
                    // printed.
                    TMLog.e(TAG, "Get message extra JSON error!");
                }

            }
            else
            {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    private void processCustomMessage(Context context, Bundle bundle)
    {
    }

    /**
     * Visits observers in registration order, skipping null entries, and hands each the same
     * bundle.
     */
    private void notifyObserver(Bundle bundle)
    {
        for (int i = 0; i < mPushReceiverObserverArrayList.size(); i++)
        {
            IPushReceiverObserver pushReceiverObserver = mPushReceiverObserverArrayList.get(i);
            if (pushReceiverObserver != null)
            {
                pushReceiverObserver.receivePushMessage(bundle);
            }
        }
    }

    public static void registerPushObserver(IPushReceiverObserver pushReceiverObserver)
    {

        // The list is created at declaration, but this recreates it if it has been set to null.
        if (mPushReceiverObserverArrayList == null)
        {
            mPushReceiverObserverArrayList = new ArrayList<>();
        }

        // Duplicates are not checked, so an observer added twice is notified twice.
        mPushReceiverObserverArrayList.add(pushReceiverObserver);
    }

    public static void unRegisterPushObserver(IPushReceiverObserver pushReceiverObserver)
    {
        if (mPushReceiverObserverArrayList != null)
        {
            // ArrayList.remove(Object) removes only the first matching entry, so a duplicate
            // registration needs one call per copy.
            mPushReceiverObserverArrayList.remove(pushReceiverObserver);
        }
    }
}
