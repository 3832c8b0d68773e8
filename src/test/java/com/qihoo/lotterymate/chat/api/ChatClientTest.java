/*
 * Runs ChatClient connections against StubServer's chat module and checks what each user's
 * callbacks receive. setUp starts the server, clears its store and seeds two signed-in sessions.
 * roomContext or privateContext then fetch a token over HTTP under one session cookie and build
 * the ChatContext, and connect attaches a Recorder before connecting. Each Recorder queues
 * callbacks in the order they arrive, and the tests pull from that queue with next or waitFor.
 * Both helpers throw away whatever they skip, so the order of waits inside a test matters: an
 * event passed over while looking for another cannot be asserted later.
 */
package com.qihoo.lotterymate.chat.api;

import com.qihoo.lotterymate.server.job.JobRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qihoo.lotterymate.api.ServerUri;
import com.qihoo.lotterymate.chat.api.unit.ChatUnit;
import com.qihoo.lotterymate.chat.api.unit.CommandUnit;
import com.qihoo.lotterymate.chat.api.unit.ErrorUnit;
import com.qihoo.lotterymate.chat.api.unit.LiveUnit;
import com.qihoo.lotterymate.chat.api.unit.MessageUnit;
import com.qihoo.lotterymate.chat.api.unit.ReportUnit;
import com.qihoo.lotterymate.chat.api.unit.SayUnit;
import com.qihoo.lotterymate.chat.model.ChatTokenModel;
import com.qihoo.lotterymate.privatechat.api.unit.PrivateSayUnit;
import com.qihoo.lotterymate.privatechat.model.ContactItem;
import com.qihoo.lotterymate.privatechat.model.ContactList;
import com.qihoo.lotterymate.privatechat.model.PrivateChatContext;
import com.qihoo.lotterymate.server.ServerApplication;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.job.DownloadJobListener;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.utils.HttpUtil;
import com.qihoo.lotterymate.utils.DesUtil;
import com.qihoo.lotterymate.utils.MD5Tool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.server.ChatModule;
import stubs.server.StubServer;

