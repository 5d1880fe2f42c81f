package com.evnenor.phone.designer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evnenor.phone.designer.activity.FareImagePagerActivity;
import com.evnenor.phone.designer.activity.MainActivity;
import com.evnenor.phone.designer.buyhair.NewBuyNowActivity;
import com.evnenor.phone.designer.buyhair.NewGoodsDetailsActivity;
import com.evnenor.phone.designer.buyhair.NewHairSearchActivity;
import com.evnenor.phone.designer.buyhair.NewMyHairshopActivity;
import com.evnenor.phone.designer.buyhair.NewMyshopcarActivity;
import com.evnenor.phone.designer.buyhair.PinPaiActivity;
import com.evnenor.phone.designer.domain.ShangPinDetailBean;
import com.evnenor.phone.designer.utils.CacheUitls;
import com.evnenor.soku.acdemician.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** The hair shop: product lists, search, brand, product detail, the spec popup and the cart. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    @Before
    public void setUp() {
        Phone.boot();
    }

    /** From the home's hair-shop row: sorted by sales, by price down and up; pull up pages to the end, pull down reloads. */
    @Test
    public void productGridSortsAndPages() {
        MainActivity main = StartTest.logIn();
        main.findViewById(R.id.ll_designer_hairshop).performClick();
        Activity shop = Phone.follow(main, 10000);
        assertTrue(shop instanceof NewMyHairshopActivity);
        PullToRefreshBase<?> ptr = (PullToRefreshBase<?>) shop.findViewById(R.id.ptrgv_myhairshop);
        AbsListView grid = (AbsListView) ptr.getRefreshableView();
        waitFirst(grid, "丝语 真人发接发片 50cm", 8);
        shop.findViewById(R.id.ll_text_jiage).performClick();
        waitFirst(grid, "妙境 头顶补发块 40cm", 8);
        shop.findViewById(R.id.ll_text_jiage).performClick();
        waitFirst(grid, "妙境 刘海发片 40cm", 8);
        pullUp(ptr);
        waitFirst(grid, "妙境 刘海发片 40cm", 16);
        pullUp(ptr);
        waitFirst(grid, "妙境 刘海发片 40cm", 24);
        pullUp(ptr);
        waitToast("暂无更多数据");
        assertEquals(5, StubServer.requestCount("ProductInfo/findProducts"));
        ptr.setRefreshing();
        waitFirst(grid, "妙境 刘海发片 40cm", 8);
        grid.performItemClick(null, 1, 0);
        assertEquals("1012", next(shop).getExtras().getString("productID"));
        shop.findViewById(R.id.btn_right1).performClick();
        assertEquals(NewHairSearchActivity.class.getName(), next(shop).getComponent().getClassName());
        shop.findViewById(R.id.btn_right2).performClick();
        assertEquals(NewMyshopcarActivity.class.getName(), next(shop).getComponent().getClassName());
    }

    /** A refused load shows the error panel; its retry button loads again. */
    @Test
    public void retryButtonReloads() {
        Phone.loggedIn("999999", "123456");
        Activity shop = Phone.launch(NewMyHairshopActivity.class);
        View error = shop.findViewById(R.id.myhairshop_error);
        waitVisible(error);
        CacheUitls.putString(shop, "zxs_id", "100001");
        error.findViewById(R.id.btn_refresh).performClick();
        AbsListView grid = (AbsListView) ((PullToRefreshBase<?>) shop.findViewById(R.id.ptrgv_myhairshop)).getRefreshableView();
        waitFirst(grid, "丝语 真人发接发片 50cm", 8);
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void searchRefusesEmptyKeyword() {
        Phone.loggedIn("100001", "123456");
        Activity search = Phone.launch(NewHairSearchActivity.class);
        search.findViewById(R.id.ib_mycustomer_search).performClick();
        assertEquals("查询数据不能为空", Phone.toast());
        assertEquals(0, StubServer.requestCount("ProductInfo/findProducts"));
    }

    /** Results page by page, "none" for an unknown word, and the clear button. */
    @Test
    public void searchFindsPagesAndClears() {
        Phone.loggedIn("100001", "123456");
        Activity search = Phone.launch(NewHairSearchActivity.class);
        EditText box = (EditText) search.findViewById(R.id.et_mycustomer_search);
        PullToRefreshBase<?> ptr = (PullToRefreshBase<?>) search.findViewById(R.id.ptrg_hairshop);
        AbsListView grid = (AbsListView) ptr.getRefreshableView();
        box.setText("发片");
        search.findViewById(R.id.ib_mycustomer_search).performClick();
        waitFirst(grid, "妙境 真人发接发片 40cm", 8);
        pullUp(ptr);
        waitFirst(grid, "妙境 真人发接发片 40cm", 15);
        pullUp(ptr);
        waitToast("暂无更多数据");
        box.setText("烫发器");
        search.findViewById(R.id.ib_mycustomer_search).performClick();
        waitVisible(search.findViewById(R.id.tv_mycustomer_no));
        assertEquals(View.GONE, ptr.getVisibility());
        View clear = search.findViewById(R.id.iv_mycusstomer_cancel);
        clear.performClick();
        assertEquals("", box.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
    }

    /** The detail's brand icon opens the brand's products; one of them opens its own detail. */
    @Test
    public void brandProductsOpenTheirDetail() {
        Activity detail = detail("1001");
        detail.findViewById(R.id.ib_goodsdetails_pinpaidian).performClick();
        Activity brand = Phone.follow(detail, 5000);
        assertTrue(brand instanceof PinPaiActivity);
        assertEquals("妙境", ((TextView) brand.findViewById(R.id.tv_title)).getText().toString());
        PullToRefreshBase<?> ptr = (PullToRefreshBase<?>) brand.findViewById(R.id.ptrgv_pinpai);
        AbsListView grid = (AbsListView) ptr.getRefreshableView();
        waitFirst(grid, "妙境 真人发接发片 40cm", 8);
        pullUp(ptr);
        waitToast("暂无更多数据");
        grid.performItemClick(null, 3, 0);
        Activity other = Phone.follow(brand, 5000);
        waitText(other, R.id.tv_new_good_name, "妙境 无痕接发 40cm");
        assertTrue(other.getIntent().getExtras().getBoolean("flag"));
    }

    /** Images, name, price, stock, the text-and-picture list, the parameters; the image viewer and the cart icon. */
    @Test
    public void productDetailShowsTheProduct() {
        Activity detail = detail("1001");
        assertEquals("￥168.0", text(detail, R.id.tv_new_good_price));
        assertEquals("库存24件", text(detail, R.id.tv_new_good_store));
        assertEquals("/4", text(detail, R.id.tv_totalpage));
        ListView tuwen = (ListView) detail.findViewById(R.id.lv_tuwen);
        assertEquals(2, tuwen.getAdapter().getCount());
        detail.findViewById(R.id.tv_goodsdetails_canshu).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_canshu).getVisibility());
        assertEquals("妙境", text(detail, R.id.tv_canshu_pinpai));
        assertEquals("40cm", text(detail, R.id.tv_canshu_length));
        assertEquals("自然黑,深棕,酒红", text(detail, R.id.tv_canshu_color));
        assertTrue(detail.findViewById(R.id.btn_buy_now).isEnabled());

        waitText(detail, R.id.tv_currentpage, "2");
        ViewGroup pager = (ViewGroup) detail.findViewById(R.id.gooddetails_viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View img = pager.getChildAt(i).findViewById(R.id.tuijian_header_img);
            if (img.hasOnClickListeners()) img.performClick();
        }
        Intent viewer = next(detail);
        assertEquals(4, viewer.getStringArrayExtra("image_urls").length);
        assertEquals(1, viewer.getIntExtra("image_index", -1));
        Activity pages = Phone.launch(FareImagePagerActivity.class, viewer);
        assertTrue(Phone.texts(pages).contains("2/4"));

        detail.findViewById(R.id.iv_goodsdetails_goodscar).performClick();
        assertEquals(NewMyshopcarActivity.class.getName(), next(detail).getComponent().getClassName());
    }

    @Test
    public void soldOutProductCannotBeBought() {
        Activity detail = detail("1006");
        assertEquals("库存0件", text(detail, R.id.tv_new_good_store));
        assertFalse(detail.findViewById(R.id.btn_buy_now).isEnabled());
        assertFalse(detail.findViewById(R.id.btn_joinin_car).isEnabled());
    }

    /** Chosen colour and quantity go into the server's cart. */
    @Test
    public void popupAddsToCart() {
        Activity detail = detail("1002");
        detail.findViewById(R.id.btn_joinin_car).performClick();
        View pop = popup();
        colour(pop, 1);
        assertEquals("深棕", ((TextView) pop.findViewById(R.id.tv_adapter_grid_color)).getText().toString());
        pop.findViewById(R.id.pop_add).performClick();
        pop.findViewById(R.id.pop_ok).performClick();
        waitToast("添加到购物车成功");
        Map<String, Object> row = cartRow("1002");
        assertEquals(2, ((Number) row.get("colorId")).intValue());
        assertEquals(2, ((Number) row.get("orderAmount")).intValue());
    }

    /** Buy now opens the order screen with the product, colour and quantity chosen. */
    @Test
    public void popupBuyNowOpensTheOrder() {
        Activity detail = detail("1001");
        detail.findViewById(R.id.btn_buy_now).performClick();
        View pop = popup();
        colour(pop, 0);
        pop.findViewById(R.id.pop_add).performClick();
        pop.findViewById(R.id.pop_ok).performClick();
        Activity order = Phone.follow(detail, 5000);
        assertTrue(order instanceof NewBuyNowActivity);
        Bundle b = order.getIntent().getExtras();
        assertEquals("1001", b.getString("product_id"));
        assertEquals("自然黑", b.getString("product_color"));
        assertEquals(1, b.getInt("product_colorid"));
        assertEquals(11, b.getInt("product_lengthid"));
        assertEquals("￥ 336.0", text(order, R.id.tv_buynow_confirm_all_price));
    }

    /** The popup's quantity stays within 1 and the chosen colour's stock; a sold-out colour cannot be taken. */
    @Test
    public void popupQuantityStaysWithinOneAndStock() {
        Activity detail = detail("1002");
        detail.findViewById(R.id.btn_joinin_car).performClick();
        View pop = popup();
        EditText num = (EditText) pop.findViewById(R.id.pop_num);
        pop.findViewById(R.id.pop_add).performClick();
        assertEquals("您还没有选择颜色", Phone.toast());
        colour(pop, 2);
        assertEquals("您所选择的颜色商品已无库存", Phone.toast());
        pop.findViewById(R.id.pop_ok).performClick();
        assertEquals("您所选择的商品已无库存", Phone.toast());
        colour(pop, 0);
        assertEquals("1", num.getText().toString());
        pop.findViewById(R.id.pop_reduce).performClick();
        assertEquals("购买数量不能低于1件", Phone.toast());
        num.setText("12");
        assertEquals("11", num.getText().toString());
        pop.findViewById(R.id.pop_add).performClick();
        assertEquals("不能超过库存产品数量", Phone.toast());
        assertEquals("11", num.getText().toString());
        pop.findViewById(R.id.pop_reduce).performClick();
        assertEquals("10", num.getText().toString());
        assertEquals(0, StubServer.requestCount("ShopCartInfo/add"));
    }

    /** The cart lists the server's rows; a row opens its product; a swiped row is deleted on the server. */
    @Test
    public void cartListsOpensAndDeletes() {
        Phone.loggedIn("100001", "123456");
        Activity cart = Phone.launch(NewMyshopcarActivity.class);
        ListView list = (ListView) cart.findViewById(R.id.lv_shopcar);
        waitCount(list, 2);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(0);
        assertTrue(Phone.texts(row).contains("发之韵 卷发发片 60cm"));
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("1001", next(cart).getStringExtra("productID"));
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 20, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 20, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 20, 20, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 20, 20, 0));
        View surface = ((ViewGroup) row).getChildAt(1);
        assertTrue(surface.getTranslationX() < 0);
        row.findViewById(R.id.tv_shopcar_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitGone("1003");
        waitCount(list, 1);
    }

    /** Rows and all selected, quantities within 1 and the stock, the total kept; checkout takes the selected rows. */
    @Test
    public void cartSelectionQuantitiesTotalAndCheckout() {
        Phone.loggedIn("100001", "123456");
        ActivityController<NewMyshopcarActivity> c = Robolectric.buildActivity(NewMyshopcarActivity.class).setup();
        Activity cart = c.get();
        ListView list = (ListView) cart.findViewById(R.id.lv_shopcar);
        waitCount(list, 2);
        click(list, 0, R.id.iv_shopcar_select);
        assertEquals("476.0", text(cart, R.id.tv_shop_car_totalmoney));
        click(list, 0, R.id.tv_shopcar_reduce);
        assertEquals("238.0", text(cart, R.id.tv_shop_car_totalmoney));
        click(list, 0, R.id.tv_shopcar_reduce);
        assertEquals("购买数量不能小于1", Phone.toast());
        for (int i = 0; i < 6; i++) click(list, 0, R.id.tv_shopcar_add);
        assertEquals("不能超过库存产品数量", Phone.toast());
        assertEquals("1428.0", text(cart, R.id.tv_shop_car_totalmoney));
        cart.findViewById(R.id.ll_shop_car_selectall).performClick();
        assertEquals("1596.0", text(cart, R.id.tv_shop_car_totalmoney));
        click(list, 1, R.id.tv_shopcar_num);
        View dlg = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dlg.findViewById(R.id.et_buynow_num)).setText("9");
        assertEquals("4", ((EditText) dlg.findViewById(R.id.et_buynow_num)).getText().toString());
        dlg.findViewById(R.id.btn_confirm_num).performClick();
        assertEquals("2100.0", text(cart, R.id.tv_shop_car_totalmoney));
        click(list, 1, R.id.iv_shopcar_select);
        assertEquals("1428.0", text(cart, R.id.tv_shop_car_totalmoney));

        cart.findViewById(R.id.tv_shop_car_ok).performClick();
        c.pause();
        Activity order = Phone.follow(cart, 5000);
        @SuppressWarnings("unchecked")
        List<ShangPinDetailBean> items = (List<ShangPinDetailBean>) order.getIntent().getSerializableExtra("list");
        assertEquals(1, items.size());
        assertEquals(6, items.get(0).getSpNumber());
        assertEquals("￥ 1428.0", text(order, R.id.tv_buynow_confirm_all_price));
        waitText(order, R.id.tv_buynow_name, "李明");
        order.findViewById(R.id.tv_ok).performClick();
        waitGone("1003");
        c.resume();
        waitCount(list, 1);
        assertEquals("0.0", text(cart, R.id.tv_shop_car_totalmoney));
        click(list, 0, R.id.iv_shopcar_select);
        assertEquals("168.0", text(cart, R.id.tv_shop_car_totalmoney));
    }

    // ---- helpers ----

    private static Activity detail(String id) {
        Phone.loggedIn("100001", "123456");
        Intent i = new Intent(Phone.app(), NewGoodsDetailsActivity.class);
        Bundle b = new Bundle();
        b.putString("productID", id);
        b.putBoolean("flag", false);
        i.putExtras(b);
        Activity a = Phone.launch(NewGoodsDetailsActivity.class, i);
        waitText(a, R.id.tv_new_good_name, (String) product(id).get("productName"));
        return a;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> product(String id) {
        for (Map<String, Object> p : (List<Map<String, Object>>) StubServer.data().get("products")) {
            if (id.equals(p.get("productId"))) return p;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> cartRow(String productId) {
        synchronized (StubServer.data()) {
            for (Map<String, Object> r : (List<Map<String, Object>>) StubServer.data().get("cart")) {
                if (productId.equals(String.valueOf(r.get("productId")))) return r;
            }
        }
        return null;
    }

    private static View popup() {
        return shadowOf(Phone.app()).getLatestPopupWindow().getContentView();
    }

    private static void colour(View pop, int i) {
        AdapterView<?> g = (AdapterView<?>) pop.findViewById(R.id.gv_adapter);
        g.getAdapter().getView(i, null, g).findViewById(R.id.tv_flag).performClick();
    }

    private static void click(AdapterView<?> list, int row, int id) {
        list.getAdapter().getView(row, null, list).findViewById(id).performClick();
    }

    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String nameAt(AdapterView<?> grid, int i) {
        return ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_hairshop_goods_name)).getText().toString();
    }

    private static void waitFirst(final AdapterView<?> grid, final String name, final int count) {
        Phone.until(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() == count && name.equals(nameAt(grid, 0));
            }
        }, 10000);
    }

    private static void waitCount(final AdapterView<?> list, final int count) {
        Phone.until(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == count && list.getVisibility() == View.VISIBLE;
            }
        }, 10000);
    }

    private static void waitText(final Activity a, final int id, final String s) {
        Phone.until(new Callable<Boolean>() {
            public Boolean call() {
                return s.equals(text(a, id));
            }
        }, 10000);
    }

    private static void waitGone(final String productId) {
        Phone.until(new Callable<Boolean>() {
            public Boolean call() {
                return cartRow(productId) == null;
            }
        }, 10000);
    }

    private static void waitVisible(final View v) {
        Phone.until(new Callable<Boolean>() {
            public Boolean call() {
                return v.getVisibility() == View.VISIBLE;
            }
        }, 10000);
    }

    private static void waitToast(final String s) {
        Phone.until(new Callable<Boolean>() {
            public Boolean call() {
                return s.equals(Phone.toast());
            }
        }, 10000);
    }

    /** Scrolls the list to its end and drags up past the pull threshold. */
    private static void pullUp(PullToRefreshBase<?> ptr) {
        AbsListView list = (AbsListView) ptr.getRefreshableView();
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 50, 0));
    }
}
