/*
 * Shows the user's saved delivery addresses, fetched by POST, and lets the user add, edit, delete
 * or mark one as default. When opened from the order page, it also hands the chosen address back.
 * onCreate runs initView, which reads the extras and binds views, then fillData, which starts the
 * fetch and wires the listeners. procressData stores the parsed list in receivedList, and every
 * adapter callback indexes into that list by position. The back button and the back key share one
 * exit routine: result 102 with the chosen address, 103 when the list is empty, or a plain finish
 * when no list was ever loaded. onActivityResult re-fetches after an add or edit, and onDestroy
 * cancels the latest request if it is still running.
 */
package com.evnenor.phone.designer.buyhair;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telrivio.library.utils.BaseDialogs;
import com.telrivio.library.utils.NetUtils;
import com.telrivio.library.utils.ToastUtils;
import com.evnenor.phone.designer.adapter.AddressAdapter;
import com.evnenor.phone.designer.application.MyApplication;
import com.evnenor.phone.designer.domain.LoginErrorBean;
import com.evnenor.phone.designer.domain.ReceivedAddressBean;
import com.evnenor.phone.designer.utils.CacheUitls;
import com.evnenor.soku.acdemician.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 地址管理页面
 */
public class ShopCarManagerAddressActivity extends Activity implements
		View.OnClickListener {

	private ImageButton btn_back;
	private TextView tv_title;
	private ImageButton ib_manageraddress_add;
	private ListView lv_manageraddress;
	private TextView tv_manageraddress_no;

	/**
	 * Null until the first successful parse, and replaced by a new list object on every re-fetch.
	 * Null is what tells the exit routine that nothing was loaded, so it finishes without setting
	 * a result.
	 */
	private List<ReceivedAddressBean.AddressItem> receivedList;
	/**
	 * Each send overwrites this field, so onDestroy only ever sees the most recent request.
	 */
	private HttpHandler<String> httpHandler = null;
	/**
	 * Built only in procressData when the list is non-empty. The default and delete success
	 * handlers call updateData on it after changing receivedList in place.
	 */
	private AddressAdapter adapter;
	private Button btn_refresh;
	private View manageraddress_error;
	private boolean isRefresh = false;
	/**
	 * The three select fields hold the address the order page passed in, and are null when those
	 * extras are absent.
	 */
	private String selectName;
	private String selectPhone;
	private String selectAddress;
	/**
	 * The current choice that the exit routine returns. It starts as the passed-in address and is
	 * overwritten when an item is tapped in picking mode.
	 */
	private String name;
	private String phone;
	private String address;
	/**
	 * Loading indicator: shown in each request's onStart and before the delayed re-fetches, hidden
	 * on success or failure.
	 */
	private View progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 将当前activity添加到集合中
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.jf_activity_manageraddresss);
		// Must run before fillData, because fillData, the request callbacks and the listeners all
		// dereference the views bound here.
		initView();
		fillData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); //统计时长
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	// 填充数据
	private void fillData() {
		// The request is asynchronous, so the listeners below are set before any result arrives.
		getDataFromNet();
		// 返回
		btn_back.setOnClickListener(this);
		// 添加
		ib_manageraddress_add.setOnClickListener(this);
		// 重新加载
		btn_refresh.setOnClickListener(this);
		// 从订单页进入时，点选地址带回订单页
		if (getIntent().hasExtra("SelectName")) {
			// Picking mode is signalled only by the SelectName extra. Without it, tapping a row
			// does nothing.
			lv_manageraddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					name = receivedList.get(position).getUserName();
					phone = receivedList.get(position).getUsertel();
					address = receivedList.get(position).getUseraddress();
					// Reuses the back-button exit so the tapped address is returned exactly as if
					// the user had pressed back after choosing it.
					onClick(btn_back);
				}
			});
		}
	}

	// 设置默认地址
	private void setDefaultAddress(final int position) {
		// Posts the whole record with defStatus 1 to the edit endpoint. Unlike deleteAddress,
		// there is no network check before sending.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", receivedList.get(position).getId() + "");
		// The user id is read from the cache key zxs_id, defaulting to an empty string.
		params.addBodyParameter("userId",
				CacheUitls.getString(getApplicationContext(), "zxs_id", ""));
		params.addBodyParameter("userName",
				receivedList.get(position).getUserName());
		params.addBodyParameter("usertel",
				receivedList.get(position).getUsertel());
		params.addBodyParameter("useraddress",
				receivedList.get(position).getUseraddress());
		params.addBodyParameter("defStatus", "1");
		String editaddress_url = "http://api.shopservice.example/evnenor/UserAddress/edit";
		httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST,
				editaddress_url, params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						progress.setVisibility(View.VISIBLE);
						super.onStart();
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						progress.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						progress.setVisibility(View.GONE);
						Gson gson = new Gson();
						// The response is parsed only for its status, and 200 counts as success.
						LoginErrorBean errorBean = gson.fromJson(
								responseInfo.result, LoginErrorBean.class);

						if (errorBean.status == 200) {
							// 说明设置成功
							ToastUtils.showShort(getApplicationContext(),
									"设为默认地址成功");
							// Clears every flag and then sets the chosen one, so the list shows a
							// single default without a re-fetch. For example, flags 1,0,0 with
							// position 2 become 0,0,1.
							if (receivedList != null && receivedList.size() > 0) {
								for(int i = 0;i < receivedList.size();i++){
									receivedList.get(i).setDefStatus(0);
								}
								receivedList.get(position).setDefStatus(1);
							}
							adapter.updateData(receivedList);
						} else {
							ToastUtils.showShort(getApplicationContext(),
									R.string.error_hander);
						}
					}
				});
		
	}

	// 删除地址
	private void deleteAddress(final int position) {
		// When offline, only a toast is shown and no request is made.
		if (NetUtils.hasNetwork(getApplicationContext())) {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("id", receivedList.get(position).getId()
					+ "");
			String deleteaddress_url = "http://api.shopservice.example/evnenor/UserAddress/delete";
			httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST,
					deleteaddress_url, params, new RequestCallBack<String>() {

						@Override
						public void onStart() {
							progress.setVisibility(View.VISIBLE);
							super.onStart();
						}

						@Override
						public void onFailure(HttpException exception,
								String msg) {
							progress.setVisibility(View.GONE);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							progress.setVisibility(View.GONE);
							Gson gson = new Gson();
							LoginErrorBean errorBean = gson.fromJson(
									responseInfo.result, LoginErrorBean.class);

							if (errorBean.status == 200) {
								// 说明删除成功
								ToastUtils.showShort(getApplicationContext(),
										"地址删除成功");
								// Removes by object, using the position captured when the row's
								// delete was confirmed.
								receivedList.remove(receivedList.get(position));
								// An emptied list switches to the "no address" view, but the
								// adapter is still updated below.
								if (receivedList.size() == 0) {
									tv_manageraddress_no.setVisibility(View.VISIBLE);
									lv_manageraddress.setVisibility(View.GONE);
									manageraddress_error
											.setVisibility(View.GONE);
								}
								adapter.updateData(receivedList);
							} else {
								ToastUtils.showShort(getApplicationContext(),
										"地址删除失败");
							}
						}
					});
		} else {
			ToastUtils.showShort(getApplicationContext(), R.string.no_net);
		}
	}

	// 从网络获取地址列表
	private void getDataFromNet() {
		// Being offline and a failed request both show the error view, whose refresh button calls
		// this method again.
		if (NetUtils.hasNetwork(getApplicationContext())) {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("userId",
					CacheUitls.getString(this, "zxs_id", ""));
			String addresslist_url = "http://api.shopservice.example/evnenor/UserAddress/findList";
			httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST,
					addresslist_url, params, new RequestCallBack<String>() {

						@Override
						public void onStart() {
							progress.setVisibility(View.VISIBLE);
							super.onStart();
						}

						@Override
						public void onFailure(HttpException exception,
								String msg) {
							progress.setVisibility(View.GONE);
							lv_manageraddress.setVisibility(View.GONE);
							tv_manageraddress_no.setVisibility(View.GONE);
							manageraddress_error.setVisibility(View.VISIBLE);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							progress.setVisibility(View.GONE);
							procressData(responseInfo.result);
						}
					});
		} else {
			progress.setVisibility(View.GONE);
			lv_manageraddress.setVisibility(View.GONE);
			tv_manageraddress_no.setVisibility(View.GONE);
			manageraddress_error.setVisibility(View.VISIBLE);
		}
	}

	// 处理json数据
	protected void procressData(String result) {
		// Success needs status 200 and non-null data. A successful but empty pageItems shows the
		// "no address" text, and anything else shows the error view.
		Gson gson = new Gson();
		ReceivedAddressBean addressBean = gson.fromJson(result,
				ReceivedAddressBean.class);
		if (addressBean.status == 200 && addressBean.data != null) {
			receivedList = addressBean.data.pageItems;
			if (receivedList.size() <= 0) {
				lv_manageraddress.setVisibility(View.GONE);
				tv_manageraddress_no.setVisibility(View.VISIBLE);
				manageraddress_error.setVisibility(View.GONE);
			} else {
				lv_manageraddress.setVisibility(View.VISIBLE);
				tv_manageraddress_no.setVisibility(View.GONE);
				manageraddress_error.setVisibility(View.GONE);
				// A new adapter is created on every non-empty load, so updateData is only used for
				// local changes between loads.
				adapter = new AddressAdapter(getApplicationContext(),
						receivedList, callBack);
				lv_manageraddress.setAdapter(adapter);
			}
		} else {
			lv_manageraddress.setVisibility(View.GONE);
			tv_manageraddress_no.setVisibility(View.GONE);
			manageraddress_error.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Passed to each adapter instance. All three methods treat position as an index into
	 * receivedList.
	 */
	AddressAdapter.AddressCallBack callBack = new AddressAdapter.AddressCallBack() {

		@Override
		public void editCallback(int position) {
			// 编辑
			Intent intent = new Intent(ShopCarManagerAddressActivity.this,
					EditAddressActivity.class);
			intent.putExtra("id", receivedList.get(position).id);
			intent.putExtra("user_name", receivedList.get(position).userName);
			intent.putExtra("user_phone", receivedList.get(position).usertel);
			// The address is sent with a trailing "-" appended.
			intent.putExtra("user_address",
					receivedList.get(position).useraddress + "-");
			intent.putExtra("position", position);
			//将是否是否设为默认地址也传过去
			if(receivedList.get(position).getDefStatus() == 1){
				intent.putExtra("default", true);
			}else if(receivedList.get(position).getDefStatus() == 0){
				intent.putExtra("default", false);
			}else{
				intent.putExtra("default", false);
			}
			// Request 1000: onActivityResult re-fetches for results 1111 (after a delay) and 1011
			// (immediately).
			startActivityForResult(intent, 1000);
		}

		@Override
		public void deleteCallback(final int position) {
			// 删除
			BaseDialogs.showTwoBtnDialog(ShopCarManagerAddressActivity.this,
					"温馨提示", "确认删除该地址?",
					new BaseDialogs.DialogClickListener() {

						@Override
						public void confirm() {
							// 确认删除地址
							deleteAddress(position);
						}

						@Override
						public void cancel() {
						}
					});
		}

		@Override
		public void defaultCallback(boolean isDefault,final int position) {
			// An address that is already default only triggers a toast. Otherwise, setting it
			// requires confirmation.
			if (isDefault) {
				ToastUtils.showShort(getApplicationContext(), "已是默认地址");
			} else {
				// 设置为默认地址,先弹出提示对话框
				BaseDialogs.showTwoBtnDialog(
						ShopCarManagerAddressActivity.this, "确认设为默认地址?", "",
						new BaseDialogs.DialogClickListener() {

							@Override
							public void confirm() {
								setDefaultAddress(position);
							}

							@Override
							public void cancel() {
							}
						});
			}
		}
	};

	// 初始化控件
	private void initView() {
		Intent intent = getIntent();
		// These extras are null when the page is not opened from the order page, so name, phone
		// and address start as null too.
		selectName = intent.getStringExtra("SelectName");
		selectPhone = intent.getStringExtra("SelectPhone");
		selectAddress = intent.getStringExtra("SelectAddress");
		// 未点选地址就返回时，带回订单页传来的地址
		name = selectName;
		phone = selectPhone;
		address = selectAddress;
		
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		// The shared title bar's right button is used as the add button, which is why onClick
		// matches R.id.btn_right1.
		ib_manageraddress_add = (ImageButton) findViewById(R.id.btn_right1);
		btn_back.setVisibility(View.VISIBLE);
		tv_title.setText("收货地址");
		ib_manageraddress_add.setVisibility(View.VISIBLE);
		ib_manageraddress_add.setImageResource(R.drawable.new_icon_tianjia);
		lv_manageraddress = (ListView) findViewById(R.id.lv_manageraddress);
		tv_manageraddress_no = (TextView) findViewById(R.id.tv_manageraddress_no);
		manageraddress_error = findViewById(R.id.manageraddress_error);
		// The refresh button lives inside the error view, so it is looked up there.
		btn_refresh = (Button) manageraddress_error
				.findViewById(R.id.btn_refresh);
		progress = findViewById(R.id.shopcar_progress);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.btn_back:
			// Loop rule: each item whose address differs from the current address writes item 0's
			// fields onto the intent, and a matching item writes the non-empty name, phone and
			// address, then stops. Example: list [A,B] with the current address equal to B's gives
			// A's fields at i=0, which are then overwritten by the chosen values at i=1. With no
			// match, item 0's fields are what is returned.
			if (receivedList != null) {

				// The extras are added to the intent that started this page, and that intent is
				// then returned as the result data.
				Intent intent = getIntent();
				if(receivedList.size() > 0){
					
					for (int i = 0; i < receivedList.size(); i++) {
						if (receivedList.get(i).getUseraddress().equals(address)) {
							if(!TextUtils.isEmpty(name)){
								intent.putExtra("received_name", name);
							}
							if(!TextUtils.isEmpty(phone)){
								intent.putExtra("received_phone", phone);
							}
							if(!TextUtils.isEmpty(address)){
								intent.putExtra("received_address", address);
							}
							break;
						} else {
							intent.putExtra("received_name", receivedList.get(0)
									.getUserName());
							intent.putExtra("received_phone",
									receivedList.get(0).getUsertel());
							intent.putExtra("received_address",
									receivedList.get(0).getUseraddress());
						}
					}
					// Result 102 carries the address, 103 signals an empty list with no data, and
					// the null-list branch sets no result at all.
					setResult(102, intent);
					//销毁当前activity
					finish();
				}else{
					setResult(103);
					//销毁当前activity
					finish();
				}
			} else {
				// 结束当前activity
				finish();
			}
			break;
		// 重新加载
		case R.id.btn_refresh:
			getDataFromNet();
			break;
		// 添加地址
		case R.id.btn_right1:
			Intent intent = new Intent(ShopCarManagerAddressActivity.this,
					AddAddressActivity.class);
			// Request 100: a result of 101 from the add page triggers a delayed re-fetch.
			startActivityForResult(intent, 100);
			break;
		}
	}

	// 在activity被销毁时取消访问网络
	@Override
	protected void onDestroy() {
		// Cancels only while the latest request is still running, meaning its state is not
		// failure, success or cancelled.
		if (httpHandler != null
				&& httpHandler.getState() != HttpHandler.State.FAILURE
				&& httpHandler.getState() != HttpHandler.State.SUCCESS
				&& httpHandler.getState() != HttpHandler.State.CANCELLED) {
			httpHandler.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Shows the progress indicator immediately, then re-fetches after 3000 ms, on the thread
		// that created the Handler.
		if (requestCode == 100 && resultCode == 101) {
			// 说明成功添加地址成功,刷新数据
			progress.setVisibility(View.VISIBLE);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// 重新刷新数据
					getDataFromNet();
				}
			}, 3000);
			isRefresh = true;
		}
		// requestCode必须等于editaddress映射的值，resultCode必须等于editaddress页面根据情况定义的常量值
		if (requestCode == 1000 && resultCode == 1111) {
			// 说明编辑成功,重新从网络获取数据
			progress.setVisibility(View.VISIBLE);
			// Edits are re-fetched after 2000 ms, while result 1011 below reloads at once.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					getDataFromNet();
				}
			}, 2000);
			isRefresh = true;
		}
		if (requestCode == 1000 && resultCode == 1011) {
			// 刷新数据
			getDataFromNet();
			isRefresh = true;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event is handled, and it runs the same exit logic as the back
		// button, with the empty checks written out. Other keys return false without calling
		// super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// 返回键
			if (receivedList != null) {

				Intent intent = getIntent();
				if(receivedList.size() > 0){
					
					for (int i = 0; i < receivedList.size(); i++) {
						if (receivedList.get(i).getUseraddress().equals(address)) {
							if(name != null && !name.equals("")){
								intent.putExtra("received_name", name);
							}
							if(phone != null && !phone.equals("")){
								intent.putExtra("received_phone", phone);
							}
							if(address != null && !address.equals("")){
								intent.putExtra("received_address", address);
							}
							break;
						} else {
							intent.putExtra("received_name", receivedList.get(0)
									.getUserName());
							intent.putExtra("received_phone",
									receivedList.get(0).getUsertel());
							intent.putExtra("received_address",
									receivedList.get(0).getUseraddress());
						}
					}
					setResult(102, intent);
					//销毁当前activity
					finish();
					
				}else{
					setResult(103);
					//销毁当前activity
					finish();
					
				}
			} else {
				//销毁当前activity
				finish();
			}
			// Returning true consumes the key, so the exit routine here decides the result instead
			// of the default back handling.
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public Resources getResources() {
		// Resets the shared Resources to a default Configuration on every call, for example
		// forcing fontScale to 1, so text size ignores the system font setting.
		Resources res = super.getResources();
		Configuration config=new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config,res.getDisplayMetrics() );
		return res;
	}

}
