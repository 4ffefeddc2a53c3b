/*
 * Collects trace items into a JSON payload, accepting at most one item per stream id within each
 * recording interval. record checks an item with isRecordable, copies its timestamp and properties
 * into a JSON object, and stores the accepted time per stream. buildPayload adds the session id
 * and the item array. reset starts a fresh payload but keeps the per-stream times, so throttling
 * carries across resets.
 */
package com.qiniu.droid.rtc.trace;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.Logging;

public class TaskRecorder {
    /**
     * Minimum gap in milliseconds between two accepted items of the same stream; setInterval only
     * accepts values from 10000 to 120000.
     */
    private int interval = 10 * 1000;
    private Map<String, Long> lastRecorded = new HashMap<>();

    private String sessionId;
    private JSONArray items;

    private JSONObject payload;

    public TaskRecorder() {
        reset();
    }

    /**
     * Returns null until an item is recorded. Otherwise it fills and returns the same payload
     * object until reset replaces it.
     */
    public synchronized JSONObject buildPayload() {
        if (items == null || items.length() == 0) {
            return null;
        }

        putSafely(payload, "session_id", sessionId);
        putSafely(payload, "items", items);

        return payload;
    }

    public synchronized void reset() {
        Logging.v("TaskRecorder", "reset data");
        payload = new JSONObject();
        items = null;
    }

    public synchronized boolean record(TraceItem item) {
        if (!isRecordable(item)) {
            return false;
        }

        JSONObject jsonItem = new JSONObject();
        putSafely(jsonItem, "timestamp", item.timestamp);
        if (item.properties != null && !item.properties.isEmpty()) {
            // Properties are put after the timestamp, so a property named timestamp overwrites it.
            for (Map.Entry<String, Object> entry : item.properties.entrySet()) {
                putSafely(jsonItem, entry.getKey(), entry.getValue());
            }
        }
        if (items == null) {
            items = new JSONArray();
        }
        items.put(jsonItem);
        String streamId = (String) item.properties.get("stream_id");
        lastRecorded.put(streamId, item.timestamp);

        Logging.v("TaskRecorder", "new item: " + jsonItem.toString());
        return true;
    }

    public synchronized int itemCount() {
        return items != null ? items.length() : 0;
    }

    public synchronized void setSessionId(String sessionId) {
        this.sessionId = sessionId;
        Logging.i("TaskRecorder", "setSessionId: " + this.sessionId);
    }

    /**
     * Set intervals for reporting stats, max is 120_000 and min is 10_000 ms
     */
    public void setInterval(int interval) {
        if (interval > 120_000 || interval < 10_000) {
            Logging.e("TaskRecorder", "The recording interval must be more than 10 seconds and less than 120 seconds.");
            return;
        }
        this.interval = interval;
    }

    private boolean isRecordable(TraceItem item) {
        if (item == null) {
            Logging.e("TaskRecorder", "task item is null!");
            return false;
        }

        if (item.properties == null) {
            return false;
        }

        String streamId = (String) item.properties.get("stream_id");
        if (TextUtils.isEmpty(streamId)) {
            return false;
        }

        if (!lastRecorded.containsKey(streamId)) {
            return true;
        }

        long lastReportedTs = lastRecorded.get(streamId);
        // Example with interval 10000: if the last accepted item was at 1000, an item at 10999 is
        // rejected and one at 11000 is accepted.
        if ((item.timestamp - lastReportedTs) < interval) {
            return false;
        }

        return true;
    }

    private void putSafely(JSONObject payload, String name, Object value) {
        try {
            payload.put(name, value);
        } catch (JSONException e) {
            Logging.e("TaskRecorder", "jsonPut error: " + e.getMessage());
        }
    }
}
