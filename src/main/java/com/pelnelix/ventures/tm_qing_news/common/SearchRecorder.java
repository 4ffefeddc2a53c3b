/*
 * Keeps recent search terms in one in-memory list held by a lazily created singleton and persists
 * them as a JSON string array in shared preferences. loadRecord refills the list from storage, and
 * add2Cache puts new terms at the front while skipping duplicates. save and clear write back
 * asynchronously. add2Cache changes only memory, so save must follow for a term to be kept.
 */
package com.pelnelix.ventures.tm_qing_news.common;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pelnelix.ventures.tools.TMSharedP;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 搜索记录
 */
public class SearchRecorder {

    private static final String SP_NAME = "tm_qing_news";
    private static final String KEY = "search_recorder";
    /**
     * The same list object is returned by getCache and emitted by loadRecord, so every holder sees
     * later changes.
     */
    private List<String> cache = new ArrayList<>();

    /**
     * Collects the subscriptions of pending background writes.
     */
    private Disposables disposables = new Disposables();

    private SearchRecorder() {
    }

    public static SearchRecorder getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public List<String> getCache() {
        return cache;
    }

    public Observable<List<String>> loadRecord(Context context) {
        // The list is emptied as soon as loadRecord is called, but it is refilled only when the
        // returned Observable is subscribed; until then getCache is empty.
        cache.clear(); //每次都清空一下
        return Observable.create(emitter -> {
            String saveRecoder = TMSharedP.getString(context, SP_NAME, KEY);
            if (!TextUtils.isEmpty(saveRecoder)) {
                try {
                    Gson gson = new Gson();
                    // Malformed JSON is caught and leaves the list empty.
                    String[] arr = gson.fromJson(saveRecoder, String[].class);
                    cache.addAll(Arrays.asList(arr));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            emitter.onNext(cache);
        });
    }

    public void save(Context context) {
        Gson gson = new Gson();
        String toJson = gson.toJson(cache);
        write(context, toJson);
    }

    public void clear(Context context) {
        cache.clear();
        // Storing an empty string makes loadRecord treat the records as absent.
        write(context, "");
    }

    /**
     * Writes in call order on a single background thread, so the value may not be stored yet when this returns.
     */
    private void write(Context context, String toJson) {
        Disposable d = Observable.create(emitter -> {
            TMSharedP.putString(context, SP_NAME, KEY, toJson);
            emitter.onNext(true);
        }).subscribeOn(Schedulers.single()).observeOn(Schedulers.io()).subscribe(aBoolean -> {
            Logger.i("SearchRecorder save complete");
        });
        disposables.add(d);
    }

    /**
     * Matches terms exactly with TextUtils.equals and puts a new one at index 0, with no size
     * limit. For example, ["b","a"] plus "c" gives ["c","b","a"], and adding "a" again leaves the
     * list unchanged.
     */
    public void add2Cache(String key) {
        List<String> cache = getCache();
        for (String e : cache) {
            if (TextUtils.equals(e, key)) {
                return;
            }
        }
        if (cache.isEmpty()) {
            cache.add(key);
        } else {
            cache.add(0, key);
        }
    }

    /**
     * The instance is created when this holder class is first initialised, on the first
     * getInstance call.
     */
    private static class SingletonHolder {
        private static final SearchRecorder INSTANCE = new SearchRecorder();
    }
}
