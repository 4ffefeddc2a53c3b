/*
 * Shared UI helpers, with no shared state beyond one date formatter. They turn "yyyy-MM-dd
 * HH:mm:ss" strings or epoch millis into relative-time, countdown and live-state text. They
 * shorten large counts, convert dp to px and interpolate colours. They tie a CountDownTimer to a
 * view's attachment. incNum and addPoint fire network calls on the io scheduler, deliver results
 * on the main thread and return the Disposable to the caller.
 */
package com.pelnelix.ventures.tm_qing_news.common;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.network.Api;
import com.pelnelix.ventures.tm_qing_news.pojo.BaseResult;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class UIUtils {
    /**
     * Used only by getRemainingTime; the other parsing methods build their own formatter per call.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);

    /**
     * 转换出 指定格式的时间字符串
     *
     * @param times
     * @return
     */
    public static String toFrendlyDate(String times) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
        Date date = null;
        try {
            // On a parse failure date stays null and the input string is returned unchanged.
            date = simpleDateFormat.parse(times);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date != null) {
            String durTime = UIUtils.long2Times(date.getTime());
            if (!TextUtils.isEmpty(durTime)) {
                times = durTime;
            } else {
                // long2Times returns null for anything a year or more old, so only the part before
                // the first space, the date, is shown.
                times = times.split(" ")[0];
            }
        }
        return times;
    }

    public static String long2Times(long currentTime) {
        // A future time gives a negative dur, which is below one minute and so reads as "刚刚".
        long dur = System.currentTimeMillis() - currentTime;
        int mins = (int) (dur / (60 * 1000));
        String timeType = null;
        if (dur < 1000 * 60) {
            timeType = "刚刚";
        } else if (mins < 60) {
            timeType = mins + "分钟前";
        } else if (mins < 1440) {
            timeType = mins / 60 + "小时前";
        } else if (mins < 24 * 365 * 60) {
            timeType = mins / 1440 + "天前";
        }
        return timeType;
    }

    /**
     * 生成指定8到17长度的字符串
     *
     * @return
     */
    public static String getRequestId() {
        Random random = new Random();
        // nextInt(10) gives 0 to 9, so with the +8 below the id is 8 to 17 characters long.
        int length = random.nextInt(10); //生成[0,10)区间的随机数
        length = length + 8;
        String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        int number;
        StringBuffer sb = new StringBuffer();

        //循环length次 ,每次从str中取得一个char变量
        for (int i = 0; i < length; i++) {
            // The alphabet has 62 characters, so nextInt(62) can pick any index from 0 to 61.
            number = random.nextInt(62);
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }

    /**
     * 浏览量转发量 +1
     *
     * @param informationId
     * @param type
     */
    public static Disposable incNum(Context context, int informationId, String words, int type, int comeIn) {
        Observable<BaseResult> ob;
        // type 1 bumps the information's own count; any other value goes to the
        // theme-in-information endpoint. comeIn only chooses which log line is written.
        if (type == 1) {
            ob = Api.getInstance().service.incInformationNum(ServerConfig.getUserId(context), informationId, words);
        } else {
            ob = Api.getInstance().service.incThemeInInformationNum(ServerConfig.getUserId(context), informationId, words);
        }
        // The caller owns the returned Disposable and must dispose it to drop the callback, for
        // example when a screen closes.
        Disposable d = ob.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseResult -> {
                    if (comeIn == 1) {
                        Log.d("TAG", "浏览量+1");
                    } else {
                        Log.d("TAG", "转发量+1");
                    }
                }, Throwable::printStackTrace);
        return d;
    }

    /**
     * 加挖矿
     *
     * @param context
     */
    public static Disposable addPoint(Context context, int article, String from_component, int type) {
        // The success result is ignored apart from a log call; failures are only printed.
        Disposable d = Api.getInstance().service.addPoint(ServerConfig.getUserId(context), article, from_component, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseResult -> Logger.d(""), Throwable::printStackTrace);
        return d;
    }

    /**
     * 获取时间
     *
     * @param date
     * @return
     */
    public static String getTimeFormatText(long date) {
        long minute = 60 * 1000;// 1分钟
        long hour = 60 * minute;// 1小时
        long day = 24 * hour;// 1天
        // A month is fixed at 31 days and a year at 12 such months, 372 days.
        long month = 31 * day;// 月
        long year = 12 * month;// 年
        // Negative timestamps give null; a future timestamp gives a negative diff and falls
        // through to "刚刚".
        if (date < 0) {
            return null;
        }
        long diff = System.currentTimeMillis() - date;
        long r = 0;
        // The comparisons are strict, so exactly one minute old still reads "刚刚"; 2.5 hours old
        // gives 9000000 / 3600000 = 2, so "2小时前".
        if (diff > year) {
            r = (diff / year);
            return r + "年前";
        }
        if (diff > month) {
            r = (diff / month);
            return r + "个月前";
        }
        if (diff > day) {
            r = (diff / day);
            return r + "天前";
        }
        if (diff > hour) {
            r = (diff / hour);
            return r + "小时前";
        }
        if (diff > minute) {
            r = (diff / minute);
            return r + "分钟前";
        }
        return "刚刚";
    }


    public static int getWindowWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // Width in pixels of the default display.
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        return width;
    }

    /**
     * dp 转 px
     *
     * @param context
     * @param dpValue
     * @return
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds positive results to the nearest pixel: 3dp at density 1.5 is 4.5, plus
        // 0.5 is 5.0, so 5.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 获取直播 状态
     *
     * @param context   上下文
     * @param startTime 直播开始时间
     * @param endTime   直播结束时间
     * @return
     */
    public static String getLiveState(Context context, String startTime, String endTime) {
        String message = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
        try {
            Date startDate = dateFormat.parse(startTime); //直播开始时间
            Date endDate = dateFormat.parse(endTime);   //直播结束时间
            Date nowDate = new Date(System.currentTimeMillis()); //当前时间
            //转换
            if (nowDate.before(startDate)) {
                message = context.getResources().getString(R.string.tm_qing_news_live_state_after);
            } else if (nowDate.after(startDate) && nowDate.before(endDate)) {
                message = context.getResources().getString(R.string.tm_qing_news_live_state_now);
            } else if (nowDate.after(endDate)) {
                message = context.getResources().getString(R.string.tm_qing_news_live_state_before);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }


    /**
     * Runs the timer while the view is attached to a window: started on attach, cancelled on detach.
     */
    public static void runWhileAttached(View view, final CountDownTimer timer) {
        // The listener only reacts to later attach and detach events, so a view already attached
        // when this is called does not start the timer until it is detached and attached again.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Every re-attach calls start again, which restarts the countdown from its full
                // duration.
                timer.start();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                timer.cancel();
            }
        });
    }

    public static String getRemainingTime(String start_time, Context context) {
        String remain;
        try {
            long startTime = dateFormat.parse(start_time).getTime();
            long lastTime = startTime - System.currentTimeMillis();
            // Anything under one second away, including a start already passed, shows as zero.
            if (lastTime < 1000) {
                remain = "00:00:00";
            } else {
                lastTime = lastTime / 1000;
                int hour = (int) (lastTime / 3600);
                int munit = (int) ((lastTime - hour * 3600) / 60);
                // 3725 seconds gives hour 1, minute 2 and second 5, which becomes "01:02:05";
                // hours are not capped at 24 and can grow beyond two digits.
                int second = (int) (lastTime - (hour * 3600) - (munit * 60));
                String lastStringTime = "";
                if (hour < 10) {
                    lastStringTime = "0" + hour + ":";
                } else {
                    lastStringTime = hour + ":";
                }
                if (munit < 10) {
                    lastStringTime = lastStringTime + "0" + munit + ":";
                } else {
                    lastStringTime = lastStringTime + munit + ":";
                }
                if (second < 10) {
                    lastStringTime = lastStringTime + "0" + second;
                } else {
                    lastStringTime = lastStringTime + second;
                }
                remain = lastStringTime;
            }
        } catch (Exception e) {
            e.printStackTrace();
            remain = "00:00:00";
        }
        // The hh:mm:ss text is put into the countdown string resource through String.format.
        String p = String.format(context.getResources().getString(R.string.tm_qing_news_live2_count_down), remain);
        return p;
    }

    public static String getScanNumber(int number, String type) {
        String s;
        if (number > 9999) {

            // Above 9999 the count is shown in units of 10,000 with one decimal: 12345 gives
            // "1.2万在看". Any type other than "scan" gets the suffix "万评".
            float f = number / 10000F;
            //保留一位小数
            if ("scan".equals(type)) {
                s = String.format("%.1f", f) + "万在看";
            } else {
                s = String.format("%.1f", f) + "万评";
            }
        } else {
            // Counts up to 9999 are shown as the plain number with the suffix, for example "520在看"
            // or "520评".
            if ("scan".equals(type)) {
                s = number + "在看";
            } else {
                s = number + "评";
            }

        }
        return s;
    }

    public static String getLiveStartTime(String startTime) {
        String content = "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
        try {
            long start = simpleDateFormat.parse(startTime).getTime();
            long dur = System.currentTimeMillis() - start;
            // Minutes come from the absolute difference, so the same thresholds serve past and
            // future start times.
            int mins = (int) (Math.abs(dur) / (60 * 1000));
            if (dur > 0) {
                int hour = mins / 60;
                // The range includes 24, so a start 24 hours 59 minutes ago still reads "24小时前";
                // anything older shows the original startTime string.
                if (hour > 0 && hour <= 24) {
                    content = hour + "小时前";
                } else if (hour == 0) {
                    content = mins + "分钟前";
                } else {
                    content = startTime;
                }
            } else {
                int hour = mins / 60;
                if (hour > 0 && hour <= 24) {
                    content = hour + "小时后";
                } else if (hour == 0) {
                    content = mins + "分钟后";
                } else {
                    content = startTime;
                }
            }

        } catch (Exception e) {
            // On a parse failure content stays an empty string.
            e.printStackTrace();
        }
        return content;
    }

    public static String getPointNumber(int number) {
        String s;
        if (number > 9999) {

            float f = number / 10000F;
            // 12345 gives 1.2345 and is shown as "1.2万"; 9999 stays "9999".
            s = String.format("%.1f", f) + "万";
        } else {
            s = String.valueOf(number);
        }
        return s;
    }

    public static int getCurrentColor(float fraction, int startColor, int endColor) {
        int redStart = Color.red(startColor);
        int blueStart = Color.blue(startColor);
        int greenStart = Color.green(startColor);
        int alphaStart = Color.alpha(startColor);
        int redEnd = Color.red(endColor);
        int blueEnd = Color.blue(endColor);
        int greenEnd = Color.green(endColor);
        int alphaEnd = Color.alpha(endColor);

        int redDifference = redEnd - redStart;
        int blueDifference = blueEnd - blueStart;
        int greenDifference = greenEnd - greenStart;
        int alphaDifference = alphaEnd - alphaStart;

        // Each channel is interpolated on its own and truncated: fraction 0.5 from 0 to 255 gives
        // 127.5, so 127.
        int redCurrent = (int) (redStart + fraction * redDifference);
        int blueCurrent = (int) (blueStart + fraction * blueDifference);
        int greenCurrent = (int) (greenStart + fraction * greenDifference);
        int alphaCurrent = (int) (alphaStart + fraction * alphaDifference);

        return Color.argb(alphaCurrent, redCurrent, greenCurrent, blueCurrent);
    }
}
