/*
 * Checks MainActivity after a login: each bottom tab shows its own one of four fragments and
 * disables its button, the start fills the local friends table and caches a logo address with one
 * logo request, and the splash's version check lands on MainActivity with an update dialog open.
 * Login and server replies come from StartTest, Phone and StubServer.
 */
package com.evnenor.phone.designer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;

import com.evnenor.phone.designer.activity.MainActivity;
import com.evnenor.phone.designer.activity.SplashActivity;
import com.evnenor.phone.designer.fragment.FragmentMy;
import com.evnenor.phone.designer.fragment.FragmentNotification2;
import com.evnenor.phone.designer.fragment.newFragmentHome;
import com.evnenor.phone.designer.utils.CacheUitls;
import com.evnenor.soku.acdemician.R;
import com.telrivio.library.db.FriendsDao;
import com.telrivio.library.mjj.fragment.FragmentFinder2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** MainActivity: the four tabs, the friend sync and logo download at its start, the update prompts. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Before
    public void setUp() {
        Phone.boot();
    }

    @Test
    public void tabsSwitchAndStartSyncsFriendsAndLogo() {
        final MainActivity main = StartTest.logIn();
        Class<?>[] shown = {newFragmentHome.class, FragmentNotification2.class, FragmentFinder2.class, FragmentMy.class};
        int[] tabs = {R.id.ib_tab1, R.id.ib_tab2, R.id.ib_tab3, R.id.ib_tab4};
        for (int i = tabs.length - 1; i >= 0; i--) {
            main.findViewById(tabs[i]).performClick();
            // Runs the switch now so visibility is read after it; fragments of other classes are
            // not checked.
            main.getSupportFragmentManager().executePendingTransactions();
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                for (Class<?> c : shown) {
                    if (c.isInstance(f)) assertEquals(c == shown[i], f.isVisible());
                }
            }
            // The current tab's button is disabled.
            assertFalse(main.findViewById(tabs[i]).isEnabled());
        }
        // Friend sync and logo download finish later, so this polls up to 10 s until both are
        // stored.
        Phone.until(new Callable<Boolean>() {
            public Boolean call() {
                return new FriendsDao(main).queryListData(0).size() > 0
                        && CacheUitls.getString(main, "logo_picAddress", "").length() > 0;
            }
        }, 10000);
        assertEquals(1, stubserver.StubServer.requestCount("HairLogo/findUserPic"));
    }

    /** version_update 1 asks whether to update, 2 insists; both come from the splash's version check. */
    @Test
    public void updatePromptsFollowTheVersionCheck() {
        String[][] cases = {{"0", "是否升级到最新版本?"}, {"1", "该版本必须升级后才可以使用，点击升级。"}};
        // Each case passes its first value to setServerVersion as the update flag and expects its
        // second text in the latest dialog; login and cache are set again before each splash.
        for (String[] c : cases) {
            StartTest.setServerVersion("1.0.1", Integer.parseInt(c[0]));
            Phone.loggedIn("100001", "123456");
            CacheUitls.putString(Phone.app(), "is_first_open", "1.0.0");
            // The splash has to forward to MainActivity within 10 s.
            Activity main = Phone.follow(Phone.launch(SplashActivity.class), 10000);
            assertTrue(main instanceof MainActivity);
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            assertTrue(Phone.texts(d.getWindow().getDecorView()).contains(c[1]));
        }
    }
}
