/*
 * WebSocket signaling client that runs its work on one "RTCSignalClient" handler thread: public
 * calls post to it, and channel callbacks are posted back onto it. connect2 parses the access
 * token for the signaling URL and opens a SignalingChannel. Outgoing frames are "name=json";
 * requests first register a timeout with RpcDispatcher. Incoming frames are split and parsed: PING
 * is answered with PONG, AUTH_RES with code 0 marks the channel authorized, and everything else
 * parsed goes to the dispatcher. When the socket closes, the closed flag decides between
 * reconnecting after one second and reporting onClosed.
 */
package com.qiniu.droid.rtc.signal;

import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.support.annotation.WorkerThread;

import com.qiniu.droid.rtc.core.RTCError;
import com.qiniu.droid.rtc.trace.StatsReporter2;
import com.qiniu.droid.rtc.track.SignalingChannel;
import com.qiniu.droid.rtc.track.SignalingListener;
import com.qiniu.droid.rtc.util.CommonUtils2;
import com.qiniu.droid.rtc.util.JsonUtils2;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.Logging;

public class SignalClient2 implements SignalingListener, SignalClient {
  /**
   * All three are false, so message bodies and PING/PONG traffic are left out of the logs.
   */
  private static final Boolean LOG_SEND_CONTENT = false;
  private static final Boolean LOG_RECEIVE_CONTENT = false;
  private static final Boolean LOG_HEARTBEAT = false;

  private final SignalingEventListener listener;
  private final RpcDispatcher dispatcher;
  private String accessToken;
  private String signalingUrl;
  private SignalingChannel webSocket;

  /**
   * Volatile because callers read it on their own threads in sendMessage, sendNotify and
   * disconnect3, while the handler thread sets it.
   */
  private volatile boolean closed;
  /**
   * Only read in handleClosedInternal after a deliberate close: false suppresses the listener's
   * onClosed.
   */
  private volatile boolean autoReconnect;
  private final Handler handler;

  //#region Test
  @VisibleForTesting
  private boolean mockTest = false;

  /**
   * Passed to the dispatcher as the same instance, so a type added here is neither sent nor
   * dispatched.
   */
  @NonNull
  @VisibleForTesting
  private Set<SignalEvent> skipTypes = new HashSet<SignalEvent>();
  //#endregion


  SignalClient2(boolean mockTest, SignalingEventListener listener) {
    // base
    this.mockTest = mockTest;
    this.listener = listener;

    HandlerThread internalHandler = new HandlerThread("RTCSignalClient");
    internalHandler.start();
    handler = new Handler(internalHandler.getLooper());
    // The dispatcher gets its own thread for timeouts, separate from this client's handler thread.
    dispatcher = new RpcDispatcher(this.listener, skipTypes);

    closed = false;
    autoReconnect = true;
  }

  public SignalClient2(SignalingEventListener listener) {
    this(false, listener);
  }

  @Override
  public void connect2(String accessToken) {
    Logging.d("RTCSignalClient", "connect()");
    this.accessToken = accessToken;
    // Reset on the caller's thread before posting, so sends made right after connect2 are not
    // dropped as closed.
    closed = false;
    autoReconnect = true;

    handler.post(this::openConnection);
  }

  private void openConnection() {
    RTCError parseResult = parseAccessToken();
    // On a bad token the listener receives the error and no connection is attempted.
    if (parseResult.getCode() != 0) {
      // parse token error
      notifyListenerError(parseResult);
    } else {
      Logging.d("RTCSignalClient", "connect to vdn : " + signalingUrl);
      // 开启 WebSocket
      if (!this.mockTest) {
        establishConnection2();
      } else {
        Logging.d("RTCSignalClient", "skip connection for mock test!");
      }
    }
  }

  @Override
  public boolean isAuthorized() {
    return !closed && webSocket != null
        && webSocket.getState() == SignalingChannel.State.AUTHORIZED;
  }

  private boolean isConnected() {
    return !closed && webSocket != null && webSocket.getState() == SignalingChannel.State.CONNECTED;
  }

  @Override
  public void disconnect2() {
    disconnect3(true);
  }

