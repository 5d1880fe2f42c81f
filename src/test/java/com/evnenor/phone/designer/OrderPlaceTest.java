/*
 * Robolectric tests that drive the order-placing screens and check the results against
 * StubServer's in-memory data. Each test boots the app, logs in, opens NewBuyNowActivity or an
 * address screen, and clicks views by id. It then checks the screen texts and toasts, and also the
 * maps StubServer keeps under "orders" and "addresses". Phone.follow picks up each child screen.
 * handBack waits for the child to finish and passes its result to the parent with receiveResult.
 * The helpers at the end read StubServer.data() directly, so the assertions see the server's state
 * rather than only what the UI shows.
 */
package com.evnenor.phone.designer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evnenor.phone.designer.buyhair.AddAddressActivity;
import com.evnenor.phone.designer.buyhair.BillDetailActivity;
import com.evnenor.phone.designer.buyhair.EditAddressActivity;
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
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import kankan.wheel.widget.WheelView;
import stubserver.StubServer;

/** Placing an order: the order screen, the invoice, the delivery addresses. */
@RunWith(RobolectricTestRunner.class)
public class OrderPlaceTest {

    /**
     * Every test starts from a booted app with a logged-in user; the address tests below expect
     * the stub to hold two addresses then, with ids 1 and 2.
     */
    @Before
    public void setUp() {
        Phone.boot();
        StartTest.logIn();
    }

    /** Buy now from the popup: item, total, default address, note (28 max); the order placed and opened. */
    @Test
    public void buyNowPlacesOrderAndOpensIt() {
        // launchBuy returns only once the default address text has loaded, so a tap on OK has an
        // address to send.
        NewBuyNowActivity buy = launchBuy(popupIntent());
        String t = Phone.texts(buy);
        // The total 336.0 is the price 168.0f times the amount "2" that popupIntent puts.
        assertTrue(t, t.contains("妙境 真人发接发片 40cm") && t.contains("颜色分类：深棕") && t.contains("x 2") && t.contains("￥ 336.0"));
        EditText note = (EditText) buy.findViewById(R.id.et_buynow_buysayer);
        // Fills the note to exactly 28 characters by replacing the 28 NUL chars of a fresh array.
        note.setText(new String(new char[28]).replace('\0', '快'));
        note.setSelection(28);
        // Types one more character the way a keyboard would, past the limit; the toast and the
        // unchanged length of 28 show it was refused.
        note.onCreateInputConnection(new EditorInfo()).commitText("货", 1);
        assertEquals("你输入的字数已经超过了限制！", Phone.toast());
        assertEquals(28, note.length());
        click(buy, R.id.tv_ok);
        Activity bill = Phone.follow(buy, 10000);
        assertTrue(bill instanceof BillDetailActivity && buy.isFinishing());
        Map<String, Object> o = newestOrder();
        assertEquals(o.get("orderId"), bill.getIntent().getStringExtra("orderId"));
        // Packs four values into one string so a single assertion reports them all: status 0,
        // invoice 0 (none chosen here), amount 2 for the first product, and a 28-character
        // message.
        assertEquals("0/0/2/28", o.get("status") + "/" + o.get("invoice") + "/" + product(o, 0).get("productAmount")
                + "/" + o.get("message").toString().length());
        assertEquals("北京市 北京市 朝阳区-建国路88号现代城1号楼1201", o.get("address"));
        // Exactly one addOrder request reached the stub, so the tap sent no duplicate; the count
        // under the "http " prefix must stay 0.
        assertEquals("1/0", StubServer.requestCount("OrderInfo/addOrder") + "/" + StubServer.requestCount("http OrderInfo/addOrder"));
    }

