/*
 * Drives MainActivity's messages tab after a login and checks FragmentNotification2's two inner
 * tabs, the chat kit's user data, the friend list fed by FriendsDao, and the two unread badges.
 * Most tests start with openMessages, which logs in, waits until the friend sync has both reached
 * the server and written the local table, switches to the tab and returns the visible fragment.
 * The main field is set by that login and read by shown, store and syncedFriends, so they need a
 * login first. Expected values come from StubServer.data() and from RongIM.
 */
package com.evnenor.phone.designer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.evnenor.phone.designer.activity.MainActivity;
import com.evnenor.phone.designer.fragment.FragmentNotification2;
import com.evnenor.phone.designer.notification.FriendListFragment2;
import com.evnenor.phone.designer.notification.utils.ConversationListAdapterEx;
import com.evnenor.soku.acdemician.R;
import com.telrivio.library.db.FriendsDao;
import com.telrivio.library.db.MUser2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.UserInfo;
import stubserver.StubServer;

/** The messages tab: conversations, friends, the unread badge, and the chat connection behind them. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * Marked tab text and underline both use SELECTED; unmarked text uses PLAIN and its underline
     * #dfdfdd.
     */
    private static final int SELECTED = Color.parseColor("#ff679a");
    private static final int PLAIN = Color.parseColor("#333333");

    private MainActivity main;

    @Before
    public void setUp() {
        Phone.boot();
    }

    /** After a login the messages tab shows FragmentNotification2; 会话 and 好友 take turns being marked. */
    @Test
    public void messagesTabSwitchesBetweenItsTabs() {
        View v = openMessages().getView();
        assertTabs(v, R.id.tv_notification_huihua, R.id.view_notification_huihua, R.id.tv_notification_haoyou, R.id.view_notification_haoyou);
        v.findViewById(R.id.tv_notification_haoyou).performClick();
        idle(100);
        assertTabs(v, R.id.tv_notification_haoyou, R.id.view_notification_haoyou, R.id.tv_notification_huihua, R.id.view_notification_huihua);
        v.findViewById(R.id.tv_notification_huihua).performClick();
        idle(100);
        assertTabs(v, R.id.tv_notification_huihua, R.id.view_notification_huihua, R.id.tv_notification_haoyou, R.id.view_notification_haoyou);
        // shown skips hidden fragments, so a null here means the friend list is absent or not
        // visible.
        assertTrue(shown(ConversationListFragment.class) != null && shown(FriendListFragment2.class) == null);
    }

    /** The login connects the chat and hands the designer's data on; friends are named from the local table. */
    @Test
    public void loginConnectsChatWithTheDesignersData() {
        main = StartTest.logIn();
        syncedFriends();
        // A chat client is present after the login; the designer's name and portrait come from the
        // login data, a friend's name from the synced local table.
        assertNotNull(RongIM.getInstance().getRongIMClient());
        UserInfo me = RongIM.getInstance().getUserInfo("100001");
        assertEquals("李明", me.getName());
        assertEquals("http://img.server.example/img/user100001.png", me.getPortraitUri().toString());
        assertEquals("王芳", RongIM.getInstance().getUserInfo("100002").getName());
    }

    /** 会话 shows the chat kit's conversation list with the app's adapter. */
    @Test
    public void conversationsListUsesTheAppsAdapter() {
        openMessages();
        Fragment list = shown(ConversationListFragment.class);
        // The kit's ListView is the first child of the fragment's view.
        assertTrue(((ListView) ((ViewGroup) list.getView()).getChildAt(0)).getAdapter() instanceof ConversationListAdapterEx);
    }

    /** 好友 lists the friends that MainActivity's sync stored: those the server has for 100001. */
    @Test
    public void friendsListShowsTheSyncedFriends() {
        openMessages().getView().findViewById(R.id.tv_notification_haoyou).performClick();
        idle(100);
        ListView lv = (ListView) shown(FriendListFragment2.class).getView().findViewById(R.id.lv_friend_list);
        List<String> names = new ArrayList<String>();
        // Reads names in adapter order; they must equal the server's friend names in the same
        // order, from one sync request.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) names.add(((MUser2) lv.getAdapter().getItem(i)).getName());
        assertEquals(serverFriendNames("100001"), names);
        assertEquals(1, StubServer.requestCount("Friend/findFriends2"));
    }

    /** Friends stored while 好友 is open show when it is shown again: after the home tab, and after another screen. */
    @Test
    public void friendsListReloadsWhenShownAgain() {
        openMessages().getView().findViewById(R.id.tv_notification_haoyou).performClick();
        idle(100);
        ListView lv = (ListView) shown(FriendListFragment2.class).getView().findViewById(R.id.lv_friend_list);
        int n = lv.getAdapter().getCount();
        // Stored straight into the local table, not sent to the server.
        store(new MUser2("200901", "新同事甲", ""));
        main.findViewById(R.id.ib_tab1).performClick();
        // Leaving for the home tab and coming back reloads the list, giving one more row.
        main.findViewById(R.id.ib_tab2).performClick();
        idle(100);
        assertEquals(n + 1, lv.getAdapter().getCount());
        store(new MUser2("200902", "新同事乙", ""));
        // Pausing and resuming MainActivity reloads again; the second new friend sits at n + 1,
        // after the first.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        idle(100);
        assertEquals("新同事乙", ((MUser2) lv.getAdapter().getItem(n + 1)).getName());
    }

    /** The unread count drives both badges: hidden at 0, the number up to 99, the overflow text above. */
    @Test
    public void unreadBadgeShowsTheCountInItsThreeRanges() {
        View v = openMessages().getView();
        TextView mainBadge = (TextView) main.findViewById(R.id.notification_new_message);
        TextView tabBadge = (TextView) v.findViewById(R.id.tv_conversation_new_message);
        // Each case is unread count, main badge text, tab badge text, where null means hidden; at
        // 100 the main badge shows ··· and the tab badge 99+, and the last 0 checks both hide
        // again after being shown.
        Object[][] cases = {{0, null, null}, {1, "1", "1"}, {99, "99", "99"}, {100, "···", "99+"}, {0, null, null}};
        for (Object[] c : cases) {
            RongIM.getInstance().setUnreadCount((Integer) c[0]);
            // idle(10) lets the badge update run before it is read.
            idle(10);
            assertBadge(mainBadge, (String) c[1]);
            assertBadge(tabBadge, (String) c[2]);
        }
    }

    private FragmentNotification2 openMessages() {
        main = StartTest.logIn();
        syncedFriends();
        main.findViewById(R.id.ib_tab2).performClick();
        // 600 ms of main-looper time lets the tab switch and the fragment settle.
        idle(600);
        FragmentNotification2 f = (FragmentNotification2) shown(FragmentNotification2.class);
        assertNotNull(f);
        assertFalse(main.findViewById(R.id.ib_tab2).isEnabled());
        return f;
    }

    private void syncedFriends() {
        Phone.until(new Callable<Boolean>() {
            public Boolean call() {
                // The request count can rise before the rows are written, so both are awaited.
                return StubServer.requestCount("Friend/findFriends2") > 0 && new FriendsDao(main).queryListData(0).size() > 0;
            }
        }, 10000);
    }

    private void store(MUser2 friend) {
        ArrayList<MUser2> list = new ArrayList<MUser2>();
        list.add(friend);
        // Uses the same 0 that syncedFriends passes to queryListData.
        new FriendsDao(main).insertListData(list, 0);
    }

    private Fragment shown(Class<?> cls) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Returns the first visible instance; null if none is visible, including when the
            // fragment exists but is hidden.
            if (cls.isInstance(f) && f.isVisible()) return f;
        }
        return null;
    }

    private static void assertTabs(View v, int tvOn, int lineOn, int tvOff, int lineOff) {
        assertEquals(SELECTED, ((TextView) v.findViewById(tvOn)).getCurrentTextColor());
        assertEquals(SELECTED, ((ColorDrawable) v.findViewById(lineOn).getBackground()).getColor());
        assertEquals(PLAIN, ((TextView) v.findViewById(tvOff)).getCurrentTextColor());
        assertEquals(Color.parseColor("#dfdfdd"), ((ColorDrawable) v.findViewById(lineOff).getBackground()).getColor());
    }

    private static void assertBadge(TextView badge, String text) {
        // A null text means GONE, not INVISIBLE.
        assertEquals(text == null ? View.GONE : View.VISIBLE, badge.getVisibility());
        if (text != null) assertEquals(text, badge.getText().toString());
    }

    @SuppressWarnings("unchecked")
    private static List<String> serverFriendNames(String userId) {
        List<String> names = new ArrayList<String>();
        List<Map<String, Object>> users = (List<Map<String, Object>>) StubServer.data().get("users");
        for (Map<String, Object> u : users) {
            if (userId.equals(u.get("userId"))) {
                for (Object id : (List<Object>) u.get("friends")) {
                    for (Map<String, Object> f : users) {
                        if (id.equals(f.get("userId"))) names.add((String) f.get("name"));
                    }
                }
            }
        }
        return names;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
