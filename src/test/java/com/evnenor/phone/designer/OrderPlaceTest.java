package com.evnenor.phone.designer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evnenor.phone.designer.buyhair.AddAddressActivity;
import com.evnenor.phone.designer.buyhair.BillDetailActivity;
import com.evnenor.phone.designer.buyhair.EditAddressActivity;
import com.evnenor.phone.designer.buyhair.FapiaoActivity;
import com.evnenor.phone.designer.buyhair.NewBuyNowActivity;
import com.evnenor.phone.designer.buyhair.ShopCarManagerAddressActivity;
import com.evnenor.phone.designer.domain.ShangPinDetailBean;
import com.evnenor.soku.acdemician.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import kankan.wheel.widget.WheelView;
import stubserver.StubServer;

/** Placing an order: the order screen, the invoice, the delivery addresses. */
@RunWith(RobolectricTestRunner.class)
public class OrderPlaceTest {

    @Before
    public void setUp() {
        Phone.boot();
        StartTest.logIn();
    }

    /** Buy now from the spec popup: item, total, default address, note (28 max), order placed and opened. */
    @Test
    public void buyNowPlacesOrderAndOpensIt() {
        NewBuyNowActivity buy = buyNow();
        String t = Phone.texts(buy);
        assertTrue(t, t.contains("妙境 真人发接发片 40cm") && t.contains("颜色分类：深棕") && t.contains("x 2") && t.contains("￥ 336.0"));
        EditText note = (EditText) buy.findViewById(R.id.et_buynow_buysayer);
        note.setText(new String(new char[28]).replace('\0', '快'));
        note.setSelection(28);
        note.getText().insert(28, "货");
        assertEquals("你输入的字数已经超过了限制！", Phone.toast());
        assertEquals(28, note.length());
        buy.findViewById(R.id.tv_ok).performClick();
        Activity bill = Phone.follow(buy, 10000);
        assertTrue(bill instanceof BillDetailActivity && buy.isFinishing());
        Map<String, Object> o = newestOrder();
        assertEquals(o.get("orderId"), bill.getIntent().getStringExtra("orderId"));
        assertEquals(0, ((Number) o.get("status")).intValue());
        assertEquals(0, ((Number) o.get("invoice")).intValue());
        assertEquals("北京市 北京市 朝阳区-建国路88号现代城1号楼1201", o.get("address"));
        assertEquals(28, o.get("message").toString().length());
        assertEquals(2, ((Number) product(o, 0).get("productAmount")).intValue());
    }

    /** From the cart: each item is shown and sent as its own set of product parts. */
    @Test
    public void cartItemsEachGoIntoTheOrder() {
        ArrayList<ShangPinDetailBean> items = new ArrayList<ShangPinDetailBean>();
        items.add(new ShangPinDetailBean("1001", null, "妙境 真人发接发片 40cm", "自然黑", 1, 11, "168.0", 1, "", 4));
        items.add(new ShangPinDetailBean("1002", null, "丝语 无痕接发 50cm", "深棕", 2, 12, "98.0", 3, "", 14));
        Bundle b = new Bundle();
        b.putInt("from_where", 2);
        b.putSerializable("list", items);
        NewBuyNowActivity buy = launchBuy(new Intent(Phone.app(), NewBuyNowActivity.class).putExtras(b));
        String t = Phone.texts(buy);
        assertTrue(t, t.contains("丝语 无痕接发 50cm") && t.contains("x 3") && t.contains("￥ 462.0"));
        buy.findViewById(R.id.tv_ok).performClick();
        Phone.follow(buy, 10000);
        Map<String, Object> o = newestOrder();
        assertEquals(2, ((Number) o.get("type")).intValue());
        assertEquals("1002", String.valueOf(product(o, 1).get("productInfoId")));
        assertEquals(3, ((Number) product(o, 1).get("productAmount")).intValue());
        assertEquals(2, ((Number) product(o, 1).get("colorId")).intValue());
    }

    @Test
    public void orderWithoutAddressIsRefused() {
        for (Iterator<Map<String, Object>> it = list("addresses").iterator(); it.hasNext(); ) {
            if ("100001".equals(it.next().get("userId"))) it.remove();
        }
        NewBuyNowActivity buy = Phone.launch(NewBuyNowActivity.class, popupIntent());
        waitToast("请设置收货地址");
        buy.findViewById(R.id.tv_ok).performClick();
        assertEquals("请选择收货地址", Phone.toast());
        assertEquals(0, StubServer.requestCount("OrderInfo/addOrder"));
        assertNull(shadowOf(buy).getNextStartedActivity());
    }

