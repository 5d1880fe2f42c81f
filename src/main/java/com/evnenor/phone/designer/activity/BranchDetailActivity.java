/*
 * Shows the detail screen of one association. onCreate reads the branch id and name from the
 * intent extras. initUI builds a list whose header holds a photo carousel, info fields and a grid
 * of fare images, and bindEvent attaches the designer adapter and starts the fetch. getDataFromNet
 * sends a GET request, and procressData parses the reply with Gson, fills the header, stores the
 * members in the local friends table and refreshes the list. The carousel's pager adapter, page
 * listener and self-reposting runnable share items, mCurrentItem, mItemCount and isFrist.
 */
package com.evnenor.phone.designer.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telrivio.library.activity.BaseActivity;
import com.telrivio.library.db.FriendsDao;
import com.telrivio.library.db.MUser2;
import com.telrivio.library.utils.BaseDialogs;
import com.telrivio.library.utils.NetUtils;
import com.telrivio.library.view.NetMessageView;
import com.telrivio.library.view.RoundedImageView;
import com.evnenor.phone.designer.application.MyApplication;
import com.evnenor.phone.designer.domain.BranchDesignerItem;
import com.evnenor.phone.designer.domain.BranchDetailBean;
import com.evnenor.phone.designer.utils.CacheUitls;
import com.evnenor.phone.designer.view.NoScrollGridView;
import com.evnenor.soku.acdemician.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 
 * 协会详情页面
 * 
 */
