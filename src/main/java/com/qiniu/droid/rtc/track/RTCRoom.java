/*
 * Runs one client's session in a real-time media room: it joins through a room request and a
 * signaling connection, authenticates with a locally generated capability SDP, and then keeps
 * remote participants and their tracks in step with server notifications. Signaling notifications,
 * request responses and SDP results are each reposted onto one private handler thread, so the
 * handle* methods run one at a time there in arrival order. Public methods such as publishTrack or
 * createPubTransport may be called from other threads, so the players and transports maps each
 * have their own lock. The expected order is joinRoom, then auth, whose SDP leads to the AUTH
 * request, then transport creation once auth success has filled rtpCaps. Results go out through
 * the optional RoomEventListener, and destroy stops the worker thread and network monitoring.
 */
package com.qiniu.droid.rtc.track;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.qiniu.droid.rtc.QNCustomMessage;
import com.qiniu.droid.rtc.QNNetworkGrade;
import com.qiniu.droid.rtc.QNRTCSetting;
import com.qiniu.droid.rtc.QNRTCUser;
import com.qiniu.droid.rtc.QNStatisticsReport;
import com.qiniu.droid.rtc.QNTrackKind;
import com.qiniu.droid.rtc.QNTrackProfile;
import com.qiniu.droid.rtc.core.LeaveType;
import com.qiniu.droid.rtc.core.MediaManager;
import com.qiniu.droid.rtc.core.RTCError;
import com.qiniu.droid.rtc.signal.SignalClient;
import com.qiniu.droid.rtc.signal.SignalEvent;
import com.qiniu.droid.rtc.signal.SignalListener;
import com.qiniu.droid.rtc.signal.SignalingResponseListener;
import com.qiniu.droid.rtc.source.MediaSource;
import com.qiniu.droid.rtc.trace.StatsReporter;
import com.qiniu.droid.rtc.transport.BasePeerConnection;
import com.qiniu.droid.rtc.transport.PubTransport;
import com.qiniu.droid.rtc.transport.RTCSubTransport;
import com.qiniu.droid.rtc.util.CommonUtils;
import com.qiniu.droid.rtc.util.JsonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.Logging;
import org.webrtc.MediaStreamTrack;
import org.webrtc.NetworkMonitor;
import org.webrtc.NetworkMonitorAutoDetect;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;

/**
 * Serves both as the subscriber for the broadcast events listed in getSubscribedMethods and as the
 * response callback for the AUTH and QoS requests this class sends.
 */
public class RTCRoom extends RoomBase implements SignalListener, SignalingResponseListener {
    private static final String TAG = "RTCRoom";

    /**
     * Looper of the worker thread started in the constructor; notifications, responses and SDP
     * results are funneled here so room state changes run one after another. Quitting it in
     * destroy drops whatever is still queued.
     */
    private final Handler handler;
    private final QNRTCSetting setting;
    private final RoomEventListener listener;
    private final MediaManager mediaManager;
    private final SignalClient signalClient;
    private final RoomTransportListener transportListener;
    private final PeerConnectionFactory peerConnectionFactory;

    private String roomId;
    /**
     * Server capabilities taken from the auth success reply; while empty, createPubTransport and
     * createSubTransport log an error and return null.
     */
    private String rtpCaps;
    private String userData;

    /**
     * Highest custom-message sequence number seen so far; sent as msgsn on the next auth when
     * positive, and reset to 0 by leaveRoom.
     */
    private long lastMsgSn;
    /**
     * Set from the auth success reply, or 0 when the reply has no reconntoken; sendAuthRequest
     * includes it only when positive, and resetState clears it for a fresh join.
     */
    private int reconnectToken = 0;
    /**
     * Stamped by sendAuthRequest so handleResponse can report how long the AUTH round trip took.
     */
    private long authStartTime;
    /**
     * Bitrate limits from the auth success reply, -1 when the server leaves them out; only pub
     * transports created after auth receive them.
     */
    private long maxVideoKbps = -1;
    private long defaultAudioKbps = -1;
    private long defaultVideoKbps = -1;
    /**
     * Latest type from NetworkListener, null until the first change callback; 2G or 3G forces
     * calculateNetworkGrade to POOR.
     */
    private NetworkMonitorAutoDetect.ConnectionType networkType;

    private final Object playersLock = new Object();
    /**
     * Remote participants keyed by user id; the local user is never stored, because handlePlayerIn
     * skips its own id and parsePlayers filters it.
     */
    private Map<String, RemotePlayer> players = new HashMap<>();
    /**
     * Recomputed only in handleAuthSuccess when the reply lists players; later joins and leaves do
     * not change it.
     */
    private boolean remoteEmpty = false;

    private final Object transportsLock = new Object();
    /**
     * Both pub and sub transports, keyed by transport id; leaveRoom disposes and clears them all.
     */
    private Map<String, BasePeerConnection> transports = new HashMap<>();

    /**
     * Local producers keyed by local id; a ConcurrentHashMap, so callers can add or remove entries
     * while the handler thread iterates in connectRoom.
     */
    private Map<String, TrackProducer> localTracks = new ConcurrentHashMap<>();
    /**
     * When positive, startJoin splits the delay: with 2000, onJoinStart fires after 1000 ms and
     * connectRoom after 2000 ms. It starts at 0, which takes the direct path.
     */
    private long joinDelayMs = 0;
    private final NetworkListener networkListener = new NetworkListener();

    /**
     * The handler is created before subscribe, because onNotify posts to it and may be called as
     * soon as the subscription exists. The worker thread and network monitoring stay active until
     * destroy.
     */
    public RTCRoom(Context context,
                   @NonNull QNRTCSetting setting,
                   @Nullable RoomEventListener listener,
                   @NonNull PeerConnectionFactory factory,
                   @NonNull SignalClient signalClient) {
        super(context);
        this.listener = listener;
        this.setting = setting;
        this.peerConnectionFactory = factory;
        this.signalClient = signalClient;

        mediaManager = new MediaManager(new SdpListener(), peerConnectionFactory);
        transportListener = new RoomTransportListener();

        HandlerThread thread = new HandlerThread("RTCRoom");
        thread.start();
        handler = new Handler(thread.getLooper());

        signalClient.subscribe(new HashSet<>(getSubscribedMethods()), this);

        NetworkMonitor.getInstance().addObserver(networkListener);
        NetworkMonitor.getInstance().startMonitoring(context);
    }

    /**
     * Events routed to onNotify; an event added here also needs a case in handleNotify, or it
     * reaches the default branch and is ignored.
     */
    private List<SignalEvent> getSubscribedMethods() {
        return Arrays.asList(SignalEvent.DISCONNECT,
                SignalEvent.ON_PLAYER_IN,
                SignalEvent.ON_PLAYER_OUT,
                SignalEvent.ON_ADD_TRACKS,
                SignalEvent.ON_REMOVE_TRACKS,
                SignalEvent.MUTE_TRACKS,
                SignalEvent.ON_MESSAGE,
                SignalEvent.ON_QOS_MESSAGE,
                SignalEvent.ON_SUB_PROFILE_CHANGED,
                SignalEvent.ON_PLAYER_RECONNECT_NOTIFY,
                SignalEvent.ON_PLAYER_RECONNECT_IN_NOTIFY
        );
    }

