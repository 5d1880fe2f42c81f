/*
 * Shows one order's details, loads them with a POST request, and lets the user act on the order
 * depending on its status. onCreate calls initView, which reads the order id, status and list
 * position from the launching intent and builds a ListView with a header (receiver and order
 * state) and a footer (buyer note, phone, order number, time). fillData then starts
 * getDataFromNet, whose JSON result procressData turns into productList, the header and footer
 * texts, and the set of visible action buttons. The action buttons open a confirmation dialog,
 * then post a status change or a delete. A successful cancel or delete returns position_back to
 * the caller with result code 102 or 103.
 */
package com.evnenor.phone.designer.buyhair;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telrivio.library.utils.BaseDialogs;
import com.telrivio.library.utils.NetUtils;
import com.telrivio.library.utils.ToastUtils;
import com.evnenor.phone.designer.application.MyApplication;
import com.evnenor.phone.designer.domain.BillDetailsBean;
import com.evnenor.phone.designer.domain.LoginErrorBean;
import com.evnenor.phone.designer.utils.CacheUitls;
import com.evnenor.soku.acdemician.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Acts as the click listener for every action button, the back button, the phone text and the
 * refresh button, and onClick tells them apart by view id.
 */
public class BillDetailActivity extends Activity implements View.OnClickListener {
    /**
     * Order id from the "orderId" intent extra; it may be null when the extra is absent, and every
     * request in this class reads it.
     */
    private String orderID;
    private TextView tv_title;
    private ImageButton ib_billdetail_back;
    private ListView lv_billdetail;
    private View head_billdetail_view;
    private View foot_billdetail_view;
    private TextView tv_billdetail_receivename;
    private TextView tv_billdetail_receivephone;
    private TextView tv_billdetail_receiveaddress;
    private TextView tv_billdetail_dealtime;
    private TextView tv_billdetail_dingdanhao;
    private TextView tv_billdetail_buyersay;
    private TextView tv_billdetail_all_price;
    private TextView tv_billdetail_sallersay;
    /**
     * Products of the loaded order; the adapter and the item click handler both index into it, so
     * it must be set by procressData before the adapter is attached.
     */
    private List<BillDetailsBean.BillDetailData.ProductsItem> productList;
    private LinearLayout ll_jiesuan;
    private TextView tv_billdetail_phone;
    private View billdetail_error;
    private View progress;
    private Button btn_refresh;
    private TextView tv_billdetail_qrsh;
    private TextView tv_billdetail_ckwl;
    private TextView tv_billdetail_qxdd;
    private TextView tv_billdetail_scdd;
    /**
     * Read from the "status" intent extra with a default of 0; the button layout shown is chosen
     * from the server's status instead.
     */
    private int status;
    private TextView tv_bill_state;
    /**
     * List position of this order in the calling screen, default -1, sent back as "position_back"
     * so the caller can update that row after a cancel or delete.
     */
    private int position;
    /**
     * Holds only the most recent request, since each send overwrites it; onDestroy cancels this
     * one if it is still running.
     */
    private HttpHandler<String> httpHandler = null;
    private ImageView iv_toright;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity with the application's activity list so the application can
        // reach it later.
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.jf_activity_billdetail);
        // initView must run first: fillData attaches listeners to the views it looks up, and the
        // request callbacks change the progress and error views it assigns.
        initView();
        fillData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Starts the first load and wires the click listeners; a response can arrive only after this
     * method returns, because the callbacks run later on the main thread.
     */
    private void fillData() {
        getDataFromNet();
        tv_billdetail_ckwl.setOnClickListener(this);
        tv_billdetail_qrsh.setOnClickListener(this);
        tv_billdetail_qxdd.setOnClickListener(this);
        tv_billdetail_scdd.setOnClickListener(this);
        ib_billdetail_back.setOnClickListener(this);
        tv_billdetail_phone.setOnClickListener(this);
        btn_refresh.setOnClickListener(this);
    }

    /**
     * Loads the order details from the server.
     */
    private void getDataFromNet() {
        // Without a network no request is sent and the error view with its refresh button is shown
        // at once, the same state that a failed request produces.
        boolean hasNetwork = NetUtils.hasNetwork(getApplicationContext());
        if (hasNetwork) {
            HttpUtils httpUtils = new HttpUtils();
            RequestParams params = new RequestParams();
            // An empty or null id is left out of the body rather than sent as an empty value.
            if (orderID != null && !orderID.equals("")) {
                params.addBodyParameter("orderId", orderID);
            }
            String bill_detail_url = "http://api.store.example/app/OrderInfo/orderDetail";
            // The request runs asynchronously; onStart shows the progress view, and onSuccess or
            // onFailure hides it again.
            httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, bill_detail_url, params, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    progress.setVisibility(View.VISIBLE);
                    super.onStart();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // A failed request hides the list and the checkout bar and shows the error
                    // view, whose refresh button calls this method again.
                    progress.setVisibility(View.GONE);
                    lv_billdetail.setVisibility(View.GONE);
                    billdetail_error.setVisibility(View.VISIBLE);
                    ll_jiesuan.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    progress.setVisibility(View.GONE);
                    String result = responseInfo.result;
                    // The raw response body goes straight to procressData, which does all parsing
                    // and view updates.
                    procressData(result);
                }
            });
        } else {
            progress.setVisibility(View.GONE);
            lv_billdetail.setVisibility(View.GONE);
            billdetail_error.setVisibility(View.VISIBLE);
            ll_jiesuan.setVisibility(View.GONE);
        }
    }

    /**
     * Parses the order details and fills the views.
     *
     * @param result
     */
    protected void procressData(String result) {
        // Parses the response with Gson and shows the order only when status is 200 and there is
        // at least one product; otherwise it shows the error view and hides the list and checkout
        // bar.
        Gson gson = new Gson();
        BillDetailsBean billDetailsBean = gson.fromJson(result, BillDetailsBean.class);
        if (billDetailsBean != null && billDetailsBean.status == 200) {
            // The product list is replaced on each successful load, so pressing refresh swaps in
            // the new data.
            productList = billDetailsBean.data.products;
            if (productList != null && productList.size() > 0) {
                ll_jiesuan.setVisibility(View.VISIBLE);
                lv_billdetail.setVisibility(View.VISIBLE);
                billdetail_error.setVisibility(View.GONE);
                // A new adapter is created on every load, which makes the list re-read productList
                // from the start.
                MyBillDetailsAdapter adapter = new MyBillDetailsAdapter();
                lv_billdetail.setAdapter(adapter);
                // The header and footer views were found in initView, so these texts land in the
                // list's header and footer rows, not in the activity layout.
                tv_billdetail_receivename.setText("\u6536\u8d27\u4eba:" + billDetailsBean.data.userName);
                tv_billdetail_receivephone.setText(billDetailsBean.data.userTel);
                tv_billdetail_receiveaddress.setText("\u6536\u8d27\u5730\u5740:" + billDetailsBean.data.address);
                tv_billdetail_dingdanhao.setText("\u8ba2\u5355\u53f7: " + billDetailsBean.data.orderId);
                tv_billdetail_dealtime.setText("\u4e0b\u5355\u65f6\u95f4: " + billDetailsBean.data.orderDate);
                tv_billdetail_all_price.setText("\uffe5 " + billDetailsBean.data.totalPrice);
                tv_billdetail_buyersay.setText("\u4e70\u5bb6\u7559\u8a00\uff1a" + billDetailsBean.data.message);
                // Each server status from 0 to 6 sets its own state text and a fixed set of action
                // buttons: 0 shows only tv_billdetail_qxdd, 3 shows tv_billdetail_ckwl and
                // tv_billdetail_qrsh, 4 to 6 show only tv_billdetail_scdd, and 1 and 2 show none.
                // A status outside 0 to 6 leaves the state text and the buttons as they were.
                if (billDetailsBean.data.status == 0) {
                    tv_bill_state.setText("\u8ba2\u5355\u72b6\u6001\uff1a\u5f85\u5904\u7406");
                    tv_billdetail_qxdd.setVisibility(View.VISIBLE);
                    tv_billdetail_ckwl.setVisibility(View.GONE);
                    tv_billdetail_qrsh.setVisibility(View.GONE);
                    tv_billdetail_scdd.setVisibility(View.GONE);
                } else if (billDetailsBean.data.status == 1) {
                    tv_bill_state.setText("\u8ba2\u5355\u72b6\u6001\uff1a\u6b63\u914d\u8d27");
                    tv_billdetail_qxdd.setVisibility(View.GONE);
                    tv_billdetail_ckwl.setVisibility(View.GONE);
                    tv_billdetail_qrsh.setVisibility(View.GONE);
                    tv_billdetail_scdd.setVisibility(View.GONE);
                } else if (billDetailsBean.data.status == 2) {
                    tv_bill_state.setText("\u8ba2\u5355\u72b6\u6001\uff1a\u5df2\u914d\u8d27");
                    tv_billdetail_qxdd.setVisibility(View.GONE);
                    tv_billdetail_ckwl.setVisibility(View.GONE);
                    tv_billdetail_qrsh.setVisibility(View.GONE);
                    tv_billdetail_scdd.setVisibility(View.GONE);
                } else if (billDetailsBean.data.status == 3) {
                    tv_bill_state.setText("\u8ba2\u5355\u72b6\u6001\uff1a\u5df2\u53d1\u8d27");
                    tv_billdetail_qxdd.setVisibility(View.GONE);
                    tv_billdetail_ckwl.setVisibility(View.VISIBLE);
                    tv_billdetail_qrsh.setVisibility(View.VISIBLE);
                    tv_billdetail_scdd.setVisibility(View.GONE);
                } else if (billDetailsBean.data.status == 4) {
                    tv_bill_state.setText("\u8ba2\u5355\u72b6\u6001\uff1a\u8ba2\u5355\u5b8c\u6210");
                    tv_billdetail_qxdd.setVisibility(View.GONE);
                    tv_billdetail_ckwl.setVisibility(View.GONE);
                    tv_billdetail_qrsh.setVisibility(View.GONE);
                    tv_billdetail_scdd.setVisibility(View.VISIBLE);
                } else if (billDetailsBean.data.status == 5) {
                    tv_bill_state.setText("\u8ba2\u5355\u72b6\u6001\uff1a\u8ba2\u5355\u53d6\u6d88");
                    tv_billdetail_qxdd.setVisibility(View.GONE);
                    tv_billdetail_ckwl.setVisibility(View.GONE);
                    tv_billdetail_qrsh.setVisibility(View.GONE);
                    tv_billdetail_scdd.setVisibility(View.VISIBLE);
                } else if (billDetailsBean.data.status == 6) {
                    tv_bill_state.setText("\u8ba2\u5355\u72b6\u6001\uff1a\u4e70\u5bb6\u62d2\u6536");
                    tv_billdetail_qxdd.setVisibility(View.GONE);
                    tv_billdetail_ckwl.setVisibility(View.GONE);
                    tv_billdetail_qrsh.setVisibility(View.GONE);
                    tv_billdetail_scdd.setVisibility(View.VISIBLE);
                }
            } else {
                // A successful response with an empty or missing product list is treated like a
                // failure, so the refresh button stays reachable.
                progress.setVisibility(View.GONE);
                ll_jiesuan.setVisibility(View.GONE);
                lv_billdetail.setVisibility(View.GONE);
                billdetail_error.setVisibility(View.VISIBLE);
            }
        } else {
            // Reached when parsing yields null or the server status is not 200. The progress view
            // was already hidden in onSuccess.
            lv_billdetail.setVisibility(View.GONE);
            billdetail_error.setVisibility(View.VISIBLE);
            ll_jiesuan.setVisibility(View.GONE);
        }
    }

    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups.
     */
    class MyBillDetailHolder {
        ImageView iv_buynow_photo;
        TextView tv_buy_color;
        TextView tv_buy_name;
        TextView tv_buy_number;
        TextView tv_buy_price;
        TextView tv_item_billdetail_sallersay;
    }

    /**
     * Adapter over productList; it reads the outer field directly, so it reflects whatever list
     * procressData set last.
     */
    public class MyBillDetailsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Counts only the products; the ListView adds the header and footer rows itself.
            return productList.size();
        }

        @Override
        public Object getItem(int position) {
            // No item object or stable id is given; the click listener works from the raw position
            // and productList instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyBillDetailHolder myBillDetailHolder;
            // A new row is inflated only when the ListView has no recycled view; otherwise the
            // holder stored in the tag is reused.
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.new_item_spui, null);
                myBillDetailHolder = new MyBillDetailHolder();
                myBillDetailHolder.iv_buynow_photo = (ImageView) convertView.findViewById(R.id.iv_buynow_photo);
                myBillDetailHolder.tv_buy_name = (TextView) convertView.findViewById(R.id.tv_buy_name);
                myBillDetailHolder.tv_buy_color = (TextView) convertView.findViewById(R.id.tv_buy_color);
                myBillDetailHolder.tv_buy_price = (TextView) convertView.findViewById(R.id.tv_buy_price);
                myBillDetailHolder.tv_buy_number = (TextView) convertView.findViewById(R.id.tv_buy_number);
                myBillDetailHolder.tv_item_billdetail_sallersay = (TextView) convertView.findViewById(R.id.tv_item_billdetail_sallersay);
                convertView.setTag(myBillDetailHolder);
            } else {
                myBillDetailHolder = (MyBillDetailHolder) convertView.getTag();
            }
            // With no picture URL the placeholder drawable is set explicitly, so a recycled row
            // never keeps the previous product's image.
            if (productList.get(position).productPic != null && !productList.get(position).productPic.equals("")) {
                ImageLoader.getInstance().displayImage(productList.get(position).productPic, myBillDetailHolder.iv_buynow_photo);
            } else {
                myBillDetailHolder.iv_buynow_photo.setImageResource(R.drawable.img_moren_picture_small);
            }
            myBillDetailHolder.tv_buy_name.setText(productList.get(position).productName);
            myBillDetailHolder.tv_buy_price.setText("\uffe5 " + productList.get(position).productPrice);
            myBillDetailHolder.tv_buy_color.setText(productList.get(position).productColor);
            // The amount is shown after a fixed prefix, for example an amount of 2 gives "x   2".
            myBillDetailHolder.tv_buy_number.setText("x   " + productList.get(position).productAmount);
            // The same fixed label is written into every row, whatever the product.
            myBillDetailHolder.tv_item_billdetail_sallersay.setText("\u661f\u6cb3\u5546\u8d38 ");
            return convertView;
        }
    }

    /**
     * Reads the intent extras and looks up every view; views in the header and footer are found
     * through those inflated views, not the activity, because they are not in the activity layout.
     */
    private void initView() {
        Intent intent = getIntent();
        orderID = intent.getStringExtra("orderId");
        status = intent.getIntExtra("status", 0);
        position = intent.getIntExtra("position", -1);
        ib_billdetail_back = (ImageButton) findViewById(R.id.btn_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        ib_billdetail_back.setVisibility(View.VISIBLE);
        tv_title.setText("\u8ba2\u5355\u8be6\u60c5");
        tv_billdetail_all_price = (TextView) findViewById(R.id.tv_billdetail_all_price);
        tv_billdetail_qrsh = (TextView) findViewById(R.id.tv_billdetail_qrsh);
        tv_billdetail_ckwl = (TextView) findViewById(R.id.tv_billdetail_ckwl);
        tv_billdetail_qxdd = (TextView) findViewById(R.id.tv_billdetail_qxdd);
        tv_billdetail_scdd = (TextView) findViewById(R.id.tv_billdetail_scdd);
        billdetail_error = findViewById(R.id.billdetail_error);
        progress = findViewById(R.id.progress);
        // The refresh button is looked up inside the error view, so it can only be pressed while
        // that view is visible.
        btn_refresh = (Button) billdetail_error.findViewById(R.id.btn_refresh);
        ll_jiesuan = (LinearLayout) findViewById(R.id.ll_jiesuan);
        lv_billdetail = (ListView) findViewById(R.id.lv_billdetail);
        // The header and footer are inflated without a parent so the ListView can adopt them as
        // its own rows.
        head_billdetail_view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.jf_header_billdetail_view, null, false);
        foot_billdetail_view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.jf_footer_billdetail_view, null, false);
        foot_billdetail_view.setSelected(false);
        // Adding the header and footer before any adapter is set puts the header at list position
        // 0 and the footer after the last product, which the item click handler relies on.
        lv_billdetail.addHeaderView(head_billdetail_view);
        lv_billdetail.addFooterView(foot_billdetail_view);
        tv_bill_state = (TextView) head_billdetail_view.findViewById(R.id.tv_bill_state);
        tv_billdetail_receivename = (TextView) head_billdetail_view.findViewById(R.id.tv_buynow_name);
        tv_billdetail_receivephone = (TextView) head_billdetail_view.findViewById(R.id.tv_buynow_phone);
        tv_billdetail_receiveaddress = (TextView) head_billdetail_view.findViewById(R.id.tv_buynow_address);
        iv_toright = (ImageView) head_billdetail_view.findViewById(R.id.iv_toright);
        // The arrow in the shared header layout is hidden because the address here cannot be
        // changed.
        iv_toright.setVisibility(View.GONE);
        tv_billdetail_buyersay = (TextView) foot_billdetail_view.findViewById(R.id.tv_billdetail_buyersay);
        tv_billdetail_phone = (TextView) foot_billdetail_view.findViewById(R.id.tv_billdetail_phone);
        tv_billdetail_dingdanhao = (TextView) foot_billdetail_view.findViewById(R.id.tv_billdetail_dingdanhao);
        tv_billdetail_dealtime = (TextView) foot_billdetail_view.findViewById(R.id.tv_billdetail_dealtime);

        // Opens the product detail screen for a tapped product row; header and footer taps do
        // nothing.
        lv_billdetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(BillDetailActivity.this, NewGoodsDetailsActivity.class);
                // Skip the header (0) and the footer (size + 1)
                if (position != 0 && position != productList.size() + 1) {
                    Bundle bundle = new Bundle();
                    // List positions are offset by the header, so product index is position - 1:
                    // with 3 products, positions 1 to 3 map to indexes 0 to 2 and position 4 is
                    // the footer. A product with no id shows a toast instead of opening the detail
                    // screen.
                    if (productList.get(position - 1).productInfoId != null && !productList.get(position - 1).productInfoId.equals("")) {
                        bundle.putString("productID", productList.get(position - 1).productInfoId);
                        // The product id and the "flag" value false go to the detail screen in a
                        // bundle.
                        bundle.putBoolean("flag", false);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        ToastUtils.showShort(BillDetailActivity.this, "\u5546\u54c1ID\u4e3a\u7a7a");
                    }


                }
            }
        });


    }

    @Override
    public void onClick(View v) {
        // Each order action first asks for confirmation in a two-button dialog; cancel in that
        // dialog does nothing.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_refresh:
                // Refresh reruns the full load, which resets the visibility of the list, error
                // view and buttons from the new response.
                getDataFromNet();
                break;
            case R.id.tv_billdetail_qrsh:
                BaseDialogs.showTwoBtnDialog(this, "\u786e\u8ba4\u6536\u8d27\uff1f", "", new BaseDialogs.DialogClickListener() {
                    @Override
                    public void confirm() {
                        doConfirmBill();
                    }

                    @Override
                    public void cancel() {
                    }
                });
                break;
            case R.id.tv_billdetail_ckwl:
                // Only shows a toast; no other screen is opened here.
                ToastUtils.showShort(getApplicationContext(), "\u67e5\u770b\u7269\u6d41");
                break;
            case R.id.tv_billdetail_qxdd:
                BaseDialogs.showTwoBtnDialog(this, "\u786e\u8ba4\u53d6\u6d88\u8be5\u8ba2\u5355\uff1f", "", new BaseDialogs.DialogClickListener() {
                    @Override
                    public void confirm() {
                        docancelBill();
                    }

                    @Override
                    public void cancel() {
                    }
                });
                break;
            case R.id.tv_billdetail_scdd:
                BaseDialogs.showTwoBtnDialog(this, "\u786e\u8ba4\u5220\u9664\u8be5\u8ba2\u5355\uff1f", "", new BaseDialogs.DialogClickListener() {
                    @Override
                    public void confirm() {
                        dodeleteBill();
                    }

                    @Override
                    public void cancel() {
                    }
                });
                break;
            case R.id.tv_billdetail_phone:
                // The number comes from the footer's current text, so nothing is dialed before a
                // successful load has filled it; an empty text does nothing.
                String PhoneStr = tv_billdetail_phone.getText().toString();
                if (!TextUtils.isEmpty(PhoneStr)) {
                    DoRequestCall(PhoneStr);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation, then places the call directly with ACTION_CALL, which Android allows
     * only when the app holds the CALL_PHONE permission.
     */
    private void DoRequestCall(final String phone) {
        BaseDialogs.showTwoBtnDialog(this, "\u662f\u5426\u786e\u8ba4\u547c\u53eb" + phone + "?", "", new BaseDialogs.DialogClickListener() {
            @Override
            public void confirm() {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                startActivity(intent);
            }

            @Override
            public void cancel() {
            }
        });
    }

    /**
     * Confirms receipt of the order (status 4).
     */
    protected void doConfirmBill() {
        boolean hasNetwork = NetUtils.hasNetwork(getApplicationContext());
        if (hasNetwork) {
            HttpUtils httpUtils = new HttpUtils();
            RequestParams params = new RequestParams();
            // The user id is read from the cached "zxs_id" entry, with an empty string if nothing
            // is stored.
            params.addBodyParameter("userId", CacheUitls.getString(getApplicationContext(), "zxs_id", ""));
            params.addBodyParameter("orderId", orderID);
            params.addBodyParameter("status", "4");
            // Confirming receipt and cancelling post to the same setStatus endpoint and differ
            // only in the status value sent.
            String setstatus_url = "https://api.store.example/app/OrderInfo/setStatus";
            httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, setstatus_url, params, new RequestCallBack<String>() {
                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    super.onLoading(total, current, isUploading);
                }

                @Override
                public void onStart() {
                    progress.setVisibility(View.VISIBLE);
                    super.onStart();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    progress.setVisibility(View.GONE);
                    ToastUtils.showShort(getApplicationContext(), R.string.error_link);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    progress.setVisibility(View.GONE);
                    Gson gson = new Gson();
                    // The reply is parsed into LoginErrorBean, and only its status field is
                    // checked; 200 means the change was accepted.
                    LoginErrorBean bean = gson.fromJson(responseInfo.result, LoginErrorBean.class);
                    if (bean.status == 200) {
                        ToastUtils.showShort(getApplicationContext(), "\u786e\u8ba4\u6536\u8d27\u6210\u529f");
                        // The activity finishes without setResult, so the caller gets no result
                        // code for a confirmed receipt.
                        finish();
                    } else {
                        ToastUtils.showShort(getApplicationContext(), "\u786e\u8ba4\u6536\u8d27\u5931\u8d25");
                    }
                }
            });
        } else {
            ToastUtils.showShort(getApplicationContext(), R.string.no_net);
        }
    }

    /**
     * Deletes the order.
     */
    private void dodeleteBill() {
        boolean hasNetwork = NetUtils.hasNetwork(getApplicationContext());
        if (hasNetwork) {
            HttpUtils httpUtils = new HttpUtils();
            RequestParams params = new RequestParams();
            // The delete request always sends role "2" with the order id, and leaves the id out
            // when it is null or empty.
            params.addBodyParameter("role", "2");
            if (orderID != null && !orderID.equals("")) {
                params.addBodyParameter("orderId", orderID);
            }
            String delorder_url = "https://api.store.example/app/OrderInfo/delOrder";
            httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, delorder_url, params, new RequestCallBack<String>() {
                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    super.onLoading(total, current, isUploading);
                }

                @Override
                public void onStart() {
                    progress.setVisibility(View.VISIBLE);
                    super.onStart();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    progress.setVisibility(View.GONE);
                    ToastUtils.showShort(getApplicationContext(), R.string.error_link);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    progress.setVisibility(View.GONE);
                    Gson gson = new Gson();
                    LoginErrorBean bean = gson.fromJson(responseInfo.result, LoginErrorBean.class);
                    if (bean.status == 200) {
                        ToastUtils.showShort(getApplicationContext(), "\u8ba2\u5355\u5220\u9664\u6210\u529f");
                        // The launching intent is reused as the result intent, so its original
                        // extras come back to the caller together with position_back.
                        Intent intent = getIntent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("position_back", position);
                        intent.putExtras(bundle);
                        // Result code 103 marks a delete, as opposed to 102 for a cancel, so the
                        // caller can handle the two cases differently using position_back.
                        setResult(103, intent);
                        finish();
                    } else {
                        ToastUtils.showShort(getApplicationContext(), "\u8ba2\u5355\u5220\u9664\u5931\u8d25");
                    }
                }
            });
        } else {
            ToastUtils.showShort(getApplicationContext(), R.string.no_net);
        }
    }

    /**
     * Cancels the order (status 5).
     */
    private void docancelBill() {
        boolean hasNetwork = NetUtils.hasNetwork(getApplicationContext());
        if (hasNetwork) {
            HttpUtils httpUtils = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("userId", CacheUitls.getString(getApplicationContext(), "zxs_id", ""));
            params.addBodyParameter("orderId", orderID);
            params.addBodyParameter("status", "5");
            String setstatus_url = "https://api.store.example/app/OrderInfo/setStatus";
            httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, setstatus_url, params, new RequestCallBack<String>() {
                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    super.onLoading(total, current, isUploading);
                }

                @Override
                public void onStart() {
                    progress.setVisibility(View.VISIBLE);
                    super.onStart();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    progress.setVisibility(View.GONE);
                    ToastUtils.showShort(getApplicationContext(), R.string.error_link);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    progress.setVisibility(View.GONE);
                    Gson gson = new Gson();
                    LoginErrorBean bean = gson.fromJson(responseInfo.result, LoginErrorBean.class);
                    if (bean.status == 200) {
                        ToastUtils.showShort(getApplicationContext(), "\u53d6\u6d88\u8ba2\u5355\u6210\u529f");
                        Intent intent = getIntent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("position_back", position);
                        intent.putExtras(bundle);
                        // Result code 102 marks a cancelled order; position_back tells the caller
                        // which list row it was.
                        setResult(102, intent);
                        finish();
                    } else {
                        ToastUtils.showShort(getApplicationContext(), "\u53d6\u6d88\u8ba2\u5355\u5931\u8d25");
                    }
                }
            });
        } else {
            ToastUtils.showShort(getApplicationContext(), R.string.no_net);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels only a request still pending or running, so no callback later tries to update
        // the views or finish this destroyed activity.
        if (httpHandler != null && httpHandler.getState() != HttpHandler.State.FAILURE &&
                httpHandler.getState() != HttpHandler.State.SUCCESS &&
                httpHandler.getState() != HttpHandler.State.CANCELLED) {
            httpHandler.cancel();
        }
        super.onDestroy();
    }

    // Resets the configuration to defaults so the system font scale does not affect the layout
    @Override
    public Resources getResources() {
        // Runs on every getResources call and applies a default Configuration to the shared
        // Resources object before returning it, so any resource lookup through this activity sees
        // default settings.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }
}
