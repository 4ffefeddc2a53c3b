/*
 * Manages the receiving WebRTC peer connection: it creates the connection through a sub-pc
 * signaling exchange, then subscribes, unsubscribes and re-subscribes remote tracks by
 * renegotiating SDP. The public entry points (addConsumers2, removeConsumers2,
 * remoteRemoveConsumers2, updateSubscribeTracks2) post their work to the shared handler. There,
 * the *Internal methods send a signal and block for its reply, ask SubRemoteSdp for a new remote
 * offer that covers every subscribed track, and then answer it. The consumers map holds successful
 * subscriptions keyed by track id and feeds every regenerated offer, the ICE restart and
 * republish. The hash set by getLastError is the connection id that incoming sub-pc events must
 * match; clearing it makes the next subscribe build a new connection.
 */
package com.qiniu.droid.rtc.transport;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.qiniu.droid.rtc.core.RTCError;
import com.qiniu.droid.rtc.signal.SignalClient;
import com.qiniu.droid.rtc.signal.SignalEvent;
import com.qiniu.droid.rtc.signal.SignalListener;
import com.qiniu.droid.rtc.track.TrackConsumer;
import com.qiniu.droid.rtc.trace.QosTraceUploader;
import com.qiniu.droid.rtc.trace.StatsReporter2;
import com.qiniu.droid.rtc.util.CommonUtils2;
import com.qiniu.droid.rtc.util.JsonUtils2;
import com.qiniu.droid.rtn.sdp.SubRemoteSdp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.FrameDecryptorImpl;
import org.webrtc.Logging;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpTransceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * Relies on the base class for the handler, signaling client, peer connection, observer and
 * reporters used below. The subscribe, unsubscribe, remote-remove and profile paths here run on
 * that handler and block on signal replies and SDP results, so they are serialized with each
 * other.
 */
