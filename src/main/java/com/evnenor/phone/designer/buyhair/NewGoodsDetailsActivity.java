/*
 * Shows one product's details. initView reads the "productID" and "flag" extras and sizes the
 * image pager, then fillData wires the click handlers and POSTs the ID. The JSON reply is parsed
 * with Gson and fills a looping image carousel, the name, price and stock, and a picture-and-text
 * list. Two tabs switch the lower area between that list and a parameters block. The add-to-cart
 * and buy buttons store the raw reply under "goods_details" and open a BabyPopWindow, and a cached
 * "Is_refresh" flag decides in onResume whether the request runs again.
 */
package com.evnenor.phone.designer.buyhair;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telrivio.library.utils.ToastUtils;
import com.evnenor.phone.designer.activity.FareImagePagerActivity;
import com.evnenor.phone.designer.application.MyApplication;
import com.evnenor.phone.designer.domain.GoodsDetailsBean;
import com.evnenor.phone.designer.utils.CacheUitls;
import com.evnenor.phone.designer.utils.DialogUtils;
import com.evnenor.phone.designer.view.MyListView;
import com.evnenor.soku.acdemician.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情界面
 * */
public class NewGoodsDetailsActivity extends FragmentActivity implements View.OnClickListener{

	private TextView tv_currentpage;//当前页数
	private TextView tv_totalpage;//总页数

	private ViewPager details_pager; //商品轮播图
	private ImageView iv_goodsdetails_back;//返回点击
	private ImageView iv_goodsdetails_goodscar;//购物车
	private TextView tv_new_good_name;//商品名字
	private TextView tv_new_good_price;//商品价格
	private TextView tv_new_good_store;//库存

	private TextView tv_goodsdetails_tuwen;//图文点击
	private View view_tuwen;//图文下划线

	private TextView tv_goodsdetails_canshu;//参数点击
	private View view_canshu;//参数下划线

	private ImageView ib_goodsdetails_pinpaidian;//品牌店

	private Button btn_joinin_car;
	private Button btn_buy_now;

	private MyListView lv_tuwen;//显示图文的listview
	private TextView tv_notuwen;//没有图文数据

	/**
	 * Read from the "productID" extra in initView and sent as the "productId" body parameter on
	 * every request, including reloads from onResume.
	 */
	private String productID;//商品ID
	/**
	 * Last parsed reply: null until the first reply is parsed, and replaced on each reload.
	 * setTuwenData shows a failure toast while it is null, and setCanshuData leaves the fields
	 * untouched.
	 */
	private GoodsDetailsBean goodsDetailsBean;

	/**
	 * Created once in fillData. The request's onStart shows it, and onSuccess, onFailure or
	 * onDestroy dismiss it.
	 */
	private Dialog mdialog = null;

	private MyTuWenAdapter myTuWenAdapter;
	private List<GoodsDetailsBean.GoodsDetailsData.TuwenDetail> tuwenlist;

	private LinearLayout ll_canshu;//参数布局

	private TextView tv_canshu_pinpai;//品牌
	private TextView tv_canshu_jiancheng;//简称
	private TextView tv_canshu_length;//长度
	private TextView tv_canshu_number;
	private TextView tv_canshu_midu;//密度
	private TextView tv_canshu_color;//颜色
	private TextView tv_canshu_caizhi;//材质

	/**
	 * Rebuilt on every add or buy click; the previous popup is dismissed first if it is still
	 * showing.
	 */
	private BabyPopWindow popWindow;
	private ScrollView myscrollview;

	/**
	 * Made VISIBLE when a popup opens and set GONE only through the popup's ChangeBackGround
	 * callback.
	 */
	private LinearLayout all_choice_layout;//选择商品颜色,长度。。。的总布局

	/**
	 * Set from the reply's data on each successful parse; the brand button reads brand and
	 * groupCode from it and refuses to navigate while it is null.
	 */
	private GoodsDetailsBean.GoodsDetailsData HairInfo;
	/**
	 * True when the "flag" extra was set. While true, this activity sits in
	 * PinPaiActivity.activitys from initView until onDestroy.
	 */
	private boolean fromPinPai = false;
	public GoodsDetailsBean.GoodsDetailsData getHairInfo() {
		return HairInfo;
	}

	public void setHairInfo(GoodsDetailsBean.GoodsDetailsData hairInfo) {
		HairInfo = hairInfo;
	}