    /** The invoice: incomplete input refused, the choice shown on the order screen and sent with the order. */
    @Test
    public void invoiceChoiceIsShownAndSent() {
        NewBuyNowActivity buy = buyNow();
        buy.findViewById(R.id.rl_buynow_fapiao).performClick();
        Activity fp = Phone.follow(buy, 5000);
        fp.findViewById(R.id.tv_fapiao_yes).performClick();
        fp.findViewById(R.id.tv_right).performClick();
        assertEquals("发票抬头不能为空", Phone.toast());
        ((EditText) fp.findViewById(R.id.et_fapiao)).setText("星光美发");
        fp.findViewById(R.id.tv_right).performClick();
        assertEquals("发票内容必须选择一项", Phone.toast());
        fp.findViewById(R.id.bangong).performClick();
        String content = ((TextView) fp.findViewById(R.id.bangong)).getText().toString().trim();
        fp.findViewById(R.id.tv_right).performClick();
        handBack(buy, fp, 1010);
        String t = Phone.texts(buy);
        assertTrue(t, t.contains("星光美发") && t.contains(content));
        buy.findViewById(R.id.tv_ok).performClick();
        Phone.follow(buy, 10000);
        Map<String, Object> o = newestOrder();
        assertEquals(1, ((Number) o.get("invoice")).intValue());
        assertEquals(content, o.get("invoiceContent"));
    }

    /** The address list from the order screen: set default, delete, and the chosen address handed back. */
    @Test
    public void addressListSetsDefaultDeletesAndHandsChoiceBack() {
        Map<String, Object> third = new HashMap<String, Object>(find(2));
        third.put("id", 9);
        list("addresses").add(third);
        NewBuyNowActivity buy = buyNow();
        buy.findViewById(R.id.ll_buynow_address).performClick();
        final Activity scm = Phone.follow(buy, 5000);
        ListView lv = rows(scm, 3);
        lv.getChildAt(1).findViewById(R.id.tv_default).performClick();
        confirm();
        waitToast("设为默认地址成功");
        assertEquals(1, ((Number) find(2).get("defStatus")).intValue());
        assertEquals(0, ((Number) find(1).get("defStatus")).intValue());
        lv.getChildAt(2).findViewById(R.id.iv_delete).performClick();
        confirm();
        waitToast("地址删除成功");
        assertNull(find(9));
        lv = rows(scm, 2);
        lv.performItemClick(lv.getChildAt(1), 1, 0);
        handBack(buy, scm, 102);
        assertTrue(Phone.texts(buy).contains("收货地址：上海市 上海市 徐汇区-漕溪北路398号汇智大厦8层"));
    }

    /** A new address: area from the three wheels, saved as the default, listed afterwards. */
    @Test
    public void addAddressPicksAreaAndSaves() {
        Activity scm = Phone.launch(ShopCarManagerAddressActivity.class);
        rows(scm, 2);
        scm.findViewById(R.id.btn_right1).performClick();
        Activity add = Phone.follow(scm, 5000);
        add.findViewById(R.id.tv_add_address_area).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((WheelView) d.findViewById(R.id.id_province)).setCurrentItem(2);
        ((WheelView) d.findViewById(R.id.id_city)).setCurrentItem(1);
        ((WheelView) d.findViewById(R.id.id_district)).setCurrentItem(2);
        d.findViewById(R.id.tv_confirm).performClick();
        assertEquals("广东省 深圳市 南山区", ((TextView) add.findViewById(R.id.tv_add_address_area)).getText().toString());
        fill(add, R.id.et_address_name, "张伟", R.id.et_address_phone, "15912345678", R.id.et_address_address, "科技园南路18号");
        add.findViewById(R.id.ll_add_address_defult).performClick();
        add.findViewById(R.id.tv_right).performClick();
        handBack(scm, add, 101);
        rows(scm, 3);
        Map<String, Object> a = find(4);
        assertEquals("广东省 深圳市 南山区-科技园南路18号", a.get("useraddress"));
        assertEquals(1, ((Number) a.get("defStatus")).intValue());
        assertEquals(0, ((Number) find(1).get("defStatus")).intValue());
    }

    /** Editing an address from the list saves it; the edit screen's delete removes it. */
    @Test
    public void editAddressSavesAndDeletes() {
        Activity scm = Phone.launch(ShopCarManagerAddressActivity.class);
        rows(scm, 2).getChildAt(1).findViewById(R.id.iv_edit).performClick();
        Activity edit = Phone.follow(scm, 5000);
        assertEquals("上海市 上海市 徐汇区", ((TextView) edit.findViewById(R.id.tv_addaddress_area)).getText().toString());
        assertEquals("漕溪北路398号汇智大厦8层", ((TextView) edit.findViewById(R.id.et_addaddress_address)).getText().toString());
        fill(edit, R.id.et_addaddress_address, "漕溪北路400号");
        edit.findViewById(R.id.tv_right).performClick();
        handBack(scm, edit, 1011);
        assertEquals("上海市 上海市 徐汇区-漕溪北路400号", find(2).get("useraddress"));
        rows(scm, 2).getChildAt(1).findViewById(R.id.iv_edit).performClick();
        edit = Phone.follow(scm, 5000);
        edit.findViewById(R.id.btn_edit_address_delete).performClick();
        confirm();
        handBack(scm, edit, 1111);
        assertNull(find(2));
        rows(scm, 1);
    }

