/*
 * Full-screen viewer that pages through image URLs passed in the launching Intent, with one
 * ImageDetailFragment per URL supplied by a FragmentStatePagerAdapter. Tapping an image toggles a
 * top bar and a bottom bar, which slide in or out with 200 ms translate animations; any pager
 * scroll hides them. The toolbar actions post to a web service through xUtils HttpUtils: liking
 * the work, deleting it, or uploading the current page's URL to get back a share address. The like
 * count, like status and list position go back to the caller through setResult on back, or a
 * delete flag after a successful delete. httpHandler keeps the latest like or delete request so a
 * new like or onDestroy can cancel it while it is still running.
 */
package com.evnenor.phone.designer.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.telrivio.library.utils.BaseDialogs;
import com.telrivio.library.utils.ToastUtils;
import com.evnenor.phone.designer.application.MyApplication;
import com.evnenor.phone.designer.domain.LoginErrorBean;
import com.evnenor.phone.designer.domain.LogoPicBean;
import com.evnenor.phone.designer.fragment.ImageDetailFragment;
import com.evnenor.phone.designer.utils.ButtonDrawable;
import com.evnenor.phone.designer.utils.CacheUitls;
import com.evnenor.phone.designer.utils.Constants;
import com.evnenor.phone.designer.utils.DialogUtils;
import com.evnenor.phone.designer.utils.DipPx;
import com.evnenor.phone.designer.utils.ShareUtils;
import com.evnenor.phone.designer.view.HackyViewPager;
import com.evnenor.soku.acdemician.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class ImagePagerActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Bundle key for the pager index, written in onSaveInstanceState and read back in onCreate.
     */
    private static final String STATE_POSITION = "STATE_POSITION";
    private HackyViewPager 		mPager;
    /**
     * Page shown first: taken from the IMAGE_POSITION extra in initUI, then replaced by the saved
     * index when the activity is recreated.
     */
    private int 			pagerPosition;
    private TextView 			indicator; // 图片浏览的页面下标
    private String[] 			urls; 		// 大图的图片url集合
    private RelativeLayout      rl_top; 	// 大图界面顶部布局（返回、标题、删除）
    private LinearLayout        ll_bottom;  // 大图界面底部布局（点赞、收藏、下标、分享）
    /**
     * True while the bars are on screen; showTools and hideTools set it, and both the tap callback
     * and the page listener read it to decide which one to call.
     */
    private boolean 			isShow = false;
    private Button              btn_back;  // 返回箭头
    private TextView            tv_support;  // 点赞按钮
    private TextView            tv_collect;  // 查看次数
    private int                 hight;      // 屏幕的高度减去40
    private int 				barHeight;        // 40dp对应的像素值（顶部、底部的偏移量）
    private ImageView           iv_delete; // 删除按钮
    /**
     * Index of this work in the caller's list, read from the extras and sent back unchanged in
     * every result so the caller knows which row to update or remove.
     */
    private int                 position ; // 该项位置
    private TextView            tv_image;// 作品详情
    private LinearLayout 		ll_item_image_share;
    /**
     * Work id, like count, view count and like status all come from the extras; supportStatus uses
     * 0 for not liked and 1 for liked.
     */
    private int 				workId;
    private int 				collectNum;
    private int 				supportNum;
    private int 				supportStatus;
    private boolean 			isShowDelete;
	/**
	 * URL of the page on screen, which the share button uploads; onPageSelected replaces it on
	 * every page change.
	 */
	private String 				urlStr;
	/**
	 * Progress dialog shared by all three requests: each request's onStart shows it and its
	 * callbacks dismiss it.
	 */
	private Dialog dialog;
	/**
	 * Handle of the latest like or delete request, kept so it can be cancelled while still
	 * running; the share request is not stored here.
	 */
	private HttpHandler<String> httpHandler = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.jf_image_detail_pager);
        dialog = DialogUtils.alertProgress(this);
        // initUI must run before bindEvent, because bindEvent uses the views and the urls array
        // that initUI sets.
        initUI();
        bindEvent();
        // A saved index from a recreated activity takes precedence over the position given in the
        // extras.
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }

        // Runs after bindEvent has set the adapter, so the requested page exists when it is
        // selected.
        mPager.setCurrentItem(pagerPosition);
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
	 * Shows the like and view counts and picks the like icon; only status values 0 and 1 change
	 * the icon, so any other value leaves the layout's default drawable.
	 */
	private void fillData() {
		tv_support.setText(supportNum + "");
		tv_collect.setText(collectNum + "");
		//改变点赞控件
		if (supportStatus == 0) {
			ButtonDrawable.setDrawable(
					getApplicationContext(),
					R.drawable.icon_dianzan_heise, tv_support);
		} else if (supportStatus == 1) {
			ButtonDrawable.setDrawable(
					getApplicationContext(),
					R.drawable.icon_dianzan_selected, tv_support);
		}
	}

	private void initUI() {
		// 获取屏幕高度
        Display mDisplay = getWindowManager().getDefaultDisplay();
        // getHeight returns pixels, so 40 raw pixels are taken off, not 40dp; for example, a 1920
        // px display gives hight = 1880.
        hight = mDisplay.getHeight()-40;
        // At a density of 3 this gives 120 px, so the shown bottom bar sits at a top margin of
        // 1880 - 120 = 1760.
        barHeight = DipPx.dip2px(this, 40);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        //获取传递过来的大图url集合
        urls = bundle.getStringArray("com.evnenor.phone.designer.IMAGES");
        // Reads element 0, so the extras must hold a non-empty IMAGES array; a null or empty array
        // throws here.
        urlStr = urls[0];
        //获取大图在集合中的位置
        pagerPosition = bundle.getInt("com.evnenor.phone.designer.IMAGE_POSITION", 0);
        position = bundle.getInt("work_position");    // 该项在listView的位置
        workId = bundle.getInt("workId");
        supportStatus = bundle.getInt("work_supporStatus"); // 是否点赞(点赞状态)
        supportNum = bundle.getInt("work_supporNum"); // 点赞次数
        collectNum = bundle.getInt("work_collectNum"); // 查看次数
        // getBoolean gives false when the extra is missing, so the delete button stays hidden
        // unless the caller asks for it.
        isShowDelete = bundle.getBoolean("is_show_delete");  // 是否显示删除按钮
        mPager = (HackyViewPager) findViewById(R.id.pager);
        // 控件id与code的对应处理
        rl_top = (RelativeLayout) findViewById(com.telrivio.library.R.id.rl_top);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        indicator = (TextView) findViewById(R.id.indicator);
        // 控件id与code的对应处理
        btn_back = (Button) findViewById(R.id.btn_back);
        tv_support = (TextView) findViewById(R.id.tv_support);
        tv_collect = (TextView) findViewById(R.id.tv_collect);
        
        ll_item_image_share = (LinearLayout) findViewById(R.id.ll_item_image_share);
        
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        if (isShowDelete) {
			iv_delete.setVisibility(View.VISIBLE);
		} else {
			iv_delete.setVisibility(View.GONE);
		}
        tv_image = (TextView) findViewById(R.id.tv_image);
        tv_image.setText("图片详情");
	}
  
    /**
     * Wires the click listeners, attaches the adapter, fills the counters and shows the bars, then
     * keeps the indicator and share URL in sync as the page changes.
     */
    private void bindEvent() {
        btn_back.setOnClickListener(this);
        tv_support.setOnClickListener(this);
        tv_collect.setOnClickListener(this);
        ll_item_image_share.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
        ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), urls);
        mPager.setAdapter(mAdapter);
        // showTools runs here so the bars start visible and isShow starts true.
        fillData();
        showTools();
        //得到页数的下标的的文本形式
        CharSequence text = getString(R.string.viewpager_indicator, 1, mPager.getAdapter().getCount());
        indicator.setText(text);
        // 更新下标
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Every scroll state change, including the start of a drag, hides the bars if they
                // are shown.
                if (isShow) {
                	hideTools();
				}
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageSelected(int page) {
                // page is zero-based, so selecting index 2 of 5 formats the indicator with 3 and
                // 5.
                CharSequence text = getString(R.string.viewpager_indicator, page + 1, mPager
                        .getAdapter().getCount());
                indicator.setText(text);
                // Keeps the share target on the image the user is looking at.
                urlStr = urls[page];
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves only the current index, which onCreate passes to setCurrentItem.
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }

    /**
     * Creates one ImageDetailFragment per URL, and each fragment gets the activity's shared tap
     * callback.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public String[] fileList;

        public ImagePagerAdapter(FragmentManager fm, String[] fileList) {
            super(fm);
            this.fileList = fileList;
        }

        @Override
        public int getCount() {
            // A null array gives zero pages instead of throwing.
            return fileList == null ? 0 : fileList.length;
        }

        @Override
        public Fragment getItem(int position) {
            String url = fileList[position];
            return ImageDetailFragment.newInstance(url, callBack);
        }
    }

    /**
     * Given to every page fragment so that a tap on any image toggles the bars for the whole
     * activity.
     */
    ImageDetailFragment.ImageTouchCallBack callBack = new ImageDetailFragment.ImageTouchCallBack() {
        // 作用：点击图片，自定义的的imageview接口取得的callBack接口的touch回调。
        @Override
        public void touch() {  // 如果是显示状态，就隐藏，如果是隐藏状态就显示（顶部＋底部）
            if (isShow) {
                hideTools();
            } else {
                showTools();
            }
        }
    };

    /**
     * The margin is first reset to 0, so the animation's offsets count from the layout origin.
     * When the animation ends, the final position is written into the margin and the animation is
     * cleared, so the view stays there as a real layout. fillAfter holds the final frame until
     * then.
     */
    private void showTools() {  // 正常显示（顶部偏移量0，底部偏移量hight－barHeight）
        isShow = true;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)rl_top.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
        rl_top.clearAnimation();
        rl_top.setLayoutParams(layoutParams);
        // 顶部回到正常位置的动画
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -barHeight, 0);
        translateAnimation.setInterpolator(new LinearInterpolator());
        translateAnimation.setDuration(200);
        translateAnimation.setFillAfter(true);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                // Writes the final resting margin into the layout; the shown top bar rests at
                // margin 0.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_top.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, 0);
                rl_top.clearAnimation();
                rl_top.setLayoutParams(layoutParams);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        rl_top.startAnimation(translateAnimation);

        // 底部回到正常位置的动画
        RelativeLayout.LayoutParams bottomLayoutParams = (RelativeLayout.LayoutParams)ll_bottom.getLayoutParams();
        bottomLayoutParams.setMargins(0, 0, 0, 0);
        ll_bottom.clearAnimation();
        ll_bottom.setLayoutParams(bottomLayoutParams);

        // The bottom bar moves from hight to hight - barHeight, for example from 1880 to 1760 px,
        // and onAnimationEnd then fixes that as its top margin.
        TranslateAnimation bottomTranslateAnimation = new TranslateAnimation(0, 0, hight, hight-barHeight);
        bottomTranslateAnimation.setInterpolator(new LinearInterpolator());
        bottomTranslateAnimation.setDuration(200);
        bottomTranslateAnimation.setFillAfter(true);
        bottomTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ll_bottom.getLayoutParams();
                layoutParams.setMargins(0, hight-barHeight, 0, 0);
                ll_bottom.clearAnimation();
                ll_bottom.setLayoutParams(layoutParams);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        ll_bottom.startAnimation(bottomTranslateAnimation);
    }

    /**
     * Reverse of showTools with the same reset, animate, then commit margin steps: the top bar
     * ends at a top margin of -barHeight and the bottom bar at a top margin of hight.
     */
    private void hideTools() {
        isShow = false;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)rl_top.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
        rl_top.clearAnimation();
        rl_top.setLayoutParams(layoutParams);
        // Top bar moves from 0 up to -barHeight.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -barHeight);
        translateAnimation.setInterpolator(new LinearInterpolator());
        translateAnimation.setDuration(200);
        translateAnimation.setFillAfter(true);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_top.getLayoutParams();
                // The negative margin keeps the top bar above the screen after its animation is
                // cleared.
                layoutParams.setMargins(0, -barHeight, 0, 0);
                rl_top.clearAnimation();
                rl_top.setLayoutParams(layoutParams);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        rl_top.startAnimation(translateAnimation);

        RelativeLayout.LayoutParams bottomLayoutParams = (RelativeLayout.LayoutParams)ll_bottom.getLayoutParams();
        bottomLayoutParams.setMargins(0, 0, 0, 0);
        ll_bottom.clearAnimation();
        ll_bottom.setLayoutParams(bottomLayoutParams);
        // Bottom bar moves from hight - barHeight down to hight, for example from 1760 to 1880 px.
        TranslateAnimation bottomTranslateAnimation = new TranslateAnimation(0, 0, hight-barHeight, hight);
        bottomTranslateAnimation.setInterpolator(new LinearInterpolator());
        bottomTranslateAnimation.setDuration(200);
        bottomTranslateAnimation.setFillAfter(true);
        bottomTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ll_bottom.getLayoutParams();
                layoutParams.setMargins(0, hight, 0, 0);
                ll_bottom.clearAnimation();
                ll_bottom.setLayoutParams(layoutParams);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        ll_bottom.startAnimation(bottomTranslateAnimation);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back: // 返回按钮
			// Adds the current like count, like status and list position to the launching Intent's
			// extras and returns them with result code 1001, the same result that onKeyDown gives
			// for the hardware back key.
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			bundle.putInt("support_num", supportNum);
			bundle.putInt("support_status", supportStatus);
			bundle.putInt("work_position", position);
			intent.putExtras(bundle);
			this.setResult(1001, intent); // 返回结果,resultCode为1001
			finish();
			break;
		case R.id.iv_delete: // 删除作品
			// The delete request only starts when the user confirms the two-button dialog.
			BaseDialogs.showTwoBtnDialog(this, "温馨提示：", "是否确定删除该作品？", new BaseDialogs.DialogClickListener() {
				@Override
				public void confirm() {
					doDelete();
				}
				@Override
				public void cancel() {}
			});
			break;
		case R.id.tv_support: // 点赞按钮
			// A like request is sent only while the work is not yet liked; once doSupport sets
			// supportStatus to 1, later taps only show the toast.
			if (supportStatus == 0) { // 未点赞
				doSupport();
			} else {
				ToastUtils.showShort(getApplicationContext(), "该作品已点赞");
			}
			break;
		case R.id.ll_item_image_share:
        	// Sharing needs a non-empty URL for the current page.
        	if (urlStr == null || urlStr.equals("")) {
				ToastUtils.showShort(this, "暂无图片链接，请重试");
				return;
			}
        	sendPicToNet(urlStr);
			break;
		default:
			break;
		}
	}

	/**
	 * Uploads the user id and the image URL as a multipart form, then reads a LogoPicBean from the
	 * response. A 200 status with a non-empty shareAddress opens ShareUtils with that address. A
	 * 400 status with errorCode 2 shows the server's message, and every other response shows a
	 * generic failure toast.
	 */
	protected void sendPicToNet(String path) {
		HttpUtils hUtils =  new HttpUtils();
        RequestParams params = new RequestParams();

        MultipartEntity multipartEntity = new MultipartEntity();    
        Map<String, String> textParams = new HashMap<String, String>();
        // The user id is read from CacheUitls under "zxs_id", with an empty string when nothing is
        // stored.
        textParams.put("userId", CacheUitls.getString(this, "zxs_id", ""));
        textParams.put("originalAddress", path);
        // params was created just above, so this check always passes and the loop always runs.
        if (params != null) {
            for (Map.Entry<String, String> entry : textParams.entrySet()) {  
            	String key = entry.getKey();
                String value = entry.getValue();
                try {
                    // Each text part is encoded as UTF-8, so non-ASCII characters in the URL or id
                    // go through unchanged.
                    multipartEntity.addPart(key, new StringBody(value, Charset.forName("UTF-8")));
                } catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
            }
        }
        //创建html中<form></form>表单实体
        params.setBodyEntity(multipartEntity);
        //  准备好用于网络链接的url
        String share_url = "http://api.service-host.example/app/ShareInfo/addSharePic";
        //以post的方式提交url和包装好的数据
        hUtils.send(HttpRequest.HttpMethod.POST, share_url, params, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
						// onStart shows the progress dialog; the failure and success callbacks
						// each dismiss it.
						dialog.show();
                        super.onStart();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                    	if(dialog != null && dialog.isShowing())
                    	{
                    		dialog.dismiss();
                    	}
                    	ToastUtils.showShort(ImagePagerActivity.this, R.string.error_link);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                    	if (dialog != null && dialog.isShowing()) {
                    		dialog.dismiss();
                    	}
                    	Gson gson = new Gson();
                    	LogoPicBean bean = gson.fromJson(responseInfo.result, LogoPicBean.class);
                    	// A share is started only when the status is 200 and data, shareAddress
                    	// and a non-empty address are all present.
                    	if (bean.status == 200 && bean.data != null && bean.data.shareAddress != null && !bean.data.shareAddress.equals("")) {
							//网络返回正常，将数据返回到ShareUtils中的分享方法中
                    		ShareUtils.Share(ImagePagerActivity.this, bean.data.shareAddress);
						} else if (bean.status == 400 && bean.error != null) {
    						// Only errorCode 2 shows the server's message; any other code shows
    						// the generic text.
    						switch (bean.error.errorCode) {
    						case 2:
    							ToastUtils.showShort(ImagePagerActivity.this, bean.error.errorMsg);
    							break;
    						default:
    							ToastUtils.showShort(ImagePagerActivity.this, "获取数据失败");
    							break;
    						}
						} else {
							ToastUtils.showShort(ImagePagerActivity.this, "获取数据失败");
						}
                    }
        });
	}

	/**
	 * 删除作品
	 */
	private void doDelete() {
		// Posts the group code and work id, and on a 200 status returns result code 112 with
		// IsDelete = 1 and the list position, then closes the viewer.
		HttpUtils httpUtils = new HttpUtils();
		//  发送get或者post请求时用来增加请求参数的类
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
		// The group code comes from Constants and the work id is sent as a decimal string.
		params.addBodyParameter("groupCode", Constants.GROUPCODE);
		params.addBodyParameter("workId", workId + "");
		String delete_url = "http://api.service-host.example/app/WorkInfo/deleteWork";
		// 以post的请求表达方式来发送网络请求，得到一个httpHandler对象

		httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, delete_url, params,  new RequestCallBack<String>() {
			@Override
			public void onStart() {
				dialog.show();
				super.onStart();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if(dialog != null && dialog.isShowing())
				{
					dialog.dismiss();
				}
				ToastUtils.showShort(getApplicationContext(), R.string.error_link);
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				//  取消进度条
				if(dialog != null && dialog.isShowing())
				{
					dialog.dismiss();
				}
				Gson gson = new Gson();
				LoginErrorBean errorBean = gson.fromJson(responseInfo.result, LoginErrorBean.class);
				if (errorBean.status == 200) {
					ToastUtils.showShort(getApplicationContext(), R.string.success_delete_production);
					// putExtras merges the new Bundle into the launching Intent's existing extras,
					// so the caller gets back its original extras plus IsDelete and position.
					Intent intent = getIntent();		// 返回结果
					Bundle bundle = new Bundle();
					bundle.putInt("IsDelete", 1);
					bundle.putInt("position", position);
					intent.putExtras(bundle);
					setResult(112, intent);           // 删除(112)结果
					finish();
				} else if (errorBean.status == 400) {
					// For a 400 status, errorCode 1 shows the server's message and any other code
					// shows the failed-delete string.
					switch (errorBean.error.errorCode) {
						case 1:
							ToastUtils.showShort(ImagePagerActivity.this, errorBean.error.errorMsg);
							break;
						default:
							ToastUtils.showShort(ImagePagerActivity.this, R.string.failed_delete_production);
							break;
					}
				} else {
					ToastUtils.showShort(ImagePagerActivity.this, R.string.failed_delete_production);
				}
			}
		});
	}

	/**
	 * 点赞作品
	 */
	private void doSupport() {
		// A request counts as still running when its state is not FAILURE, SUCCESS or CANCELLED;
		// such a request, whether a like or a delete, is cancelled before the new like is sent.
		if (httpHandler!= null && httpHandler.getState() != HttpHandler.State.FAILURE && httpHandler.getState() != HttpHandler.State.SUCCESS && httpHandler.getState() != HttpHandler.State.CANCELLED)
			httpHandler.cancel();
		HttpUtils httpUtils = new HttpUtils();
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
		params.addBodyParameter("userId", CacheUitls.getString(getApplicationContext(), "zxs_id", ""));
		// type 1 and the work id identify this like to the server.
		params.addBodyParameter("type", "1");
		params.addBodyParameter("workId", String.valueOf(workId));
		String praise_url = "http://api.service-host.example/app/WorkSupport/addSupport";
		httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, praise_url,
				params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						dialog.show();
						super.onStart();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The dialog is dismissed here without checking whether it is showing.
						dialog.dismiss();
						ToastUtils.showShort(
								getApplicationContext(),
								R.string.error_link);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();
						Gson gson = new Gson();
						LoginErrorBean errorBean = gson.fromJson(responseInfo.result,
								LoginErrorBean.class);
						if (errorBean.status == 200) {
							ToastUtils.showShort(
									getApplicationContext(), "点赞成功");
							// The count is raised by one locally, for example 7 becomes 8, and the
							// status is set to 1 so the icon changes and the next tap only shows a
							// toast.
							ImagePagerActivity.this.supportNum += 1;
							tv_support.setText(supportNum+"");
							supportStatus = 1;
							ButtonDrawable.setDrawable(getApplicationContext(), R.drawable.icon_dianzan_selected, tv_support);
						} else if (errorBean.status == 400) {
							ToastUtils.showShort(
									getApplicationContext(), "该作品已点赞");
						}
					}
				});
	}
	
	

    //  取消尚未完成的网络请求
	@Override
	protected void onDestroy() {
		// Uses the same still-running check as doSupport, so a finished request is not cancelled
		// again.
		if (httpHandler!= null && httpHandler.getState() != HttpHandler.State.FAILURE && httpHandler.getState() != HttpHandler.State.SUCCESS && httpHandler.getState() != HttpHandler.State.CANCELLED)
			httpHandler.cancel();
		super.onDestroy();
	}

    /**
     * 按下返回键时：提供给上一级页面刷新数据
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled, so repeats from holding the key are ignored. Every
        // other key returns false without reaching the default handler.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0) {
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            bundle.putInt("support_num", supportNum);
            bundle.putInt("support_status", supportStatus);
            bundle.putInt("work_position", position);
            intent.putExtras(bundle);
            // Gives the caller the same result as the on-screen back button: code 1001 with the
            // like count, like status and position.
            this.setResult(1001, intent); // 返回结果,resultCode为1001
            finish();
            return true;
        }
        return false;
    }

	/**
	 * 使用默认配置，避免系统字体大小变化影响界面
	 */
	@Override
	public Resources getResources() {
		// setToDefaults resets every configuration field, not only font scale, and this runs on
		// each getResources call.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	/**
	 * 将授权返回的结果交给对应的分享SSO处理类
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code selects a social-SDK SSO handler; when the result does not belong to an
		// SSO login, the lookup is null and nothing more is done.
		super.onActivityResult(requestCode, resultCode, data);
		// 根据requestCode取得对应的SSO处理类
		UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
