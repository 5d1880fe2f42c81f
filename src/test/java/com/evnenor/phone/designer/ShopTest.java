/*
 * Exercises the shop screens under Robolectric against the stub backend. A test logs in through
 * StartTest or caches credentials with Phone.loggedIn and launches a screen directly. Lists are
 * checked by polling their adapters in rows(), toasts and labels by prefix in until(), and paging
 * by a synthetic drag in pullUp(). Cart and product data are read or changed in the stub's data
 * map before a screen loads, so a test can seed rows or empty a stock value. Row clicks go through
 * views the adapter builds fresh rather than the laid-out children.
 */
package com.evnenor.phone.designer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.*;
import android.net.*;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.evnenor.phone.designer.activity.FareImagePagerActivity;
import com.evnenor.phone.designer.buyhair.*;
import com.evnenor.soku.acdemician.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.*;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** The hair shop: product lists, search, brand, product detail, the spec popup and the cart. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    @Before
    public void setUp() {
        // Resets the stub, so cart rows and stock changed by one test do not reach the next.
        Phone.boot();
    }

    @Test
    public void productGridSortsAndPages() {
        Activity main = StartTest.logIn();
        tap(main, R.id.ll_designer_hairshop);
        Activity shop = Phone.follow(main, 10000);
        AbsListView grid = grid(shop, R.id.ptrgv_myhairshop);
        // The first page holds 8 products, with this one first in the default order.
        rows(grid, 8, "丝语 真人发接发片 50cm");
        // The first tap on the price sort puts this product first; the second tap reverses the
        // order and puts the cheapest first.
        tap(shop, R.id.ll_text_jiage);
        rows(grid, 8, "妙境 头顶补发块 40cm");
        tap(shop, R.id.ll_text_jiage);
        String cheapest = "妙境 刘海发片 40cm";
        rows(grid, 8, cheapest);
        // Each pull-up appends a page of 8 (8, 16, 24) while the first row stays the cheapest.
        pullUp(grid);
        rows(grid, 16, cheapest);
        pullUp(grid);
        rows(grid, 24, cheapest);
        // A fourth pull-up finds nothing more and only toasts.
        pullUp(grid);
        until(null, "暂无更多数据");
        ((PullToRefreshBase<?>) grid.getParent()).setRefreshing();
        // Pulling down reloads from the first page, back to 8 rows.
        rows(grid, 8, cheapest);
        // Position 1 starts the detail of product 1012.
        grid.performItemClick(null, 1, 0);
        assertEquals("1012", next(shop).getStringExtra("productID"));
        tap(shop, R.id.btn_right1);
        opened(shop, NewHairSearchActivity.class);
        tap(shop, R.id.btn_right2);
        opened(shop, NewMyshopcarActivity.class);
    }

    /** A refused load shows the error panel; its retry button loads again. */
    @Test
    public void retryButtonReloads() {
        // The stub refuses this account, so the first load fails and shows the retry button.
        Phone.loggedIn("999999", "123456");
        Activity shop = Phone.launch(NewMyHairshopActivity.class);
        View retry = shop.findViewById(R.id.btn_refresh);
        // The empty prefix makes the wait end as soon as the retry button is shown.
        until(retry, "");
        // Switches the cached account to a valid one before retrying.
        Phone.loggedIn("100001", "123456");
        retry.performClick();
        rows(grid(shop, R.id.ptrgv_myhairshop), 8, "丝语 真人发接发片 50cm");
    }

    @Test
    public void searchRefusesEmptyKeyword() {
        Activity search = open(NewHairSearchActivity.class);
        tap(search, R.id.ib_mycustomer_search);
        assertEquals("查询数据不能为空", Phone.toast());
        // The empty keyword is refused locally and no search request is sent.
        assertEquals(0, StubServer.requestCount("ProductInfo/findProducts"));
    }

    @Test
    public void searchFindsPagesAndClears() {
        Activity search = open(NewHairSearchActivity.class);
        EditText box = (EditText) search.findViewById(R.id.et_mycustomer_search);
        AbsListView grid = grid(search, R.id.ptrg_hairshop);
        box.setText("发片");
        tap(search, R.id.ib_mycustomer_search);
        rows(grid, 8, "妙境 真人发接发片 40cm");
        pullUp(grid);
        // The second page adds 7, so this keyword matches 15 products in all.
        rows(grid, 15, "妙境 真人发接发片 40cm");
        box.setText("烫发器");
        tap(search, R.id.ib_mycustomer_search);
        until(search.findViewById(R.id.tv_mycustomer_no), "没有找到");
        View clear = search.findViewById(R.id.iv_mycusstomer_cancel);
        // The clear button empties the box and hides itself.
        clear.performClick();
        assertEquals("", box.getText().toString());
        assertFalse(clear.isShown());
    }

    /** Search and retry while offline show the error panel, and the progress goes away again. */
    @Test
    public void searchOfflineHidesTheProgress() {
        Activity search = open(NewHairSearchActivity.class);
        // Keeps the current network info to restore it later; setting null makes the app see no
        // network.
        ConnectivityManager cm = (ConnectivityManager) Phone.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ((EditText) search.findViewById(R.id.et_mycustomer_search)).setText("发片");
        tap(search, R.id.ib_mycustomer_search);
        // Offline, the search shows the error panel instead of leaving the progress up.
        assertTrue(search.findViewById(R.id.mycusstomer_error).isShown());
        assertFalse(search.findViewById(R.id.progress).isShown());
        // Retrying while still offline must not leave the progress showing either.
        tap(search, R.id.btn_refresh);
        assertFalse(search.findViewById(R.id.progress).isShown());
        shadowOf(cm).setActiveNetworkInfo(net);
        tap(search, R.id.btn_refresh);
        rows(grid(search, R.id.ptrg_hairshop), 8, "妙境 真人发接发片 40cm");
    }

    @Test
    public void brandProductsOpenTheirDetail() {
        // detail() waits until the stock label has loaded.
        Activity detail = detail("1001");
        tap(detail, R.id.ib_goodsdetails_pinpaidian);
        Activity brand = Phone.follow(detail, 5000);
        assertEquals("妙境", text(brand, R.id.tv_title));
        AbsListView grid = grid(brand, R.id.ptrgv_pinpai);
        rows(grid, 8, "妙境 真人发接发片 40cm");
        pullUp(grid);
        // This brand's products fit on one page.
        until(null, "暂无更多数据");
        // Position 3 opens a different product's detail.
        grid.performItemClick(null, 3, 0);
        Activity other = Phone.follow(brand, 5000);
        until(other.findViewById(R.id.tv_new_good_name), "妙境 无痕接发 40cm");
    }

    @Test
    public void productDetailShowsTheProduct() {
        Activity detail = detail("1001");
        // Name, price and stock are joined for one assertion.
        assertEquals("妙境 真人发接发片 40cm￥168.0库存24件", text(detail, R.id.tv_new_good_name)
                + text(detail, R.id.tv_new_good_price) + text(detail, R.id.tv_new_good_store));
        // Two image-and-text rows come from the product's description.
        assertEquals(2, ((AdapterView<?>) detail.findViewById(R.id.lv_tuwen)).getCount());
        // Opens the parameters tab, whose labels show brand, length and colours.
        tap(detail, R.id.tv_goodsdetails_canshu);
        assertEquals("妙境40cm自然黑,深棕,酒红", text(detail, R.id.tv_canshu_pinpai)
                + text(detail, R.id.tv_canshu_length) + text(detail, R.id.tv_canshu_color));

        // Tapping the header image of the pager's first page starts the image viewer with index 0.
        tap(((ViewGroup) detail.findViewById(R.id.gooddetails_viewpager)).getChildAt(0), R.id.tuijian_header_img);
        assertEquals(0, next(detail).getIntExtra("image_index", -1));
        // The banner moves to its second page by itself while until() runs the looper.
        until(detail.findViewById(R.id.tv_currentpage), "2");
        tap(((ViewGroup) detail.findViewById(R.id.gooddetails_viewpager)).getChildAt(1), R.id.tuijian_header_img);
        // Launching the viewer with the next intent shows the second of four images.
        assertTrue(Phone.texts(Phone.launch(FareImagePagerActivity.class, next(detail))).contains("2/4"));

        tap(detail, R.id.iv_goodsdetails_goodscar);
        opened(detail, NewMyshopcarActivity.class);
        Activity soldOut = detail("1006");
        // Product 1006 is sold out, so both buy buttons are disabled.
        assertFalse(soldOut.findViewById(R.id.btn_buy_now).isEnabled());
        assertFalse(soldOut.findViewById(R.id.btn_joinin_car).isEnabled());
    }

    @Test
    public void popupAddsToCart() {
        Activity detail = detail("1002");
        ConnectivityManager cm = (ConnectivityManager) Phone.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Offline, confirming the popup toasts the no-network text instead of sending.
        tap(detail, R.id.btn_joinin_car);
        colour(0);
        tap(popup(), R.id.pop_ok);
        until(null, Phone.app().getString(R.string.no_net));
        shadowOf(cm).setActiveNetworkInfo(net);
        tap(detail, R.id.btn_joinin_car);
        colour(1);
        // One tap on add raises the quantity from 1 to 2.
        tap(popup(), R.id.pop_add);
        tap(popup(), R.id.pop_ok);
        until(null, "添加到购物车成功");
        Map<?, ?> row = cartRow("1002");
        // The colour at index 1 is stored as colorId 2, with amount 2.
        assertEquals("2 2", row.get("colorId") + " " + row.get("orderAmount"));
    }

    @Test
    public void popupBuyNowOpensTheOrder() {
        Activity detail = detail("1001");
        // A second detail screen is opened in between; the first screen's popup must still order
        // its own product.
        detail("1004");
        tap(detail, R.id.btn_buy_now);
        colour(0);
        tap(popup(), R.id.pop_add);
        tap(popup(), R.id.pop_ok);
        Activity order = Phone.follow(detail, 5000);
        Intent i = order.getIntent();
        // Product 1001 in its first colour, with colour id 1 and length id 11.
        assertEquals("1001 自然黑 1 11", i.getStringExtra("product_id") + " " + i.getStringExtra("product_color")
                + " " + i.getIntExtra("product_colorid", 0) + " " + i.getIntExtra("product_lengthid", 0));
        // Two of the ¥168.0 product give ¥336.0.
        assertEquals("￥ 336.0", text(order, R.id.tv_buynow_confirm_all_price));
    }

    @Test
    public void popupQuantityStaysWithinOneAndStock() {
        // Opens the popup without idling; the popup is found through the application's latest
        // popup window.
        detail("1002").findViewById(R.id.btn_joinin_car).performClick();
        View pop = popup();
        EditText num = (EditText) pop.findViewById(R.id.pop_num);
        tap(pop, R.id.pop_add);
        assertEquals("您还没有选择颜色", Phone.toast());
        // The colour at index 2 has no stock, so choosing it toasts and confirming toasts again.
        colour(2);
        assertEquals("您所选择的颜色商品已无库存", Phone.toast());
        tap(pop, R.id.pop_ok);
        assertEquals("您所选择的商品已无库存", Phone.toast());
        colour(0);
        // Reducing below 1 is refused.
        tap(pop, R.id.pop_reduce);
        assertEquals("购买数量不能低于1件", Phone.toast());
        // The quantity box clamps typed values to 1 through the colour's stock: 0 becomes 1 and 12
        // becomes 11.
        num.setText("0");
        assertEquals("1", num.getText().toString());
        num.setText("12");
        assertEquals("11", num.getText().toString());
        tap(pop, R.id.pop_add);
        assertEquals("不能超过库存产品数量", Phone.toast());
        // None of the refusals sent an add-to-cart request.
        assertEquals(0, StubServer.requestCount("ShopCartInfo/add"));
    }

    /** A colour whose stock value is empty counts as sold out. */
    @Test
    public void popupColourWithEmptyStockIsSoldOut() {
        // Sets that colour's stock value to an empty string on the stub before the detail loads.
        colours("1002").get(2).put("colorProductStorage", "");
        detail("1002").findViewById(R.id.btn_joinin_car).performClick();
        colour(2);
        assertEquals("您所选择的颜色商品已无库存", Phone.toast());
        tap(popup(), R.id.pop_ok);
        assertEquals("您所选择的商品已无库存", Phone.toast());
    }

    @Test
    public void cartListsOpensAndDeletes() {
        Activity cart = open(NewMyshopcarActivity.class);
        AdapterView<?> list = (AdapterView<?>) cart.findViewById(R.id.lv_shopcar);
        rows(list, 2, "发之韵 卷发发片 60cm");
        // Idling lays the rows out, so they have widths for the drags below.
        shadowOf(Looper.getMainLooper()).idle();
        // Down and up at the same point near the right edge act as a tap and open the second row's
        // product.
        int right = list.getChildAt(1).getWidth() - 20;
        drag(list.getChildAt(1), right, 20, right, 20);
        assertEquals("1001", next(cart).getStringExtra("productID"));
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        // A 280-pixel leftward drag slides the first row's content left to reveal its delete
        // button.
        drag(row, 300, 20, 20, 20);
        assertTrue(row.getChildAt(1).getTranslationX() < 0);
        tap(row, R.id.tv_shopcar_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        rows(list, 1, "妙境 真人发接发片 40cm");
        // The deleted first row was product 1003.
        assertNull(cartRow("1003"));
    }

    /** The second of two deletes sent before the first answer removes its own row. */
    @Test
    public void cartDeletesTwoRowsInARow() {
        Activity cart = open(NewMyshopcarActivity.class);
        AdapterView<?> list = (AdapterView<?>) cart.findViewById(R.id.lv_shopcar);
        rows(list, 2, "发之韵 卷发发片 60cm");
        for (int i = 0; i < 2; i++) {
            // No looper idle runs between the loop's rounds, so the second delete is sent before
            // the first answer arrives.
            click(list, i, R.id.tv_shopcar_delete);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        until(cart.findViewById(R.id.tv_shopcar_no), "购物车还是空的");
        assertEquals(0, list.getAdapter().getCount());
        assertNull(cartRow("1001"));
        assertNull(cartRow("1003"));
    }

    @Test
    public void cartQuantitiesTotalAndCheckout() {
        Phone.loggedIn("100001", "123456");
        // Keeps the controller, so the cart can be paused and resumed around checkout.
        ActivityController<NewMyshopcarActivity> c = Robolectric.buildActivity(NewMyshopcarActivity.class).setup();
        Activity cart = c.get();
        AdapterView<?> list = (AdapterView<?>) cart.findViewById(R.id.lv_shopcar);
        TextView total = (TextView) cart.findViewById(R.id.tv_shop_car_totalmoney);
        rows(list, 2, null);
        // Selecting the first row gives 476.0, two of 238.0.
        click(list, 0, R.id.iv_shopcar_select);
        assertEquals("476.0", "" + total.getText());
        // The first reduce drops it to one; the second is refused.
        click(list, 0, R.id.tv_shopcar_reduce);
        click(list, 0, R.id.tv_shopcar_reduce);
        assertEquals("购买数量不能小于1", Phone.toast());
        // Five adds reach six, 6 × 238.0 = 1428.0; the sixth add is refused.
        for (int i = 0; i < 6; i++) click(list, 0, R.id.tv_shopcar_add);
        assertEquals("不能超过库存产品数量", Phone.toast());
        assertEquals("1428.0", "" + total.getText());
        // Select-all adds the second row's 168.0 (1596.0 − 1428.0).
        tap(cart, R.id.ll_shop_car_selectall);
        assertEquals("1596.0", "" + total.getText());
        // Unselecting the second row brings the total back to 1428.0.
        click(list, 1, R.id.iv_shopcar_select);
        assertEquals("1428.0", "" + total.getText());

        // Checkout, order submitted: back in the cart it reloads and the total starts again from 0.
        tap(cart, R.id.tv_shop_car_ok);
        // Pausing now makes the later resume trigger the cart's reload.
        c.pause();
        Activity order = Phone.follow(cart, 5000);
        // Only the selected row is passed to the order screen.
        assertEquals(1, ((List<?>) order.getIntent().getSerializableExtra("list")).size());
        assertEquals("￥ 1428.0", text(order, R.id.tv_buynow_confirm_all_price));
        // The order screen loads the receiver's name asynchronously.
        until(order.findViewById(R.id.tv_buynow_name), "李明");
        tap(order, R.id.tv_ok);
        Phone.follow(order, 10000);
        // After resume only the unordered row remains, and selecting it gives 168.0.
        c.resume();
        rows(list, 1, null);
        click(list, 0, R.id.iv_shopcar_select);
        assertEquals("168.0", "" + total.getText());
    }

    /** A sold-out colour's quantity box settles at 0; select-all leaves a row without a colour out of the total. */
    @Test
    public void cartRowsSoldOutOrWithoutColour() {
        // Seeds two cart rows for product 1002 under the stub's lock, before the cart loads.
        synchronized (StubServer.data()) {
            List<Object> rows = (List<Object>) StubServer.data().get("cart");
            long[][] idAndColour = {{3, 3}, {4, 9}}; // 浅棕 has no stock; 1002 has no colour 9
            for (long[] added : idAndColour) {
                Map<String, Object> row = new HashMap<String, Object>();
                row.put("id", added[0]);
                row.put("userId", "100001");
                row.put("productId", "1002");
                row.put("colorId", added[1]);
                row.put("orderAmount", 1L);
                rows.add(row);
            }
        }
        Activity cart = open(NewMyshopcarActivity.class);
        AdapterView<?> list = (AdapterView<?>) cart.findViewById(R.id.lv_shopcar);
        // Two original rows plus the two seeded ones.
        rows(list, 4, null);
        click(list, 1, R.id.tv_shopcar_num);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText num = (EditText) dialog.findViewById(R.id.et_buynow_num);
        num.setText("5");
        // Typing 5 into a sold-out colour's quantity box settles at 0.
        assertEquals("0", num.getText().toString());
        dialog.findViewById(R.id.btn_confirm_num).performClick();
        tap(cart, R.id.ll_shop_car_selectall);
        // 644.0 is 476.0 + 168.0, the two original rows only.
        assertEquals("644.0", text(cart, R.id.tv_shop_car_totalmoney));
    }

    // ---- helpers ----

    private static <T extends Activity> T open(Class<T> c) {
        Phone.loggedIn("100001", "123456");
        return Phone.launch(c);
    }

    private static Activity detail(String id) {
        Phone.loggedIn("100001", "123456");
        // flag is passed as false.
        Intent i = new Intent(Phone.app(), NewGoodsDetailsActivity.class).putExtra("productID", id).putExtra("flag", false);
        Activity a = Phone.launch(NewGoodsDetailsActivity.class, i);
        // Waits for the stock label, which shows only after the product has loaded.
        until(a.findViewById(R.id.tv_new_good_store), "库存");
        return a;
    }

    private static Map<?, ?> cartRow(String productId) {
        synchronized (StubServer.data()) {
            for (Map<?, ?> r : (List<Map<?, ?>>) StubServer.data().get("cart")) {
                // Compares through String.valueOf, since seeded rows and stub rows may hold the id
                // as a number or a string.
                if (productId.equals(String.valueOf(r.get("productId")))) return r;
            }
        }
        return null;
    }

    private static List<Map<String, Object>> colours(String productId) {
        for (Map<?, ?> p : (List<Map<?, ?>>) StubServer.data().get("products")) {
            if (productId.equals(p.get("productId"))) return (List<Map<String, Object>>) p.get("productColor");
        }
        return null;
    }

    private static View popup() {
        // The popup is found through the application's latest popup window, not through the
        // activity.
        return shadowOf(Phone.app()).getLatestPopupWindow().getContentView();
    }

    private static void colour(int i) {
        click((AdapterView<?>) popup().findViewById(R.id.gv_adapter), i, R.id.tv_flag);
    }

    private static void click(AdapterView<?> list, int row, int id) {
        // Builds a new row view from the adapter instead of using a laid-out child, so it works
        // for rows not laid out; the listeners are bound to the row's position.
        list.getAdapter().getView(row, null, list).findViewById(id).performClick();
    }

    private static void tap(Object a, int id) {
        (a instanceof View ? ((View) a).findViewById(id) : ((Activity) a).findViewById(id)).performClick();
    }

    private static void opened(Activity a, Class<?> c) {
        assertEquals(c.getName(), next(a).getComponent().getClassName());
    }

    private static Intent next(Activity a) {
        // Consumes the next started intent, so a second call sees the one after it.
        return shadowOf(a).getNextStartedActivity();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static AbsListView grid(Activity a, int id) {
        return (AbsListView) ((PullToRefreshBase<?>) a.findViewById(id)).getRefreshableView();
    }

    /** Waits for the list's row count and (unless null) the name in its first row. */
    private static void rows(final AdapterView<?> list, final int count, final String first) {
        Phone.until(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for both the row count and the list being shown.
                if (list.getAdapter().getCount() != count || !list.isShown()) return false;
                View row = list.getAdapter().getView(0, null, list);
                View name = row.findViewById(R.id.tv_hairshop_goods_name);
                // Shop grids and cart rows keep the product name under different ids.
                if (name == null) name = row.findViewById(R.id.tv_shopcar_name);
                return first == null || first.equals(((TextView) name).getText().toString());
            }
        }, 10000);
    }

    /** Waits until the view is shown with a text (for null: a toast) that starts with s. */
    private static void until(final View v, final String s) {
        Phone.until(new Callable<Boolean>() {
            public Boolean call() {
                // A hidden view counts as empty text, and a missing toast as null.
                String t = v == null ? Phone.toast() : v.isShown() ? ((TextView) v).getText().toString() : "";
                return t != null && t.startsWith(s);
            }
        }, 10000);
    }

    private static void pullUp(AbsListView list) {
        // Scrolls to the last item and idles before dragging the pull-to-refresh wrapper up from y
        // 400 to 50.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        drag((View) list.getParent(), 100, 400, 100, 50);
    }

    private static void drag(View v, int x0, int y0, int x1, int y1) {
        long t = SystemClock.uptimeMillis();
        int[] acts = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int k = 0; k < 4; k++) {
            // f = min(k, 2) gives steps 0, 1, 2, 2 of two, 50 ms apart: down at the start, moves
            // halfway and to the end, up at the end; for x 300 to 20 that is 300, 160, 20, 20.
            int f = Math.min(k, 2);
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 50, acts[k], x0 + (x1 - x0) * f / 2, y0 + (y1 - y0) * f / 2, 0));
        }
    }
}