    /**
     * Copies the values while holding the lock, so callers can loop and call out to listeners
     * without holding it and without seeing concurrent puts or removes.
     */
    private List<RemotePlayer> getRemotePlayers() {
        synchronized (playersLock) {
            List<RemotePlayer> list = new ArrayList<>(players.values());
            return list;
        }
    }

    private List<BasePeerConnection> getTransports() {
        synchronized (transportsLock) {
            List<BasePeerConnection> list = new ArrayList<>(transports.values());
            return list;
        }
    }

    /**
     * Runs on the signaling client's callback thread; posting keeps every room mutation on the
     * worker thread in arrival order.
     */
    @Override
    public void onNotify(@NonNull SignalEvent method, JSONObject data) {
        // NOTE: 所有广播回调转到 handler 处理
        handler.post(() -> {
            handleNotify(method, data);
        });
    }

    /**
     * Track and message events pass only the inner array, which optJSONArray returns as null when
     * missing; each parser then treats null as an empty list.
     */
    private void handleNotify(SignalEvent method, @NonNull JSONObject data) {
        switch (method) {
            case DISCONNECT:
                handleDisconnected(data);
                break;
            case ON_PLAYER_IN:
                handlePlayerIn(data);
                break;
            case ON_PLAYER_OUT:
                handlePlayerOut(data);
                break;
            case ON_ADD_TRACKS:
                handleAddTracks(data.optJSONArray("tracks"));
                break;
            case ON_REMOVE_TRACKS:
                handleRemoveTracks(data.optJSONArray("tracks"));
                break;
            case MUTE_TRACKS:
                handleMuteTracks(data.optJSONArray("tracks"));
                break;
            case ON_MESSAGE:
                handleCustomMessages(data.optJSONArray("messages"));
                break;
            case ON_QOS_MESSAGE:
                handleQosMessages(data.optJSONArray("messages"));
                break;
            case ON_SUB_PROFILE_CHANGED:
                handleSubProfileChange(data);
                break;
            case ON_PLAYER_RECONNECT_NOTIFY:
                handlePlayerReconnect(data);
                break;
            case ON_PLAYER_RECONNECT_IN_NOTIFY:
                handlePlayerReconnectIn(data);
                break;
            default:
        }
    }

    /**
     * Closes every local producer and clears the map before releasing the media manager, then
     * stops receiving events. Quitting the looper discards tasks that are still queued, so
     * notifications posted after this are never handled. Remote players and transports are
     * released only by leaveRoom.
     */
    public void destroy() {
        Logging.d(TAG, "destroy()");

        for (TrackProducer producer : localTracks.values()) {
            producer.close();
        }
        localTracks.clear();
        mediaManager.release();
        signalClient.unsubscribe(this);
        handler.getLooper().quit();
        NetworkMonitor.getInstance().removeObserver(networkListener);
        NetworkMonitor.getInstance().stopMonitoring();
    }


    /**
     * Linear scan over local producers by their local id; returns null for a null or empty id or
     * when nothing matches.
     */
    public TrackProducer getTrackByLocalId(String localId) {
        TrackProducer track = null;
        if (!TextUtils.isEmpty(localId)) {
            for (TrackProducer t : localTracks.values()) {
                if (localId.equals(t.getLocalId())) {
                    track = t;
                    break;
                }
            }
        }
        return track;
    }


    /**
     * Same scan, but matches the producer's track id instead of the local key; null or empty input
     * returns null.
     */
    public TrackProducer getTrackByTrackId(String trackId) {
        TrackProducer track = null;
        if (!TextUtils.isEmpty(trackId)) {
            for (TrackProducer t : localTracks.values()) {
                if (trackId.equals(t.getTrackId())) {
                    track = t;
                    break;
                }
            }
        }
        return track;
    }

    /**
     * Returns the first producer with the given kind and master flag. When several match, which
     * one wins depends on the map's iteration order; null when none match.
     */
    public TrackProducer getTrackByKindAndMaster(QNTrackKind kind, boolean master) {
        TrackProducer track = null;
        for (TrackProducer t : localTracks.values()) {
            if (t.getTrackKind().equals(kind) && t.isMaster() == master) {
                track = t;
                break;
            }
        }
        return track;
    }

    public RemotePlayer getRemotePlayer(String userId) {
        synchronized (playersLock) {
            return players.get(userId);
        }
    }

    /**
     * Searches the snapshot of remote players and returns the first consumer with this track id,
     * or null when no player has it.
     */
    public TrackConsumer getPlayerTrack(String trackId) {
        TrackConsumer trackConsumer = null;
        for (RemotePlayer player : getRemotePlayers()) {
            trackConsumer = player.getTrack(trackId);
            if (trackConsumer != null) {
                break;
            }
        }
        return trackConsumer;
    }


    /**
     * The first entry is the local user, built from userId and the userData given to joinRoom,
     * followed by one entry per remote player in the snapshot.
     */
    public List<QNRTCUser> getRemoteUsers() {
        List<QNRTCUser> remoteUsers = new ArrayList<>();
        remoteUsers.add(new QNRTCUser(userId, userData));
        for (RemotePlayer player : getRemotePlayers()) {
            remoteUsers.add(player.toQNRTCUser());
        }
        return remoteUsers;
    }

    public boolean isRemoteEmpty() {
        return remoteEmpty;
    }

    public void joinRoom(String room, String data) {
        Logging.d(TAG, "joinRoom()");

        // resetState runs before the new room id is stored, so an auth or reconnect token left
        // from an earlier session is not reused.
        resetState();
        this.roomId = room;
        this.userData = data;
        StatsReporter.getInstance().reportJoin(this.roomId, this.userData);

        // The network work happens later on the worker thread, so joinRoom returns at once;
        // failures arrive through listener.onError.
        handler.post(this::startJoin);
    }

    private void startJoin() {
        // NOTE： 模拟 join 延时
        if (joinDelayMs > 0) {
            Logging.w(TAG, "delay join. expect happened in MockTest, if not, please check!!!");
            handler.postDelayed(this::notifyJoinStart, joinDelayMs / 2);
            handler.postDelayed(this::connectRoom, joinDelayMs);
        } else {
            if (listener != null) {
                listener.onJoinStart();
            }
            connectRoom();
        }
    }

    private void notifyJoinStart() {
        if (listener != null) {
            listener.onJoinStart();
        }
    }

    /**
     * Also scheduled again by handleAuthError when it retries. A failed validation or room request
     * ends here with onError and never opens signaling. After a successful request, every local
     * producer made before the join is stamped with the current userId, and the signaling
     * connection is then opened with token.
     */
    @WorkerThread
    private void connectRoom() {
        RTCError error = validateRoom(roomId);
        if (error.getCode() != 0) {
            notifyError(error);
            return;
        }
        StatsReporter.getInstance().reportJoinStart(userId, roomName, appId);
        // Taken before requestRoom so reportJoinResult can measure how long the room request took.
        long currentTimeMillis = System.currentTimeMillis();
        error = requestRoom(roomId);
        StatsReporter.getInstance().reportJoinResult(currentTimeMillis, error, roomId, token);
        if (error.getCode() != 0) {
            notifyError(error);
            return;
        }

        for (TrackProducer p : localTracks.values()) {
            p.setUserId(userId);
        }

        StatsReporter.getInstance().reportSessionId(sessionId);
        Logging.d(TAG, "connect to vnd, room name : " + roomName + ", userId : " + userId);
        signalClient.connect(token);
    }