    /** From the cart: each item shown and sent as its own set of product parts. */
    @Test
    public void cartItemsEachGoIntoTheOrder() {
        ArrayList<ShangPinDetailBean> items = new ArrayList<ShangPinDetailBean>();
        // Two cart items, priced 168.0 and 98.0, in amounts 1 and 3, as the totals and product
        // checks below read them.
        items.add(new ShangPinDetailBean("1001", null, "妙境", "自然黑", 1, 11, "168.0", 1, "", 4));
        items.add(new ShangPinDetailBean("1002", null, "丝语", "深棕", 2, 12, "98.0", 3, "", 14));
        NewBuyNowActivity buy = launchBuy(new Intent(Phone.app(), NewBuyNowActivity.class)
                .putExtra("from_where", 2).putExtra("list", items));
        String t = Phone.texts(buy);
        // 462.0 = 168.0 × 1 + 98.0 × 3, summed over both cart items.
        assertTrue(t, t.contains("丝语") && t.contains("x 3") && t.contains("￥ 462.0"));
        click(buy, R.id.tv_ok);
        Phone.follow(buy, 10000);
        Map<String, Object> o = newestOrder(), p = product(o, 1);
        // Order type 2 equals the from_where passed in; product index 1 is the second cart item,
        // with id 1002, amount 3 and color id 2.
        assertEquals("2/1002/3/2", o.get("type") + "/" + p.get("productInfoId") + "/" + p.get("productAmount") + "/" + p.get("colorId"));
    }

    /**
     * With no stored address, the screen shows a prompt, tapping OK only toasts, and no addOrder
     * request is sent.
     */
    @Test
    public void orderWithoutAddressIsRefused() {
        // Empties the stub's live address list before launch, so the screen loads none.
        list("addresses").clear();
        // Uses Phone.launch rather than launchBuy, because launchBuy waits for an address text
        // that never appears here.
        NewBuyNowActivity buy = Phone.launch(NewBuyNowActivity.class, popupIntent());
        Phone.waitText(null, "请设置收货地址");
        click(buy, R.id.tv_ok);
        assertEquals("请选择收货地址", Phone.toast());
        assertEquals(0, StubServer.requestCount("OrderInfo/addOrder"));
    }

    /** Incomplete invoice refused; the choice shown on the order screen and sent. */
    @Test
    public void invoiceChoiceIsShownAndSent() {
        NewBuyNowActivity buy = launchBuy(popupIntent());
        // Chooses "yes" to an invoice, then saves twice: first with an empty title, then with no
        // content chosen, and each save is refused with its own toast.
        click(buy, R.id.rl_buynow_fapiao);
        Activity fp = Phone.follow(buy, 5000);
        click(fp, R.id.tv_fapiao_yes);
        click(fp, R.id.tv_right);
        assertEquals("发票抬头不能为空", Phone.toast());
        ((EditText) fp.findViewById(R.id.et_fapiao)).setText("星光美发");
        click(fp, R.id.tv_right);
        assertEquals("发票内容必须选择一项", Phone.toast());
        click(fp, R.id.bangong);
        // Reads the chosen content's label from the screen, so the later assertions don't
        // hard-code it.
        String content = text(fp, R.id.bangong).trim();
        click(fp, R.id.tv_right);
        // 1010 is the result code the invoice screen must finish with when saved.
        handBack(buy, fp, 1010);
        String t = Phone.texts(buy);
        assertTrue(t, t.contains("星光美发") && t.contains(content));
        click(buy, R.id.tv_ok);
        Phone.follow(buy, 10000);
        // Invoice flag 1, title and content are joined into one string; newestOrder reads the same
        // last order each time.
        assertEquals("1星光美发" + content, newestOrder().get("invoice") + "" + newestOrder().get("invoiceTitle") + newestOrder().get("invoiceContent"));
        assertEquals("1/0", StubServer.requestCount("OrderInfo/addOrder") + "/" + StubServer.requestCount("http OrderInfo/addOrder"));
    }