    /** The address checks on save, new and edited, each with its toast; nothing is sent. */
    @Test
    public void addressInputChecksRefuseWithToasts() {
        Activity add = Phone.launch(AddAddressActivity.class);
        String[][] cases = {
                {"", "", "", "", "收货地址的区域不能为空"},
                {"北京市 北京市 东城区", "李", "", "东长安街1号", "收货人姓名手机以及详细地址三项均为必填项"},
                {"北京市 北京市 东城区", "李雷", "12345678901", "东长安街1号", "请输入正确的手机号码"},
                {"北京市 北京市 东城区", "李", "13512345678", "东长安街1号", "姓名长度在2——10位以内"},
                {"北京市 北京市 东城区", "李雷", "13512345678", "东长安街", "详细地址长度在6——22位以内"}};
        for (String[] c : cases) {
            ((TextView) add.findViewById(R.id.tv_add_address_area)).setText(c[0]);
            fill(add, R.id.et_address_name, c[1], R.id.et_address_phone, c[2], R.id.et_address_address, c[3]);
            add.findViewById(R.id.tv_right).performClick();
            assertEquals(c[4], Phone.toast());
        }
        Activity edit = Phone.launch(EditAddressActivity.class, new Intent(Phone.app(), EditAddressActivity.class)
                .putExtra("id", 1).putExtra("user_name", "李").putExtra("user_phone", "13800138000")
                .putExtra("user_address", "北京市 北京市 朝阳区-建国路-"));
        edit.findViewById(R.id.tv_right).performClick();
        assertEquals("姓名长度在2—10位以内", Phone.toast());
        fill(edit, R.id.et_addaddress_name, "李明", R.id.et_addaddress_phone, "1380013800");
        edit.findViewById(R.id.tv_right).performClick();
        assertEquals("请输入正确的手机号码", Phone.toast());
        fill(edit, R.id.et_addaddress_phone, "13800138000");
        edit.findViewById(R.id.tv_right).performClick();
        assertEquals("详细地址长度在6—22位以内", Phone.toast());
        assertEquals(0, StubServer.requestCount("UserAddress/add") + StubServer.requestCount("UserAddress/edit"));
    }

    // ---- helpers ----

    private static Intent popupIntent() {
        Bundle b = new Bundle();
        b.putString("product_pic", "http://img.server.example/img/product1001_1.png");
        b.putString("product_name", "妙境 真人发接发片 40cm");
        b.putString("product_color", "深棕");
        b.putFloat("product_price", 168.0f);
        b.putString("product_num", "2");
        b.putInt("product_storage", 7);
        b.putString("product_id", "1001");
        b.putInt("product_colorid", 2);
        b.putInt("product_lengthid", 11);
        b.putInt("from_where", 1);
        return new Intent(Phone.app(), NewBuyNowActivity.class).putExtras(b);
    }

    private static NewBuyNowActivity buyNow() {
        return launchBuy(popupIntent());
    }

    /** Launches the order screen and waits for its delivery address. */
    private static NewBuyNowActivity launchBuy(Intent i) {
        final NewBuyNowActivity buy = Phone.launch(NewBuyNowActivity.class, i);
        Phone.until(new Callable<Boolean>() {
            public Boolean call() {
                return Phone.texts(buy).contains("建国路88号");
            }
        }, 10000);
        return buy;
    }

    /** Waits for the screen's address list to show n rows. */
    private static ListView rows(Activity scm, final int n) {
        final ListView lv = (ListView) scm.findViewById(R.id.lv_manageraddress);
        Phone.until(new Callable<Boolean>() {
            public Boolean call() {
                return lv.getAdapter() != null && lv.getAdapter().getCount() == n && lv.getChildCount() == n;
            }
        }, 10000);
        return lv;
    }

    /** Waits until the child has finished with the result code, then hands its result to the parent. */
    private static void handBack(Activity parent, final Activity child, int code) {
        Phone.until(new Callable<Boolean>() {
            public Boolean call() {
                return child.isFinishing();
            }
        }, 10000);
        assertEquals(code, shadowOf(child).getResultCode());
        shadowOf(parent).receiveResult(child.getIntent(), code, shadowOf(child).getResultIntent());
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static void waitToast(final String text) {
        Phone.until(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(Phone.toast());
            }
        }, 10000);
    }

    private static void fill(Activity a, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) a.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(String name) {
        return (List<Map<String, Object>>) StubServer.data().get(name);
    }

    private static Map<String, Object> find(int addressId) {
        for (Map<String, Object> a : list("addresses")) {
            if (((Number) a.get("id")).intValue() == addressId) return a;
        }
        return null;
    }

    private static Map<String, Object> newestOrder() {
        List<Map<String, Object>> orders = list("orders");
        return orders.get(orders.size() - 1);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> product(Map<String, Object> order, int i) {
        return ((List<Map<String, Object>>) order.get("products")).get(i);
    }
}
