/*
 * search and cast each run on a new thread and post their result through a main-looper Handler, so
 * callbacks may touch views. A search sends one SSDP M-SEARCH and collects distinct LOCATION
 * headers for three seconds, fetching each device description to read its friendlyName. A cast
 * fetches the description again, finds the AVTransport controlURL and posts SetAVTransportURI,
 * then Play, as SOAP requests. mSocket is the only shared mutable state and lets destroy end a
 * running search from another thread. Without VApplication.init no Wi-Fi multicast lock is taken,
 * though the search still runs.
 */
package com.xw.dlnaplayer.manager;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.xw.dlnaplayer.VApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds UPnP media renderers (televisions, boxes) on the local network with SSDP and hands them a
 * video to play through their AVTransport service.
 */
public class ClingManager {

    /**
     * The fixed SSDP multicast group and port that UPnP devices listen on for searches.
     */
    private static final String SSDP_HOST = "239.255.255.250";
    private static final int SSDP_PORT = 1900;
    /**
     * Search target sent in ST, so only devices announcing this type are asked to reply.
     */
    private static final String RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:1";
    /**
     * Matched inside device descriptions, and also used as the SOAP body namespace and the
     * SOAPACTION prefix.
     */
    private static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
    /**
     * Total listening time after the request. With MX 2 devices spread their replies over up to
     * two seconds, so three seconds leaves a margin.
     */
    private static final int SEARCH_MILLIS = 3000;

    private static ClingManager sInstance;

    private final Handler mMain = new Handler(Looper.getMainLooper());
    /**
     * Socket of the latest running search, volatile so destroy on another thread sees it; it is
     * null when no search runs. Overlapping searches share this field, so destroy closes only the
     * newest.
     */
    private volatile MulticastSocket mSocket;

    public interface SearchCallback {
        /**
         * The renderers found, by location; empty when there are none.
         */
        void onFound(List<Device> devices);
    }

    public interface CastCallback {
        void onResult(boolean success);
    }

    /**
     * A renderer found by search: location is the address of its description document, and name is
     * its friendlyName or the location when none could be read.
     */
    public static class Device {
        public final String location;
        public final String name;

        Device(String location, String name) {
            this.location = location;
            this.name = name;
        }
    }

    /**
     * synchronized so that first calls from two threads cannot create two instances.
     */
    public static synchronized ClingManager getInstance() {
        if (sInstance == null) {
            sInstance = new ClingManager();
        }
        return sInstance;
    }

