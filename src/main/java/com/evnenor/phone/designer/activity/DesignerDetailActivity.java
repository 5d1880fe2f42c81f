/*
 * Shows one designer's profile, a grid of their works and, on demand, a reviews fragment, all
 * keyed by the designer_userId extra. onCreate starts two independent POST requests: one fills the
 * header through showDesigner, the other refills the works list that the grid adapter shares. The
 * two tabs toggle which of the grid, the no-works text and the reviews container is visible.
 * Opening a work starts the image pager for a result, and onActivityResult writes back like counts
 * or removes a deleted work by position. Like and share requests share one progress dialog and one
 * handler field, which onDestroy cancels if that request is still running.
 */
package com.evnenor.phone.designer.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telrivio.library.utils.FastJsonTools;
import com.telrivio.library.utils.NetUtils;
import com.telrivio.library.utils.ToastUtils;
import com.telrivio.library.view.RoundedImageView;
import com.evnenor.phone.designer.adapter.MyProductionAdapter;
import com.evnenor.phone.designer.application.MyApplication;
import com.evnenor.phone.designer.domain.DesignerDetailItem;
import com.evnenor.phone.designer.domain.DesignerProductionItem;
import com.evnenor.phone.designer.domain.LoginErrorBean;
import com.evnenor.phone.designer.domain.LogoPicBean;
import com.evnenor.phone.designer.fragment.PingJiaFragment;
import com.evnenor.phone.designer.utils.CacheUitls;
import com.evnenor.phone.designer.utils.DialogUtils;
import com.evnenor.phone.designer.utils.ShareUtils;
import com.evnenor.soku.acdemician.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 造型师详情: 资料, 作品和评价
 */