public class RTCSubTransport
        extends BasePeerConnection {
    private static final String TAG = "RTCSubTransport";

    // 订阅成功的 consumers
    private Map<String, TrackConsumer> consumers;
    // 信令连接中断时，待订阅的 consumers
    private Map<String, TrackConsumer> pendingConsumers;
    /**
     * Source of every remote offer this side answers. It is filled from the sub-pc and restart
     * responses, then asked for a fresh offer each time the subscribed track set changes. It is
     * released in destroy5.
     */
    private SubRemoteSdp remoteSdp;

    /**
     * The receive stream id gets a random suffix for each instance. Both consumer maps start empty
     * and are only touched from the handler paths and overrides below.
     */
    public RTCSubTransport(SignalClient signaling,
                           TransportListener listener,
                           @NonNull String pcId,
                           @NonNull PeerConnectionFactory factory,
                           boolean statsEnable) {
        super("RTCSubTransport", signaling, listener, pcId, factory, statsEnable);

        String receiveStreamId = "receive-stream-" + CommonUtils2.nextAbsRandomLong();
        remoteSdp = new SubRemoteSdp(pcId, receiveStreamId);
        consumers = new HashMap<>();
        pendingConsumers = new HashMap<>();
    }

    @Override
    protected Set<SignalEvent> getLocalTracks() {
        // Returns a new set with exactly the two events that handleSubPcEvent acts on; any other
        // event reaching it is ignored there.
        return new HashSet<>(Arrays.asList(SignalEvent.ON_SUB_PC_DISCONNECTED, SignalEvent.ON_SUB_PC_RESTART_NOTIFY));
    }

    @Override
    public void onNotify(@NonNull SignalEvent event, JSONObject data) {
        if (isClosed()) {
            return;
        }

        // Handling is moved onto the handler so it is ordered with subscribe work. The closed
        // check is repeated inside handleSubPcEvent because the transport can close between the
        // post and the run.
        this.handler.post(() -> RTCSubTransport.this.handleSubPcEvent(data, event));
    }

    private void handleSubPcEvent(JSONObject message, SignalEvent event) {
        if (isClosed()) {
            return;
        }

        // Each event carries a pcid. An empty or mismatched one, such as a late message for a
        // connection already replaced, is logged and dropped.
        String pcId = message.optString("pcid");
        if (TextUtils.isEmpty(pcId) || !pcId.equals(getHash())) {
            Logging.w(TAG, "receive " + event.getName() + "message doesn't belong to me. only in reconnect, otherwise, please check!!!!");
            return;
        }

        if (event == SignalEvent.ON_SUB_PC_DISCONNECTED) {
            // 信令连接正常时，立即处理自动重连
            if (signaling.isConnected()) {
                // Clearing the hash before posting the reconnect makes later messages carrying the
                // old pcid fail the check above. It also makes the next connectAndAddConsumers
                // call getLastError to build a new sub-pc.
                setHash(null);
                this.handler.post(RTCSubTransport.this::handleAutoReconnect2);
            } else {
                // 断开了信令通道，等待重连后再进行处理
                Logging.w(TAG, "skip auto reconnect. waiting for signal reconnected.");
            }
        } else if (event == SignalEvent.ON_SUB_PC_RESTART_NOTIFY) {
            // The restart is posted rather than run inline, so it queues behind any subscribe work
            // already waiting on the handler.
            Logging.d(TAG, "on-subpc-restart-notify");
            // 记录远端触发的 restart 通知
            StatsReporter2.getInstance().recordRestartNotify();
            // 收到服务端的 restart 通知，重启 ice
            this.handler.post(RTCSubTransport.this::handleRestartIce2);
        }
    }

    /**
     * Shared entry point for callers, for all three retry helpers, for flushPendingSignals and for
     * republish. It returns at once; the list is read later on the handler, so it must not be
     * changed by the caller in the meantime.
     */
    public void addConsumers2(List<TrackConsumer> consumers) {
        Logging.d(TAG, "addConsumers()");
        if (isClosed()) {
            return;
        }

        this.handler.post(() -> RTCSubTransport.this.connectAndAddConsumers(consumers));
    }

    /**
     * Runs on the handler. With no hash it first calls getLastError, which builds the sub-pc. A
     * success result, or null after an interrupt, falls through to the checks below; any other
     * failure is routed by its code and stops here.
     */
    private void connectAndAddConsumers(List<TrackConsumer> consumers) {
        if (isClosed()) {
            return;
        }

        // 当 sub-pc 未连接成功或者重连连接，需要重新创建，并连接成功后会自动重新订阅
        if (!hasHash()) {
            RTCError error = getLastError(); /* 创建 sub-pc，发送 sub-pc 消息，然后返回结果 */
            if (null != error && !error.isSuccess()) {
                // Code 20102 is what applyLocalDescription returns when no connected or
                // disconnected notification arrives within 6 seconds. Such requests are handed to
                // queuePendingConsumers, which either parks them or schedules a retry.
                if (error.getCode() == 20102) {
                    Logging.w(TAG, error.toString());
                    queuePendingConsumers(consumers);
                } else if (error.getCode() == 20400 || error.getCode() == 20300) {
                    Logging.e(TAG, "sub-pc, param error, sdk dev, please check!!!!");
                    postEvent(new RTCError(20501, error.getMessage()));
                } else if (error.getCode() == 10055) {
                    Logging.w(TAG, error.toString());
                    // Code 10055 retries the whole connect-and-subscribe after 1000 ms through
                    // addConsumers2, so the closed and hash checks run again.
                    this.handler.postDelayed(() -> RTCSubTransport.this.retryAddConsumers(consumers), 1000L);
                } else {
                    this.postEvent(error);
                }

                return;
            }
        }

        // This check comes after the connection step, so an empty or null list still creates the
        // sub-pc without subscribing anything.
        if (null == consumers || consumers.isEmpty()) {
            Logging.d(TAG, "sub-tracks, skip sub empty consumers");
            return;
        }

        // Reached when getLastError returned null after an interrupt; no hash was set, so there is
        // no connection to subscribe on.
        if (!hasHash()) {
            Logging.e(TAG, "sub-tracks, skip because of failure when creating sub-pc");
            return;
        }

        // Same routing as the connection errors above, plus code 10062. Every retry branch waits
        // 1000 ms and then re-enters addConsumers2 with the same list.
        RTCError error = addConsumersInternal(consumers);
        if (null != error && !error.isSuccess()) {
            if (error.getCode() == 20102) {
                Logging.w(TAG, error.toString());
                queuePendingConsumers(consumers);
            } else if (error.getCode() == 20400 || error.getCode() == 20300) {
                Logging.e(TAG, "sub tracks, state error, sdk dev, please check!!!!");
                postEvent(new RTCError(20501, error.getMessage()));
            } else if (error.getCode() == 10055) {
                Logging.w(TAG, error.toString());
                this.handler.postDelayed(() -> RTCSubTransport.this.retryAddConsumersAfterTimeout(consumers), 1000L);
            } else if (error.getCode() == 10062) {
                Logging.w(TAG, error.toString());
                this.handler.postDelayed(() -> RTCSubTransport.this.retryAddConsumersAfterNotReady(consumers), 1000L);
            } else {
                this.postEvent(error);
            }
        }
    }

    /**
     * The three retry helpers and resubscribeAfterSignal all just call addConsumers2, so each
     * retry passes through the closed check and the connection check again.
     */
    private void retryAddConsumersAfterNotReady(@NonNull List<TrackConsumer> consumers) {
        addConsumers2(consumers);
    }

    private void retryAddConsumersAfterTimeout(@NonNull List<TrackConsumer> consumers) {
        addConsumers2(consumers);
    }

    private void retryAddConsumers(List<TrackConsumer> consumers) {
        addConsumers2(consumers);
    }

    /**
     * If signaling is down, consumers are parked by track id until flushPendingSignals replays
     * them. Ones already subscribed are skipped, and a repeated track id replaces the earlier
     * entry. Example: for [A, B] with A already in consumers, only B is parked. If signaling is
     * up, the same list is retried after 1000 ms instead.
     */
    private void queuePendingConsumers(List<TrackConsumer> consumers) {
        if (!signaling.isConnected()) {
            if (consumers != null && !consumers.isEmpty()) {
                Logging.w(TAG, "sub-pc, skip auto subscribe. add track to pending list. waiting for signal reconnected.");
                for (TrackConsumer consumer : consumers) {
                    if (!this.consumers.containsKey(consumer.getTrackId())) {
                        this.pendingConsumers.put(consumer.getTrackId(), consumer);
                    }
                }
            }
        } else {
            // 有了信令通道，再处理异常订阅
            Logging.w(TAG, "sub-pc, schedule auto reSubscribe in case signal timeout");
            this.handler.postDelayed(() -> RTCSubTransport.this.resubscribeAfterSignal(consumers), 1000L);
            if (statsListener != null) {
                // The listener hears about the list only on the retry branch. Parked consumers are
                // reported to it later, when flushPendingSignals replays them.
                statsListener.onPendingConsumers(consumers);
            }
        }
    }

    private void resubscribeAfterSignal(List<TrackConsumer> consumers) {
        addConsumers2(consumers);
    }

    /**
     * Unsubscribe entry point. The work runs later on the handler, and the passed list is changed
     * there.
     */
    public void removeConsumers2(List<TrackConsumer> consumers) {
        Logging.d(TAG, "removeConsumers()");
        if (isClosed()) {
            return;
        }

        this.handler.post(() -> RTCSubTransport.this.removePendingAndConsumers(consumers));
    }

    private void removePendingAndConsumers(List<TrackConsumer> consumers) {
        if (isClosed()) {
            return;
        }

        // Only logs; the method goes on, so pending entries can still be dropped without a
        // connection.
        if (!hasHash()) {
            Logging.e(TAG, "unsub-tracks, skip because of sub-pc hasn't established");
        }

        if (null == consumers || consumers.isEmpty()) {
            Logging.d(TAG, "unsub-tracks, skip sub empty consumers");
            return;
        }

        // Pending consumers were never subscribed, so they are taken out of both the caller's list
        // and pendingConsumers, and the observer is told directly, with no signaling. The match
        // uses the list's equals via remove.
        List<TrackConsumer> pendingList = new ArrayList<>(this.pendingConsumers.values());
        List<TrackConsumer> removedList = new ArrayList<>();
        for (TrackConsumer consumer : pendingList) {
            if (consumers.remove(consumer)) {
                this.pendingConsumers.remove(consumer.getTrackId());
                removedList.add(consumer);
            }
        }

        if (!removedList.isEmpty() && observer != null) {
            observer.onConsumersRemoved(removedList);
        }

        // If every requested consumer was only pending, no unsubscribe message is sent.
        if (consumers.isEmpty()) {
            Logging.d(TAG, "sub-tracks, skip remove sub consumers all in pending");
            return;
        }

        // A failure here is only logged; unlike the subscribe path, there is no retry and no event
        // is posted.
        RTCError error = removeConsumersInternal(consumers);
        if (null != error && !error.isSuccess()) {
            Logging.e(TAG, error.toString());
        }
    }

    /**
     * Blocks the calling thread until the handler task counts the latch down. Each return path of
     * handleRemoteRemove counts down once. An interrupt is logged and this method returns without
     * further waiting.
     */
    public void remoteRemoveConsumers2(List<TrackConsumer> consumers) {
        Logging.d(TAG, "remoteRemoveConsumers()");
        if (isClosed()) {
            return;
        }

        CountDownLatch latch = new CountDownLatch(1);
        this.handler.post(() -> RTCSubTransport.this.handleRemoteRemove(latch, consumers));
        try {
            latch.await();
        } catch (InterruptedException e) {
            Logging.e(TAG, "remoteRemoveConsumers " + e.toString());
        }
    }

    private void handleRemoteRemove(CountDownLatch latch, List<TrackConsumer> consumers) {
        if (isClosed()) {
            latch.countDown();
            return;
        }

        if (!hasHash()) {
            Logging.e(TAG, "unsub-tracks, skip because of sub-pc hasn't established");
        }

        if (null == consumers || consumers.isEmpty()) {
            Logging.d(TAG, "unsub-tracks, skip sub empty consumers");
            latch.countDown();
            return;
        }

        // Pending matches are dropped from the caller's list and the map. Unlike
        // removePendingAndConsumers, no observer callback is made for them.
        List<TrackConsumer> pendingList = new ArrayList<>(this.pendingConsumers.values());
        for (TrackConsumer consumer : pendingList) {
            if (consumers.remove(consumer)) {
                this.pendingConsumers.remove(consumer.getTrackId());
            }
        }

        if (consumers.isEmpty()) {
            Logging.d(TAG, "sub-tracks, skip remove sub consumers all in pending");
            latch.countDown();
            return;
        }

        // The remaining consumers are closed locally and the SDP is renegotiated without any
        // unsubscribe message; errors are only logged.
        RTCError error = remoteRemoveConsumersInternal(consumers);
        if (null != error && !error.isSuccess()) {
            Logging.e(TAG, error.toString());
        }

        latch.countDown();
    }

    /**
     * Profile update entry point. It changes only what the server is told about each track and
     * does not renegotiate SDP.
     */
    public void updateSubscribeTracks2(List<TrackConsumer> consumers) {
        Logging.d(TAG, "updateSubscribeTracks()");
        if (isClosed()) {
            return;
        }

        this.handler.post(() -> updateSubscribeTracksInternal(consumers));
    }

    private void updateSubscribeTracksInternal(List<TrackConsumer> consumers) {
        if (isClosed()) {
            return;
        }

        if (!hasHash()) {
            Logging.e(TAG, "updateSubscribeTracks, skip because of sub-pc hasn't established");
        }

        try {
            JSONObject params = new JSONObject();
            // Profiles are sent for the given consumers as passed. The reply is logged on error
            // and reported with its send time either way; an interrupt is printed and nothing is
            // reported.
            JsonUtils2.put(params, "tracks", TrackConsumer.toJsonArrayWithProfile(consumers, true));
            long sendTs = System.currentTimeMillis();
            AsyncResult<JSONObject> result = sendSignalAndWait(SignalEvent.SET_SUB_TRACK_PROFILE, params);
            if (result.hasError()) {
                Logging.e(TAG, "updateSubscribeTracks error: " + result.error);
            }

            StatsReporter2.getInstance().reportSetTrackProfile(sendTs, System.currentTimeMillis(), result.error, result.value);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void destroy5() {
        // The base teardown runs first, then the remote SDP builder is released.
        super.destroy5();

        remoteSdp.release();
    }

    @Override
    protected RTCError getLastError() {
        Logging.d(TAG, "createTransportInternal()");
        RTCError error = null;
        try {
            if (!createPeerConnection2()) {
                error = new RTCError(20300, "fail to create peerConnection");
                return error;
            }

            Logging.d(TAG, "sub-pc, sendSubPcMessage and TransportPolicy : " + transportPolicy.name());
            JSONObject msg = new JSONObject();
            JsonUtils2.put(msg, "fastHandshake", true);
            // Only FORCE_TCP and PREFER_UDP add a policy field; any other policy sends just
            // fastHandshake.
            switch (transportPolicy) {
                case FORCE_TCP:
                    JsonUtils2.put(msg, "policy", "forceTcp");
                    break;
                case PREFER_UDP:
                    JsonUtils2.put(msg, "policy", "preferUdp");
                    break;
                default:
                    break;
            }

            long sendTs = System.currentTimeMillis();
            AsyncResult<JSONObject> result = sendSignalAndWait(SignalEvent.SUB_PC, msg);
            long respondTs = System.currentTimeMillis();
            // Reported before the error check, so failed replies are recorded too.
            StatsReporter2.getInstance().reportSubPc(sendTs, respondTs, result.error, result.value);
            if (result.hasError()) {
                error = result.error;
                return error;
            }

            resolveIceCandidates(result.value);
            Logging.d(TAG, "sub-pc, handleSubPcResponse");
            // The pcid is required because the local description wait and all later event checks
            // match on it; without it the result is 20400.
            String pcId = result.value.optString("pcid");
            if (TextUtils.isEmpty(pcId)) {
                error = new RTCError(20400, "sub-pc, can't find pcid in response!");
                return error;
            }
            this.remoteSdp.parseSubPcResponse(result.value.toString());

            Logging.d(TAG, "sub-pc, createOfferSdp");
            // The first offer lists no tracks, so the connection is set up before any media is
            // subscribed.
            SessionDescription offer = this.remoteSdp.createOfferSdp("{\"tracks\":[]}");

            Logging.d(TAG, "sub-pc, setRemoteDescription");
            AsyncResult<Boolean> setRemoteResult = setRemoteDescription(offer);
            if (setRemoteResult.hasError()) {
                error = setRemoteResult.error;
                return error;
            }

            Logging.d(TAG, "sub-pc, createAnswer");
            AsyncResult<SessionDescription> createAnswerResult = createAnswer(createDefaultConstraints());
            if (createAnswerResult.hasError()) {
                error = createAnswerResult.error;
                return error;
            }

            Logging.d(TAG, "sub-pc, setLocalDescription");
            // Every literal "active" substring in the answer is replaced. For example,
            // "a=setup:active" becomes "a=setup:passive".
            String description = createAnswerResult.value.description.replaceAll("active", "passive");
            SessionDescription answer = new SessionDescription(createAnswerResult.value.type, description);
            // Uses applyLocalDescription rather than setLocalDescription so the call blocks until
            // the server reports this pcid connected or disconnected, or 6 seconds pass.
            AsyncResult<Boolean> setLocalResult = applyLocalDescription(answer, pcId);
            if (setLocalResult.hasError()) {
                error = setLocalResult.error;
                return error;
            }

            // 创建成功，缓存pcId，后续信令按照自动重连等均会校验该ID
            this.setHash(pcId);

            // 一切就绪，再触发事件通知
            if (this.observer != null) {
                this.observer.onTransportReady(getId());
            }

            // Code 0 counts as success for callers that test isSuccess.
            error = new RTCError(0, "sub-pc, ready.");
            return error;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Only reached after an InterruptedException, in which case the result is null.
        return error;
    }

    @Override
    protected RTCError getStateError() {
        Logging.d(TAG, "restart-ice, restartIceInternal()");
        RTCError error = null;
        try {
            if (peerConnection == null) {
                error = new RTCError(20300, "fail to get peerConnection");
                return error;
            }

            JSONObject msg = new JSONObject();
            JsonUtils2.put(msg, "pcid", getHash());
            AsyncResult<JSONObject> restartResult = sendSignalAndWait(SignalEvent.SUB_PC_RESTART, msg);
            if (restartResult.hasError()) {
                error = restartResult.error;
                return error;
            }

            Logging.d(TAG, "restart-ice, parse response");
            // The restart reply is parsed into remoteSdp before the offer is built, so the offer
            // uses the new parameters.
            remoteSdp.parseRestartResponse(restartResult.value.toString());

            Logging.d(TAG, "restart-ice, createOfferSdp");
            JSONObject tracks = new JSONObject();
            JsonUtils2.put(tracks, "tracks", TrackConsumer.toJsonArray(consumers.values()));
            SessionDescription offer = remoteSdp.createOfferSdp(tracks.toString());

            Logging.d(TAG, "restart-ice, setRemoteDescription");
            AsyncResult<Boolean> setRemoteResult = setRemoteDescription(offer);
            if (setRemoteResult.hasError()) {
                error = setRemoteResult.error;
                return error;
            }

            Logging.d(TAG, "restart-ice, createAnswer");
            AsyncResult<SessionDescription> createAnswerResult = createAnswer(createDefaultConstraints());
            if (createAnswerResult.hasError()) {
                error = createAnswerResult.error;
                return error;
            }

            Logging.d(TAG, "restart-ice, setLocalDescription");
            String description = createAnswerResult.value.description
                    .replaceAll("a=ice-options:trickle renomination", "a=ice-options:trickle"); // sub-pc 不带 renomination 特性
            SessionDescription answer = new SessionDescription(createAnswerResult.value.type, description);
            // Plain setLocalDescription is used here, so the restart does not wait for a connected
            // notification the way getLastError does.
            AsyncResult<Boolean> setLocalResult = setLocalDescription(answer);
            if (setLocalResult.hasError()) {
                error = setLocalResult.error;
                return error;
            }

            error = new RTCError(0, "sub-pc, restart ice successful.");
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return error;
    }

    @WorkerThread
    private RTCError addConsumersInternal(List<TrackConsumer> consumers) {
        Logging.d(TAG, "addConsumersInternal()");
        RTCError error = null;
        try {
            if (peerConnection == null) {
                error = new RTCError(20300, "fail to get peerConnection");
                return error;
            }

            // Deduplicates by track id, with the last entry winning. For example, [A, A', B] with
            // A and A' sharing an id sends two tracks.
            Map<String, TrackConsumer> candidates = new HashMap<>();
            for (TrackConsumer consumer : consumers) {
                candidates.put(consumer.getTrackId(), consumer);
            }

            Logging.d(TAG, "sub-tracks, sendSubTracksMessage");
            JSONObject msg = new JSONObject();
            JsonUtils2.put(msg, "tracks", TrackConsumer.toJsonArrayWithProfile(candidates.values(), true));

            long sendTs = System.currentTimeMillis();
            AsyncResult<JSONObject> subTracksResult = sendSignalAndWait(SignalEvent.SUB_TRACKS, msg);
            long respondTs = System.currentTimeMillis();
            StatsReporter2.getInstance().reportSubTracks(sendTs, respondTs, subTracksResult.error, subTracksResult.value);
            if (subTracksResult.hasError()) {
                error = subTracksResult.error;
                return error;
            }

            Logging.d(TAG, "sub-tracks, handleSubTracksResponse");
            JSONArray tracks = subTracksResult.value.optJSONArray("tracks");
            // A reply with no tracks is treated as a 20400 error, which connectAndAddConsumers
            // reports upward as 20501.
            if (null == tracks || 0 == tracks.length()) {
                error = new RTCError(20400, "sub-tracks, response empty tracks");
                return error;
            }

            List<TrackConsumer> subTracks = new ArrayList<>();
            for (int i = 0; i < tracks.length(); i++) {
                JSONObject trackInfo = tracks.optJSONObject(i);
                if (trackInfo == null) {
                    continue;
                }

                String trackId = trackInfo.optString("trackid");
                boolean status = trackInfo.optBoolean("status");
                JSONObject rtpParams = trackInfo.optJSONObject("rtpparams");

                // Reply entries whose track id was not requested are skipped.
                TrackConsumer consumer = candidates.get(trackId);
                if (consumer == null) {
                    Logging.w(TAG, "sub-tracks, can't find track in candidates");
                    continue;
                }

                // Accepted tracks enter consumers right away, before renegotiation, so a later SDP
                // failure leaves them in the map.
                if (status) {
                    consumer.setRtpParams(rtpParams);
                    subTracks.add(consumer);
                    this.consumers.put(trackId, consumer);
                } else {
                    Logging.e(TAG, "sub-tracks, status fail for track it's trackId: " + trackId);
                }
            }

            // If no track was accepted, code 0 is returned, so connectAndAddConsumers posts
            // nothing and schedules no retry.
            if (subTracks.isEmpty()) {
                error = new RTCError(0, "sub-tracks, skip for empty candidates.");
                return error;
            }

            Logging.d(TAG, "sub-tracks, createOfferSdp");
            JSONObject tracksJson = new JSONObject();
            // The offer lists all subscribed consumers, not only this batch, because each offer
            // describes the whole receive set.
            JsonUtils2.put(tracksJson, "tracks", TrackConsumer.toJsonArray(this.consumers.values()));
            SessionDescription offer = remoteSdp.createOfferSdp(tracksJson.toString());

            Logging.d(TAG, "sub-tracks, setRemoteDescription");
            AsyncResult<Boolean> setRemoteResult = setRemoteDescription(offer);
            if (setRemoteResult.hasError()) {
                error = setRemoteResult.error;
                return error;
            }

            Logging.d(TAG, "sub-tracks, createAnswer");
            AsyncResult<SessionDescription> createAnswerResult = createAnswer(createDefaultConstraints());
            if (createAnswerResult.hasError()) {
                error = createAnswerResult.error;
                return error;
            }

            Logging.d(TAG, "sub-tracks, setLocalDescription");
            AsyncResult<Boolean> setLocalResult = setLocalDescription(createAnswerResult.value);
            if (setLocalResult.hasError()) {
                error = setLocalResult.error;
                return error;
            }

            // 全部完成，触发订阅成功的回调
            if (observer != null) {
                // The observer hears only about tracks accepted in this batch, and only after the
                // local description is set.
                observer.onConsumersAdded(subTracks);
            }

            error = new RTCError(0, "sub-tracks successful.");
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return error;
    }

    @WorkerThread
    private RTCError removeConsumersInternal(List<TrackConsumer> consumers) {
        Logging.d(TAG, "removeConsumersInternal()");
        RTCError error = null;
        try {
            if (peerConnection == null) {
                error = new RTCError(20300, "fail to get peerConnection");
                return error;
            }

            Logging.d(TAG, "unsub-tracks, sendUnSubTracksMessage");
            JSONObject msg = new JSONObject();
            JsonUtils2.put(msg, "tracks", TrackConsumer.toJsonArrayWithProfile(consumers, false));

            long sendTs = System.currentTimeMillis();
            AsyncResult<JSONObject> unSubTracksResult = sendSignalAndWait(SignalEvent.UNSUB_TRACKS, msg);
            if (unSubTracksResult.hasError()) {
                // On failure the stats get the requested list; on success, further down, they get
                // only the consumers actually removed.
                StatsReporter2.getInstance().reportUnsubTracks(sendTs, System.currentTimeMillis(), consumers, unSubTracksResult.error);
                error = unSubTracksResult.error;
                return error;
            }

            Logging.d(TAG, "unsub-tracks, handleUnSubTracksResponse");
            JSONArray tracks = unSubTracksResult.value.optJSONArray("tracks");
            if (null == tracks || 0 == tracks.length()) {
                error = new RTCError(20400, "sub-tracks, response empty tracks");
                return error;
            }

            List<TrackConsumer> unSubTracks = new ArrayList<>();
            for (int i = 0; i < tracks.length(); i++) {
                JSONObject trackInfo = tracks.optJSONObject(i);
                if (trackInfo == null) {
                    continue;
                }
                String trackId = trackInfo.optString("trackid");

                // Each track is removed from the map and closed before the offer is built, so the
                // offer leaves it out. Ids that are not in the map are skipped.
                TrackConsumer consumer = this.consumers.remove(trackId);
                if (consumer == null) {
                    Logging.w(TAG, "unsub-tracks, can't find track in consumers");
                    continue;
                }
                consumer.close2();
                unSubTracks.add(consumer);
            }

            // If the reply named no known track, this returns success with no renegotiation.
            if (unSubTracks.isEmpty()) {
                error = new RTCError(0, "unsub-tracks, skip for empty closed consumers.");
                return error;
            }

            StatsReporter2.getInstance().reportUnsubTracks(sendTs, System.currentTimeMillis(), unSubTracks, unSubTracksResult.error);
            Logging.d(TAG, "unsub-tracks, createOfferSdp");
            JSONObject tracksJson = new JSONObject();
            JsonUtils2.put(tracksJson, "tracks", TrackConsumer.toJsonArray(this.consumers.values()));
            SessionDescription offer = remoteSdp.createOfferSdp(tracksJson.toString());

            Logging.d(TAG, "unsub-tracks, setRemoteDescription");
            AsyncResult<Boolean> setRemoteResult = setRemoteDescription(offer);
            if (setRemoteResult.hasError()) {
                error = setRemoteResult.error;
                return error;
            }

            Logging.d(TAG, "unsub-tracks, createAnswer");
            AsyncResult<SessionDescription> createAnswerResult = createAnswer(createDefaultConstraints());
            if (createAnswerResult.hasError()) {
                error = createAnswerResult.error;
                return error;
            }

            Logging.d(TAG, "unsub-tracks, setLocalDescription");
            AsyncResult<Boolean> setLocalResult = setLocalDescription(createAnswerResult.value);
            if (setLocalResult.hasError()) {
                error = setLocalResult.error;
                return error;
            }

            // The observer is notified only after the new local description is set.
            if (observer != null) {
                observer.onConsumersRemoved(unSubTracks);
            }

            error = new RTCError(0, "unsub-tracks successful.");
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return error;
    }

    @WorkerThread
    private RTCError remoteRemoveConsumersInternal(List<TrackConsumer> consumers) {
        Logging.d(TAG, "remoteRemoveConsumersInternal()");
        RTCError error = null;
        try {
            if (peerConnection == null) {
                error = new RTCError(20300, "fail to get peerConnection");
                return error;
            }

            List<TrackConsumer> unSubTracks = new ArrayList<>();
            for (int i = 0; i < consumers.size(); i++) {
                String trackId = consumers.get(i).getTrackId();
                TrackConsumer consumer = this.consumers.remove(trackId);
                if (consumer == null) {
                    Logging.w(TAG, "remote-unsub-tracks, can't find track in consumers");
                    continue;
                }
                consumer.remoteClose2();
                unSubTracks.add(consumer);
            }

            // If none of the ids were subscribed, there is nothing to renegotiate.
            if (unSubTracks.isEmpty()) {
                error = new RTCError(0, "unsub-tracks, skip for empty closed consumers.");
                return error;
            }

            Logging.d(TAG, "remote-unsub-tracks, createOfferSdp");
            JSONObject tracksJson = new JSONObject();
            JsonUtils2.put(tracksJson, "tracks", TrackConsumer.toJsonArray(this.consumers.values()));
            SessionDescription offer = remoteSdp.createOfferSdp(tracksJson.toString());

            Logging.d(TAG, "remote-unsub-tracks, setRemoteDescription");
            AsyncResult<Boolean> setRemoteResult = setRemoteDescription(offer);
            if (setRemoteResult.hasError()) {
                error = setRemoteResult.error;
                return error;
            }

            Logging.d(TAG, "remote-unsub-tracks, createAnswer");
            AsyncResult<SessionDescription> createAnswerResult = createAnswer(createDefaultConstraints());
            if (createAnswerResult.hasError()) {
                error = createAnswerResult.error;
                return error;
            }

            Logging.d(TAG, "remote-unsub-tracks, setLocalDescription");
            AsyncResult<Boolean> setLocalResult = setLocalDescription(createAnswerResult.value);
            if (setLocalResult.hasError()) {
                error = setLocalResult.error;
                return error;
            }

            error = new RTCError(0, "remote-unsub-tracks remote successful.");
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return error;
    }

    @Override
    protected void releaseResources() {
        Logging.d(TAG, "closeTransportInternal()");
        if (TextUtils.isEmpty(getHash())) {
            Logging.w(TAG, "closeTransportInternal(), transport Id empty, no need to send msg!");
            return;
        }

        JSONObject message = new JSONObject();
        JsonUtils2.put(message, "pcid", getHash());
        // Sent without waiting for a reply; the subscribed map is cleared right after.
        signaling.sendEvent(SignalEvent.SUB_PC_CLOSE, message);

        // remove consumers
        consumers.clear();
    }

    @Override
    protected void flushPendingSignals() {
        if (!pendingConsumers.isEmpty()) {
            List<TrackConsumer> candidates = new ArrayList<>(pendingConsumers.values());
            Logging.d(TAG, "handlePendingTracks(), recover pending consumers");
            addConsumers2(candidates);
            pendingConsumers.clear();
            if (statsListener != null) {
                statsListener.onPendingConsumers(candidates);
            }
        }
    }

    /**
     * Re-subscribes every consumer in the map after reconnect; addConsumersInternal puts each one
     * back under the same id.
     */
    @Override
    protected void republish() {
        // Snapshot of the map, because addConsumers2 reads the list later while
        // addConsumersInternal writes the same map.
        List<TrackConsumer> candidates = new ArrayList<>(this.consumers.values());
        if (!candidates.isEmpty()) {
            Logging.d(TAG, "autoReconnectInternal(), recover subscribed tracks");
            addConsumers2(candidates);
        }
    }

    @Override
    public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {
        MediaStreamTrack track = rtpReceiver.track();
        if (null == track) {
            return;
        }

        Logging.d(TAG, "onAddTrack() :" + track.id());
        TrackConsumer consumer = consumers.get(track.id());
        if (consumer != null) {
            consumer.bindTrack(track);
            // Only audio receivers get a frame decryptor built from the consumer; video receivers
            // are left as they are.
            if (track.kind().equals("audio")) {
                FrameDecryptorImpl frameDecrypter = new FrameDecryptorImpl(consumer);
                rtpReceiver.setFrameDecryptor(frameDecrypter);
            }
            if (observer != null) {
                observer.onTrackAdded(consumer.getUserId(), track);
            }
        } else {
            Logging.w(TAG, "sub-tracks, can't find audio consumer when onAddStream");
        }

        // The addTrack event is reported even when no consumer matched this track id.
        if (eventReporter != null) {
            eventReporter.reportRaw("addTrack", getId(), System.currentTimeMillis(),
                    QosTraceUploader.describeStreams(track.id(), mediaStreams));
        }
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
        super.onIceConnectionChange(iceConnectionState);
        // The ICE state is reported together with the current hash, so it can be matched to a
        // connection.
        StatsReporter2.getInstance().reportIceState(false, iceConnectionState.ordinal(), iceConnectionState.name(), getHash());
    }

    /**
     * Intentionally empty; track arrival is handled in onAddTrack.
     */
    @Override
    public void onTrack(RtpTransceiver transceiver) {
        // do nothing
    }

    @Override
    public void onRemoveStream(MediaStream mediaStream) {
        super.onRemoveStream(mediaStream);

        // The stream removal is reported after the base handling runs.
        if (eventReporter != null) {
            eventReporter.reportRaw("removeTrack", getId(), System.currentTimeMillis(),
                    QosTraceUploader.describeStream(mediaStream));
        }
    }

    @WorkerThread
    private AsyncResult<Boolean> applyLocalDescription(final SessionDescription answer, final String pcId)
            throws InterruptedException {

        if (eventReporter != null) {
            eventReporter.reportQuoted("setLocalDescription", getId(), System.currentTimeMillis(), QosTraceUploader.describeSdp(answer));
        }

        CountDownLatch latch = new CountDownLatch(1);
        final AsyncResult<Boolean> result = new AsyncResult<>();

        // 监听sub-pc事件，并调用sdk的信令通道
        SignalListener signalListener = (event, message) -> RTCSubTransport.onSubPcEvent(pcId, result, latch, event, message);
        List<SignalEvent> events = Arrays.asList(SignalEvent.ON_SUB_PC_CONNECTED, SignalEvent.ON_SUB_PC_DISCONNECTED);
        // The listener is registered before the description is set, so a fast notification cannot
        // arrive before anyone is listening.
        signaling.addListener(new HashSet<>(events), signalListener);

        // 注意：
        // 设置 Local sdp 或许是一个阻塞操作，需要等待服务端返回 sub—pc 通知后才会返回
        // 这里的方案通过监听信令的 sub—pc 消息，等待 sub—pc 连接成功，继而返回结果
        peerConnection.setLocalDescription(new SdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
            }

            @Override
            public void onCreateFailure(String s) {
            }

            // Success alone does not release the latch; the result still comes from the signaling
            // notification.
            @Override
            public void onSetSuccess() {
                Logging.d(TAG, "sub-pc, setRemoteDescription success");
                if (eventReporter != null) {
                    eventReporter.reportQuoted("setLocalDescriptionOnSuccess", getId(), System.currentTimeMillis(), "");
                }
            }

            @Override
            public void onSetFailure(String s) {
                // A set failure ends the wait at once with code 20300.
                result.error = new RTCError(20300, s);
                latch.countDown();
            }
        }, answer); // Use this session description as the local description for the local peerConnection

        // 等待 sub-pc 状态结果, 如果超时，也認為是超时
        try {
            // The await result is ignored; a timeout is instead detected below when neither field
            // has been set.
            latch.await(6000L, TimeUnit.MILLISECONDS);
        } finally {
            // The listener is removed even when the wait is interrupted, so no later event can
            // write to this result.
            signaling.removeListener(signalListener);
        }

        // If no notification arrives within 6 seconds, both fields are null and the result becomes
        // 20102. connectAndAddConsumers then parks the consumers or retries them.
        if (result.value == null && result.error == null) {
            result.error = new RTCError(20102, "no sub-pc notification");
        }

        return result;
    }

    /**
     * Static, so it uses only the objects passed in. Either event releases the wait for a matching
     * pcid: connected sets the value to true, and disconnected sets a 20300 error.
     */
    private static void onSubPcEvent(String pcId, AsyncResult<Boolean> result, CountDownLatch latch,
                                     SignalEvent event, JSONObject message) {

        String thisPcId = message.optString("pcid");
        if (!TextUtils.isEmpty(thisPcId) && thisPcId.equals(pcId)) {
            Logging.d(TAG, "sub-pc, " + event.getName());
            if (event == SignalEvent.ON_SUB_PC_CONNECTED) {
                result.value = true;
            } else {
                result.error = new RTCError(20300, "sub-pc, " + event.getName());
            }

            latch.countDown();
        } else {
            // 出现了问题, 其他pc的断开回调消息传给了当前pc
            Logging.e(TAG, "sub-pc, receive message doesn't belong to me.");
        }
    }

    @Override
    void pollStats() {
        // Stats need both a live peer connection and an observer; the request covers a snapshot of
        // the subscribed consumers.
        if (peerConnection == null || observer == null) {
            return;
        }

        requestStats(new ArrayList<>(consumers.values()));
    }
}