    /** The list from the order screen: set default, delete, the chosen address handed back. */
    @Test
    public void addressListSetsDefaultDeletesAndHandsChoiceBack() {
        // Copies address 2 under id 9, so the list has three rows and the copy can be deleted
        // without touching ids 1 and 2.
        Map<String, Object> third = new HashMap<String, Object>(find(2));
        third.put("id", 9);
        list("addresses").add(third);
        NewBuyNowActivity buy = launchBuy(popupIntent());
        click(buy, R.id.ll_buynow_address);
        Activity scm = Phone.follow(buy, 5000);
        ListView lv = rows(scm, 3);
        // The row at index 1 is address 2, as the defStatus check that follows confirms.
        lv.getChildAt(1).findViewById(R.id.tv_default).performClick();
        confirm();
        Phone.waitText(null, "设为默认地址成功");
        assertEquals("0/1", find(1).get("defStatus") + "/" + find(2).get("defStatus"));
        // The row at index 2 is the copy with id 9.
        lv.getChildAt(2).findViewById(R.id.iv_delete).performClick();
        confirm();
        Phone.waitText(null, "地址删除成功");
        assertNull(find(9));
        lv = rows(scm, 2);
        // Picks address 2 by position 1; its text must then appear on the buy screen.
        lv.performItemClick(lv.getChildAt(1), 1, 0);
        // 102 is the result code the address list finishes with, whether a row was picked or back
        // was pressed.
        handBack(buy, scm, 102);
        assertTrue(Phone.texts(buy).contains("收货地址：上海市 上海市 徐汇区-漕溪北路398号汇智大厦8层"));
    }

    /** Leaving the list without a tap keeps the address handed in; after a failed load its retry reloads. */
    @Test
    public void addressListKeepsTheChoiceAndRetries() {
        NewBuyNowActivity buy = launchBuy(popupIntent());
        click(buy, R.id.ll_buynow_address);
        Activity scm = Phone.follow(buy, 5000);
        ListView lv = rows(scm, 2);
        // Picks a non-default address first, so the later check can tell a kept choice from a
        // reset to the default.
        lv.performItemClick(lv.getChildAt(1), 1, 0);
        handBack(buy, scm, 102);
        String chosen = "收货地址：上海市 上海市 徐汇区-漕溪北路398号汇智大厦8层";
        assertTrue(Phone.texts(buy).contains(chosen));
        // Saves the active network and then clears it, so the list's next load fails and shows its
        // error view.
        ConnectivityManager cm = (ConnectivityManager) Phone.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        click(buy, R.id.ll_buynow_address);
        scm = Phone.follow(buy, 5000);
        assertTrue(scm.findViewById(R.id.manageraddress_error).isShown());
        // Restoring the network lets btn_refresh load both rows again.
        shadowOf(cm).setActiveNetworkInfo(net);
        click(scm, R.id.btn_refresh);
        rows(scm, 2);
        // Leaving by back with no row tapped must still hand back 102 and keep the address chosen
        // earlier.
        click(scm, R.id.btn_back);
        handBack(buy, scm, 102);
        assertTrue(Phone.texts(buy).contains(chosen));
    }

    /** A new address: area from the three wheels, saved as default, then listed. */
    @Test
    public void addAddressPicksAreaAndSaves() {
        // Opens the address list directly, with no buy screen behind it.
        Activity scm = Phone.launch(ShopCarManagerAddressActivity.class);
        rows(scm, 2);
        click(scm, R.id.btn_right1);
        Activity add = Phone.follow(scm, 5000);
        click(add, R.id.tv_add_address_area);
        // The latest dialog is the area picker that the click just opened.
        Dialog d = ShadowDialog.getLatestDialog();
        ((WheelView) d.findViewById(R.id.id_province)).setCurrentItem(2);
        ((WheelView) d.findViewById(R.id.id_city)).setCurrentItem(1);
        ((WheelView) d.findViewById(R.id.id_district)).setCurrentItem(2);
        // Wheel indexes 2, 1 and 2 must give 广东省 深圳市 南山区 from the app's area data.
        d.findViewById(R.id.tv_confirm).performClick();
        assertEquals("广东省 深圳市 南山区", text(add, R.id.tv_add_address_area));
        fill(add, R.id.et_address_name, "张伟", R.id.et_address_phone, "15912345678", R.id.et_address_address, "科技园南路18号");
        // Marks the new address as default; after saving, address 1 drops to 0 and the new one,
        // stored with id 4, holds 1.
        click(add, R.id.ll_add_address_defult);
        click(add, R.id.tv_right);
        handBack(scm, add, 101);
        rows(scm, 3);
        // The area and the street are stored joined with '-'.
        assertEquals("广东省 深圳市 南山区-科技园南路18号", find(4).get("useraddress"));
        assertEquals("0/1", find(1).get("defStatus") + "/" + find(4).get("defStatus"));
    }