    /**
     * Only starts SDP generation on the worker thread; the AUTH request is sent later from
     * SdpListener.onSdpCreated through sendAuthRequest, and an SDP failure comes back through
     * SdpListener.onError.
     */
    public void auth() {
        Logging.d(TAG, "auth()");

        handler.post(mediaManager::genSdp);
    }


    /**
     * Uses a random long, as a string, as the local id and map key. When the source cannot create
     * a track, the method logs, registers nothing and returns null. Registering the producer sends
     * nothing over signaling.
     */
    public TrackProducer publishTrack(@NonNull MediaSource source) {
        String localId = String.valueOf(CommonUtils.nextAbsRandomLong());
        MediaStreamTrack track = source.createTrack(localId);
        TrackProducer producer = null;
        if (track == null) {
            Logging.w(TAG, "can't crate media track for " + source.getKind().name());
        } else {
            producer = new TrackProducer(localId, track, source);
            producer.setUserId(userId);
            localTracks.put(producer.getLocalId(), producer);
        }
        return producer;
    }


    /**
     * Null is ignored; otherwise the producer is closed and then dropped from the local map.
     */
    public void unpublishTrack(TrackProducer producer) {
        if (producer != null) {
            producer.close();
            localTracks.remove(producer.getLocalId());
        }
    }


    /**
     * Only works after auth success has set rtpCaps. Bitrates are passed as they stand, including
     * -1 for values the server left out. The transport is registered so leaveRoom can dispose it
     * and handleAuthSuccess can read its published producers.
     */
    public PubTransport createPubTransport() {
        PubTransport pubTransport = null;
        if (TextUtils.isEmpty(rtpCaps)) {
            Logging.e(TAG, "createPubTransport error, server rtpCaps empty.");
        } else {
            pubTransport = new PubTransport(signalClient, transportListener, rtpCaps, peerConnectionFactory, CommonUtils.isRealTimeStatsEnabled(context));
            pubTransport.setTransportPolicy(setting.getTransportPolicy());
            pubTransport.setBwePolicy(setting.getBWEPolicy());
            pubTransport.setBitrates(maxVideoKbps, defaultAudioKbps, defaultVideoKbps);
            synchronized (transportsLock) {
                transports.put(pubTransport.getId(), pubTransport);
            }
        }
        return pubTransport;
    }


    /**
     * Gets only the transport policy, with no BWE policy or bitrates. It is registered so
     * subscribeTracks can detach removed consumers from it and leaveRoom can dispose it.
     */
    public RTCSubTransport createSubTransport() {
        RTCSubTransport subTransport = null;
        if (TextUtils.isEmpty(rtpCaps)) {
            Logging.e(TAG, "createSubTransport error, server rtpCaps empty.");
        } else {
            subTransport = new RTCSubTransport(signalClient, transportListener, rtpCaps, peerConnectionFactory, CommonUtils.isRealTimeStatsEnabled(context));
            subTransport.setTransportPolicy(setting.getTransportPolicy());
            synchronized (transportsLock) {
                transports.put(subTransport.getId(), subTransport);
            }
        }

        return subTransport;
    }


    /**
     * The listener hears onLeave before players are released and transports disposed, then
     * signaling disconnects. LOCAL is reported as 0 and any other type as 1. Resetting lastMsgSn
     * keeps the next auth from sending msgsn. Local producers stay in localTracks.
     */
    public void leaveRoom(LeaveType type) {
        Logging.d(TAG, "leaveRoom()");
        if (listener != null) {
            listener.onLeave(type);
        }

        synchronized (playersLock) {
            for (RemotePlayer player : players.values()) {
                player.release();
            }
            players.clear();
        }

        synchronized (transportsLock) {
            for (BasePeerConnection pc : transports.values()) {
                pc.dispose();
            }
            transports.clear();
        }

        signalClient.disconnect();

        StatsReporter.getInstance().reportLeave(LeaveType.LOCAL.equals(type) ? 0 : 1);

        lastMsgSn = 0;
    }

    /**
     * Sent as a one-way SEND_MESSAGE event with no response. msgid is added only when customId is
     * non-empty, and target only when userList is non-null; a null list leaves the target field
     * out.
     */
    public void sendMessage(List<String> userList, String messageId, String customId, String messageText) {
        JSONObject data = new JSONObject();
        if (!TextUtils.isEmpty(customId)) {
            JsonUtils.put(data, "msgid", customId);
        }

        if (userList != null) {
            JSONArray array = new JSONArray();
            for (String user : userList) {
                array.put(user);
            }
            JsonUtils.put(data, "target", array);
        }

        JsonUtils.put(data, "type", messageId);
        JsonUtils.put(data, "text", messageText);

        signalClient.sendEvent(SignalEvent.SEND_MESSAGE, data);
    }

    /**
     * The qos object is nested as a string, which is the form parseQosMessage turns back into JSON
     * on the receiving side. qos must be non-null for toString. The response reaches
     * handleResponse, which has no branch for SEND_QOS_MESSAGE.
     */
    public void sendQosMessage(List<String> userList, String customId, JSONObject qos) {
        JSONObject data = new JSONObject();
        if (!TextUtils.isEmpty(customId)) {
            JsonUtils.put(data, "msgid", customId);
        }
        if (userList != null) {
            JSONArray array = new JSONArray();
            for (String user : userList) {
                array.put(user);
            }
            JsonUtils.put(data, "target", array);
        }
        JsonUtils.put(data, "qos", qos.toString());

        signalClient.sendRequest(SignalEvent.SEND_QOS_MESSAGE, data, this);
    }


    /**
     * Clears the auth timing and reconnect token on top of the base reset, so a fresh join starts
     * without reconnect state.
     */
    @Override
    protected void resetState() {
        super.resetState();
        authStartTime = 0;
        reconnectToken = 0;
    }

    private void notifyError(@NonNull RTCError error) {
        if (listener != null) {
            listener.onError(error);
        }
    }

    /**
     * Code 0 only logs. Any other code first leaves with REMOTE, releasing players and transports
     * and disconnecting, and then tells the listener. 10006, logged as a kick, goes to onKicked
     * with kickedid. Every other code goes to onError with the server's code and error text; for
     * example {"code":10005} leaves, logs the room as closed and reports 10005.
     */
    private void handleDisconnected(@NonNull JSONObject data) {
        Logging.d(TAG, "handleDisconnected()");
        int code = data.optInt("code");
        String error = data.optString("error");

        if (code == 0) {
            Logging.d(TAG, "normally leave room");
        } else {
            leaveRoom(LeaveType.REMOTE);
            String kickId = data.optString("kickedid");
            if (code == 10006) {
                Logging.d(TAG, "kicked out by server");
                if (listener != null) {
                    listener.onKicked(kickId);
                }
            } else {
                if (code == 10005) {
                    Logging.d(TAG, "room closed by server");
                } else {
                    Logging.w(TAG, "unknown disconnect error code ");
                }

                if (listener != null) {
                    listener.onError(new RTCError(code, error));
                }
            }
        }
    }

