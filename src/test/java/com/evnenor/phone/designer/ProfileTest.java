/*
 * Drives the designer app end to end under Robolectric against the stub backend. Each test boots
 * the backend, logs in through StartTest, taps views by id, follows each started activity with
 * Phone.follow, and checks screen texts, toasts and the stub's stored user record. Results travel
 * back by hand through back(), which waits for the callee to finish and feeds its result code and
 * intent to the caller. Server state is read through user() while holding the data map's lock.
 * Request counts are read both by plain endpoint key and by an "http "-prefixed key, and the tests
 * compare the two.
 */
package com.evnenor.phone.designer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.*;

import com.evnenor.phone.designer.activity.*;
import com.evnenor.phone.designer.application.MyApplication;
import com.evnenor.phone.designer.buyhair.*;
import com.evnenor.phone.designer.domain.LoginBean;
import com.evnenor.phone.designer.utils.CacheUitls;
import com.evnenor.soku.acdemician.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.telrivio.library.gallery.ui.EleGalleryUI;
import com.telrivio.library.mclass.ui.*;
import com.telrivio.library.mjj.ui.MJJHomeActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.*;
import java.util.concurrent.Callable;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import stubserver.StubServer;

/** Home tab and scanning, the "my" tab, the profile screens, settings and the main screen's dialogs. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() {
        // Starts the stub backend and resets its data, so each test begins from the stub's initial
        // users, products and request counts.
        Phone.boot();
    }

    @Test
    public void homeCardAndRows() {
        // logIn returns the main screen once the login has gone through; the three labels are
        // joined so one assertion covers shop, name and level.
        MainActivity main = StartTest.logIn();
        assertEquals("妙境造型(国贸店)李明高级造型师", text(main, R.id.tv_title) + text(main, R.id.tv_homepager_designer_name)
                + text(main, R.id.tv_homepager_designer_level));
        // opens taps each row in turn and asserts that the started activity is an instance of the
        // class at the same index, so both lists must stay in the same order.
        opens(main, new int[]{R.id.ll_designer_hairshop, R.id.ll_designer_myclass, R.id.ll_designer_mygoodlevel, R.id.ll_designer_mygoodexper},
                NewMyHairshopActivity.class, NewMyClassActivity.class, MJJHomeActivity.class, EleGalleryUI.class);
        // This row starts no activity; it only shows a toast.
        tap(main, R.id.ll_designer_myactivity);
        assertEquals("功能正在建设中...", Phone.toast());
    }

    @Test
    public void scanCodes() throws Exception {
        MainActivity main = StartTest.logIn();
        // The same code is scanned twice: the first confirmation answers with the first message
        // and the repeat with the second, so the array's order matters.
        for (String said : new String[]{"登录镜台成功", "您已登录该镜台，不需再次登录"}) {
            scan(main, "telrivio,1,M001");
            // A code of this form asks for confirmation in an alert dialog before anything is
            // sent.
            click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
            waitFor(null, said);
        }
        // With 4 in the middle field, the scan opens VideoDetailsActivity carrying the last field
        // as contentID.
        scan(main, "telrivio,4,V100");
        assertEquals("V100", ((VideoDetailsActivity) Phone.follow(main, 5000)).getIntent().getStringExtra("contentID"));
        // The same id with 0 in the middle field is refused with a toast and starts nothing.
        scan(main, "telrivio,0,M001");
        assertEquals("扫码角色错误，请重新扫码！！", Phone.toast());
        // Text that is neither a comma code nor a link ends in the failure toast.
        scan(main, "some text");
        assertEquals("获取数据失败", Phone.toast());
        // Links start an ACTION_VIEW intent; action and data are joined into one string so one
        // assertion checks both.
        scan(main, "http://www.example.com/a");
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + "http://www.example.com/a", view.getAction() + view.getDataString());
        scan(main, "https://www.example.com/b");
        view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + "https://www.example.com/b", view.getAction() + view.getDataString());
        // the main screen's own scan request (1001) takes a secure link the same way
        shadowOf(main).callOnActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("result", "https://www.example.com/c"));
        view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + "https://www.example.com/c", view.getAction() + view.getDataString());
    }

    @Test
    public void myTabRows() {
        MainActivity main = StartTest.logIn();
        // Switches to the fourth tab, where the "my" rows live.
        tap(main, R.id.ib_tab4);
        assertEquals("李明", text(main, R.id.tv_my_name));
        Activity last = opens(main, new int[]{R.id.rl_my_edit, R.id.rl_my_setting, R.id.rl_my_bill, R.id.rl_my_uploadpic, R.id.rl_my_branch},
                MyEditActivity.class, SettingActivity.class, NewBillActivity.class, UploadPicActivity.class, BranchDetailActivity.class);
        // The branch row passes the branch id of the logged-in designer (301 in the stub's seeded
        // user).
        assertEquals("301", last.getIntent().getStringExtra("branchId"));
    }

    @Test
    public void profileShowsAndChangesPhotoSexConstellation() throws Exception {
        MyEditActivity edit = profile();
        assertEquals("李明男13800138000100001", text(edit, R.id.tv_myedit_name) + text(edit, R.id.tv_myedit_sex)
                + text(edit, R.id.tv_my_edit_phone) + text(edit, R.id.tv_myedit_account));
        assertTrue(open(edit, R.id.ll_myedit_received) instanceof ShopCarManagerAddressActivity);
        // The photo row opens a picker, and switching to the gallery makes the picker start a
        // gallery intent.
        Activity pick = open(edit, R.id.ll_myedit_photo);
        tap(pick, R.id.tv_switch_gallery);
        File png = File.createTempFile("photo", ".png");
        // Answers the picker's gallery request with the temp file's Uri, as if the user had chosen
        // it.
        shadowOf(pick).receiveResult(shadowOf(pick).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The picker finishes with the file path; back() delivers it to the edit screen, which
        // then uploads it.
        assertEquals(png.getPath(), back(edit, pick).getStringExtra("path"));
        waitFor(null, Phone.app().getString(R.string.success_hander));
        String photo = MyApplication.getInstance().getDesingnerInfo().getPhoto();
        // The uploaded photo URL must appear both in the app's cached designer info and on the
        // server record.
        assertTrue(photo.contains("/upload/") && photo.equals(user().get("photo")));

        tap(edit, R.id.ll_myedit_sex);
        // The sex dialog is the latest dialog; choosing the woman icon saves at once.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_sex_woman).performClick();
        // waitFor compares as strings, so the value 2 matches however the stub stores the gender.
        waitFor("gender", 2);
        assertEquals("女", text(edit, R.id.tv_myedit_sex));

        tap(edit, R.id.ll_myedit_xingzuo);
        Dialog d = ShadowDialog.getLatestDialog();
        // Saving with nothing chosen only toasts and sends nothing.
        d.findViewById(R.id.tv_xingzuo_save).performClick();
        assertEquals("尚未选择星座", Phone.toast());
        ((GridView) d.findViewById(R.id.gv_constellatory)).performItemClick(null, 0, 0);
        d.findViewById(R.id.tv_xingzuo_save).performClick();
        // The first grid item is saved as constellation 1.
        waitFor("constellation", 1);
        assertEquals("白羊座", text(edit, R.id.tv_myedit_xingzuo));
        // The three saves split two to one between the user endpoint and the designer endpoint,
        // and none of them is counted under the "http " key.
        assertEquals("2 0 1 0", StubServer.requestCount("User/appEdit") + " " + StubServer.requestCount("http User/appEdit") + " "
                + StubServer.requestCount("StyleDesigner/editDesigner") + " " + StubServer.requestCount("http StyleDesigner/editDesigner"));
    }

    @Test
    public void namePhonePasswordChanges() {
        MyEditActivity edit = profile();
        Activity name = open(edit, R.id.ll_myedit_name);
        // The surrounding spaces are dropped, as the later name assertion shows.
        submit(name, R.id.et_nameedit_revise, " 王小明 ");
        back(edit, name);
        // Takes the count after the name save, so the phone save can be shown to add no "http "
        // request.
        int plainEdits = StubServer.requestCount("http User/appEdit");
        Activity phone = open(edit, R.id.ll_myedit_phone);
        submit(phone, R.id.et_phoneedit_revise, "15912345678");
        back(edit, phone);
        assertEquals(plainEdits, StubServer.requestCount("http User/appEdit"));
        assertEquals("王小明15912345678", text(edit, R.id.tv_myedit_name) + text(edit, R.id.tv_my_edit_phone));
        Activity pwd = open(edit, R.id.ll_myedit_password);
        // submit fills the fields pairwise (id, then text) and then taps tv_right.
        submit(pwd, R.id.et_pwdedit_oldpwd, "123456", R.id.et_pwdedit_newpwd, "abc123", R.id.et_pwdedit_confirm_newpwd, "abc123");
        waitFor(null, "密码修改成功");
        assertEquals("abc123", user().get("password"));
        assertEquals(0, StubServer.requestCount("http User/appEditPassword"));
        // the next start's auto-login goes through with the new password and returns the changes
        CacheUitls.putString(Phone.app(), "is_first_open", "1.0.0");
        // The splash screen logs in with the cached account and new password and starts
        // MainActivity.
        assertTrue(Phone.follow(Phone.launch(SplashActivity.class), 10000) instanceof MainActivity);
        LoginBean.LoginData info = MyApplication.getInstance().getDesingnerInfo();
        // The fresh login data carries the changed name and phone, so the server kept both.
        assertEquals("王小明15912345678", info.getName() + info.getMobile());
    }

    @Test
    public void inputRefusals() {
        MyEditActivity edit = profile();
        Activity name = open(edit, R.id.ll_myedit_name);
        // A blank name is refused before any request.
        refused(name, "您输入的姓名为空，请重新输入", R.id.et_nameedit_revise, "  ");
        // One character and nine characters are both refused, so an accepted name lies between
        // those lengths.
        for (String s : new String[]{"张", "一二三四五六七八九"}) refused(name, "输入的字数不符合规则", R.id.et_nameedit_revise, s);
        refused(open(edit, R.id.ll_myedit_phone), "请输入正确规则的手机号码", R.id.et_phoneedit_revise, "12345678901");
        Activity pwd = open(edit, R.id.ll_myedit_password);
        int o = R.id.et_pwdedit_oldpwd, n = R.id.et_pwdedit_newpwd, c = R.id.et_pwdedit_confirm_newpwd;
        // The old password is checked against the cached one first, so a wrong one is refused
        // locally.
        refused(pwd, "旧密码输入错误", o, "654321", n, "a", c, "a");
        // The new password field still holds "a" from the previous call; only the confirmation
        // changes to "b", so the two differ.
        refused(pwd, "两次输入密码不一致", o, "123456", c, "b");
        // None of the refusals above reached the server.
        assertEquals(0, StubServer.requestCount("User/appEdit") + StubServer.requestCount("User/appEditPassword"));
        user().put("password", "changed"); // changed elsewhere: the server refuses the cached old one
        // Confirmation now matches "a" and the cached old password passes, so the request is sent
        // and the server's refusal shows.
        submit(pwd, c, "a");
        waitFor(null, "密码错误");
    }

    @Test
    public void experienceLoadsAndSaves() {
        MyEditActivity edit = profile();
        // The memo text arrives asynchronously, so the test waits for a phrase from the stub's
        // memo.
        final Activity memo = open(edit, R.id.ll_myedit_gerenjingli);
        Phone.until(new Callable<Boolean>() {
            public Boolean call() {
                return text(memo, R.id.et_introductionedit_detail).contains("从业八年");
            }
        }, 10000);
        EditText et = (EditText) memo.findViewById(R.id.et_introductionedit_detail);
        String loaded = et.getText().toString();
        assertEquals(user().get("memo"), loaded);
        // A zero-filled char array with each NUL replaced gives 245 copies of one character.
        et.setText(new String(new char[245]).replace('\0', '好'));
        et.setSelection(245);
        // Inserting 10 more would make 255, yet the length stays 250 and the counter shows 0 left,
        // so the field caps input at 250.
        et.getText().insert(245, "多多多多多多多多多多");
        assertEquals(250, et.length());
        assertEquals("还能输入0个字", text(memo, R.id.tv_text_num));
        submit(memo, R.id.et_introductionedit_detail, loaded);
        back(edit, memo);
        // Joining the edit screen's label with the server's memo checks that both hold the
        // resubmitted text.
        assertEquals(loaded + loaded, text(edit, R.id.tv_myedit_gerenjingli) + user().get("memo"));
    }

    @Test
    public void settingVersionCacheUpdatesAndLogOut() {
        StartTest.logIn();
        final SettingActivity set = Phone.launch(SettingActivity.class);
        assertEquals("1.0.0", text(set, R.id.tv_mypager_version));
        tap(set, R.id.ll_mypager_clearcache);
        waitFor(null, "清除缓存完成..");
        tap(set, R.id.ll_mypager_checkupdate);
        waitFor(null, "当前已经是最新版本");
        // The update check was made once and never under the "http " key.
        assertEquals("1 0", StubServer.requestCount("ClientVersion/findByClientType") + " " + StubServer.requestCount("http ClientVersion/findByClientType"));
        // Two rounds: server flag 0 gives the optional update's notes and flag 1 the forced
        // message; the text's first character chooses the flag.
        for (String said : new String[]{"修复已知问题\n优化使用体验", "该版本必须升级后才可以使用，点击升级。"}) {
            StartTest.setServerVersion("1.0.1", said.startsWith("修") ? 0 : 1);
            // Remembers the current latest dialog, so the wait ends only when a new one appears.
            final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            tap(set, R.id.ll_mypager_checkupdate);
            Phone.until(new Callable<Boolean>() {
                public Boolean call() {
                    return ShadowAlertDialog.getLatestAlertDialog() != before;
                }
            }, 10000);
            assertEquals(said, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        }
        // Confirming the forced update starts an intent with the APK MIME type.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        Phone.until(new Callable<Boolean>() {
            public Boolean call() {
                Intent i = shadowOf(set).getNextStartedActivity();
                return i != null && "application/vnd.android.package-archive".equals(i.getType());
            }
        }, 10000);
        assertTrue(open(set, R.id.tv_setting_logout) instanceof LoginActiviry);
        // "false" alone means autologin is off and the cached password is an empty string, since a
        // missing key would have produced the default "x".
        assertEquals("false", CacheUitls.getBoolean(set, "autologin", true) + CacheUitls.getString(set, "login_password", "x"));
        // Logging out also drops the IM client connection.
        assertTrue(RongIM.getInstance().getRongIMClient() == null);
        // The server's push registration id is cleared to an empty value.
        waitFor("jpushRegId", "");
    }

    @Test
    public void mainForcedOfflineAndExitDialogs() {
        MainActivity main = StartTest.logIn();
        // Waits for the IM client to connect, otherwise the status change below has no listener to
        // reach.
        Phone.until(new Callable<Boolean>() {
            public Boolean call() {
                return RongIM.getInstance().getRongIMClient() != null;
            }
        }, 5000);
        // Simulates being kicked offline by another client; idling the looper lets the notice
        // dialog appear.
        RongIM.getInstance().setConnectionStatus(RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("下线通知", shadowOf(offline).getTitle());
        // The negative button leads to the login screen and turns auto-login off.
        click(offline, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(Phone.follow(main, 5000) instanceof LoginActiviry);
        assertFalse(CacheUitls.getBoolean(main, "autologin", true));

        main = StartTest.logIn();
        // The back key on the main screen asks for confirmation rather than leaving.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出应用吗", shadowOf(exit).getMessage());
        click(exit, AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    /** Taps scan; the scanner decodes a camera frame of a QR code of the text; the result goes back. */
    private static void scan(MainActivity main, String content) throws Exception {
        // The title bar's scan button opens the capture screen.
        MipcaActivityCapture capture = (MipcaActivityCapture) open(main, R.id.btn_right1);
        int n = 200;
        // An NV21 frame holds n*n luma bytes followed by n*n/2 chroma bytes; for n = 200 that is
        // 40000 + 20000 = 60000.
        byte[] nv21 = new byte[n * n * 3 / 2];
        BitMatrix m = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, n, n);
        // Chroma bytes are 128 (no colour); each luma byte maps i % n to the column and i / n to
        // the row of the QR matrix, 0 for a set module and 255 otherwise.
        for (int i = 0; i < nv21.length; i++) nv21[i] = (byte) (i >= n * n ? 128 : m.get(i % n, i / n) ? 0 : 255);
        // handleFrame reports whether the frame decoded.
        assertTrue(capture.handleFrame(nv21, n, n));
        assertEquals(content, back(main, capture).getStringExtra("result"));
    }

    /** Hands the result back to the caller, as the system does. */
    private static Intent back(Activity caller, final Activity callee) {
        // The callee finishes asynchronously once it has its result.
        Phone.until(new Callable<Boolean>() {
            public Boolean call() {
                return callee.isFinishing();
            }
        }, 10000);
        Intent data = shadowOf(callee).getResultIntent();
        // Passes the callee's own starting intent, so the caller's pending request and its request
        // code are matched.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), data);
        return data;
    }

    private static Activity opens(Activity from, int[] rows, Class<?>... screens) {
        // Returns the last screen opened, or null for no rows; screens needs at least as many
        // entries as rows.
        Activity a = null;
        for (int i = 0; i < rows.length; i++) {
            a = open(from, rows[i]);
            assertTrue(screens[i].isInstance(a));
        }
        return a;
    }

    private static Activity open(Activity from, int id) {
        tap(from, id);
        return Phone.follow(from, 5000);
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling runs the work the click posted before the caller asserts anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MyEditActivity profile() {
        StartTest.logIn();
        return Phone.launch(MyEditActivity.class);
    }

    private static void refused(Activity a, String toast, Object... idsAndTexts) {
        submit(a, idsAndTexts);
        assertEquals(toast, Phone.toast());
    }

    private static void submit(Activity a, Object... idsAndTexts) {
        // Expects id/text pairs; an odd count runs past the end of the array.
        for (int i = 0; i < idsAndTexts.length; i += 2) ((EditText) a.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        tap(a, R.id.tv_right);
    }

    private static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Until the latest toast (key null) or the designer's field on the server shows the value. */
    private static void waitFor(final String key, final Object value) {
        Phone.until(new Callable<Boolean>() {
            public Boolean call() {
                // A null key checks the latest toast; otherwise the server field, with a missing
                // field read as "null".
                return String.valueOf(value).equals(key == null ? Phone.toast() : String.valueOf(user().get(key)));
            }
        }, 10000);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> user() {
        // Holds the lock on the stub's data map while iterating the user list.
        synchronized (StubServer.data()) {
            for (Map<String, Object> u : (List<Map<String, Object>>) StubServer.data().get("users")) {
                // 100001 is the account every test here logs in with.
                if ("100001".equals(u.get("userId"))) return u;
            }
        }
        // Null when the stub holds no such user.
        return null;
    }
}
