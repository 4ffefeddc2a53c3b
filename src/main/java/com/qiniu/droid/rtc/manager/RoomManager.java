/*
 * Drives one client's membership in a media room over a signaling socket. It parses the room
 * token, fetches an access token over HTTP, opens a SignalingChannel and sends an auth message.
 * After that it exchanges text messages of the form type=json for publishing, subscribing, SDP/ICE
 * exchange, muting, kicking and merge jobs. Outgoing requests and incoming socket messages are
 * posted to one HandlerThread, so the room state, the stream and user tables and the pending
 * signal timeout are updated in order. Server replies update the stream table and are forwarded to
 * the RoomEvents listener, while timings go to StatsReporter. When the socket closes while the
 * room is active, it waits one second, then either rejoins with the room token or reconnects to
 * the same signaling URL with the server's reconnect token.
 */
package com.qiniu.droid.rtc.manager;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.qiniu.droid.rtc.core.RTCError;
import com.qiniu.droid.rtc.core.ServerEnv;
import com.qiniu.droid.rtc.media.core.StreamInfo;
import com.qiniu.droid.rtc.media.core.StunConfig;
import com.qiniu.droid.rtc.model.QNMergeJob;
import com.qiniu.droid.rtc.model.QNMergeOption;
import com.qiniu.droid.rtc.trace.StatsReporter;
import com.qiniu.droid.rtc.track.RoomEvents;
import com.qiniu.droid.rtc.track.SignalingChannel;
import com.qiniu.droid.rtc.track.SignalingListener;
import com.qiniu.droid.rtc.util.CommonUtils2;
import com.qiniu.droid.rtc.util.HttpConnection;
import com.qiniu.droid.rtc.util.JsonUtils2;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.SessionDescription;

public class RoomManager implements SignalingListener, RoomControl {
    private static final String TAG = "RoomManager";
    /**
     * How long a request that expects a reply (auth, pub, sub, kickplayer) may wait before
     * SignalTimeoutTask reports error 20102.
     */
    private static final int SIGNAL_TIMEOUT_MS = 8000;

    /**
     * NEW is set while connecting, AUTHORIZED after auth-res, CLOSED by sendDisconnect, ERROR by
     * reportError, REJOIN during the reconnect delay, and LEAVE after leaving or after a server
     * error code other than the two rejoin codes. isAuthorized gates sending on AUTHORIZED, and
     * isActive allows a rejoin in every state except LEAVE and REJOIN.
     */
    private enum RoomState {
        NEW,
        AUTHORIZED,
        CLOSED,
        ERROR,
        REJOIN,
        LEAVE,
    }

    private Context context;
    private RoomState state;
    /**
     * Bound to the looper of the HandlerThread started in the constructor; nearly all room work
     * runs as messages on it.
     */
    private final Handler handler;
    private SignalingChannel signalingChannel;

    private String signalingUrl;
    private String accessToken;
    private String roomToken;
    private String appId;
    private String roomName;
    private String userId;

    /**
     * Stream id of the local publication, taken from pub-res or from the first my-pubs entry of
     * the join response. It is cleared before a rejoin, and it is used by unpublish, mute, offers,
     * candidates and merge options that target the local user.
     */
    private String publishStreamId;
    private String sessionId;
    /**
     * Value of reconntoken from the last join response; sendAuth includes it only when it is
     * greater than zero, so a full joinRoom, which resets it to 0, authenticates without it.
     */
    private int reconnectToken = 0;
    private boolean videoEnabled = true;
    private boolean audioEnabled = true;
    /**
     * Chooses the rejoin path in onSocketClosed: true only after server code 10012, meaning a full
     * joinRoom; otherwise the existing signaling URL is reconnected.
     */
    private boolean autoRejoin = false;
    private boolean singleUserInRoom = false;
    /**
     * Request start times, paired with the reply time when reporting latency to StatsReporter;
     * kickTime is reported with the kick completion.
     */
    private long connectTime;
    private long publishTime;
    private long subscribeTime;
    private long unsubscribeTime;
    private long unpublishTime;
    private long kickTime;
    /**
     * Known streams keyed by streamId: remote publications from the join response and
     * on-add-stream, plus entries created from sub-res and my-subs that may hold only a stream id
     * and connection id.
     */
    private ArrayList<StreamInfo> streams;
    private ArrayList<String> userIds;

    private RoomEvents listener;
    /**
     * A single reused timeout runnable; each start overwrites its parameters, so only the latest
     * signal name is reported if several requests are pending.
     */
    private SignalTimeoutTask timeoutTask;

