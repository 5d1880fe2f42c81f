/*
 * Shows an order confirmation screen for either one product passed as separate extras or a
 * serialized list of products, prefills the receiver from the user's saved addresses and submits
 * the order as a multipart POST. initView reads the launch extras into list and computes the
 * total, then fillData wires clicks, starts the address request and attaches the adapter that
 * draws list. Address and invoice choices come back through onActivityResult and are kept in the
 * receiver and fapiao fields. onClick checks those fields before calling one of the two
 * sendBillToNet overloads. Each request is stored in httpHandler so onDestroy can stop one still
 * running.
 */
package com.evnenor.phone.designer.buyhair;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.telrivio.library.utils.NetUtils;
import com.telrivio.library.utils.ToastUtils;
import com.evnenor.phone.designer.domain.BillHandBean;
import com.evnenor.phone.designer.domain.ReceivedAddressBean;
import com.evnenor.phone.designer.domain.ShangPinDetailBean;
import com.evnenor.phone.designer.utils.CacheUitls;
import com.evnenor.soku.acdemician.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NewBuyNowActivity extends Activity implements View.OnClickListener {
    private String product_pic;         //商品图片
    private String product_name;        //商品名称
    private String product_color;       //商品颜色
    private float product_price;        //商品价格
    /**
     * Kept as text and parsed with Integer.valueOf when the line item is built, so a non-numeric
     * extra throws NumberFormatException there.
     */
    private String product_num;         //商品数量
    private String product_id;          //商品id
    private View buynow_headview;
    private ImageButton btn_back;
    private TextView tv_title;
    private ListView lv_buynow;
    private TextView tv_buynow_confirm_all_price;
    private TextView tv_ok;
    private TextView tv_buynow_name;
    private TextView tv_buynow_phone;
    private TextView tv_buynow_address;
    private View buynow_footview;
    /**
     * Receiver chosen for the order; null until the address fetch or the address screen fills
     * them, and onClick requires all three to be non-empty before it submits.
     */
    private String receiverName;
    private String receiverPhone;
    private String receiverAddress;
    private EditText et_buynow_buysayer;
    private TextView tv_fapiao_buynow;
    private TextView tv_fapiao_buynow_taitoucontent;

    /**
     * Launch mode from the "from_where" extra: 1 builds a single item from separate extras and 2
     * takes a ready list. It also picks the "type" order field: 1 sends "1", 2 sends "2" and any
     * other value sends "1".
     */
    private int from_where;
    /**
     * Handle of the latest request from either the address fetch or an order submit; each send
     * overwrites it, so onDestroy can only reach the last one started.
     */
    private HttpHandler<String> httpHandler = null;
    private LinearLayout ll_buynow_address;
    private View progress;
    private MyBuyNowAdapter adapter;
    /**
     * Items shown and submitted; mode 1 appends one item to this empty list, while mode 2 replaces
     * the reference with the list from the intent.
     */
    private List<ShangPinDetailBean> list = new ArrayList<ShangPinDetailBean>();

    private RelativeLayout rl_buynow_fapiao;
    /**
     * Set only when the invoice screen returns need_fapiao=true; it decides which submit overload
     * onClick calls and whether the current invoice values are sent back to that screen.
     */
    private boolean isFP = false;
    private String fapiao_taitou;
    private String fapiao_content;
    private int product_storage;//商品库存


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_buynowui);
        // initView must run first because it assigns the views and the list that fillData attaches
        // listeners and the adapter to.
        initView();
        fillData();
    }

    private void initView() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        from_where = bundle.getInt("from_where");
        if (from_where == 1) {
            product_pic = bundle.getString("product_pic");
            product_name = bundle.getString("product_name");
            product_color = bundle.getString("product_color");
            product_price = bundle.getFloat("product_price");
            product_num = bundle.getString("product_num");
            product_storage = bundle.getInt("product_storage");
            product_id = bundle.getString("product_id");
            // The color and length ids go only into the bean and are later sent as productColor
            // and productLength, while the color name is only displayed.
            int product_colorid = bundle.getInt("product_colorid");
            int product_lengthid = bundle.getInt("product_lengthid");

            // Builds the single line item; the price is stored as its string form and the count
            // parsed from product_num, so a "3" extra becomes 3.
            ShangPinDetailBean pinDetailBean = new ShangPinDetailBean(product_id + "", product_pic,
                    product_name, product_color, product_colorid, product_lengthid,
                    String.valueOf(product_price),
                    Integer.valueOf(product_num),
                    "", product_storage);
            list.add(pinDetailBean);
        } else if (from_where == 2) {
            // Takes the whole product list from the intent as is; the unchecked cast relies on the
            // sender putting a List of ShangPinDetailBean under "list".
            list = (List<ShangPinDetailBean>) intent.getSerializableExtra("list");
        } else {
            ToastUtils.showShort(getApplicationContext(), "");
        }


        btn_back = (ImageButton) findViewById(R.id.btn_back);
        tv_title = (TextView) findViewById(R.id.tv_title);

        btn_back.setVisibility(View.VISIBLE);
        tv_title.setText("确认订单");

        lv_buynow = (ListView) findViewById(R.id.lv_buynow);

        // The header holds the address block and the footer holds the buyer message and invoice
        // rows; both are added here, before fillData calls setAdapter, which older ListView
        // versions require for headers.
        buynow_headview = View.inflate(getApplicationContext(), R.layout.new_addressui, null);
        buynow_footview = View.inflate(getApplicationContext(), R.layout.jf_foot_view_address, null);

        lv_buynow.addHeaderView(buynow_headview);
        lv_buynow.addFooterView(buynow_footview);

        ll_buynow_address = (LinearLayout) buynow_headview.findViewById(R.id.ll_buynow_address);
        tv_buynow_name = (TextView) buynow_headview.findViewById(R.id.tv_buynow_name);
        tv_buynow_phone = (TextView) buynow_headview.findViewById(R.id.tv_buynow_phone);
        tv_buynow_address = (TextView) buynow_headview.findViewById(R.id.tv_buynow_address);

        rl_buynow_fapiao = (RelativeLayout) buynow_footview.findViewById(R.id.rl_buynow_fapiao);
        et_buynow_buysayer = (EditText) buynow_footview.findViewById(R.id.et_buynow_buysayer);
        // Caps the buyer message: beforeTextChanged keeps a reference to the text, and
        // afterTextChanged compares its length with 28 and, when over, trims the edit and restores
        // the cursor.
        et_buynow_buysayer.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;//监听前的文本
            private int editStart;//光标开始位置
            private int editEnd;//光标结束位置
            private final int charMaxNum = 28;//定义允许输入的最大值

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            public void afterTextChanged(Editable s) {
                editStart = et_buynow_buysayer.getSelectionStart();
                editEnd = et_buynow_buysayer.getSelectionEnd();
                if (temp.length() > charMaxNum) {
                    ToastUtils.showShort(NewBuyNowActivity.this, "你输入的字数已经超过了限制！");
                    // Deletes from one position before the selection start up to the selection
                    // end, which is the character just typed when typing at the cursor, then
                    // writes the text back and restores the cursor.
                    s.delete(editStart - 1, editEnd);
                    int tempSelection = editStart;
                    et_buynow_buysayer.setText(s);
                    et_buynow_buysayer.setSelection(tempSelection);
                }
            }
        });

        tv_fapiao_buynow = (TextView) buynow_footview.findViewById(R.id.tv_fapiao_buynow_taitou);
        tv_fapiao_buynow_taitoucontent = (TextView) buynow_footview.findViewById(R.id.tv_fapiao_buynow_taitoucontent);

        progress = findViewById(R.id.progress);
        tv_buynow_confirm_all_price = (TextView) findViewById(R.id.tv_buynow_confirm_all_price);
        tv_ok = (TextView) findViewById(R.id.tv_ok);

        // Total is the sum of price times count over list; for example "12.5" x2 and "3" x1 give
        // 28.0, shown as "￥ 28.0". It is computed once here and not updated later.
        float totalPrice = 0;
        for (int i = 0; i < list.size(); i++) {
            float floatValue = Float.valueOf(list.get(i).getSpPrice());
            totalPrice = totalPrice + (floatValue * (list.get(i).getSpNumber()));
        }
        tv_buynow_confirm_all_price.setText("￥ " + totalPrice);

    }

    /**
     * Registers this activity for the four clicks routed in onClick, then starts the asynchronous
     * address fetch; the adapter is attached right after, before that fetch can call back.
     */
    private void fillData() {
        //设置点击事件
        btn_back.setOnClickListener(this);
        ll_buynow_address.setOnClickListener(this);
        rl_buynow_fapiao.setOnClickListener(this);
        tv_ok.setOnClickListener(this);

        //获取数据
        getAllAddressFromNet();

        adapter = new MyBuyNowAdapter();
        lv_buynow.setAdapter(adapter);
    }

    /**
     * When offline it only shows the no-network toast. Otherwise it posts the cached user id,
     * shows the progress view on start and hides it on either outcome, and hands a successful body
     * to procressData.
     */
    private void getAllAddressFromNet() {
        if (NetUtils.hasNetwork(getApplicationContext())) {
            HttpUtils httpUtils = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("userId", CacheUitls.getString(this, "zxs_id", ""));

            String addresslist_url = "http://api.example/evnenor/UserAddress/findList";
            httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, addresslist_url, params, new RequestCallBack<String>() {

                @Override
                public void onStart() {
                    progress.setVisibility(View.VISIBLE);

                    super.onStart();
                }

                @Override
                public void onFailure(HttpException exception, String message) {
                    progress.setVisibility(View.GONE);

                    ToastUtils.showShort(getApplicationContext(), R.string.error_link);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    progress.setVisibility(View.GONE);

                    procressData(responseInfo.result);
                }

            });

        } else {
            ToastUtils.showShort(getApplicationContext(), R.string.no_net);
        }


    }

    /**
     * Only a status of 200 with non-null data is used; anything else shows the data-error toast
     * and leaves the receiver fields as they were.
     */
    protected void procressData(String result) {
        Gson gson = new Gson();
        ReceivedAddressBean addressBean = gson.fromJson(result, ReceivedAddressBean.class);
        if (addressBean.status == 200 && addressBean.data != null) {
            List<ReceivedAddressBean.AddressItem> receivedList = addressBean.data.pageItems;

            // An empty address list sets the receiver fields to empty strings so onClick refuses
            // to submit, and resets the labels to their bare prefixes.
            if (receivedList.size() <= 0) {
                ToastUtils.showShort(getApplicationContext(), "请设置收货地址");
                receiverName = "";
                receiverPhone = "";
                receiverAddress = "";
                tv_buynow_name.setText("收货人：");
                tv_buynow_phone.setText("联系方式：");
                tv_buynow_address.setText("收货地址：");
            } else if (receivedList.size() > 0) {
                // Scans for the entry with defStatus 1. Each non-default entry before it writes
                // entry 0, so with no default the first address is used, and with the default at
                // index 2 entry 0 is shown first and then replaced by index 2 before the break.
                for (int i = 0; i < receivedList.size(); i++) {
                    if (receivedList.get(i).defStatus == 1) {
                        tv_buynow_name.setText(receivedList.get(i).userName);
                        tv_buynow_phone.setText(receivedList.get(i).usertel);
                        tv_buynow_address.setText(receivedList.get(i).useraddress);
                        receiverName = receivedList.get(i).userName;
                        receiverPhone = receivedList.get(i).usertel;
                        receiverAddress = receivedList.get(i).useraddress;
                        // 找到默认地址后不再被后面的地址覆盖
                        break;
                    } else {
                        tv_buynow_name.setText(receivedList.get(0).userName);
                        tv_buynow_phone.setText(receivedList.get(0).usertel);
                        tv_buynow_address.setText(receivedList.get(0).useraddress);
                        receiverName = receivedList.get(0).userName;
                        receiverPhone = receivedList.get(0).usertel;
                        receiverAddress = receivedList.get(0).useraddress;
                    }

                }
            }

        } else {
            ToastUtils.showShort(getApplicationContext(), R.string.error_data);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.rl_buynow_fapiao://跳转发票详情页面
                Intent fapiaoIntent = new Intent(NewBuyNowActivity.this, FapiaoActivity.class);
                // The current invoice choice is passed only once one has been made, so the invoice
                // screen opens without preset values otherwise.
                if (isFP) {
                    fapiaoIntent.putExtra("need_fapiao", isFP);
                    fapiaoIntent.putExtra("fapiao_taitou", fapiao_taitou);
                    fapiaoIntent.putExtra("fapiao_taitoucontent", fapiao_content);
                }
                // Result code 1010 with this request code is handled in onActivityResult.
                startActivityForResult(fapiaoIntent, 1001);
                break;
            case R.id.tv_ok:
                // The Is_refresh cache flag is set true as soon as an address is present, even if
                // the invoice check below then stops the submit, and set false when the address is
                // missing.
                if (receiverName != null && !receiverName.equals("") && receiverPhone != null && !receiverPhone.equals("") && receiverAddress != null && !receiverAddress.equals("")) {
                    CacheUitls.putBoolean(getApplicationContext(), "Is_refresh", true);

                    if (isFP) {
                        // With an invoice chosen, both title and content must be non-empty;
                        // otherwise nothing is sent and only a toast appears.
                        if (!TextUtils.isEmpty(fapiao_taitou) && !TextUtils.isEmpty(fapiao_content)) {
                            sendBillToNet(true, fapiao_content);
                        } else {
                            ToastUtils.showShort(getApplicationContext(), "发票数据不全");
                        }
                    } else {
                        sendBillToNet();
                    }
                } else {
                    ToastUtils.showShort(getApplicationContext(), "请选择收货地址");
                    CacheUitls.putBoolean(getApplicationContext(), "Is_refresh", false);
                }
                break;
            case R.id.ll_buynow_address://跳转到地址管理界面
                Intent addressIntent = new Intent(this, ShopCarManagerAddressActivity.class);
                addressIntent.putExtra("SelectName", receiverName);
                addressIntent.putExtra("SelectPhone", receiverPhone);
                addressIntent.putExtra("SelectAddress", receiverAddress);
                // The address screen answers with result 102 carrying a chosen address or 103
                // asking for a refetch.
                startActivityForResult(addressIntent, 101);
                break;
        }
    }

    /**
     * Builds a HashMap of order-level fields, adds one UTF-8 StringBody part per entry, then six
     * parts for each product. Because HashMap order is unspecified, the order-level parts can come
     * in any order, while product parts repeat the same six names in list order, so the i-th
     * productId and the i-th productPrice describe the same item.
     */
    private void sendBillToNet() {
        if (NetUtils.hasNetwork(getApplicationContext())) {
            HttpUtils httpUtils = new HttpUtils();
            RequestParams params = new RequestParams();

            MultipartEntity multipartEntity = new MultipartEntity();
            Map<String, String> map = new HashMap<String, String>();

            map.put("userId", CacheUitls.getString(this, "zxs_id", ""));

            map.put("branchId", CacheUitls.getString(this, "branchId", ""));

            // role and payMethod are fixed values in every order sent from this screen.
            map.put("role", "2");

            map.put("payMethod", "1");
            if (from_where == 1) {
                map.put("type", "1");
            } else if (from_where == 2) {
                map.put("type", "2");
            } else {
                map.put("type", "1");
            }

            // The message is trimmed and sent only if something remains, so an all-space message
            // is left out.
            String buyersay = et_buynow_buysayer.getText().toString().trim();
            if (buyersay != null && !buyersay.equals("")) {
                map.put("message", buyersay);
            }

            // Receiver parts are left out when empty, though onClick already requires all three
            // before calling here.
            if (receiverName != null && !receiverName.equals("")) {
                map.put("userName", receiverName);
            }
            if (receiverAddress != null && !receiverAddress.equals("")) {
                map.put("userAddress", receiverAddress);
            }
            if (receiverPhone != null && !receiverPhone.equals("")) {
                map.put("userTel", receiverPhone);
            }

            // params was created a few lines above, so this branch always runs.
            if (params != null) {
                Set<Map.Entry<String, String>> entrySet = map.entrySet();
                for (Map.Entry<String, String> entry : entrySet) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    try {
                        // Encoding each part as UTF-8 keeps Chinese names, addresses and messages
                        // intact in the multipart body.
                        multipartEntity.addPart(key, new StringBody(value, Charset.forName("UTF-8")));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Numeric ids and counts are turned into strings with + "" because every part is a
            // StringBody.
            for (int i = 0; i < list.size(); i++) {
                try {
                    multipartEntity.addPart("productId", new StringBody(list.get(i).getSpID(), Charset.forName("UTF-8")));
                    multipartEntity.addPart("productName", new StringBody(list.get(i).getSpName(), Charset.forName("UTF-8")));
                    multipartEntity.addPart("productColor", new StringBody(list.get(i).getSpColorID() + "", Charset.forName("UTF-8")));
                    multipartEntity.addPart("productAmount", new StringBody(list.get(i).getSpNumber() + "", Charset.forName("UTF-8")));
                    multipartEntity.addPart("productPrice", new StringBody(list.get(i).getSpPrice(), Charset.forName("UTF-8")));
                    multipartEntity.addPart("productLength", new StringBody(list.get(i).getSpLengthID() + "", Charset.forName("UTF-8")));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // All fields travel in this multipart entity; nothing was added to params as plain
            // body parameters.
            params.setBodyEntity(multipartEntity);

            String addbill_url = "https://api.example/evnenor/OrderInfo/addOrder";
            httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, addbill_url, params, new RequestCallBack<String>() {

                @Override
                public void onStart() {
                    progress.setVisibility(View.VISIBLE);

                    super.onStart();
                }

                @Override
                public void onFailure(HttpException exception, String message) {
                    progress.setVisibility(View.GONE);

                    ToastUtils.showShort(getApplicationContext(), R.string.error_link);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    progress.setVisibility(View.GONE);

                    Gson gson = new Gson();
                    BillHandBean billHandBean = gson.fromJson(responseInfo.result, BillHandBean.class);

                    // On success it opens the order detail screen, adding orderId only when it is
                    // non-empty, and finishes this screen so going back skips the confirmation.
                    if (billHandBean.status == 200 && billHandBean.data != null) {

                        Intent intent = new Intent(NewBuyNowActivity.this, BillDetailActivity.class);
                        if (billHandBean.data.orderId != null && !billHandBean.data.orderId.equals("")) {
                            intent.putExtra("orderId", billHandBean.data.orderId);
                        }
                        startActivity(intent);
                        finish();
                    } else if (billHandBean.error != null) {
                        // Error code 1 shows the server's own message; other codes, and a reply
                        // with neither data nor error, show the generic retry text.
                        switch (billHandBean.error.errorCode) {
                            case 1:
                                ToastUtils.showShort(getApplicationContext(), billHandBean.error.errorMsg);
                                break;
                            default:
                                ToastUtils.showShort(getApplicationContext(), "订单提交失败，请重试!");
                                break;
                        }
                    } else {
                        ToastUtils.showShort(getApplicationContext(), "订单提交失败，请重试!");
                    }
                }

            });
        } else {
            ToastUtils.showShort(getApplicationContext(), R.string.no_net);
        }
    }

    /**
     * Sends the same request as the no-argument overload plus invoice "1", invoiceTitle from
     * fapiao_taitou and invoiceContent from the argument; needInvoice is not read. Its failure
     * branch always shows the generic retry text without looking at the server error code.
     */
    private void sendBillToNet(boolean needInvoice, String invoiceContent) {
        if (NetUtils.hasNetwork(getApplicationContext())) {
            HttpUtils httpUtils = new HttpUtils();
            RequestParams params = new RequestParams();

            MultipartEntity multipartEntity = new MultipartEntity();
            Map<String, String> map = new HashMap<String, String>();

            map.put("userId", CacheUitls.getString(this, "zxs_id", ""));

            map.put("branchId", CacheUitls.getString(this, "branchId", ""));
            map.put("role", "2");

            map.put("payMethod", "1");
            if (from_where == 1) {
                map.put("type", "1");
            } else if (from_where == 2) {
                map.put("type", "2");
            } else {
                map.put("type", "1");
            }

            // These three parts are what set this request apart from the no-invoice order.
            map.put("invoice", "1");
            map.put("invoiceTitle", fapiao_taitou);
            map.put("invoiceContent", invoiceContent);

            String buyersay = et_buynow_buysayer.getText().toString().trim();
            if (buyersay != null && !buyersay.equals("")) {
                map.put("message", buyersay);
            }

            if (receiverName != null && !receiverName.equals("")) {
                map.put("userName", receiverName);
            }
            if (receiverAddress != null && !receiverAddress.equals("")) {
                map.put("userAddress", receiverAddress);
            }
            if (receiverPhone != null && !receiverPhone.equals("")) {
                map.put("userTel", receiverPhone);
            }

            if (params != null) {
                Set<Map.Entry<String, String>> entrySet = map.entrySet();
                for (Map.Entry<String, String> entry : entrySet) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    try {
                        multipartEntity.addPart(key, new StringBody(value, Charset.forName("UTF-8")));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }

            for (int i = 0; i < list.size(); i++) {
                try {
                    multipartEntity.addPart("productId", new StringBody(list.get(i).getSpID() + "", Charset.forName("UTF-8")));
                    multipartEntity.addPart("productName", new StringBody(list.get(i).getSpName(), Charset.forName("UTF-8")));
                    multipartEntity.addPart("productColor", new StringBody(list.get(i).getSpColorID() + "", Charset.forName("UTF-8")));
                    multipartEntity.addPart("productAmount", new StringBody(list.get(i).getSpNumber() + "", Charset.forName("UTF-8")));
                    multipartEntity.addPart("productPrice", new StringBody(list.get(i).getSpPrice(), Charset.forName("UTF-8")));
                    multipartEntity.addPart("productLength", new StringBody(list.get(i).getSpLengthID() + "", Charset.forName("UTF-8")));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            params.setBodyEntity(multipartEntity);

            String addbill_url = "https://api.example/evnenor/OrderInfo/addOrder";
            httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, addbill_url, params, new RequestCallBack<String>() {

                @Override
                public void onStart() {
                    progress.setVisibility(View.VISIBLE);

                    super.onStart();
                }

                @Override
                public void onFailure(HttpException exception, String message) {
                    progress.setVisibility(View.GONE);

                    ToastUtils.showShort(getApplicationContext(), R.string.error_link);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    progress.setVisibility(View.GONE);

                    Gson gson = new Gson();
                    BillHandBean billHandBean = gson.fromJson(responseInfo.result, BillHandBean.class);

                    if (billHandBean.status == 200 && billHandBean.data != null) {

                        Intent intent = new Intent(NewBuyNowActivity.this, BillDetailActivity.class);
                        if (billHandBean.data.orderId != null && !billHandBean.data.orderId.equals("")) {
                            intent.putExtra("orderId", billHandBean.data.orderId);
                        }
                        startActivity(intent);
                        finish();
                    } else {
                        ToastUtils.showShort(getApplicationContext(), "订单提交失败，请重试!");
                    }
                }

            });
        } else {
            ToastUtils.showShort(getApplicationContext(), R.string.no_net);
        }
    }

    /**
     * Cancels the last request only while it is not in a finished state (failure, success or
     * cancelled), so a request still running is stopped when the screen goes away.
     */
    @Override
    protected void onDestroy() {
        if (httpHandler != null && httpHandler.getState() != HttpHandler.State.FAILURE &&
                httpHandler.getState() != HttpHandler.State.SUCCESS &&
                httpHandler.getState() != HttpHandler.State.CANCELLED) {
            httpHandler.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 102 from the address screen: each returned value replaces the stored one only
        // when non-empty, otherwise the stored value is shown again. Unlike procressData, these
        // labels carry the Chinese prefixes and the phone gets a leading space.
        if (requestCode == 101 && resultCode == 102) {
            String name = data.getStringExtra("received_name");
            String phone = data.getStringExtra("received_phone");
            String address = data.getStringExtra("received_address");

            if (name != null && !name.equals("")) {
                tv_buynow_name.setText("收货人：" + name);
                receiverName = name;
            } else {
                tv_buynow_name.setText("收货人：" + receiverName);
            }
            if (phone != null && !phone.equals("")) {
                tv_buynow_phone.setText(" " + phone);
                receiverPhone = phone;
            } else {
                tv_buynow_phone.setText(" " + receiverPhone);
            }
            if (address != null && !address.equals("")) {
                tv_buynow_address.setText("收货地址：" + address);
                receiverAddress = address;
            } else {
                tv_buynow_address.setText("收货地址：" + receiverAddress);
            }
        }

        // Result 103 refetches the whole address list, which reruns the default-address choice in
        // procressData.
        if (requestCode == 101 && resultCode == 103) {
            getAllAddressFromNet();
        }

        // 发票界面回调
        if (requestCode == 1001 && resultCode == 1010) {
            // Only this invoice branch checks for a missing result intent before reading extras.
            if (data == null) {
                return;
            }

            boolean needFP = data.getBooleanExtra("need_fapiao", false);
            // A true flag stores the title and content and shows the title row. A false flag
            // clears isFP and shows the "no invoice" text, leaving the old title and content in
            // the fields, where isFP keeps them from being sent.
            if (needFP) {
                isFP = true;
                tv_fapiao_buynow.setVisibility(View.VISIBLE);

                fapiao_taitou = data.getStringExtra("fapiao_taitou");
                fapiao_content = data.getStringExtra("fapiao_content");

                tv_fapiao_buynow.setText(fapiao_taitou);
                tv_fapiao_buynow_taitoucontent.setText(fapiao_content);

            } else {
                isFP = false;
                tv_fapiao_buynow_taitoucontent.setText("不开具发票");
                tv_fapiao_buynow.setVisibility(View.GONE);
            }

        }
    }

    //######################################      list适配器      ##############################################//
    public class MyBuyNowAdapter extends BaseAdapter {

        /**
         * Counts only the products; the ListView adds the header and footer rows on its own.
         */
        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * Returns null and 0 for every position; getView reads rows straight from list by position
         * instead.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Uses a holder on the row tag so a recycled row skips the findViewById lookups and only
         * rebinds the text and image.
         */
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            MyBuyNowHolder buyNowHolder;
            if (view == null) {
                view = View.inflate(getApplicationContext(), R.layout.new_item_spui, null);
                buyNowHolder = new MyBuyNowHolder();
                buyNowHolder.iv_buynow_photo = (ImageView) view.findViewById(R.id.iv_buynow_photo);
                buyNowHolder.tv_buy_name = (TextView) view.findViewById(R.id.tv_buy_name);
                buyNowHolder.tv_buy_color = (TextView) view.findViewById(R.id.tv_buy_color);
                buyNowHolder.tv_buy_price = (TextView) view.findViewById(R.id.tv_buy_price);
                buyNowHolder.tv_buy_number = (TextView) view.findViewById(R.id.tv_buy_number);
                view.setTag(buyNowHolder);
            } else {
                buyNowHolder = (MyBuyNowHolder) view.getTag(); //获取缓存的控件持有者
            }

            // An empty picture URL shows the bundled placeholder, otherwise ImageLoader loads the
            // URL into the recycled ImageView.
            if (!TextUtils.isEmpty(list.get(position).getSpPic())) {
                ImageLoader.getInstance().displayImage(list.get(position).getSpPic(), buyNowHolder.iv_buynow_photo);
            } else {
                buyNowHolder.iv_buynow_photo.setImageResource(R.drawable.img_moren_picture_small);
            }

            buyNowHolder.tv_buy_name.setText(list.get(position).getSpName());
            buyNowHolder.tv_buy_color.setText("颜色分类：" + list.get(position).getSpColor());
            buyNowHolder.tv_buy_price.setText("￥  " + list.get(position).getSpPrice());
            buyNowHolder.tv_buy_number.setText("x " + list.get(position).getSpNumber());

            return view;
        }
    }

    /**
     * Keeps the five row views found once per inflated row, stored on that row's tag by getView.
     */
    class MyBuyNowHolder {
        ImageView iv_buynow_photo;
        TextView tv_buy_name;
        TextView tv_buy_color;
        TextView tv_buy_price;
        TextView tv_buy_number;
    }

}