    /** Edit from the list saves; the edit screen's delete removes. */
    @Test
    public void editAddressSavesAndDeletes() {
        Activity scm = Phone.launch(ShopCarManagerAddressActivity.class);
        // Child 1 is address 2, the Shanghai one checked below.
        rows(scm, 2).getChildAt(1).findViewById(R.id.iv_edit).performClick();
        Activity edit = Phone.follow(scm, 5000);
        // The stored address is shown split at '-' into the area field and the street field.
        assertEquals("上海市 上海市 徐汇区", text(edit, R.id.tv_addaddress_area));
        assertEquals("漕溪北路398号汇智大厦8层", text(edit, R.id.et_addaddress_address));
        fill(edit, R.id.et_addaddress_address, "漕溪北路400号");
        click(edit, R.id.tv_right);
        // 1011 is the edit screen's result code after a save; 1111 is its code after a delete.
        handBack(scm, edit, 1011);
        assertEquals("上海市 上海市 徐汇区-漕溪北路400号", find(2).get("useraddress"));
        rows(scm, 2).getChildAt(1).findViewById(R.id.iv_edit).performClick();
        edit = Phone.follow(scm, 5000);
        click(edit, R.id.btn_edit_address_delete);
        confirm();
        handBack(scm, edit, 1111);
        assertNull(find(2));
        rows(scm, 1);
    }

    /** The address checks on save (new and edited address), each with its toast. */
    @Test
    public void addressInputChecksRefuseWithToasts() {
        Activity add = Phone.launch(AddAddressActivity.class);
        // Each row holds area, name, phone, street and the expected toast. Each case fixes the
        // faults of the row before it, so it trips exactly one check: empty area, empty required
        // field, phone format, name length 2–10, street length 6–22.
        String[][] cases = {
                {"", "", "", "", "收货地址的区域不能为空"},
                {"北京", "李", "", "东长安街1号", "收货人姓名手机以及详细地址三项均为必填项"},
                {"北京", "李雷", "12345678901", "东长安街1号", "请输入正确的手机号码"},
                {"北京", "李", "13512345678", "东长安街1号", "姓名长度在2——10位以内"},
                {"北京", "李雷", "13512345678", "东长安街", "详细地址长度在6——22位以内"}};
        // Reuses one add screen and overwrites every field on each round.
        for (String[] c : cases) {
            ((TextView) add.findViewById(R.id.tv_add_address_area)).setText(c[0]);
            fill(add, R.id.et_address_name, c[1], R.id.et_address_phone, c[2], R.id.et_address_address, c[3]);
            click(add, R.id.tv_right);
            assertEquals(c[4], Phone.toast());
        }
        // The edit screen gets a one-character name and a street too short, so two saves meet the
        // two length checks in turn.
        Activity edit = Phone.launch(EditAddressActivity.class, new Intent(Phone.app(), EditAddressActivity.class)
                .putExtra("id", 1).putExtra("user_name", "李").putExtra("user_phone", "13800138000")
                .putExtra("user_address", "北京市 北京市 朝阳区-建国路-"));
        click(edit, R.id.tv_right);
        // The edit screen's toasts use a single dash where the add screen's use a double one.
        assertEquals("姓名长度在2—10位以内", Phone.toast());
        fill(edit, R.id.et_addaddress_name, "李明");
        click(edit, R.id.tv_right);
        assertEquals("详细地址长度在6—22位以内", Phone.toast());
        // No refused input may reach the add or edit request.
        assertEquals(0, StubServer.requestCount("UserAddress/add") + StubServer.requestCount("UserAddress/edit"));
    }