    /**
     * A known user keeps its existing RemotePlayer object and tracks, and only its player data is
     * replaced. A repeated join notice still fires onPlayerJoin. The local user's own id is
     * ignored.
     */
    private void handlePlayerIn(@NonNull JSONObject data) {
        Logging.d(TAG, "handlePlayerIn()");

        if (data == null) {
            return;
        }
        String userId = data.optString("playerid");
        String playerData = data.optString("playerdata");
        if (TextUtils.isEmpty(userId)) {
            Logging.w(TAG, "skip, can't find user id, please check!!!");
            return;
        }

        if (userId.equals(this.userId)) {
            return;
        }

        RemotePlayer player = null;
        synchronized (playersLock) {
            if (players.containsKey(userId)) {
                player = players.get(userId);
                player.setPlayerData(playerData);
            } else {
                player = new RemotePlayer(userId, playerData);
            }
            players.put(userId, player);
        }

        if (listener != null) {
            listener.onPlayerJoin(player);
        }
    }

    /**
     * Removes the entry under the lock, then calls removePlayer outside it so listener callbacks
     * never run while the lock is held; an unknown id does nothing.
     */
    private void handlePlayerOut(@NonNull JSONObject data) {
        Logging.d(TAG, "handlePlayerOut()");
        if (data == null) {
            return;
        }

        String userId = data.optString("playerid");
        if (TextUtils.isEmpty(userId)) {
            Logging.w(TAG, "skip, can't find user id, please check!!!");
            return;
        }

        RemotePlayer removed = null;
        synchronized (playersLock) {
            removed = players.remove(userId);
        }

        if (removed != null) {
            removePlayer(removed);
        }
    }


    /**
     * Tracks are dropped first, which detaches them from sub transports and fires onTracksRemoved,
     * before leave and onPlayerLeave. The map removal is a no-op after handlePlayerOut but does
     * the work when called from handleAuthSuccess for players missing after a reconnect.
     */
    private void removePlayer(RemotePlayer player) {
        List<TrackConsumer> trackConsumers = player.getTracks();
        if (!trackConsumers.isEmpty()) {
            removeTracksFromPlayer(player, trackConsumers);
        }
        player.leave();
        synchronized (playersLock) {
            players.remove(player.getUserId());
        }
        if (listener != null) {
            listener.onPlayerLeave(player);
        }
    }

    /**
     * Only forwards the event for a known player; no local state changes, and ids not in the
     * player map are logged and skipped.
     */
    private void handlePlayerReconnect(@NonNull JSONObject data) {
        Logging.d(TAG, "handlePlayerReconnect");
        if (data == null) {
            return;
        }
        String userId = data.optString("playerid");
        if (TextUtils.isEmpty(userId)) {
            Logging.w(TAG, "skip, can't find userd id, please check!!!");
            return;
        }

        RemotePlayer player = null;
        synchronized (playersLock) {
            player = players.get(userId);
        }

        if (player == null) {
            Logging.w(TAG, "skip, user " + userId + " does not in remote user list!");
            return;
        }

        if (listener != null) {
            listener.onPlayerReconnect(player);
        }
    }

    /**
     * Same lookup as handlePlayerReconnect, but reports onPlayerReconnectIn; unknown or empty ids
     * are skipped.
     */
    private void handlePlayerReconnectIn(@NonNull JSONObject data) {
        Logging.d(TAG, "handlePlayerReconnectIn");
        if (data == null) {
            return;
        }
        String userId = data.optString("playerid");
        if (TextUtils.isEmpty(userId)) {
            Logging.w(TAG, "skip, can't find user id, please check!!!");
            return;
        }

        RemotePlayer player = null;
        synchronized (playersLock) {
            player = players.get(userId);
        }
        if (player == null) {
            Logging.w(TAG, "skip, user " + userId + " does not in remote user list!");
            return;
        }

        if (listener != null) {
            listener.onPlayerReconnectIn(player);
        }
    }

    /**
     * The parsed list is offered whole to every remote player, and classifyTracks on each player
     * picks which entries concern it.
     */
    private void handleAddTracks(@NonNull JSONArray array) {
        Logging.d(TAG, "handleAddTracks()");
        List<TrackConsumer> trackConsumers = parseTrackInfos(array);
        if (!trackConsumers.isEmpty()) {
            for (RemotePlayer player : getRemotePlayers()) {
                addTracksToPlayer(player, trackConsumers);
            }
        }
    }


    /**
     * classifyTracks splits the list into two groups. The second group goes through
     * subscribeTracks, which detaches those consumers from sub transports and reports them with
     * onTracksRemoved. The first group is then reported with onTracksAdded, so for one call the
     * removal callback comes before the addition callback.
     */
    private void addTracksToPlayer(RemotePlayer player, List<TrackConsumer> trackConsumers) {
        List<TrackConsumer> pendingTracks = new ArrayList<>();
        List<TrackConsumer> existTracks = new ArrayList<>();
        player.classifyTracks(trackConsumers, pendingTracks, existTracks);

        if (!existTracks.isEmpty()) {
            subscribeTracks(player.getUserId(), existTracks);
        }

        if (!pendingTracks.isEmpty()) {
            if (listener != null) {
                listener.onTracksAdded(player.getUserId(), new ArrayList<>(pendingTracks));
            }
        }
    }


    /**
     * Like handleAddTracks, the list goes to every player, and each player's removeTracks decides
     * what it actually drops.
     */
    private void handleRemoveTracks(@NonNull JSONArray array) {
        Logging.d(TAG, "handleRemoveTrack()");
        List<TrackConsumer> trackConsumers = parseTrackInfos(array);
        if (!trackConsumers.isEmpty()) {
            for (RemotePlayer player : getRemotePlayers()) {
                removeTracksFromPlayer(player, trackConsumers);
            }
        }
    }

    /**
     * Only the consumers the player actually dropped go on; when it drops none, subscribeTracks
     * returns without any callback.
     */
    private void removeTracksFromPlayer(RemotePlayer player, List<TrackConsumer> trackConsumers) {
        List<TrackConsumer> removedTracks = player.removeTracks(trackConsumers);
        subscribeTracks(player.getUserId(), removedTracks);
    }

    /**
     * An empty list does nothing. Otherwise the consumers are removed from every sub transport in
     * the snapshot, and the listener gets a copy of the list with onTracksRemoved.
     */
    private void subscribeTracks(String userId, List<TrackConsumer> tracks) {
        if (!tracks.isEmpty()) {
            for (BasePeerConnection pc : getTransports()) {
                if (pc instanceof RTCSubTransport) {
                    RTCSubTransport subTransport = ((RTCSubTransport) pc);
                    subTransport.removeRemoteConsumers(tracks);
                }
            }

            if (listener != null) {
                listener.onTracksRemoved(userId, new ArrayList<>(tracks));
            }
        }
    }

    /**
     * Each player applies the mute states to its own tracks, and onTracksMuted fires only for
     * players whose muteTracks result is non-empty.
     */
    private void handleMuteTracks(@NonNull JSONArray array) {
        Logging.d(TAG, "handleMuteTrack()");
        List<TrackConsumer> trackConsumers = parseTrackInfos(array);
        if (!trackConsumers.isEmpty()) {
            for (RemotePlayer player : getRemotePlayers()) {
                List<TrackConsumer> muteTracks = player.muteTracks(trackConsumers);
                if (!muteTracks.isEmpty()) {
                    if (listener != null) {
                        listener.onTracksMuted(player.getUserId(), new ArrayList<>(muteTracks));
                    }
                }
            }
        }
    }

