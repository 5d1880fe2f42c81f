package com.evnenor.phone.designer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Order management: NewBillActivity's three order lists and BillDetailActivity, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which stubs/server's https uses
public class OrdersTest {
    private static final String O1 = "202503100001", O2 = "202503110002", O3 = "202503120003", O4 = "202503130004";
    private static final int[] TABS = {R.id.tv_bill_quanbu, R.id.tv_bill_daifahuo, R.id.tv_bill_daishouhuo};

    @Before
    public void setUp() {
        Phone.boot();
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
        rows(bill, 5);
        assertTrue(row(bill, 0).contains("订单取消"));
        assertTrue(row(bill, 1).contains("订单完成"));
        assertTrue(row(bill, 2).contains("订单号：" + O3) && row(bill, 2).contains("确认收货"));
        assertFalse(row(bill, 3).contains("取消订单"));
        assertTrue(row(bill, 4).contains("等待处理\n成交时间:2025-03-10 10:20:00") && row(bill, 4).contains("取消订单"));
        bill.findViewById(TABS[1]).performClick();
        idle();
        rows(bill, 2);
        assertTrue(row(bill, 0).contains("正在配货") && row(bill, 1).contains("订单号:" + O1));
        bill.findViewById(TABS[2]).performClick();
        idle();
        rows(bill, 1);
        assertTrue(row(bill, 0).contains("发之韵 卷发发片 60cm") && row(bill, 0).contains("金额：￥238.0"));
    }