    @Override
    public synchronized void joinRoom(final String roomToken) {
        // A full join resets the reconnect token and the rejoin mode and drops known streams
        // before connecting again. The actual connect is posted because connectRoom makes a
        // blocking HTTP request.
        this.roomToken = roomToken;
        reconnectToken = 0;
        autoRejoin = false;
        streams.clear();

        handler.post(new Runnable() {
            @Override
            public void run() {
                connectRoom();
            }
        });

        StatsReporter.getInstance().setRoomToken(this.roomToken);
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public ArrayList<String> getUserIds() {
        return userIds;
    }

    @Override
    public ArrayList<StreamInfo> getStreams() {
        return streams;
    }

    @Override
    public StreamInfo getStream(String streamId) {
        // Returns null when no stream has that id, including when streamId is null.
        return findStream("streamId", streamId);
    }

    @Override
    public boolean isSingleUserInRoom() {
        return singleUserInRoom;
    }

    @Override
    public void publish(final boolean audio, final boolean video) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                sendPublish(audio, video);
            }
        });
    }

    @Override
    public void unpublish() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                sendUnpublish(publishStreamId);
            }
        });
    }

    @Override
    public void subscribe(final String userId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The user's stream is looked up on the handler thread at send time; if the user
                // has no known stream, streamId is null and sendSubscribe logs and drops the
                // request.
                String streamId = getStreamIdByUser(userId);
                sendSubscribe(streamId);
            }
        });
    }

    @Override
    public void unsubscribe(final String userId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Both ids come from the stream table; an unknown user yields null for both.
                String streamId = getStreamIdByUser(userId);
                String connectionId = getConnectionId(streamId);
                sendUnsubscribe(streamId, connectionId);
            }
        });
    }

    @Override
    public void sendOffer(final String id, final SessionDescription sdp) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                sendWebrtcOffer(id, sdp);
            }
        });
    }

    @Override
    public void sendCandidate(final String id, final IceCandidate candidate) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                sendWebrtcCandidate(id, candidate);
            }
        });
    }

    @Override
    public void muteStream(final String userId, final boolean muteAudio, final boolean muteVideo) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                sendMuteStream(userId, muteAudio, muteVideo);
            }
        });
    }

    @Override
    public synchronized void leave() {
        leaveRoom(false);
    }

    @Override
    public synchronized void leaveRoom(final boolean quit) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Captured before sendDisconnect, because that call overwrites state with CLOSED.
                boolean reportStats = state == RoomState.AUTHORIZED;
                sendDisconnect();
                // Setting LEAVE after the disconnect makes isActive false, so a later
                // onSocketClosed does not start a rejoin.
                state = RoomState.LEAVE;
                if (reportStats) {
                    StatsReporter.getInstance().reportLeaveRoom(0);
                }
                if (quit) {
                    // Quitting the looper discards any messages still queued, so this runs last
                    // among room actions; the listener call below still runs because it is in the
                    // current message.
                    stopThread();
                }
                listener.onRoomLeft();
            }
        });
    }

    @Override
    public void kickOut(final String userId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                sendKickPlayer(userId);
            }
        });
    }

    /**
     * Posted to the handler thread like the other changes.
     */
    @Override
    public void setUserSubscribed(final String userId, final boolean subscribed) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Matches the first stream owned by userId; users without a known stream are
                // ignored.
                StreamInfo stream = findStream("userId", userId);
                if (stream != null) {
                    stream.subscribed = subscribed;
                }
            }
        });
    }

    @Override
    public void createMergeJob(final QNMergeJob mergeJob) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                sendCreateMergeJob(mergeJob);
            }
        });
    }

    @Override
    public void setMergeOption(final QNMergeOption mergeOption) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                sendSetMergeOption(mergeOption);
            }
        });
    }

    @Override
    public void removeMergeUser(final String mergeStreamId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                sendStopMerge(mergeStreamId);
            }
        });
    }

    public RoomManager(Context context, RoomEvents listener) {
        // Only the application context is kept, so a passed-in Activity is not retained; it is
        // used for the server URL lookup.
        this.context = context.getApplicationContext();
        this.listener = listener;
        streams = new ArrayList<>();
        userIds = new ArrayList<>();
        state = RoomState.NEW;

        // All room work is serialized on this dedicated thread, which lives until stopThread quits
        // its looper.
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public void stopThread() {
        // After this, posts to the handler are dropped and no further room work runs; the manager
        // cannot be reused.
        handler.getLooper().quit();
    }

    private synchronized boolean isAuthorized() {
        boolean isRoomIdle = state == RoomState.AUTHORIZED;
        if (!isRoomIdle) {
            Logging.e(TAG, "Error: send WebSocket message in non authorized state. state = " + state);
        }
        return isRoomIdle;
    }

    /**
     * method selects the match field: "userId" skips entries whose userId is null, "streamId"
     * compares ids, and any other string matches nothing. The first match in list order wins, so a
     * user with several streams resolves to the earliest.
     */
    private StreamInfo findStream(String method, String key) {
        if (streams != null) {
            for (StreamInfo stream : streams) {
                if (method.equals("userId")) {
                    if (stream.userId != null && stream.userId.equals(key)) {
                        return stream;
                    }
                } else if (method.equals("streamId")) {
                    if (stream.streamId.equals(key)) {
                        return stream;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Records the connection id that sub-res or my-subs assign to a stream. An unknown stream gets
     * a new entry with no userId, so user lookups skip it until on-add-stream fills it in.
     */
    private void upsertConnection(String streamId, String connectId) {
        StreamInfo stream = findStream("streamId", streamId);
        if (stream != null) {
            stream.connectionId = connectId;
        } else {
            stream = new StreamInfo();
            stream.streamId = streamId;
            stream.connectionId = connectId;
            streams.add(stream);
        }
    }

    /**
     * Used for on-add-stream: an existing entry keeps its connection id and subscribed flag while
     * owner and media flags are refreshed.
     */
    private void upsertStream(String streamId, String userId, boolean audio, boolean video) {
        StreamInfo stream = findStream("streamId", streamId);
        if (stream != null) {
            stream.userId = userId;
            stream.audioEnabled = audio;
            stream.videoEnabled = video;
        } else {
            stream = new StreamInfo();
            stream.streamId = streamId;
            stream.userId = userId;
            stream.audioEnabled = audio;
            stream.videoEnabled = video;
            streams.add(stream);
        }
    }

    private void setStreamSubscribed(String streamId, boolean subscribed) {
        StreamInfo stream = findStream("streamId", streamId);
        if (stream != null) {
            stream.subscribed = subscribed;
        }
    }

    private void setStreamMuted(String streamId, boolean muteAudio, boolean muteVideo) {
        StreamInfo stream = findStream("streamId", streamId);
        if (stream != null) {
            stream.audioMuted = muteAudio;
            stream.videoMuted = muteVideo;
        }
    }

    /**
     * Removes only the first entry with this id; a null id matches nothing, so the list is left
     * unchanged.
     */
    private void removeStream(String streamId) {
        Iterator<StreamInfo> iterator = streams.iterator();
        while (iterator.hasNext()) {
            StreamInfo stream = iterator.next();
            if (stream.streamId.equals(streamId)) {
                iterator.remove();
                break;
            }
        }
    }

    private String getStreamIdByUser(String userId) {
        StreamInfo stream = findStream("userId", userId);
        return (stream != null ? stream.streamId : null);
    }

    private String getConnectionId(String streamId) {
        StreamInfo stream = findStream("streamId", streamId);
        return (stream != null ? stream.connectionId : null);
    }

    private String getUserIdByStream(String streamId) {
        StreamInfo stream = findStream("streamId", streamId);
        return (stream != null ? stream.userId : null);
    }

    private void sendWebrtcOffer(String userId, SessionDescription sdp) {
        if (!isAuthorized()) {
            return;
        }

        String streamId;

        // Offers for the local user go on the publish stream; offers for anyone else go on that
        // user's subscribed stream. The connection id is looked up in the stream table for either
        // case.
        if (userId.equals(this.userId)) {
            streamId = publishStreamId;
        } else {
            streamId = getStreamIdByUser(userId);
        }

        String connId = getConnectionId(streamId);
        JSONObject json = new JSONObject();
        JsonUtils2.put(json, "streamid", streamId);
        JsonUtils2.put(json, "connid", connId);
        JsonUtils2.put(json, "sdp", sdp.description);
        sendMessage("webrtc-offer", json);
    }

    private void sendWebrtcCandidate(String userId, IceCandidate candidate) {
        if (!isAuthorized()) {
            return;
        }

        String streamId;

        if (userId.equals(this.userId)) {
            streamId = publishStreamId;
        } else {
            streamId = getStreamIdByUser(userId);
        }

        String connId = getConnectionId(streamId);
        JSONObject json = new JSONObject();
        JsonUtils2.put(json, "streamid", streamId);
        JsonUtils2.put(json, "connid", connId);
        // The candidate is sent as a JSON string nested inside the message; the webrtc-candidate
        // handler in processMessage parses the same nesting.
        JsonUtils2.put(json, "candidate", candidateToJson(candidate).toString());
        sendMessage("webrtc-candidate", json);
    }

    private void parseStreamList(JSONArray streamList) {
        if (streamList == null || streamList.length() == 0) {
            return;
        }

        for (int i = 0; i < streamList.length(); i++) {
            try {
                JSONObject stream = streamList.getJSONObject(i);
                StreamInfo streaminfo = new StreamInfo();
                // optString yields an empty string for missing keys, so an entry without playerid
                // is kept with userId "".
                streaminfo.streamId = stream.optString("streamid");
                streaminfo.userId = stream.optString("playerid");
                streaminfo.audioEnabled = stream.optBoolean("enable-audio", true);
                streaminfo.videoEnabled = stream.optBoolean("enable-video", true);
                streaminfo.audioMuted = stream.optBoolean("mute-audio");
                streaminfo.videoMuted = stream.optBoolean("mute-video");
                // The local user's own publications are left out, so streams only describes what
                // can be subscribed to.
                if (!streaminfo.userId.equals(userId)) {
                    streams.add(streaminfo);
                }
            } catch (JSONException e) {
                Logging.e(TAG, "getPublishList error: " + e.getMessage());
            }
        }
    }

    private void parsePlayerList(JSONArray playerList) {
        if (playerList == null || playerList.length() == 0) {
            return;
        }

        for (int i = 0; i < playerList.length(); i++) {
            try {
                JSONObject player = playerList.getJSONObject(i);
                String playerId = player.optString("playerid");
                // Ids are appended; handleJoinResponse clears userIds first, so a rejoin does not
                // duplicate them.
                userIds.add(playerId);
            } catch (JSONException e) {
                Logging.e(TAG, "getUserList error: " + e.getMessage());
            }
        }

        // Set only when the list is non-empty; an absent or empty list leaves the previous value.
        singleUserInRoom = playerList.length() == 1;
    }

    private void parseSubscribeList(JSONArray subscribeList) {
        if (subscribeList == null || subscribeList.length() == 0) {
            return;
        }

        for (int i = 0; i < subscribeList.length(); i++) {
            try {
                JSONObject subscribe = subscribeList.getJSONObject(i);
                String streamId = subscribe.optString("streamid");
                String connId = subscribe.optString("connid");
                // Restores connection ids for subscriptions that already exist on the server,
                // which are needed by later offers, candidates and unsubscribe.
                upsertConnection(streamId, connId);
            } catch (JSONException e) {
                Logging.e(TAG, "getSubscribeList error: " + e.getMessage());
            }
        }
    }

    private void sendMuteStream(String userId, boolean muteAudio, boolean muteVideo) {
        if (!isAuthorized()) {
            return;
        }

        // The stream is always the local publication, whatever userId is; userId is sent as
        // playerid as given.
        String streamId = publishStreamId;
        JSONObject json = new JSONObject();
        JsonUtils2.put(json, "playerid", userId);
        JsonUtils2.put(json, "streamid", streamId);
        JsonUtils2.put(json, "mute-audio", muteAudio);
        JsonUtils2.put(json, "mute-video", muteVideo);
        sendMessage("mute-stream", json);
    }

    private synchronized boolean isActive() {
        // CLOSED and ERROR count as active, so a socket close after sendDisconnect for a server
        // rejoin code or after a socket error still triggers rejoinRoom.
        return state != RoomState.LEAVE && state != RoomState.REJOIN;
    }

    private void rejoinRoom(final boolean joinRoom) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // REJOIN makes isActive false, so further close callbacks during the one-second
                // delay do not schedule a second rejoin.
                state = RoomState.REJOIN;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // true repeats the whole join (token parse, HTTP auth, new channel,
                        // reconnect token 0); false reuses signalingUrl and the stored reconnect
                        // token.
                        if (joinRoom) {
                            joinRoom(roomToken);
                        } else {
                            reconnectSignaling();
                        }
                    }
                }, 1000);
                // Fires at once, before the delayed reconnect runs.
                listener.onRoomReconnecting();
            }
        });
    }

    private void reconnectSignaling() {
        Logging.d(TAG, "Rejoin the room");
        if (signalingChannel == null) {
            signalingChannel = new SignalingChannel(handler, this);
        }
        // Returning to NEW lets a timeout of the coming auth request report an error.
        state = RoomState.NEW;
        signalingChannel.connect(signalingUrl);
    }

    /**
     * Expects three colon-separated parts and decodes the third with CommonUtils2.decode into JSON
     * holding appId, roomName and userId. For example "x:y:z" decodes "z", while "x:y" fails with
     * 20103. Each failure returns its own code (null token 20108, bad shape or decode 20103, bad
     * JSON 20104); success is code 0 with a null message.
     */
    private RTCError parseRoomToken(String roomToken) {
        if (roomToken == null) {
            Logging.e(TAG, "parseRoomToken error: roomToken is null!");
            return new RTCError(20108, "parseRoomToken error: roomToken is null!");
        }

        // Missing keys in the decoded JSON become empty strings through optString rather than
        // errors.
        String[] items = roomToken.split(":");
        if (items.length != 3) { // Length must be three
            Logging.e(TAG, "parseRoomToken error: roomToken does not match the rules that have been agreed!");
            return new RTCError(20103, "parseRoomToken error: roomToken does not match the rules that have been agreed!");
        }

        String encodedToken = items[2];
        String decodedToken = CommonUtils2.decode(encodedToken);
        if (decodedToken == null) {
            Logging.e(TAG, "parseRoomToken error: roomToken contain illegal characters!");
            return new RTCError(20103, "parseRoomToken error: roomToken contain illegal characters!");
        }

        try {
            JSONObject json = new JSONObject(decodedToken);
            appId = json.optString("appId");
            roomName = json.optString("roomName");
            userId = json.optString("userId");
        } catch (JSONException e) {
            String error = "parseRoomToken error: " + e.getMessage();
            Logging.e(TAG, error);
            return new RTCError(20104, error);
        }

        return new RTCError(0, null);
    }

    private RTCError parseAccessToken(String accessToken) {
        if (accessToken == null) {
            Logging.e(TAG, "parseAccessToken error: accessToken is null!");
            return new RTCError(20109, "parseAccessToken error: accessToken is null!");
        }

        // split takes a regex, so the dot is escaped; an unescaped "." would match every character
        // and leave no parts. For "h.p.s" the middle part "p" is decoded and must hold
        // signalingurl.
        String[] items = accessToken.split("\\.");
        if (items.length != 3) { // Length must be three
            Logging.e(TAG, "parseAccessToken error: accessToken does not match the rules that have been agreed!");
            return new RTCError(20103, "parseAccessToken error: accessToken does not match the rules that have been agreed!");
        }

        String encodedToken = items[1];
        String decodedToken = CommonUtils2.decode(encodedToken);
        if (decodedToken == null) {
            Logging.e(TAG, "parseAccessToken error: accessToken contain illegal characters!");
            return new RTCError(20103, "parseAccessToken error: accessToken contain illegal characters!");
        }

        try {
            JSONObject json = new JSONObject(decodedToken);
            signalingUrl = json.optString("signalingurl");
        } catch (JSONException e) {
            String error = "parseAccessToken error: " + e.getMessage();
            Logging.e(TAG, error);
            return new RTCError(20104, error);
        }

        return new RTCError(0, null);
    }

    /**
     * Builds the auth URL from the configured server host. For example appId "a1", roomName "r1"
     * and userId "u1" give host + "/v3/apps/a1/rooms/r1/auth?user=u1&token=" + roomToken. A null
     * reply returns the connection's own error code and message; otherwise the reply supplies
     * accessToken and sessionId, and the access token is then parsed for the signaling URL.
     */
    private RTCError requestAccessToken(String appId, String roomName, String roomToken, String userId) {
        String host = ServerEnv.getServerUrl(context);
        String requestUrl = host + "/v3/apps/" + appId + "/rooms/" + roomName + "/auth?user="
                + userId + "&token=" + roomToken;

        HttpConnection conn = new HttpConnection("GET", requestUrl, null);
        String accessTokenJson = conn.sendRequest(false);

        if (accessTokenJson == null) {
            return new RTCError(conn.getErrorCode(), conn.getErrorMessage());
        }

        try {
            JSONObject json = new JSONObject(accessTokenJson);
            accessToken = json.optString("accessToken");
            sessionId = json.optString("sessionId");
        } catch (JSONException e) {
            String error = "getAccessToken error: " + e.getMessage();
            Logging.e(TAG, error);
            return new RTCError(20104, error);
        }

        return parseAccessToken(accessToken);
    }

    private void connectRoom() {
        // Runs on the handler thread and blocks it during the HTTP request.
        state = RoomState.NEW;

        RTCError parseError = parseRoomToken(roomToken);
        if (parseError.getCode() != 0) {
            listener.onError(parseError.getCode(), parseError.getMessage());
            return;
        }

        // Room identity comes from the parsed room token, so it must follow a successful
        // parseRoomToken.
        StatsReporter.getInstance().setRoomInfo(userId, roomName, appId);
        Logging.d(TAG, "Connect to room: " + roomName);

        long authSendTime = System.currentTimeMillis();
        RTCError requestError = requestAccessToken(appId, roomName, roomToken, userId);
        long authReceivedTime = System.currentTimeMillis();

        if (requestError.getCode() != 0) {
            listener.onError(requestError.getCode(), requestError.getMessage());
        } else {
            // The auth message is not sent here; it follows in onSocketOpen once the new channel
            // has opened. connectTime is later passed to reportJoinRoom.
            connectTime = System.currentTimeMillis();
            signalingChannel = new SignalingChannel(handler, this);
            signalingChannel.connect(signalingUrl);
            StatsReporter.getInstance().setSessionId(sessionId);
        }

        // Reported whether the HTTP auth succeeded or failed, but not when the room token itself
        // failed to parse.
        StatsReporter.getInstance().reportAuth(authSendTime, authReceivedTime, requestError.getCode(), requestError.getMessage(), roomToken, accessToken);
    }

    private void sendAuth(final String token, final String playerData, final int reconnect) {
        if (signalingChannel == null) {
            Logging.e(TAG, "Error: WebSocketChannel is null!");
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject auth = new JSONObject();
                JsonUtils2.put(auth, "token", token);
                // On a fresh join reconnect is 0 and the field is omitted; after a join response
                // supplied reconntoken, a reconnectSignaling auth includes it.
                if (reconnect > 0) {
                    JsonUtils2.put(auth, "reconntoken", reconnect);
                }
                JsonUtils2.put(auth, "playerdata", playerData);

                String message = buildMessage("auth", auth);
                // The auth message goes through sendAuthMessage, not sendMessage, and the timeout
                // is armed right after it.
                signalingChannel.sendAuthMessage(message);
                startSignalTimeout("auth", null);
            }
        });
    }

    private void sendPublish(boolean enableAudio, boolean enableVideo) {
        if (!isAuthorized()) {
            return;
        }

        Logging.i(TAG, "Publish.");
        publishTime = System.currentTimeMillis();
        audioEnabled = enableAudio;
        videoEnabled = enableVideo;
        JSONObject data = new JSONObject();
        // A publish after an earlier pub-res or a rejoin with my-pubs reuses the known stream id;
        // otherwise the server assigns one in pub-res.
        if (publishStreamId != null) {
            JsonUtils2.put(data, "streamid", publishStreamId);
        }
        JsonUtils2.put(data, "enable-audio", enableAudio);
        JsonUtils2.put(data, "enable-video", enableVideo);
        sendMessage("pub", data);
        startSignalTimeout("pub", null);
    }

    private void sendUnpublish(String streamId) {
        if (!isAuthorized()) {
            return;
        }
        // Checks the field, while the message carries the streamId argument; unpublish passes the
        // field, so the two match on that path.
        if (publishStreamId == null || publishStreamId.isEmpty()) {
            Logging.e(TAG, "Error: steam id can't be empty!");
            return;
        }

        Logging.i(TAG, "Stop publish.");
        unpublishTime = System.currentTimeMillis();
        JSONObject data = new JSONObject();
        JsonUtils2.put(data, "streamid", streamId);
        sendMessage("unpub", data);
    }

    private void sendSubscribe(String streamId) {
        if (!isAuthorized()) return;

        // A null streamId from an unknown user makes this lookup return null, so the request is
        // logged and dropped.
        StreamInfo stream = getStream(streamId);
        if (stream == null) {
            Logging.e(TAG, "The stream has been losted, so discarded! streamid = " + streamId);
            return;
        }
        if (stream.subscribed) {
            Logging.e(TAG, "The stream has been subscribed, so discarded! streamid = " + streamId);
            return;
        }
        // Marked before sending so a repeated subscribe is dropped while one is pending. The flag
        // is cleared again by a sub-res error, the sub timeout, unsubscribe, or an ICE state
        // report for the stream.
        stream.subscribed = true;
        Logging.i(TAG, "Subscribe. streamId = " + streamId);
        subscribeTime = System.currentTimeMillis();
        JSONObject data = new JSONObject();
        JsonUtils2.put(data, "streamid", streamId);
        String connId = getConnectionId(streamId);
        if (connId != null) {
            JsonUtils2.put(data, "connid", connId);
        }
        sendMessage("sub", data);
        startSignalTimeout("sub", streamId);
    }

    private void sendUnsubscribe(String streamId, String connId) {
        if (!isAuthorized()) return;

        Logging.i(TAG, "Unsubscribe. streamId = " + streamId);
        unsubscribeTime = System.currentTimeMillis();
        JSONObject data = new JSONObject();
        JsonUtils2.put(data, "streamid", streamId);
        JsonUtils2.put(data, "connid", connId);
        sendMessage("unsub", data);

        // The local flag is cleared at once, without waiting for unsub-res.
        setStreamSubscribed(streamId, false);
    }

    private void sendDisconnect() {
        Logging.i(TAG, "Disconnect. Room state: " + state);
        // CLOSED is set and the timeout cancelled first so a pending request timeout cannot fire
        // after the disconnect. The disconnect message carries code 0.
        state = RoomState.CLOSED;
        cancelSignalTimeout();

        if (signalingChannel != null) {
            JSONObject msg = new JSONObject();
            JsonUtils2.put(msg, "code", 0);
            JsonUtils2.put(msg, "error", "0");
            String message = buildMessage("disconnect", msg);
            signalingChannel.disconnect(message, true);
        }
    }

    private void sendKickPlayer(String userId) {
        if (!isAuthorized()) return;
        Logging.i(TAG, "kick out user: " + userId);
        kickTime = System.currentTimeMillis();
        JSONObject data = new JSONObject();
        JsonUtils2.put(data, "command", "kickplayer");
        JsonUtils2.put(data, "playerid", userId);
        sendMessage("control", data);
        // The timeout is armed under "kickplayer"; control-res cancels it and handleControl
        // reports completion.
        startSignalTimeout("kickplayer", userId);
    }

    private void sendCreateMergeJob(QNMergeJob mergeJob) {
        if (!isAuthorized()) return;

        // A job without an id is not sent; the created job id is reported back through
        // create-merge-job-res.
        if (mergeJob == null || TextUtils.isEmpty(mergeJob.getMergeJobId())) {
            Logging.e(TAG, "merge job id is error!");
            return;
        }
        sendMessage("create-merge-job", mergeJob.toJsonObject());
        Logging.i(TAG, "create merge job.");
    }

    private void sendSetMergeOption(QNMergeOption mergeOption) {
        if (!isAuthorized()) return;
        if (mergeOption == null || TextUtils.isEmpty(mergeOption.getUserId())) {
            Logging.e(TAG, "User id is error!");
            return;
        }
        String userId = mergeOption.getUserId();
        String streamId;
        // The stream id is resolved like an offer: the local publish stream for this client's own
        // user, otherwise that user's known stream, or null when unknown.
        if (userId.equals(this.userId)) {
            streamId = publishStreamId;
        } else {
            streamId = getStreamIdByUser(userId);
        }
        JSONObject data = mergeOption.toJsonObject();
        JsonUtils2.put(data, "streamid", streamId);
        sendMessage("set-merge-opt", data);
        Logging.i(TAG, String.format("set merge option: %s, streamId = %s", mergeOption.toString(), streamId));
    }

    /**
     * Unlike the other senders it does not check isAuthorized, so it is sent whenever a channel
     * exists. An empty or null id sends an empty JSON object.
     */
    private void sendStopMerge(String data) {
        JSONObject json = new JSONObject();
        if (!TextUtils.isEmpty(data)) {
            JsonUtils2.put(json, "id", data);
        }
        sendMessage("stop-merge", json);
        Logging.i(TAG, "stop merge stream.");
    }

    /**
     * The state change and listener call run on the handler thread; ERROR still counts as active,
     * so a later socket close can start a rejoin.
     */
    private synchronized void reportError(final String errorMessage) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Logging.e(TAG, errorMessage);
                state = RoomState.ERROR;
                listener.onError(20100, errorMessage);
            }
        });
    }

    private JSONObject candidateToJson(IceCandidate candidate) {
        JSONObject json = new JSONObject();
        JsonUtils2.put(json, "sdpMLineIndex", candidate.sdpMLineIndex);
        JsonUtils2.put(json, "sdpMid", candidate.sdpMid);
        JsonUtils2.put(json, "candidate", candidate.sdp);
        return json;
    }

    /**
     * getString and getInt throw JSONException on missing keys; processMessage catches it and
     * drops the message.
     */
    private IceCandidate jsonToCandidate(JSONObject json) throws JSONException {
        IceCandidate candidate = new IceCandidate(
                json.getString("sdpMid"),
                json.getInt("sdpMLineIndex"),
                json.getString("candidate"));
        return candidate;
    }

    /**
     * Wire format is the type, "=", then the JSON text, for example
     * pub={"enable-audio":true,"enable-video":true}. Pong is left out of the debug log, as ping is
     * on receipt.
     */
    private String buildMessage(String type, JSONObject data) {
        String message = type + "=" + data.toString();
        if (!type.equals("pong")) {
            Logging.d(TAG, "C->WSS: " + type);
        }
        return message;
    }

    private void sendMessage(String type, JSONObject data) {
        // Messages built while no channel exists are dropped with a log entry.
        if (signalingChannel == null) {
            Logging.e(TAG, "Error: WebSocket is null!");
            return;
        }

        String message = buildMessage(type, data);
        signalingChannel.send(message);
    }

    private void sendPong() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Sent on the handler thread; it uses sendMessage, so no authorization check
                // applies.
                sendMessage("pong", new JSONObject());
            }
        });
    }

    private void handleJoinResponse(JSONObject join) {
        // Both tables are rebuilt from scratch on every auth-res, including after a rejoin.
        userIds.clear();
        streams.clear();

        if (join.has("streams")) {
            JSONArray streamList = join.optJSONArray("streams");
            if (streamList != null) {
                parseStreamList(streamList);
            }
        }

        if (join.has("players")) {
            JSONArray userList = join.optJSONArray("players");
            if (userList != null) {
                parsePlayerList(userList);
            }
        }

        if (join.has("my-pubs")) {
            JSONArray publishList = join.optJSONArray("my-pubs");
            if (publishList != null && publishList.length() > 0) {
                try {
                    JSONObject push = publishList.getJSONObject(0);
                    // Only the first entry is used; a missing streamid gives null here, not an
                    // empty string.
                    publishStreamId = push.optString("streamid", null);
                } catch (JSONException e) {
                    Logging.e(TAG, "my-pubs error: " + e.getMessage());
                }
            }
        }

        if (join.has("my-subs")) {
            JSONArray subscribeList = join.optJSONArray("my-subs");
            if (subscribeList != null) {
                parseSubscribeList(subscribeList);
            }
        }

        if (join.has("stun-server-addr")) {
            StunConfig.setStunServer(join.optString("stun-server-addr"));
        }

        // If the server omits reconntoken, the previous value is kept.
        reconnectToken = join.optInt("reconntoken", reconnectToken);
        StatsReporter.getInstance().reportJoinRoom(0, "", connectTime, accessToken);
    }

    private void handleControl(JSONObject json) {
        String command = json.optString("command");

        // A control reply without a command is reported to the listener as error 20101.
        if (command.isEmpty()) {
            Logging.e(TAG, "Error message: " + json);
            if (listener != null) {
                listener.onError(20101, "unknown signal message!");
            }
            return;
        }

        if (command.equals("kickplayer")) {
            String userId = json.optString("playerid");
            Logging.i(TAG, "kick out user: " + userId + ", done");
            if (listener != null) {
                listener.onUserKickedOut(userId);
            }
            // kickTime is the send time from sendKickPlayer, giving the kick round-trip.
            StatsReporter.getInstance().reportKickOut(userId, kickTime);
        }
    }

    private void processMessage(String message) {
        // The type is everything before the first "=", and the rest is parsed as JSON, so "="
        // inside the JSON is safe. A message with no "=" or starting with "=" is rejected.
        int pos = message.indexOf("=");

        if (pos <= 0) {
            Logging.e(TAG, "vdn msg is error!");
            return;
        }

        String type = message.substring(0, pos);
        String signal = message.substring(pos + 1);
        // Local codes that map the type string to a branch of the second switch; MSG_DEFAULT_VALUE
        // marks an unknown type, which is only logged.
        final int MSG_AUTH_RES = 0;
        final int MSG_PUB_RES = 1;
        final int MSG_SUB_RES = 2;
        final int MSG_WEBRTC_ANSWER = 3;
        final int MSG_WEBRTC_CANDIDATE = 4;
        final int MSG_WEBRTC_ICESTATE = 5;
        final int MSG_ON_ADD_STREAM = 6;
        final int MSG_ON_PLAYER_IN = 7;
        final int MSG_ON_PLAYER_OUT = 8;
        final int MSG_ON_REMOVE_STREAM = 9;
        final int MSG_MUTE_STREAM = 10;
        final int MSG_PING = 11;
        final int MSG_CONTROL_RES = 12;
        final int MSG_UNPUB_RES = 13;
        final int MSG_UNSUB_RES = 14;
        final int MSG_CREATE_MERGE_JOB_RES = 15;
        final int MSG_DEFAULT_VALUE = -1;
        int msgCode = MSG_DEFAULT_VALUE;

        if (!type.equals("ping")) {
            Logging.d(TAG, "WSS->C: msg type = " + type);
        }

        try {
            JSONObject json = new JSONObject(signal);
            // Absent keys become empty strings, not null, through optString.
            String streamId = json.optString("streamid");
            String connId = json.optString("connid");
            String userId = json.optString("playerid");

            // The signal is an asynchronous error response
            if (json.has("code")) {
                int code = json.optInt("code");
                String errMsg = json.optString("error");
                // A code of 0 is not an error; such messages fall through to normal handling by
                // type.
                if (code != 0) {
                    Logging.i(TAG, "error code = " + code + ", msg: " + errMsg);

                    // Any error reply ends the pending request's timeout, so the timeout does not
                    // report a second error.
                    cancelSignalTimeout();

                    // These codes close the connection and rejoin; 10012 rejoins with the room token
                    if (code == 10004 || code == 10012) {
                        // The disconnect sets CLOSED, which isActive treats as active, so
                        // onSocketClosed starts the rejoin if the channel reports the close.
                        // publishStreamId is dropped so the next publish requests a new stream.
                        autoRejoin = code == 10012;
                        reconnectToken = 0;
                        publishStreamId = null;
                        sendDisconnect();
                        return;
                    }

                    // Other error codes end the session: LEAVE blocks further sends and keeps
                    // onSocketClosed from rejoining.
                    state = RoomState.LEAVE;
                    if (type.equals("sub-res")) { // subscribe failed
                        // Lets the user subscribe again after the server rejects the subscription.
                        setStreamSubscribed(streamId, false);
                    }
                    if (listener != null) {
                        listener.onError(code, errMsg);
                    }
                    return;
                }
            }

            switch (type) {
                case "ping":
                    msgCode = MSG_PING;
                    break;
                case "auth-res":
                    msgCode = MSG_AUTH_RES;
                    break;
                case "pub-res":
                    msgCode = MSG_PUB_RES;
                    break;
                case "sub-res":
                    msgCode = MSG_SUB_RES;
                    break;
                case "unsub-res":
                    msgCode = MSG_UNSUB_RES;
                    break;
                case "webrtc-answer":
                    msgCode = MSG_WEBRTC_ANSWER;
                    break;
                case "webrtc-candidate":
                    msgCode = MSG_WEBRTC_CANDIDATE;
                    break;
                case "webrtc-icestate":
                    msgCode = MSG_WEBRTC_ICESTATE;
                    break;
                case "on-add-stream":
                    msgCode = MSG_ON_ADD_STREAM;
                    break;
                case "on-player-in":
                    msgCode = MSG_ON_PLAYER_IN;
                    break;
                case "on-player-out":
                    msgCode = MSG_ON_PLAYER_OUT;
                    break;
                case "on-remove-stream":
                    msgCode = MSG_ON_REMOVE_STREAM;
                    break;
                case "control-res":
                    msgCode = MSG_CONTROL_RES;
                    break;
                case "mute-stream":
                    msgCode = MSG_MUTE_STREAM;
                    break;
                case "unpub-res":
                    msgCode = MSG_UNPUB_RES;
                    break;
                case "create-merge-job-res":
                    msgCode = MSG_CREATE_MERGE_JOB_RES;
                    break;
                default:
                    msgCode = MSG_DEFAULT_VALUE;
                    break;
            }

            switch (msgCode) {
                case MSG_DEFAULT_VALUE:
                    Logging.i(TAG, "unknown msg type: " + type);
                    break;
                case MSG_PING:
                    sendPong();
                    break;
                case MSG_AUTH_RES:
                    cancelSignalTimeout();
                    handleJoinResponse(json);
                    // State becomes AUTHORIZED only after the tables are rebuilt, and before the
                    // listener is told, so requests the listener posts can pass isAuthorized.
                    state = RoomState.AUTHORIZED;
                    signalingChannel.setAuthorized();
                    listener.onRoomJoined();
                    break;
                case MSG_CONTROL_RES:
                    cancelSignalTimeout();
                    handleControl(json);
                    break;
                case MSG_PUB_RES:
                    cancelSignalTimeout();
                    // Stored so unpublish, mute, merge options and local offers and candidates use
                    // the server's stream id.
                    publishStreamId = streamId;
                    if (streamId != null) {
                        listener.onPublished(streamId);
                    }
                    StatsReporter.getInstance().reportPublish(streamId, publishTime, System.currentTimeMillis(), audioEnabled, videoEnabled);
                    break;
                case MSG_UNPUB_RES:
                    StatsReporter.getInstance().reportUnpublish(publishStreamId, unpublishTime);
                    break;
                case MSG_UNSUB_RES:
                    StatsReporter.getInstance().reportUnsubscribe(streamId, connId, getUserIdByStream(streamId), unsubscribeTime);
                    break;
                case MSG_SUB_RES:
                    cancelSignalTimeout();
                    // The connection id recorded here is what later webrtc-offer, webrtc-candidate
                    // and unsub messages send as connid.
                    upsertConnection(streamId, connId);
                    setStreamSubscribed(streamId, true);
                    if (streamId != null && connId != null) {
                        listener.onSubscribed(streamId, connId);
                    }
                    StatsReporter.getInstance().reportSubscribe(getUserIdByStream(streamId), streamId, connId, subscribeTime, System.currentTimeMillis());
                    break;
                case MSG_WEBRTC_ANSWER:
                    SessionDescription sdp = new SessionDescription(
                            SessionDescription.Type.fromCanonicalForm("answer"),
                            json.getString("sdp"));
                    listener.onAnswerReceived(streamId, connId, sdp);
                    break;
                case MSG_WEBRTC_CANDIDATE:
                    // The candidate arrives as a JSON string inside the message, so it is parsed
                    // twice.
                    JSONObject obj = new JSONObject(json.getString("candidate"));
                    IceCandidate candidate = jsonToCandidate(obj);
                    listener.onCandidateReceived(streamId, connId, candidate);
                    break;
                case MSG_WEBRTC_ICESTATE:
                    if (json.has("streamid") && json.has("connid") && json.has("connected")) {
                        // A report on the local publish stream is attributed to this client's
                        // userId. For a remote stream the subscribed flag is cleared whatever
                        // connected says, and reports for unknown streams are dropped.
                        boolean connected = json.optBoolean("connected", true);
                        if (streamId.equals(publishStreamId)) {
                            listener.onIceStateChanged(this.userId, streamId, connId, connected);
                        } else {
                            StreamInfo stream = getStream(streamId);
                            if (stream != null && stream.userId != null) {
                                stream.subscribed = false;
                                listener.onIceStateChanged(stream.userId, streamId, connId, connected);
                            }
                        }
                    } else {
                        Logging.e(TAG, "webrtc-icestate signal does not match the rules that have been agreed!");
                    }
                    break;
                case MSG_ON_ADD_STREAM:
                    boolean audioEnabled = json.optBoolean("enable-audio", true);
                    boolean videoEnabled = json.optBoolean("enable-video", true);
                    upsertStream(streamId, userId, audioEnabled, videoEnabled);
                    if (listener != null) {
                        listener.onStreamAdded(userId, streamId, audioEnabled, videoEnabled);
                    }
                    break;
                case MSG_ON_REMOVE_STREAM:
                    // The listener is given playerid, not the stream id, so remote removal is
                    // keyed by user.
                    removeStream(streamId);
                    if (listener != null) {
                        listener.onStreamRemoved(userId);
                    }
                    break;
                case MSG_ON_PLAYER_IN:
                    if (userIds != null) {
                        userIds.add(userId);
                    }
                    if (listener != null) {
                        listener.onUserJoined(userId);
                    }
                    break;
                case MSG_ON_PLAYER_OUT:
                    // Drops the first stream of the departing user, then the first matching entry
                    // of userIds.
                    removeStream(getStreamIdByUser(userId));
                    if (userIds != null) {
                        userIds.remove(userId);
                    }
                    if (listener != null) {
                        listener.onUserLeft(userId);
                    }
                    break;
                case MSG_MUTE_STREAM:
                    boolean muteAudio = json.optBoolean("mute-audio");
                    boolean muteVideo = json.optBoolean("mute-video");
                    setStreamMuted(streamId, muteAudio, muteVideo);

                    if (listener != null) {
                        listener.onStreamMuted(userId, muteAudio, muteVideo);
                    }
                    break;
                case MSG_CREATE_MERGE_JOB_RES:
                    cancelSignalTimeout();
                    String mergeStreamId = json.optString("id");
                    if (listener != null) {
                        listener.onMergeJobCreated(mergeStreamId);
                    }
                    break;
            }
        } catch (JSONException e) {
            // Missing required fields in answer or candidate messages, or an unparsable body, end
            // handling of this message only.
            Logging.e(TAG, "processMessage error: " + e.getMessage());
        }
    }

    private synchronized void startSignalTimeout(String signal, String streamId) {
        if (timeoutTask == null) {
            timeoutTask = new SignalTimeoutTask();
        }
        // Re-posting the same runnable while an earlier post is pending leaves both queued with
        // the new parameters. removeCallbacks in cancelSignalTimeout removes every pending post of
        // it.
        timeoutTask.setTaskParams(signal, streamId);
        handler.postDelayed(timeoutTask, SIGNAL_TIMEOUT_MS);
    }

    private synchronized void cancelSignalTimeout() {
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
        }
    }

    @Override
    public void onSocketMessage(final String message) {
        // Messages arriving while the channel is neither CONNECTED nor AUTHORIZED are dropped
        // before reaching the handler thread.
        if (signalingChannel.getState() != SignalingChannel.State.CONNECTED && signalingChannel.getState() != SignalingChannel.State.AUTHORIZED) {
            Logging.e(TAG, "Got WebSocket message in non authorized state.");
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                processMessage(message);
            }
        });
    }

    @Override
    public void onSocketOpen() {
        // playerdata is the local userId; the reconnect token is 0 after a full joinRoom and the
        // server's value after reconnectSignaling.
        sendAuth(accessToken, userId, reconnectToken);
    }

    @Override
    public void onSocketClosed(int code, String reason) {
        cancelSignalTimeout();
        if (isActive()) {
            // The publish stream is not kept across a reconnect, so the next publish asks the
            // server for a new one unless the join response lists one in my-pubs.
            publishStreamId = null;
            rejoinRoom(autoRejoin);
        }
    }

    @Override
    public void onSocketError(String description) {
        cancelSignalTimeout();
        // A socket error only reports; it does not itself start a rejoin.
        reportError("WebSocket error: " + description);
    }

    private class SignalTimeoutTask implements Runnable {
        private String signal;
        private String streamId;

        public void setTaskParams(String signal, String streamId) {
            this.signal = signal;
            this.streamId = streamId;
        }

        public void run() {
            // Timeouts that fire after leaving, disconnecting, an error or during a rejoin are
            // ignored. For a "sub" timeout the stream is unmarked so it can be subscribed again.
            if (state == RoomState.NEW || state == RoomState.AUTHORIZED) {
                if (signal.equals("sub") && !TextUtils.isEmpty(streamId)) {
                    setStreamSubscribed(streamId, false);
                }
                if (listener != null) {
                    listener.onError(20102, "signal: " + signal + " timeout");
                }
            }
        }
    }
}
