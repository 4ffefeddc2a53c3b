/*
 * Creates and tracks one WebRTC PeerConnection per peer id, each wrapped in a
 * PeerConnectionWrapper that also serves as the connection's observer. The wrappers live in a
 * concurrent map, so lookups, removal and closeAll can be called from different threads. Removal
 * and closeAll close each wrapper as it leaves the map.
 */
package com.qiniu.droid.rtc.media.core;

import com.qiniu.droid.rtc.QNRTCSetting;

import java.util.Collection;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;

import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;

final class PeerConnectionManager
{
    private QNRTCSetting mSetting;

    private PeerConnectionFactory mFactory;
    private ConcurrentHashMap<String, PeerConnectionWrapper> mConnections;

    public PeerConnectionManager(QNRTCSetting setting, PeerConnectionFactory factory)
    {
        mSetting = setting;
        mFactory = factory;
        mConnections = new ConcurrentHashMap<String, PeerConnectionWrapper>();
    }

    public PeerConnectionWrapper createPeerConnection(
            final LinkedList<PeerConnection.IceServer> iceServers,
            final MediaConstraints pcConstraints,
            String peerId)
    {
        // Null constraints or a null peer id yield null; iceServers is handed to the configuration
        // as given.
        if (pcConstraints == null || peerId == null)
        {
            Logging.e("PeerConnectionManager", "error: params is null");
            return null;
        }

        Logging.d("PeerConnectionManager", "Create peer connection."
                + "\nPCConstraints: " + pcConstraints.toString());

        PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(iceServers);
        // TCP candidates are off, all media share one bundled transport, RTCP is multiplexed,
        // certificates use ECDSA and every ICE transport type is allowed.
        rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
        rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
        rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
        // Use ECDSA encryption.
        rtcConfig.keyType = PeerConnection.KeyType.ECDSA;
        rtcConfig.iceTransportsType = PeerConnection.IceTransportsType.ALL;

        // Sum of the video and audio bitrates, passed as the middle bitrate; for example 600 plus
        // 64 gives setBitrate(minBitrate, 664, maxBitrate), applied only when the sum and the
        // maximum are both positive.
        int minRateInKbps = mSetting.getVideoBitrate() + mSetting.getAudioBitrate();

        // The wrapper is built first because the factory needs it as observer; setPeerConnection
        // then links it to the new connection.
        PeerConnectionWrapper wrapper = new PeerConnectionWrapper(peerId, mSetting);

        PeerConnection connection = mFactory.createPeerConnection(rtcConfig, pcConstraints, wrapper);
        if (minRateInKbps > 0 && mSetting.getMaxBitrate() > 0)
        {
            connection.setBitrate(mSetting.getMinBitrate(), minRateInKbps, mSetting.getMaxBitrate());
        }
        wrapper.setPeerConnection(connection);
        // An existing entry with the same peer id is replaced in the map.
        mConnections.put(peerId, wrapper);

        Logging.i("PeerConnectionManager", "Peer connection created.");
        return wrapper;
    }

    public PeerConnectionWrapper getPeerConnection(String peerId)
    {
        return mConnections.get(peerId);
    }

    public Collection<PeerConnectionWrapper> getAllPeerConnections()
    {
        // A live view of the map values, so later additions and removals show through it.
        return mConnections.values();
    }

    public void removePeerConnection(String peerId)
    {
        // An unknown peer id leaves the map unchanged and closes nothing.
        PeerConnectionWrapper connection = mConnections.remove(peerId);
        if (connection != null)
        {
            connection.close();
        }
    }

    public void closeAll()
    {
        // Each wrapper is closed before the map is cleared.
        for (PeerConnectionWrapper connection : mConnections.values())
        {
            connection.close();
            Logging.i("PeerConnectionManager", "peerconnection close: " + connection.getPeerId());
        }

        mConnections.clear();
    }
}
