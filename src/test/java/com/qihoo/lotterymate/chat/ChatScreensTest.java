package com.qihoo.lotterymate.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.qihoo.lotterymate.match.MatchScreensTest.start;
import static com.qihoo.lotterymate.match.MatchScreensTest.texts;
import static com.qihoo.lotterymate.match.MatchScreensTest.waitFor;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.LoginMainActivity;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.chat.api.ChatClient;
import com.qihoo.lotterymate.chat.api.ChatContext;
import com.qihoo.lotterymate.chat.api.unit.SayUnit;
import com.qihoo.lotterymate.match.activity.MatchDetailsActivity;
import com.qihoo.lotterymate.model.account.LoginModel;
import com.qihoo.lotterymate.model.account.ValueOfLogin;
import com.qihoo.lotterymate.server.job.JobRunner;
import com.qihoo.lotterymate.service.PrivateChatService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import stubs.server.StubServer;

/** The chat room of a match and the private messages, through their screens, against the stand-in chat server. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {

    /** In the stand-in live feed: kicked off 80 minutes before the servers started, so its room is open. */
    private static final int LIVE_MATCH = 5007;

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StubServer.start();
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
        waitFor(() -> ((ChatService) bound(ChatService.class)).isOnline());
        type(chat, "好球！");
        waitFor(() -> !StubServer.store().list("chat.messages").isEmpty());
        Map<?, ?> said = (Map<?, ?>) StubServer.store().list("chat.messages").get(0);
        assertEquals("甲:好球！", said.get("userName") + ":" + said.get("content"));

        // the other user, on a connection of their own in the same room
        StubServer.store().map("chat.tokens").put("token-b", "1002");
        ChatContext room = new ChatContext("im.service.example", 80);
        room.setRoomId(LIVE_MATCH);
        room.setQid("1002");
        room.setToken("token-b");
        ChatClient other = new ChatClient(room);
        other.connect();
        SayUnit say = new SayUnit();
        say.setContent("漂亮");
        other.send(say);
        waitFor(() -> texts(chat).contains("乙|漂亮|"));
        other.close();
    }

    @Test
    public void sendingWhileLoggedOutOpensTheLogin() throws Exception {
        UserSessionManager.getInstance().logout();
        type(chatTab(), "好球！");
        Intent next = shadowOf(app).getNextStartedActivity();
        while (next != null && !LoginMainActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(app).getNextStartedActivity();
        }
        assertTrue(next != null);
        assertTrue(StubServer.store().list("chat.messages").isEmpty());
    }

    private final Map<Class<?>, Service> services = new HashMap<>();

    private void bindable(Class<? extends Service> type) {
        Service service = Robolectric.buildService(type).create().get();
        services.put(type, service);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type),
                new ComponentName(app, type), service.onBind(null));
    }

    private Service bound(Class<?> type) {
        return services.get(type);
    }

    /** Signs in as the accounts stand-in and the login screen do. */
    private static void signIn(String qid, String name) {
        StubServer.store().map("sessions").put("T-" + qid, qid);
        Map<String, Object> user = new HashMap<>();
        user.put("userName", name);
        user.put("imageUrl", "http://images.example/u/" + qid + ".png");
        StubServer.store().map("users").put(qid, user);
        LoginModel login = new LoginModel();
        login.setValue(new ValueOfLogin());
        login.getValue().setQid(qid);
        login.getValue().setUserName(name);
        UserSessionManager.getInstance().loginSuccess(login);
        JobRunner.useSession("T-" + qid);
    }

    /** The match detail screen of the live match on its chat tab. */
    private View chatTab() throws Exception {
        MatchDetailsActivity.launch(Robolectric.buildActivity(Activity.class).get(), "", LIVE_MATCH,
                MatchDetailsActivity.TAB_CHAT, false);
        final View screen = start(shadowOf(app).getNextStartedActivity()).getWindow().getDecorView();
        waitFor(() -> screen.findViewById(R.id.emoji_toolbar).getVisibility() == View.VISIBLE);
        return screen;
    }

    private static void type(View chat, String line) {
        ((EditText) chat.findViewById(R.id.emojicon_edit_text)).setText(line);
        chat.findViewById(R.id.submit_btn).performClick();
    }
}
