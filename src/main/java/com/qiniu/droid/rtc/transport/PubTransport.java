/*
 * Publishes local media tracks over one WebRTC peer connection, the pub-pc, and negotiates each
 * change with a signal server. The public add, remove and mute calls only post work to the
 * inherited handler. There the private methods run blocking steps: offer and answer, then a
 * sendSignalAndWait round trip. The pub-pc is created lazily: when no pcid is held,
 * publishProducers calls getLastError, and on success that method stores the server's pcid with
 * setHash. Two maps keyed by local id are the shared state: publishedProducers holds tracks the
 * server accepted, and pendingProducers holds tracks parked while signaling is down until
 * flushPendingSignals replays them.
 */
package com.qiniu.droid.rtc.transport;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.qiniu.droid.rtc.QNTrackKind;
import com.qiniu.droid.rtc.QNTrackProfile;
import com.qiniu.droid.rtc.core.RTCError;
import com.qiniu.droid.rtc.signal.SignalEvent;
import com.qiniu.droid.rtc.signal.SignalListener;
import com.qiniu.droid.rtc.signal.SignalClient;
import com.qiniu.droid.rtc.trace.QosTraceUploader;
import com.qiniu.droid.rtc.trace.StatsReporter2;
import com.qiniu.droid.rtc.track.EncodingProfile;
import com.qiniu.droid.rtc.track.TrackProducer;
import com.qiniu.droid.rtc.util.JsonUtils2;
import com.qiniu.droid.rtn.sdp.PubRemoteSdp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.FrameEncryptorImpl;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpParameters;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpSender;
import org.webrtc.RtpTransceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * Fills in BasePeerConnection's hooks for the publishing side: creation in getLastError, ICE
 * restart in getStateError, closing in releaseResources, and recovery in flushPendingSignals and
 * republish.
 */
public class PubTransport extends BasePeerConnection {
    private static final String TAG = "RTCPubTransport";
    /**
     * Builds the remote answer on the client side from the local offer SDP and the server's pub-pc
     * or restart reply, through createAnswer or createAnswerFromSdp.
     */
    private PubRemoteSdp remoteSdp;
    /**
     * Producers the server confirmed with status true and a trackid, keyed by local id; the same
     * local id is matched against sender ids to find each track's RtpSender. releaseResources
     * empties it only when a pcid is held.
     */
    private Map<String, TrackProducer> publishedProducers;
    /**
     * Producers parked by addPendingProducers while the signal client is disconnected, keyed by
     * local id; an entry is only added when its local id is not already in publishedProducers.
     */
    private Map<String, TrackProducer> pendingProducers;

    public PubTransport(SignalClient signaling, TransportListener listener, @NonNull String id,
                        @NonNull PeerConnectionFactory factory, boolean statsEnabled) {
        super(TAG, signaling, listener, id, factory, statsEnabled);
        this.remoteSdp = new PubRemoteSdp(id);
        this.publishedProducers = new HashMap();
        this.pendingProducers = new HashMap();
    }

