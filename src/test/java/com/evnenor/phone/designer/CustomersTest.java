/*
 * Drives the customer and uploaded-picture screens under Robolectric from a logged-in session with
 * a branch id cached, and checks both what the screens show and what StubServer recorded. Each
 * test clicks views, uses Phone.follow to get the activity the click started, and uses back to
 * pass a finished screen's result to its caller, because Robolectric does not pass it on.
 * Assertions read the live "customers" and "pictures" lists in StubServer.data() and its per-path
 * requestCount counters, so they depend on the rows the server holds when the test begins. Helpers
 * at the end fill form rows, pick a sex, save, drag the list, and seed contact cursors and
 * media-store images.
 */
package com.evnenor.phone.designer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnenor.phone.designer.activity.CustomerEditActivity;
import com.evnenor.phone.designer.activity.MyCustomerActivity;
import com.evnenor.phone.designer.activity.SwitchPhotoActivity;
import com.evnenor.phone.designer.utils.CacheUitls;
import com.evnenor.soku.acdemician.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Customers (the home's 客户 row, the form, contacts import) and the designer's uploaded pictures. */
@RunWith(RobolectricTestRunner.class)
public class CustomersTest {

    @Before
    public void setUp() {
        Phone.boot();
        Phone.loggedIn("100001", "123456");
        // The cached branchId is what the add-customer request carries; the first test expects 301
        // in the saved row.
        CacheUitls.putString(Phone.app(), "branchId", "301");
    }

    @Test
    public void customerRowListsCustomersAndAddWithPhotoReloadsIt() throws Exception {
        Activity main = StartTest.logIn();
        main.findViewById(R.id.ll_designer_mycustomer).performClick();
        // Phone.follow waits up to 5 s for the activity the click started, which must be
        // MyCustomerActivity.
        Activity list = Phone.follow(main, 5000);
        assertTrue(list instanceof MyCustomerActivity);
        // Waiting for a customer the server already holds proves the first page loaded before the
        // add button is tapped.
        Phone.waitText(list, "孙先生");
        list.findViewById(R.id.tv_right).performClick();
        Activity edit = Phone.follow(list, 5000);
        edit.findViewById(R.id.rl_customeredit_photo).performClick();
        Activity pick = Phone.follow(edit, 5000);
        // The form opens the picker with flag 1; the album tests launch it with flag 2, which goes
        // on to the multi-select grid.
        assertEquals(1, pick.getIntent().getIntExtra("flag", 0));
        pick.findViewById(R.id.tv_switch_gallery).performClick();
        File face = new File(Phone.app().getCacheDir(), "face.png");
        png(face);
        // The gallery tap only records a started-for-result intent; receiveResult answers that
        // intent with the PNG's file URI, as a gallery app would.
        shadowOf(pick).receiveResult(shadowOf(pick).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(face)));
        back(edit, pick);
        field(edit, R.id.rl_customeredit_nickname, "王小姐");
        field(edit, R.id.rl_customeredit_phone, "13911112222");
        // Choosing the woman icon is what the check below expects to be sent as gender 2.
        sex(edit, R.id.iv_sex_woman);
        field(edit, R.id.rl_customeredit_weichat, "wang_wx");
        save(edit, Phone.app().getString(R.string.success_hander));
        Map<String, Object> c = last("customers");
        // The photo field holds a path containing /upload/, not the local face.png path, so the
        // picture was uploaded before the customer was added.
        assertEquals("[王小姐, 13911112222, 2, wang_wx, 301, true]", Arrays.asList(c.get("realName"), c.get("mobile"),
                c.get("gender"), c.get("tencent"), c.get("branchId"), c.get("photo").toString().contains("/upload/")).toString());
        assertEquals(1, StubServer.requestCount("CustomerInfo/addCustomer"));
        assertEquals(0, StubServer.requestCount("http CustomerInfo/addCustomer")); // the form goes over https
        // Handing the finished form's result back makes the list reload, and the new name then
        // shows.
        back(list, edit);
        Phone.waitText(list, "王小姐");
    }

    @Test
    public void customerFormNeedsNameSexPhoneAndServerRefusesKnownNumbers() {
        Activity edit = Phone.launch(CustomerEditActivity.class);
        String required = "姓名，手机号，性别均不能为空";
        // Each save with a field still empty gives the same toast: first with nothing set, then
        // with only the name, then with name and phone; the count check proves none of them
        // reached the server.
        save(edit, required);
        field(edit, R.id.rl_customeredit_nickname, "王小姐");
        save(edit, required);
        field(edit, R.id.rl_customeredit_phone, "13700137000");
        save(edit, required);
        assertEquals(0, StubServer.requestCount("CustomerInfo/addCustomer"));
        sex(edit, R.id.iv_sex_man);
        // With sex chosen the request goes out, and the server refuses this number as an existing
        // customer.
        save(edit, "该手机号已存在");
        field(edit, R.id.rl_customeredit_phone, "13600136000");
        // The second number is refused as belonging to a registered member.
        save(edit, "该用户已为注册会员");
        // Neither refusal added a row, so the customers list is still at three.
        assertEquals(3, list("customers").size());
    }

    @Test
    public void phoneImportMarksKnownContactsAddsOneAndListReloads() throws Exception {
        // a customer, a member, a new contact with a photo, and the same number again
        Object[][] rows = {{"张女士", "137 0013 7000", 1L, 0L}, {"赵先生", "13600136000", 2L, 0L},
                {"周小姐", "139-2222-3333", 3L, 9L}, {"周小姐(公司)", "13922223333", 4L, 0L}};
        // Robolectric serves these cursors for exact URIs: the phone rows, and the photo of
        // contact 3 (the third row), whose bytes sit in column data15.
        ShadowContentResolver cr = shadowOf(Phone.app().getContentResolver());
        cr.setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                cursor(rows, "display_name", "data1", "contact_id", "photo_id"));
        cr.setCursor(Uri.parse("content://com.android.contacts/contacts/3/photo"),
                cursor(new Object[][]{{png(null)}}, "data15"));
        Activity list = Phone.launch(MyCustomerActivity.class);
        list.findViewById(R.id.tv_mycustomer_import).performClick();
        Activity add = Phone.follow(list, 5000);
        // The last row's name showing means all four contacts are loaded.
        Phone.waitText(add, "周小姐(公司)");
        ListView lv = (ListView) add.findViewById(R.id.lv_phoneadd);
        View[] row = new View[4];
        for (int i = 0; i < 4; i++) {
            row[i] = lv.getAdapter().getView(i, null, lv).findViewById(R.id.btn_contact_select);
            // Only rows 2 and 3 get a select button: the first two are recognized as known, the
            // first even though its number is written with spaces.
            assertEquals(i >= 2, row[i].getVisibility() == View.VISIBLE);
        }
        row[2].performClick();
        Phone.waitText(null, Phone.app().getString(R.string.success_hander));
        // The saved mobile is the third contact's number with its dashes removed.
        assertEquals("13922223333", last("customers").get("mobile"));
        assertTrue(last("customers").get("photo").toString().startsWith("http://img.server.example/upload/"));
        row[3].performClick();
        // The fourth contact has the same digits as the one just added, so the server refuses it.
        Phone.waitText(null, "该手机号已存在");
        // All four rows' states came from one getLoadStates request; the two add requests include
        // the refused one.
        assertEquals(1, StubServer.requestCount("CustomerInfo/getLoadStates"));
        assertEquals(2, StubServer.requestCount("CustomerInfo/addCustomer"));
        assertEquals(0, StubServer.requestCount("http CustomerInfo/getLoadStates") + StubServer.requestCount("http CustomerInfo/addCustomer"));
        add.findViewById(R.id.btn_back).performClick();
        // The back button leaves result code 1010, which back then hands to the list so it
        // reloads.
        assertEquals(1010, shadowOf(add).getResultCode());
        back(list, add);
        Phone.waitText(list, "周小姐");
    }

    @Test
    public void uploadedPicturesPageMarkExpiredAndLongPressDeletes() {
        // Appends nine copies of the second picture, ids 10 to 18, while holding the data map's
        // lock; the app is then served these extra rows.
        synchronized (StubServer.data()) {
            for (int i = 10; i < 19; i++) {
                Map<String, Object> p = new HashMap<String, Object>(list("pictures").get(1));
                p.put("mobileImgId", String.valueOf(i));
                list("pictures").add(p);
            }
        }
        Activity up = openUploadPic();
        // The first page shows ten pictures; the pull-up adds two more.
        waitRows(up, 10);
        pullUp(up);
        waitRows(up, 12);
        ListView lv = listOf(up);
        // Position 12 is the twelfth picture because position 0 is the header; it is past its
        // expiry and shows the expired label, while position 11 shows its expiry time followed by
        // 失效.
        assertEquals("381920\n已过期\n2020-01-01 12:00\n", Phone.texts(lv.getAdapter().getView(12, null, lv)));
        assertEquals("502113\n2099-12-31 23:59失效\n", Phone.texts(lv.getAdapter().getView(11, null, lv)));
        pullUp(up);
        Phone.waitText(null, "暂无更多数据");
        // The first load and the first pull-up make two list requests; the second pull-up shows
        // the no-more-data toast without a third.
        assertEquals(2, StubServer.requestCount("HairMobileImgInfo/list"));
        // Long-presses the last row and confirms the dialog, after which the list drops to eleven
        // rows.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 12, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitRows(up, 11);
        assertEquals("2", list("pictures").get(0).get("mobileImgId"));
    }

    @Test
    public void uploadPicksPicturesFromAlbumAndListReloads() throws Exception {
        addImages(3);
        Activity up = openUploadPic();
        waitRows(up, 3);
        up.findViewById(R.id.tv_right).performClick();
        // The upload button opens the picker, which goes straight on to the album grid.
        Activity pick = Phone.follow(up, 5000);
        Activity grid = Phone.follow(pick, 5000);
        GridView g = (GridView) grid.findViewById(R.id.gridview);
        // Picks the first and third images; the grid's done button returns them to the picker,
        // which uploads both.
        g.performItemClick(null, 0, 0);
        g.performItemClick(null, 2, 2);
        grid.findViewById(R.id.tv_right).performClick();
        back(pick, grid);
        Phone.waitText(null, "上传成功");
        back(up, pick);
        // Both pictures go in one upload request, taking the list from three rows to five.
        waitRows(up, 5);
        assertEquals(1, StubServer.requestCount("HairMobileImgInfo/upload"));
    }

    @Test
    public void albumGridChoosesAtMostNine() throws Exception {
        addImages(10);
        Intent intent = new Intent(Phone.app(), SwitchPhotoActivity.class).putExtra("flag", 2);
        Activity grid = Phone.follow(Phone.launch(SwitchPhotoActivity.class, intent), 5000);
        TextView done = (TextView) grid.findViewById(R.id.tv_right);
        // Done with nothing chosen only shows a prompt.
        done.performClick();
        assertEquals("请选择照片", Phone.toast());
        GridView g = (GridView) grid.findViewById(R.id.gridview);
        // Ten taps choose nine and the tenth is refused; idle(0) lets the refusal toast post
        // before it is read.
        for (int i = 0; i < 10; i++) {
            g.performItemClick(null, i, i);
        }
        idle(0);
        assertEquals("最多选择9张图片", Phone.toast());
        assertEquals("完成(9)", done.getText().toString());
        // Tapping a chosen picture clears it (9 becomes 8), so the tenth can then be chosen, back
        // to 9.
        g.performItemClick(null, 0, 0);
        g.performItemClick(null, 9, 9);
        assertEquals("完成(9)", done.getText().toString());
        done.performClick();
        assertEquals(9, shadowOf(grid).getResultIntent().getStringArrayListExtra("result").size());
    }

    /** A media-store entry whose file is gone is neither chosen nor marked. */
    @Test
    public void albumGridLeavesAMissingPictureUnmarked() throws Exception {
        // The media-store row stays while the file it points to is deleted.
        addImages(1).delete();
        Intent intent = new Intent(Phone.app(), SwitchPhotoActivity.class).putExtra("flag", 2);
        GridView g = (GridView) Phone.follow(Phone.launch(SwitchPhotoActivity.class, intent), 5000).findViewById(R.id.gridview);
        g.performItemClick(null, 0, 0);
        assertEquals("您所选择的图片为空,请重新选择", Phone.toast());
        ImageView mark = (ImageView) g.getAdapter().getView(0, null, g).findViewById(R.id.iv_grid_select);
        assertEquals(R.drawable.btn_choose_default, shadowOf(mark.getDrawable()).getCreatedFromResId());
    }

    // ---- helpers ----

    /** Hands a finished screen's result to its caller, as the system does. */
    private static void back(Activity caller, Activity finished) {
        // The finished screen must have called finish; the caller then gets that screen's starting
        // intent, result code and result data.
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** Fills a customer form row through its field screen. */
    private static void field(Activity edit, int row, String value) {
        // Each row opens a field screen with one EditText, whose done button finishes it with the
        // text for back to hand to the form.
        edit.findViewById(row).performClick();
        Activity f = Phone.follow(edit, 5000);
        ((EditText) f.findViewById(R.id.et_customer_field)).setText(value);
        f.findViewById(R.id.tv_right).performClick();
        back(edit, f);
    }

    private static void sex(Activity edit, int sex) {
        edit.findViewById(R.id.rl_customeredit_sex).performClick();
        // The sex row opens a dialog and the chosen icon is clicked there; 300 ms of main-looper
        // time then lets anything the choice posted run.
        ShadowDialog.getLatestDialog().findViewById(sex).performClick();
        idle(300);
    }

    private static void save(Activity edit, String toast) {
        edit.findViewById(R.id.tv_right).performClick();
        Phone.waitText(null, toast);
    }

    private static Activity openUploadPic() {
        Activity main = StartTest.logIn();
        main.findViewById(R.id.ib_tab4).performClick();
        // idle(0) runs the tab switch so the row is in the view tree before it is clicked.
        idle(0);
        main.findViewById(R.id.rl_my_uploadpic).performClick();
        return Phone.follow(main, 5000);
    }

    private static ListView listOf(Activity up) {
        // Rows are in the wrapper's inner ListView, whose adapter also counts a header row.
        return ((PullToRefreshListView) up.findViewById(R.id.ptrg_uploadpic)).getRefreshableView();
    }

    /** Drags the picture list up from its last row, as a finger does. */
    private static void pullUp(Activity up) {
        // Selecting the last row puts the list at its end, where an upward drag asks for the next
        // page; the finger then moves from y 400 to y 50, 350 px up in 200 ms.
        listOf(up).setSelection(listOf(up).getCount() - 1);
        idle(100);
        View ptr = up.findViewById(R.id.ptrg_uploadpic);
        ptr.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 400, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_UP, 100, 50, 0));
    }

    private static void waitRows(Activity up, final int n) {
        final ListView lv = listOf(up);
        Phone.until(new Callable<Boolean>() {
            public Boolean call() {
                return lv.getAdapter().getCount() == n + 1; // + the header row
            }
        }, 10000);
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs what falls due; 0 runs only what is
        // already queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(String key) {
        // Tests add to and read from the returned list as the server's own data.
        return (List<Map<String, Object>>) StubServer.data().get(key);
    }

    private static Map<String, Object> last(String key) {
        // Throws on an empty list, since index -1 is out of range.
        return list(key).get(list(key).size() - 1);
    }

    /**
     * Each row's values match the column names by position.
     */
    private static RoboCursor cursor(Object[][] rows, String... columns) {
        RoboCursor c = new RoboCursor();
        c.setColumnNames(Arrays.asList(columns));
        c.setResults(rows);
        return c;
    }

    /** A small PNG: written to the file, or its bytes when there is none. */
    private static byte[] png(File f) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An 8 by 8 bitmap; PNG ignores the quality argument.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        if (f != null) Files.write(f.toPath(), out.toByteArray());
        return out.toByteArray();
    }

    /** Puts pictures into the phone's media store, as the camera does; gives the last one's file. */
    private static File addImages(int n) throws Exception {
        ContentResolver cr = Phone.app().getContentResolver();
        File f = null;
        for (int i = 0; i < n; i++) {
            ContentValues v = new ContentValues();
            v.put(MediaStore.Images.Media.DISPLAY_NAME, "img" + i + ".png");
            v.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            Cursor c = cr.query(cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v), null, null, null, null);
            c.moveToFirst();
            // The insert gives each image a file path in its DATA column, and the PNG is written
            // there after its directories are made; with n of 0 the result is null.
            f = new File(c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA)));
            c.close();
            f.getParentFile().mkdirs();
            png(f);
        }
        return f;
    }
}
