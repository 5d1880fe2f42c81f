/*
 * Shows a paged product grid for the brand or author whose groupcode arrives in the launching
 * intent. initView reads the extras and binds views, so it must run before fillData, which wires
 * the listeners and starts the first request. getDataFromNet posts the current pageNo, and
 * procressData either replaces or extends shopList, the list the adapter holds. It also updates
 * pageSize and totalPage for the next pull-up. noData and the failure paths then choose which one
 * of the grid, the error panel or the empty-text view is visible.
 */
package com.evnenor.phone.designer.buyhair;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telrivio.library.utils.NetUtils;
import com.telrivio.library.utils.PageUtil;
import com.telrivio.library.utils.ToastUtils;
import com.evnenor.phone.designer.adapter.MyHairShopAdapter;
import com.evnenor.phone.designer.application.MyApplication;
import com.evnenor.phone.designer.domain.HairShopGoodBean;
import com.evnenor.phone.designer.utils.CacheUitls;
import com.evnenor.soku.acdemician.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多品牌界面
 */
public class PinPaiActivity extends Activity implements View.OnClickListener {
    private ImageButton ib_pinpai_back, ib_pinpai_search;
    private PullToRefreshGridView ptrg_pinpai;
    /**
     * Starts at 1, but fillData resets it to 0 before the first request, so pages are zero-based
     * in practice.
     */
    private int pageNo = 1;
    private MyHairShopAdapter hairadapter;
    private List<HairShopGoodBean.ShopItems> shopList;
    private View progress;
    private View pinpai_error;
    private Button btn_refresh;
    private HttpHandler<String> httpHandler = null;
    private TextView tv_pinpai_no;
    /** 品牌传过来的品牌/作者id(groupcode) */
    private String branchGroupcode;
    private TextView tv_pinpai_title;
    public static List<Activity> activitys;
    private int PageNo = 0;
    /**
     * Defaults to 1 so that, before any response, only page index 0 passes the pull-up check.
     */
    private int totalPage = 1;
    /**
     * Stays 0 until the first successful response supplies the server's page size.
     */
    private int pageSize = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.jf_activity_pinpai);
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
     * Page 0 is requested here, with the loading view shown, before the refresh listener is
     * attached.
     */
    private void fillData() {

        pageNo = 0;
        ib_pinpai_back.setOnClickListener(this);
        ib_pinpai_search.setOnClickListener(this);
        btn_refresh.setOnClickListener(this);
        // Keeps an existing list, so the adapter and this activity always share one list instance.
        if (shopList == null) {
            shopList = new ArrayList<HairShopGoodBean.ShopItems>();
        }
        hairadapter = new MyHairShopAdapter(PinPaiActivity.this, shopList);
        ptrg_pinpai.setAdapter(hairadapter);
        progress.setVisibility(View.VISIBLE);
        getDataFromNet();
        ptrg_pinpai.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Pull-down restarts at page 0, which makes procressData clear the list instead of
                // appending.
                pageNo = 0;
                getDataFromNet();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
            	// The next page index is derived from how many items are already held and the
            	// server's page size.
            	pageNo = PageUtil.getPage(shopList.size(), pageSize);
                // Indexes run from 0 to totalPage-1; for example, with totalPage 3 a computed page
                // of 3 is past the end and no request is sent.
                if(pageNo > totalPage -1){
                    // Message 0 makes mHandler show the no-more-data toast and end the pull, so
                    // the indicator does not keep spinning.
                    mHandler.sendEmptyMessage(0);
                }else{
                    getDataFromNet();
                }
            }
        });
        ptrg_pinpai.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(PinPaiActivity.this, NewGoodsDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    // The position indexes shopList directly, so the adapter must show items in
                    // shopList order.
                    bundle.putString("productID", shopList.get(position).productId);
                    bundle.putBoolean("flag", true);
                    //意图绑定数据
                    intent.putExtras(bundle);
                    startActivity(intent);
            }

        });

    }

    private Handler mHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		// Only what == 0 is handled; any other message is ignored.
    		if (msg.what == 0) {
    			ToastUtils.showShort(getApplicationContext(), "暂无更多数据");
    			// 刷新完毕
    			ptrg_pinpai.onRefreshComplete();
    		}

    	}

    };
    private void getDataFromNet() {
        // 判断网络是否可用
        if (NetUtils.hasNetwork(getApplicationContext())) {
            // 网络可用
            // 取消正在加载的网络请求
            if (httpHandler != null && httpHandler.getState() != HttpHandler.State.FAILURE
                    && httpHandler.getState() != HttpHandler.State.SUCCESS
                    && httpHandler.getState() != HttpHandler.State.CANCELLED) {
                httpHandler.cancel();
            }
            HttpUtils httpUtils = new HttpUtils();

            RequestParams params = new RequestParams();
            // The user id comes from the cache, falling back to an empty string when none is
            // stored.
            params.addBodyParameter("userId", CacheUitls.getString(PinPaiActivity.this, "zxs_id", ""));
            params.addBodyParameter("pageNo", String.valueOf(pageNo));
            // groupCode is sent only when the intent supplied a non-empty value; otherwise the
            // request carries just userId and pageNo.
            if (branchGroupcode != null && !branchGroupcode.equals("")) {
                params.addBodyParameter("groupCode",branchGroupcode);
            }
            String hairshop_good_url="http://api.shop.example/app/ProductInfo/findProducts";
            httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST,
                    hairshop_good_url, params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // Any failure hides the grid and the empty text and shows the error
                            // panel, whose refresh button retries from page 0.
                            progress.setVisibility(View.GONE);
                            ptrg_pinpai.onRefreshComplete();
                            ptrg_pinpai.setVisibility(View.GONE);
                            pinpai_error.setVisibility(View.VISIBLE);
                            tv_pinpai_no.setVisibility(View.GONE);
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            progress.setVisibility(View.GONE);
                            // The data is applied before the pull indicator is released.
                            procressData(responseInfo.result);
                            ptrg_pinpai.onRefreshComplete();
                        }

                    });
        } else {
            // Without a network no request is made, and the same error panel is shown directly.
            progress.setVisibility(View.GONE);
            ptrg_pinpai.setVisibility(View.GONE);
            pinpai_error.setVisibility(View.VISIBLE);
            tv_pinpai_no.setVisibility(View.GONE);
        }
    }

    protected void procressData(String result) {
        Gson gson = new Gson();
        HairShopGoodBean hairShopGoodBean = gson.fromJson(result, HairShopGoodBean.class);
        // Only status 200 with a data object counts as success; anything else is treated like a
        // failure and shows the error panel.
        if (hairShopGoodBean.status==200&&hairShopGoodBean.data!=null) {
            List<HairShopGoodBean.ShopItems> sList = hairShopGoodBean.data.pageItems;
            pageSize = hairShopGoodBean.data.pageSize;
            totalPage = hairShopGoodBean.data.totalPage;
            // Page 0 replaces the list. A later page appends, and an empty later page triggers the
            // no-more-data toast.
            if (pageNo == 0) {
                shopList.clear();
            } else {
                if (sList.size() == 0) {
                    ToastUtils.showShort(this, "暂无更多数据");
                }
            }
            shopList.addAll(sList);
            // The list passed here is the one the adapter already holds.
            hairadapter.updateList(shopList);
            //判断数据状态
            noData();
        } else {
            ptrg_pinpai.setVisibility(View.GONE);
            pinpai_error.setVisibility(View.VISIBLE);
            tv_pinpai_no.setVisibility(View.GONE);
        }

    }
    /**
     * An empty list shows the no-goods text, and any items show the grid; the error panel is
     * hidden in both cases.
     */
    private void noData() {
        if (shopList.size()<1){
            ptrg_pinpai.setVisibility(View.GONE);
            pinpai_error.setVisibility(View.GONE);
            tv_pinpai_no.setVisibility(View.VISIBLE);
        }  else {
            ptrg_pinpai.setVisibility(View.VISIBLE);
            pinpai_error.setVisibility(View.GONE);
            tv_pinpai_no.setVisibility(View.GONE);
        }
    }

    /**
     * The intent may carry BranchName for the title and BranchGroupcode for the request filter;
     * either may be absent.
     */
    private void initView() {
        Intent intent = getIntent();
        String branchName = intent.getStringExtra("BranchName") ;
        branchGroupcode = intent.getStringExtra("BranchGroupcode");
        // The static list is replaced on every onCreate, so it holds only the most recent
        // instance; onDestroy takes it out again.
        activitys = new ArrayList<Activity>();
        activitys.add(this);
        ib_pinpai_back = (ImageButton) findViewById(R.id.btn_back);
        tv_pinpai_title = (TextView) findViewById(R.id.tv_title);
        ib_pinpai_search = (ImageButton) findViewById(R.id.btn_right1);
        ib_pinpai_back.setVisibility(View.VISIBLE);
        ib_pinpai_search.setVisibility(View.VISIBLE);
        // A missing or empty name falls back to the generic title.
        if (branchName != null && !branchName.equals("")) {
            tv_pinpai_title.setText(branchName);
        } else {
            tv_pinpai_title.setText("品牌商品");
        }
        ib_pinpai_search.setImageResource(com.telrivio.library.R.drawable.new_icon_search);
        ptrg_pinpai = (PullToRefreshGridView) findViewById(R.id.ptrgv_pinpai);
        tv_pinpai_no = (TextView) findViewById(R.id.tv_pinpai_no);

        pinpai_error = findViewById(R.id.pinpai_error);
        // The refresh button is looked up inside the error panel, so it is only reachable while
        // that panel is visible.
        btn_refresh = (Button) pinpai_error.findViewById(R.id.btn_refresh);
        progress = findViewById(R.id.textloading);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_right1:
                Intent intent = new Intent(PinPaiActivity.this, NewHairSearchActivity.class);
                startActivity(intent);
                break;
            // Retrying hides the error panel and reloads from page 0, so the result replaces
            // whatever was listed.
            case R.id.btn_refresh:
                progress.setVisibility(View.VISIBLE);
                pinpai_error.setVisibility(View.GONE);
                pageNo = 0;
                getDataFromNet();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        // Uses the same end-state check as getDataFromNet to cancel any request still running when
        // the screen closes.
        if (httpHandler != null && httpHandler.getState() != HttpHandler.State.FAILURE
                && httpHandler.getState() != HttpHandler.State.SUCCESS
                && httpHandler.getState() != HttpHandler.State.CANCELLED) {
            httpHandler.cancel();
        }
        activitys.remove(this);
        super.onDestroy();
    }
    /*
	 * 锁定字体为正常的大小，不随系统字体的变化而变化
	 */
    public Resources getResources() {
        // Runs on every call, so each resource lookup first rewrites the Resources configuration
        // with default values.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }
}