public class DesignerDetailActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Request code for the image pager; onActivityResult ignores results that carry any other
	 * code.
	 */
	private static final int REQUEST_WORK = 100;
	private String designerUserId;
	private String designerName;
	private RoundedImageView iv_designer_detail_photo;
	private TextView tv_designer_detail_name;
	private TextView tv_designer_detail_level;
	private TextView tv_designer_detail_memo;
	private TextView tv_designer_works;
	private TextView tv_designer_pingjia;
	private GridView gv_designer_works;
	private TextView tv_designer_works_no;
	private View fl_designer_pingjia;
	private PingJiaFragment pingJiaFragment;
	/**
	 * Shared list behind the grid adapter. It is cleared and refilled in place, so the adapter,
	 * its callbacks and onActivityResult all index the same list by position.
	 */
	private List<DesignerProductionItem> works = new ArrayList<DesignerProductionItem>();
	private MyProductionAdapter worksAdapter;
	private Dialog dialog;
	/**
	 * Refers to the latest like or share request started; onDestroy checks only this one.
	 */
	private HttpHandler<String> httpHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_designer_detail);
		MyApplication.getInstance().addActivity(this);
		Bundle bundle = getIntent().getExtras();
		// The extras bundle is read without a null check, so this screen must be started with
		// extras; a missing key just gives null.
		designerUserId = bundle.getString("designer_userId");
		designerName = bundle.getString("designer_name");
		// The dialog exists before any request so the like and share callbacks can show and
		// dismiss it.
		dialog = DialogUtils.alertProgress(this);
		initView();
		// Both loads run at once and may finish in either order; the works callback checks which
		// tab is open before touching the grid.
		getDesignerFromNet();
		getWorksFromNet();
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

	private void initView() {
		ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		// Until the profile arrives, the title falls back to a fixed label when no name was
		// passed.
		tv_title.setText(TextUtils.isEmpty(designerName) ? "造型师详情" : designerName);
		iv_designer_detail_photo = (RoundedImageView) findViewById(R.id.iv_designer_detail_photo);
		tv_designer_detail_name = (TextView) findViewById(R.id.tv_designer_detail_name);
		tv_designer_detail_level = (TextView) findViewById(R.id.tv_designer_detail_level);
		tv_designer_detail_memo = (TextView) findViewById(R.id.tv_designer_detail_memo);
		tv_designer_works = (TextView) findViewById(R.id.tv_designer_works);
		tv_designer_pingjia = (TextView) findViewById(R.id.tv_designer_pingjia);
		gv_designer_works = (GridView) findViewById(R.id.gv_designer_works);
		tv_designer_works_no = (TextView) findViewById(R.id.tv_designer_works_no);
		fl_designer_pingjia = findViewById(R.id.fl_designer_pingjia);
		tv_designer_detail_name.setText(designerName);

		btn_back.setOnClickListener(this);
		tv_designer_works.setOnClickListener(this);
		tv_designer_pingjia.setOnClickListener(this);
		// Both callbacks receive a grid position and look the item up in works, so positions must
		// match the list the adapter currently shows.
		worksAdapter = new MyProductionAdapter(this, works, new MyProductionAdapter.ProductionCallBack() {
			@Override
			public void SupportCallBack(int position) {
				doSupport(works.get(position));
			}

			@Override
			public void ShareCallBack(int position) {
				doShare(works.get(position).mainImages);
			}
		});
		gv_designer_works.setAdapter(worksAdapter);
		gv_designer_works.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openWork(position);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_designer_works:
			tv_designer_works.setTextColor(Color.parseColor("#E91E63"));
			tv_designer_pingjia.setTextColor(Color.parseColor("#333333"));
			fl_designer_pingjia.setVisibility(View.GONE);
			// An empty list hides the grid and shows the no-works text; for example, size 0 gives
			// the grid GONE and the text VISIBLE.
			gv_designer_works.setVisibility(works.size() > 0 ? View.VISIBLE : View.GONE);
			tv_designer_works_no.setVisibility(works.size() > 0 ? View.GONE : View.VISIBLE);
			break;
		case R.id.tv_designer_pingjia:
			tv_designer_works.setTextColor(Color.parseColor("#333333"));
			tv_designer_pingjia.setTextColor(Color.parseColor("#E91E63"));
			gv_designer_works.setVisibility(View.GONE);
			tv_designer_works_no.setVisibility(View.GONE);
			fl_designer_pingjia.setVisibility(View.VISIBLE);
			// The reviews fragment is created and added only on the first tap; later taps only
			// change its container's visibility.
			if (pingJiaFragment == null) {
				pingJiaFragment = new PingJiaFragment(this, designerUserId);
				getSupportFragmentManager().beginTransaction().add(R.id.fl_designer_pingjia, pingJiaFragment).commit();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 造型师资料
	 */
	private void getDesignerFromNet() {
		// Offline, the header keeps the name from the extras and a toast explains the missing
		// profile.
		if (!NetUtils.hasNetwork(this)) {
			ToastUtils.showShort(this, R.string.no_net);
			return;
		}
		// zxs_id holds the account saved by the last successful login; an empty string is sent
		// when nothing is cached.
		String userId = CacheUitls.getString(getApplicationContext(), "zxs_id", "");
		RequestParams params = new RequestParams();
		params.addBodyParameter("groupCode", CacheUitls.getString(this, "user_groupCode", ""));
		params.addBodyParameter("designerUserId", designerUserId);
		params.addBodyParameter("userId", userId);
		String getdesigner_url = "http://api.designer-server.example/evnenor/StyleDesigner/findDesignerDetail";
		new HttpUtils().send(HttpRequest.HttpMethod.POST, getdesigner_url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtils.showShort(getApplicationContext(), R.string.error_link);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					// Only status 200 with a parsable data object updates the header. Other
					// statuses show a data-error toast, and a body that is not JSON only prints
					// the stack trace.
					if (object.optInt("status") == 200) {
						DesignerDetailItem bean = FastJsonTools.getBean(object.optString("data"), DesignerDetailItem.class);
						if (bean != null) {
							showDesigner(bean);
						}
					} else {
						ToastUtils.showShort(getApplicationContext(), R.string.error_data);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The photo shows a placeholder when the URI is empty, while loading and on failure. It is
	 * cached in memory and on disk and decoded as RGB_565, which uses two bytes per pixel instead
	 * of four.
	 */
	private void showDesigner(DesignerDetailItem bean) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_pic)
				.showImageOnLoading(R.drawable.icon_pic)
				.showImageOnFail(R.drawable.icon_pic).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		ImageLoader.getInstance().displayImage(bean.photo, iv_designer_detail_photo, options);
		// A blank server name keeps the name from the extras instead of clearing it.
		if (!TextUtils.isEmpty(bean.name)) {
			tv_designer_detail_name.setText(bean.name);
		}
		tv_designer_detail_level.setText(bean.level);
		tv_designer_detail_memo.setText(TextUtils.isEmpty(bean.memo) ? "暂无个人经历" : bean.memo);
	}

	/**
	 * 造型师作品
	 */
	private void getWorksFromNet() {
		// Unlike the profile load, this returns with no toast when offline, leaving the list
		// empty.
		if (!NetUtils.hasNetwork(this)) {
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("designerUserId", designerUserId);
		params.addBodyParameter("userId", CacheUitls.getString(this, "zxs_id", ""));
		// Page 0 with size 999 asks for all works in one response; this screen requests no further
		// pages.
		params.addBodyParameter("pageNo", "0");
		params.addBodyParameter("pageSize", "999");
		String works_url = "http://api.service.example/app/WorkInfo/findList";
		new HttpUtils().send(HttpRequest.HttpMethod.POST, works_url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtils.showShort(getApplicationContext(), R.string.error_link);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					// data must be a JSON object. Its pageItems field is read as a JSON string and
					// parsed into items.
					if (object.optInt("status") == 200 && object.optJSONObject("data") != null) {
						String pageItems = object.optJSONObject("data").optString("pageItems");
						// Clearing and adding keeps the same list object, so the adapter and the
						// position-based callbacks stay in step with works.
						works.clear();
						works.addAll(FastJsonTools.getBeans(pageItems, DesignerProductionItem.class));
						worksAdapter.updateList(works);
						// While the reviews tab is open the grid stays hidden; tapping the works
						// tab recomputes visibility from the loaded list.
						if (fl_designer_pingjia.getVisibility() != View.VISIBLE) {
							gv_designer_works.setVisibility(works.size() > 0 ? View.VISIBLE : View.GONE);
							tv_designer_works_no.setVisibility(works.size() > 0 ? View.GONE : View.VISIBLE);
						}
					} else {
						ToastUtils.showShort(getApplicationContext(), R.string.error_data);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 打开作品大图
	 */
	private void openWork(int position) {
		DesignerProductionItem item = works.get(position);
		// workImages is preferred and mainImages is the fallback; a work with neither opens
		// nothing. The value is split on commas, so "a,b" gives two pages.
		String images = TextUtils.isEmpty(item.workImages) ? item.mainImages : item.workImages;
		if (TextUtils.isEmpty(images)) {
			return;
		}
		Intent intent = new Intent(this, ImagePagerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putStringArray("com.evnenor.phone.designer.IMAGES", images.split(","));
		// The pager opens at the first image. work_position is passed along so a like result can
		// name the list item that changed.
		bundle.putInt("com.evnenor.phone.designer.IMAGE_POSITION", 0);
		bundle.putInt("work_position", position);
		bundle.putInt("workId", item.workId);
		bundle.putInt("work_supporStatus", item.supporStatus);
		bundle.putInt("work_supporNum", item.supportNum);
		bundle.putInt("work_collectNum", item.collectNum);
		// Delete is offered only when the designer shown is the logged-in account, compared with
		// the cached zxs_id.
		bundle.putBoolean("is_show_delete", designerUserId != null
				&& designerUserId.equals(CacheUitls.getString(this, "zxs_id", "")));
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_WORK);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results from another request, or with no extras, are ignored.
		if (requestCode != REQUEST_WORK || data == null || data.getExtras() == null) {
			return;
		}
		Bundle bundle = data.getExtras();
		// Result 1001 carries the new like count and status for work_position. A position out of
		// range, such as 5 when works holds 3, is ignored.
		if (resultCode == 1001) {
			int position = bundle.getInt("work_position");
			if (position >= 0 && position < works.size()) {
				works.get(position).supportNum = bundle.getInt("support_num");
				works.get(position).supporStatus = bundle.getInt("support_status");
				worksAdapter.notifyDataSetChanged();
			}
		} else if (resultCode == 112 && bundle.getInt("IsDelete") == 1) {
			// Result 112 with IsDelete 1 removes the item under key position, not work_position.
			// The grid and the no-works text are then recomputed, so deleting the last work shows
			// the empty text.
			int position = bundle.getInt("position");
			if (position >= 0 && position < works.size()) {
				works.remove(position);
				worksAdapter.notifyDataSetChanged();
				gv_designer_works.setVisibility(works.size() > 0 ? View.VISIBLE : View.GONE);
				tv_designer_works_no.setVisibility(works.size() > 0 ? View.GONE : View.VISIBLE);
			}
		}
	}

	/**
	 * 点赞作品
	 */
	private void doSupport(final DesignerProductionItem item) {
		// Any nonzero supporStatus counts as already liked, and no request is sent.
		if (item.supporStatus != 0) {
			ToastUtils.showShort(getApplicationContext(), "该作品已点赞");
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", CacheUitls.getString(getApplicationContext(), "zxs_id", ""));
		params.addBodyParameter("type", "1");
		params.addBodyParameter("workId", String.valueOf(item.workId));
		String praise_url = "http://api.service-host.example/app/WorkSupport/addSupport";
		// The handler is stored so onDestroy can cancel it. onStart shows the shared dialog, and
		// both outcomes dismiss it.
		httpHandler = new HttpUtils().send(HttpRequest.HttpMethod.POST, praise_url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				dialog.show();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.dismiss();
				ToastUtils.showShort(getApplicationContext(), R.string.error_link);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismiss();
				// Status 200 updates the item locally without reloading the list; 400 means the
				// server already counts a like; any other status shows nothing.
				LoginErrorBean errorBean = new Gson().fromJson(responseInfo.result, LoginErrorBean.class);
				if (errorBean.status == 200) {
					ToastUtils.showShort(getApplicationContext(), "点赞成功");
					// item is the same object held in works, so this increment is what the grid
					// shows after notifyDataSetChanged; 4 likes become 5.
					item.supportNum += 1;
					item.supporStatus = 1;
					worksAdapter.notifyDataSetChanged();
				} else if (errorBean.status == 400) {
					ToastUtils.showShort(getApplicationContext(), "该作品已点赞");
				}
			}
		});
	}

	/**
	 * 分享作品的图片
	 */
	private void doShare(String url) {
		// The work's main image link is required; an empty one shows a toast and sends no request.
		if (TextUtils.isEmpty(url)) {
			ToastUtils.showShort(this, "暂无图片链接，请重试");
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", CacheUitls.getString(this, "zxs_id", ""));
		params.addBodyParameter("originalAddress", url);
		String share_url = "http://api.service-host.example/app/ShareInfo/addSharePic";
		httpHandler = new HttpUtils().send(HttpRequest.HttpMethod.POST, share_url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				dialog.show();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.dismiss();
				ToastUtils.showShort(DesignerDetailActivity.this, R.string.error_link);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismiss();
				LogoPicBean bean = new Gson().fromJson(responseInfo.result, LogoPicBean.class);
				// Sharing opens only for a 200 with a non-empty shareAddress. A 400 with errorCode
				// 2 shows the server's own message, and every other reply shows a generic failure
				// toast.
				if (bean.status == 200 && bean.data != null && !TextUtils.isEmpty(bean.data.shareAddress)) {
					ShareUtils.Share(DesignerDetailActivity.this, bean.data.shareAddress);
				} else if (bean.status == 400 && bean.error != null && bean.error.errorCode == 2) {
					ToastUtils.showShort(DesignerDetailActivity.this, bean.error.errorMsg);
				} else {
					ToastUtils.showShort(DesignerDetailActivity.this, "获取数据失败");
				}
			}
		});
	}

	/**
	 * 与 MainActivity 一样不保存状态: 评价页由本页在点评价时创建
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onDestroy() {
		// Only a like or share request that has not failed, succeeded or been cancelled is
		// cancelled; finished ones are left as they are.
		if (httpHandler != null && httpHandler.getState() != HttpHandler.State.FAILURE
				&& httpHandler.getState() != HttpHandler.State.SUCCESS
				&& httpHandler.getState() != HttpHandler.State.CANCELLED) {
			httpHandler.cancel();
		}
		super.onDestroy();
	}
}
