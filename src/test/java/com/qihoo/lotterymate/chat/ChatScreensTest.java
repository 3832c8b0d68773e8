/*
 * Runs the match chat room and private messages through their screens under Robolectric, with
 * StubServer's chat module as the server and other users joining over their own ChatClient
 * connections. setUp resets the store and pre-binds ChatService and PrivateChatService, so screens
 * that bind them get working binders and bound(...) returns the same instances for polling
 * isOnline. signIn seeds the session, account and user records before logging in; the user signed
 * in last is the one the screens act for. Results are read from store lists such as chat.messages,
 * chat.reports and chat.private, and from texts(...) of the views, mostly by polling with waitFor.
 */
package com.qihoo.lotterymate.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.qihoo.lotterymate.match.MatchScreensTest.start;
import static com.qihoo.lotterymate.match.MatchScreensTest.texts;
import static com.qihoo.lotterymate.match.MatchScreensTest.waitFor;
import static com.qihoo.lotterymate.fragment.NewsScreensTest.withText;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.LoginMainActivity;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.chat.api.ChatClient;
import com.qihoo.lotterymate.chat.api.ChatContext;
import com.qihoo.lotterymate.chat.api.ChatClientTest.Recorder;
import com.qihoo.lotterymate.chat.api.unit.MessageUnit;
import com.qihoo.lotterymate.chat.api.unit.SayUnit;
import com.qihoo.lotterymate.match.activity.MatchDetailsActivity;
import com.qihoo.lotterymate.model.account.LoginModel;
import com.qihoo.lotterymate.model.account.ValueOfLogin;
import com.qihoo.lotterymate.privatechat.FriendListActivity;
import com.qihoo.lotterymate.privatechat.PrivateChatActivity;
import com.qihoo.lotterymate.privatechat.api.unit.PrivateSayUnit;
import com.qihoo.lotterymate.privatechat.model.PrivateChatContext;
import com.qihoo.lotterymate.server.job.JobRunner;
import com.qihoo.lotterymate.service.PrivateChatService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import stubs.server.AccountModule;
import stubs.server.ChatModule;
import stubs.server.StubServer;

