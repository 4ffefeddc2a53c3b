/*
 * Saves each wrapper's full channel list and the user's own channel list as JSON in shared
 * preferences, and rebuilds them into a ChannelWarp split into "my" and recommended channels. Each
 * warpId gets its own preferences name, so lists for different wrappers stay apart. saveAllChannel
 * writes at once, while saveMyChannel writes only when its Observable is subscribed.
 * getChannelWarp reads both back and takes every channel object from the stored full list, so
 * saved "my" entries that are no longer in that list are dropped.
 */
package com.pelnelix.ventures.tm_qing_news.common;

import android.content.Context;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.pelnelix.ventures.tm_qing_news.pojo.ChannelWarp;
import com.pelnelix.ventures.tm_qing_news.pojo.PCategory;
import com.pelnelix.ventures.tools.TMSharedP;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChannelUtils {

    private static final String SP_NAME_PREFIX = "news_channel";
    private static final String ALL_CHANNEL = "all_channel";
    private static final String MY_CHANNEL = "my_channel";
    /**
     * A static lower bound on how many channels go into "my" channels by default; it is shared
     * across all wrappers.
     */
    private static int sShowNum = 8;

    /**
     * Non-positive values reset the default, e.g. setDefaultNum(0) leaves sShowNum at 8.
     */
    public static void setDefaultNum(int defaultNum) {
        sShowNum = defaultNum;
        if (sShowNum <= 0) {
            sShowNum = 8;
        }
    }

    /**
     * Builds the preferences name, e.g. warpId 3 gives "news_channel3"; a null warpId gives plain
     * "news_channel".
     */
    private static String getSpName(Integer warpId) {
        String key = SP_NAME_PREFIX;
        if (warpId != null) {
            key += warpId;
        }
        return key;
    }

    public static void saveAllChannel(Context context, Integer warpId, List<PCategory.Category> categories) {
        Gson gson = new Gson();
        String data = gson.toJson(categories); //转换
        TMSharedP.putString(context, getSpName(warpId), ALL_CHANNEL, data);
    }

    /**
     * Deferred: nothing is written until subscription, and each subscription writes again and then
     * emits true.
     */
    public static Observable<Boolean> saveMyChannel(Context context, Integer warpId, List<PCategory.Category> categories) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                Gson gson = new Gson();
                String data = gson.toJson(categories);
                TMSharedP.putString(context, getSpName(warpId), MY_CHANNEL, data);
                emitter.onNext(true);
            }
        });
    }

    /**
     * Rebuilds the channel split for one wrapper. The first requiredNum channels of the full list
     * always lead "my" channels, and recommended channels are the rest in full-list order. Returns
     * a ChannelWarp whose lists stay unset if the full list is missing or fails to parse.
     */
    public static ChannelWarp getChannelWarp(Context context, Integer warpId, int requiredNum) {
        ChannelWarp channelWarp = new ChannelWarp();
        String spName = getSpName(warpId);
        String allChannel = TMSharedP.getString(context, spName, ALL_CHANNEL);
        String myChannel = TMSharedP.getString(context, spName, MY_CHANNEL);
        try {
            Gson gson = new Gson();
            PCategory.Category[] allCategories = gson.fromJson(allChannel, PCategory.Category[].class);
            // Gson returns null for a null string, so a full list that was never saved ends up
            // here as well as an empty JSON value.
            if (allCategories == null) {
                Logger.e("getWrapChannel, all channel error");
            } else {
                PCategory.Category[] myCategories;
                myCategories = gson.fromJson(myChannel, PCategory.Category[].class);
                // Clamps requiredNum so the fixed-channel loop below stays within the array, e.g.
                // 5 required with 3 channels becomes 3.
                if (requiredNum >= allCategories.length) {
                    requiredNum = allCategories.length;
                }
                if (myCategories == null) {
                    channelWarp.myChannel = new ArrayList<>();
                    channelWarp.recommendChannel = new ArrayList<>();
                    List<PCategory.Category> list = Arrays.asList(allCategories);
                    // No saved choice: take the larger of requiredNum and sShowNum, e.g. max(2, 8)
                    // = 8. With 12 channels, the first 8 are "my" channels and the last 4 are
                    // recommended.
                    int showNum = Math.max(requiredNum, sShowNum);
                    if (list.size() <= showNum) {
                        channelWarp.myChannel.addAll(list);
                    } else {
                        channelWarp.myChannel.addAll(list.subList(0, showNum));
                        channelWarp.recommendChannel.addAll(list.subList(showNum, list.size()));
                    }
                } else {
                    // 第一个必然是我的频道，这个位置固定了
                    List<PCategory.Category> myList = new ArrayList<>();
                    SparseArray<PCategory.Category> fixedMap = new SparseArray<>();
                    // The leading channels are pinned in order whatever the saved list says;
                    // fixedMap lets the loop below skip their saved copies so they are not added
                    // twice.
                    for (int i = 0; i < requiredNum; i++) {
                        PCategory.Category category = allCategories[i];
                        myList.add(category);
                        fixedMap.put(category.plateId, category);
                    }
                    // 这个集合想所有的栏目转变成id-bean
                    SparseArray<PCategory.Category> allMap = new SparseArray<>();
                    for (PCategory.Category category : allCategories) {
                        allMap.put(category.plateId, category);
                    }
                    // 循环我的频道数据，移除submit差异的数据，剩下的都是我的频道
                    for (PCategory.Category p : myCategories) {
                        // The current copy from the full list replaces the saved one. Saved ids
                        // missing from the full list are dropped, and the rest keep their saved
                        // order after the pinned channels.
                        PCategory.Category real = allMap.get(p.plateId);
                        if (real != null && fixedMap.get(p.plateId) == null) {
                            myList.add(real);
                        }
                    }
                    // This list can be empty only when requiredNum is 0 and no saved id still
                    // exists. Then the same default split as the no-saved-data case applies.
                    if (myList.isEmpty()) {
                        int showNum = Math.max(requiredNum, sShowNum);
                        if (allCategories.length <= showNum) {
                            myList.addAll(Arrays.asList(allCategories));
                        } else {
                            myList.addAll(Arrays.asList(allCategories).subList(0, showNum));
                        }
                    }
                    // 计算出推荐的
                    List<PCategory.Category> recommendList = new ArrayList<>();
                    SparseArray<PCategory.Category> myMap = new SparseArray<>();
                    for (PCategory.Category category : myList) {
                        myMap.put(category.plateId, category);
                    }
                    for (PCategory.Category category : allCategories) {
                        if (myMap.get(category.plateId) == null) {
                            recommendList.add(category);
                        }
                    }
                    channelWarp.myChannel = myList;
                    channelWarp.recommendChannel = recommendList;
                }
            }
        } catch (Exception e) {
            // A failure part-way leaves the ChannelWarp as far as it was filled; the error is only
            // printed.
            e.printStackTrace();
        }

        return channelWarp;
    }
}
