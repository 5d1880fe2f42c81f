package com.evnenor.phone.designer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnenor.phone.designer.utils.CacheUitls;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** The host's part of a phone for tests: starts the backend, launches activities, follows the ones they start. */
public class Phone {

    public static void boot() {
        StubServer.start();
        StubServer.reset();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Caches a logged-in designer as the login screen leaves it, so the next start auto-logs in. */
    public static void loggedIn(String account, String password) {
        CacheUitls.putString(app(), "zxs_id", account);
        CacheUitls.putString(app(), "login_password", password);
        CacheUitls.putBoolean(app(), "autologin", true);
    }

    public static <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(app(), cls));
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        return c.setup().get();
    }

    /** Runs the main looper (and its clock) until the condition holds, letting the backend's answers arrive. */
    public static void until(Callable<Boolean> condition, long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits for the text on the activity's screen, or (a == null) for the latest toast. */
    public static void waitText(final Activity a, final String text) {
        until(new Callable<Boolean>() {
            public Boolean call() {
                return a == null ? text.equals(toast()) : texts(a).contains(text);
            }
        }, 10000);
    }

    /** Waits for the next activity that the app starts (from an activity or the application) and launches it. */
    public static Activity follow(final Activity from, long maxMillis) {
        final Intent[] next = new Intent[1];
        until(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(from).getNextStartedActivity();
                if (next[0] == null) next[0] = shadowOf(app()).getNextStartedActivity();
                return next[0] != null;
            }
        }, maxMillis);
        try {
            @SuppressWarnings("unchecked")
            Class<Activity> cls = (Class<Activity>) Class.forName(next[0].getComponent().getClassName());
            return launch(cls, next[0]);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The visible texts of an activity's screen, top to bottom. */
    public static String texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** The visible texts of a view tree, e.g. a dialog's window. */
    public static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
        }
    }

    /** Draws the activity's screen into a PNG file. */
    public static File screenshot(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File f = new File("target", name + ".png");
        FileOutputStream out = new FileOutputStream(f);
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return f;
    }
}
