/*
 * Persists channel lists as JSON in shared preferences and rebuilds a ChannelWarp split into the
 * user's channels and the remaining recommended ones. The sort argument picks one of three stores:
 * "video", "audio", and any other value including null, which goes to the live store.
 * saveAllChannel writes the full list, and saveMyChannel writes the user's choice when its
 * Observable is subscribed. getChannelWarp reads both back and reconciles them by plate id.
 */
package com.pelbelio.news.mobile.live_xm.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.pelbelio.news.mobile.live_xm.pojo.ChannelWarp;
import com.pelbelio.news.mobile.live_xm.pojo.VideoCategory;
import com.pelnelix.ventures.tools.TMSharedP;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChannelUtils {
    private static final String SP_NAME = "tm_biz_live_channel";
    private static final String ALL_CHANNEL = "all_channel";
    private static final String MY_CHANNEL = "my_channel";
    private static final String LIVE_SP_NAME = "live_biz_channel";
    private static final String LIVE_ALL_CHANNEL = "live_all_channel";
    private static final String LIVE_MY_CHANNEL = "live_my_channel";
    private static final String AUDIO_SP_NAME = "audio_biz_live_channel";
    private static final String AUDIO_ALL_CHANNEL = "audio_all_channel";
    private static final String AUDIO_MY_CHANNEL = "audio_my_channel";

    private static final int SHOW_NUM = 8;//上方展示的标签数量

    /**
     * Serialises with Gson; a null list is stored as the JSON text null, which reads back as null.
     */
    public static void saveAllChannel(Context context, List<VideoCategory> channelList,String sort) {
        Gson gson = new Gson();
        String result = gson.toJson(channelList);
        if ("video".equals(sort)) {
            TMSharedP.putString(context, SP_NAME, ALL_CHANNEL, result);
        } else if ("audio".equals(sort)){
            TMSharedP.putString(context, AUDIO_SP_NAME, AUDIO_ALL_CHANNEL, result);
        }else {
            TMSharedP.putString(context, LIVE_SP_NAME, LIVE_ALL_CHANNEL, result);
        }
    }


    /**
     * Nothing is written until the Observable is subscribed; the write runs on the subscribing
     * thread and is followed by a single true.
     */
    public static Observable<Boolean> saveMyChannel(final Context context, final List<VideoCategory> channelList, final String sort) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                Gson gson = new Gson();
                String result = gson.toJson(channelList);
                if ("video".equals(sort)) {
                    TMSharedP.putString(context, SP_NAME, MY_CHANNEL, result);
                } else  if ("audio".equals(sort)){
                    TMSharedP.putString(context, AUDIO_SP_NAME, AUDIO_MY_CHANNEL, result);
                }else {
                    TMSharedP.putString(context, LIVE_SP_NAME, LIVE_MY_CHANNEL, result);
                }
                emitter.onNext(true);
            }
        });


    }


    public static ChannelWarp getChannelWarp(Context context, String sort, List<VideoCategory> list) {
        ChannelWarp channelWarp = new ChannelWarp();
        String allChannel;
        String myChannel;
        if ("video".equals(sort)) {
            allChannel = TMSharedP.getString(context, SP_NAME, ALL_CHANNEL);
            myChannel = TMSharedP.getString(context, SP_NAME, MY_CHANNEL);
        } else if ("audio".equals(sort)){
            allChannel = TMSharedP.getString(context, AUDIO_SP_NAME, AUDIO_ALL_CHANNEL);
            myChannel = TMSharedP.getString(context, AUDIO_SP_NAME, AUDIO_MY_CHANNEL);
        }else {
            allChannel = TMSharedP.getString(context, LIVE_SP_NAME, LIVE_ALL_CHANNEL);
            myChannel = TMSharedP.getString(context, LIVE_SP_NAME, LIVE_MY_CHANNEL);
        }

        // With no saved full list, the passed list stands in for it; it is not written back here.
        if (TextUtils.isEmpty(allChannel) && list != null) {
            Gson gson = new Gson();
            allChannel = gson.toJson(list);
        }

        // Malformed JSON or any other exception is printed, and the ChannelWarp is returned with
        // whatever fields were already set.
        try {
            Gson allGson = new Gson();
            VideoCategory[] allChannels = allGson.fromJson(allChannel, VideoCategory[].class);
            // Gson returns null for null or empty input, so this branch is skipped when neither a
            // saved nor a passed full list exists.
            if (allChannels != null) {

                Gson myGson = new Gson();
                VideoCategory[] myChannels = myGson.fromJson(myChannel, VideoCategory[].class);
                // With no saved selection, the first SHOW_NUM channels become the user's and the
                // rest are recommended; for 10 channels that is 8 and 2.
                if (myChannels == null) {
                    channelWarp.myChannel = new ArrayList<>();
                    channelWarp.recommendChannel = new ArrayList<>();
                    List<VideoCategory> temp = Arrays.asList(allChannels);
                    if (temp.size() <= SHOW_NUM) {
                        channelWarp.myChannel.addAll(temp);
                    } else {
                        channelWarp.myChannel.addAll(temp.subList(0, SHOW_NUM));
                        channelWarp.recommendChannel.addAll(temp.subList(SHOW_NUM, temp.size()));
                    }
                } else {
                    List<VideoCategory> temp1 = new ArrayList<>();
                    SparseArray<VideoCategory> allTemp = new SparseArray<VideoCategory>();
                    for (VideoCategory video : allChannels) {
                        allTemp.put(video.getPlate_id(), video);
                    }

                    // Saved choices are kept, in their saved order, only if their plate id still
                    // appears in the full list; the saved object is kept, not the one from the
                    // full list.
                    for (VideoCategory my : myChannels) {
                        if (allTemp.get(my.getPlate_id()) != null) {
                            temp1.add(my);
                        }
                    }
                    // If every saved choice has vanished, this falls back to the first SHOW_NUM
                    // channels of the full list.
                    if (temp1.isEmpty()) {
                        if (allChannels.length <= SHOW_NUM) {
                            temp1.addAll(Arrays.asList(allChannels));
                        } else {
                            temp1.addAll(Arrays.asList(allChannels).subList(0, SHOW_NUM));
                        }
                    }


                    List<VideoCategory> temp2 = new ArrayList<>();
                    SparseArray<VideoCategory> myTemp = new SparseArray<VideoCategory>();
                    for (VideoCategory temp : temp1) {
                        myTemp.put(temp.getPlate_id(), temp);
                    }


                    // Recommended channels are all the others, in full-list order. Example: full
                    // ids 1 to 5 with saved ids 3 and 9 gives mine [3] and recommended [1, 2, 4,
                    // 5].
                    for (VideoCategory all : allChannels) {
                        if (myTemp.get(all.getPlate_id()) == null) {
                            temp2.add(all);
                        }
                    }

                    channelWarp.myChannel = temp1;
                    channelWarp.recommendChannel = temp2;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return channelWarp;
    }


}