public class BranchDetailActivity extends BaseActivity implements View.OnClickListener{
	private ImageButton ib_branch_back;
	private TextView tv_branch_detail;
	private View storedetails_progress;
	private ImageView progress_image;
	private ListView list_store;// 协会主页列表
	private ViewPager tuijian_pager;// 协会主页图片轮播
	private RadioGroup radioGroup1;
	/**
	 * Dot ids indexed by carousel page. There are nine, but procressData keeps at most eight
	 * photos, so radio8 is hidden whenever photos are present.
	 */
	private int[] radioButtonID = { R.id.radio0, R.id.radio1, R.id.radio2, R.id.radio3, R.id.radio4, R.id.radio5, R.id.radio6, R.id.radio7, R.id.radio8 };
	/**
	 * Carousel page views built by initAllItems; the pager adapter, page listener and runnable all
	 * index into this list.
	 */
	private ArrayList<View> items = new ArrayList<View>();
	/**
	 * Index of the carousel page currently shown. The page listener and the auto-advance runnable
	 * both write it and then check the matching dot.
	 */
	private int mCurrentItem = 0;
	private NetMessageView view_storedetails_netmessage;
	private ImageView store_header_image;// 协会图片
	private TextView stroe_detail_name_text;//协会名称
	private ImageView stroe_detail_sort_image;//直营、加盟标识
	private RatingBar stroe_detail_ratingBar1;
	private TextView stroe_detail_env_text;//环境
	private TextView stroe_detail_service_text;//服务
	private TextView stroe_detail_phone_text;//电话
	private TextView store_detail_address_text;//地址
	private NoScrollGridView gridview;//价格
	private String [] fares;//价格图片列表数组
	private TextView designerlist_text;//协会会员title
	private MyDesignerAdapter myDesignerAdapter;//协会设计师列表适配器
	private List<BranchDesignerItem> designerList;//协会设计师列表
	/**
	 * 协会ID
	 */
	private String branchId;
	/**
	 * 列表头布局
	 */
	private View header_view;
	/**全局options*/
	private DisplayImageOptions mOptions;
	/** 是否第一次轮播 */
	private boolean isFrist = true;
	/**协会经纬度*/
	private double theLongitude=0,theLatitude=0;
	/**地址信息*/
	private String theAddress;
	/**协会名称，用作标题*/
	private String name;
	/**
	 * Static, so the last loaded branch's city stays readable from any class after this screen
	 * closes; procressData writes it on each successful load.
	 */
	public static String city;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initUI, because initUI looks up every view in it.
		setContentView(R.layout.activity_detail_store);
		MyApplication.getInstance().addActivity(this);
		// The intent must carry extras; getExtras() returns null without them, and the next line
		// would then throw.
		Bundle bundle=getIntent().getExtras();
		branchId=bundle.getString("branchId");
		name=bundle.getString("name");
		// initUI must run before bindEvent: bindEvent attaches listeners to the views that initUI
		// assigns and then starts the network load.
		initUI();
		bindEvent();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so Umeng analytics records the time this page is in the foreground.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Ends the carousel's self-reposting runnable with the screen.
		tuijian_pager.removeCallbacks(mPagerAction);
		super.onDestroy();
	}

	/**
	 * 从网络获取数据
	 */
	private void getDataFromNet() {
		// 1.判断网络
		if (NetUtils.hasNetwork(this)) {
			// 2.联网
			String url = "http://api.branch-demo.example/portal/PartyBranchInfo/findBranchDetail";
			// groupCode is always sent, from the cached user value (empty if none is cached),
			// while branchId is added only when present.
			RequestParams params = new RequestParams(url);
			//groupCode - 集团代码
			params.addBodyParameter("groupCode", CacheUitls.getString(this, "user_groupCode", ""));
			if (!TextUtils.isEmpty(branchId)) {
				// branchId - 协会ID(非必填)
				params.addBodyParameter("branchId", branchId);
			}
			// 3.请求网络
			x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					list_store.setVisibility(View.VISIBLE);
					// The list is shown before parsing, so if the reply has a non-200 status,
					// procressData hides it again and shows the error view.
					procressData(result);
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					// The error view's refresh listener (set in initUI) retries by calling this
					// method again.
					list_store.setVisibility(View.GONE);
					view_storedetails_netmessage.setVisibility(View.VISIBLE);
					view_storedetails_netmessage.showNetError("获取数据失败");
				}

				@Override
				public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
				}

				@Override
				public void onFinished() {
					hideLoading(storedetails_progress, progress_image);
				}
			});
		} else {// 无网络
			//影藏进度条
			hideLoading(storedetails_progress, progress_image);
			view_storedetails_netmessage.setVisibility(View.VISIBLE);
			view_storedetails_netmessage.showNetError();
			list_store.setVisibility(View.GONE);
		}
	}

	// 解析json 数据和显示数据
	protected void procressData(String result) {
		// The bean is read field by field below. Only status 200 with a non-null data object fills
		// the screen; anything else shows the error view.
		Gson gson = new Gson();
		BranchDetailBean branchDetailBean = gson.fromJson(result, BranchDetailBean.class);
		// Example: status 200 with data present continues; status 500, or 200 with data null, goes
		// to the else branch at the end.
		if (branchDetailBean.status == 200 && branchDetailBean.data!=null) {
			String photos = branchDetailBean.data.photos;// 图片集
			// A non-empty comma-separated photo string switches the header to the carousel;
			// otherwise the single header image is shown instead.
			if(photos!=null&&!photos.equals("")){
				radioGroup1.setVisibility(View.VISIBLE);
				store_header_image.setVisibility(View.GONE);
				tuijian_pager.setVisibility(View.VISIBLE);
				final String[] photoArrs = photos.split(",");
				// Caps the carousel at eight pages to match the dots radio0–radio7. Example: ten
				// URLs become the first eight, and initAllItems then builds eight pages.
				if (photoArrs.length > 8) {
					ArrayList<String> list = new ArrayList<String>(Arrays.asList(photoArrs));
					list = new ArrayList<String>(list.subList(0, 8));
					String[] values_bak = list.toArray(new String[list.size()]);
					initAllItems(values_bak);
				} else {
					initAllItems(photoArrs);
				}
				tuijian_pager.setAdapter(new PagerAdapter() {
					@Override
					public boolean isViewFromObject(View view, Object object) {
						// Each page's key object is its own view, which instantiateItem returns.
						return view == object;
					}
					@Override
					public int getCount() {
						// One page for each view items holds, at most eight.
						return items.size();
					}
					@Override
					public Object instantiateItem(View container, int position) {
						// Adds the prebuilt view for this page to the pager and returns it as the
						// page key.
						View layout = items.get(position % items.size());
						tuijian_pager.addView(layout);
						return layout;
					}

					@Override
					public void destroyItem(View container, int position, Object object) {
						// Removes the page's view when the pager discards that page; the view
						// stays in items for reuse.
						View layout = items.get(position % items.size());// remove
																			// viewpager
																			// layout
																			// view
						tuijian_pager.removeView(layout);
					}
				});
				tuijian_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// Keeps mCurrentItem and the checked dot in step with manual swipes, so
						// the next auto-advance continues from the page the user chose.
						mCurrentItem = position % items.size();
						// 切换页面
						tuijian_pager.setCurrentItem(mCurrentItem);
						radioGroup1.check(radioButtonID[mCurrentItem]);
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageScrollStateChanged(int state) {

					}
				});
				// This runnable drives the auto-advance. Its first run, 100 ms after posting,
				// shows page 0. Each later run moves one page forward and wraps from the last page
				// to page 0. It always reposts itself every 2500 ms, even when mItemCount is 0, so the
				// loop never stops on its own; onDestroy removes it.
				mPagerAction = new Runnable() {
					@Override
					public void run() {
						if (mItemCount != 0) {
							// 第一次轮播时切换到第一页
							if (isFrist) {
								mCurrentItem = 0;
								isFrist = false;
							} else {// 自然滑动
								// Example with three pages: indexes go 0, 1, 2, then back to 0.
								if (mCurrentItem == items.size() - 1) {
									mCurrentItem = 0;
								} else {
									mCurrentItem++;
								}
							}
							tuijian_pager.setCurrentItem(mCurrentItem);
							radioGroup1.check(radioButtonID[mCurrentItem]);
						}
						tuijian_pager.postDelayed(mPagerAction, 2500);
					}
				};
				// The first run is posted 100 ms after the adapter is set; later runs repost
				// themselves from inside run().
				tuijian_pager.postDelayed(mPagerAction, 100);
			}else{
				radioGroup1.setVisibility(View.GONE);
				store_header_image.setVisibility(View.VISIBLE);
				tuijian_pager.setVisibility(View.GONE);
				// The main photo is loaded with mOptions, so it falls back to pic_store_moren
				// while loading and on failure; with no URL at all, the same drawable is set as
				// the background.
				if(branchDetailBean.data.mainPhoto!=null&&!branchDetailBean.data.mainPhoto.equals("")){
					ImageLoader imageLoader = ImageLoader.getInstance();
					imageLoader.displayImage(branchDetailBean.data.mainPhoto,store_header_image,mOptions);
				}else{
					store_header_image.setBackgroundResource(com.telrivio.library.R.drawable.pic_store_moren);
				}
			}
			stroe_detail_name_text.setText(branchDetailBean.data.name);
			// Type 1 selects one badge drawable; any other value selects the other.
			if(branchDetailBean.data.type==1){//直营
				stroe_detail_sort_image.setBackgroundResource(R.drawable.icon_zhiying);
			}else{
				stroe_detail_sort_image.setBackgroundResource(R.drawable.icon_jiameng);
			}
			// The overall average feeds the star bar, while the environment and service averages
			// are shown as labeled text.
			stroe_detail_ratingBar1.setRating(branchDetailBean.data.avgComRemark);
			stroe_detail_env_text.setText("环境："+branchDetailBean.data.avgEnvRemark);
			stroe_detail_service_text.setText("服务："+branchDetailBean.data.avgSerRemark);
			stroe_detail_phone_text.setText(branchDetailBean.data.telephone);
			// Coordinates and address are kept in fields so the address click can pass them to
			// MapActivity; until a successful load they are 0, 0 and null.
			theLatitude = branchDetailBean.data.latitude;
			theLongitude = branchDetailBean.data.longitude;
			theAddress = branchDetailBean.data.address;
			/**城市名称*/
			city=branchDetailBean.data.city;
			// An empty address clears the text view rather than keeping layout text.
			if(!TextUtils.isEmpty(theAddress))
				store_detail_address_text.setText(branchDetailBean.data.address);
			else
				store_detail_address_text.setText("");
			//加载价格图片列表
			if(branchDetailBean.data.fareList!=null&&!branchDetailBean.data.fareList.equals("")){
				// fares must be set before the adapter is created, because MyFareAdapter reads its
				// count and URLs from this array. The grid click listener passes the same array
				// along.
				fares=branchDetailBean.data.fareList.split(",");
			    MyFareAdapter myFareAdapter=new MyFareAdapter();
				gridview.setAdapter(myFareAdapter);
			}else{
				gridview.setVisibility(View.GONE);
			}
			//加载协会会员列表
			if(branchDetailBean.data.designerList!=null){
				// designerList is cleared and refilled in place rather than replaced, because
				// myDesignerAdapter reads this same list; notifyDataSetChanged below then redraws
				// the rows.
				List<BranchDesignerItem> dlist=branchDetailBean.data.designerList;
				designerList.clear();
				designerList.addAll(dlist);
				if(designerList.size()!=0){
					designerlist_text.setText("协会会员(共"+designerList.size()+"个)");
					//添加到联系人好友表
					ArrayList<MUser2> userList = new ArrayList<MUser2>();
					for (BranchDesignerItem designer : designerList) {
						// Members with no user id are left out of the friends table but still
						// appear in the list. A missing photo is stored as an empty string.
						if(designer.getUserId() != null){
							MUser2 tUser = new MUser2(designer.getUserId(), designer.getName(),
									TextUtils.isEmpty(designer.getPhoto()) ? "" : designer.getPhoto());
							userList.add(tUser);
						}
					}
					//添加协会会员到本地数据库
					if(userList != null && userList.size() > 0){
						FriendsDao fDao = new FriendsDao(getApplicationContext());
						// Writes the collected members into the local contacts table through
						// FriendsDao.
						fDao.insertListData(userList,0);// 插入到联系人表
					}
				}else{
					designerlist_text.setText("协会会员(共0个)");
				}
				myDesignerAdapter.notifyDataSetChanged();
			}
		} else {
			list_store.setVisibility(View.GONE);
			view_storedetails_netmessage.setVisibility(View.VISIBLE);
			view_storedetails_netmessage.showNetError("获取数据失败");
		}
	}
	/** 初始化图片集合 */
	private void initAllItems(String chart_urls[]) {
		for (int i = 0; i < chart_urls.length; i++) {
			// Each URL becomes one page view, appended to items.
			items.add(initPagerItem(chart_urls[i]));
		}
		// Hides the dots beyond the photo count, so the visible dots match the pages. Example:
		// three URLs leave radio0–radio2 visible and hide radio3–radio8.
		if (chart_urls.length == 1) {
			header_view.findViewById(R.id.radio1).setVisibility(View.GONE);
			header_view.findViewById(R.id.radio2).setVisibility(View.GONE);
			header_view.findViewById(R.id.radio3).setVisibility(View.GONE);
			header_view.findViewById(R.id.radio4).setVisibility(View.GONE);
			header_view.findViewById(R.id.radio5).setVisibility(View.GONE);
			header_view.findViewById(R.id.radio6).setVisibility(View.GONE);
			header_view.findViewById(R.id.radio7).setVisibility(View.GONE);
			header_view.findViewById(R.id.radio8).setVisibility(View.GONE);
		} else if (chart_urls.length == 2) {
			header_view.findViewById(R.id.radio2).setVisibility(View.GONE);
			header_view.findViewById(R.id.radio3).setVisibility(View.GONE);
			header_view.findViewById(R.id.radio4).setVisibility(View.GONE);
			header_view.findViewById(R.id.radio5).setVisibility(View.GONE);
			header_view.findViewById(R.id.radio6).setVisibility(View.GONE);
			header_view.findViewById(R.id.radio7).setVisibility(View.GONE);
			header_view.findViewById(R.id.radio8).setVisibility(View.GONE);
		} else if (chart_urls.length == 3) {
			header_view.findViewById(R.id.radio3).setVisibility(View.GONE);
			header_view.findViewById(R.id.radio4).setVisibility(View.GONE);
			header_view.findViewById(R.id.radio5).setVisibility(View.GONE);
			header_view.findViewById(R.id.radio6).setVisibility(View.GONE);
			header_view.findViewById(R.id.radio7).setVisibility(View.GONE);
			header_view.findViewById(R.id.radio8).setVisibility(View.GONE);
		} else if (chart_urls.length == 4) {
			header_view.findViewById(R.id.radio4).setVisibility(View.GONE);
			header_view.findViewById(R.id.radio5).setVisibility(View.GONE);
			header_view.findViewById(R.id.radio6).setVisibility(View.GONE);
			header_view.findViewById(R.id.radio7).setVisibility(View.GONE);
			header_view.findViewById(R.id.radio8).setVisibility(View.GONE);
		} else if (chart_urls.length == 5) {
			header_view.findViewById(R.id.radio5).setVisibility(View.GONE);
			header_view.findViewById(R.id.radio6).setVisibility(View.GONE);
			header_view.findViewById(R.id.radio7).setVisibility(View.GONE);
			header_view.findViewById(R.id.radio8).setVisibility(View.GONE);
		} else if (chart_urls.length == 6) {
			header_view.findViewById(R.id.radio6).setVisibility(View.GONE);
			header_view.findViewById(R.id.radio7).setVisibility(View.GONE);
			header_view.findViewById(R.id.radio8).setVisibility(View.GONE);
		} else if (chart_urls.length == 7) {
			header_view.findViewById(R.id.radio7).setVisibility(View.GONE);
			header_view.findViewById(R.id.radio8).setVisibility(View.GONE);
		} else if (chart_urls.length == 8) {
			header_view.findViewById(R.id.radio8).setVisibility(View.GONE);
		}
		// mItemCount mirrors the number of pager views. The auto-advance runnable skips page changes
		// while it is 0.
		mItemCount = items.size();
	}
	private View initPagerItem(String chart_url) {
		// Inflates one carousel page and loads its image. An empty or null URL shows
		// icon_house_moren instead.
		View layout = getLayoutInflater().inflate(R.layout.jf_tuijian_header, null);
		ImageView imageView = (ImageView) layout.findViewById(R.id.tuijian_header_img);
		
		if(null!=chart_url&&!chart_url.equals("")){
			ImageLoader imageLoader=ImageLoader.getInstance();
			// Loads asynchronously with mOptions, so the page shows pic_store_moren while loading
			// and if loading fails.
			imageLoader.displayImage(chart_url,imageView,mOptions);
		}else{
			imageView.setImageResource(R.drawable.icon_house_moren);
		}
		
		return layout;
	}
	/**
	 * Set in procressData when photos exist and removed in onDestroy.
	 */
	private Runnable mPagerAction;
	/**
	 * Page count copied from items by initAllItems; it stays 0 when no photos are shown.
	 */
	private int mItemCount;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back://返回
			finish();
			break;
		case R.id.stroe_detail_phone_text://电话
			// Reads the number from the text view that procressData filled, so nothing is dialed
			// before data has loaded.
			String PhoneStr = stroe_detail_phone_text.getText().toString();
			if(!TextUtils.isEmpty(PhoneStr)){
				DoRequestCall(PhoneStr);
			}
			break;
		case R.id.store_detail_address_text:
			//地址，打开地图
			Intent intent = new Intent(BranchDetailActivity.this, MapActivity.class);
			intent.putExtra("latitude", theLatitude);
			intent.putExtra("longitude", theLongitude);
			intent.putExtra("adress", theAddress);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 拨打电话
	 * @param phone
	 */
	private void DoRequestCall(final String phone) {
		// Asks the user to confirm before calling; cancel does nothing.
		BaseDialogs.showTwoBtnDialog(this, "温馨提示", "是否确认呼叫"+phone+"?".toString(),
				new BaseDialogs.DialogClickListener() {

					@Override
					public void confirm() {
						// ACTION_CALL places the call directly instead of opening the dialer, and
						// Android requires the CALL_PHONE permission for it.
						Intent intent = new Intent(
								Intent.ACTION_CALL,
								Uri.parse("tel:" + phone));
						startActivity(intent);
					}

					@Override
					public void cancel() {
					}
				});
	}

	@Override
	public Resources getResources() {
		// Every resource lookup resets the configuration to defaults before returning, so values
		// such as the font scale stay at their defaults whatever the system settings are.
		Resources res = super.getResources();
	    Configuration config=new Configuration();
	    config.setToDefaults();
	    res.updateConfiguration(config,res.getDisplayMetrics() );
	
	    return res;
	}

	@Override
	protected void initUI() {
		// The list is created here, before bindEvent hands it to the adapter and before any load
		// can refill it.
		designerList=new ArrayList<BranchDesignerItem>(); 
		//设定默认图片
		mOptions = new DisplayImageOptions.Builder()
						.showImageForEmptyUri(com.telrivio.library.R.drawable.pic_store_moren) 
						.showImageOnLoading(com.telrivio.library.R.drawable.pic_store_moren) 
						.showImageOnFail(com.telrivio.library.R.drawable.pic_store_moren) 
						.cacheInMemory(true)
						.cacheOnDisk(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
						.build();
		//包含图片和标题
		ib_branch_back=(ImageButton) findViewById(R.id.btn_back);
		tv_branch_detail=(TextView) findViewById(R.id.tv_title);
		
		ib_branch_back.setVisibility(View.VISIBLE);//imagebutton显示
		// The name passed by the caller becomes the title; if it is missing or empty, a fixed
		// default title is used.
		if(null!=name&&!name.equals("")){
			tv_branch_detail.setText(name);
		}else{
			tv_branch_detail.setText("协会详情");
		}
		list_store=(ListView) findViewById(R.id.list_store);
		//初始化进度条和错误页面信息
		storedetails_progress=findViewById(R.id.storedetails_progress);
		progress_image=(ImageView) findViewById(R.id.progress_image);
		view_storedetails_netmessage=(NetMessageView) findViewById(R.id.view_storedetails_netmessage);
		
		header_view=LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_store_detail, null, false);
		
		// The header is added before bindEvent calls setAdapter; older Android versions accept a
		// header only before the adapter is set. It also takes list position 0, which the item
		// click handler skips.
		list_store.addHeaderView(header_view);
		store_header_image=(ImageView) header_view.findViewById(R.id.store_header_image);
		stroe_detail_name_text = (TextView) header_view.findViewById(R.id.stroe_detail_name_text);//协会名称
		stroe_detail_sort_image=(ImageView) header_view.findViewById(R.id.stroe_detail_sort_image);
		stroe_detail_ratingBar1 = (RatingBar) header_view.findViewById(R.id.stroe_detail_ratingBar1);
		stroe_detail_env_text = (TextView) header_view.findViewById(R.id.stroe_detail_env_text);
		stroe_detail_service_text = (TextView) header_view.findViewById(R.id.stroe_detail_service_text);
		stroe_detail_phone_text = (TextView) header_view.findViewById(R.id.stroe_detail_phone_text);
		store_detail_address_text = (TextView) header_view.findViewById(R.id.store_detail_address_text);
		gridview = (NoScrollGridView) header_view.findViewById(R.id.gridview);
		tuijian_pager = (ViewPager) header_view.findViewById(R.id.tuijian_pager);
		RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) tuijian_pager.getLayoutParams();
		lParams = (RelativeLayout.LayoutParams) tuijian_pager.getLayoutParams();
		// The carousel is full screen width with a 4:3 aspect. Example: a 1080 px wide screen
		// gives a 1080 x 810 pager.
		lParams.width = MyApplication.getInstance().getDeviceInfo().getScreenWidth();
		lParams.height = (MyApplication.getInstance().getDeviceInfo().getScreenWidth() * 3) / 4;
		tuijian_pager.setLayoutParams(lParams);
		radioGroup1 = (RadioGroup) header_view.findViewById(R.id.radioGroup1);
		designerlist_text = (TextView) header_view.findViewById(R.id.designerlist_text);
		
		list_store.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 1.跳转
				Intent intent =new Intent(BranchDetailActivity.this,DesignerDetailActivity.class);
				Bundle bundle=new Bundle();
				if(store_header_image.getVisibility()==View.VISIBLE){
					// Position 0 is the header view, so designer rows start at 1. Example: tapping
					// position 3 opens designerList.get(2).
					if(position==0) return;
					bundle.putString("designer_name", designerList.get(position-1).getName());
					bundle.putString("designer_userId",designerList.get(position-1).getUserId());
				}else{
					if(position==0) return;
					bundle.putString("designer_name", designerList.get(position-1).getName());
					bundle.putString("designer_userId",designerList.get(position-1).getUserId());
				}
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(BranchDetailActivity.this, FareImagePagerActivity.class);
				// Passes every fare URL plus the tapped index, so the viewer can open at that
				// image and page through the rest.
				intent.putExtra("image_index", position);
				intent.putExtra("image_urls",fares);
				intent.putExtra("isPrice", true);
				startActivity(intent);
			}
		});
		
		view_storedetails_netmessage.setOnRefreshDealListener(new NetMessageView.OnRefreshDealListener() {
			@Override
			public void onRefreshDeal() {
				// Retry hides the error view, shows the spinner and repeats the request.
				view_storedetails_netmessage.setVisibility(View.GONE);
				showLoading(storedetails_progress, progress_image);
				getDataFromNet();
			}
		});
	}

	@Override
	protected void bindEvent() {
		ib_branch_back.setOnClickListener(this);
		stroe_detail_phone_text.setOnClickListener(this);
		store_detail_address_text.setOnClickListener(this);
		// initUI already creates the list, so this only covers a call order where it has not run.
		if(designerList==null){
			designerList=new ArrayList<BranchDesignerItem>();
		}
		myDesignerAdapter=new MyDesignerAdapter();
		list_store.setAdapter(myDesignerAdapter);
		//显示进度条
		showLoading(storedetails_progress, progress_image);
		getDataFromNet();
	}

	/**
	 * Caches a row's child views on the row through setTag, so recycled rows skip findViewById.
	 */
	class BranchHolder{
		RoundedImageView iv_branch_designer_photo;
		TextView tv_branch_designer_name;
		TextView tv_branch_designer_level;
		RatingBar rb_branch_designer;
	}
	public class MyDesignerAdapter extends BaseAdapter{
		/**
		 * Adapter-level options that shadow the activity's mOptions, so member photos fall back to
		 * icon_pic instead of the store placeholder.
		 */
		DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
						.showImageForEmptyUri(R.drawable.icon_pic) 
						.showImageOnLoading(R.drawable.icon_pic) 
						.showImageOnFail(R.drawable.icon_pic) 
						.cacheInMemory(true)
						.cacheOnDisk(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
						.build();
		@Override
		public int getCount() {
			// Row count follows designerList directly, which is why procressData refills that list
			// in place and then notifies.
			return designerList.size();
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
			BranchHolder branchHolder;
			// A new row is inflated only when there is no view to recycle; a recycled row gets its
			// cached holder back from the tag.
			if(convertView==null){//第一次加载
				convertView=View.inflate(getApplicationContext(), R.layout.item_branch_designer, null);
				branchHolder=new BranchHolder();
				branchHolder.iv_branch_designer_photo = (RoundedImageView) convertView.findViewById(R.id.iv_branch_designer_photo);
				branchHolder.tv_branch_designer_name = (TextView) convertView.findViewById(R.id.tv_branch_designer_name);
				branchHolder.tv_branch_designer_level = (TextView) convertView.findViewById(R.id.tv_branch_designer_level);
				branchHolder.rb_branch_designer = (RatingBar) convertView.findViewById(R.id.rb_branch_designer);
				convertView.setTag(branchHolder);
			}else{//复用的convertView
				branchHolder=(BranchHolder) convertView.getTag();
			}
			// Every bound field is reset on each call, so a recycled row never keeps the previous
			// member's photo or text.
			if(designerList.get(position).getPhoto()!=null&&!designerList.get(position).getPhoto().equals("")){
				ImageLoader.getInstance().displayImage(designerList.get(position).getPhoto(), branchHolder.iv_branch_designer_photo, mOptions);
			}else{
				branchHolder.iv_branch_designer_photo.setImageResource(R.drawable.icon_pic);
			}
			branchHolder.tv_branch_designer_name.setText(designerList.get(position).getName());
			// Appending "" makes the level a String, so setText always gets text here.
			branchHolder.tv_branch_designer_level.setText(designerList.get(position).getLevel()+"");
			branchHolder.rb_branch_designer.setRating(designerList.get(position).getAvgDesignerRemark());
			return convertView;
		}
	}
	//价格图片的ViewHolder
	class BranchImageHolder{
		ImageView iv_evalute_image;
	}
	public class MyFareAdapter extends BaseAdapter{

		private BranchImageHolder branchImageHolder;

		@Override
		public int getCount() {
			// Valid only once procressData has split fareList, because the adapter is created
			// there right after fares is assigned.
			return fares.length;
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
			if(convertView==null){
				convertView=View.inflate(getApplicationContext(), R.layout.item_evalute_image, null);
				branchImageHolder = new BranchImageHolder();
				branchImageHolder.iv_evalute_image = (ImageView) convertView.findViewById(R.id.iv_evalute_image);
				convertView.setTag(branchImageHolder);
			}else{
				branchImageHolder = (BranchImageHolder) convertView.getTag();
			}
			// No options are passed, so the loader uses its global defaults instead of the
			// placeholders used elsewhere in this screen.
			ImageLoader.getInstance().displayImage(fares[position], branchImageHolder.iv_evalute_image);
			return convertView;
		}
	}
}
