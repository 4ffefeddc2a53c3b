// Stands in for the live room's message server (fc_ws_host): a small WebSocket (RFC 6455) server
// on 127.0.0.1 that binds each connection to a room's group and sends what one viewer posts to the
// whole group, as the app's WsClient expects: on connect {"type":"bind","client_id"}; the app
// answers with its bind data (Base64 JSON with client_id and group) and hears {"type":"bind_done"};
// a message {"type":"send_to_group","group","data"} reaches every connection of that group as
// {"type":"unit_broadcast","data"}; a ping is answered {"type":"pong"}.
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Started once per process (port backend.ws.port, 8091 by default; a free one when that is taken);
 * {@link #port()} says where it listens.
 */
public class LiveSocket {

    private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    private static ServerSocket server;
    /** group -> its connections */
    private static final Map<String, Set<Conn>> GROUPS = new ConcurrentHashMap<>();

    public static synchronized void start() {
        if (server != null && !server.isClosed()) return;
        int wanted = Integer.getInteger("backend.ws.port", 8091);
        try {
            try {
                server = new ServerSocket(wanted, 50, InetAddress.getByName("127.0.0.1"));
            } catch (IOException taken) {
                server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            }
        } catch (IOException e) {
            Backend.log("live socket not started: " + e);
            return;
        }
        Backend.log("live socket on ws://127.0.0.1:" + server.getLocalPort());
        Thread accept = new Thread(LiveSocket::acceptLoop, "live-socket");
        accept.setDaemon(true);
        accept.start();
    }

    public static synchronized int port() {
        return server == null ? -1 : server.getLocalPort();
    }

    private static void acceptLoop() {
        ServerSocket s = server;
        while (!s.isClosed()) {
            try {
                Socket socket = s.accept();
                Thread t = new Thread(() -> new Conn(socket).run(), "live-socket-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Sends a message to every connection bound to the group. */
    static void broadcast(String group, String data) {
        JsonObject out = new JsonObject();
        out.addProperty("type", "unit_broadcast");
        out.addProperty("data", data);
        Set<Conn> members = GROUPS.getOrDefault(group, ConcurrentHashMap.newKeySet());
        Backend.log("live socket: to " + group + " (" + members.size() + ")");
        for (Conn c : members) {
            c.sendText(out.toString());
        }
    }

    static final class Conn {
        private final Socket socket;
        private final String clientId = UUID.randomUUID().toString().replace("-", "");
        private OutputStream out;
        private String group;

        Conn(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try (Socket s = socket) {
                InputStream in = s.getInputStream();
                out = s.getOutputStream();
                if (!handshake(in)) return;
                JsonObject hello = new JsonObject();
                hello.addProperty("type", "bind");
                hello.addProperty("client_id", clientId);
                sendText(hello.toString());
                while (true) {
                    int b0 = in.read();
                    int b1 = in.read();
                    if (b0 < 0 || b1 < 0) return;
                    int opcode = b0 & 0x0f;
                    long len = b1 & 0x7f;
                    if (len == 126) len = (in.read() << 8) | in.read();
                    else if (len == 127) {
                        len = 0;
                        for (int i = 0; i < 8; i++) len = (len << 8) | in.read();
                    }
                    byte[] mask = (b1 & 0x80) != 0 ? readN(in, 4) : null;
                    byte[] payload = readN(in, (int) len);
                    if (mask != null) {
                        for (int i = 0; i < payload.length; i++) payload[i] ^= mask[i % 4];
                    }
                    if (opcode == 0x8) {
                        send(0x8, payload);
                        return;
                    } else if (opcode == 0x9) {
                        send(0xA, payload);
                    } else if (opcode == 0x1) {
                        onText(new String(payload, StandardCharsets.UTF_8));
                    }
                }
            } catch (IOException e) {
                // the connection ended
            } finally {
                if (group != null) {
                    Set<Conn> members = GROUPS.get(group);
                    if (members != null) members.remove(this);
                }
            }
        }

        private boolean handshake(InputStream in) throws IOException {
            String key = null;
            StringBuilder line = new StringBuilder();
            int c;
            boolean first = true;
            while ((c = in.read()) >= 0) {
                if (c == '\n') {
                    String l = line.toString().trim();
                    line.setLength(0);
                    if (l.isEmpty()) break;
                    if (!first && l.toLowerCase().startsWith("sec-websocket-key:")) key = l.substring(l.indexOf(':') + 1).trim();
                    first = false;
                } else {
                    line.append((char) c);
                }
            }
            if (key == null) {
                out.write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return false;
            }
            String accept;
            try {
                accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                        .digest((key + GUID).getBytes(StandardCharsets.US_ASCII)));
            } catch (Exception e) {
                throw new IOException(e);
            }
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
            return true;
        }

        /** The app sends its JSON Base64-encoded. */
        private void onText(String text) {
            JsonObject msg;
            try {
                String json = text.trim().startsWith("{") ? text : new String(Base64.getDecoder().decode(text.trim()), StandardCharsets.UTF_8);
                msg = JsonParser.parseString(json).getAsJsonObject();
            } catch (RuntimeException e) {
                return;
            }
            String type = msg.has("type") ? msg.get("type").getAsString() : "";
            JsonObject reply = new JsonObject();
            switch (type) {
                case "bind":
                    if (msg.has("group")) {
                        group = msg.get("group").getAsString();
                        GROUPS.computeIfAbsent(group, g -> ConcurrentHashMap.newKeySet()).add(this);
                        Backend.log("live socket: " + clientId + " joined " + group);
                        reply.addProperty("type", "bind_done");
                        reply.addProperty("client_id", clientId);
                        sendText(reply.toString());
                    }
                    break;
                case "ping":
                    reply.addProperty("type", "pong");
                    sendText(reply.toString());
                    break;
                case "send_to_group":
                    if (msg.has("group") && msg.has("data") && !msg.get("data").isJsonNull()) {
                        broadcast(msg.get("group").getAsString(), msg.get("data").getAsString());
                    }
                    break;
                default:
                    break;
            }
        }

        void sendText(String text) {
            send(0x1, text.getBytes(StandardCharsets.UTF_8));
        }

        private synchronized void send(int opcode, byte[] payload) {
            try {
                ByteArrayOutputStream frame = new ByteArrayOutputStream();
                frame.write(0x80 | opcode);
                if (payload.length < 126) {
                    frame.write(payload.length);
                } else if (payload.length < 65536) {
                    frame.write(126);
                    frame.write(payload.length >> 8);
                    frame.write(payload.length & 0xff);
                } else {
                    frame.write(127);
                    for (int i = 7; i >= 0; i--) frame.write((int) ((long) payload.length >> (8 * i)) & 0xff);
                }
                frame.write(payload);
                out.write(frame.toByteArray());
                out.flush();
            } catch (IOException e) {
                // the other side has gone; its read loop ends the connection
            }
        }

        private static byte[] readN(InputStream in, int n) throws IOException {
            byte[] b = new byte[n];
            int off = 0;
            while (off < n) {
                int r = in.read(b, off, n - off);
                if (r < 0) throw new IOException("closed");
                off += r;
            }
            return b;
        }
    }
}