    /** The Intent that the spec popup's buy-now builds. */
    private static Intent popupIntent() {
        // Copies the extras the spec popup puts: from_where 1, the price as a float, the amount as
        // a String, and the color and length ids as ints.
        return new Intent(Phone.app(), NewBuyNowActivity.class).putExtra("from_where", 1)
                .putExtra("product_pic", "http://img.server.example/img/product1001_1.png")
                .putExtra("product_name", "妙境 真人发接发片 40cm").putExtra("product_color", "深棕")
                .putExtra("product_price", 168.0f).putExtra("product_num", "2").putExtra("product_storage", 7)
                .putExtra("product_id", "1001").putExtra("product_colorid", 2).putExtra("product_lengthid", 11);
    }

    /**
     * Launches the buy screen and waits, with 10000 as the limit, until the default address
     * "建国路88号" is on screen.
     */
    private static NewBuyNowActivity launchBuy(Intent i) {
        final NewBuyNowActivity buy = Phone.launch(NewBuyNowActivity.class, i);
        Phone.until(new Callable<Boolean>() {
            public Boolean call() {
                return Phone.texts(buy).contains("建国路88号");
            }
        }, 10000);
        return buy;
    }

    /**
     * Waits until the address ListView has exactly n child views; since children exist only once
     * rows are laid out, this also waits for layout.
     */
    private static ListView rows(Activity scm, final int n) {
        final ListView lv = (ListView) scm.findViewById(R.id.lv_manageraddress);
        Phone.until(new Callable<Boolean>() {
            public Boolean call() {
                return lv.getChildCount() == n;
            }
        }, 10000);
        return lv;
    }

    /** Waits for the child to finish, then hands its result to the parent. */
    private static void handBack(Activity parent, final Activity child, int code) {
        Phone.until(new Callable<Boolean>() {
            public Boolean call() {
                return child.isFinishing();
            }
        }, 10000);
        // The child must have finished with the expected code before it is passed on.
        assertEquals(code, shadowOf(child).getResultCode());
        // receiveResult gives the parent the child's code and result intent as the reply to the
        // intent that started the child.
        shadowOf(parent).receiveResult(child.getIntent(), code, shadowOf(child).getResultIntent());
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Ids may be stored as any Number type; intValue lets them be compared with an int.
     */
    private static int num(Object o) {
        return ((Number) o).intValue();
    }

    /**
     * Presses the positive button of the most recent alert dialog.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Takes alternating view ids and texts; an odd count makes the last id's text index fall out
     * of bounds.
     */
    private static void fill(Activity a, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) a.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(String name) {
        // The stub's live list, so changes made here change what the app loads next.
        return (List<Map<String, Object>>) StubServer.data().get(name);
    }

    /**
     * Returns null when no address has the id, which the delete checks assert.
     */
    private static Map<String, Object> find(int addressId) {
        for (Map<String, Object> a : list("addresses")) {
            if (num(a.get("id")) == addressId) return a;
        }
        return null;
    }

    private static Map<String, Object> newestOrder() {
        // The newest order is the one appended last; with no orders, get(-1) throws.
        return list("orders").get(list("orders").size() - 1);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> product(Map<String, Object> order, int i) {
        // Product i of the order's "products" list.
        return ((List<Map<String, Object>>) order.get("products")).get(i);
    }
}
