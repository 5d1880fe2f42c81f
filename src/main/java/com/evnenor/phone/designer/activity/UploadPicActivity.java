/*
 * Shows a designer's uploaded pictures in a pull-to-refresh list, which loads them page by page
 * from a server with POST requests and deletes a single picture on long press. getDataFromNet
 * sends the current pageNo, and procressData either replaces picturesInfos (page 0) or appends to
 * it, then pushes it into the adapter. noData then decides which of the list, the empty label or
 * the error view is visible. Pull-down, the refresh button and a successful return from
 * SwitchPhotoActivity all reset pageNo to 0 and fetch again, while pull-up works out the next page
 * from the item count.
 */
package com.evnenor.phone.designer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telrivio.library.utils.BaseDialogs;
import com.telrivio.library.utils.FastJsonTools;
import com.telrivio.library.utils.NetUtils;
import com.telrivio.library.utils.PageUtil;
import com.telrivio.library.utils.ToastUtils;
import com.evnenor.phone.designer.adapter.UploadPicturesAdapter;
import com.evnenor.phone.designer.application.MyApplication;
import com.evnenor.phone.designer.domain.LoginErrorBean;
import com.evnenor.phone.designer.domain.PictureBean;
import com.evnenor.phone.designer.utils.CacheUitls;
import com.evnenor.soku.acdemician.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设计师上传图片
 * 
 */
public class UploadPicActivity extends Activity implements View.OnClickListener {

	/**
	 * The one backing list for the screen: fetch callbacks clear or extend it, the delete callback
	 * removes from it, and the long-press handler reads from it at position - 1.
	 */
	private List<PictureBean> picturesInfos; // 图片信息的对象集

	private ImageButton ib_uploadpic_back;// 返回
	private TextView tv_title;// 头布局文字
	private TextView tv_uploadpic;// 设计师上传图片

	private ListView listView;

	// 接收从SwitchPhotoActivity跳转回到当前界面时的标志，
	// 如果从SwitchPhotoActivity点击一次设计师上传图片，再从新打开一次SwitchPhotoActivity就导致了重复打开同一个界面
	// 当点击上传图片时只有点击了一次才能再次打开另一个界面，此处设置标志
	private boolean isClick;

	private TextView tv_uploadpic_no;// 用来判读是否有图

	private UploadPicturesAdapter mAdapter; // 上传图片的Adapter

	private PullToRefreshListView ptrg_uploadpic;// 下拉刷新

	private View progress;// 进度条

	private View uploadpic_error;// 服务器异常界面
	private Button btn_refresh;// 刷新按钮

	// 用来控制页面传递给后台的值、类型：int
	private int pageNo = 0;
	/**
	 * pageSize and totalPage are overwritten by each successful reply; totalPage starts at 1, so
	 * before any reply only page 0 passes the pull-up range check.
	 */
	private int pageSize = 0;
	private int totalPage = 1;
	/**
	 * Handle of the latest list fetch, kept so the next fetch and onDestroy can cancel it while it
	 * still runs; deleteHandler does the same for deletes.
	 */
	private HttpHandler<String> httpHandler = null;
	private HttpHandler<String> deleteHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// 将当前Activity添加到Activity容器中
		MyApplication.getInstance().addActivity(UploadPicActivity.this);

		setContentView(R.layout.activity_uploadpic);