    /**
     * Searches for a few seconds on a worker thread and reports on the main thread.
     */
    public void search(final SearchCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The callback is posted even when nothing was found, with an empty list.
                final List<Device> devices = discover();
                mMain.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFound(devices);
                    }
                });
            }
        }, "dlna-search").start();
    }

    private List<Device> discover() {
        // Keyed by LOCATION to drop repeated replies from one device; LinkedHashMap keeps reply
        // order.
        Map<String, Device> found = new LinkedHashMap<>();
        WifiManager.MulticastLock lock = null;
        MulticastSocket socket = null;
        Context context = VApplication.getContext();
        try {
            if (context != null) {
                WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wifi != null) {
                    // Held for the search so the Wi-Fi stack does not filter multicast packets,
                    // and released in finally.
                    lock = wifi.createMulticastLock("dlna-search");
                    lock.acquire();
                }
            }
            socket = new MulticastSocket();
            // Published so that destroy can close it, which ends a blocked receive.
            mSocket = socket;
            // A short receive timeout lets the loop check the deadline and the closed state twice
            // a second.
            socket.setSoTimeout(500);
            // HOST and MAN are the fixed SSDP search fields, and MX 2 asks devices to answer
            // within two seconds.
            byte[] request = ("M-SEARCH * HTTP/1.1\r\nHOST: " + SSDP_HOST + ":" + SSDP_PORT
                    + "\r\nMAN: \"ssdp:discover\"\r\nMX: 2\r\nST: " + RENDERER + "\r\n\r\n").getBytes("UTF-8");
            socket.send(new DatagramPacket(request, request.length, InetAddress.getByName(SSDP_HOST), SSDP_PORT));
            long end = System.currentTimeMillis() + SEARCH_MILLIS;
            byte[] buffer = new byte[2048];
            // isClosed catches a destroy that lands between receives. A destroy during receive
            // makes it throw instead, and the outer catch ends the search with what was found so
            // far.
            while (System.currentTimeMillis() < end && !socket.isClosed()) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    // A timeout only means no reply arrived in the last half second; the loop
                    // continues until the deadline.
                    continue;
                }
                // A reply longer than the 2048-byte buffer is cut to the buffer size, which can
                // drop a LOCATION line near its end.
                String location = header(new String(packet.getData(), 0, packet.getLength(), "UTF-8"), "LOCATION");
                if (location != null && !found.containsKey(location)) {
                    // friendlyName fetches the description over HTTP on this thread, with 3-second
                    // connect and read timeouts, and the deadline is checked only after it
                    // returns.
                    found.put(location, new Device(location, friendlyName(location)));
                }
            }
        } catch (Exception e) {
            // no network to search: nothing found
        } finally {
            if (socket != null) {
                socket.close();
            }
            // Clears the field only if no newer search has replaced it, so a later search stays
            // stoppable.
            if (mSocket == socket) {
                mSocket = null;
            }
            // isHeld avoids releasing a lock whose acquire threw.
            if (lock != null && lock.isHeld()) {
                lock.release();
            }
        }
        return new ArrayList<>(found.values());
    }

    /**
     * Has the device play the video at url, on a worker thread; reports on the main thread.
     */
    public void cast(final Device device, final String url, final CastCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    // The description is fetched again at cast time rather than kept from the
                    // search.
                    String control = controlUrl(device.location);
                    if (control != null) {
                        // Play is sent only after SetAVTransportURI answers 200. A non-200 code
                        // from either gives false rather than an exception.
                        ok = soap(control, "SetAVTransportURI", "<CurrentURI>" + escape(url)
                                + "</CurrentURI><CurrentURIMetaData></CurrentURIMetaData>")
                                && soap(control, "Play", "<Speed>1</Speed>");
                    }
                } catch (Exception e) {
                    // Network errors, a bad address or a description that cannot be read all
                    // report false.
                    ok = false;
                }
                final boolean success = ok;
                mMain.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(success);
                    }
                });
            }
        }, "dlna-cast").start();
    }

    /**
     * Stops a search that is running.
     */
    public void destroy() {
        // Takes and clears the field before closing, so with no search running this does nothing.
        MulticastSocket socket = mSocket;
        mSocket = null;
        if (socket != null) {
            socket.close();
        }
    }

    /**
     * Header names are compared in upper case, so "Location" and "LOCATION" both match, and name
     * must be passed in upper case. The line is split at its first colon only, so colons inside
     * the address value are kept.
     */
    private static String header(String response, String name) {
        for (String line : response.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().toUpperCase(Locale.ROOT).equals(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    /**
     * Takes the first friendlyName element by regex; a fetch error or a missing element leaves the
     * location as the name.
     */
    private static String friendlyName(String location) {
        try {
            Matcher m = Pattern.compile("<friendlyName>([^<]*)</friendlyName>").matcher(get(location));
            if (m.find()) {
                return m.group(1);
            }
        } catch (Exception e) {
            // the address stands for the name
        }
        return location;
    }

    /**
     * Scans each service block for the AVTransport type and resolves its controlURL against the
     * description address. A relative path thus becomes absolute on the device's host and port.
     * Returns null when no such service is listed. DOTALL lets a block span lines, and the lazy
     * .*? keeps each match within one service.
     */
    private static String controlUrl(String location) throws Exception {
        String description = get(location);
        Matcher services = Pattern.compile("<service>(.*?)</service>", Pattern.DOTALL).matcher(description);
        while (services.find()) {
            String service = services.group(1);
            if (service.contains(AV_TRANSPORT)) {
                Matcher control = Pattern.compile("<controlURL>([^<]*)</controlURL>").matcher(service);
                if (control.find()) {
                    return new URL(new URL(location), control.group(1).trim()).toString();
                }
            }
        }
        return null;
    }

    /**
     * The body wraps the action in the AVTransport namespace with InstanceID 0 ahead of the
     * caller's arguments. Only the status code is checked; the response body is not read.
     */
    private static boolean soap(String control, String action, String arguments) throws Exception {
        String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:" + action
                + " xmlns:u=\"" + AV_TRANSPORT + "\"><InstanceID>0</InstanceID>" + arguments + "</u:" + action
                + "></s:Body></s:Envelope>";
        HttpURLConnection connection = (HttpURLConnection) new URL(control).openConnection();
        connection.setConnectTimeout(3000);
        connection.setReadTimeout(3000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
        // The quoted service type, a # and the action name form the SOAPACTION value that UPnP
        // control expects.
        connection.setRequestProperty("SOAPACTION", "\"" + AV_TRANSPORT + "#" + action + "\"");
        OutputStream out = connection.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        int code = connection.getResponseCode();
        connection.disconnect();
        return code == HttpURLConnection.HTTP_OK;
    }

    /**
     * Reads the whole response as UTF-8 text. An error status of 400 or above makes getInputStream
     * throw, which both callers treat as failure.
     */
    private static String get(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(3000);
        connection.setReadTimeout(3000);
        InputStream in = null;
        try {
            in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // The stream and connection are closed even when reading fails.
            if (in != null) {
                in.close();
            }
            connection.disconnect();
        }
    }

    private static String escape(String text) {
        // Ampersands are replaced first so the entities added after them are not escaped twice;
        // quotes are left because the address sits in element text.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