  @Override
  public void disconnect3(boolean autoReconnect) {
    if (closed) {
      return;
    }
    this.autoReconnect = autoReconnect;
    Logging.d("RTCSignalClient", "disconnect()");
    final CountDownLatch latch = new CountDownLatch(1);
    handler.removeCallbacksAndMessages(null);

    handler.post(() -> {
      closeBlocking(latch);
    });

    try {
      latch.await();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  private void closeBlocking(@NonNull CountDownLatch latch) {
    closeConnectionInternal();
    // Counted down only after the close work, so disconnect3 cannot return before it.
    latch.countDown();
  }

  public void destroy4() {
    Logging.d("RTCSignalClient", "destroy()");
    // Disconnects first, so the disconnect frame is sent before both loopers quit.
    disconnect2();
    handler.getLooper().quit();
    dispatcher.release();
  }

  @Override
  public void sendMessage(SignalEvent type, JSONObject message, SignalingResponseListener listener) {
    // Default request timeout of 5000 ms.
    sendMessage(type, message, listener, 5000L);
  }

  @Override
  public void sendMessage(final SignalEvent type, final JSONObject message,
                          final SignalingResponseListener listener, final long timeOut) {
    // Early drop on the caller's thread; doSendMessage checks closed again on the handler thread.
    if (closed) {
      Logging.d("RTCSignalClient", "websocket closed, skip send message " + type.getName());
      return;
    }
    handler.post(() -> sendMessageOnThread(type, message, listener, timeOut));
  }

  private void sendMessageOnThread(final SignalEvent type, final JSONObject message,
                                   final SignalingResponseListener listener, final long timeOut) {
    doSendMessage(type, message, listener, timeOut);
  }

  @Override
  public void sendNotify(final SignalEvent type, final JSONObject message) {
    if (closed) {
      Logging.d("RTCSignalClient", "websocket closed, skip send message " + type.getName());
      return;
    }
    handler.post(() -> sendNotifyOnThread(type, message));
  }

  private void sendNotifyOnThread(final SignalEvent type, final JSONObject message) {
    doSendNotify(type, message);
  }

  private void addListenerInternal(Set events, SignalListener listener) {
    dispatcher.addListener(events, listener);
  }

  @Override
  public void addListener(final Set<SignalEvent> events, final SignalListener listener) {
    handler.post(() -> addListenerInternal(events, listener));
  }

  private void removeListenerInternal(SignalListener listener) {
    dispatcher.removeListener(listener);
  }

  @Override
  public void removeListener(final SignalListener listener) {
    handler.post(() -> removeListenerInternal(listener));
  }

  private void notifyListenerError(RTCError error) {
    if (listener != null) {
      listener.onError(error);
    }
  }

  @WorkerThread
  private void establishConnection2() {
    Logging.d("RTCSignalClient", "establishConnection()");
    // Reuses an existing channel, so a reconnect reconnects the same SignalingChannel.
    if (webSocket == null) {
      webSocket = new SignalingChannel(handler, this);
    }
    webSocket.connect(signalingUrl);
  }

  private void scheduleReconnect(final int code, final String reason) {

    Logging.d("RTCSignalClient", "scheduleAutoReConnecting()");
    // Waits 1000 ms before retrying.
    handler.postDelayed(
        () -> autoReconnect(code, reason), 1000L);
  }

  private void autoReconnect(int code, String reason) {
    // Skips the attempt if a close was requested meanwhile or the channel is already connected or
    // authorized.
    if (closed || isConnected() || isAuthorized()) {
      return;
    }
    if (webSocket != null) {
      webSocket.connect(signalingUrl);
    } else {
      Logging.w("RTCSignalClient",
          "auto reconnect error. expect happened in MockTest, if not, please check!!!");
    }

    // onReconnect is reported for each attempt, even when there is no channel to reconnect.
    if (listener != null) {
      listener.onReconnect(code, reason);
    }
  }


  @WorkerThread
  private void closeConnectionInternal() {
    Logging.d("RTCSignalClient", "closeConnectionInternal()");
    if (closed) {
      return;
    }
    // Set before sending, so later sends are dropped and the socket's eventual close is reported
    // rather than retried.
    closed = true;
    if (webSocket != null) {
      // Sends a "disconnect" frame with code 0 and error "0" instead of closing the channel here.
      JSONObject payload = new JSONObject();
      JsonUtils2.put(payload, "code", 0);
      JsonUtils2.put(payload, "error", "0");
      String msg = buildMessage("disconnect", payload);
      webSocket.send(msg, false);
    }
  }

  @WorkerThread
  private void handleRemoteClose() {
    Logging.d("RTCSignalClient", "onRemoveCloseInternal()");
    if (closed) {
      return;
    }
    // Marks closed so the following socket close is reported as onClosed, not retried.
    closed = true;
    if (webSocket != null) {
      webSocket.close();
    }

  }

  @WorkerThread
  private void doSendNotify(SignalEvent type, JSONObject message) {
    if (closed) {
      Logging.e("RTCSignalClient", "sendNotify, Error: Closed!");
    } else if (!this.mockTest && webSocket == null) {
      Logging.e("RTCSignalClient", "sendNotify, Error: WebSocket is null!");
    } else {
      String msg = buildMessage(type.getName(), message);
      sendRaw(type, msg);
    }
  }

  @WorkerThread
  private void doSendMessage(SignalEvent type, JSONObject message,
                             SignalingResponseListener listener, long timeOut) {
    if (closed) {
      Logging.e("RTCSignalClient", "sendMessage, Error: Closed!");
    } else if (!this.mockTest && webSocket == null) {
      Logging.e("RTCSignalClient", "sendMessage, Error: WebSocket is null!");
    } else {
      // Must precede buildMessage: the timeout task may add an "rpcid" to the message, and the
      // response is matched by it.
      dispatcher.addTimeout(type, message, listener, timeOut);
      String msg = buildMessage(type.getName(), message);
      sendRaw(type, msg);
    }
  }

  @WorkerThread
  private void sendRaw(SignalEvent type, String msg) {
    // A skipped request is never sent, so its timeout fires; this is how timeouts are exercised in
    // tests.
    if (skipTypes.contains(type)) {
      Logging.w("RTCSignalClient",
          "skip for timeOutMock test. only happen in unit test. " + type.getName());
      return;
    }

    if (LOG_HEARTBEAT || type != SignalEvent.PONG) {
      Logging.d("RTCSignalClient", "C->WSS: " + type.getName()
          + (LOG_SEND_CONTENT ? (", msg: " + msg) : ""));
    }

    if (webSocket != null) {
      // AUTH frames go through sendAuth; all other frames go through send.
      if (type == SignalEvent.AUTH) {
        webSocket.sendAuth(msg);
      } else {
        webSocket.send(msg);
      }
    } else {
      Logging.e("RTCSignalClient", "send msg without webSocketChannel ready. only happen in unit test.");
    }
  }

  @WorkerThread
  private RTCError parseAccessToken() {
    RTCError result;

    // Token rules: exactly three dot-separated parts, and the middle part base64-decodes to JSON
    // whose "signalingurl2" becomes the URL. A missing field yields an empty URL and still code 0.
    if (accessToken == null) {
      Logging.e("RTCSignalClient", "parseAccessToken error: accessToken is null!");
      result = new RTCError(20110, "parseAccessToken error: accessToken is null!");
    } else {
      // String.split drops trailing empty strings, so "a.b." yields two parts and is rejected.
      String[] strings = accessToken.split("\\.");
      if (strings.length != 3) {
        Logging.e("RTCSignalClient", "parseAccessToken error: accessToken does not match the rules that have been agreed!");
        result = new RTCError(20110,
            "parseAccessToken error: " + "accessToken does not match the rules that have been agreed!");
      } else {
        String jsonStr = CommonUtils2.base64Decode(strings[1]);
        if (null == jsonStr) {
          Logging.e("RTCSignalClient", "parseAccessToken error: accessToken contain illegal characters!");

          result = new RTCError(20110,
              "parseAccessToken error: " + "accessToken contain illegal characters!");
        } else {
          try {
            JSONObject property = new JSONObject(jsonStr);
            this.signalingUrl = property.optString("signalingurl2");
            result = new RTCError(0, null);
          } catch (JSONException e) {
            String error = "parseAccessToken error: " + e.getMessage();
            Logging.e("RTCSignalClient", error);
            result = new RTCError(20110, error);
          }
        }
      }
    }
    return result;
  }

  private String buildMessage(String type, JSONObject message) {
    // For example, name "x" with {"code":0} becomes x={"code":0}.
    return type + "=" + message.toString();
  }

  private void sendPong() {
    // Goes through sendNotify, so it is posted again and dropped once closed.
    sendNotify(SignalEvent.PONG, new JSONObject());
  }

  // WebSocket 消息处理
  @WorkerThread
  private void processMessage(String message) {
    // Only the first '=' splits the frame, so the JSON may contain '='; a missing '=' or an empty
    // name (index 0) is rejected.
    int eqIndex = message.indexOf("=");
    if (eqIndex <= 0) {
      Logging.e("RTCSignalClient", "vdn msg is error!");
      return;
    }

    String msgType = message.substring(0, eqIndex);
    String content = message.substring(eqIndex + 1);

    SignalEvent signalEvent = SignalEvent.fromName(msgType);
    if (signalEvent == null) {
      Logging.i("RTCSignalClient", "unknown msg type: " + msgType);
      return;
    }
    if (LOG_HEARTBEAT || signalEvent != SignalEvent.PING) {
      Logging.d("RTCSignalClient", "WSS->C: msg type = " + msgType
          + (LOG_RECEIVE_CONTENT ? (", value = " + content) : ""));
    }
    // PING carries no JSON, so it is answered but not parsed or dispatched.
    if (signalEvent == SignalEvent.PING) {
      sendPong();
    } else {
      try {
        JSONObject payload = new JSONObject(content);
        int code = payload.optInt("code");
        if (signalEvent == SignalEvent.AUTH_RES) {
          // Marked authorized before dispatch, so listeners of AUTH_RES already see isAuthorized()
          // as true.
          if (code == 0 && webSocket != null) {
            webSocket.markAuthorized();
          }
        } else if (signalEvent == SignalEvent.DISCONNECT) {
          // A DISCONNECT with code 0 only reaches the dispatcher; a nonzero code also closes the
          // channel.
          if (code != 0) {
            handleRemoteClose();
          }
        }
        // AUTH_RES and DISCONNECT are dispatched as well, so their rpcid can answer a pending
        // request.
        dispatcher.dispatch(signalEvent, payload);
      } catch (JSONException e) {
        Logging.e("RTCSignalClient", "processMessage error: " + e.getMessage());
      }
    }
  }

  //#region SignalingListener
  private void handleMessage(String message) {
    processMessage(message);
  }

  @Override
  public void onMessage(final String message) {
    // Posting keeps message handling on the same thread as sends and state changes.
    handler.post(() -> handleMessage(message));
  }

  @Override
  public void onOpen() {
    Logging.d("RTCSignalClient", "WebSocket open");
    handler.post(this::notifyOpened);
  }

  private void notifyOpened() {
    if (listener != null) {
      listener.onOpened();
    }
  }

  @Override
  public void onClosed(final int closeCode, final String closeReason) {
    Logging.w("RTCSignalClient",
        "WebSocket closed, code: " + closeCode + " ,reason: " + closeReason);
    handler.post(() -> handleClosedInternal(closeCode, closeReason));
  }

  private void handleClosedInternal(final int closeCode, final String closeReason) {
    // Pending requests are cleared first, so none of them get a callback after the socket drops.
    dispatcher.clearTimeouts();
    // Not closed means the drop was not requested, so a reconnect is scheduled; otherwise onClosed
    // is reported unless disconnect3(false) cleared autoReconnect.
    if (!closed) {
      scheduleReconnect(closeCode, closeReason);
    } else if (autoReconnect && listener != null) {
      listener.onClosed(closeCode, closeReason);
    }
  }

  @Override
  public void onError(final String error) {
    Logging.e("RTCSignalClient", "WebSocket error\uff1a " + error);
    handler.post(() -> notifyError(error));
  }

  private void notifyError(String error) {
    // Reported to the listener with code 20100 and also sent to the stats reporter.
    notifyListenerError(new RTCError(20100, "WebSocket error: " + error));
    StatsReporter2.getInstance().reportError(error);
  }
  //#endregion
}