    /** Each tab pages with pull-up until the last page, then says so; pull-down starts again at page 0. */
    @Test
    public void listsPageAndRefresh() {
        for (int i = 0; i < 20; i++) addOrder("2025020100" + (10 + i), "2025-02-01 10:" + (10 + i), i < 9 ? 0 : 3);
        NewBillActivity bill = Phone.launch(NewBillActivity.class);
        int[] totals = {25, 11, 12};
        for (int t = 0; t < 3; t++) {
            bill.findViewById(TABS[t]).performClick();
            idle();
            rows(bill, 10);
            for (int n = 20; n < totals[t] + 10; n += 10) {
                pullUp(bill);
                rows(bill, Math.min(n, totals[t]));
            }
            int calls = StubServer.requestCount("OrderInfo/orderList");
            ShadowToast.reset();
            pullUp(bill);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return "暂无更多数据".equals(Phone.toast());
                }
            });
            assertEquals(calls, StubServer.requestCount("OrderInfo/orderList"));
            ptr(bill).setRefreshing();
            rows(bill, 10);
        }
    }

    /** The rows' cancel, confirm-receipt and delete change the order on the server and the row in each list. */
    @Test
    public void rowActionsChangeTheOrders() {
        addOrder("202503170008", "2025-03-17 10:00:00", 3);
        addOrder("202503160007", "2025-03-16 10:00:00", 0);
        NewBillActivity bill = Phone.launch(NewBillActivity.class);
        rows(bill, 7);
        click(bill, 1, R.id.tv_quanbu_qxdd, "确认取消该订单？");
        statusIs("202503160007", 5, "取消订单成功");
        assertTrue(row(bill, 1).contains("订单取消"));
        click(bill, 0, R.id.tv_quanbu_qrsh, "确认收货？");
        statusIs("202503170008", 4, "确认收货成功");
        assertTrue(row(bill, 0).contains("订单完成"));
        click(bill, 3, R.id.iv_quanbu_delete, "确认删除该订单？");
        statusIs(O4, -1, "订单删除成功");
        rows(bill, 6);
        assertTrue(row(bill, 5).contains("成交时间:2025-03-10 10:20:00"));

        bill.findViewById(TABS[1]).performClick();
        idle();
        rows(bill, 2);
        click(bill, 1, R.id.tv_quanbu_qxdd, "确认取消该订单？");
        statusIs(O1, 5, "取消订单成功");
        rows(bill, 1);
        bill.findViewById(TABS[2]).performClick();
        idle();
        rows(bill, 1);
        click(bill, 0, R.id.tv_quanbu_qrsh, "确认收货？");
        statusIs(O3, 4, "确认收货成功");
        rows(bill, 0);
        assertTrue(Phone.texts(visible(bill).getView()).contains("暂无订单"));
    }

    /** A refused cancel says why and leaves the row as it is. */
    @Test
    public void refusedCancelSaysWhy() {
        NewBillActivity bill = Phone.launch(NewBillActivity.class);
        rows(bill, 5);
        Map<String, Object> o = order(O1);
        String[][] cases = {{"orderId", "x", "用户订单无效"}, {"userId", "100002", "用户账号与订单不一致"}, {"status", "1", "取消订单失败"}};
        for (final String[] c : cases) {
            Object was = o.put(c[0], c[1]);
            click(bill, 4, R.id.tv_quanbu_qxdd, "确认取消该订单？");
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return c[2].equals(Phone.toast());
                }
            });
            o.put(c[0], was);
            assertEquals(0, ((Number) o.get("status")).intValue());
            assertTrue(row(bill, 4).contains("等待处理"));
        }
    }

    /** The detail of an order: state, receiver, products, note, sums; opening a product; calling the seller. */
    @Test
    public void detailShowsTheOrderOpensProductsAndCalls() {
        order(O2).put("message", "周末送货");
        NewBillActivity bill = Phone.launch(NewBillActivity.class);
        ListView lv = rows(bill, 5);
        lv.performItemClick(lv.getChildAt(4), 4, 0);
        final BillDetailActivity detail = (BillDetailActivity) Phone.follow(bill, 5000);
        assertEquals(O2, detail.getIntent().getStringExtra("orderId"));
        waitText(detail, "订单号: " + O2);
        String s = Phone.texts(detail);
        for (String t : new String[]{"订单状态：正配货", "收货人:李明", "13800138000", "收货地址:北京市 北京市 朝阳区-建国路88号现代城1号楼1201",
                "妙境 刘海发片 40cm", "￥ 58.0", "x   2", "发之韵 真人发接发片 60cm", "深棕", "买家留言：周末送货",
                "下单时间: 2025-03-11 09:05:00", "合计：\n￥ 294.0"}) {
            assertTrue(t + " in " + s, s.contains(t));
        }
        assertFalse(s.contains("取消订单") || s.contains("确认收货") || s.contains("删除订单"));

        ListView items = (ListView) detail.findViewById(R.id.lv_billdetail);
        items.performItemClick(items.getChildAt(0), 0, 0);
        assertNull(shadowOf(detail).getNextStartedActivity());
        items.performItemClick(items.getChildAt(2), 2, 0);
        Intent goods = shadowOf(detail).getNextStartedActivity();
        assertEquals(NewGoodsDetailsActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("1009", goods.getExtras().getString("productID"));
        assertFalse(goods.getExtras().getBoolean("flag", true));

        detail.findViewById(R.id.tv_billdetail_phone).performClick();
        confirm("是否确认呼叫13800138000?");
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800138000", call.getDataString());
    }

    /**
     * Cancel, delete and confirm receipt in the detail change the server's order; the list reads the
     * result codes (102 cancelled, 103 deleted) on return, and its reload on resume keeps no duplicates.
     */
    @Test
    public void detailActionsAndTheResultCodesTheListReads() {
        for (int i = 0; i < 8; i++) addOrder("2025020100" + (10 + i), "2025-02-01 10:" + (10 + i), 4);
        ActivityController<NewBillActivity> c = Robolectric.buildActivity(NewBillActivity.class).setup();
        NewBillActivity bill = c.get();
        rows(bill, 10);
        pullUp(bill);
        rows(bill, 13);
        Object[][] steps = {{4, O1, R.id.tv_billdetail_qxdd, "确认取消该订单？", 5, "取消订单成功", 102},
                {1, O4, R.id.tv_billdetail_scdd, "确认删除该订单？", -1, "订单删除成功", 103},
                {1, O3, R.id.tv_billdetail_qrsh, "确认收货？", 4, "确认收货成功", Activity.RESULT_CANCELED}};
        for (Object[] st : steps) {
            int i = (Integer) st[0];
            ListView lv = list(bill);
            lv.performItemClick(lv.getChildAt(i + 1), i + 1, 0);
            c.pause();
            Activity detail = Phone.follow(bill, 5000);
            waitText(detail, "订单号: " + st[1]);
            detail.findViewById((Integer) st[2]).performClick();
            confirm((String) st[3]);
            statusIs((String) st[1], (Integer) st[4], (String) st[5]);
            assertTrue(detail.isFinishing());
            assertEquals(st[6], shadowOf(detail).getResultCode());
            int before = list(bill).getCount() - 1;
            shadowOf(bill).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
            if (st[6].equals(102)) assertTrue(row(bill, 4).contains("订单取消"));
            if (st[6].equals(103)) assertEquals(before - 1, list(bill).getCount() - 1);
            c.resume();
            try { rows(bill, 10); } catch (AssertionError e) { System.out.println("DBG resume rows " + (list(bill).getCount() - 1)); throw e; }
        }
        assertTrue(row(bill, 1).contains("订单完成"));
    }

    /** A failed detail load shows the error view; its retry brings the order back. */
    @Test
    public void detailRetriesAfterAFailedLoad() {
        Map<String, Object> o = order(O3);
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void waitFor(Callable<Boolean> c) {
        Phone.until(c, 10000);
    }

    private static void waitText(final Activity a, final String text) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Phone.texts(a).contains(text);
            }
        });
    }

    private static Fragment visible(FragmentActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isVisible()) return f;
        }
        throw new AssertionError("no tab shown");
    }

    private static PullToRefreshListView ptr(FragmentActivity a) {
        return (PullToRefreshListView) visible(a).getView().findViewById(R.id.ptrg_bill_all);
    }

    private static ListView list(FragmentActivity a) {
        return ptr(a).getRefreshableView();
    }

    /** Waits until the shown tab lists n orders, laid out, and its loads (two at its start) are all answered. */
    private static ListView rows(final FragmentActivity a, final int n) {
        Callable<Boolean> shown = new Callable<Boolean>() {
            public Boolean call() {
                ListView lv = list(a);
                return lv.getCount() - 1 == n && !lv.isLayoutRequested() && !ptr(a).isRefreshing();
            }
        };
        for (int i = 0; i < 3; i++) {
            waitFor(shown);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle();
        }
        waitFor(shown);
        return list(a);
    }

    /** The visible texts of the shown tab's order row i (the list's row i + 1, after its header row). */
    private static String row(final FragmentActivity a, int i) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !list(a).isLayoutRequested();
            }
        });
        ListView lv = list(a);
        return Phone.texts(lv.getChildAt(i + 1 - lv.getFirstVisiblePosition()));
    }

    private static void click(FragmentActivity a, int i, int button, String dialog) {
        ListView lv = list(a);
        ShadowToast.reset();
        lv.getChildAt(i + 1 - lv.getFirstVisiblePosition()).findViewById(button).performClick();
        confirm(dialog);
    }

    private static void confirm(String title) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(d).getTitle().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Drags the shown list up from its end. */
    private static void pullUp(FragmentActivity a) {
        ListView lv = list(a);
        lv.setSelection(lv.getCount() - 1);
        idle();
        long t = SystemClock.uptimeMillis();
        ptr(a).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 800, 0));
        ptr(a).dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 100, 0));
    }

    /** Waits for the server's order to reach status s (-1: deleted) and checks the toast. */
    private static void statusIs(final String id, final int s, final String toast) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Map<String, Object> o = order(id);
                return s < 0 ? o == null : o != null && ((Number) o.get("status")).intValue() == s;
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return toast.equals(Phone.toast());
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> order(String id) {
        synchronized (StubServer.data()) {
            for (Map<String, Object> o : (List<Map<String, Object>>) StubServer.data().get("orders")) {
                if (id.equals(o.get("orderId"))) return o;
            }
        }
        return null;
    }

    /** A copy of order O1 of designer 100001 under another id, date and status. */
    @SuppressWarnings("unchecked")
    private static void addOrder(String id, String date, int status) {
        Map<String, Object> o = new LinkedHashMap<String, Object>(order(O1));
        o.put("orderId", id);
        o.put("orderDate", date);
        o.put("status", status);
        synchronized (StubServer.data()) {
            ((List<Map<String, Object>>) StubServer.data().get("orders")).add(o);
        }
    }
}
