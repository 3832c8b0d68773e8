package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Stands in for the chat servers of chat/ChatService and service/PrivateChatService.
 *
 * The long connection: a WebSocket server (RFC 6455) on port 80 of im.service.example (ChatConfig's
 * release host). Client frames are masked text frames with one JSON unit each; the server answers
 * with unmasked, unfragmented text frames (the app's reader takes every frame as a message):
 * - {"type":"login", "qid", "token", "source", "room_id"?}: the token must be one that a token call
 *   issued for that qid. With room_id the connection joins that match room, without it the
 *   connection is the user's private-message line. A bad token gets error 9001.
 * - {"type":"say", "to_client_id", "content", "time", "vt"}: in a room ("all") the line is kept and
 *   sent to everyone in the room as {"type":"say", "message_id", "from_client_id",
 *   "from_client_name", "from_client_icon", "to_client_id", "content", "time", "vt"}; an operator's
 *   line (store map "chat.admins") goes out as {"type":"live", "minute", "content", "time",
 *   "from_client_*"} and shows in the history as an admin line. On a private line to_client_id is
 *   the other user's qid: the message is kept for the pair and sent to both users' private lines.
 *   Not logged in: error 9001; muted (store map "chat.muted"): error 1101.
 * - {"type":"report", "room_id", "content", "comments_on"}: kept in list "chat.reports"; an
 *   operator's report deletes the line and sends {"type":"command", "command":"delete",
 *   "message_id"} to the room.
 * Errors are {"type":"error", "code", "content"}.
 *
 * Over HTTP: the room token (comment.lottery.example GET /chatapi/getchattoken, by the T cookie),
 * the private token (www.sportsapp.example POST /Chat/getToken, parad packed as
 * utils.StringUtil.getParard does with PrivateChatService's keys, sign checked), the room history
 * (POST /chatapi/getcommentslistbyid), the operators' lines of a room as the admin text live
 * (odds-server.example /jczqdataapi/getmatchtextliveinfo?match=), one conversation's messages (POST /Chat/getMsgListById), and
 * on www.appserver.example the contacts (/Chat/getFrdList: users I have written to, after a
 * "waiting for reply" entry when strangers wrote to me), the strangers (/Chat/getStgList) and
 * deleting a conversation from my list (/Chat/delLink).
 *
 * Who is signed in: store map "sessions" (T cookie value, or the ct field, to qid) and the profile
 * in map "users" (qid to a map with "userName" and "imageUrl"), as the accounts stand-in keeps them.
 */
public final class ChatModule implements StubServer.Module {

    static final String IM = "im.service.example";
    static final String CMT = "comment.lottery.example";
    static final String MOB = "www.sportsapp.example";
    static final String APP = "www.appserver.example";

    /** The key constants of service/PrivateChatService. */
    private static final String MD5_KEY = "YOUR_MD5_KEY";
    private static final String DES_KEY = "YOUR_DES_KEY";

    private static final String ACCEPT_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    private static final int CONVERSATION_PAGE = 20;
    private static final Object LOCK = new Object();
    private static final List<Peer> PEERS = new CopyOnWriteArrayList<>();

    /** One WebSocket connection and who logged in on it. */
    private static final class Peer {
        final Socket socket;
        String qid;
        Integer room;

        Peer(Socket socket) {
            this.socket = socket;
        }

        synchronized void send(Map<String, Object> unit) {
            byte[] data = JSON.toJSONString(unit).getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            frame.write(0x81);
            if (data.length < 126) {
                frame.write(data.length);
            } else if (data.length <= 0xffff) {
                frame.write(126);
                frame.write(data.length >>> 8);
                frame.write(data.length);
            } else {
                frame.write(127);
                for (int shift = 56; shift >= 0; shift -= 8) {
                    frame.write((int) ((long) data.length >>> shift));
                }
            }
            frame.write(data, 0, data.length);
            try {
                socket.getOutputStream().write(frame.toByteArray());
            } catch (IOException e) {
                StubServer.close(socket);
            }
        }
    }

    @Override
    public void register(StubServer server) {
        StubServer.serveRaw(IM, "stub-chat-im", ChatModule::serve);

        StubServer.route(CMT, "/chatapi/getchattoken", req -> {
            String qid = signedIn(req);
            return qid == null ? error(1003, "请先登录") : token(qid);
        });
        StubServer.route(MOB, "/Chat/getToken", req -> {
            Map<String, String> fields = parad(req.param("parad"));
            String qid = fields == null ? null : fields.get("qid");
            return isEmpty(qid) ? error(1, "参数错误") : token(URLDecoder.decode(qid, StandardCharsets.UTF_8));
        });
        StubServer.route(CMT, "/chatapi/getcommentslistbyid", ChatModule::roomHistory);
        StubServer.route(MatchModule.ODDS, "/jczqdataapi/getmatchtextliveinfo", ChatModule::adminLive);
        StubServer.route(MOB, "/Chat/getMsgListById", ChatModule::conversation);
        StubServer.route(APP, "/Chat/getFrdList", req -> {
            String me = signedIn(req);
            return me == null ? error(1003, "请先登录") : Response.json(friendList(me));
        });
        StubServer.route(APP, "/Chat/getStgList", ChatModule::strangerList);
        StubServer.route(APP, "/Chat/delLink", req -> {
            String me = signedIn(req);
            String peer = req.param("qid");
            if (me == null) {
                return error(1003, "请先登录");
            } else if (peer == null || isEmpty(req.param("token"))) {
                return error(1, "参数错误");
            }
            synchronized (LOCK) {
                long last = 0;
                for (Map<String, Object> m : between(me, peer, 0)) {
                    last = Math.max(last, id(m));
                }
                StubServer.store().map("chat.hidden").put(me + "|" + peer, last);
            }
            return error(0, "");
        });
    }

    /** Closes the server side of every connection of that user; false if none was open. */
    public static boolean drop(String qid) {
        boolean dropped = false;
        for (Peer p : PEERS) {
            if (qid.equals(p.qid)) {
                StubServer.close(p.socket);
                dropped = true;
            }
        }
        return dropped;
    }

    // ---- the WebSocket server


    private static void serve(Socket socket) {
        Peer peer = new Peer(socket);
        try {
            InputStream raw = socket.getInputStream();
            String key = null;
            for (String line = readLine(raw); !line.isEmpty(); line = readLine(raw)) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Sec-WebSocket-Key")) {
                    key = line.substring(colon + 1).trim();
                }
            }
            OutputStream out = socket.getOutputStream();
            if (key == null) {
                out.write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + ACCEPT_GUID).getBytes(StandardCharsets.UTF_8)));
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            PEERS.add(peer);
            DataInputStream in = new DataInputStream(raw);
            while (true) {
                // The FIN and RSV bits of b1 are never read, so each frame is handled on its own.
                // A text message split into fragments is parsed frame by frame, and continuation
                // frames (opcode 0) are dropped. RFC 6455 joins fragments into one message before
                // it is handled.
                int b1 = in.readUnsignedByte();
                int b2 = in.readUnsignedByte();
                long len = b2 & 0x7f;
                if (len == 126) {
                    len = in.readUnsignedShort();
                } else if (len == 127) {
                    len = in.readLong();
                }
                byte[] mask = new byte[4];
                // A client frame without the mask bit is accepted here: the mask stays all zero
                // and leaves the payload unchanged. RFC 6455 has the server close the connection
                // when a client frame is not masked.
                if ((b2 & 0x80) != 0) {
                    in.readFully(mask);
                }
                byte[] data = new byte[(int) len];
                in.readFully(data);
                for (int i = 0; i < data.length; i++) {
                    data[i] ^= mask[i % 4];
                }
                int opcode = b1 & 0xf;
                // A Close frame ends the connection at once, with no Close frame sent back, unlike
                // RFC 6455, where the receiving endpoint answers with a Close frame of its own.
                if (opcode == 0x8) {
                    return;
                } else if (opcode == 0x1) {
                    synchronized (LOCK) {
                        receive(peer, JSON.parseObject(new String(data, StandardCharsets.UTF_8)));
                    }
                }
            }
        } catch (Exception e) {
            // the connection ended
        } finally {
            PEERS.remove(peer);
            StubServer.close(socket);
        }
    }

    private static void receive(Peer peer, JSONObject unit) {
        String type = unit.getString("type");
        if ("login".equals(type)) {
            String qid = unit.getString("qid");
            Object issuedFor = qid == null ? null : StubServer.store().map("chat.tokens").get(unit.getString("token"));
            if (qid != null && qid.equals(issuedFor)) {
                peer.qid = qid;
                peer.room = unit.containsKey("room_id") ? unit.getInteger("room_id") : null;
            } else {
                peer.send(errorUnit(9001, "请先登录"));
            }
        } else if (peer.qid == null) {
            peer.send(errorUnit(9001, "请先登录"));
        } else if ("say".equals(type)) {
            if (StubServer.store().map("chat.muted").containsKey(peer.qid)) {
                peer.send(errorUnit(1101, "抱歉，你已被禁言"));
            } else if (peer.room != null) {
                say(peer, unit);
            } else if (!isEmpty(unit.getString("to_client_id")) && !"all".equals(unit.getString("to_client_id"))) {
                privateSay(peer, unit);
            }
        } else if ("report".equals(type)) {
            Map<String, Object> report = new LinkedHashMap<>(unit);
            report.put("qid", peer.qid);
            StubServer.store().list("chat.reports").add(report);
            long id = parseLong(unit.getString("comments_on"));
            if (isAdmin(peer.qid) && StubServer.store().<Map<String, Object>>list("chat.messages")
                    .removeIf(m -> id(m) == id && m.get("room").equals(peer.room))) {
                Map<String, Object> cmd = unit("command");
                cmd.put("command", "delete");
                cmd.put("message_id", id);
                sendToRoom(peer.room, cmd);
            }
        }
    }

    private static void say(Peer peer, JSONObject unit) {
        boolean admin = isAdmin(peer.qid);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", StubServer.store().nextId("chat.message"));
        m.put("room", peer.room);
        m.put("author", peer.qid);
        m.put("userName", userName(peer.qid));
        m.put("imageUrl", imageUrl(peer.qid));
        m.put("content", unit.getString("content"));
        m.put("ctime", now());
        m.put("from_op", admin ? peer.qid : "");
        m.put("minute", admin ? minute(peer.room) : "");
        StubServer.store().list("chat.messages").add(m);

        Map<String, Object> out = unit(admin ? "live" : "say");
        if (admin) {
            out.put("minute", m.get("minute"));
        } else {
            out.put("message_id", m.get("id"));
            out.put("to_client_id", "all");
            out.put("vt", unit.getString("vt"));
        }
        out.put("content", m.get("content"));
        out.put("time", m.get("ctime"));
        putFrom(out, peer.qid);
        sendToRoom(peer.room, out);
    }

    private static void privateSay(Peer peer, JSONObject unit) {
        String to = unit.getString("to_client_id");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", StubServer.store().nextId("chat.private"));
        m.put("from", peer.qid);
        m.put("to", to);
        m.put("content", unit.getString("content"));
        m.put("time", now());
        m.put("at", System.currentTimeMillis());
        StubServer.store().list("chat.private").add(m);

        Map<String, Object> out = unit("say");
        out.put("message_id", m.get("id"));
        out.put("to_client_id", to);
        out.put("content", m.get("content"));
        out.put("time", m.get("time"));
        out.put("vt", unit.getString("vt"));
        putFrom(out, peer.qid);
        for (Peer p : PEERS) {
            if (p.room == null && (peer.qid.equals(p.qid) || to.equals(p.qid))) {
                p.send(out);
            }
        }
    }

    private static void sendToRoom(Integer room, Map<String, Object> unit) {
        for (Peer p : PEERS) {
            if (p.qid != null && room.equals(p.room)) {
                p.send(unit);
            }
        }
    }

    private static Map<String, Object> unit(String type) {
        Map<String, Object> unit = new LinkedHashMap<>();
        unit.put("type", type);
        return unit;
    }

    private static Map<String, Object> errorUnit(int code, String content) {
        Map<String, Object> unit = unit("error");
        unit.put("code", code);
        unit.put("content", content);
        return unit;
    }

    private static void putFrom(Map<String, Object> unit, String qid) {
        unit.put("from_client_id", qid);
        unit.put("from_client_name", userName(qid));
        unit.put("from_client_icon", imageUrl(qid));
    }

    // ---- HTTP

    private static Response token(String qid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        StubServer.store().map("chat.tokens").put(token, qid);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("xCode", 0);
        body.put("xMessage", "");
        body.put("token", token);
        return Response.json(body);
    }

    /** The fields of a parad, or null when it does not decrypt or its sign is wrong. */
    private static Map<String, String> parad(String parad) throws Exception {
        if (parad == null) {
            return null;
        }
        byte[] key = Arrays.copyOf(DES_KEY.getBytes(StandardCharsets.UTF_8), 8);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)),
                new IvParameterSpec(key));
        String plain;
        try {
            plain = new String(cipher.doFinal(Base64.getDecoder().decode(parad)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
        Map<String, String> fields = new TreeMap<>();
        for (String pair : plain.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        String sign = fields.remove("sign");
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            signed.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        signed.append("key=").append(MD5_KEY);
        byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.toString().getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : md5) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString().equalsIgnoreCase(sign) ? fields : null;
    }

    /** Room history, newest first by default, paged under the cursor the first page fixes. */
    private static Response roomHistory(Request req) {
        int room = (int) parseLong(req.param("roomId"));
        int page = Math.max(1, (int) parseLong(req.param("page")));
        int count = Math.max(1, (int) parseLong(req.param("count")));
        long cursor = parseLong(req.param("cursor"));
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (LOCK) {
            for (Map<String, Object> m : StubServer.store().<Map<String, Object>>list("chat.messages")) {
                if (m.get("room").equals(room)) {
                    list.add(m);
                }
            }
        }
        if (cursor <= 0) {
            cursor = list.isEmpty() ? 0 : id(list.get(list.size() - 1));
        }
        long under = cursor;
        list.removeIf(m -> id(m) > under);
        if (!"asc".equals(req.param("order"))) {
            list.sort(Comparator.comparingLong(ChatModule::id).reversed());
        }
        Map<String, Object> value = new LinkedHashMap<>();
        value.put("total", list.size());
        value.put("page", page);
        value.put("pageSize", count);
        value.put("cursor", cursor);
        value.put("msglist", page(list, page, count));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("xCode", 0);
        body.put("xMessage", "");
        body.put("xValue", value);
        return Response.json(body);
    }

    /** The operators' lines of a room (the "match"), oldest first: the admin text live. */
    private static Response adminLive(Request req) {
        int room = (int) parseLong(req.param("match"));
        List<Map<String, Object>> lines = new ArrayList<>();
        synchronized (LOCK) {
            for (Map<String, Object> m : StubServer.store().<Map<String, Object>>list("chat.messages")) {
                if (m.get("room").equals(room) && !isEmpty((String) m.get("from_op"))) {
                    Map<String, Object> live = new LinkedHashMap<>();
                    live.put("LiveID", String.valueOf(m.get("id")));
                    live.put("MatchID", String.valueOf(room));
                    live.put("Time", m.get("minute"));
                    live.put("LiveInfo", m.get("content"));
                    lines.add(live);
                }
            }
        }
        return Response.json(lines);
    }

    /** The minute of play of the room's match now, as the match-centre feed runs it; "" when it is not on. */
    private static String minute(Integer room) {
        Object feed = StubServer.store().map("match-centre").get("feed");
        MatchFeed.Match match = feed == null ? null : ((MatchFeed) feed).match(String.valueOf(room));
        long now = System.currentTimeMillis();
        if (match == null || match.state(now) == MatchFeed.NOT_STARTED || match.over(now)) {
            return "";
        }
        long clock = match.clock(now);
        return String.valueOf(clock < 45 ? clock + 1 : clock < 60 ? 45 : clock - 14);
    }

    /** One page of my conversation with qid (page 1 the newest, each page oldest first); marks it read. */
    private static Response conversation(Request req) {
        String me = signedIn(req);
        String peer = req.param("qid");
        if (me == null) {
            return error(1003, "请先登录");
        }
        int page = Math.max(1, (int) parseLong(req.param("page")));
        List<Map<String, Object>> list;
        int unread;
        synchronized (LOCK) {
            list = between(me, peer, parseLong(req.param("time")));
            unread = unread(me, peer, list);
            long last = list.isEmpty() ? 0 : id(list.get(list.size() - 1));
            StubServer.store().map("chat.read").merge(me + "|" + peer, last, (a, b) -> Math.max((Long) a, (Long) b));
        }
        List<Map<String, Object>> newestFirst = new ArrayList<>(list);
        newestFirst.sort(Comparator.comparingLong(ChatModule::id).reversed());
        List<Map<String, Object>> record = new ArrayList<>();
        for (Map<String, Object> m : page(newestFirst, page, CONVERSATION_PAGE)) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("msg_id", String.valueOf(m.get("id")));
            r.put("qid", m.get("from"));
            r.put("userName", userName((String) m.get("from")));
            r.put("imageUrl", imageUrl((String) m.get("from")));
            r.put("createTime", m.get("time"));
            r.put("content", m.get("content"));
            r.put("self", me.equals(m.get("from")) ? 1 : 0);
            record.add(0, r);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("xCode", 0);
        body.put("xMessage", 0);
        body.put("record", record);
        body.put("pages", pages(list.size(), CONVERSATION_PAGE));
        body.put("curPage", page);
        body.put("unread", unread);
        body.put("total", list.size());
        return Response.json(body);
    }

    private static List<Map<String, Object>> friendList(String me) {
        List<Map<String, Object>> strangers = new ArrayList<>();
        List<Map<String, Object>> friends = contacts(me, 0, strangers);
        List<Map<String, Object>> items = new ArrayList<>();
        if (!strangers.isEmpty()) {
            Map<String, Object> first = strangers.get(0);
            Map<String, Object> entry = new LinkedHashMap<>(first);
            int alert = 0;
            for (Map<String, Object> s : strangers) {
                alert += (Integer) s.get("alert");
            }
            entry.put("userName", "等待回复");
            entry.put("imageUrl", "");
            entry.put("lastMsg", first.get("userName") + "：" + first.get("lastMsg"));
            entry.put("alert", alert);
            entry.put("type", 1);
            items.add(entry);
        }
        items.addAll(friends);
        return items;
    }

    private static Response strangerList(Request req) {
        String me = signedIn(req);
        if (me == null) {
            return error(1003, "请先登录");
        }
        int page = Math.max(1, (int) parseLong(req.param("page")));
        int count = Math.max(1, (int) parseLong(req.param("count")));
        List<Map<String, Object>> strangers = new ArrayList<>();
        contacts(me, parseLong(req.param("time")), strangers);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("total", strangers.size());
        body.put("pages", pages(strangers.size(), count));
        body.put("curPage", page);
        body.put("record", page(strangers, page, count));
        return Response.json(body);
    }

    /**
     * My conversations as contact items, the latest first: those I have written in are returned,
     * those where only the other user wrote go to strangers.
     */
    private static List<Map<String, Object>> contacts(String me, long time, List<Map<String, Object>> strangers) {
        Map<String, List<Map<String, Object>>> byPeer = new LinkedHashMap<>();
        synchronized (LOCK) {
            for (Map<String, Object> m : StubServer.store().<Map<String, Object>>list("chat.private")) {
                String peer = me.equals(m.get("from")) ? (String) m.get("to") : me.equals(m.get("to")) ? (String) m.get("from") : null;
                if (peer != null && !byPeer.containsKey(peer)) {
                    byPeer.put(peer, between(me, peer, time));
                }
            }
        }
        List<Map<String, Object>> friends = new ArrayList<>();
        for (Map.Entry<String, List<Map<String, Object>>> e : byPeer.entrySet()) {
            List<Map<String, Object>> list = e.getValue();
            if (list.isEmpty()) {
                continue;
            }
            Map<String, Object> last = list.get(list.size() - 1);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("qid", e.getKey());
            item.put("userName", userName(e.getKey()));
            item.put("imageUrl", imageUrl(e.getKey()));
            item.put("lastMsg", last.get("content"));
            item.put("lastMsgId", last.get("id"));
            item.put("lastTime", new SimpleDateFormat("MM-dd HH:mm").format(new Date((Long) last.get("at"))));
            item.put("alert", unread(me, e.getKey(), list));
            item.put("type", 0);
            boolean wrote = list.stream().anyMatch(m -> me.equals(m.get("from")));
            (wrote ? friends : strangers).add(item);
        }
        Comparator<Map<String, Object>> latestFirst = Comparator.comparingLong(m -> -(Long) m.get("lastMsgId"));
        friends.sort(latestFirst);
        strangers.sort(latestFirst);
        return friends;
    }

    /** The messages of me and peer, oldest first: not before my delete of the link, not after time (s). */
    private static List<Map<String, Object>> between(String me, String peer, long time) {
        Object hidden = StubServer.store().map("chat.hidden").get(me + "|" + peer);
        long after = hidden == null ? 0 : (Long) hidden;
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> m : StubServer.store().<Map<String, Object>>list("chat.private")) {
            boolean ours = me.equals(m.get("from")) && peer.equals(m.get("to"))
                    || peer.equals(m.get("from")) && me.equals(m.get("to"));
            if (ours && id(m) > after && (time <= 0 || (Long) m.get("at") / 1000 <= time)) {
                list.add(m);
            }
        }
        return list;
    }

    private static int unread(String me, String peer, List<Map<String, Object>> list) {
        Object read = StubServer.store().map("chat.read").get(me + "|" + peer);
        long upTo = read == null ? 0 : (Long) read;
        return (int) list.stream().filter(m -> peer.equals(m.get("from")) && id(m) > upTo).count();
    }

    // ---- helpers

    /** The qid of the session of the T cookie (or the ct field), or null. */
    private static String signedIn(Request req) {
        String t = req.cookie("T");
        if (isEmpty(t)) {
            t = req.param("ct");
        }
        Object qid = isEmpty(t) ? null : StubServer.store().map("sessions").get(t);
        return qid == null ? null : qid.toString();
    }

    private static String userName(String qid) {
        Object name = profile(qid).get("userName");
        return name == null ? qid : name.toString();
    }

    private static String imageUrl(String qid) {
        Object url = profile(qid).get("imageUrl");
        return url == null ? "" : url.toString();
    }

    private static Map<?, ?> profile(String qid) {
        Object user = StubServer.store().map("users").get(qid);
        return user instanceof Map ? (Map<?, ?>) user : Map.of();
    }

    private static boolean isAdmin(String qid) {
        return StubServer.store().map("chat.admins").containsKey(qid);
    }

    private static Response error(int code, String message) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("xCode", code);
        body.put("xMessage", message);
        return Response.json(body);
    }

    private static <T> List<T> page(List<T> list, int page, int count) {
        int from = Math.min(list.size(), (page - 1) * count);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + count)));
    }

    private static int pages(int total, int count) {
        return (total + count - 1) / count;
    }

    private static long id(Map<String, Object> m) {
        return ((Number) m.get("id")).longValue();
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) {
                throw new IOException("closed");
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }
}