    /**
     * Builds constraints for an offer that only sends: each kind being published gets its
     * OfferToReceive flag set to false, and simulcast asks for three layers. Example: (true,
     * false, true) yields mandatory OfferToReceiveAudio=false and googNumSimulcastLayers=3, plus
     * the optional DtlsSrtpKeyAgreement=true that every call adds.
     */
    private static MediaConstraints createConstraints(boolean hasAudio, boolean hasVideo, boolean simulcast) {
        MediaConstraints constraints = new MediaConstraints();
        if (hasAudio) {
            constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "false"));
        }

        if (hasVideo) {
            constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "false"));
        }

        if (simulcast) {
            constraints.mandatory.add(new MediaConstraints.KeyValuePair("googNumSimulcastLayers", Integer.toString(3)));
        }

        constraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
        return constraints;
    }

    @Override
    protected void destroy5() {
        // Base teardown runs before the remote SDP builder is reset, so the builder holds no offer
        // or response from this pub-pc afterwards.
        super.destroy5();
        this.remoteSdp.reset();
    }

    /**
     * The pub-pc offers with receive turned off, so tracks arriving from the remote side are not
     * handled here.
     */
    @Override
    public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {
        // ignore
    }

    /**
     * Returns the live values view of the HashMap, not a copy, so later publish and unpublish
     * steps show through it.
     */
    public Collection<TrackProducer> getPublishedProducers() {
        return this.publishedProducers.values();
    }

    /**
     * Lists the two notifications that handlePubPcEvent acts on: the pub-pc disconnect and the
     * server's restart request.
     */
    @Override
    @NonNull
    protected Set<SignalEvent> getLocalTracks() {
        return new HashSet<>(Arrays.asList(SignalEvent.ON_PUB_PC_DISCONNECTED, SignalEvent.ON_PUB_PC_RESTART_NOTIFY));
    }

    @Override
    public void onNotify(@NonNull SignalEvent event, JSONObject msg) {
        if (!this.isClosed()) {
            handler.post(() -> PubTransport.this.handlePubPcEvent(msg, event));
        }
    }

    /**
     * Acts only when the message's pcid equals the stored hash. A mismatch is logged and dropped,
     * and so is any message while the hash is null, for example after a disconnect has cleared it.
     */
    private void handlePubPcEvent(JSONObject msg, SignalEvent event) {
        if (!this.isClosed()) {
            String pcid = msg.optString("pcid");
            if (!TextUtils.isEmpty(pcid) && pcid.equals(this.getHash())) {
                if (event == SignalEvent.ON_PUB_PC_DISCONNECTED) {
                    if (this.signaling.isConnected()) {
                        // Clearing the hash first makes later messages for the old pcid fall into
                        // the mismatch branch, and the next publishProducers run sees no hash and
                        // calls getLastError to build a new pub-pc.
                        this.setHash((String) null);
                        handler.post(this::handleAutoReconnect2);
                    } else {
                        // With the signal client disconnected no reconnect task is posted and the
                        // hash is kept.
                        Logging.w("RTCPubTransport", "skip auto reconnect. waiting for signal reconnected.");
                    }
                } else if (event == SignalEvent.ON_PUB_PC_RESTART_NOTIFY) {
                    Logging.d("RTCPubTransport", "on-pubpc-restart-notify");
                    StatsReporter2.getInstance().reportPubPcRestartNotify();
                    // The restart is counted in stats before the restart task is queued on the
                    // handler.
                    handler.post(this::handleRestartIce2);
                }

            } else {
                Logging.w("RTCPubTransport", "receive " + event.describe() + " message doesn't belong to me. only in reconnect, otherwise, please check!!!!");
            }
        }
    }

    /**
     * Publishes with postEvent true, so newly accepted producers reach the observer's onPublished.
     */
    public void addProducers3(List<TrackProducer> producers) {
        this.addProducers2(producers, true);
    }

    /**
     * postEvent false is what republish uses, so re-adding producers that were already published
     * does not fire onPublished again; the flag travels unchanged through the delayed retries
     * below.
     */
    public void addProducers2(List<TrackProducer> producer, boolean postEvent) {
        Logging.d("RTCPubTransport", "addProducers()");
        if (!this.isClosed()) {
            handler.post(() -> PubTransport.this.publishProducers(producer, postEvent));
        }
    }

    /**
     * Ensures a pub-pc exists before any track is added. With no hash, getLastError creates it and
     * its result is sorted by code. A null or successful result falls through to publishing.
     */
    private void publishProducers(List producers, boolean postEvent) {
        RTCError error;
        if (!this.isClosed()) {
            if (!this.hasHash()) {
                error = this.getLastError();
                if (error != null && !error.isSuccess()) {
                    // 20102 is the code waitForRemoteDescription sets when no connected
                    // notification arrives within 6 s; the producers are parked or, with signaling
                    // up, rescheduled by addPendingProducers.
                    if (error.getCode() == 20102) {
                        Logging.w("RTCPubTransport", error.toString());
                        this.addPendingProducers(producers);
                        return;
                    }

                    // Here 20300, 10053 and 20400 become a 20500 error and 10052 and 10055 retry
                    // the whole call after 1 s. Any other failure is posted as is, and the
                    // producers are neither parked nor published.
                    if (error.getCode() != 20300 && error.getCode() != 10053 && error.getCode() != 20400) {
                        if (error.getCode() == 10052 || error.getCode() == 10055) {
                            Logging.w("RTCPubTransport", error.toString());
                            handler.postDelayed(() -> PubTransport.this.addProducers2(producers, postEvent), 1000L);
                            return;
                        }

                        this.postEvent(error);
                        return;
                    }

                    Logging.e("RTCPubTransport", "pub-pc, param error, sdk dev, please check!!!!");
                    this.postEvent(new RTCError(20500, error.getMessage()));
                    return;
                }
            }

            if (producers != null && !producers.isEmpty()) {
                // This check only fails when getLastError returned null without storing a hash,
                // which happens when its waits are interrupted.
                if (!this.hasHash()) {
                    Logging.e("RTCPubTransport", "pub-tracks, skip because of failure when creating pub-pc");
                    return;
                }

                // On failure, recoverPeerConnection removes the senders this attempt added before
                // the code is examined, so no sender is left for a track the server never
                // accepted.
                error = this.addProducersInternal(producers, postEvent);
                if (error != null && !error.isSuccess()) {
                    this.recoverPeerConnection(producers);
                    // 20102 parks the producers. 10063, and also 20300, 10051, 10053 and 20400,
                    // call onPublishFailed and post 20500. 10052 and 10055 retry after 1 s with the
                    // same postEvent. 10061 retries after 1 s through recoverAddProducers.
                    // Anything else calls onPublishFailed and posts the error as is. The 10061
                    // retry re-enters through addProducers3, so postEvent is true.
                    if (error.getCode() == 20102) {
                        Logging.w("RTCPubTransport", error.toString());
                        this.addPendingProducers(producers);
                    } else if (error.getCode() == 10063) {
                        Logging.e("RTCPubTransport", "pub-tracks, state error, sdk user, please check!!!!");
                        if (this.observer != null) {
                            this.observer.onPublishFailed(producers);
                        }

                        this.postEvent(new RTCError(20500, error.getMessage()));
                    } else if (error.getCode() != 20300 && error.getCode() != 10051 && error.getCode() != 10053 && error.getCode() != 20400) {
                        if (error.getCode() != 10052 && error.getCode() != 10055) {
                            if (error.getCode() == 10061) {
                                Logging.w("RTCPubTransport", error.toString());
                                handler.postDelayed(() -> PubTransport.this.recoverAddProducers(producers), 1000L);
                            } else {
                                if (this.observer != null) {
                                    this.observer.onPublishFailed(producers);
                                }

                                this.postEvent(error);
                            }
                        } else {
                            Logging.w("RTCPubTransport", error.toString());
                            handler.postDelayed(() -> PubTransport.this.addProducers2(producers, postEvent), 1000L);
                        }
                    } else {
                        Logging.e("RTCPubTransport", "pub-tracks, state error, sdk dev, please check!!!!");
                        if (this.observer != null) {
                            this.observer.onPublishFailed(producers);
                        }

                        this.postEvent(new RTCError(20500, error.getMessage()));
                    }
                }

            } else {
                // A null or empty list is only logged; no pub-pc is created for it beyond the hash
                // check above.
                Logging.d("RTCPubTransport", "pub-tracks, skip pub empty producers");
            }
        }
    }

    /**
     * Re-enters the publish path with postEvent true.
     */
    private void retryAddProducers(List producers) {
        this.addProducers3(producers);
    }

    /**
     * Re-enters the publish path with postEvent true.
     */
    private void reconnectAddProducers(List producers) {
        this.addProducers3(producers);
    }

    /**
     * Target of the 1 s delayed retry for code 10061; it goes back through addProducers3, so the
     * retry reports to onPublished.
     */
    private void recoverAddProducers(List producers) {
        this.addProducers3(producers);
    }

    /**
     * Handles a 20102 result. With signaling down, producers not yet published are parked by local
     * id for flushPendingSignals to replay. With signaling up, a full republish is scheduled after
     * 1 s and the stats listener is told these tracks are retried. A null or empty list parks
     * nothing.
     */
    private void addPendingProducers(List<TrackProducer> producers) {
        if (!this.signaling.isConnected()) {
            if (producers != null && !producers.isEmpty()) {
                Logging.w("RTCPubTransport", "pub-pc, skip auto publish. add track to pending list. waiting for signal reconnected.");
                Iterator iterator = producers.iterator();

                while (iterator.hasNext()) {
                    TrackProducer producer = (TrackProducer) iterator.next();
                    // Skips producers already published, so the replay in flushPendingSignals
                    // cannot publish them a second time.
                    if (!this.publishedProducers.containsKey(producer.getLocalId())) {
                        this.pendingProducers.put(producer.getLocalId(), producer);
                    }
                }
            }
        } else {
            Logging.w("RTCPubTransport", "pub-pc, schedule auto rePublish in case signal timeout");
            // The delay gives the signal path time before the retry; each retry that again ends in
            // 20102 schedules another one while signaling stays connected.
            handler.postDelayed(() -> PubTransport.this.republishProducers(producers), 1000L);
            if (this.statsListener != null) {
                this.statsListener.onTracksRetry(producers);
            }
        }
    }

    /**
     * Target of the delayed republish; postEvent is true, whatever the first attempt used.
     */
    private void republishProducers(List producers) {
        this.addProducers3(producers);
    }

    /**
     * The caller's list is edited in place by removeProducersInternal, which takes out the
     * producers that were still pending.
     */
    public void removeProducers2(List<TrackProducer> producers) {
        Logging.d("RTCPubTransport", "removeProducers()");
        if (!this.isClosed()) {
            handler.post(() -> PubTransport.this.removeProducersInternal(producers));
        }
    }

    /**
     * Works in two stages. Producers still parked in pendingProducers are dropped locally with no
     * signaling and reported through onUnpublished; the rest go to unpublishProducers. Example:
     * for [A, B] with A pending, A leaves the list and the pending map, onUnpublished([A]) fires,
     * then unpublishProducers([B]) runs.
     */
    private void removeProducersInternal(List producers) {
        if (!this.isClosed()) {
            if (producers != null && !producers.isEmpty()) {
                // Iterates a copy of the pending values, because the loop removes entries from
                // pendingProducers and iterating its live view would throw
                // ConcurrentModificationException.
                List all = new ArrayList(this.pendingProducers.values());
                List removed = new ArrayList();
                Iterator iterator = all.iterator();

                while (iterator.hasNext()) {
                    TrackProducer p = (TrackProducer) iterator.next();
                    // List.remove matches by equals and removes one occurrence, so both the
                    // caller's list and the pending map shrink together.
                    if (producers.remove(p)) {
                        this.pendingProducers.remove(p.getLocalId());
                        removed.add(p);
                    }
                }

                if (!removed.isEmpty() && this.observer != null) {
                    this.observer.onUnpublished(removed);
                }

                if (producers.isEmpty()) {
                    Logging.d("RTCPubTransport", "pub-tracks, skip remove pub producers all in pending");
                } else {
                    RTCError error = this.unpublishProducers(producers);
                    if (error != null && !error.isSuccess()) {
                        Logging.e("RTCPubTransport", error.toString());
                        // On 20102 the server step is taken as done anyway: each producer leaves
                        // publishedProducers, loses its sender and is reported unpublished, with
                        // no new offer made. Other failure codes are only logged.
                        if (error.getCode() == 20102) {
                            removed = new ArrayList();
                            Iterator producerIterator = producers.iterator();

                            while (producerIterator.hasNext()) {
                                TrackProducer producer = (TrackProducer) producerIterator.next();
                                this.publishedProducers.remove(producer.getLocalId());
                                RtpSender rtpSender = this.findRtpSender(this.peerConnection.getSenders(), producer.getLocalId());
                                if (rtpSender != null) {
                                    this.peerConnection.removeTrack(rtpSender);
                                } else {
                                    Logging.w("RTCPubTransport", "can't find rtpSender for " + producer.getLocalId());
                                }

                                removed.add(producer);
                            }

                            if (this.observer != null) {
                                this.observer.onUnpublished(removed);
                            }
                        }
                    }
                }

            } else {
                Logging.d("RTCPubTransport", "pub-tracks, skip remove pub empty producers");
            }
        }
    }

    /**
     * Like removal, the mute task edits the caller's list in place.
     */
    public void muteProducers2(List<TrackProducer> producers) {
        Logging.d("RTCPubTransport", "muteProducers()");
        if (!this.isClosed()) {
            handler.post(() -> PubTransport.this.muteProducersInternal(producers));
        }
    }

    /**
     * Producers still pending are paused or resumed locally from their own isMuted flag and taken
     * out of the list. Only the remaining ones are sent to the server by sendMuteNotify, and
     * nothing is sent when every producer was pending.
     */
    private void muteProducersInternal(List producers) {
        if (!this.isClosed()) {
            if (producers != null && !producers.isEmpty()) {
                List all = new ArrayList(this.pendingProducers.values());
                Iterator iterator = all.iterator();

                while (iterator.hasNext()) {
                    TrackProducer producer = (TrackProducer) iterator.next();
                    if (producers.remove(producer)) {
                        if (producer.isMuted()) {
                            producer.pause2();
                        } else {
                            producer.resume2();
                        }
                    }
                }

                if (producers.isEmpty()) {
                    Logging.d("RTCPubTransport", "mute-tracks, skip mute producers all in pending");
                } else {
                    this.sendMuteNotify(producers);
                }

            } else {
                Logging.d("RTCPubTransport", "mute-tracks, skip mute empty producers");
            }
        }
    }

    @Override
    void postEvent(RTCError error) {
        Logging.e("RTCPubTransport", error.toString());
        if (!isClosed()) {
            handler.post(() -> PubTransport.this.deliverEvent(error));
        }
    }

    /**
     * Closed state is checked again because the transport may close between posting and delivery.
     */
    private void deliverEvent(RTCError error) {
        if (!isClosed() && observer != null) {
            observer.onError(error);
        }
    }

    @Override
    protected RTCError getLastError() {
        Logging.d("RTCPubTransport", "pub-pc, createTransportInternal()");
        RTCError error = null;
        try {
            String pcid;
            if (!this.createPeerConnection2()) {
                error = new RTCError(20300, "fail to create peerConnection");
            } else {
                Logging.d("RTCPubTransport", "pub-pc, createOffer");
                AsyncResult createSdpResult = this.createOffer(createDefaultConstraints());
                if (createSdpResult.hasError()) {
                    error = createSdpResult.error;
                } else {
                    Logging.d("RTCPubTransport", "pub-pc, setLocalDescription");
                    AsyncResult rs = this.setLocalDescription((SessionDescription) createSdpResult.value);
                    if (rs.hasError()) {
                        error = rs.error;
                    } else {
                        String pcMsg = ((SessionDescription) createSdpResult.value).description;
                        // The offer SDP is handed to the builder before the server reply is, and
                        // createAnswer below runs only after both are set.
                        this.remoteSdp.setSdp(pcMsg);
                        Logging.d("RTCPubTransport", "pub-pc, sendPubPcMessage and TransportPolicy : " + this.transportPolicy.name());
                        JSONObject result = new JSONObject();
                        JsonUtils2.put(result, "sdp", pcMsg);
                        // Only FORCE_TCP and PREFER_UDP add a policy field; any other policy sends
                        // the SDP alone.
                        switch (this.transportPolicy) {
                            case FORCE_TCP:
                                JsonUtils2.put(result, "policy", "forceTcp");
                                break;
                            case PREFER_UDP:
                                JsonUtils2.put(result, "policy", "preferUdp");
                        }

                        long start = System.currentTimeMillis();
                        rs = this.sendSignalAndWait(SignalEvent.PUB_PC, result);
                        // Timing is reported before the result is checked, so failed requests are
                        // counted too.
                        StatsReporter2.getInstance().reportPubPc(start, System.currentTimeMillis(), null, rs.error, (JSONObject) rs.value);
                        if (rs.hasError()) {
                            error = rs.error;
                        } else {
                            this.resolveIceCandidates((JSONObject) rs.value);
                            Logging.d("RTCPubTransport", "pub-pc, handlerPubPcResponse : " + ((JSONObject) rs.value).toString());
                            pcid = ((JSONObject) rs.value).optString("pcid");
                            // A reply without a pcid leaves nothing to match notifications or a
                            // close message against, so it counts as 20400.
                            if (TextUtils.isEmpty(pcid)) {
                                error = new RTCError(20400, "pub-pc, can't find pcid in response!");
                            } else {
                                this.remoteSdp.setResponse(((JSONObject) rs.value).toString());
                                Logging.d("RTCPubTransport", "pub-pc, create answer");
                                SessionDescription answer = this.remoteSdp.createAnswer();
                                Logging.d("RTCPubTransport", "pub-pc, setRemoteDescription");
                                // This first answer goes through applyBitrateConstraints with a
                                // null producer collection, while later renegotiations pass the
                                // producers.
                                AsyncResult rs2 = this.waitForRemoteDescription(this.applyBitrateConstraints(answer, null), pcid);
                                if (rs2.hasError()) {
                                    error = rs2.error;
                                } else {
                                    // Stored only after the connected notification; from now on
                                    // handlePubPcEvent accepts messages for this pcid and
                                    // releaseResources sends a close for it.
                                    this.setHash(pcid);
                                    if (this.observer != null) {
                                        this.observer.onReady(this.getId());
                                    }

                                    error = new RTCError(0, "pub-pc, ready.");
                                }
                            }
                        }
                    }
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return error;
    }

    @Override
    protected RTCError getStateError() {
        Logging.d("RTCPubTransport", "restart-ice, restartIceInternal()");
        RTCError error = null;

        try {
            if (this.peerConnection == null) {
                error = new RTCError(20300, "fail to get peerConnection");
            } else {
                JSONObject result = new JSONObject();
                JsonUtils2.put(result, "pcid", this.getHash());
                AsyncResult rs = this.sendSignalAndWait(SignalEvent.PUB_PC_RESTART, result);
                if (rs.hasError()) {
                    error = rs.error;
                } else {
                    Logging.d("RTCPubTransport", "restart-ice, parse response");
                    this.remoteSdp.setRestartResponse(((JSONObject) rs.value).toString());

                    boolean hasAudio;
                    boolean hasVideo;
                    boolean simulcast;
                    MediaConstraints constraints;
                    // With nothing published the default constraints are used. Otherwise the kind
                    // flags come from the published producers, and simulcast comes from the video
                    // producer visited last in HashMap order.
                    if (this.publishedProducers.isEmpty()) {
                        constraints = this.createDefaultConstraints();
                    } else {
                        hasAudio = false;
                        hasVideo = false;
                        simulcast = false;
                        Iterator iterator = this.publishedProducers.values().iterator();

                        while (iterator.hasNext()) {
                            TrackProducer p = (TrackProducer) iterator.next();
                            if (QNTrackKind.AUDIO.equals(p.getTrackKind())) {
                                hasAudio = true;
                            } else if (QNTrackKind.VIDEO.equals(p.getTrackKind())) {
                                simulcast = p.isMultiStreamEnabled();
                                hasVideo = true;
                            }
                        }

                        constraints = createConstraints(hasAudio, hasVideo, simulcast);
                    }

                    Logging.d("RTCPubTransport", "restart-ice, createOffer");
                    // Added after either branch, so every restart offer requests new ICE
                    // credentials.
                    constraints.mandatory.add(new MediaConstraints.KeyValuePair("IceRestart", "true"));
                    rs = this.createOffer(constraints);
                    if (rs.hasError()) {
                        error = rs.error;
                    } else {
                        Logging.d("RTCPubTransport", "restart-ice, setLocalDescription");
                        AsyncResult rs2 = this.setLocalDescription((SessionDescription) rs.value);
                        if (rs2.hasError()) {
                            error = rs2.error;
                        } else {
                            Logging.d("RTCPubTransport", "restart-ice, create answer");
                            // The answer is built from the fresh restart offer and the stored
                            // restart reply, and bitrates are applied over all published
                            // producers.
                            SessionDescription answer = this.remoteSdp.createAnswerFromSdp(((SessionDescription) rs.value).description);
                            Logging.d("RTCPubTransport", "restart-ice, setRemoteDescription");
                            rs2 = this.setRemoteDescription(this.applyBitrateConstraints(answer, this.publishedProducers.values()));
                            if (rs2.hasError()) {
                                error = rs2.error;
                            } else {
                                error = new RTCError(0, "pub-pc, restart ice successful.");
                            }
                        }
                    }
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return error;
    }

    @WorkerThread
    private void recoverPeerConnection(@NonNull List<TrackProducer> producerList) {
        Logging.d("RTCPubTransport", "pub-tracks, recoverPeerConnect()");
        if (this.peerConnection != null) {
            Iterator iterator = producerList.iterator();

            while (iterator.hasNext()) {
                TrackProducer producer = (TrackProducer) iterator.next();
                if (!producer.isClosed()) {
                    RtpSender sender = this.findRtpSender(this.peerConnection.getSenders(), producer.getLocalId());
                    if (sender != null) {
                        this.peerConnection.removeTrack(sender);
                    }
                }
            }

        }
    }

    @WorkerThread
    private RTCError addProducersInternal(@NonNull List<TrackProducer> producers, boolean notify) {
        Logging.d("RTCPubTransport", "pub-tracks, addProducersInternal()");
        RTCError error = null;

        try {
            if (this.peerConnection == null) {
                error = new RTCError(20300, "fail to get peerConnection");
            } else {
                Map<String, TrackProducer> candidates = new HashMap<>();
                boolean hasAudio = false;
                boolean hasVideo = false;
                boolean simulcast = false;
                Iterator iterator = producers.iterator();

                while (iterator.hasNext()) {
                    TrackProducer candidate = (TrackProducer) iterator.next();
                    // Closed producers are skipped, and they do not affect the audio, video or
                    // simulcast flags.
                    if (candidate.isClosed()) {
                        Logging.w(TAG, "pub-tracks, producer already closed. " + candidate.getLocalId());
                    } else {
                        if (candidate.isAudio()) {
                            hasAudio = true;
                        } else if (candidate.isVideo()) {
                            // With several video producers the one visited last decides simulcast,
                            // since each overwrites the flag.
                            simulcast = candidate.isMultiStreamEnabled();
                            hasVideo = true;
                        }

                        // The producer serves as the encryptor observer, and addTrackInternal
                        // attaches it to audio tracks only. A failed add keeps the producer out of
                        // candidates, so it is neither sent to the server nor recorded.
                        RTCError addResult = this.addTrackInternal(candidate.getMediaTrack(), Collections.singletonList(candidate.getLocalId()), candidate);
                        if (addResult.isSuccess()) {
                            candidates.put(candidate.getLocalId(), candidate);
                        }
                    }
                }

                // When no track could be added, nothing is signaled and code 0 is returned, so
                // publishProducers treats the batch as finished with nothing published.
                if (candidates.isEmpty()) {
                    error = new RTCError(0, "pub-tracks, skip for empty candidates.");
                } else {
                    Logging.d("RTCPubTransport", "pub-tracks, createOffer");
                    AsyncResult createSdpResult = this.createOffer(createConstraints(hasAudio, hasVideo, simulcast));
                    if (createSdpResult.hasError()) {
                        error = createSdpResult.error;
                    } else {
                        Logging.d("RTCPubTransport", "pub-tracks, setLocalDescription");
                        AsyncResult rs = this.setLocalDescription((SessionDescription) createSdpResult.value);
                        if (rs.hasError()) {
                            error = rs.error;
                        } else {
                            Logging.d("RTCPubTransport", "pub-tracks, sendPubTracksMessage");
                            JSONObject result = new JSONObject();
                            JSONArray pub = new JSONArray();

                            TrackProducer producer;
                            // Only candidates contribute a toInfoJson entry; the loop's update
                            // clause adds each producer after it is fetched.
                            for (Iterator trackIterator = candidates.values().iterator(); trackIterator.hasNext(); pub.put(producer.toInfoJson())) {
                                producer = (TrackProducer) trackIterator.next();
                            }

                            JsonUtils2.put(result, "tracks", pub);
                            JsonUtils2.put(result, "sdp", ((SessionDescription) createSdpResult.value).description);
                            long start = System.currentTimeMillis();
                            rs = this.sendSignalAndWait(SignalEvent.PUB_TRACKS, result);
                            if (rs.hasError()) {
                                // Only the error path reports here; the success report below
                                // counts just the producers the server accepted.
                                StatsReporter2.getInstance().reportPubTracksResult(start, System.currentTimeMillis(), producers, rs.error);
                                error = rs.error;
                            } else {
                                JSONArray trackInfos = ((JSONObject) rs.value).optJSONArray("tracks");
                                if (trackInfos != null && trackInfos.length() != 0) {
                                    Logging.d("RTCPubTransport", "pub-tracks, create answer");
                                    SessionDescription answer = this.remoteSdp.createAnswerFromSdp(((SessionDescription) createSdpResult.value).description);
                                    Logging.d("RTCPubTransport", "pub-tracks, setRemoteDescription");
                                    // Bitrates are applied over the union of producers already
                                    // published and the whole input list, including producers that
                                    // were closed or failed to add.
                                    Set producerSet = new HashSet(this.publishedProducers.values());
                                    producerSet.addAll(producers);
                                    answer = this.applyBitrateConstraints(answer, producerSet);
                                    AsyncResult remoteResult = this.setRemoteDescription(answer);
                                    if (remoteResult.hasError()) {
                                        error = remoteResult.error;
                                    } else {
                                        List added = new ArrayList();

                                        // Each entry needs a localid and a trackid, status true,
                                        // and a localid that is among the candidates. The trackid
                                        // is stored on the producer and later sent to unpublish
                                        // it. Example: {localid:"a", trackid:"t1", status:true}
                                        // records candidate a as t1; status false is only logged.
                                        for (int i = 0; i < trackInfos.length(); ++i) {
                                            JSONObject trackInfo = trackInfos.optJSONObject(i);
                                            if (trackInfo != null) {
                                                String localId = trackInfo.optString("localid");
                                                String trackId = trackInfo.optString("trackid");
                                                boolean status = trackInfo.optBoolean("status");
                                                if (!TextUtils.isEmpty(localId) && !TextUtils.isEmpty(trackId)) {
                                                    if (!status) {
                                                        Logging.e("RTCPubTransport", "pub-tracks, status fail for track it's localId: " + localId);
                                                    } else {
                                                        TrackProducer p = candidates.get(localId);
                                                        if (p == null) {
                                                            Logging.e("RTCPubTransport", "pub-tracks, can't find track. localId : " + localId);
                                                        } else {
                                                            p.setTrackId(trackId);
                                                            this.publishedProducers.put(p.getLocalId(), p);
                                                            added.add(p);
                                                        }
                                                    }
                                                } else {
                                                    Logging.w("RTCPubTransport", "pub-tracks, hash no localid or trackid");
                                                }
                                            }
                                        }

                                        // Runs after the remote description is set, over every
                                        // video producer in the input, including those not
                                        // accepted. Each found sender's parameters get ssrc
                                        // profile entries and a bitrate cap before they are
                                        // written back.
                                        Iterator videoIterator = producers.iterator();

                                        while (videoIterator.hasNext()) {
                                            TrackProducer p2 = (TrackProducer) videoIterator.next();
                                            if (p2.isVideo()) {
                                                RtpSender sender = this.findRtpSender(this.peerConnection.getSenders(), p2.getLocalId());
                                                if (sender != null) {
                                                    RtpParameters rtpParameters = sender.getParameters();
                                                    this.applyEncodingProfile(p2, rtpParameters);
                                                    // setParameters returning false is only logged; the
                                                    // publish still counts as successful.
                                                    if (!sender.setParameters(rtpParameters)) {
                                                        Logging.e("RTCPubTransport", "RtpSender.setParameters to " + p2.getLocalId() + " failed.");
                                                    }
                                                } else {
                                                    Logging.w("RTCPubTransport", "can't find rtpSender for " + p2.getLocalId());
                                                }
                                            }
                                        }

                                        StatsReporter2.getInstance().reportPubTracksResult(start, System.currentTimeMillis(), added, rs.error);
                                        if (notify && this.observer != null && !added.isEmpty()) {
                                            this.observer.onPublished(added);
                                        }

                                        error = new RTCError(0, "pub-tracks successful.");
                                    }
                                } else {
                                    error = new RTCError(20400, "pub-tracks, response empty tracks");
                                }
                            }
                        }
                    }
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return error;
    }

    /**
     * Maps encodings to profiles by position. A single encoding is HIGH; otherwise encoding i gets
     * QNTrackProfile.values()[i], and only the last encoding gets the producer's bitrate as its
     * cap. Example: three encodings become profiles 0, 1 and 2, and only encoding 2 is capped at
     * getBitrate(). The encoding count must not exceed the number of profiles, or the index
     * throws.
     */
    private void applyEncodingProfile(TrackProducer producer, RtpParameters result) {
        QNTrackProfile[] profiles = QNTrackProfile.values();
        boolean single = result.encodings.size() == 1;

        for (int i = 0; i < result.encodings.size(); ++i) {
            RtpParameters.Encoding encoding = result.encodings.get(i);
            if (i == result.encodings.size() - 1) {
                encoding.maxBitrateBps = producer.getBitrate();
            }

            EncodingProfile encodingProfile = new EncodingProfile(single ? QNTrackProfile.HIGH : profiles[i], encoding.ssrc);
            producer.putSsrcEntry(encodingProfile);
        }

    }

    @WorkerThread
    private RTCError unpublishProducers(@NonNull List<TrackProducer> producerList) {
        Logging.d("RTCPubTransport", "pub-tracks, removeProducersInternal()");
        RTCError error = null;

        try {
            if (this.peerConnection == null) {
                error = new RTCError(20300, "fail to get peerConnection");
            } else {
                List producers = new ArrayList();
                Map producerMap = new HashMap();

                TrackProducer candidate;
                // Keyed by trackId because the server reply names tracks by trackid, not localid;
                // a later producer with the same trackId replaces an earlier one.
                for (Iterator iterator = producerList.iterator(); iterator.hasNext(); producerMap.put(candidate.getTrackId(), candidate)) {
                    candidate = (TrackProducer) iterator.next();
                }

                Logging.d("RTCPubTransport", "unpub-tracks, sendUnPubTracksMessage");
                JSONObject result = new JSONObject();
                JSONArray tracks = new JSONArray();

                TrackProducer producer;
                for (Iterator trackIterator = producerList.iterator(); trackIterator.hasNext(); tracks.put(producer.toTrackIdJson())) {
                    producer = (TrackProducer) trackIterator.next();
                }

                JsonUtils2.put(result, "tracks", tracks);
                long start = System.currentTimeMillis();
                AsyncResult rs = this.sendSignalAndWait(SignalEvent.UNPUB_TRACKS, result);
                // Timing is reported before the result is checked, with the full input list
                // whatever the server accepted.
                StatsReporter2.getInstance().reportUnpubTracks(start, System.currentTimeMillis(), producerList, rs.error);
                if (rs.hasError()) {
                    error = rs.error;
                } else {
                    JSONArray trackInfos = ((JSONObject) rs.value).optJSONArray("tracks");
                    if (trackInfos != null && trackInfos.length() != 0) {
                        int i;
                        for (i = 0; i < trackInfos.length(); ++i) {
                            JSONObject trackInfo = trackInfos.optJSONObject(i);
                            if (trackInfo == null) {
                                Logging.w("RTCPubTransport", "dummy track info");
                            } else {
                                TrackProducer unpublished = (TrackProducer) producerMap.get(trackInfo.optString("trackid"));
                                if (unpublished == null) {
                                    Logging.w("RTCPubTransport", "can't find producer from candidates");
                                } else {
                                    this.publishedProducers.remove(unpublished.getLocalId());
                                    RtpSender sender = this.findRtpSender(this.peerConnection.getSenders(), unpublished.getLocalId());
                                    if (sender != null) {
                                        this.peerConnection.removeTrack(sender);
                                    } else {
                                        Logging.w("RTCPubTransport", "can't find rtpSender for " + unpublished.getLocalId());
                                    }

                                    producers.add(unpublished);
                                }
                            }
                        }

                        Logging.d("RTCPubTransport", "unpub-tracks, createOffer");

                        boolean hasAudio;
                        boolean hasVideo;
                        boolean simulcast;
                        Iterator publishedIterator;
                        TrackProducer published;
                        MediaConstraints constraints;
                        // Constraints are rebuilt as in getStateError, over the producers that
                        // remain after removal.
                        if (this.publishedProducers.isEmpty()) {
                            constraints = this.createDefaultConstraints();
                        } else {
                            hasAudio = false;
                            hasVideo = false;
                            simulcast = false;
                            publishedIterator = this.publishedProducers.values().iterator();

                            while (publishedIterator.hasNext()) {
                                published = (TrackProducer) publishedIterator.next();
                                if (QNTrackKind.AUDIO.equals(published.getTrackKind())) {
                                    hasAudio = true;
                                } else if (QNTrackKind.VIDEO.equals(published.getTrackKind())) {
                                    simulcast = published.isMultiStreamEnabled();
                                    hasVideo = true;
                                }
                            }

                            constraints = createConstraints(hasAudio, hasVideo, simulcast);
                        }

                        AsyncResult offerResult = this.createOffer(constraints);
                        if (offerResult.hasError()) {
                            error = offerResult.error;
                        } else {
                            Logging.d("RTCPubTransport", "unpub-tracks, setLocalDescription");
                            AsyncResult localResult = this.setLocalDescription((SessionDescription) offerResult.value);
                            if (localResult.hasError()) {
                                error = localResult.error;
                            } else {
                                // The observer hears of the removal only after the new local
                                // description is set; an offer failure returns that error without
                                // onUnpublished, although maps and senders were already updated.
                                if (this.observer != null) {
                                    this.observer.onUnpublished(producers);
                                }

                                error = new RTCError(0, "pub-tracks successful.");
                            }
                        }
                    } else {
                        error = new RTCError(20400, "unpub-tracks, response empty tracks");
                    }
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return error;
    }

    @WorkerThread
    private void sendMuteNotify(List<TrackProducer> producerList) {
        List unmute = new ArrayList();
        Iterator iterator = producerList.iterator();

        while (iterator.hasNext()) {
            TrackProducer producer = (TrackProducer) iterator.next();
            // The input may be a different object from the stored producer, so the state is
            // applied to the stored one, and that stored instance is reported.
            TrackProducer p = this.publishedProducers.get(producer.getLocalId());
            if (p == null) {
                Logging.w("RTCPubTransport", "mute-tracks, can't find track");
            } else {
                if (producer.isMuted()) {
                    p.pause2();
                } else {
                    p.resume2();
                }

                unmute.add(p);
            }
        }

        if (!unmute.isEmpty()) {
            try {
                Logging.d("RTCPubTransport", "mute-tracks, sendMuteTracksNotify()");
                JSONObject data = new JSONObject();
                JSONArray tracks = new JSONArray();
                Iterator trackIterator = producerList.iterator();

                while (trackIterator.hasNext()) {
                    TrackProducer item = (TrackProducer) trackIterator.next();
                    tracks.put(item.toTrackStatusJson());
                }

                JsonUtils2.put(data, "tracks", tracks);
                long start = System.currentTimeMillis();
                AsyncResult rs = this.sendSignalAndWait(SignalEvent.MUTE_TRACKS, data);
                StatsReporter2.getInstance().reportMuteTracks(start, System.currentTimeMillis(), unmute, rs.error);
                if (rs.hasError()) {
                    Logging.d("RTCPubTransport", rs.error.toString());
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (this.observer != null) {
                this.observer.onMuted(unmute);
            }

        }
    }

    @Override
    protected void releaseResources() {
        Logging.d("RTCPubTransport", "pub-pc, closeTransportInternal()");
        if (!TextUtils.isEmpty(this.getHash())) {
            JSONObject data = new JSONObject();
            JsonUtils2.put(data, "pcid", this.getHash());
            this.signaling.sendSignal(SignalEvent.PUB_PC_CLOSE, data);
            this.publishedProducers.clear();
            this.pendingProducers.clear();
        }

    }

    @Override
    protected void flushPendingSignals() {
        if (!this.pendingProducers.isEmpty()) {
            List producers = new ArrayList(this.pendingProducers.values());
            Logging.d("RTCPubTransport", "handlePendingTracks(), recover pending producers");
            this.addProducers2(producers, true);
            this.pendingProducers.clear();
            if (this.statsListener != null) {
                this.statsListener.onTracksRetry(producers);
            }

        }
    }

    @Override
    protected void republish() {
        List producers = new ArrayList(this.publishedProducers.values());
        if (!producers.isEmpty()) {
            Logging.d("RTCPubTransport", "autoReconnectInternal(), recover published tracks");
            this.addProducers2(producers, false);
        }

    }

    /**
     * Linear search for the sender whose id equals the given id. A null or empty list, or no
     * match, gives null; the do-while tests hasNext before each next.
     */
    private RtpSender findRtpSender(List<RtpSender> senders, String trackId) {
        if (senders != null && !senders.isEmpty()) {
            Iterator iterator = senders.iterator();

            RtpSender sender;
            do {
                if (!iterator.hasNext()) {
                    return null;
                }

                sender = (RtpSender) iterator.next();
            } while (!trackId.equals(sender.id()));

            return sender;
        } else {
            return null;
        }
    }

    /**
     * Adds the track under the given stream ids and attaches a FrameEncryptorImpl for audio tracks
     * only. A sender without a track, or an IllegalStateException from the peer connection, yields
     * 10064; other exceptions are not caught.
     */
    private RTCError addTrackInternal(MediaStreamTrack mediaTrack, List<String> streamList, FrameEncryptorImpl.EncryptorObserver observer) {
        try {
            RtpSender sender = this.peerConnection.addTrack(mediaTrack, streamList);
            if (mediaTrack.kind().equals("audio") && observer != null) {
                sender.setFrameEncryptor(new FrameEncryptorImpl(observer));
            }

            MediaStreamTrack track = sender.track();
            if (track == null) {
                return new RTCError(10064, "add track empty result !");
            }

            if (this.eventReporter != null) {
                this.eventReporter.reportRaw("addTrack", this.getId(), System.currentTimeMillis(), QosTraceUploader.describeTrackStreams(track.id(), streamList));
            }
        } catch (IllegalStateException e) {
            Logging.e("RTCPubTransport", "add track " + streamList + " exception: " + e.toString());
            return new RTCError(10064, "add track exception: " + e.toString());
        }

        return new RTCError(0, "add track successful.");
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
        super.onIceConnectionChange(iceConnectionState);
        StatsReporter2.getInstance().reportIceConnectionChange(true, iceConnectionState.ordinal(), iceConnectionState.name(),
                getHash());
    }

    @Override
    public void onTrack(RtpTransceiver rtpTransceiver) {

    }

    // Applies the remote answer and waits until the signal server reports the pub-pc connected or disconnected.
    @WorkerThread
    private AsyncResult<Boolean> waitForRemoteDescription(SessionDescription sessionDescription, String pcid) throws InterruptedException {
        if (this.eventReporter != null) {
            this.eventReporter.reportRaw("setRemoteDescription", this.getId(), System.currentTimeMillis(), QosTraceUploader.describeSdp(sessionDescription));
        }

        // The latch is released by a notification with a matching pcid or by onSetFailure;
        // onSetSuccess alone does not release it.
        CountDownLatch latch = new CountDownLatch(1);
        AsyncResult result = new AsyncResult();
        SignalListener listener = (event, msg) -> PubTransport.onPubPcEvent(pcid, result, latch, event, msg);
        List observing = Arrays.asList(SignalEvent.ON_PUB_PC_CONNECTED, SignalEvent.ON_PUB_PC_DISCONNECTED);
        // The listener is registered before setRemoteDescription, so a connected notification that
        // arrives quickly is not missed.
        this.signaling.addListener(new HashSet(observing), listener);
        this.peerConnection.setRemoteDescription(new SdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
            }

            @Override
            public void onCreateFailure(String error) {
            }

            @Override
            public void onSetSuccess() {
                Logging.d("RTCPubTransport", "pub-pc, setRemoteDescription success");
                if (PubTransport.this.eventReporter != null) {
                    PubTransport.this.eventReporter.reportQuoted("setRemoteDescriptionOnSuccess", PubTransport.this.getId(), System.currentTimeMillis(), "");
                }

            }

            @Override
            public void onSetFailure(String errorMsg) {
                result.error = new RTCError(20300, errorMsg);
                latch.countDown();
            }
        }, sessionDescription);
        try {
            // Waits at most 6000 ms and ignores await's return value, reading the outcome from
            // result; the finally block removes the listener even if the wait is interrupted.
            latch.await(6000L, TimeUnit.MILLISECONDS);
        } finally {
            this.signaling.removeListener(listener);
        }
        // No connected or disconnected notification and no set failure within 6 s gives 20102,
        // which publishProducers answers by parking or rescheduling the producers.
        if (result.value == null && result.error == null) {
            result.error = new RTCError(20102, "no pub-pc connected notification");
        }

        return result;
    }

    /**
     * Static, so it works only on the values passed in. For the matching pcid, connected sets
     * value to true and disconnected sets a 20300 error, and either one releases the latch.
     * Messages for other pcids are logged and leave the latch untouched.
     */
    private static void onPubPcEvent(String pcid, AsyncResult<Boolean> result, CountDownLatch latch, SignalEvent event, JSONObject msg) {
        String pcidCb = msg.optString("pcid");
        if (!TextUtils.isEmpty(pcidCb) && pcidCb.equals(pcid)) {
            Logging.d("RTCPubTransport", "pub-pc, " + event.describe());
            if (event == SignalEvent.ON_PUB_PC_CONNECTED) {
                result.value = true;
            } else {
                result.error = new RTCError(20300, "pub-pc, " + event.describe());
            }

            latch.countDown();
        } else {
            Logging.d("RTCPubTransport", "pub-pc, receive message doesn't belong to me.");
        }

    }

    @Override
    void pollStats() {
        if (this.peerConnection != null && this.observer != null) {
            this.requestStats(new ArrayList(this.publishedProducers.values()));
        }
    }
}
