/*
 * Matches incoming signaling messages to pending requests by their "rpcid" and otherwise delivers
 * them to the listeners registered for their event. addTimeout records a TimeoutTask in
 * timeoutTasks and posts it delayed on a private handler thread. dispatch either takes the
 * matching task, unposts it and answers its callback, or hands the message to the listener set for
 * its type. The finished flag, read and written under the timeoutTasks lock, lets each task report
 * at most once: as a response, as a timeout, or not at all once cleared.
 */
package com.qiniu.droid.rtc.signal;

import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.qiniu.droid.rtc.core.RTCError;
import com.qiniu.droid.rtc.util.CommonUtils2;
import com.qiniu.droid.rtc.util.JsonUtils2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.webrtc.Logging;

class RpcDispatcher {

  /**
   * Runs only the delayed timeout tasks, on its own "RTCSignalClient-MP" thread; release() quits
   * it.
   */
  private Handler handler;
  private final SignalingEventListener listener;
  /**
   * Pending requests keyed by rpcid; locked on itself because timeouts run on the handler thread
   * while responses arrive through dispatch.
   */
  private Map<String, TimeoutTask> timeoutTasks = new HashMap<>();
  private Map<SignalEvent, ListenerSet> notifyHandlers = new HashMap<>();

  /**
   * Held by reference, so types the caller adds after construction are skipped too.
   */
  @NonNull
  @VisibleForTesting
  private Set<SignalEvent> skipTypes;


  RpcDispatcher(SignalingEventListener listener, @NonNull Set<SignalEvent> skipTypes) {
    HandlerThread internalHandler = new HandlerThread("RTCSignalClient-MP");
    internalHandler.start();
    handler = new Handler(internalHandler.getLooper());
    this.listener = listener;
    this.skipTypes = skipTypes;
  }

  //#region TimeoutTask
  private class TimeoutTask implements Runnable {
    private String rpcId;
    private SignalingResponseListener callback;
    private JSONObject message;
    private SignalEvent type;
    // Guarded by timeoutTasks; set once the task is answered, timed out or cleared.
    private boolean finished;

    /**
     * Reuses the message's "rpcid"; if it is missing or empty, writes "android-" plus a random
     * number into the message, so the message must be serialized only after the task is built.
     */
    TimeoutTask(SignalEvent type, JSONObject message, SignalingResponseListener callback) {
      rpcId = message.optString("rpcid");
      this.type = type;
      this.message = message;
      this.callback = callback;
      if (TextUtils.isEmpty(rpcId)) {
        rpcId = "android-" + CommonUtils2.nextAbsRandomLong();
        JsonUtils2.put(message, "rpcid", rpcId);
      }
    }

    @Override
    public void run() {
      // Check-and-set under the lock, so a task already taken by a response or cleared returns
      // here without reporting a timeout.
      synchronized (timeoutTasks) {
        if (finished) {
          return;
        }
        finished = true;
        timeoutTasks.remove(rpcId);
      }
      String error = "signal " + type.getName() + " timeout";
      Logging.d("RTCSignalClient-MP", error);
      RTCError errorObject = new RTCError(20102, error);
      if (callback != null) {
        callback.onResponse(type, errorObject, null);
      }
    }

    SignalEvent getType() {
      return type;
    }

    String getRpcId() {
      return rpcId;
    }
  }

  //#endregion

  private TimeoutTask takeTask(String rpcId) {
    // Marks the task finished under the lock, so its timeout returns early even if it is already
    // running; gives null for unknown or already timed-out ids.
    synchronized (timeoutTasks) {
      TimeoutTask task = timeoutTasks.remove(rpcId);
      if (task != null) {
        task.finished = true;
      }
      return task;
    }
  }

  @WorkerThread void addTimeout(SignalEvent type, JSONObject message,
                                SignalingResponseListener callback, long timeOut) {
    TimeoutTask task = new TimeoutTask(type, message, callback);
    handler.postDelayed(task, timeOut);
    synchronized (timeoutTasks) {
      timeoutTasks.put(task.getRpcId(), task);
    }
  }

  /**
   * Order matters: skipped types are dropped first, then an rpcid that matches a pending task is
   * treated as a response, and otherwise the message goes to listeners. A late response whose task
   * has already timed out therefore falls through to the notify listeners.
   */
  @WorkerThread void dispatch(@NonNull SignalEvent type, @NonNull JSONObject message) {
    String rpcId = message.optString("rpcid");
    TimeoutTask task = null;
    if (this.skipTypes.contains(type)) {
      Logging.w("RTCSignalClient-MP",
          "skip for timeOutMock test. only happen in unit test. " + type.getName());
    } else if (!TextUtils.isEmpty(rpcId) && (task = takeTask(rpcId)) != null) {
      // as a call response
      // Unposted before the callback, so the call does not also report a timeout.
      handler.removeCallbacks(task);
      // A missing "code" reads as 0 and a missing "error" as an empty string.
      int code = message.optInt("code");
      String errorMsg = message.optString("error");
      RTCError error = new RTCError(code, errorMsg);
      if (task.callback != null) {
        task.callback.onResponse(task.getType(), error, message);
      }
    } else if (notifyHandlers.containsKey(type)) {
      for (SignalListener callback : notifyHandlers.get(type)) {
        callback.onNotify(type, message);
      }
    } else {
      Logging.w("RTCSignalClient-MP", "no message handler.");
    }
  }

  /**
   * A set, so adding one listener twice for an event still delivers each message to it once.
   */
  private static class ListenerSet extends HashSet<SignalListener> {
  }

  @WorkerThread void addListener(Set<SignalEvent> events, SignalListener listener) {
    for (SignalEvent type : events) {
      ListenerSet listenerSet = notifyHandlers.get(type);
      if (listenerSet == null) {
        listenerSet = new ListenerSet();
        notifyHandlers.put(type, listenerSet);
      }
      listenerSet.add(listener);
    }
  }

  /**
   * Empty sets stay in the map, so a type whose listeners were all removed loops over nothing
   * instead of logging "no message handler.".
   */
  @WorkerThread void removeListener(SignalListener listener) {
    for (ListenerSet callback : notifyHandlers.values()) {
      callback.remove(listener);
    }
  }

  /**
   * Pending requests cleared here get neither a timeout nor a response callback.
   */
  @WorkerThread void clearTimeouts() {
    Logging.d("RTCSignalClient-MP", "clearTimeoutChecker()");
    synchronized (timeoutTasks) {
      for (TimeoutTask task : timeoutTasks.values()) {
        task.finished = true;
        handler.removeCallbacks(task);
      }
      timeoutTasks.clear();
    }
  }

  void release() {
    handler.getLooper().quit();
  }

}
