package com.evnenor.phone.designer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnenor.phone.designer.activity.CustomerEditActivity;
import com.evnenor.phone.designer.activity.MyCustomerActivity;
import com.evnenor.phone.designer.activity.PhoneAddActivity;
import com.evnenor.phone.designer.activity.SwitchPhotoActivity;
import com.evnenor.phone.designer.activity.UploadPicActivity;
import com.evnenor.phone.designer.utils.CacheUitls;
import com.evnenor.soku.acdemician.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Customers (the home's 客户 row, adding by hand and from contacts) and the designer's uploaded pictures. */
@RunWith(RobolectricTestRunner.class)
public class CustomersTest {

    @Before
    public void setUp() {
        Phone.boot();
        Phone.loggedIn("100001", "123456");
        CacheUitls.putString(Phone.app(), "branchId", "301");
    }

    @Test
    public void customerRowListsCustomersAndAddWithPhotoReloadsIt() throws Exception {
        Activity main = StartTest.logIn();
        main.findViewById(R.id.ll_designer_mycustomer).performClick();
        Activity list = Phone.follow(main, 5000);
        assertTrue(list instanceof MyCustomerActivity);
        waitText(list, "孙先生");
        list.findViewById(R.id.tv_right).performClick();
        Activity edit = Phone.follow(list, 5000);
        edit.findViewById(R.id.rl_customeredit_photo).performClick();
        Activity pick = Phone.follow(edit, 5000);
        assertEquals(1, pick.getIntent().getIntExtra("flag", 0));
        pick.findViewById(R.id.tv_switch_gallery).performClick();
        shadowOf(pick).receiveResult(shadowOf(pick).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png(new File(Phone.app().getCacheDir(), "face.png")))));
        back(edit, pick);
        fill(edit, "王小姐", "13911112222", R.id.iv_sex_woman);
        field(edit, R.id.rl_customeredit_weichat, "wang_wx");
        edit.findViewById(R.id.tv_right).performClick();
        waitFinished(edit);
        Map<String, Object> c = customer("13911112222");
        assertEquals(Arrays.asList("王小姐", 2, "wang_wx", "301"),
                Arrays.asList(c.get("realName"), c.get("gender"), c.get("tencent"), c.get("branchId")));
        assertTrue(c.get("photo").toString().startsWith("http://img.server.example/upload/"));
        back(list, edit);
        waitText(list, "王小姐");
        assertEquals(2, StubServer.requestCount("CustomerInfo/findList"));
    }

    @Test
    public void customerFormNeedsNameSexPhoneAndServerRefusesKnownNumbers() {
        Activity edit = Phone.launch(CustomerEditActivity.class);
        String required = "姓名，手机号，性别均不能为空";
        save(edit, required);
        field(edit, R.id.rl_customeredit_nickname, "王小姐");
        save(edit, required);
        field(edit, R.id.rl_customeredit_phone, "13700137000");
        save(edit, required);
        assertEquals(0, StubServer.requestCount("CustomerInfo/addCustomer"));
        fill(edit, "王小姐", "13700137000", R.id.iv_sex_man);
        save(edit, "该手机号已存在");
        field(edit, R.id.rl_customeredit_phone, "13600136000");
        save(edit, "该用户已为注册会员");
        assertEquals(3, list("customers").size());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void phoneImportMarksKnownContactsAddsOneAndListReloads() throws Exception {
        Object[][] rows = {{"张女士", "137 0013 7000", 1L, 0L}, {"赵先生", "13600136000", 2L, 0L},
                {"周小姐", "139-2222-3333", 3L, 9L}, {"周小姐(公司)", "13922223333", 4L, 0L}};
        ContentResolver cr = Phone.app().getContentResolver();
        shadowOf(cr).setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, cursor(rows,
                "display_name", "data1", "contact_id", "photo_id"));
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        Uri contact3 = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 3);
        shadowOf(cr).setCursor(Uri.withAppendedPath(contact3, "photo"), cursor(new Object[][]{{photo.toByteArray()}}, "data15"));

        Activity list = Phone.launch(MyCustomerActivity.class);
        list.findViewById(R.id.tv_mycustomer_import).performClick();
        final PhoneAddActivity add = (PhoneAddActivity) Phone.follow(list, 5000);
        final ListView lv = (ListView) add.findViewById(R.id.lv_phoneadd);
        Phone.until(new Callable<Boolean>() {
            public Boolean call() {
                return lv.getAdapter() != null;
            }
        }, 10000);
        View[] row = new View[4];
        for (int i = 0; i < 4; i++) {
            row[i] = lv.getAdapter().getView(i, null, lv);
            assertEquals(i >= 2, row[i].findViewById(R.id.btn_contact_select).getVisibility() == View.VISIBLE);
        }
        row[2].findViewById(R.id.btn_contact_select).performClick();
        waitToast(Phone.app().getString(R.string.success_hander));
        assertTrue(customer("13922223333").get("photo").toString().startsWith("http://img.server.example/upload/"));
        row[3].findViewById(R.id.btn_contact_select).performClick();
        waitToast("该手机号已存在");
        add.findViewById(R.id.btn_back).performClick();
        assertEquals(1010, shadowOf(add).getResultCode());
        back(list, add);
        waitText(list, "周小姐");
    }

    @Test
    public void uploadedPicturesPageAndMarkExpired() {
        synchronized (StubServer.data()) {
            for (int i = 10; i < 19; i++) {
                list("pictures").add(pic(i));
            }
        }
        UploadPicActivity up = openUploadPic();
        waitRows(up, 10);
        pullUp(up);
        waitRows(up, 12);
        ListView lv = listOf(up);
        View expired = lv.getAdapter().getView(12, null, lv);
        assertEquals("2020-01-01 12:00失效", ((TextView) expired.findViewById(R.id.tv_dateTime)).getText().toString());
        assertEquals(View.GONE, expired.findViewById(R.id.tv_expireStatus).getVisibility());
        assertEquals(View.VISIBLE, lv.getAdapter().getView(11, null, lv).findViewById(R.id.tv_expireStatus).getVisibility());
        pullUp(up);
        waitToast("暂无更多数据");
        assertEquals(2, StubServer.requestCount("HairMobileImgInfo/list"));
    }

    @Test
    public void longPressDeletesPictureOnServer() {
        UploadPicActivity up = openUploadPic();
        waitRows(up, 3);
        ListView lv = listOf(up);
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitRows(up, 2);
        assertEquals(2, list("pictures").size());
        assertEquals("2", list("pictures").get(1).get("mobileImgId"));
    }

    @Test
    public void uploadPicksPicturesFromAlbumAndListReloads() throws Exception {
        addImages(3);
        UploadPicActivity up = openUploadPic();
        waitRows(up, 3);
        up.findViewById(R.id.tv_right).performClick();
        Activity pick = Phone.follow(up, 5000);
        Activity grid = Phone.follow(pick, 5000);
        GridView g = (GridView) grid.findViewById(R.id.gridview);
        g.performItemClick(null, 0, 0);
        g.performItemClick(null, 2, 2);
        grid.findViewById(R.id.tv_right).performClick();
        back(pick, grid);
        waitFinished(pick);
        back(up, pick);
        waitRows(up, 5);
        assertEquals(1, StubServer.requestCount("HairMobileImgInfo/upload"));
    }

    @Test
    public void albumGridChoosesAtMostNine() throws Exception {
        addImages(10);
        Intent intent = new Intent(Phone.app(), SwitchPhotoActivity.class).putExtra("flag", 2);
        Activity grid = Phone.follow(Phone.launch(SwitchPhotoActivity.class, intent), 5000);
        TextView done = (TextView) grid.findViewById(R.id.tv_right);
        done.performClick();
        assertEquals("请选择照片", Phone.toast());
        GridView g = (GridView) grid.findViewById(R.id.gridview);
        for (int i = 0; i < 10; i++) {
            g.performItemClick(null, i, i);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("最多选择9张图片", Phone.toast());
        assertEquals("完成(9)", done.getText().toString());
        g.performItemClick(null, 0, 0);
        g.performItemClick(null, 9, 9);
        assertEquals("完成(9)", done.getText().toString());
        done.performClick();
        assertEquals(9, shadowOf(grid).getResultIntent().getStringArrayListExtra("result").size());
    }

    // ---- helpers ----

    /** Delivers the result that a finished screen set to the screen that started it, as the system does. */
    private static void back(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** Fills a customer form row through its field screen. */
    private static void field(Activity edit, int row, String value) {
        edit.findViewById(row).performClick();
        Activity f = Phone.follow(edit, 5000);
        ((EditText) f.findViewById(R.id.et_customer_field)).setText(value);
        f.findViewById(R.id.tv_right).performClick();
        back(edit, f);
    }

    private static void fill(Activity edit, String name, String phone, int sex) {
        field(edit, R.id.rl_customeredit_nickname, name);
        field(edit, R.id.rl_customeredit_phone, phone);
        edit.findViewById(R.id.rl_customeredit_sex).performClick();
        ShadowDialog.getLatestDialog().findViewById(sex).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
    }

    private static void save(Activity edit, String toast) {
        edit.findViewById(R.id.tv_right).performClick();
        waitToast(toast);
    }

    private static UploadPicActivity openUploadPic() {
        Activity main = StartTest.logIn();
        main.findViewById(R.id.ib_tab4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.rl_my_uploadpic).performClick();
        return (UploadPicActivity) Phone.follow(main, 5000);
    }

    private static ListView listOf(Activity up) {
        return ((PullToRefreshListView) up.findViewById(R.id.ptrg_uploadpic)).getRefreshableView();
    }

    /** Drags the picture list up from its last row, as a finger does. */
    private static void pullUp(Activity up) {
        ListView lv = listOf(up);
        lv.setSelection(lv.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        View ptr = up.findViewById(R.id.ptrg_uploadpic);
        long t = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 50, 0));
    }

    private static void waitRows(Activity up, final int n) {
        final ListView lv = listOf(up);
        Phone.until(new Callable<Boolean>() {
            public Boolean call() {
                return lv.getAdapter().getCount() == n + 1;
            }
        }, 10000);
    }

    private static void waitText(final Activity a, final String text) {
        Phone.until(new Callable<Boolean>() {
            public Boolean call() {
                return Phone.texts(a).contains(text);
            }
        }, 10000);
    }

    private static void waitToast(final String text) {
        Phone.until(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(Phone.toast());
            }
        }, 10000);
    }

    private static void waitFinished(final Activity a) {
        Phone.until(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        }, 10000);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(String key) {
        return (List<Map<String, Object>>) StubServer.data().get(key);
    }

    private static Map<String, Object> customer(String mobile) {
        for (Map<String, Object> c : list("customers")) {
            if (mobile.equals(c.get("mobile"))) return c;
        }
        throw new AssertionError("no customer " + mobile);
    }

    private static Map<String, Object> pic(int id) {
        Map<String, Object> p = new java.util.HashMap<String, Object>(list("pictures").get(1));
        p.put("mobileImgId", String.valueOf(id));
        return p;
    }

    private static RoboCursor cursor(Object[][] rows, String... columns) {
        RoboCursor c = new RoboCursor();
        c.setColumnNames(Arrays.asList(columns));
        c.setResults(rows);
        return c;
    }

    private static File png(File f) throws Exception {
        OutputStream out = new FileOutputStream(f);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return f;
    }

    /** Puts pictures into the phone's media store, as the camera does. */
    private static void addImages(int n) throws Exception {
        ContentResolver cr = Phone.app().getContentResolver();
        for (int i = 0; i < n; i++) {
            ContentValues v = new ContentValues();
            v.put(MediaStore.Images.Media.DISPLAY_NAME, "img" + i + ".png");
            v.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            OutputStream out = cr.openOutputStream(cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v));
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
    }
}
