/*
 * Shows one course video's details and lets the user play it in an outside video player. onCreate
 * reads the contentID extra, initUI finds the views, and bindEvent sets the listeners and starts
 * the first load. getDataFromNet either shows the offline message or POSTs contentID to
 * MclassConfig.HOST + VIDEO_DETAILS_URL; its callback hides the spinner and passes the body to
 * processData. processData fills the texts, chooses videoUrl, and only then shows the details
 * view. The play button's listener reads videoUrl, which processData sets.
 */
package com.telrivio.library.mclass.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnenor.phone.designer.domain.VideoDetailBean;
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
import com.telrivio.library.view.NetMessageView;

/** A course video's programme (extra contentID), with a play button for its address. */
public class VideoDetailsActivity extends BaseActivity {
	private ImageButton btn_back;
	private View sv_video_details;
	private TextView tv_video_name, tv_video_director, tv_video_role, tv_video_time, tv_video_introduce;
	private Button btn_video_play;
	private NetMessageView view_video_netmessage;
	private View progress;
	private ImageView progress_image;
	private String contentID;
	private String videoUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_details);
		// Read once here and kept in the field, because every retry through getDataFromNet sends
		// the same id again.
		contentID = getIntent().getStringExtra("contentID");
		initUI();
		bindEvent();
	}

	@Override
	protected void initUI() {
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		sv_video_details = findViewById(R.id.sv_video_details);
		tv_video_name = (TextView) findViewById(R.id.tv_video_name);
		tv_video_director = (TextView) findViewById(R.id.tv_video_director);
		tv_video_role = (TextView) findViewById(R.id.tv_video_role);
		tv_video_time = (TextView) findViewById(R.id.tv_video_time);
		tv_video_introduce = (TextView) findViewById(R.id.tv_video_introduce);
		btn_video_play = (Button) findViewById(R.id.btn_video_play);
		view_video_netmessage = (NetMessageView) findViewById(R.id.view_video_netmessage);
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
		// The address is read when the button is tapped, so the listener uses whatever processData
		// chose last; processData hides the button when that address is empty.
		btn_video_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(videoUrl), "video/*");
				startActivity(intent);
			}
		});
		// Retry hides the message first so it and the spinner never show together, then repeats
		// the whole load.
		view_video_netmessage.setOnRefreshDealListener(new NetMessageView.OnRefreshDealListener() {
			@Override
			public void onRefreshDeal() {
				view_video_netmessage.setVisibility(View.GONE);
				showLoading(progress, progress_image);
				getDataFromNet();
			}
		});
		// The first load starts only after all listeners are set, so a failure message shown by it
		// can already be retried.
		showLoading(progress, progress_image);
		getDataFromNet();
	}

	private void getDataFromNet() {
		// Checked before any request so an offline device gets the no_net text at once instead of
		// waiting for the request to fail.
		if (!NetUtils.hasNetwork(this)) {
			hideLoading(progress, progress_image);
			view_video_netmessage.setVisibility(View.VISIBLE);
			view_video_netmessage.showNetError();
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("contentID", contentID);
		new HttpUtils().send(HttpMethod.POST, MclassConfig.HOST + MclassConfig.VIDEO_DETAILS_URL, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The spinner is hidden on both the success and failure paths before
						// anything else is shown.
						hideLoading(progress, progress_image);
						processData(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						hideLoading(progress, progress_image);
						view_video_netmessage.setVisibility(View.VISIBLE);
						view_video_netmessage.showNetError("获取数据失败");
					}
				});
	}

	private void processData(String result) {
		VideoDetailBean bean = new Gson().fromJson(result, VideoDetailBean.class);
		// Any reply other than status 200 with a data object counts as a failure, and the details
		// view stays hidden.
		if (bean.status != 200 || bean.data == null) {
			view_video_netmessage.setVisibility(View.VISIBLE);
			view_video_netmessage.showNetError("获取数据失败");
			return;
		}
		VideoDetailBean.videoDetailData data = bean.data;
		tv_video_name.setText(data.name);
		// A missing field shows only its label, e.g. a null director gives "导演：".
		tv_video_director.setText("导演：" + (data.director == null ? "" : data.director));
		tv_video_role.setText("主讲：" + (data.leadingRole == null ? "" : data.leadingRole));
		tv_video_time.setText("时长：" + (data.playTime == null ? "" : data.playTime));
		tv_video_introduce.setText(data.introduce);
		// Reset first, so a reload whose reply has no video map can't keep the previous address.
		videoUrl = null;
		if (data.phVideoMap != null) {
			// HD is preferred and SD is used only when hdVideo is null or empty, e.g. hdVideo ""
			// with sdVideo "a.mp4" gives "a.mp4".
			videoUrl = TextUtils.isEmpty(data.phVideoMap.hdVideo) ? data.phVideoMap.sdVideo : data.phVideoMap.hdVideo;
		}
		btn_video_play.setVisibility(TextUtils.isEmpty(videoUrl) ? View.GONE : View.VISIBLE);
		// Shown only after a good reply, so every error path leaves the details hidden.
		sv_video_details.setVisibility(View.VISIBLE);
	}
}