/**
 * The chat long connection (ChatClient over the WebSocket classes) against the stand-in chat
 * server, with the tokens the HTTP calls of ChatService and PrivateChatService issue.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatClientTest {

    /** Records every callback, in order, as its unit (or a word for the ones without). */
    public static class Recorder implements ChatCallback {
        /**
         * An unbounded, thread-safe queue, so the test thread can block on it while callbacks add
         * to it from whichever thread the client calls them on.
         */
        public final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<>();

        public void onOpen() { events.add("open"); }
        public void onMessage(MessageUnit msg) { events.add(msg); }
        public void onLive(LiveUnit live) { events.add(live); }
        public void onCommand(CommandUnit cmd) { events.add(cmd); }
        public void onError(ErrorUnit e) { events.add(e); }
        /**
         * Only the code is kept, so waitFor("sent 0") matches a send that was acknowledged with
         * code 0; the sent unit itself is dropped.
         */
        public void onSend(ChatUnit unit, int code) { events.add("sent " + code); }
        public void onConnectionLost() { events.add("lost"); }

        /**
         * Returns the first queued event whose class is exactly type; instances of a subclass do
         * not match. Every event polled before that one is removed and lost. Each poll waits up to
         * five seconds, so null comes back only after a five-second gap with no event, and a
         * steady flow of other events keeps it waiting longer.
         */
        @SuppressWarnings("unchecked")
        public <T> T next(Class<T> type) throws InterruptedException {
            for (Object e = events.poll(5, TimeUnit.SECONDS); e != null; e = events.poll(5, TimeUnit.SECONDS)) {
                if (e.getClass() == type) {
                    return (T) e;
                }
            }
            return null;
        }

        /**
         * Consumes events until one equals the word and returns false after a five-second gap with
         * nothing queued. Any units removed along the way are no longer available to a later next
         * call.
         */
        public boolean waitFor(String word) throws InterruptedException {
            for (Object e = events.poll(5, TimeUnit.SECONDS); e != null; e = events.poll(5, TimeUnit.SECONDS)) {
                if (word.equals(e)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * The store is reset before the sessions are seeded, so data from an earlier test cannot leak
     * in. ServerApplication receives the Robolectric application before any request is made.
     */
    @Before
    public void setUp() {
        StubServer.start();
        StubServer.store().reset();
        ServerApplication.setContext(RuntimeEnvironment.getApplication());
        signIn("T-a", "1001", "甲");
        signIn("T-b", "1002", "乙");
    }

    /** What the accounts stand-in keeps for a signed-in user. */
    private static void signIn(String t, String qid, String name) {
        // Maps the session token to a qid. The users entry supplies the name a receiver later sees
        // as the sender, so 1001 shows as 甲.
        StubServer.store().map("sessions").put(t, qid);
        Map<String, Object> user = new HashMap<>();
        user.put("userName", name);
        user.put("imageUrl", "http://images.example/u/" + qid + ".png");
        StubServer.store().map("users").put(qid, user);
    }

    private static void useCookie(String t) {
        JobRunner.useSession(t);
    }

    /** ChatService.getChatToken and getChatContext for the room (match) id. */
    private static ChatContext roomContext(String t, String qid, int room) {
        // The cookie decides which user the token is issued to, so it must be set before the
        // request.
        useCookie(t);
        String json = HttpUtil.get(ServerUri.combinUri("http://comment.lottery.example", "/chatapi/getchattoken"));
        ChatTokenModel token = (ChatTokenModel) new ChatTokenModel().parse(json);
        // Host and port of the chat service; the room, source, qid and token set below complete
        // the context the client logs in with.
        ChatContext context = new ChatContext("im.service.example", 80);
        context.setRoomId(room);
        context.setSource("mpc_zqbang_and");
        context.setQid(qid);
        context.setToken(token.getToken());
        return context;
    }

    /**
     * The callback is set before connect, so the open event and everything after it are recorded.
     */
    private static ChatClient connect(ChatContext context, Recorder recorder) throws Exception {
        ChatClient client = new ChatClient(context);
        client.setCallback(recorder);
        client.connect();
        return client;
    }

    @Test
    public void aLineSaidInTheRoomReachesTheOtherUserWithNameAndTime() throws Exception {
        Recorder a = new Recorder();
        Recorder b = new Recorder();
        ChatClient clientA = connect(roomContext("T-a", "1001", 7), a);
        ChatClient clientB = connect(roomContext("T-b", "1002", 7), b);
        assertTrue(clientA.isOnline());
        // B has to be open before A speaks, or B could miss the line.
        assertTrue(b.waitFor("open"));

        SayUnit say = new SayUnit();
        say.setContent("好球！");
        clientA.send(say);

        // onSend with code 0 is the success the test expects for A's line.
        assertTrue(a.waitFor("sent 0"));
        MessageUnit got = b.next(MessageUnit.class);
        assertEquals("好球！", got.getContent());
        assertEquals("1001", got.getFromClientId());
        assertEquals("甲", got.getFromClientName());
        // Only the first ten characters of the time are compared, so the sender's and the server's
        // timestamps need to agree only on that prefix.
        assertEquals(say.getTime().substring(0, 10), got.getTime().substring(0, 10));
        assertTrue(got.getMessageId() > 0);
        // the sender gets its own line back with the same vt: the acknowledgement
        assertEquals(say.getVt(), a.next(MessageUnit.class).getVt());
        clientA.close();
        clientB.close();
    }

    @Test
    public void anOperatorsLineComesAsLiveAndTheirReportDeletesALine() throws Exception {
        // Marking 1001 as a chat admin makes its lines reach others as a LiveUnit rather than a
        // MessageUnit.
        StubServer.store().map("chat.admins").put("1001", true);
        Recorder op = new Recorder();
        Recorder b = new Recorder();
        ChatClient clientOp = connect(roomContext("T-a", "1001", 8), op);
        ChatClient clientB = connect(roomContext("T-b", "1002", 8), b);
        assertTrue(b.waitFor("open"));

        SayUnit live = new SayUnit();
        live.setContent("开球");
        clientOp.send(live);
        assertEquals("开球", b.next(LiveUnit.class).getContent());

        SayUnit say = new SayUnit();
        say.setContent("广告");
        clientB.send(say);
        // The id is read from the operator's own copy of B's line, so the report targets the id
        // the server assigned.
        long id = op.next(MessageUnit.class).getMessageId();
        ReportUnit report = new ReportUnit();
        report.setRoomId(8);
        report.setContent("1");
        report.setCommentsOn(String.valueOf(id));
        clientOp.send(report);

        // B receives a DELETE command that carries the reported message id.
        CommandUnit cmd = b.next(CommandUnit.class);
        assertEquals(CommandUnit.Command.DELETE, cmd.getCommand());
        assertEquals(id, cmd.getMessageId());
        clientOp.close();
        clientB.close();
    }

    @Test
    public void sayingWithoutAValidLoginGivesError9001() throws Exception {
        // A real token is fetched and then replaced, so only the token is invalid while the room
        // and qid stay valid.
        ChatContext context = roomContext("T-a", "1001", 7);
        context.setToken("not-issued");
        Recorder a = new Recorder();
        ChatClient client = connect(context, a);

        SayUnit say = new SayUnit();
        say.setContent("hello");
        client.send(say);

        assertEquals(9001, a.next(ErrorUnit.class).getCode());
        client.close();
    }

    @Test
    public void aDroppedConnectionIsReportedAndAClosedOneIsNot() throws Exception {
        Recorder a = new Recorder();
        ChatClient client = connect(roomContext("T-a", "1001", 7), a);
        Recorder b = new Recorder();
        ChatClient closed = connect(roomContext("T-b", "1002", 7), b);
        // B closes its own connection before the drop, so its recorder must end up with no lost
        // event.
        closed.close();

        // connect returns once the login is sent; the server takes the user some moments later
        boolean dropped = ChatModule.drop("1001");
        // Retries up to 50 times, 100 ms apart (about five seconds), until the server has
        // registered 1001 and the drop succeeds.
        for (int i = 0; i < 50 && !dropped; i++) {
            Thread.sleep(100);
            dropped = ChatModule.drop("1001");
        }
        assertTrue(dropped);
        assertTrue(a.waitFor("lost"));
        assertFalse(client.isOnline());
        // contains does not consume anything, so this checks every event B has recorded so far.
        assertFalse(b.events.contains("lost"));
    }

    @Test
    public void aPrivateMessageReachesThePeerAndListsTheContact() throws Exception {
        Recorder a = new Recorder();
        Recorder b = new Recorder();
        ChatClient clientA = connect(privateContext("T-a", "1001"), a);
        ChatClient clientB = connect(privateContext("T-b", "1002"), b);
        assertTrue(b.waitFor("open"));

        PrivateSayUnit say = new PrivateSayUnit();
        say.setToClientId("1002");
        say.setContent("约球吗");
        clientA.send(say);

        MessageUnit got = b.next(MessageUnit.class);
        assertEquals("约球吗", got.getContent());
        assertEquals("1001", got.getFromClientId());

        // The friend list is requested as A: its first entry is B, with data type 0 and the last
        // message sent.
        useCookie("T-a");
        ContactItem friend = friendList().get(0);
        assertEquals("1002", friend.getQid());
        assertEquals("乙", friend.getUserName());
        assertEquals("约球吗", friend.getLastMsg());
        assertEquals(0, friend.getDataType());
        // to B, who has not answered, A is a stranger: the list starts with the strangers' entry
        useCookie("T-b");
        ContactItem entry = friendList().get(0);
        assertEquals(1, entry.getDataType());
        assertEquals("1001", entry.getQid());
        assertEquals(1, entry.getAlert());
        clientA.close();
        clientB.close();
    }

    /** PrivateChatService.getChatToken (parad signed and packed as StringUtil.getParard does) and getChatContext. */
    private static ChatContext privateContext(String t, String qid) throws Exception {
        useCookie(t);
        // The timestamp makes each request's parad different. The fields are MD5-signed with a key
        // appended, and then the fields plus the sign are DES-encrypted into a single parameter.
        String fields = "qid=" + qid + "&time=" + System.currentTimeMillis();
        String sign = MD5Tool.md5(fields + "&key=YOUR_MD5_KEY");
        HashMap<String, String> params = new HashMap<>();
        params.put("parad", DesUtil.encryptDES(fields + "&sign=" + sign, "YOUR_DES_KEY"));
        String json = HttpUtil.postRequestForString(RuntimeEnvironment.getApplication(),
                ServerUri.QUERY_PRIVATE_CHAT_GET_TOKEN, params);
        PrivateChatContext context = new PrivateChatContext("im.service.example", 80);
        context.setSource("android");
        context.setQid(qid);
        context.setToken(((ChatTokenModel) new ChatTokenModel().parse(json)).getToken());
        return context;
    }

    /** FriendListFragment's request. */
    private static List<ContactItem> friendList() throws Exception {
        // Filled by the listener; the loop below polls it.
        final List<IModel> ended = new ArrayList<>();
        // This URI comes from the net package's ServerUri, not the api one imported above.
        DownloadJob job = new DownloadJob(null, com.qihoo.lotterymate.net.ServerUri.URL_GET_FRD_LIST,
                new ContactList(), new HashMap<String, String>());
        job.setDownloadJobListener(new DownloadJobListener() {
            public void downloadEnded(IModel model) { ended.add(model); }
            public void onPrepareParams() { }
            public void onCancelProgDlg() { }
            public void onResponseError() { }
        });
        job.start();
        // Waits up to about five seconds (500 × 10 ms), idling the main looper on each turn so
        // work posted there can run and reach downloadEnded.
        for (int i = 0; i < 500 && ended.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If nothing arrived, ended.get(0) throws, so a timeout fails here with an exception
        // rather than a failed assertion.
        assertNotNull(ended.get(0));
        return ((ContactList) ended.get(0)).getItems();
    }

}