    /**
     * Parsing also advances lastMsgSn; the listener is called only when at least one message was
     * parsed.
     */
    private void handleCustomMessages(@NonNull JSONArray array) {
        Logging.d(TAG, "handleCustomMessage()");
        List<QNCustomMessage> customMessages = parseCustomMessages(array);
        if (!customMessages.isEmpty()) {
            if (listener != null) {
                listener.onCustomMessages(customMessages);
            }
        }
    }

    /**
     * The stats report is sent before the profile name is checked. The lookup key is a bare
     * consumer carrying only the track id and VIDEO kind. The profile is upper-cased in the root
     * locale before valueOf, so "low" is looked up as "LOW"; a name with no matching constant
     * throws IllegalArgumentException and the event is dropped. Every player is tried, and each
     * non-null result gets its own one-item onTrackProfileChanged.
     */
    private void handleSubProfileChange(@NonNull JSONObject item) {
        Logging.d(TAG, "handleSubProfileChange()");
        if (item == null) {
            Logging.w(TAG, "handleSubProfileChange() null item");
            return;
        }

        String trackId = item.optString("trackid");
        String level = item.optString("profile");
        if (TextUtils.isEmpty(trackId) || TextUtils.isEmpty(level)) {
            Logging.w(TAG, "handleSubProfileChange() invalid track " + trackId + " profile " + level);
            return;
        }

        StatsReporter.getInstance().reportSubProfileChange(item);


        TrackConsumer ref = new TrackConsumer();
        ref.setTrackId(trackId);
        ref.setTrackKind(QNTrackKind.VIDEO);
        QNTrackProfile profile;
        try {
            profile = QNTrackProfile.valueOf(level.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            Logging.w(TAG, "handleSubProfileChange() unknown profile " + level);
            return;
        }
        for (RemotePlayer player : getRemotePlayers()) {
            TrackConsumer trackConsumer = player.applyProfile(ref, profile);
            if (trackConsumer != null) {
                if (listener != null) {
                    listener.onTrackProfileChanged(player.getUserId(), Collections.singletonList(trackConsumer));
                }
            }
        }
    }

    /**
     * Each array element carries the reports of one sender, so the first report's userId is enough
     * to refresh that player's last QoS time. With a non-null array, onStatistics fires even when
     * no report was parsed.
     */
    private void handleQosMessages(@NonNull JSONArray array) {
        if (array != null) {
            List<QNStatisticsReport> reports = new LinkedList<>();
            for (int i = 0; i < array.length(); i++) {
                List<QNStatisticsReport> parse = parseQosMessage(array.optJSONObject(i));

                if (parse != null && parse.size() != 0) {
                    RemotePlayer player = getRemotePlayer(parse.get(0).userId);
                    if (player != null) {
                        player.updateLastQosTime(System.currentTimeMillis());
                    }
                    reports.addAll(parse);
                }

            }

            if (listener != null) {
                listener.onStatistics(reports);
            }
        }
    }

    /**
     * A pending token is used once and cleared, so a later auth falls back to token. reconntoken
     * and msgsn are added only when positive, and supporttcc only under the TCC policy. The agent
     * is the device model, "_sdk_" and the API level, e.g. "M1_sdk_29". The reply arrives in
     * onResponse.
     */
    private void sendAuthRequest(@NonNull String sdp) {
        authStartTime = System.currentTimeMillis();
        JSONObject authData = new JSONObject();
        if (!TextUtils.isEmpty(pendingToken)) {
            JsonUtils.put(authData, "token", pendingToken);
            pendingToken = null;
        } else {
            JsonUtils.put(authData, "token", token);
        }

        if (reconnectToken > 0) {
            JsonUtils.put(authData, "reconntoken", reconnectToken);
        }

        JsonUtils.put(authData, "playerdata", userData);

        String agent = CommonUtils.getDeviceModel() + "_sdk_" + Build.VERSION.SDK_INT;
        JsonUtils.put(authData, "agent", agent);

        String sdkVersion = "3.0.0";
        JsonUtils.put(authData, "sdkversion", sdkVersion);

        JsonUtils.put(authData, "capsdp", sdp);


        if (lastMsgSn > 0) {
            JsonUtils.put(authData, "msgsn", lastMsgSn);
        }

        JsonUtils.put(authData, "supportdomain", true);

        // 客户端支持 TCC
        if (QNRTCSetting.BWEPolicy.TCC.equals(setting.getBWEPolicy())) {
            JsonUtils.put(authData, "supporttcc", true);
        }

        signalClient.sendRequest(SignalEvent.AUTH, authData, this, 3000L);
    }

    private void handleAuthSuccess(@NonNull JSONObject message) {
        Logging.d(TAG, "auth success! ");
        // Each auth, including a re-auth after reconnect, overwrites the session parameters;
        // missing bitrate keys fall back to -1 and a missing reconntoken to 0.
        reconnectToken = message.optInt("reconntoken", 0);
        rtpCaps = message.optString("rtpcaps");
        maxVideoKbps = message.optLong("maxvideokbps", -1);
        defaultAudioKbps = message.optLong("defaultaudiokbps", -1);
        defaultVideoKbps = message.optLong("defaultvideokbps", -1);

        // Players known locally but missing from the reply are removed with full callbacks; for
        // local {A,B} and server {B,C}, A is removed, B's data is updated and C is added.
        // Membership is tested with List.contains, so it relies on RemotePlayer equality.
        if (message.has("players")) {
            List<RemotePlayer> players = parsePlayers(message.optJSONArray("players"), userId);
            List<RemotePlayer> offlinePlayers = subtract(getRemotePlayers(), players);

            if (!offlinePlayers.isEmpty()) {
                for (RemotePlayer player : offlinePlayers) {
                    removePlayer(player);
                }
                Logging.d(TAG, "remote players out while offline: " + offlinePlayers.toString());
            }


            // onPlayerJoin fires for every listed player, already-known ones included, and
            // receives the parsed object even when an existing entry was updated instead.
            synchronized (playersLock) {
                for (RemotePlayer player : players) {
                    String userId = player.getUserId();
                    if (this.players.containsKey(userId)) {
                        this.players.get(userId).setPlayerData(player.getPlayerData());
                    } else {
                        this.players.put(userId, player);
                    }

                    if (listener != null) {
                        listener.onPlayerJoin(player);
                    }
                }

                remoteEmpty = this.players.isEmpty();
            }
        }


        // 确定服务端 track 状态 与 客户端是否一致
        JSONArray tracksArray = message.optJSONArray("tracks");
        // parseRemoteTracks keeps only the local user's tracks, so this block reconciles what the
        // server holds as published by this client with what the pub transports still hold.
        if (tracksArray != null && tracksArray.length() != 0) {
            List<RtcTrackInfo> serverTracks = parseRemoteTracks(userId, tracksArray);
            if (!serverTracks.isEmpty()) {
                List<TrackProducer> clientProducers = new ArrayList<>();
                for (BasePeerConnection pc : getTransports()) {
                    if (pc instanceof PubTransport) {
                        PubTransport pt = ((PubTransport) pc);
                        clientProducers.addAll(pt.getPublishedProducers());
                    }
                }

                if (!clientProducers.isEmpty()) {
                    // 1.1 服务端 muted 状态 与 客户端本地状态不同步, 同步客户端本地状态
                    List<TrackProducer> unMutedProducers = new ArrayList<>();
                    // Where the server's mute flag differs from the producer's, the producer's own
                    // value is sent back in MUTE_TRACKS, so local state wins.
                    for (TrackProducer producer : clientProducers) {
                        RtcTrackInfo remote = RtcTrackInfo.findTrack(serverTracks, producer);
                        if (remote.isMuted() != producer.isMuted()) {
                            unMutedProducers.add(producer);
                        }
                    }

                    if (!unMutedProducers.isEmpty()) {
                        Logging.w(TAG, "mute-tracks that local track state don't match. " + unMutedProducers.toString());
                        JSONObject data = new JSONObject();
                        JSONArray array = new JSONArray();
                        for (TrackProducer item : unMutedProducers) {
                            JSONObject track = new JSONObject();
                            JsonUtils.put(track, "trackid", item.getTrackId());
                            JsonUtils.put(track, "muted", item.isMuted());
                            array.put(track);
                        }
                        JsonUtils.put(data, "tracks", array);
                        signalClient.sendEvent(SignalEvent.MUTE_TRACKS, data);
                    }
                }

                // 1.2 服务端 存在, 客户端 pub transport 不存在的 track
                List<RtcTrackInfo> tracks = subtract(serverTracks, new ArrayList(clientProducers));
                if (!tracks.isEmpty()) {
                    Logging.w(TAG, "unpub-tracks that local pub transport don't contains. " + tracks.toString());

                    JSONObject data = new JSONObject();
                    JSONArray array = new JSONArray();
                    for (RtcTrackInfo item : tracks) {
                        JSONObject track = new JSONObject();
                        JsonUtils.put(track, "trackid", item.getTrackId());
                        array.put(track);
                    }
                    JsonUtils.put(data, "tracks", array);
                    signalClient.sendEvent(SignalEvent.UNPUB_TRACKS, data);
                }
            }
        }

        // onJoinSuccess fires after publish-side reconciliation but before subscription sync, so
        // listeners see the join before the track callbacks this reply causes.
        if (listener != null) {
            listener.onJoinSuccess();
        }

        // 2. 同步 sub 状态
        if (tracksArray == null || tracksArray.length() == 0) {
            return;
        }

        // The whole track list is parsed again, without the local-user filter, for subscription
        // sync.
        List<TrackConsumer> tracks = parseTrackInfos(tracksArray);
        List<RemotePlayer> players = getRemotePlayers();
        for (RemotePlayer player : players) {
            // 同步 sub list
            List<TrackConsumer> removed = subtract(new ArrayList<>(player.getTracks()), tracks);
            if (!removed.isEmpty()) {
                removeTracksFromPlayer(player, removed);
                Logging.d(TAG, "tracks unPub while offline: " + removed.toString());
            }
            addTracksToPlayer(player, tracks);
        }

    }

    /**
     * 20102 leaves the room and reports 20111 with the original message. 10052 keeps the session,
     * turns off automatic reconnection and runs connectRoom again after 1000 ms, which means a new
     * room request and a new signaling connection. Every other code leaves the room and passes the
     * error through unchanged.
     */
    private void handleAuthError(@NonNull RTCError error) {
        Logging.e(TAG, "handleAuthError() " + error.toString());
        int code = error.getCode();
        if (code == 20102) {
            leaveRoom(LeaveType.LOCAL);
            notifyError(new RTCError(20111, error.getMessage()));
        } else if (code == 10052) {
            // 关闭自动重连, 1 秒后重新连接
            signalClient.setAutoReconnect(false);
            handler.postDelayed(this::connectRoom, 1000);
        } else {
            leaveRoom(LeaveType.LOCAL);
            notifyError(error);
        }
    }

    /**
     * Only a success (null or code 0) with a tracks array produces stats; onStatistics fires only
     * when at least one track matched a remote consumer.
     */
    private void handleTrackPubStat(RTCError err, JSONObject data) {
        if (err == null || err.getCode() == 0) {
            JSONArray trackStatus = data != null ? data.optJSONArray("tracks") : null;
            if (trackStatus != null) {
                List<QNStatisticsReport> stats = buildTrackStats(trackStatus);
                if (stats.size() > 0) {
                    if (listener != null) {
                        listener.onStatistics(stats);
                    }
                }
            }
        }
    }

    /**
     * The code is read before posting, and the handling itself runs on the worker thread like the
     * notifications.
     */
    @Override
    public void onResponse(@NonNull SignalEvent requestMethod, @NonNull RTCError err, @NonNull JSONObject data) {
        int ret = err.getCode();
        handler.post(() -> {
            handleResponse(requestMethod, err, ret, data);
        });
    }

    /**
     * The AUTH duration is reported from authStartTime before branching. Responses to any method
     * other than AUTH and GET_TRACK_PUB_STAT are ignored.
     */
    private void handleResponse(SignalEvent method, RTCError err, int ret, JSONObject data) {
        if (method == SignalEvent.AUTH) {
            StatsReporter.getInstance().reportAuthResult(authStartTime, err, token);

            if (ret == 0) {
                handleAuthSuccess(data);
            } else {
                handleAuthError(err);
            }
        } else if (method == SignalEvent.GET_TRACK_PUB_STAT) {
            handleTrackPubStat(err, data);
        }
    }

    /**
     * Keeps only entries whose playerid equals userId; entries that are null or lack a trackid are
     * skipped. A kind other than audio or video leaves the kind unset, and muted is set only when
     * the key exists.
     */
    @NonNull
    private static List<RtcTrackInfo> parseRemoteTracks(String userId, JSONArray trackInfos) {
        List<RtcTrackInfo> tracks = new ArrayList<>();

        if (trackInfos == null) {
            return tracks;
        }

        for (int i = 0; i < trackInfos.length(); i++) {
            JSONObject item = trackInfos.optJSONObject(i);

            if (item == null) {
                Logging.w(TAG, "skip, empty track info");
                continue;
            }

            String trackId = item.optString("trackid");

            if (TextUtils.isEmpty(trackId)) {
                Logging.w(TAG, "skip, can't find trackid from track info");
                continue;
            }

            String playerId = item.optString("playerid");
            if (TextUtils.isEmpty(playerId) || !playerId.equals(userId)) {
                continue;
            }

            RtcTrackInfo trackInfo = new RtcTrackInfo();
            trackInfo.setTrackId(trackId);
            trackInfo.setUserId(playerId);

            String tag = item.optString("tag");
            trackInfo.setTag(tag);
            trackInfo.setMaster(item.optBoolean("master"));

            String kind = item.optString("kind");
            if (QNTrackKind.AUDIO.name().equalsIgnoreCase(kind)) {
                trackInfo.setTrackKind(QNTrackKind.AUDIO);
            } else if (QNTrackKind.VIDEO.name().equalsIgnoreCase(kind)) {
                trackInfo.setTrackKind(QNTrackKind.VIDEO);
            }

            if (item.has("muted")) {
                trackInfo.setMuted(item.optBoolean("muted"));
            }
            tracks.add(trackInfo);
        }

        return tracks;
    }

    /**
     * Unlike parseRemoteTracks, this does not filter by player. versionid and profiles are copied
     * only when present, and a null array gives an empty list.
     */
    @NonNull
    private static List<TrackConsumer> parseTrackInfos(JSONArray trackInfos) {
        List<TrackConsumer> tracks = new ArrayList<>();

        if (trackInfos == null) {
            return tracks;
        }

        for (int i = 0; i < trackInfos.length(); i++) {
            JSONObject item = trackInfos.optJSONObject(i);

            if (item == null) {
                Logging.w(TAG, "skip, empty track info");
                continue;
            }

            String trackId = item.optString("trackid");

            if (TextUtils.isEmpty(trackId)) {
                Logging.w(TAG, "skip, can't find trackid from track info");
                continue;
            }

            TrackConsumer trackInfo = new TrackConsumer();
            trackInfo.setTrackId(trackId);
            trackInfo.setUserId(item.optString("playerid"));

            String tag = item.optString("tag");
            trackInfo.setTag(tag);
            trackInfo.setMaster(item.optBoolean("master"));

            String kind = item.optString("kind");
            if (QNTrackKind.AUDIO.name().equalsIgnoreCase(kind)) {
                trackInfo.setTrackKind(QNTrackKind.AUDIO);
            } else if (QNTrackKind.VIDEO.name().equalsIgnoreCase(kind)) {
                trackInfo.setTrackKind(QNTrackKind.VIDEO);
            }

            if (item.has("muted")) {
                trackInfo.setMuted(item.optBoolean("muted"));
            }

            if (item.has("versionid")) {
                trackInfo.setVersionId(item.optString("versionid"));
            }

            if (item.has("profiles")) {
                JSONArray array = item.optJSONArray("profiles");
                trackInfo.setProfiles(new ArrayList<>(TrackConsumer.parseProfiles(array)));
            }
            tracks.add(trackInfo);
        }

        return tracks;
    }

    /**
     * Drops null entries and the local user. An entry without playerid still yields a player with
     * an empty id, because optString returns an empty string.
     */
    private static List<RemotePlayer> parsePlayers(JSONArray userIds, String selfUserId) {
        List<RemotePlayer> players = new ArrayList<>();

        if (userIds != null) {
            for (int i = 0; i < userIds.length(); i++) {
                RemotePlayer player = parsePlayer(userIds.optJSONObject(i));

                if (player != null && !player.getUserId().equals(selfUserId)) {
                    players.add(player);
                }
            }
        }

        return players;
    }

    private static RemotePlayer parsePlayer(JSONObject item) {
        RemotePlayer player = null;
        if (item == null) {
            Logging.w(TAG, "skip, empty player info");
            return player;
        }

        String userId = item.optString("playerid");
        String playerData = item.optString("playerdata");
        player = new RemotePlayer(userId, playerData);
        return player;
    }

    /**
     * Keeps the order of lhs and any duplicates it has, and compares with equals; [a,b,c] minus
     * [b] gives [a,c]. Each contains call scans rhs, so the cost grows with both sizes.
     */
    private static <E> List<E> subtract(@NonNull List<E> lhs, @NonNull List<E> rhs) {
        List<E> subtracted = new ArrayList<>();
        for (E item : lhs) {
            if (!rhs.contains(item)) {
                subtracted.add(item);
            }
        }
        return subtracted;
    }

    /**
     * Entries that are null are skipped; a null array gives an empty list.
     */
    private List<QNCustomMessage> parseCustomMessages(JSONArray messages) {
        List<QNCustomMessage> customMessages = new LinkedList<>();
        if (messages != null) {
            for (int i = 0; i < messages.length(); i++) {
                QNCustomMessage message = parseCustomMessage(messages.optJSONObject(i));

                if (message != null) {
                    customMessages.add(message);
                }
            }
        }
        return customMessages;
    }

    /**
     * Besides building the message, this raises lastMsgSn to the largest msgsn seen; a missing
     * msgsn reads as 0 and leaves it alone. With lastMsgSn at 5, messages numbered 7 then 6 leave
     * it at 7.
     */
    private QNCustomMessage parseCustomMessage(JSONObject item) {
        QNCustomMessage message = null;
        if (item == null) {
            Logging.w(TAG, "skip, empty custom message info");
            return message;
        }

        String customId = item.optString("msgid");
        String userId = item.optString("playerid");
        String text = item.optString("text");
        long ts = item.optLong("msgts");
        long msgSn = item.optLong("msgsn");
        if (lastMsgSn < msgSn) {
            lastMsgSn = msgSn;
        }
        message = new QNCustomMessage(customId, userId, text, ts);
        return message;
    }


    /**
     * Each entry's fractionLost goes into the audio or the video loss field according to the
     * matching consumer's kind; entries without a trackid, or whose track no remote player holds,
     * are skipped.
     */
    private List<QNStatisticsReport> buildTrackStats(JSONArray trackStatus) {
        List<QNStatisticsReport> stats = new ArrayList<>();
        for (int i = 0; i < trackStatus.length(); i++) {
            JSONObject item = trackStatus.optJSONObject(i);
            String trackId = item != null ? item.optString("trackid") : null;
            if (trackId == null || trackId.isEmpty()) {
                continue;
            }
            TrackConsumer consumer = getPlayerTrack(trackId);
            if (consumer != null) {
                QNStatisticsReport report = new QNStatisticsReport();
                report.userId = consumer.getUserId();
                report.trackId = consumer.getTrackId();
                if (consumer.isAudio()) {
                    report.audioPacketLostRate = item.optInt("fractionLost");
                    report.trackKind = QNTrackKind.AUDIO;
                } else {
                    report.videoPacketLostRate = item.optInt("fractionLost");
                    report.trackKind = QNTrackKind.VIDEO;
                }

                stats.add(report);
            }
        }
        return stats;
    }


    /**
     * Returns null only for a null item, and otherwise a list that may be empty. Every report from
     * one item shares the sender's userId and network grade. A kind that is not "video", ignoring
     * case, is treated as audio. A malformed qos string throws JSONException, which is logged, and
     * reports added before it are kept.
     */
    private List<QNStatisticsReport> parseQosMessage(JSONObject item) {
        List<QNStatisticsReport> statsArray = null;
        if (item == null) {
            Logging.w(TAG, "skip, empty qos message info");
            return statsArray;
        }

        statsArray = new ArrayList<>();
        String userId = item.optString("playerid");
        String qos = item.optString("qos");
        if (qos != null) {
            try {
                JSONObject wrap = new JSONObject(qos);
                int networkGrade = wrap.optInt("networkGrade");
                JSONArray tracksQos = wrap.optJSONArray("tracks_qos");
                for (int i = 0; tracksQos != null && i < tracksQos.length(); i++) {
                    QNStatisticsReport report = new QNStatisticsReport();
                    report.userId = userId;
                    report.networkGrade = QNNetworkGrade.valueOf(networkGrade);

                    JSONObject track = tracksQos.optJSONObject(i);
                    report.trackId = track.optString("track");
                    report.rtt = track.optInt("rtt");
                    report.trackKind = track.optString("kind").equalsIgnoreCase(QNTrackKind.VIDEO.name())
                            ? QNTrackKind.VIDEO : QNTrackKind.AUDIO;
                    if (report.trackKind.equals(QNTrackKind.VIDEO)) {
                        report.videoPacketLostRate = track.optInt("lostRate");
                    } else {
                        report.audioPacketLostRate = track.optInt("lostRate");
                    }
                    statsArray.add(report);
                }
            } catch (JSONException e) {
                Logging.w(TAG, "parse qos error " + e.toString());
            }
        }
        return statsArray;
    }

    /**
     * Takes the largest positive rtt and the largest positive loss, reading for each report only
     * the loss field of its kind. Above 100 rtt or 9 loss gives POOR, above 80 or 5 gives FAIR,
     * above 40 or 1 gives GOOD, and anything lower gives EXCELLENT. For example rtt 60 with audio
     * loss 3 is GOOD, and rtt 30 with no loss is EXCELLENT. 2G or 3G overrides the result with
     * POOR, and an empty or null list gives INVALID.
     */
    private QNNetworkGrade calculateNetworkGrade(List<QNStatisticsReport> stats) {
        QNNetworkGrade networkGrade = QNNetworkGrade.INVALID;
        if (stats == null || stats.size() == 0) {
            return networkGrade;
        }

        int maxRtt = 0;
        int maxLostRate = 0;
        for (QNStatisticsReport report : stats) {
            if (report.rtt > 0 && report.rtt > maxRtt) {
                maxRtt = report.rtt;
            }

            if (report.trackKind.equals(QNTrackKind.AUDIO) && report.audioPacketLostRate > 0 && report.audioPacketLostRate > maxLostRate) {
                maxLostRate = report.audioPacketLostRate;
            }

            if (report.trackKind.equals(QNTrackKind.VIDEO) && report.videoPacketLostRate > 0 && report.videoPacketLostRate > maxLostRate) {
                maxLostRate = report.videoPacketLostRate;
            }
        }

        boolean isCellularNetwork = false;
        if (networkType != null && (networkType.equals(NetworkMonitorAutoDetect.ConnectionType.CONNECTION_3G)
                || networkType.equals(NetworkMonitorAutoDetect.ConnectionType.CONNECTION_2G))) {
            isCellularNetwork = true;
        }

        networkGrade = QNNetworkGrade.EXCELLENT;
        if (maxRtt > 100 || maxLostRate > 9) {
            networkGrade = QNNetworkGrade.POOR;
        } else if (maxRtt > 80 || maxLostRate > 5) {
            networkGrade = QNNetworkGrade.FAIR;
        } else if (maxRtt > 40 || maxLostRate > 1) {
            networkGrade = QNNetworkGrade.GOOD;
        }

        if (isCellularNetwork) {
            networkGrade = QNNetworkGrade.POOR;
        }

        return networkGrade;
    }

    /**
     * Success is reposted to the worker thread before the AUTH request is built; an error goes
     * straight to notifyError on whatever thread MediaManager calls from.
     */
    private class SdpListener implements MediaManager.SdpCallback {

        SdpListener() {
        }

        @Override
        public void onSdpCreated(@NonNull SessionDescription sdp) {
            Logging.d(TAG, "cap:" + sdp.toString());
            handler.post(() -> {
                onLocalDescription(sdp);
            });
        }

        private void onLocalDescription(SessionDescription sdp) {
            sendAuthRequest(sdp.description);
        }

        @Override
        public void onError(@NonNull RTCError error) {
            notifyError(error);
        }
    }

    /**
     * Called by the network monitor on its own thread; it only records the type for
     * calculateNetworkGrade.
     */
    private class NetworkListener implements NetworkMonitor.NetworkObserver {

        @Override
        public void onConnectionTypeChanged(NetworkMonitorAutoDetect.ConnectionType connectionType) {
            networkType = connectionType;
        }
    }

    /**
     * Passes transport events to the room listener on the transports' callback threads, without
     * reposting to the room handler; lists are copied before handing them over.
     */
    private class RoomTransportListener implements com.qiniu.droid.rtc.transport.TransportListener {
        @Override
        public void onTrackRemoved(String trackId) {
            if (listener != null) {
                listener.onTrackRemoved(trackId);
            }
        }

        @Override
        public void onTracksPublished(List<TrackProducer> producers) {
            if (listener != null) {
                listener.onTracksPublished(new ArrayList<>(producers));
            }
        }

        @Override
        public void onTracksUnpublished(List<TrackProducer> producers) {
            if (listener != null) {
                listener.onTracksUnpublished(new ArrayList<>(producers));
            }
        }

        @Override
        public void onTracksMuted(List<TrackProducer> producers) {
            if (listener != null) {
                listener.onTracksMuted(new ArrayList<>(producers));
            }
        }

        @Override
        public void onTracksUnmuted(List<TrackProducer> producers) {
            if (listener != null) {
                listener.onTracksUnmuted(new ArrayList<>(producers));
            }
        }

        /**
         * Each player filters the changed tracks down to its own, and those go out as
         * onPlayerTracksMuted for players with at least one match.
         */
        @Override
        public void onRemoteTracksChanged(List<TrackConsumer> remoteTracks) {
            if (listener != null) {
                List<RemotePlayer> remotePlayers = getRemotePlayers();
                for (RemotePlayer player : remotePlayers) {
                    List<TrackConsumer> changes = player.filterTracks(remoteTracks);
                    if (!changes.isEmpty()) {
                        listener.onPlayerTracksMuted(player.getUserId(), new ArrayList<>(changes));
                    }
                }
            }
        }

        @Override
        public void onRemoteTracksFlushed(List<TrackConsumer> remoteTracks) {
        }

        /**
         * The report is changed before forwarding: the local user's reports get a computed grade,
         * and every other report gets INVALID.
         */
        @Override
        public void onTrackStatistics(QNStatisticsReport report) {
            if (listener != null) {
                if (report.userId.equals(userId)) {
                    report.networkGrade = calculateNetworkGrade(Collections.singletonList(report));
                } else {
                    report.networkGrade = QNNetworkGrade.INVALID;
                }
                listener.onTrackStatistics(report);
            }
        }

        /**
         * Local stats are summarized into one grade and sent to the room with no target list and
         * no msgid, in the same networkGrade and tracks_qos shape that parseQosMessage reads from
         * other participants.
         */
        @Override
        public void onQosReport(List<QNStatisticsReport> stats) {
            if (stats.size() > 0) {
                QNNetworkGrade networkGrade = calculateNetworkGrade(stats);

                JSONObject qos = new JSONObject();
                JsonUtils.put(qos, "networkGrade", networkGrade.getValue());
                JSONArray tracksQos = new JSONArray();
                for (QNStatisticsReport report : stats) {
                    tracksQos.put(report.toQosJsonObject());
                }
                JsonUtils.put(qos, "tracks_qos", tracksQos);

                sendQosMessage(null, "", qos);
            }
        }

        @Override
        public void onRemoteTrack(String userId, MediaStreamTrack track) {
            if (listener != null) {
                listener.onRemoteTrack(userId, track);
            }
        }

        /**
         * Transport errors reach the listener without leaving the room or disposing the transport.
         */
        @Override
        public void onError(@NonNull RTCError error) {
            notifyError(error);
        }
    }
}
