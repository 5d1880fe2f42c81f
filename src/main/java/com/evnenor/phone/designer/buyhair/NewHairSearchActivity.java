/*
 * Runs a keyword search for shop products and shows the results in a pull-to-refresh grid that
 * loads page by page. A search tap, the retry button or a pull-down sets pageNo to 0 and calls
 * getDataFromNet. That method posts the keyword with the cached user id and group code, and hands
 * the JSON reply to processData. processData stores the server's page size and page count, then
 * replaces or extends shopList. noData then decides whether the grid, the empty-result text or the
 * error view is shown. A pull-up works out the next page from the stored values and either loads
 * it or shows the no-more-data toast through mHandler.
 */
package com.evnenor.phone.designer.buyhair;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.HttpHandler.State;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.telrivio.library.utils.KeyBordUtils;
import com.telrivio.library.utils.NetUtils;
import com.telrivio.library.utils.PageUtil;
import com.telrivio.library.utils.ToastUtils;
import com.evnenor.phone.designer.adapter.MyHairShopAdapter;
import com.evnenor.phone.designer.application.MyApplication;
import com.evnenor.phone.designer.domain.HairShopGoodBean;
import com.evnenor.phone.designer.domain.HairShopGoodBean.ShopItems;
import com.evnenor.phone.designer.utils.CacheUitls;
import com.evnenor.soku.acdemician.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class NewHairSearchActivity extends Activity implements OnClickListener {
	private PullToRefreshGridView ptrg_hairshop;
	private EditText et_mycustomer_search;
	private ImageButton ib_mycustomer_back,ib_mycustomer_search;
	private View progress;
	private ImageView iv_mycusstomer_cancel;
	private TextView tv_mycustomer_no;
	private MyHairShopAdapter adapter;
	private View mycustomer_error;
	/**
	 * Keyword of the current search; it is sent with every page request, including the later pages
	 * of that search.
	 */
	private String serchStr;
	/**
	 * The same list instance is handed to the adapter in fillData, so processData changes it in
	 * place and never replaces it.
	 */
	private List<ShopItems> shopList;
	/**
	 * Zero-based index of the page being requested; the response handler also reads it to choose
	 * between replacing and appending.
	 */
	private int pageNo = 0;
	private Button btn_refresh;
	/**
	 * Stays 0 and totalPage stays 1 until the first successful reply sets both from the server.
	 */
	private int pageSize = 0;
	private int totalPage = 1;
	
	 //正在进行的搜索请求，发起新请求或退出页面时取消
	 private HttpHandler<String> httpHandler = null;
	 
		/**
		 * Message 0 comes from a pull-up past the last page: it shows the toast and releases the
		 * grid's refresh indicator, since no request will do that.
		 */
		private Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					ToastUtils.showShort(NewHairSearchActivity.this, "暂无更多数据");
					ptrg_hairshop.onRefreshComplete();
				} 
			}
		};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hairshop_search);
		MyApplication.getInstance().addActivity(this);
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
	
	/**初始化控件*/
	private void initView(){
		ib_mycustomer_back = (ImageButton) findViewById(R.id.ib_mycustomer_back);
		et_mycustomer_search=(EditText) findViewById(R.id.et_mycustomer_search);
		ib_mycustomer_search=(ImageButton)findViewById(R.id.ib_mycustomer_search);
		ptrg_hairshop = (PullToRefreshGridView) findViewById(R.id.ptrg_hairshop);
		iv_mycusstomer_cancel = (ImageView) findViewById(R.id.iv_mycusstomer_cancel);
		tv_mycustomer_no = (TextView) findViewById(R.id.tv_mycustomer_no);
		mycustomer_error = findViewById(R.id.mycusstomer_error);
		btn_refresh = (Button) mycustomer_error.findViewById(R.id.btn_refresh);
		progress = findViewById(R.id.progress);
		// The grid stays hidden until noData finds at least one result, so an empty screen shows
		// only the search box at first.
		ptrg_hairshop.setVisibility(View.GONE);
		et_mycustomer_search.requestFocus();
		KeyBordUtils.openKeybord(et_mycustomer_search, getApplicationContext());
		
		//下拉刷新、上拉加载更多
		ptrg_hairshop.setOnRefreshListener(new OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// A pull-down restarts at page 0, so processData clears the list before adding the
				// reply.
				pageNo = 0;
				getDataFromNet();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Example: with 20 items loaded and totalPage 2, the pull-up requests index 1 only
				// if PageUtil.getPage returns 1. Any index above totalPage-1 gives the toast
				// instead.
				pageNo = PageUtil.getPage(shopList.size(), pageSize);
				if (pageNo > totalPage-1) {
					mHandler.sendEmptyMessage(0);
				} else {
					getDataFromNet();
				}
			}
		});
		
		//点击每一项跳转到商品详情页
		ptrg_hairshop.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(NewHairSearchActivity.this, NewGoodsDetailsActivity.class);
				Bundle bundle = new Bundle();
				// Items without a productId ignore the tap, because the details screen needs that
				// id.
				if (!TextUtils.isEmpty(shopList.get(position).productId)) {
					bundle.putString("productID", shopList.get(position).productId);
					bundle.putBoolean("flag", false);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		
		//监听搜索框
		et_mycustomer_search.addTextChangedListener(new TextWatcher() {
			private CharSequence text;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Keeps the box's CharSequence so that afterTextChanged can check its length; the
				// clear icon is only ever made visible here.
				text = s;
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				if (text.length() > 0) {
					iv_mycusstomer_cancel.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	/**
	 * Sends one search request for the current pageNo; callers set pageNo first, to 0 for a new
	 * search.
	 */
	protected void getDataFromNet() {
		// The keyword is read from the box for page 0 only, so paging goes on with the text of the
		// last search even when the box has been edited since.
		if (pageNo == 0)
			serchStr=et_mycustomer_search.getText().toString().trim();
		// With no network, no request is sent: the grid and the empty-result text are hidden, the
		// error view with its retry button is shown, and a pending pull ends.
		if (!NetUtils.hasNetwork(getApplicationContext())) {
			progress.setVisibility(View.GONE);
			ptrg_hairshop.onRefreshComplete();
			ptrg_hairshop.setVisibility(View.GONE);
			tv_mycustomer_no.setVisibility(View.GONE);
			mycustomer_error.setVisibility(View.VISIBLE);
		} else {
			// A request that is still running is cancelled before the new one starts, and
			// onDestroy does the same, so an older search does not keep running next to the new
			// one.
			if(httpHandler!=null&&
					httpHandler.getState() != State.FAILURE &&
							httpHandler.getState() != State.SUCCESS &&
							httpHandler.getState() != State.CANCELLED){
				httpHandler.cancel();
			}
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			// The group code and the user id come from the app cache, and each falls back to an
			// empty string when it is missing.
			params.addBodyParameter("groupCode", CacheUitls.getString(this,
					"user_groupCode", ""));
			params.addBodyParameter("userId", CacheUitls.getString(this,
					"zxs_id", ""));
			params.addBodyParameter("pageNo", String.valueOf(pageNo));
			params.addBodyParameter("keyword",serchStr);
			String hairshop_good_url = "http://shop-api.example/evnenor/ProductInfo/findProducts";

			httpHandler = httpUtils.send(HttpMethod.POST, hairshop_good_url, params, new RequestCallBack<String>() {

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onFailure(HttpException exception, String message) {
					progress.setVisibility(View.GONE);
					ptrg_hairshop.setVisibility(View.GONE);
					tv_mycustomer_no.setVisibility(View.GONE);
					mycustomer_error.setVisibility(View.VISIBLE);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					progress.setVisibility(View.GONE);
					// onRefreshComplete comes after processData, so the pull indicator stops only
					// once the list and the visibility states have been updated.
					processData(responseInfo.result);
					ptrg_hairshop.onRefreshComplete();
				}
			});
		}
	}
	/**
	 * Connects the click listeners and puts the empty shared list into the adapter. onCreate calls
	 * it after initView, because it uses the views that initView looked up.
	 */
	private void fillData() {
		pageNo = 0;
		ib_mycustomer_back.setOnClickListener(this);
		ib_mycustomer_search.setOnClickListener(this);
		btn_refresh.setOnClickListener(this);
		iv_mycusstomer_cancel.setOnClickListener(this);
		if(shopList==null){
			shopList=new ArrayList<ShopItems>();
		}
		adapter=new MyHairShopAdapter(this, shopList);
		ptrg_hairshop.setAdapter(adapter);
	}
	
	//点击事件处理
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//关闭页面并隐藏键盘
		case R.id.ib_mycustomer_back:
			// The keyboard opened in initView is closed here too, so it does not stay up over the
			// previous screen.
			finish();
			KeyBordUtils.closeKeybord(et_mycustomer_search, getApplicationContext());
			break;
			
		case R.id.iv_mycusstomer_cancel:
			// 清空输入框并隐藏清除按钮
			if(et_mycustomer_search!=null){
				// Clearing an empty box does nothing. Otherwise the text is removed and the clear
				// icon hidden, and the text watcher never hides that icon itself.
				if (!TextUtils.isEmpty(et_mycustomer_search.getText().toString())) {
					et_mycustomer_search.setText("");
					iv_mycusstomer_cancel.setVisibility(View.GONE);
				}
			}
			break;
			
		case R.id.ib_mycustomer_search:
			// 搜索查询
			if (TextUtils.isEmpty(et_mycustomer_search.getText().toString())) {
				ToastUtils.showShort(getApplicationContext(), "查询数据不能为空");
			} else {
				progress.setVisibility(View.VISIBLE);
				pageNo = 0;
				getDataFromNet();
			}
			break;
			
		case R.id.btn_refresh:
			
			// Retry hides the error view and reloads from page 0 with the box's current text.
			progress.setVisibility(View.VISIBLE);
			mycustomer_error.setVisibility(View.GONE);
			pageNo = 0;
			getDataFromNet();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Takes a reply only when status is 200 and data is present. Page 0 replaces the list and a
	 * later page is appended. An empty later page adds nothing and shows the toast. Any other
	 * reply switches to the error view.
	 */
	protected void processData(String result) {
		Gson gson = new Gson();
		HairShopGoodBean hairShopGoodBean = gson.fromJson(result,HairShopGoodBean.class);
		
		if (hairShopGoodBean.status == 200 && hairShopGoodBean.data != null) {
			pageSize = hairShopGoodBean.data.pageSize;
			totalPage = hairShopGoodBean.data.totalPage;
			List<ShopItems> sList =hairShopGoodBean.data.pageItems;	
			if (pageNo == 0)
				shopList.clear();
			else if (sList.size() == 0) {
				ToastUtils.showShort(this, "暂无更多数据");
			}
			shopList.addAll(sList);
			adapter.updateList(shopList);
			noData();
		} 
		else {
			ptrg_hairshop.setVisibility(View.GONE);
			mycustomer_error.setVisibility(View.VISIBLE);
			tv_mycustomer_no.setVisibility(View.GONE);
		}
	}
	
	/**
	 * With zero items it shows the empty-result text, otherwise the grid; in both cases the error
	 * view is hidden.
	 */
	private void noData(){
		if (shopList.size() < 1) {
			ptrg_hairshop.setVisibility(View.GONE);
			mycustomer_error.setVisibility(View.GONE);
			tv_mycustomer_no.setVisibility(View.VISIBLE);
		} else {
			ptrg_hairshop.setVisibility(View.VISIBLE);
			mycustomer_error.setVisibility(View.GONE);
			tv_mycustomer_no.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onDestroy() {
		// The pending request is cancelled before the activity is torn down, so its callback does
		// not update views of a destroyed screen.
		if(httpHandler!=null&&
				httpHandler.getState() != State.FAILURE &&
						httpHandler.getState() != State.SUCCESS &&
						httpHandler.getState() != State.CANCELLED){
			httpHandler.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	public Resources getResources() {
		// Every lookup resets the resource configuration to defaults, so system settings such as
		// font scale do not change this screen's resources.
		Resources res = super.getResources();  
	    Configuration config=new Configuration();    
	    config.setToDefaults();    
	    res.updateConfiguration(config,res.getDisplayMetrics() );    
	        return res; 
	}
}
