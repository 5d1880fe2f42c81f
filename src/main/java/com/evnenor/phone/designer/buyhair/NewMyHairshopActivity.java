/*
 * Shows the shop's product list in a pull-to-refresh grid, sorted by one of two tabs, and links to
 * the search and cart screens. The first tab sends sortType 1. Taps on the price tab switch
 * between sortType 3 and 2 and also change the arrow icon. Each change of sort, retry or pull-down
 * sets pageNo to 0 before getDataFromNet posts the user id, group code, sortType and pageNo.
 * procressData then records pageSize and totalPage, and it replaces or extends shopList. Pull-up
 * paging relies on those two values and on the size of shopList, and noData decides whether the
 * grid or the empty-result text is visible.
 */
package com.evnenor.phone.designer.buyhair;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.telrivio.library.utils.PageUtil;
import com.telrivio.library.utils.ToastUtils;
import com.evnenor.phone.designer.adapter.MyHairShopAdapter;
import com.evnenor.phone.designer.domain.HairShopGoodBean;
import com.evnenor.phone.designer.domain.HairShopGoodBean.ShopItems;
import com.evnenor.phone.designer.utils.CacheUitls;
import com.evnenor.soku.acdemician.R;

import java.util.ArrayList;
import java.util.List;

/**我的发型屋（购买商品列表）*/
public class NewMyHairshopActivity extends Activity implements OnClickListener {
	private LinearLayout ll_text_xiaoliang,ll_text_jiage;
	private TextView tv_text_xiaoliang,tv_text_jiage,tv_title,tv_myhairshop_no;
	private ImageButton btn_back,btn_right1,btn_right2;
	private Button btn_refresh;
	private List<ShopItems> shopList;
	private MyHairShopAdapter adapter;
	private PullToRefreshGridView ptrgv_myhairshop;
	private ImageView iv_text_jiage;
	private View view_textxiaoliang,view_jiagetext,textloading,myhairshop_error;
	/**
	 * 1 goes with the ll_text_xiaoliang tab, while 2 goes with the price up icon and 3 with the
	 * price down icon; the value is sent as the "type" parameter.
	 */
	private int sortType = 1;
	//定义一个价格的点击标识
	private int priceClickCount = 0;
	/**
	 * Zero-based page index, read both when a request is built and when its reply is merged.
	 */
	private int pageNo=0;
		 //商品列表的总页数
		 private int totalPage =1;
		 //每页的记录数
		 private int pageSize =0;
			/**
			 * Message 0 is sent only from a pull-up past the last page; it shows the toast and
			 * ends the pull indicator, since no request is made.
			 */
			private Handler mHandler = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == 0) {
						ToastUtils.showShort(NewMyHairshopActivity.this, "暂无更多数据");
						ptrgv_myhairshop.onRefreshComplete();
					} 
				}
			};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text);
		initView();
		bindEvent();
	}
	/**初始化控件*/
	private void initView() {
		btn_back=(ImageButton)findViewById(R.id.btn_back);
		tv_title=(TextView)findViewById(R.id.tv_title);
		btn_right1=(ImageButton)findViewById(R.id.btn_right1);
		btn_right2=(ImageButton)findViewById(R.id.btn_right2);
		btn_back.setVisibility(View.VISIBLE);
		// The right-hand buttons get the search and cart icons, and onClick sends them to the
		// search screen and the cart screen.
		tv_title.setText("商品列表");
		btn_right1.setVisibility(View.VISIBLE);
		btn_right1.setImageResource(com.telrivio.library.R.drawable.new_icon_search);
		btn_right2.setVisibility(View.VISIBLE);
		btn_right2.setImageResource(R.drawable.new_buy_car);
		
		ptrgv_myhairshop=(PullToRefreshGridView)findViewById(R.id.ptrgv_myhairshop);
		ll_text_xiaoliang=(LinearLayout)findViewById(R.id.ll_text_xiaoliang);
		tv_text_xiaoliang=(TextView)findViewById(R.id.tv_text_xiaoliang);
		view_textxiaoliang=findViewById(R.id.view_textxiaoliang);
		ll_text_jiage=(LinearLayout)findViewById(R.id.ll_text_jiage);
		tv_text_jiage=(TextView)findViewById(R.id.tv_text_jiage);
		iv_text_jiage=(ImageView)findViewById(R.id.iv_text_jiage);
		view_jiagetext=findViewById(R.id.view_jiagetext);
		textloading=findViewById(R.id.textloading);
		myhairshop_error = findViewById(R.id.myhairshop_error);
		// The retry button is looked up inside the error view, not the whole layout.
		btn_refresh = (Button) myhairshop_error.findViewById(R.id.btn_refresh);
		tv_myhairshop_no = (TextView) findViewById(R.id.tv_myhairshop_no);
		
		//下拉刷新、上拉加载更多
		ptrgv_myhairshop.setOnRefreshListener(new OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// A pull-down keeps the current sortType and reloads from page 0, so the list is
				// replaced.
				pageNo = 0;
				getDataFromNet();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// pageNo is zero-based and the last valid index is totalPage-1. For example, with
				// totalPage 2, pages 0 and 1 load and an index of 2 only shows the toast. Until
				// the first response, pageSize is 0 and totalPage is 1.
				pageNo = PageUtil.getPage(shopList.size(), pageSize);
				if (pageNo > totalPage-1) {
					mHandler.sendEmptyMessage(0);
				} else {
					getDataFromNet();
				}
			}
		});
		
		//点击每一项跳转到商品详情页
		ptrgv_myhairshop.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				Intent intent = new Intent(NewMyHairshopActivity.this, NewGoodsDetailsActivity.class);
				Bundle bundle = new Bundle();
				// A tapped item with an empty productId does nothing, since the details screen is
				// opened with that id.
				if (!TextUtils.isEmpty(shopList.get(position).productId)) {
					bundle.putString("productID", shopList.get(position).productId);
					bundle.putBoolean("flag", false);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				
			}
		});
	}
	/**
	 * Must run after initView, because it uses the views found there. The list is created only if
	 * absent and is handed to the adapter before the first request, so replies can fill it in
	 * place.
	 */
	private void bindEvent() {
		btn_back.setOnClickListener(this);
		btn_refresh.setOnClickListener(this);;
		btn_right1.setOnClickListener(this);;
		btn_right2.setOnClickListener(this);;
		ll_text_xiaoliang.setOnClickListener(this);
		ll_text_jiage.setOnClickListener(this);
		pageNo=0;
		if(shopList==null){
			shopList=new ArrayList<ShopItems>();
		}
		adapter=new MyHairShopAdapter(this, shopList);
		ptrgv_myhairshop.setAdapter(adapter);
		// The first page, with sortType 1, loads as soon as the screen opens.
		textloading.setVisibility(View.VISIBLE);
		getDataFromNet();
		
	}
	/**
	 * pageNo and sortType are read when the request is built, so callers must set them before calling.
	 */
	private void getDataFromNet() {
		// Each call sends a new POST with the cached user id and group code, each defaulting to an
		// empty string when missing.
		HttpUtils httpUtils=new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", CacheUitls.getString(this, "zxs_id", ""));
		params.addBodyParameter("type", String.valueOf(sortType));
		params.addBodyParameter("pageNo", String.valueOf(pageNo));
		params.addBodyParameter("groupCode", CacheUitls.getString(this, "user_groupCode", ""));
		String hairshop_good_url = "http://shop-api.example/evnenor/ProductInfo/findProducts";
		httpUtils.send(HttpMethod.POST, hairshop_good_url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A failure hides the loading view and ends the pull, but it leaves the list and
				// the visibility states as they were.
				textloading.setVisibility(View.GONE);
				ptrgv_myhairshop.onRefreshComplete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				textloading.setVisibility(View.GONE);
				// The reply is merged before onRefreshComplete, so the pull indicator stops only
				// after the grid has its new content.
				procressData(responseInfo.result);
				ptrgv_myhairshop.onRefreshComplete();
			}
		});
	}
	/**
	 * Takes a reply only when status is 200 and data is present. Page 0 replaces the list, a later
	 * page is appended, and an empty later page shows the toast. Any other reply shows the error
	 * view.
	 */
	protected void procressData(String result) {
		Gson gson=new Gson();
		HairShopGoodBean hairShopGoodBean=gson.fromJson(result, HairShopGoodBean.class);
		if(hairShopGoodBean.status==200&&hairShopGoodBean.data!=null){
			pageSize = hairShopGoodBean.data.pageSize;
			totalPage = hairShopGoodBean.data.totalPage;
			List<ShopItems> sList =hairShopGoodBean.data.pageItems;	
			if (pageNo == 0)
				shopList.clear();
			else if (sList.size() == 0) {
				ToastUtils.showShort(this, "暂无更多数据");
			}
			shopList.addAll(sList);
			// The adapter was built on shopList in bindEvent, so after the in-place changes above
			// it only needs to be told that the data changed.
			adapter.notifyDataSetChanged();
			noData();
		}else {
			ptrgv_myhairshop.setVisibility(View.GONE);
			myhairshop_error.setVisibility(View.VISIBLE);
			tv_myhairshop_no.setVisibility(View.GONE);
		}
	}
	
	private void noData(){
		// Zero items shows the empty-result text and hides the grid; otherwise the grid is shown.
		// The error view is hidden in both cases.
		if (shopList.size() <= 0) {
			ptrgv_myhairshop.setVisibility(View.GONE);
			myhairshop_error.setVisibility(View.GONE);
			tv_myhairshop_no.setVisibility(View.VISIBLE);
		} else {
			ptrgv_myhairshop.setVisibility(View.VISIBLE);
			myhairshop_error.setVisibility(View.GONE);
			tv_myhairshop_no.setVisibility(View.GONE);
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			
		// Highlights the first tab, dims the price tab and resets its icon to the neutral state.
		// The list then reloads from page 0 with sortType 1, while priceClickCount is left
		// unchanged.
		case R.id.ll_text_xiaoliang:
			sortType = 1;
			tv_text_xiaoliang.setTextColor(Color.parseColor("#424242"));
			view_textxiaoliang.setBackgroundColor(Color.parseColor("#f36293"));
			tv_text_jiage.setTextColor(Color.parseColor("#adadad"));
			view_jiagetext.setBackgroundColor(Color.parseColor("#f2f2f2"));
			iv_text_jiage.setImageResource(R.drawable.btn_shop_jiege_moren);
			textloading.setVisibility(View.VISIBLE);
			pageNo = 0;
			getDataFromNet();
			break;
			
		case R.id.ll_text_jiage:
			priceClickCount++;
			// The first tap makes the count 1, giving sortType 3 and the down icon. The second makes
			// it 2, giving sortType 2 and the up icon. After visiting the other tab and coming back,
			// the alternation carries on from the old count instead of restarting.
			switch (priceClickCount % 2) {
			// An even count selects sortType 2 and the up icon; both branches highlight the price
			// tab and reload from page 0.
			case 0:
				sortType = 2;
				tv_text_xiaoliang.setTextColor(Color.parseColor("#adadad"));
				view_textxiaoliang.setBackgroundColor(Color.parseColor("#f2f2f2"));
				tv_text_jiage.setTextColor(Color.parseColor("#424242"));
				view_jiagetext.setBackgroundColor(Color.parseColor("#f36293"));
				iv_text_jiage.setImageResource(R.drawable.btn_shop_jiege_up_selected);
				textloading.setVisibility(View.VISIBLE);
				pageNo = 0;
				getDataFromNet();
				break;
			case 1:
				sortType = 3;
				tv_text_xiaoliang.setTextColor(Color.parseColor("#adadad"));
				view_textxiaoliang.setBackgroundColor(Color.parseColor("#f2f2f2"));
				tv_text_jiage.setTextColor(Color.parseColor("#424242"));
				view_jiagetext.setBackgroundColor(Color.parseColor("#f36293"));
				iv_text_jiage.setImageResource(R.drawable.btn_shop_jiege_down_selected);
				textloading.setVisibility(View.VISIBLE);
				pageNo = 0;
				getDataFromNet();
				break;
			default:
				break;
			}
			break;
			
		case R.id.btn_refresh:
			// Retry reloads page 0 with whichever sortType was last chosen.
			textloading.setVisibility(View.VISIBLE);
			pageNo = 0;
			getDataFromNet();
			break;
			
		case R.id.btn_back:
			finish();
			break;
			
		case R.id.btn_right1:
			startActivity(new Intent(this,NewHairSearchActivity.class));
			break;
			
		case R.id.btn_right2:
			startActivity(new Intent(this, NewMyshopcarActivity.class));
			break;

		default:
			break;
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The count is reset on the instance being destroyed; a new instance starts from its field
		// value of 0.
		priceClickCount=0;
	}
}
