package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the push servers that the app's push SDK (com.qihoo.lottery.pushsdk, MiopClient)
 * talks to: the dispatcher (HTTP, dispatcher.push.example) answers "GET /?uid=..." with the room
 * address "ip:port"; the room (raw TCP on port 80 of room.push.example) keeps each connected
 * device's socket and delivers the messages queued for it.
 *
 * Frames, both ways, big-endian: short version (0) | short proplen | int datalen | props
 * ("key:value" lines joined by "\n") | data (repeated: long id | int bodylen | UTF-8 body).
 * The device first sends a login frame (props cmd:login, uid, keepalive, product, version); then
 * the room sends one frame at a time (every message queued for the device, or an empty frame once
 * keepalive seconds pass with nothing queued) and waits for the device's ack frame (props
 * cmd:dataack) before it takes the batch off the queue. A batch not acked stays queued and goes
 * out again on the device's next connection.
 *
 * Store: list "push.queue" (waiting: device, id, body), "push.acked" (the same entries once
 * acked), "push.logins" (the props of each login).
 */
public final class PushModule implements StubServer.Module {
    static final String DISPATCHER = "dispatcher.push.example";
    static final String ROOM = "room.push.example";

    private static final Object LOCK = new Object();
    private static final Map<String, Socket> DEVICES = new ConcurrentHashMap<>();

    @Override
    public void register(StubServer server) {
        ServerSocket room = StubServer.serveRaw(ROOM, "stub-push-room", PushModule::serve);
        String address = room.getInetAddress().getHostAddress() + ":" + room.getLocalPort();
        StubServer.route(DISPATCHER, "/", req -> Response.text(address));
    }

    /** Queues a push message (the JSON {"type", "msgid", "data"} the providers read) for a device id. */
    public static void queue(String deviceId, String json) {
        synchronized (LOCK) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("device", deviceId);
            m.put("id", StubServer.store().nextId("push.message"));
            m.put("body", json);
            StubServer.store().list("push.queue").add(m);
            LOCK.notifyAll();
        }
    }

    /** Closes the device's connection from the server side; false if it was not connected. */
    public static boolean drop(String deviceId) {
        Socket s = DEVICES.remove(deviceId);
        if (s == null) {
            return false;
        }
        StubServer.close(s);
        synchronized (LOCK) {
            LOCK.notifyAll();
        }
        return true;
    }


    private static void serve(Socket s) {
        String device = null;
        try (s) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            Map<String, String> login = readProps(in);
            if (!"login".equals(login.get("cmd"))) {
                return;
            }
            String uid = login.get("uid");
            // the SDK's user id is "<device id>@<product>"
            device = uid.lastIndexOf('@') < 0 ? uid : uid.substring(0, uid.lastIndexOf('@'));
            long keepaliveMs = Long.parseLong(login.get("keepalive")) * 1000;
            Socket old = DEVICES.put(device, s);
            if (old != null) {
                StubServer.close(old);
            }
            StubServer.store().list("push.logins").add(login);
            while (true) {
                List<Map<String, Object>> batch = next(device, s, keepaliveMs);
                out.write(frame(batch));
                out.flush();
                if (!"dataack".equals(readProps(in).get("cmd"))) {
                    return;
                }
                synchronized (LOCK) {
                    StubServer.store().list("push.queue").removeAll(batch);
                    StubServer.store().list("push.acked").addAll(batch);
                }
            }
        } catch (IOException | InterruptedException e) {
            // the device went away, or drop() closed the socket
        } finally {
            if (device != null) {
                DEVICES.remove(device, s);
            }
        }
    }

    /** The device's queued messages; waits for one up to the keepalive time (then the batch is empty). */
    private static List<Map<String, Object>> next(String device, Socket s, long keepaliveMs)
            throws InterruptedException {
        long end = System.currentTimeMillis() + keepaliveMs;
        synchronized (LOCK) {
            while (true) {
                List<Map<String, Object>> batch = new ArrayList<>();
                for (Map<String, Object> m : StubServer.store().<Map<String, Object>>list("push.queue")) {
                    if (device.equals(m.get("device"))) {
                        batch.add(m);
                    }
                }
                long left = end - System.currentTimeMillis();
                if (!batch.isEmpty() || left <= 0 || s.isClosed()) {
                    return batch;
                }
                LOCK.wait(left);
            }
        }
    }

    private static byte[] frame(List<Map<String, Object>> batch) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(data);
        for (Map<String, Object> m : batch) {
            byte[] body = ((String) m.get("body")).getBytes(StandardCharsets.UTF_8);
            d.writeLong((Long) m.get("id"));
            d.writeInt(body.length);
            d.write(body);
        }
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        DataOutputStream f = new DataOutputStream(frame);
        f.writeShort(0);
        f.writeShort(0);
        f.writeInt(data.size());
        data.writeTo(f);
        return frame.toByteArray();
    }

    private static Map<String, String> readProps(DataInputStream in) throws IOException {
        short version = in.readShort();
        int proplen = in.readUnsignedShort();
        int datalen = in.readInt();
        if (version != 0 || datalen < 0) {
            throw new IOException("bad frame header");
        }
        byte[] content = new byte[proplen + datalen];
        in.readFully(content);
        Map<String, String> props = new LinkedHashMap<>();
        for (String line : new String(content, 0, proplen, StandardCharsets.UTF_8).split("\n")) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                props.put(line.substring(0, colon), line.substring(colon + 1));
            }
        }
        return props;
    }
}
