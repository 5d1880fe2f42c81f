/*
 * Shows the current user's customer list. onCreate wires the title bar, the add button and the
 * import button, attaches an empty MyCustomerAdapter, and then loads the list by POSTing the value
 * cached under "zxs_id" as userId. The add button starts CustomerEditActivity with request code 1,
 * and the import button starts PhoneAddActivity with request code 2. When either screen comes back
 * with its success code and flag, onActivityResult calls getDataFromNet again so the list picks up
 * the change. Each successful load replaces the adapter's whole list with the reply's
 * data.pageItems.
 */
package com.evnenor.phone.designer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telrivio.library.utils.ToastUtils;
import com.evnenor.phone.designer.adapter.MyCustomerAdapter;
import com.evnenor.phone.designer.application.MyApplication;
import com.evnenor.phone.designer.domain.CustomerItem;
import com.evnenor.phone.designer.utils.CacheUitls;
import com.evnenor.soku.acdemician.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的客户: 客户列表, 添加客户(CustomerEditActivity)和电话导入(PhoneAddActivity), 添加成功后重新加载
 */
public class MyCustomerActivity extends Activity implements View.OnClickListener {
	/**
	 * Created once in onCreate. Every successful reply swaps in a fresh list through updateList
	 * rather than appending to the old one.
	 */
	private MyCustomerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycustomer);
		MyApplication.getInstance().addActivity(this);
		ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		TextView tv_right = (TextView) findViewById(R.id.tv_right);
		tv_title.setText("我的客户");
		tv_right.setText("添加");
		btn_back.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		findViewById(R.id.tv_mycustomer_import).setOnClickListener(this);
		// The adapter starts with an empty list so the ListView can be attached before the network
		// reply arrives.
		adapter = new MyCustomerAdapter(this, new ArrayList<CustomerItem>(), new MyCustomerAdapter.CustomerCallBack() {
			@Override
			public void TalkCallBack(int position) {
			}
		});
		((ListView) findViewById(R.id.lv_mycustomer)).setAdapter(adapter);
		// The first load happens here; every later load is triggered only from onActivityResult.
		getDataFromNet();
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_right:
			startActivityForResult(new Intent(this, CustomerEditActivity.class), 1);
			break;
		case R.id.tv_mycustomer_import:
			startActivityForResult(new Intent(this, PhoneAddActivity.class), 2);
			break;
		default:
			break;
		}
	}

	/**
	 * 添加客户返回 1001 + IsOK, 电话导入返回 1010 + IsPhoneOK: 重新加载列表
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked; only the result code and its own extra decide. Result
		// 1001 with IsOK 1 reloads, but 1001 with IsPhoneOK 1 does not. data is null-checked first
		// because a screen that was backed out of may return no Intent.
		if (data != null && ((resultCode == 1001 && data.getIntExtra("IsOK", 0) == 1)
				|| (resultCode == 1010 && data.getIntExtra("IsPhoneOK", 0) == 1))) {
			getDataFromNet();
		}
	}

	private void getDataFromNet() {
		RequestParams params = new RequestParams();
		// Falls back to an empty string when nothing is cached under "zxs_id", so the request is
		// still sent.
		params.addBodyParameter("userId", CacheUitls.getString(this, "zxs_id", ""));
		String url = "http://api.service-host.example/evnenor/CustomerInfo/findList";
		new HttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtils.showShort(getApplicationContext(), R.string.error_link);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					// Only status 200 counts as success. Any other status shows the error_data
					// toast and leaves the current list unchanged.
					if (object.optInt("status") == 200) {
						// pageItems is read as raw JSON text and handed to Gson with a TypeToken,
						// because a generic List needs its element type supplied at runtime.
						String items = object.optJSONObject("data").optString("pageItems");
						List<CustomerItem> list = new Gson().fromJson(items, new TypeToken<List<CustomerItem>>() {
						}.getType());
						adapter.updateList(list);
					} else {
						ToastUtils.showShort(getApplicationContext(), R.string.error_data);
					}
				} catch (JSONException e) {
					// A malformed reply is only logged. No toast is shown and the list keeps its
					// previous contents.
					e.printStackTrace();
				}
			}
		});
	}
}