		// initView must run before fillData, which attaches listeners to the views it finds and
		// fetches into them.
		initView(); // 初始化组件
		fillData(); // 填充数据

	}

	@Override
	protected void onResume() {
		// Clearing isClick here re-enables the upload button each time the screen comes back to
		// the front, such as after SwitchPhotoActivity closes.
		super.onResume();
		// 友盟监控该Activity
		isClick = false;
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟监控该Activity
		MobclickAgent.onPause(this);
	}

	/**
	 * 填充数据
	 */
	private void fillData() {

		// 将网络访问的页作为第一页
		pageNo = 0;

		// 设置监听
		ib_uploadpic_back.setOnClickListener(this);
		tv_uploadpic.setOnClickListener(this);
		btn_refresh.setOnClickListener(this);

		// The list and adapter are created before getDataFromNet because its callbacks write into
		// both.
		picturesInfos = new ArrayList<PictureBean>();
		mAdapter = new UploadPicturesAdapter(UploadPicActivity.this);
		// 给适配器赋值
		ptrg_uploadpic.setAdapter(mAdapter);
		// 显示进度条
		progress.setVisibility(View.VISIBLE);
		// 获取数据
		getDataFromNet();

	}

	/**
	 * 从网络获取数据
	 */
	private void getDataFromNet() {

		// Cancels a fetch that is still running so that a late reply for an older page cannot
		// overwrite the list. A delete has its own handle and is not cancelled here.
		if (httpHandler != null && httpHandler.getState() != HttpHandler.State.FAILURE
				&& httpHandler.getState() != HttpHandler.State.SUCCESS
				&& httpHandler.getState() != HttpHandler.State.CANCELLED) {
			httpHandler.cancel();
		}
		// 请求数据
		HttpUtils httpUtils = new HttpUtils();
		// The request body carries userId, read from the cache key zxs_id with an empty string as
		// fallback, and the zero-based pageNo.
		String url = "https://api.salon.example/app/HairMobileImgInfo/list";
		RequestParams params = new RequestParams();
		// 传递参数
		params.addBodyParameter("userId", CacheUitls.getString(this, "zxs_id",
				""));
		params.addBodyParameter("pageNo", String.valueOf(pageNo));
		// Keeping the returned handle is what lets the cancel check above and onDestroy stop this
		// request.
		httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						// On a network failure the list and empty label are hidden, so only the
						// error view with its refresh button remains; onRefreshComplete ends any
						// pull gesture that started this fetch.
						progress.setVisibility(View.GONE);
						ptrg_uploadpic.setVisibility(View.GONE);
						tv_uploadpic_no.setVisibility(View.GONE);
						uploadpic_error.setVisibility(View.VISIBLE);
						ptrg_uploadpic.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						progress.setVisibility(View.GONE);
						procressData(responseInfo.result);
						ptrg_uploadpic.onRefreshComplete();
					}
				});

	}

	/**
	 * 对获取的数据进行解析
	 */
	protected void procressData(String jsonStr) {

		try {

			JSONObject dataJson = new JSONObject(jsonStr);
			int status = dataJson.optInt("status");
			// Only status 200 is read as data; any other status, or text that is not JSON, leaves
			// the list as it was and shows the error view.
			if (status == 200) {
				// 数据
				JSONObject data = dataJson.optJSONObject("data");
				pageSize = data.optInt("pageSize");
				totalPage = data.optInt("totalPage");
				String pageItems = data.optString("pageItems");
				List<PictureBean> pis = FastJsonTools.getBeans(pageItems,
						PictureBean.class);
				// Page 0 means a fresh load, so old items are cleared and the reply replaces them;
				// later pages are appended, and an empty later page only shows a toast.
				if (pageNo == 0) {
					picturesInfos.clear();
				} else {
					if (pis.size() == 0) {
						ToastUtils.showShort(UploadPicActivity.this, "暂无更多数据");
					}
				}
				// 不管是刷新页面还是滑动显示第一页的数据
				picturesInfos.addAll(pis);
				// 更新适配器当中的数据
				mAdapter.updateToList(picturesInfos);
				// 判断服务器传回来的值时候为0即是否是第一次进入的没图页面还是滑动属于出现无图页手动刷新
				noData();
			} else {
				uploadpic_error.setVisibility(View.VISIBLE);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			uploadpic_error.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 用来判断界面是显示有图还是无图
	 */
	private void noData() {
		// 没图设计,加装数据的方法 、适配器、判断
		if (picturesInfos.size() < 1) { // 么有图片返回
			// An empty list, for example after the last picture is deleted, swaps the list for the
			// empty label; both branches also hide an error view left from an earlier failure.
			ptrg_uploadpic.setVisibility(View.GONE);
			tv_uploadpic_no.setVisibility(View.VISIBLE);
			uploadpic_error.setVisibility(View.GONE);
		} else {
			ptrg_uploadpic.setVisibility(View.VISIBLE);
			tv_uploadpic_no.setVisibility(View.GONE);
			uploadpic_error.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化组件
	 */
	private void initView() {

		ib_uploadpic_back = (ImageButton) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_uploadpic = (TextView) findViewById(R.id.tv_right);

		// 头布局文字，访问网络需要一段时间，所以这里初始化一部分，
		ib_uploadpic_back.setVisibility(View.VISIBLE);
		tv_title.setText("上传图片");
		tv_uploadpic.setText("上传");
		tv_uploadpic.setVisibility(View.VISIBLE);

		// 下拉刷新
		ptrg_uploadpic = (PullToRefreshListView) findViewById(R.id.ptrg_uploadpic);
		// 没图片设计
		tv_uploadpic_no = (TextView) findViewById(R.id.tv_uploadpic_no);
		// 没服务器异常设计
		uploadpic_error = findViewById(R.id.uploadpic_error);
		// 刷新按钮
		btn_refresh = (Button) uploadpic_error.findViewById(R.id.btn_refresh);
		// 进度条
		progress = findViewById(R.id.uploadpic_progress);

		// 下拉刷新监听
		ptrg_uploadpic
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						pageNo = 0;
						getDataFromNet();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// PageUtil turns the current item count and the last reply's pageSize into
						// the next page number. Pages are zero-based, so with totalPage 3 the
						// valid pages are 0, 1 and 2, and a result of 3 posts message 0 instead of
						// fetching.
						pageNo = PageUtil.getPage(picturesInfos.size(),
								pageSize);
						if (pageNo > totalPage - 1) {
							// Going through mHandler runs the toast and onRefreshComplete on a
							// later turn of the main loop, after this listener has returned.
							mHandler.sendEmptyMessage(0);
						} else {
							getDataFromNet();
						}

					}
				});

		// 获取真正的ListView
		listView = ptrg_uploadpic.getRefreshableView();

		// 长点击删除
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				BaseDialogs.showTwoBtnDialog(UploadPicActivity.this, "温馨提示",
						"确认删除该记录", new BaseDialogs.DialogClickListener() {

							@Override
							public void confirm() {
								// The tapped list position is one above its picturesInfos index,
								// so position 1 reads item 0; the same shifted index goes to
								// deleteImage for the local removal.
								String mobileImgId = picturesInfos.get(
										position - 1).getMobileImgId();
								// Without an ID no request is sent and only a failure toast
								// appears.
								if (mobileImgId != null
										&& !mobileImgId.equals("")) {
									deleteImage(position - 1, mobileImgId);
								} else {
									ToastUtils.showShort(
											getApplicationContext(), "删除失败");
								}
							}

							@Override
							public void cancel() {
							}
						});

				// Returning false leaves the long press unconsumed.
				return false;
			}
		});

	}

	/**
	 * 删除图片
	 * 
	 * @param index
	 *            ：需要删除的图片索引
	 * @param mobileImgId
	 *            :图片入库ID
	 */
	private void deleteImage(final int index, String mobileImgId) {
		// Without a network connection no request is made and only a toast is shown.
		if (NetUtils.hasNetwork(UploadPicActivity.this)) {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("mobileImgId", mobileImgId);
			String delete_url = "https://api.salon.example/app/HairMobileImgInfo/delete";
			// The delete keeps its own handle, so starting a fetch does not cancel it.
			deleteHandler = httpUtils.send(HttpRequest.HttpMethod.POST,
					delete_url, params, new RequestCallBack<String>() {

						@Override
						public void onStart() {
							progress.setVisibility(View.VISIBLE);
							super.onStart();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							progress.setVisibility(View.GONE);
							ToastUtils.showShort(UploadPicActivity.this,
									R.string.error_link);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							progress.setVisibility(View.GONE);
							Gson gson = new Gson();
							LoginErrorBean bean = gson.fromJson(responseInfo.result,
									LoginErrorBean.class);
							// On status 200 the item is removed locally at the index captured when
							// the dialog was confirmed, with no refetch; noData then shows the
							// empty label if that was the last picture.
							if (bean.status == 200) {
								picturesInfos.remove(index);
								mAdapter.updateToList(picturesInfos);
								noData();
							} else {
								ToastUtils.showShort(UploadPicActivity.this,
										"删除失败，请重试");
							}
						}
					});
		} else {
			ToastUtils.showShort(UploadPicActivity.this, R.string.no_net);
		}
	}

	/**
	 * Created on the main thread along with the activity, so its messages run on the UI thread;
	 * only what == 0, sent by a pull-up past the last page, is handled.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				ToastUtils.showShort(UploadPicActivity.this, "暂无更多数据");
				ptrg_uploadpic.onRefreshComplete();
			}
		};
	};

	/**
	 * 点击事件处理，上传按钮防止重复点击
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:// 回退自己所在的Activity
			finish();
			break;

		case R.id.tv_right:// 上传多张图片
			// isClick blocks a second launch of SwitchPhotoActivity from repeated taps until
			// onResume clears it.
			if (!isClick) {
				isClick = true;
				Intent intent = new Intent(UploadPicActivity.this,
						SwitchPhotoActivity.class);
				intent.putExtra("flag", 2);
				// Request code 999 is the one onActivityResult matches to reload the list.
				startActivityForResult(intent, 999);
			}
			break;

		case R.id.btn_refresh:// 刷新事件
			// A retry restarts from page 0 and hides the error view before fetching again.
			pageNo = 0;
			progress.setVisibility(View.VISIBLE);
			uploadpic_error.setVisibility(View.GONE);
			getDataFromNet();
			break;

		default:
			break;
		}
	}

	/**
	 * 返回Activity从跳转到新的Activity当中返回来传递数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for request 999 reloads from page 0, so new uploads appear; any other
		// result sets this screen's own result to RESULT_CANCELED.
		if (resultCode == Activity.RESULT_OK && requestCode == 999) {
			if (progress != null) {
				progress.setVisibility(View.VISIBLE);
			}
			pageNo = 0;
			getDataFromNet();
		} else {
			setResult(Activity.RESULT_CANCELED);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A fetch or delete still in flight is cancelled so its callback does not update views
		// after the screen is gone.
		if (httpHandler != null && httpHandler.getState() != HttpHandler.State.FAILURE
				&& httpHandler.getState() != HttpHandler.State.SUCCESS
				&& httpHandler.getState() != HttpHandler.State.CANCELLED) {
			httpHandler.cancel();
		}
		if (deleteHandler != null && deleteHandler.getState() != HttpHandler.State.FAILURE
				&& deleteHandler.getState() != HttpHandler.State.SUCCESS
				&& deleteHandler.getState() != HttpHandler.State.CANCELLED) {
			deleteHandler.cancel();
		}
	}

}