/** The chat room of a match and the private messages, through their screens, against the stand-in chat server. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {

    /** In the stand-in live feed: kicked off 80 minutes before the servers started, so its room is open. */
    private static final int LIVE_MATCH = 5007;

    /**
     * Used to start screens and to read the activities, services and popups the screens started.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StubServer.start();
        // Clears data left by earlier tests, so checks such as isEmpty start from nothing.
        StubServer.store().reset();
        // Robolectric does not create bound services: the screens get these binders.
        bindable(ChatService.class);
        bindable(PrivateChatService.class);
    }

    @Test
    public void twoUsersInTheMatchRoomSeeEachOthersLinesWithTheName() throws Exception {
        signIn("1002", "乙");
        signIn("1001", "甲");
        final View chat = chatTab();
        // Waits for the connection before typing, so the line is sent while online.
        waitFor(() -> ((ChatService) bound(ChatService.class)).isOnline());
        type(chat, "好球！");
        waitFor(() -> !StubServer.store().list("chat.messages").isEmpty());
        // The first stored message record.
        Map<?, ?> said = (Map<?, ?>) StubServer.store().list("chat.messages").get(0);
        // The record carries the display name signIn gave 1001.
        assertEquals("甲:好球！", said.get("userName") + ":" + said.get("content"));

        // the other user, on a connection of their own in the same room
        ChatClient other = roomLine("1002");
        other.send(say("漂亮"));
        // The expected text has the sender's name and the line as adjacent texts on the chat
        // screen.
        waitFor(() -> texts(chat).contains("乙|漂亮|"));
        other.close();
    }

    @Test
    public void theRoomsHistoryShowsOnEntryAndALineIsReportedThroughItsMenu() throws Exception {
        signIn("1002", "乙");
        signIn("1001", "甲");
        ChatClient other = roomLine("1002");
        other.send(say("加群买球"));
        // The line is stored before the chat screen exists, so seeing it on entry proves it came
        // from the room's history.
        waitFor(() -> !StubServer.store().list("chat.messages").isEmpty());
        other.close();

        final View chat = chatTab();
        waitFor(() -> texts(chat).contains("乙|加群买球|")
                && ((ChatService) bound(ChatService.class)).isOnline());
        // The long press opens a menu dialog; the report item then opens a second dialog with the
        // reasons.
        withText(chat, "加群买球").performLongClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "举报").performClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "垃圾广告").performClick();
        waitFor(() -> !StubServer.store().list("chat.reports").isEmpty());
        Map<?, ?> report = (Map<?, ?>) StubServer.store().list("chat.reports").get(0);
        Map<?, ?> said = (Map<?, ?>) StubServer.store().list("chat.messages").get(0);
        // The report links the reporter's qid, the reported message's id (stored as comments_on)
        // and the chosen reason, which arrives as 1.
        assertEquals("1001 reports " + said.get("id") + " for 1",
                report.get("qid") + " reports " + report.get("comments_on") + " for " + report.get("content"));
    }

    @Test
    public void theOperatorsLinesListInTheAdminLiveDialog() throws Exception {
        signIn("1003", "主持人");
        signIn("1001", "甲");
        // Marked as an admin in the store before connecting, so 1003's lines count as the
        // operator's.
        StubServer.store().map("chat.admins").put("1003", true);
        ChatClient operator = roomLine("1003");
        operator.send(say("东岸竞技角球[东岸竞技 1:0 橄榄队]"));
        waitFor(() -> !StubServer.store().list("chat.messages").isEmpty());
        operator.close();

        // chat_live opens the dialog that lists the operator's lines.
        chatTab().findViewById(R.id.chat_live).performClick();
        final View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // each line: the part in brackets, then the minute of play and the text
        waitFor(() -> Pattern.compile("\\|\\[东岸竞技 1:0 橄榄队\\] \\|\\d+'　东岸竞技角球\\|").matcher(texts(dialog)).find());
    }

    @Test
    public void aDroppedConnectionComesBackAndTheNextLineGoesOut() throws Exception {
        signIn("1001", "甲");
        final View chat = chatTab();
        final ChatService service = (ChatService) bound(ChatService.class);
        waitFor(service::isOnline);
        // The token count before the drop; a larger count later shows the service asked for a new
        // token.
        final int tokens = StubServer.store().map("chat.tokens").size();
        // the server side closes the connection once the login has been taken
        final boolean[] dropped = {false};
        // drop may return false until the connection is known to the server; the array keeps the
        // first true so later polls do not drop it again.
        waitFor(() -> dropped[0] || (dropped[0] = ChatModule.drop("1001")));
        // the service asks for a new token and connects again
        waitFor(() -> StubServer.store().map("chat.tokens").size() > tokens && service.isOnline());
        type(chat, "又连上了");
        waitFor(() -> !StubServer.store().list("chat.messages").isEmpty());
    }

    @Test
    public void theStandAloneChatRoomShowsTheMatchAndSendsALineToItsRoom() throws Exception {
        signIn("1001", "甲");
        // Opens the stand-alone room for the live match; the empty string and false are the other
        // launch arguments.
        ChatActivity.launch(Robolectric.buildActivity(Activity.class).get(), "", LIVE_MATCH, false);
        // start builds the activity that launch started.
        final View room = start(shadowOf(app).getNextStartedActivity()).getWindow().getDecorView();
        waitFor(() -> texts(room).contains("东岸竞技") && ((ChatService) bound(ChatService.class)).isOnline());
        type(room, "开始了");
        waitFor(() -> !StubServer.store().list("chat.messages").isEmpty());
        Map<?, ?> said = (Map<?, ?>) StubServer.store().list("chat.messages").get(0);
        // The stored record's room is the match id.
        assertEquals(LIVE_MATCH + ":开始了", said.get("room") + ":" + said.get("content"));
    }

    /** A muted user's line is refused and marked failed; once the mute is lifted, its menu sends it again. */
    @Test
    public void aMutedLineIsMarkedAndItsMenuSendsItAgain() throws Exception {
        signIn("1001", "甲");
        // Muted in the store before the screen connects, so the first line is refused.
        StubServer.store().map("chat.muted").put("1001", true);
        final View chat = chatTab();
        waitFor(() -> ((ChatService) bound(ChatService.class)).isOnline());
        type(chat, "裁判加油");
        // Waits for the line to appear and for the error marker in its row to show.
        waitFor(() -> withText(chat, "裁判加油") != null && row(withText(chat, "裁判加油")).findViewById(R.id.chat_error).isShown());
        // The refused line was never stored.
        assertTrue(StubServer.store().list("chat.messages").isEmpty());

        // Lifting the mute before the resend lets the second attempt through.
        StubServer.store().map("chat.muted").clear();
        withText(chat, "裁判加油").performLongClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "重发").performClick();
        waitFor(() -> !StubServer.store().list("chat.messages").isEmpty());
        assertEquals("裁判加油", ((Map<?, ?>) StubServer.store().list("chat.messages").get(0)).get("content"));
    }

    /**
     * Walks up from the text view to the first ancestor that contains chat_error, taken as the
     * message row; callers pass a view inside a chat row.
     */
    private static View row(View line) {
        View row = line;
        while (row.findViewById(R.id.chat_error) == null) {
            row = (View) row.getParent();
        }
        return row;
    }

    @Test
    public void sendingWhileLoggedOutOpensTheLogin() throws Exception {
        // Without a session, sending must lead to the login screen instead of the server.
        UserSessionManager.getInstance().logout();
        type(chatTab(), "好球！");
        Intent next = shadowOf(app).getNextStartedActivity();
        // Skips other started screens until the login one; null means none was started.
        while (next != null && !LoginMainActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(app).getNextStartedActivity();
        }
        assertTrue(next != null);
        assertTrue(StubServer.store().list("chat.messages").isEmpty());
    }

    @Test
    public void privateLinesGoBothWaysOnTheChatScreenAndTheFriendListShowsTheContact() throws Exception {
        signIn("1002", "乙");
        signIn("1001", "甲");
        // Collects what 1002's own connection receives.
        Recorder b = new Recorder();
        ChatClient lineB = privateLine("1002", b);
        // Starts the private chat with 1002.
        PrivateChatActivity.launcher(Robolectric.buildActivity(Activity.class).get(), "乙", "1002");
        final View chat = start(shadowOf(app).getNextStartedActivity()).getWindow().getDecorView();
        waitFor(() -> ((PrivateChatService) bound(PrivateChatService.class)).isOnline());
        ((EditText) chat.findViewById(R.id.edit_content)).setText("约球吗");
        chat.findViewById(R.id.submit_btn).performClick();
        // The next MessageUnit that 1002's connection got; the sender name comes from 1001's
        // sign-in.
        MessageUnit got = b.next(MessageUnit.class);
        assertEquals("甲:约球吗", got.getFromClientName() + ":" + got.getContent());

        PrivateSayUnit reply = new PrivateSayUnit();
        // The reply goes back to 1001, the signed-in user.
        reply.setToClientId("1001");
        reply.setContent("好啊");
        lineB.send(reply);
        waitFor(() -> texts(chat).contains("好啊"));
        lineB.close();

        final View friends = Robolectric.buildActivity(FriendListActivity.class).setup().get().getWindow().getDecorView();
        // The friend list shows the contact's name and the last line.
        waitFor(() -> texts(friends).contains("乙|好啊|"));
    }

    @Test
    public void aDeletedConversationLeavesTheListAndStrangersWaitBehindTheirEntry() throws Exception {
        signIn("1003", "丙");
        signIn("1002", "乙");
        signIn("1001", "甲");
        // 甲 wrote to 乙; 丙 wrote to 甲, who has not answered
        ChatClient lineA = privateLine("1001", new Recorder());
        ChatClient lineC = privateLine("1003", new Recorder());
        lineA.send(privateSay("1002", "约球吗"));
        lineC.send(privateSay("1001", "加个好友"));
        // Both private lines are stored before any screen opens.
        waitFor(() -> StubServer.store().list("chat.private").size() == 2);
        lineA.close();
        lineC.close();

        final View friends = Robolectric.buildActivity(FriendListActivity.class).setup().get().getWindow().getDecorView();
        // The stranger 1003 who wrote first is grouped behind a waiting entry showing their line,
        // while 1002, whom 1001 wrote to, gets a row of its own.
        waitFor(() -> texts(friends).contains("等待回复|丙：加个好友|") && texts(friends).contains("乙|约球吗|"));
        RecyclerView list = (RecyclerView) friends.findViewById(R.id.list_view);
        // Row 1 is 1002's conversation; row 0 is the strangers' entry.
        list.getChildAt(1).performLongClick();
        ViewGroup menu = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_content);
        // The first item of the popup deletes the conversation, after which 1002 leaves the list.
        menu.getChildAt(0).performClick();
        waitFor(() -> !texts(friends).contains("乙"));

        // Clicking the strangers' entry opens a screen listing their conversations.
        list.getChildAt(0).performClick();
        final View strangers = start(shadowOf(app).getNextStartedActivity()).getWindow().getDecorView();
        waitFor(() -> texts(strangers).contains("丙|加个好友|"));
    }

    /** A long press on a friend's row opens its menu only: letting go does not open the chat as well. */
    @Test
    public void aLongPressOnAFriendOpensItsMenuAndNotTheChat() throws Exception {
        signIn("1002", "乙");
        signIn("1001", "甲");
        ChatClient lineA = privateLine("1001", new Recorder());
        lineA.send(privateSay("1002", "约球吗"));
        waitFor(() -> StubServer.store().list("chat.private").size() == 1);
        lineA.close();

        final View friends = Robolectric.buildActivity(FriendListActivity.class).setup().get().getWindow().getDecorView();
        waitFor(() -> texts(friends).contains("乙|约球吗|"));
        View row = ((RecyclerView) friends.findViewById(R.id.list_view)).getChildAt(0);
        // drops the screens started before the press
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        // Builds the press by hand: a down event, the looper advanced 100 ms past the long-press
        // timeout so the long press fires, then the up event.
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The long press showed the popup, and releasing started no screen.
        assertNotNull(shadowOf(app).getLatestPopupWindow());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Another user's connection in the live match's room, with the token a token call would have issued. */
    private static ChatClient roomLine(String qid) throws Exception {
        // Maps the token to the qid in the store, which lets this connection log in as that user.
        StubServer.store().map("chat.tokens").put("token-" + qid, qid);
        ChatContext room = new ChatContext("im.service.example", 80);
        // The same room the screens join for LIVE_MATCH.
        room.setRoomId(LIVE_MATCH);
        room.setQid(qid);
        room.setToken("token-" + qid);
        ChatClient client = new ChatClient(room);
        client.connect();
        return client;
    }

    private static SayUnit say(String content) {
        SayUnit say = new SayUnit();
        say.setContent(content);
        return say;
    }

    /** Another user's private-message line, with the token a token call would have issued. */
    private static ChatClient privateLine(String qid, Recorder recorder) throws Exception {
        StubServer.store().map("chat.tokens").put("token-" + qid, qid);
        PrivateChatContext line = new PrivateChatContext("im.service.example", 80);
        line.setQid(qid);
        line.setToken("token-" + qid);
        ChatClient client = new ChatClient(line);
        // The recorder is set before connect, so anything sent after the connection opens is
        // recorded.
        client.setCallback(recorder);
        client.connect();
        return client;
    }

    private static PrivateSayUnit privateSay(String to, String content) {
        PrivateSayUnit say = new PrivateSayUnit();
        say.setToClientId(to);
        say.setContent(content);
        return say;
    }

    /**
     * Filled by bindable and read by bound.
     */
    private final Map<Class<?>, Service> services = new HashMap<>();

    private void bindable(Class<? extends Service> type) {
        // Creates the service directly; its onBind result is the binder handed to any bindService
        // with this intent.
        Service service = Robolectric.buildService(type).create().get();
        services.put(type, service);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type),
                new ComponentName(app, type), service.onBind(null));
    }

    private Service bound(Class<?> type) {
        return services.get(type);
    }

    /** Signs in as the accounts stand-in and the login screen do. */
    private static void signIn(String qid, String name) throws Exception {
        // The session token T-<qid> maps to the qid.
        StubServer.store().map("sessions").put("T-" + qid, qid);
        // The account stand-in hands post tokens (deleting a conversation) to known accounts only.
        Constructor<AccountModule.Account> account = AccountModule.Account.class.getDeclaredConstructor(String.class);
        account.setAccessible(true);
        StubServer.store().map("accounts").put(qid, account.newInstance(qid));
        // The user record supplies the name and image the chat screens show.
        Map<String, Object> user = new HashMap<>();
        user.put("userName", name);
        user.put("imageUrl", "http://images.example/u/" + qid + ".png");
        StubServer.store().map("users").put(qid, user);
        // before the login, whose team info request (MemberInfoTools) takes the session
        JobRunner.useSession("T-" + qid);
        LoginModel login = new LoginModel();
        login.setValue(new ValueOfLogin());
        login.getValue().setQid(qid);
        login.getValue().setUserName(name);
        // Logs in with a model that holds only the qid and the name.
        UserSessionManager.getInstance().loginSuccess(login);
    }

    /** The match detail screen of the live match on its chat tab. */
    private View chatTab() throws Exception {
        // Opens the live match's detail screen directly on its chat tab.
        MatchDetailsActivity.launch(Robolectric.buildActivity(Activity.class).get(), "", LIVE_MATCH,
                MatchDetailsActivity.TAB_CHAT, false);
        final View screen = start(shadowOf(app).getNextStartedActivity()).getWindow().getDecorView();
        // the chat tab's view comes with the pager's first layout
        waitFor(() -> screen.findViewById(R.id.emoji_toolbar) != null
                && screen.findViewById(R.id.emoji_toolbar).getVisibility() == View.VISIBLE);
        return screen;
    }

    private static void type(View chat, String line) {
        ((EditText) chat.findViewById(R.id.emojicon_edit_text)).setText(line);
        // The text is set on the emoji edit box first, then submitted.
        chat.findViewById(R.id.submit_btn).performClick();
    }
}
