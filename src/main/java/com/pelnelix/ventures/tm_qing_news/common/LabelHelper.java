/*
 * Builds title text for list items. showTopTitle can prefix the news title with a label: the theme
 * alias for theme-module items, or a pinned label for top items. It also adds a bracketed
 * navigation type name when info_sort is 0 and draws the label with IconTextSpan. showLiveTitle
 * prefixes a live module's name with a state string chosen by status and draws that prefix with
 * SlowLiveSpan. Colours come from the configured helpColor and fall back to ServerConfig's theme
 * colour when it cannot be parsed.
 */
package com.pelnelix.ventures.tm_qing_news.common;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.widget.TextView;

import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.pojo.LiveModuleInfo;
import com.pelnelix.ventures.tm_qing_news.widget.label.IconTextSpan;
import com.pelnelix.ventures.tm_qing_news.widget.label.SlowLiveSpan;

public class LabelHelper {
    public static void showTopTitle(@NonNull TextView textView, @NonNull Information info, int info_sort) {
        String type = "";
        String title = "";
        // 首先的是新闻的类型，文章，图集，视频等
        NavigateUtils.Type type2 = NavigateUtils.getNavigateType(info);
        // Theme-module items get the theme alias only when it is set and the style is one of the
        // six listed; otherwise they get no label, and their top flag is never checked.
        if ("fcinformation_theme".equals(info.moduleName)) {
            if (!TextUtils.isEmpty(ServerConfig.themeAlias)
                    && ("news_list".equals(info.style)
                    || "news_right_img".equals(info.style)
                    || "news_big_img".equals(info.style)
                    || "round_left_43".equals(info.style)
                    || "round_right_43".equals(info.style)
                    || "round_big_169".equals(info.style)
            )) {
                // 如果主题的前缀名不为空，则显示主题名
                type = ServerConfig.themeAlias;
            }
        } else {
            // For other modules a label appears only when top is 1: topAlias for the listed styles
            // when it is set, else the literal pinned text, so a pinned item always has a label.
            if (info.top == 1) {
                // 置顶标签
                if (!TextUtils.isEmpty(ServerConfig.topAlias)
                        && ("news_list".equals(info.style)
                        || "news_right_img".equals(info.style)
                        || "news_big_img".equals(info.style)
                        || "round_left_43".equals(info.style)
                        || "round_right_43".equals(info.style)
                        || "round_big_169".equals(info.style)
                )) {
                    type = ServerConfig.topAlias;
                } else {
                    type = "置顶";
                }
            }
        }
        // The label text is placed in front of the title whenever a label was chosen. Example: a pinned
        // item with the fallback label, info_sort 0 and a known type gives "置顶[name]" followed by
        // the title.
        if (!TextUtils.isEmpty(type)) {
            title = type + title;
            if (type2 != null && info_sort == 0) {
                title += "[" + type2.name + "]";
            }
            title += info.informationTitle;
        } else {
            if (type2 != null && info_sort == 0) {
                title += "[" + type2.name + "]";
            }
            title += info.informationTitle;
        }

        // The span is added for a labelled pinned item, or for any theme-module item while
        // themeAlias is set; it covers characters 0 to type.length(), which is the label alone.
        if ((!TextUtils.isEmpty(type) && info.top == 1)||("fcinformation_theme".equals(info.moduleName) && !TextUtils.isEmpty(ServerConfig.themeAlias))) {
            SpannableString spannableString = new SpannableString(title);
            Context context = textView.getContext();
            int color;
            // Any exception while reading or parsing helpColor falls back to the theme colour.
            try {
                String helpColor = AppConfiger.getInstance().getConfig(context).helpColor;
                color = Color.parseColor(helpColor);
            } catch (Exception e) {
                color = ServerConfig.getThemeColor(textView.getContext());
            }
            spannableString.setSpan(new IconTextSpan(textView.getContext(), color, type), 0, type.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannableString);
        } else {
            textView.setText(title);
        }
    }

    public static void showLiveTitle(@NonNull TextView textView, @NonNull LiveModuleInfo moduleInfo) {
        String type;
        // Status 2 and 3 each have their own prefix and colours; every other value, including 0 or
        // unknown codes, takes the third branch.
        if (moduleInfo.status == 2) {
            type = textView.getResources().getString(R.string.tm_qing_news_live_state_now);
            // The prefixes are followed by three, four or two spaces depending on the branch. The
            // span length is read again from the resource, so the span covers only the prefix and
            // never the spaces or the name.
            type = type + "   " + moduleInfo.name;
            SpannableString spannableString = new SpannableString(type);
            Context context = textView.getContext();
            // This branch uses the theme colour directly, without trying helpColor.
            int color = ServerConfig.getThemeColor(textView.getContext());
            spannableString.setSpan(new SlowLiveSpan(color, -1, context)
                    , 0
                    , textView.getResources().getString(R.string.tm_qing_news_live_state_now).length()
                    , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannableString);
        } else if (moduleInfo.status == 3) {
            type = textView.getResources().getString(R.string.tm_qing_news_live_state_before);
            type = type + "    " + moduleInfo.name;
            SpannableString spannableString = new SpannableString(type);
            Context context = textView.getContext();
            int color;
            try {
                String helpColor = AppConfiger.getInstance().getConfig(context).helpColor;
                color = Color.parseColor(helpColor);
            } catch (Exception e) {
                color = ServerConfig.getThemeColor(textView.getContext());
            }
            spannableString.setSpan(new SlowLiveSpan(color, Color.WHITE, textView.getContext())
                    , 0
                    , textView.getResources().getString(R.string.tm_qing_news_live_state_before).length()
                    , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannableString);
        } else {
            type = textView.getResources().getString(R.string.tm_qing_news_live_state_after);
            type = type + "  " + moduleInfo.name;
            SpannableString spannableString = new SpannableString(type);
            // This branch uses a fixed colour literal instead of the config or theme colour.
            int color = Color.parseColor("#F65656");
            spannableString.setSpan(new SlowLiveSpan(color, Color.WHITE, textView.getContext())
                    , 0
                    , textView.getResources().getString(R.string.tm_qing_news_live_state_after).length()
                    , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannableString);
        }
    }
}
