/*
 * Robolectric tests of NewBillActivity's three order tabs and of BillDetailActivity, checked
 * against the orders StubServer keeps. Each tab is a fragment holding a PullToRefreshListView
 * whose first list position is a header row. Tests add or break orders in StubServer.data(), drive
 * the screens with clicks, confirm dialogs and touch events, and then wait on both the list and
 * the server's order status. rows is the point where they synchronise: it waits repeatedly for the
 * shown list's count, layout and refresh to settle, and most helpers call it before reading a row.
 * order and addOrder lock StubServer.data() while they read or add orders.
 */
package com.evnenor.phone.designer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.evnenor.phone.designer.activity.MainActivity;
import com.evnenor.phone.designer.buyhair.BillDetailActivity;
import com.evnenor.phone.designer.buyhair.NewBillActivity;
import com.evnenor.phone.designer.buyhair.NewGoodsDetailsActivity;
import com.evnenor.soku.acdemician.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.LockSupport;

import stubserver.StubServer;

/** Order management: NewBillActivity's three order lists and BillDetailActivity, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
@SuppressWarnings("unchecked")
public class OrdersTest {
    /**
     * O1 to O4 are orders the stub holds at start; O7 and O8 are added by tests through addOrder.
     */
    private static final String O1 = "202503100001", O2 = "202503110002", O3 = "202503120003", O4 = "202503130004",
            O7 = "202503160007", O8 = "202503170008";
    /**
     * Tab views by index: 0 lists all orders, 1 awaiting shipment, 2 awaiting receipt.
     */
    private static final int[] TABS = {R.id.tv_bill_quanbu, R.id.tv_bill_daifahuo, R.id.tv_bill_daishouhuo};

    @Before
    public void setUp() {
        Phone.boot();
        // Logs user 100001 in without the UI; only the first test goes through StartTest.logIn.
        Phone.loggedIn("100001", "123456");
    }

    /** The "my" tab opens the orders; each tab lists the designer's orders of its kind. */
    @Test
    public void myTabOpensTheThreeOrderLists() {
        MainActivity main = StartTest.logIn();
        main.findViewById(R.id.ib_tab4).performClick();
        idle();
        main.findViewById(R.id.rl_my_bill).performClick();
        NewBillActivity bill = (NewBillActivity) Phone.follow(main, 5000);
        // Five orders in the all tab, newest first: row 4 is O1, dated 2025-03-10, and row 2 is
        // O3.
        rows(bill, 5);
        assertTrue(row(bill, 0).contains("订单取消") && row(bill, 1).contains("订单完成"));
        // A row's texts end with its order number and its two buttons, each followed by a newline.
        assertTrue(row(bill, 2).endsWith("订单号：" + O3 + "\n查看物流\n确认收货\n"));
        assertTrue(row(bill, 3).endsWith("成交金额:294.0\n"));
        assertTrue(row(bill, 4).contains("等待处理\n成交时间:2025-03-10 10:20:00\n成交金额:168.0\n取消订单"));
        tab(bill, 1, 2);
        assertTrue(row(bill, 0).contains("正在配货") && row(bill, 1).contains("订单号:" + O1));
        tab(bill, 2, 1);
        assertTrue(row(bill, 0).contains("发之韵 卷发发片 60cm") && row(bill, 0).contains("金额：￥238.0"));
    }

    /** Each tab pages with pull-up to its end and says so; pull-down and a resume reload from page 0. */
    @Test
    public void listsPageAndRefresh() {
        // Adds 20 orders, the first 9 with status 0 and the other 11 with status 3, which brings
        // the tabs to 25, 11 and 12 orders.
        for (int i = 0; i < 20; i++) addOrder("2025020100" + (10 + i), "2025-02-01 10:" + (10 + i), i < 9 ? 0 : 3);
        ActivityController<NewBillActivity> c = Robolectric.buildActivity(NewBillActivity.class).setup();
        NewBillActivity bill = c.get();
        int[] totals = {25, 11, 12};
        for (int t = 0; t < 3; t++) {
            tab(bill, t, 10);
            // Pages hold 10. For 25 orders the loop pulls at n = 20 and n = 30 and expects 20,
            // then 25; for 11 or 12 orders one pull gives all of them.
            for (int n = 20; n < totals[t] + 10; n += 10) {
                pullUp(bill);
                rows(bill, Math.min(n, totals[t]));
            }
            // At the end, one more pull only toasts and sends no orderList request.
            int calls = StubServer.requestCount("OrderInfo/orderList");
            pullUp(bill);
            waitText(null, "暂无更多数据");
            assertEquals(calls, StubServer.requestCount("OrderInfo/orderList"));
            // A pull-down reloads from the first page of 10; one pull-up then brings back the
            // second page.
            ptr(bill).setRefreshing();
            rows(bill, 10);
            pullUp(bill);
            rows(bill, Math.min(20, totals[t]));
            // A pause and a resume also reload to the first page.
            c.pause().resume();
            rows(bill, 10);
        }
    }

    /** Rows' cancel, confirm receipt, delete change the order on the server and in each list; a refused cancel says why. */
    @Test
    public void rowActionsChangeTheOrders() {
        // Both are newer than the seeded orders, so O8 (shipped, status 3) is row 0 and O7
        // (pending, status 0) is row 1.
        addOrder(O8, "2025-03-17 10:00:00", 3);
        addOrder(O7, "2025-03-16 10:00:00", 0);
        NewBillActivity bill = Phone.launch(NewBillActivity.class);
        rows(bill, 7);
        Map<String, Object> o = order(O7);
        // Each case breaks one field of O7 on the server so the cancel is refused with the
        // matching toast. The field is then restored, and the row must still read pending.
        String[][] cases = {{"orderId", "x", "用户订单无效"}, {"userId", "100002", "用户账号与订单不一致"}, {"status", "1", "取消订单失败"}};
        for (String[] c : cases) {
            // put returns the old value, which is kept for the restore.
            Object was = o.put(c[0], c[1]);
            row(bill, 1, R.id.tv_quanbu_qxdd).performClick();
            confirm("确认取消该订单？");
            waitText(null, c[2]);
            o.put(c[0], was);
            assertTrue(row(bill, 1).contains("等待处理"));
        }
        // act taps the row's button, confirms, then waits for the server status (5 cancelled, 4
        // received, -1 deleted) and for the toast.
        act(bill, 1, R.id.tv_quanbu_qxdd, "确认取消该订单？", O7, 5, "取消订单成功");
        assertTrue(row(bill, 1).contains("订单取消"));
        act(bill, 0, R.id.tv_quanbu_qrsh, "确认收货？", O8, 4, "确认收货成功");
        assertTrue(row(bill, 0).contains("订单完成"));
        act(bill, 3, R.id.iv_quanbu_delete, "确认删除该订单？", O4, -1, "订单删除成功");
        rows(bill, 6);
        // After the delete, six rows remain and O1 is last at index 5.
        assertTrue(row(bill, 5).contains("等待处理\n成交时间:2025-03-10 10:20:00"));
        tab(bill, 1, 2);
        act(bill, 1, R.id.tv_quanbu_qxdd, "确认取消该订单？", O1, 5, "取消订单成功");
        rows(bill, 1);
        tab(bill, 2, 1);
        act(bill, 0, R.id.tv_quanbu_qrsh, "确认收货？", O3, 4, "确认收货成功");
        rows(bill, 0);
        assertTrue(Phone.texts(bill).contains("暂无订单"));
        // 7 setStatus requests: three refused cancels plus four successful actions; one delOrder
        // request.
        assertEquals("7/1/0", StubServer.requestCount("OrderInfo/setStatus") + "/" + StubServer.requestCount("OrderInfo/delOrder")
                + "/" + (StubServer.requestCount("http OrderInfo/setStatus") + StubServer.requestCount("http OrderInfo/delOrder")));
    }

    /** A shipped order without products is listed in the all and the awaiting-receipt tabs. */
    @Test
    public void shippedOrderWithoutProductsIsListed() {
        addOrder(O8, "2025-03-17 10:00:00", 3);
        // Replaces the products list copied from O1 with an empty one, so O1's own list is left
        // untouched.
        order(O8).put("products", new ArrayList<Object>());
        NewBillActivity bill = Phone.launch(NewBillActivity.class);
        rows(bill, 6);
        ptr(bill).setRefreshing();
        rows(bill, 6);
        assertTrue(row(bill, 0).contains("订单号：" + O8));
        tab(bill, 2, 2);
        assertTrue(row(bill, 0).contains("订单号：" + O8));
    }

    /** Re-created (turned, or restored after its process ended), the screen reuses its three lists and shows one. */
    @Test
    public void recreatedScreenReusesItsLists() {
        // Visits every tab so all three fragments exist before the screen is re-created.
        ActivityController<NewBillActivity> c = Robolectric.buildActivity(NewBillActivity.class).setup();
        tab(c.get(), 1, 2);
        tab(c.get(), 2, 1);
        NewBillActivity bill = c.recreate().get();
        rows(bill, 5);
        tab(bill, 2, 1);
        int all = 0, shown = 0;
        for (Fragment f : bill.getSupportFragmentManager().getFragments()) {
            if (f != null) all++;
            if (f != null && f.isVisible()) shown++;
        }
        // Exactly three fragments with one shown means the restored tabs were reused, not added
        // again.
        assertEquals("3/1", all + "/" + shown);
    }

    /** The detail of an order: state, receiver, products, note, sums; opening a product; calling the seller. */
    @Test
    public void detailShowsTheOrderOpensProductsAndCalls() {
        // Sets the note on the server before the screen loads it.
        order(O2).put("message", "周末送货");
        NewBillActivity bill = Phone.launch(NewBillActivity.class);
        rows(bill, 5);
        // List position 4 is order row 3, past the header, which is O2.
        list(bill).performItemClick(row(bill, 3, 0), 4, 0);
        BillDetailActivity detail = (BillDetailActivity) Phone.follow(bill, 5000);
        waitText(detail, "订单号: " + O2);
        String s = Phone.texts(detail);
        for (String t : new String[]{"订单状态：正配货", "收货人:李明", "收货地址:北京市", "妙境 刘海发片 40cm\n自然黑\n￥ 58.0\nx   2",
                "发之韵 真人发接发片 60cm", "买家留言：周末送货", "下单时间: 2025-03-11", "合计：\n￥ 294.0"}) {
            assertTrue(t + " in " + s, s.contains(t));
        }
        // An order being prepared shows none of the action buttons in its detail.
        assertFalse(s.contains("取消订单") || s.contains("确认收货") || s.contains("删除订单"));

        ListView items = (ListView) detail.findViewById(R.id.lv_billdetail);
        // The product at list index 2 has id 1009.
        items.performItemClick(items.getChildAt(2), 2, 0);
        Intent goods = shadowOf(detail).getNextStartedActivity();
        assertEquals(NewGoodsDetailsActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("1009", goods.getStringExtra("productID"));
        // The default is true, so this passes only if "flag" is present and false.
        assertFalse(goods.getBooleanExtra("flag", true));

        detail.findViewById(R.id.tv_billdetail_phone).performClick();
        confirm("是否确认呼叫13800138000?");
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800138000", call.getDataString());
    }

    /** The detail's cancel, delete, confirm receipt change the server's order; the list reads result codes 102, 103. */
    @Test
    public void detailActionsAndTheResultCodesTheListReads() {
        ActivityController<NewBillActivity> c = Robolectric.buildActivity(NewBillActivity.class).setup();
        NewBillActivity bill = c.get();
        rows(bill, 5);
        // Each step holds the order row index, the order id, the detail button, the dialog title,
        // the server status afterwards (-1 deleted), the toast, the detail's result code, and the
        // rows left after. Row 4 is O1; once O4 is deleted, row 1 is O3.
        Object[][] steps = {{4, O1, R.id.tv_billdetail_qxdd, "确认取消该订单？", 5, "取消订单成功", 102, 5},
                {1, O4, R.id.tv_billdetail_scdd, "确认删除该订单？", -1, "订单删除成功", 103, 4},
                {1, O3, R.id.tv_billdetail_qrsh, "确认收货？", 4, "确认收货成功", Activity.RESULT_CANCELED, 4}};
        for (Object[] st : steps) {
            int i = (Integer) st[0];
            // Position i + 1 skips the header row.
            list(bill).performItemClick(row(bill, i, 0), i + 1, 0);
            // Pausing the list here means the c.resume() below acts out the return from the
            // detail, which reloads the list.
            c.pause();
            Activity detail = Phone.follow(bill, 5000);
            waitText(detail, "订单号: " + st[1]);
            detail.findViewById((Integer) st[2]).performClick();
            confirm((String) st[3]);
            statusIs((String) st[1], (Integer) st[4], (String) st[5]);
            assertTrue(detail.isFinishing());
            assertEquals(st[6], shadowOf(detail).getResultCode());
            shadowOf(bill).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
            // Before the resume, 102 has already marked the row cancelled in place and 103 has
            // removed it; RESULT_CANCELED after a receipt leaves the list as it was.
            assertEquals(st[7], list(bill).getCount() - 1);
            if (st[6].equals(102)) assertTrue(row(bill, 4).contains("订单取消"));
            c.resume();
            rows(bill, (Integer) st[7]);
        }
        assertTrue(row(bill, 1).contains("订单完成"));
        // Two setStatus requests (cancel, receipt) and one delOrder.
        assertEquals("2/1/0", StubServer.requestCount("OrderInfo/setStatus") + "/" + StubServer.requestCount("OrderInfo/delOrder")
                + "/" + (StubServer.requestCount("http OrderInfo/setStatus") + StubServer.requestCount("http OrderInfo/delOrder")));
    }

    /** A failed detail load shows the error view; retry brings the order back. */
    @Test
    public void detailRetriesAfterAFailedLoad() {
        Map<String, Object> o = order(O3);
        // Renaming the order on the server makes the detail's load fail; restoring the name before
        // the retry lets the reload succeed.
        o.put("orderId", "gone");
        BillDetailActivity detail = Phone.launch(BillDetailActivity.class,
                new Intent(Phone.app(), BillDetailActivity.class).putExtra("orderId", O3));
        waitText(detail, "加载失败");
        assertEquals(View.GONE, detail.findViewById(R.id.lv_billdetail).getVisibility());
        o.put("orderId", O3);
        detail.findViewById(R.id.btn_refresh).performClick();
        waitText(detail, "订单号: " + O3);
        String s = Phone.texts(detail);
        assertFalse(s.contains("加载失败"));
        assertTrue(s.contains("订单状态：已发货") && s.contains("查看物流\n确认收货"));
    }

    // ---- helpers ----

    private static void idle() {
        // Runs main-looper tasks due within the next 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Waits for the text on the activity's screen, or (a null) for the toast, and clears the toast. */
    private static void waitText(Activity a, String text) {
        Phone.waitText(a, text);
        // Clears the toast, so a later wait for a toast can't match this one.
        ShadowToast.reset();
    }

    /** The shown tab's list. */
    private static PullToRefreshListView ptr(NewBillActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Throws when no fragment is visible, for example before the tabs are set up.
            if (f != null && f.isVisible()) return (PullToRefreshListView) f.getView().findViewById(R.id.ptrg_bill_all);
        }
        throw new AssertionError("no tab shown");
    }

    private static ListView list(NewBillActivity a) {
        return ptr(a).getRefreshableView();
    }

    /**
     * Clicks tab t, runs the looper, then waits for n orders.
     */
    private static void tab(NewBillActivity a, int t, int n) {
        a.findViewById(TABS[t]).performClick();
        idle();
        rows(a, n);
    }

    /** Waits until the shown tab lists n orders, laid out, its loads (two at its start) answered. */
    private static ListView rows(final NewBillActivity a, final int n) {
        Callable<Boolean> shown = new Callable<Boolean>() {
            public Boolean call() {
                ListView lv = list(a);
                // getCount includes the header row, hence the - 1.
                return lv.getCount() - 1 == n && !lv.isLayoutRequested() && !ptr(a).isRefreshing();
            }
        };
        // Waits four times, 50 ms apart with the looper idled between, so a later load, such as
        // the second of a tab's two starting loads, that changes the count is waited for again.
        for (int i = 0; i < 4; i++) {
            Phone.until(shown, 10000);
            LockSupport.parkNanos(50000000L);
            idle();
        }
        return list(a);
    }

    /** Order row i of the shown tab (list row i + 1, after the header row), or view id in it. */
    private static View row(NewBillActivity a, int i, int id) {
        // Waits for the list to settle at its current count, then turns list position i + 1 into a
        // child index by subtracting the first visible position.
        rows(a, list(a).getCount() - 1);
        View v = list(a).getChildAt(i + 1 - list(a).getFirstVisiblePosition());
        return id == 0 ? v : v.findViewById(id);
    }

    private static String row(NewBillActivity a, int i) {
        return Phone.texts(row(a, i, 0));
    }

    private static void act(NewBillActivity a, int i, int button, String dialog, String id, int status, String toast) {
        row(a, i, button).performClick();
        confirm(dialog);
        statusIs(id, status, toast);
    }

    private static void confirm(String title) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Checking the title ensures the button pressed belongs to the expected dialog.
        assertEquals(title, shadowOf(d).getTitle().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void pullUp(NewBillActivity a) {
        // Scrolls to the last row, so the upward drag counts as a pull at the end of the list.
        list(a).setSelection(list(a).getCount() - 1);
        idle();
        // A finger down at y 800 and up at y 100 after 100 ms: a 700 px upward drag.
        ptr(a).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 800, 0));
        ptr(a).dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 50, 100, 0));
    }

    /** Waits for the server's order to reach status s (-1: deleted) and the toast. */
    private static void statusIs(final String id, final int s, String toast) {
        Phone.until(new Callable<Boolean>() {
            public Boolean call() {
                Map<String, Object> o = order(id);
                // A negative s waits for the order to be gone; otherwise it waits for the exact
                // status.
                return s < 0 ? o == null : o != null && ((Number) o.get("status")).intValue() == s;
            }
        }, 10000);
        waitText(null, toast);
    }

    private static Map<String, Object> order(String id) {
        synchronized (StubServer.data()) {
            for (Map<String, Object> o : (List<Map<String, Object>>) StubServer.data().get("orders")) {
                if (id.equals(o.get("orderId"))) return o;
            }
        }
        return null;
    }

    private static void addOrder(String id, String date, int status) {
        // Copies O1's fields in their key order and overrides id, date and status. The copy is
        // shallow, so nested values such as products are O1's own objects and must be replaced,
        // not changed.
        Map<String, Object> o = new LinkedHashMap<String, Object>(order(O1));
        o.put("orderId", id);
        o.put("orderDate", date);
        o.put("status", status);
        synchronized (StubServer.data()) {
            ((List<Map<String, Object>>) StubServer.data().get("orders")).add(o);
        }
    }
}
