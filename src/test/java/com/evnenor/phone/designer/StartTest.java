/*
 * Runs the app's start in Robolectric against the stub backend. Each test launches SplashActivity
 * or LoginActiviry, then uses Phone.follow to wait for and open each activity the previous one
 * starts. It checks the cached preferences (CacheUitls), the latest toast and the server's request
 * counts. A step only works once the activity before it has started the next one.
 */
package com.evnenor.phone.designer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.EditText;

import com.evnenor.phone.designer.activity.GuideActivity;
import com.evnenor.phone.designer.activity.LoginActiviry;
import com.evnenor.phone.designer.activity.MainActivity;
import com.evnenor.phone.designer.activity.SplashActivity;
import com.evnenor.phone.designer.application.MyApplication;
import com.evnenor.phone.designer.utils.CacheUitls;
import com.evnenor.soku.acdemician.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.StubServer;

/** The app's start: splash and version check, guide, login, auto-login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        // Starts the stub backend and resets it before every test, so each test counts only its
        // own requests and sees its own server data.
        Phone.boot();
    }

    /** First start: the guide, then the login screen. Prints the screen and saves it (the README's start command). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void firstStart() throws Exception {
        Activity splash = Phone.launch(SplashActivity.class);
        assertTrue(ImageLoader.getInstance().isInited());
        assertNotNull(RongIM.getInstance());
        Activity guide = Phone.follow(splash, 10000);
        assertTrue(guide instanceof GuideActivity);
        // The guide stores the version here. Other tests preset is_first_open to "1.0.0" to skip
        // the guide, or to an older "0.9.0" to show it again.
        assertEquals("1.0.0", CacheUitls.getString(guide, "is_first_open", ""));
        guide.findViewById(R.id.btn_guide_enter).performClick();
        Activity login = Phone.follow(guide, 5000);
        assertTrue(login instanceof LoginActiviry);
        System.out.println("Screen: " + login.getClass().getName() + "\n" + Phone.texts(login));
        System.out.println("Saved: " + Phone.screenshot(login, "screen"));
    }

    @Test
    public void versionCheckSetsUpdateFlag() {
        // Each pair is {forceUpdate, expected version_update}. An expected 0 makes the server
        // report "1.0.0", the same as the app, so nothing is flagged. Otherwise it reports
        // "1.0.1": {0, 1} gives 1 and {1, 2} gives 2.
        int[][] cases = {{0, 0}, {0, 1}, {1, 2}};
        for (int[] c : cases) {
            setServerVersion(c[1] == 0 ? "1.0.0" : "1.0.1", c[0]);
            // Presetting -1 makes the assertion fail if the splash never writes the flag.
            CacheUitls.putInt(Phone.app(), "version_update", -1);
            Activity splash = Phone.launch(SplashActivity.class);
            Phone.follow(splash, 10000);
            assertEquals(c[1], CacheUitls.getInt(Phone.app(), "version_update", -1));
        }
        // Three launches give three version requests, and the "http ..." count must stay 0.
        assertEquals("3 0", StubServer.requestCount("ClientVersion/findByClientType") + " " + StubServer.requestCount("http ClientVersion/findByClientType"));
    }

    @Test
    public void noNetworkSaysSoAndGoesOn() {
        ConnectivityManager cm = (ConnectivityManager) Phone.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network, the splash shows the no_net toast at once but still goes on
        // to the guide.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity splash = Phone.launch(SplashActivity.class);
        assertEquals(Phone.app().getString(R.string.no_net), Phone.toast());
        assertTrue(Phone.follow(splash, 10000) instanceof GuideActivity);
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() {
        LoginActiviry login = Phone.launch(LoginActiviry.class);
        ((EditText) login.findViewById(R.id.et_login_account)).setText("100001");
        // With only the account filled in, the click is refused on the phone itself: a toast and
        // no login request.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入密码", Phone.toast());
        assertEquals(0, StubServer.requestCount("User/appLogin"));

        ((EditText) login.findViewById(R.id.et_login_password)).setText("wrong");
        login.findViewById(R.id.btn_login).performClick();
        // Passing null waits for the latest toast, since the refusal comes back asynchronously.
        Phone.waitText(null, "密码错误，请重新输入密码");
        assertFalse(CacheUitls.getBoolean(login, "autologin", false));
    }

    /** Login opens the main screen; the next start logs in by itself and goes straight there. */
    @Test
    public void loginThenAutoLoginOnNextStart() {
        MainActivity main = logIn();
        // These are the values the backend returns for account 100001 with password 123456.
        assertEquals("301", CacheUitls.getString(main, "branchId", ""));
        assertTrue(CacheUitls.getBoolean(main, "autologin", false));
        assertEquals("李明", MyApplication.getInstance().getDesingnerInfo().getName());

        // Presetting the current version skips the guide, so the splash goes straight to the
        // auto-login.
        CacheUitls.putString(Phone.app(), "is_first_open", "1.0.0");
        Activity splash = Phone.launch(SplashActivity.class);
        assertTrue(Phone.follow(splash, 10000) instanceof MainActivity);
        // Two logins are counted: the one on the login screen and the auto-login at the next
        // start.
        assertEquals(2, StubServer.requestCount("User/appLogin"));
        assertEquals(0, StubServer.requestCount("http User/appLogin"));
    }

    /** A login answer that is not JSON: the start's auto-login and the login screen both say the login failed. */
    @Test
    public void loginAnswerNotJsonSaysLoginFailed() {
        StubServer.data().put("garbled", "User/appLogin");
        Phone.loggedIn("100001", "123456");
        CacheUitls.putString(Phone.app(), "is_first_open", "1.0.0");
        // The failed auto-login leaves the splash on the login screen, hence the cast.
        final LoginActiviry login = (LoginActiviry) Phone.follow(Phone.launch(SplashActivity.class), 10000);
        assertEquals("登录失败,请重试", Phone.toast());
        // The toast is cleared so that the wait below needs a new toast. The auto-login's toast
        // has the same text and would otherwise pass it at once.
        ShadowToast.reset();
        ((EditText) login.findViewById(R.id.et_login_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        Phone.waitText(null, "登录失败,请重试");
        assertFalse(login.isFinishing());
    }

    /** After an upgrade the guide goes where the start's auto-login led: the main screen, or the login screen once refused. */
    @Test
    public void guideAfterUpgradeFollowsTheAutoLogin() {
        // "123456" is accepted, as in logIn; "654321" is refused.
        for (String password : new String[]{"123456", "654321"}) {
            Phone.loggedIn("100001", password);
            // An older cached version shows the guide again. The auto-login runs during the
            // splash, and the guide's button opens whatever screen that login led to.
            CacheUitls.putString(Phone.app(), "is_first_open", "0.9.0");
            Activity guide = Phone.follow(Phone.launch(SplashActivity.class), 10000);
            assertTrue(guide instanceof GuideActivity);
            guide.findViewById(R.id.btn_guide_enter).performClick();
            assertEquals(password.equals("123456") ? MainActivity.class : LoginActiviry.class, Phone.follow(guide, 5000).getClass());
        }
    }

    /** Logs in through the login screen, as a user does, and returns the main screen it opens. */
    static MainActivity logIn() {
        LoginActiviry login = Phone.launch(LoginActiviry.class);
        ((EditText) login.findViewById(R.id.et_login_account)).setText("100001");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("123456");
        ((Button) login.findViewById(R.id.btn_login)).performClick();
        // The main screen comes asynchronously after the login answer, so this waits up to ten
        // seconds.
        return (MainActivity) Phone.follow(login, 10000);
    }

    @SuppressWarnings("unchecked")
    static void setServerVersion(String version, int force) {
        // Changes go into the server's live data, so the next version request answers with them.
        Map<String, Object> v = (Map<String, Object>) StubServer.data().get("version");
        synchronized (v) {
            v.put("version", version);
            v.put("forceUpdate", force);
        }
    }
}
