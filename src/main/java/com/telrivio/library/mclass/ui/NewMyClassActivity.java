/*
 * Loads course videos grouped by category and shows them in a grid with sticky category headers.
 * getDataFromNet posts to the category service, and processData flattens each category's list into
 * videoList, which backs the adapter. Tapping 全部 on a header fetches that category's full list and
 * splices it in where its first videos were. Tapping a video opens VideoDetailsActivity with its
 * contentID. Network errors and empty results show NetMessageView, whose refresh runs the load
 * again.
 */
package com.telrivio.library.mclass.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnenor.phone.designer.adapter.MyClassAdapter;
import com.evnenor.phone.designer.domain.VideoClassBean;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.telrivio.library.R;
import com.telrivio.library.activity.BaseActivity;
import com.telrivio.library.mclass.utils.MclassConfig;
import com.telrivio.library.utils.NetUtils;
import com.telrivio.library.utils.ToastUtils;
import com.telrivio.library.view.NetMessageView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.List;

/** 我的课程: the course videos, grouped under their category. */
public class NewMyClassActivity extends BaseActivity {
	private ImageButton btn_back;
	private TextView tv_title;
	private StickyGridHeadersGridView gv_myclass;
	private NetMessageView view_myclass_netmessage;
	private View progress;
	private ImageView progress_image;
	private MyClassAdapter adapter;
	/**
	 * The list is flat across categories, and the videos of one category stay next to each other;
	 * getCategoryFromNet's splice relies on that.
	 */
	private List<VideoClassBean.VideoList> videoList = new ArrayList<VideoClassBean.VideoList>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_myclass);
		initUI();
		// initUI has to come first, since bindEvent uses the views it finds.
		bindEvent();
	}

	@Override
	protected void initUI() {
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("我的课程");
		gv_myclass = (StickyGridHeadersGridView) findViewById(R.id.gv_myclass);
		view_myclass_netmessage = (NetMessageView) findViewById(R.id.view_myclass_netmessage);
		progress = findViewById(R.id.progress);
		progress_image = (ImageView) findViewById(R.id.progress_image);
	}

	@Override
	protected void bindEvent() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A category sent with only part of its videos has isShow set: its header shows 全部.
		adapter = new MyClassAdapter(this, new MyClassAdapter.RecommendAdapterBack() {
			@Override
			public void clickMore(int position) {
				// The position is treated as an index into videoList, so the category is taken
				// from the video at that place.
				getCategoryFromNet(videoList.get(position).sortId);
			}
		});
		gv_myclass.setAdapter(adapter);
		// The grid draws its headers itself, so a tap on a header goes to the header's 全部.
		gv_myclass.setOnHeaderClickListener(new StickyGridHeadersGridView.OnHeaderClickListener() {
			@Override
			public void onHeaderClick(AdapterView<?> parent, View header, long id) {
				View more = header.findViewById(R.id.tv_myclass_title_all);
				// Only headers whose 全部 is visible react; other headers ignore the tap.
				if (more.getVisibility() == View.VISIBLE) {
					more.performClick();
				}
			}
		});
		gv_myclass.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(NewMyClassActivity.this, VideoDetailsActivity.class);
				intent.putExtra("contentID", videoList.get(position).contentID);
				startActivity(intent);
			}
		});
		view_myclass_netmessage.setOnRefreshDealListener(new NetMessageView.OnRefreshDealListener() {
			@Override
			public void onRefreshDeal() {
				// The message view is hidden before retrying so the spinner shows on its own.
				view_myclass_netmessage.setVisibility(View.GONE);
				showLoading(progress, progress_image);
				getDataFromNet();
			}
		});
		showLoading(progress, progress_image);
		getDataFromNet();
	}

	private void getDataFromNet() {
		// Without a network, no request is made and the spinner is replaced by the error view.
		if (!NetUtils.hasNetwork(this)) {
			hideLoading(progress, progress_image);
			view_myclass_netmessage.setVisibility(View.VISIBLE);
			view_myclass_netmessage.showNetError();
			return;
		}
		new HttpUtils().send(HttpMethod.POST, MclassConfig.HOST + MclassConfig.NEW_VIDEO_CATEGORY_URL,
				new RequestParams(), new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						hideLoading(progress, progress_image);
						processData(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						hideLoading(progress, progress_image);
						view_myclass_netmessage.setVisibility(View.VISIBLE);
						view_myclass_netmessage.showNetError("获取数据失败");
					}
				});
	}

	/** 全部: loads every video of one category and puts them in place of its first few. */
	private void getCategoryFromNet(final String sortId) {
		if (!NetUtils.hasNetwork(this)) {
			ToastUtils.showShort(this, R.string.no_net);
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("sortId", sortId);
		new HttpUtils().send(HttpMethod.POST, MclassConfig.HOST + MclassConfig.NEW_SEARCH_VIDEO_URL, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						VideoClassBean bean = new Gson().fromJson(responseInfo.result, VideoClassBean.class);
						// A non-200 status, missing data or no categories leaves the grid as it
						// was and only shows a toast.
						if (bean.status != 200 || bean.data == null || bean.data.isEmpty()) {
							ToastUtils.showShort(NewMyClassActivity.this, "获取数据失败");
							return;
						}
						int index = 0;
						// The scan runs backwards so removals do not shift the indexes still to
						// visit, and index ends at the lowest match. For example, if the category
						// sits at positions 3, 4 and 5 of 8 videos, those are removed, index is 3,
						// and the full list is inserted at 3. If no video has that sortId, the
						// list is inserted at 0.
						for (int i = videoList.size() - 1; i >= 0; i--) {
							if (sortId.equals(videoList.get(i).sortId)) {
								videoList.remove(i);
								index = i;
							}
						}
						// Only the first returned category's list is used.
						videoList.addAll(index, bean.data.get(0).list);
						adapter.updateDate(videoList);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtils.showShort(NewMyClassActivity.this, "获取数据失败");
					}
				});
	}

	/** Lays the categories' videos out one after another; each category is one header group. */
	private void processData(String result) {
		VideoClassBean bean = new Gson().fromJson(result, VideoClassBean.class);
		// A non-200 status or missing data keeps the old videoList and shows the error view.
		if (bean.status != 200 || bean.data == null) {
			view_myclass_netmessage.setVisibility(View.VISIBLE);
			view_myclass_netmessage.showNetError("获取数据失败");
			return;
		}
		// The list is cleared first so a refresh does not append to the previous result.
		videoList.clear();
		for (VideoClassBean.VideoClassList category : bean.data) {
			videoList.addAll(category.list);
		}
		adapter.updateDate(videoList);
		// If all categories are empty, the 暂无课程 message appears; otherwise any earlier message is
		// hidden.
		if (videoList.isEmpty()) {
			view_myclass_netmessage.setVisibility(View.VISIBLE);
			view_myclass_netmessage.showEmpty("暂无课程");
		} else {
			view_myclass_netmessage.setVisibility(View.GONE);
		}
	}
}