	/**
	 * Handle of the most recent request; a reload from onResume overwrites it, so onDestroy can
	 * only cancel the latest one.
	 */
	private HttpHandler<String> httpHandler = null;
	/**
	 * Raw body of the last successful reply, stored for the popup by the add and buy buttons; it
	 * is null until a reply arrives.
	 */
	private String goodsJson;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_activitygooddetailsui);
		MyApplication.getInstance().addActivity(this);

		// initView must run first: fillData attaches listeners to the views found there, and the
		// request reads productID.
		initView();

		fillData();

	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// An unfinished request is cancelled and its progress dialog closed, and the carousel,
		// which otherwise reschedules itself forever, is stopped.
		if (httpHandler != null
				&& httpHandler.getState() != HttpHandler.State.FAILURE
				&& httpHandler.getState() != HttpHandler.State.SUCCESS
				&& httpHandler.getState() != HttpHandler.State.CANCELLED) {
			httpHandler.cancel();
		}
		if (mdialog != null && mdialog.isShowing()) {
			mdialog.dismiss();
		}
		details_pager.removeCallbacks(mPagerAction);
		if (fromPinPai) {
			PinPaiActivity.activitys.remove(this);
		}
		super.onDestroy();
	}
	//填充数据
	private void fillData() {
		// The dialog has to exist before getDataFromNet, because the request's onStart calls
		// show() on it without a null check.
		this.mdialog = DialogUtils.alertProgress(this);
		
		
		iv_goodsdetails_back.setOnClickListener(this);
		iv_goodsdetails_goodscar.setOnClickListener(this);
		tv_goodsdetails_canshu.setOnClickListener(this);
		tv_goodsdetails_tuwen.setOnClickListener(this);
		ib_goodsdetails_pinpaidian.setOnClickListener(this);
		btn_buy_now.setOnClickListener(this);
		btn_joinin_car.setOnClickListener(this);
		
		getDataFromNet();
	}
	//联网请求数据
	private void getDataFromNet() {
		//联网参数
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("productId",productID);
		String goodsdetails_url = "http://api.shop.example/app/ProductInfo/findDetail";
		
		// onStart shows the progress dialog; onFailure and onSuccess both close it, then either
		// toast error_link or parse the body.
		httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, goodsdetails_url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				mdialog.show();
				super.onStart();
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				if (mdialog != null && mdialog.isShowing()) {
					mdialog.dismiss();
				}
				ToastUtils.showShort(getApplicationContext(), R.string.error_link);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (mdialog != null && mdialog.isShowing()) {
					mdialog.dismiss();
				}
				// The raw JSON is kept for this screen's popup, which reads it under "goods_details".
				procressData(responseInfo.result);
				goodsJson = responseInfo.result;
			}
		});
	}

	//处理联网返回的数据
	protected void procressData(String json) {
		Gson mGson = new Gson();
		goodsDetailsBean = mGson.fromJson(json, GoodsDetailsBean.class);
		// Only status 200 with non-null data updates the screen; any other reply shows error_data
		// and leaves the previous content in place.
		if (goodsDetailsBean.status == 200) {

			if (goodsDetailsBean.data !=null) {
				setHairInfo(goodsDetailsBean.data);

				// Image URLs are gathered in a fixed order, productPic then detailPicture1 to 4,
				// skipping empty ones. For example, only productPic and detailPicture3 set gives
				// two pages.
				final List<String> list = new ArrayList<String>();
				list.removeAll(list);
				//获取服务器传过来的图片
				if (!TextUtils.isEmpty(goodsDetailsBean.data.productPic)) {
					list.add(goodsDetailsBean.data.productPic);
				}
				if (!TextUtils.isEmpty(goodsDetailsBean.data.detailPicture1)) {
					list.add(goodsDetailsBean.data.detailPicture1);
				}
				if (!TextUtils.isEmpty(goodsDetailsBean.data.detailPicture2)) {
					list.add(goodsDetailsBean.data.detailPicture2);
				}
				if (!TextUtils.isEmpty(goodsDetailsBean.data.detailPicture3)) {
					list.add(goodsDetailsBean.data.detailPicture3);
				}
				if (!TextUtils.isEmpty(goodsDetailsBean.data.detailPicture4)) {
					list.add(goodsDetailsBean.data.detailPicture4);
				}			
				if (list.size() > 0) {
					initAllItems(list);
				}else {
					// With no images, a single empty URL still yields one page, which
					// initPagerItem turns into the placeholder picture, and the total reads "/1".
					list.add("");
					initAllItems(list);
				}

				// The adapter hands out the prebuilt views in items. getCount is list.size(),
				// which equals items.size(), so the modulo keeps the index in range, and each
				// page's key object is its view.
				details_pager.setAdapter(new PagerAdapter() {
					@Override
					public Object instantiateItem(View view, int position) {
						View layout = items.get(position%items.size());
						details_pager.addView(layout);
						return layout;
					}

					@Override
					public void destroyItem(View view, int position, Object object) {
						View layout = items.get(position%items.size());
						details_pager.removeView(layout);
					}

					@Override
					public boolean isViewFromObject(View view, Object object) {
						return view==object;
					}

					@Override
					public int getCount() {
						return list.size();
					}

				});

				ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(final int position) {
						// The counter is 1-based: selecting position 2 of five pages shows "3"
						// beside "/5".
						mCurrentItem = position%items.size();
						details_pager.setCurrentItem(mCurrentItem);
						tv_currentpage.setText((mCurrentItem + 1) + "");
						View view = items.get(position);
						ImageView iv_tuijian_header =  (ImageView) view.findViewById(R.id.tuijian_header_img);
						// The click listener is attached when a page is selected (the first page when
						// the pager is filled), so the full-screen viewer receives every URL plus the
						// index of the tapped page.
						iv_tuijian_header.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(NewGoodsDetailsActivity.this,FareImagePagerActivity.class);
								String[] urls = list.toArray(new String[list.size()]);
								intent.putExtra("image_urls", urls);
								intent.putExtra("image_index", position);
								startActivity(intent);
							}
						});
					}

					@Override
					public void onPageScrolled(int position, float positionOffset,
							int positionOffsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {

					}
				};
				details_pager.setOnPageChangeListener(pageListener);
				// Called directly so that mCurrentItem, the "1" counter and the first page's click
				// listener are set before any swipe happens.
				pageListener.onPageSelected(0);

				// 自动轮播，每2.5秒切换到下一页
				// A reload first removes the running chain, so only one chain advances the pages.
				details_pager.removeCallbacks(mPagerAction);
				// The first tick, 100 ms after the initial fill, keeps page 0 while isFrist is
				// true. Each later tick, 2500 ms apart, moves to the next page and wraps from the
				// last to 0. For three pages this gives 0, 1, 2, 0.
				mPagerAction = new Runnable() {

					@Override
					public void run() {
						// mItemCount is the page count from initAllItems. While it is 0, the tick skips
						// advancing but still reschedules.
						if(mItemCount != 0){
							int next = 0;
							if(isFrist){
								isFrist = false;
							} else {
								if(mCurrentItem == items.size() - 1){
									next = 0;
								} else
									next = mCurrentItem + 1;
							}
							mCurrentItem = next;
							details_pager.setCurrentItem(mCurrentItem);
							tv_currentpage.setText((mCurrentItem + 1) + "");
						}
						details_pager.postDelayed(mPagerAction, 2500);
					}
				};
				// The chain starts shortly after the fill and reschedules itself on every run
				// until onDestroy removes it.
				details_pager.postDelayed(mPagerAction, 100);

				//填充商品信息
				tv_new_good_name.setText(goodsDetailsBean.data.productName);
				tv_new_good_price.setText("￥"+goodsDetailsBean.data.productPrice);

				// A stock of 0 or less disables both purchase buttons. For example, productStorage
				// 0 shows "库存0件" with both greyed out, and a later reload with positive stock
				// enables them again.
				if (goodsDetailsBean.data.productStorage <= 0) {
					btn_buy_now.setEnabled(false);
					btn_joinin_car.setEnabled(false);
				}else {
					btn_buy_now.setEnabled(true);
					btn_joinin_car.setEnabled(true);
				}
				tv_new_good_store.setText("库存"+goodsDetailsBean.data.productStorage+"件");

				//填充图文数据
				setTuwenData();
				// Scrolls back to the top after the name, price and list have changed the content
				// height.
				myscrollview.smoothScrollTo(0, 0);
			}else {
				ToastUtils.showShort(getApplicationContext(), R.string.error_data);
			}
		}else {
			ToastUtils.showShort(getApplicationContext(), R.string.error_data);
		}
	}
	//初始化图文数据

	private void setTuwenData() {
		// Runs only when productOutline is non-null. An empty outline shows tv_notuwen instead of
		// the list, and a new adapter is attached each time, so the list always reflects the
		// latest reply.
		if (goodsDetailsBean != null && goodsDetailsBean.data != null && goodsDetailsBean.data.productOutline != null) {
			tuwenlist = goodsDetailsBean.data.productOutline;
			ll_canshu.setVisibility(View.GONE);
			if (tuwenlist != null && tuwenlist.size() > 0) {
				lv_tuwen.setVisibility(View.VISIBLE);
				tv_notuwen.setVisibility(View.GONE);
				myTuWenAdapter = new MyTuWenAdapter();
				lv_tuwen.setAdapter(myTuWenAdapter);
			}else {
				lv_tuwen.setVisibility(View.GONE);
				tv_notuwen.setVisibility(View.VISIBLE);
			}
		}else {
			ToastUtils.showShort(this, "获取数据失败");
		}

	}

	/**
	 * Still true only for the carousel's first tick after the activity starts, so that tick stays
	 * on page 0; nothing sets it back to true.
	 */
	private boolean isFrist = true;
	/**
	 * Page index shared by the page listener, the auto-advance runnable and the counter text.
	 */
	private int mCurrentItem = 0;
	/**
	 * Page count from the last initAllItems; the runnable advances only while it is non-zero.
	 */
	private int mItemCount;

	/**
	 * Rebuilds every page view from the URL list, so the pager's modulo and the runnable's wrap
	 * use the new count, and sets the total label, for example "/4".
	 */
	private void initAllItems(List<String> list) {
		items.clear();
		tv_totalpage.setText("/"+String.valueOf(list.size()));
		for(int i=0;i<list.size();i++){
			items.add(initPagerItem(list.get(i)));
		}
		mItemCount = items.size();
	}
	/**
	 * One inflated page per URL, with the same index as the URL list the adapter closes over.
	 */
	private ArrayList<View> items = new ArrayList<View>();
	private Runnable mPagerAction;

	private View initPagerItem(String url) {
		// Pages are cached in memory and on disk, decoded as RGB_565 (two bytes per pixel) and
		// scaled down by an integer factor to save memory.
		DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.img_moren_picture_big)//url为空时显示
		.showImageOnLoading(R.drawable.img_moren_picture_big)//加载时显示默认图片
		.showImageOnFail(com.telrivio.library.R.drawable.img_moren_picture_big_shibai)//加载失败时显示
		.cacheInMemory(true)//内存缓存
		.cacheOnDisk(true)//文件缓存
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.build();

		View view = getLayoutInflater().inflate(R.layout.jf_tuijian_header, null);
		ImageView iv_header_image = (ImageView) view.findViewById(R.id.tuijian_header_img);
		// A null or empty URL skips loading and sets the placeholder as the background instead.
		if (url != null && !url.equals("")) {
			ImageLoader.getInstance().displayImage(url, iv_header_image,mOptions);
		}else {
			iv_header_image.setBackgroundResource(R.drawable.img_moren_picture_big);
		}
		return view;
	}

	private void initView() {
		// The launching intent must carry extras. A missing "flag" reads as false, and a missing
		// "productID" reads as null.
		Bundle bundle = getIntent().getExtras();
		productID = bundle.getString("productID");
		fromPinPai = bundle.getBoolean("flag");
		if (fromPinPai) {
			PinPaiActivity.activitys.add(this);
		}
		myscrollview = (ScrollView) findViewById(R.id.myscrollview);

		//商品轮播图图片设置为宽度等于屏幕宽度，高度为宽度的3/4
		details_pager = (ViewPager) findViewById(R.id.gooddetails_viewpager);
		// The cast requires the pager's parent to be a RelativeLayout. For example, a 1080 px wide
		// screen gives a 1080 × 810 pager, because 1080*3 is computed before dividing by 4.
		RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) details_pager.getLayoutParams();
		details_pager.getLayoutParams();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		lParams.width = dm.widthPixels;
		lParams.height = dm.widthPixels * 3/4;
		details_pager.setLayoutParams(lParams);

		tv_currentpage = (TextView) findViewById(R.id.tv_currentpage);
		tv_totalpage = (TextView) findViewById(R.id.tv_totalpage);
		iv_goodsdetails_back = (ImageView) findViewById(R.id.iv_goodsdetails_back);
		iv_goodsdetails_goodscar = (ImageView) findViewById(R.id.iv_goodsdetails_goodscar);
		tv_new_good_name = (TextView) findViewById(R.id.tv_new_good_name);
		tv_new_good_price = (TextView) findViewById(R.id.tv_new_good_price);
		tv_new_good_store = (TextView) findViewById(R.id.tv_new_good_store);

		tv_goodsdetails_tuwen = (TextView) findViewById(R.id.tv_goodsdetails_tuwen);
		view_tuwen = findViewById(R.id.view_tuwen);
		tv_goodsdetails_canshu = (TextView) findViewById(R.id.tv_goodsdetails_canshu);
		view_canshu = findViewById(R.id.view_canshu);

		ib_goodsdetails_pinpaidian = (ImageView) findViewById(R.id.ib_goodsdetails_pinpaidian);

		btn_joinin_car = (Button) findViewById(R.id.btn_joinin_car);
		btn_buy_now = (Button) findViewById(R.id.btn_buy_now);

		lv_tuwen = (MyListView) findViewById(R.id.lv_tuwen);
		tv_notuwen = (TextView) findViewById(R.id.tv_notuwen);

		tv_canshu_pinpai=(TextView) findViewById(R.id.tv_canshu_pinpai);
		tv_canshu_jiancheng = (TextView) findViewById(R.id.tv_canshu_jiancheng);
		tv_canshu_length = (TextView) findViewById(R.id.tv_canshu_length);
		tv_canshu_number = (TextView) findViewById(R.id.tv_canshu_number);
		tv_canshu_midu = (TextView) findViewById(R.id.tv_canshu_midu);
		tv_canshu_color = (TextView) findViewById(R.id.tv_canshu_color);
		tv_canshu_caizhi = (TextView) findViewById(R.id.tv_canshu_caizhi);

		ll_canshu = (LinearLayout) findViewById(R.id.ll_canshu);

		all_choice_layout = (LinearLayout) findViewById(R.id.all_choice_layout);

	}

	public String getProductID() {
		return productID;
	}

	// 使用默认配置，避免系统字体大小影响布局
	@Override
	public Resources getResources() {
		// This runs on every resource lookup, including the display metrics read in initView, and
		// updates the returned Resources in place each time.
		Resources res = super.getResources();
		Configuration config=new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config,res.getDisplayMetrics() );
		return res;
	}

	@Override
	protected void onResume() {
		// The flag defaults to false. onResume also runs after onCreate, so a true flag at launch
		// triggers a second request straight after the first.
		boolean is_refresh = CacheUitls.getBoolean(getApplicationContext(), "Is_refresh", false);
		if (is_refresh) {
			getDataFromNet();
		}
		MobclickAgent.onResume(this);
		super.onResume();
	}
	@Override
	public void onClick(View v) {
		// Dispatches on view ID; every handled ID was registered in fillData. The cart, brand, add
		// and buy branches first clear "Is_refresh".
		switch (v.getId()) {
			case R.id.iv_goodsdetails_back:
				finish();
				break;
			case R.id.iv_goodsdetails_goodscar:
				CacheUitls.putBoolean(getApplicationContext(), "Is_refresh", false);
				Intent intent = new Intent(NewGoodsDetailsActivity.this, NewMyshopcarActivity.class);
				startActivity(intent);
				break;
			case R.id.ib_goodsdetails_pinpaidian:
				CacheUitls.putBoolean(getApplicationContext(), "Is_refresh", false);
				Intent brandIntent = new Intent(this,PinPaiActivity.class);
				// Navigation needs both brand and groupCode to be non-empty; they are passed as
				// "BranchName" and "BranchGroupcode".
				if (HairInfo != null) {
					
				if (TextUtils.isEmpty(HairInfo.brand)||TextUtils.isEmpty(HairInfo.groupCode)) {
					ToastUtils.showShort(getApplicationContext(),"获取数据失败");
				}else {
					brandIntent.putExtra("BranchName",HairInfo.brand);
					brandIntent.putExtra("BranchGroupcode",HairInfo.groupCode);
					startActivity(brandIntent);
					if (fromPinPai) {
						// When this screen was opened with the "flag" extra set, it added itself to
						// PinPaiActivity.activitys in initView. This loop therefore finishes this
						// screen too, along with the other screens already in the list.
						for (int i = 0; i < PinPaiActivity.activitys.size(); i++ ) {
							PinPaiActivity.activitys.get(i).finish();
						}
					}
				}
				}else {
					ToastUtils.showShort(getApplicationContext(),"获取数据失败");
				}
				
				break;
			case R.id.btn_joinin_car://把商品加入购物车
				CacheUitls.putBoolean(getApplicationContext(), "Is_refresh", false);
				if (popWindow != null&& popWindow.isShow()) {
					popWindow.dissmiss();
				}
				// The JSON is stored before the popup is built. The third argument, false here and
				// true for buy now, is the only difference between the two buttons.
				CacheUitls.putString(getApplicationContext(), "goods_details", goodsJson);
				popWindow = new BabyPopWindow(this,callBack,false);

				// Flag 0 shows all_choice_layout while the popup is open; the popup's callback
				// later passes 1 to hide it.
				setBackgroundBlack(all_choice_layout, 0);
				popWindow.showAsDropDown(v);
				break;
			case R.id.btn_buy_now://立即购买
				CacheUitls.putBoolean(getApplicationContext(), "Is_refresh", false);
				if (popWindow != null&& popWindow.isShow()) {
					popWindow.dissmiss();
				}
				CacheUitls.putString(getApplicationContext(), "goods_details", goodsJson);
				popWindow = new BabyPopWindow(this,callBack,true);

				setBackgroundBlack(all_choice_layout, 0);
				popWindow.showAsDropDown(v);

				break;
			case R.id.tv_goodsdetails_tuwen://图文被点击
				// The selected tab gets dark text (#424242) and a grey underline (#f2f2f2); the
				// other tab gets light text (#adadad) and a white underline.
				tv_goodsdetails_tuwen.setTextColor(Color.parseColor("#424242"));
				view_tuwen.setBackgroundColor(Color.parseColor("#f2f2f2"));

				tv_goodsdetails_canshu.setTextColor(Color.parseColor("#adadad"));
				view_canshu.setBackgroundColor(Color.parseColor("#ffffff"));

				ll_canshu.setVisibility(View.GONE);
				setTuwenData();
				myscrollview.smoothScrollTo(0, 0);
				break;
			case R.id.tv_goodsdetails_canshu://参数被点击
				tv_goodsdetails_tuwen.setTextColor(Color.parseColor("#adadad"));
				view_tuwen.setBackgroundColor(Color.parseColor("#ffffff"));

				tv_goodsdetails_canshu.setTextColor(Color.parseColor("#424242"));
				view_canshu.setBackgroundColor(Color.parseColor("#f2f2f2"));

				// The parameters tab hides both the list and the empty label, then refills the
				// fields from the current reply on each click.
				ll_canshu.setVisibility(View.VISIBLE);
				lv_tuwen.setVisibility(View.GONE);
				tv_notuwen.setVisibility(View.GONE);
				setCanshuData();
				myscrollview.smoothScrollTo(0, 0);
				break;
			default:
				break;
		}
	}
	/**
	 * This is the only code that hides all_choice_layout again once a popup has shown it.
	 */
	BabyPopWindow.BabyPopCallBack callBack = new BabyPopWindow.BabyPopCallBack() {

		@Override
		public void ChangeBackGround() {
			setBackgroundBlack(all_choice_layout, 1);
		}
	};

	/**
	 * Flag 0 means VISIBLE and 1 means GONE; any other value leaves the view unchanged.
	 */
	private void setBackgroundBlack(View v,int flag) {
		switch (flag) {
			case 0:
				v.setVisibility(View.VISIBLE);
				break;
			case 1:
				v.setVisibility(View.GONE);
				break;
		}
	}
	//设置参数数据
	private void setCanshuData() {
		// Each optional attribute object that is null clears its field to an empty string rather
		// than keeping an old value.
		if (goodsDetailsBean != null && goodsDetailsBean.data != null) {
			tv_canshu_pinpai.setText(goodsDetailsBean.data.brand);
			tv_canshu_jiancheng.setText(goodsDetailsBean.data.productAbbreviation);
			if (goodsDetailsBean.data.productLength != null ) {
				tv_canshu_length.setText(goodsDetailsBean.data.productLength.attrName);
			}else {
				tv_canshu_length.setText("");
			}
			if (goodsDetailsBean.data.productNumber != null) {
				tv_canshu_number.setText(goodsDetailsBean.data.productNumber.attrName);
			}else {
				tv_canshu_number.setText("");
			}
			if (goodsDetailsBean.data.productDensity != null) {
				tv_canshu_midu.setText(goodsDetailsBean.data.productDensity.attrName);
			}else {
				tv_canshu_midu.setText("");
			}
			if (goodsDetailsBean.data.productColor != null && goodsDetailsBean.data.productColor.size() > 0) {

				List<GoodsDetailsBean.productColor> colorList = goodsDetailsBean.data.productColor;
				StringBuilder buffer = new StringBuilder(); 
				for (int i = 0; i < colorList.size(); i ++) { 
					buffer.append(colorList.get(i).attrName + ","); 
				}
				// Names are joined with a trailing comma, which is then cut off: for example,
				// "black" and "brown" become "black,brown".
				tv_canshu_color.setText(buffer.toString().substring(0, buffer.length() - 1));
			}else {
				tv_canshu_color.setText("");
			}

			if (goodsDetailsBean.data.productTexture != null) {
				tv_canshu_caizhi.setText(goodsDetailsBean.data.productTexture.attrName);
			}else {
				tv_canshu_caizhi.setText("");
			}
		}
	}

	/**
	 * Each row shows one outline entry's image and text, hiding whichever is empty. An entry's
	 * computed image height is stored back on it, so recycled or re-shown rows are sized before
	 * the image loads.
	 */
	public class MyTuWenAdapter extends BaseAdapter{

		DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.img_moren_picture_big)//url为空时显示
		.showImageOnLoading(R.drawable.img_moren_picture_big)//加载时显示默认图片
		.showImageOnFail(com.telrivio.library.R.drawable.img_moren_picture_big_shibai)//加载失败时显示
		.cacheInMemory(true)//内存缓存
		.cacheOnDisk(true)//文件缓存
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.build();

		@Override
		public int getCount() {
			// Reads the activity's tuwenlist field directly. setTuwenData only creates this
			// adapter when the list is non-empty.
			return tuwenlist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row keeps its holder in the view tag, so findViewById runs only when a
			// row is first inflated.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(NewGoodsDetailsActivity.this, R.layout.item_details, null);
				holder = new ViewHolder();
				holder.item_iv = (ImageView) convertView.findViewById(R.id.item_iv);
				holder.item_tv = (TextView) convertView.findViewById(R.id.item_tv);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (!TextUtils.isEmpty(tuwenlist.get(position).getImage())) {
				holder.item_iv.setVisibility(View.VISIBLE);
				// 如果已有高度，就给图片设置固定高度
				if (tuwenlist.get(position).getHeight() != 0) {
					ViewGroup.LayoutParams mlp = holder.item_iv.getLayoutParams();
					mlp.width = MyApplication.getInstance().getDeviceInfo().getScreenWidth();
					mlp.height = tuwenlist.get(position).getHeight();
					holder.item_iv.setLayoutParams(mlp);
				}
				// The position tag lets the load callback find the entry for this view, even after
				// the row has been recycled for another position.
				holder.item_iv.setTag(position);

				ImageLoader.getInstance().displayImage(tuwenlist.get(position).getImage(), holder.item_iv, mOptions, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						int index = Integer.valueOf(String.valueOf(view.getTag()));
						// 计算图片的高度，给ImageView设置
						if (tuwenlist.get(index).getHeight() == 0) {

							float bitmapWidth = loadedImage.getWidth();
							float bitmapHeight = loadedImage.getHeight();
							float viewWidth = MyApplication.getInstance().getDeviceInfo().getScreenWidth();
							float viewHeight = 0;
							// A zero-width bitmap leaves viewHeight at 0 and stores nothing, so
							// the view is laid out with height 0.
							if (bitmapWidth != 0) {
								viewHeight = (viewWidth * bitmapHeight) / bitmapWidth;
								tuwenlist.get(index).setHeight((int)viewHeight);
							}

							// 给ImageView设置宽高
							LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
							params.width = (int) viewWidth;
							params.height = (int) viewHeight;
							view.setLayoutParams(params);

						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
			}else {
				holder.item_iv.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(tuwenlist.get(position).getText())) {
				holder.item_tv.setVisibility(View.VISIBLE);
				holder.item_tv.setText(tuwenlist.get(position).getText());
			}else {
				holder.item_tv.setVisibility(View.GONE);
			}
			return convertView;
		}

	}
	/**
	 * 显示图文的listview的适配器中的每个item视图
	 * */
	class ViewHolder {
		/**
		 * Held as the row view's tag by MyTuWenAdapter.getView.
		 */
		ImageView item_iv;
		TextView item_tv;
	}

}
