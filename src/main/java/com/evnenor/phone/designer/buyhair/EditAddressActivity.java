/*
 * Shows a form, pre-filled from the launching Intent, for one saved delivery address. The user can
 * change the name, phone, area and detail, then either post the edited address or delete it on the
 * server. onCreate reads the extras and binds the views in initView, and fillData then creates the
 * shared progress dialog and the click handlers. The area is picked in a bottom dialog of three
 * linked wheels: a province change rebuilds the cities, a city change rebuilds the districts, and
 * the current names are kept in fields. Both requests share the progress dialog and the
 * httpHandler field, and a successful request ends the screen with a result code.
 */
package com.evnenor.phone.designer.buyhair;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.evnenor.phone.designer.activity.ThreeHandsActivity;
import com.evnenor.phone.designer.application.MyApplication;
import com.evnenor.phone.designer.domain.LoginErrorBean;
import com.evnenor.phone.designer.utils.CacheUitls;
import com.evnenor.phone.designer.utils.DialogUtils;
import com.evnenor.soku.acdemician.R;
import com.umeng.analytics.MobclickAgent;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * 编辑收货地址页面
 */
@SuppressWarnings("deprecation")
public class EditAddressActivity extends ThreeHandsActivity implements
		View.OnClickListener, OnWheelChangedListener {


	int width;
	int height;
	private ImageButton ib_addaddress_back;
	private TextView tv_addaddress_title;
	private TextView btn_addaddress_save;
	private EditText et_addaddress_name;
	private EditText et_addaddress_phone;
	private TextView tv_addaddress_area;
	private EditText et_addaddress_address;
	private ImageView iv_addaddress_default;// 是否为默认地址的ImageView
	private Dialog mdialog;// 提交地址时的加载框
	/**
	 * Holds only the most recent request, edit or delete, so onDestroy can cancel it if it is
	 * still running.
	 */
	private HttpHandler<String> httpHandler = null;// 网络请求
	private Button btn_edit_address_delete;
	private LinearLayout ll_addaddress_defult;
	private WheelView id_province;
	private WheelView id_city;
	private WheelView id_district;
	/**
	 * Starts from the "default" extra and is flipped by the default row; it is sent as defStatus
	 * only when true.
	 */
	private boolean isdefault = false;
	private String user_address;
	private String user_name;
	private String user_phone;
	/**
	 * Server id of the address, sent with both edit and delete; it is -1 when the extra is
	 * missing.
	 */
	private int id;
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.jf_activity_addaddress);
		// initView must run first, because fillData attaches listeners to the views it finds.
		initView();
		fillData();

	}

	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics library can time each visit to this
		// screen.
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 更新区域
	 */
	private void updateAreas() {
		// Reads the city wheel position against the city list of mCurrentProviceName, so that name
		// must already match the province wheel, which updateCities ensures before calling here.
		int pCurrent = id_city.getCurrentItem();
		mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
		String[] areas = mDistrictDatasMap.get(mCurrentCityName);

		// A city with no district entry gets a single empty item, so the wheel is never empty and
		// mCurrentDistrictName becomes an empty string.
		if (areas == null) {
			areas = new String[] { "" };
		}
		mCurrentDistrictName = areas[0];

		id_district.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
		id_district.setCurrentItem(0);
	}

	/*
	 * 
	 * 根据当前的省，更新市WheelView的信息
	 */
	private void updateCities() {
		// Resets the city wheel to its first item and then refreshes the districts, so a province
		// change always lands on the first city and its first district.
		int pCurrent = id_province.getCurrentItem();
		mCurrentProviceName = mProvinceDatas[pCurrent];
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		if (cities == null) {
			cities = new String[] { "" };
		}
		id_city.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
		id_city.setCurrentItem(0);
		updateAreas();
	}

	private void fillData() {
		// mdialog is the progress box that both network requests show on start and dismiss on
		// their result.
		mdialog = DialogUtils.alertProgress(this);
		ib_addaddress_back.setOnClickListener(this);
		btn_addaddress_save.setOnClickListener(this);
		btn_edit_address_delete.setOnClickListener(this);
		tv_addaddress_area.setOnClickListener(this);
		ll_addaddress_defult.setOnClickListener(this);

	}

	private void initView() {
		Intent intent = getIntent();
		user_name = intent.getStringExtra("user_name");
		user_phone = intent.getStringExtra("user_phone");
		user_address = intent.getStringExtra("user_address");
		position = intent.getIntExtra("position", 1);
		isdefault = intent.getBooleanExtra("default", false);
		id = intent.getIntExtra("id", -1);
		// 初始化屏幕数据
		ib_addaddress_back = (ImageButton) findViewById(R.id.btn_back);
		tv_addaddress_title = (TextView) findViewById(R.id.tv_title);
		btn_addaddress_save = (TextView) findViewById(R.id.tv_right);
		// 应用提供顶部数据
		ib_addaddress_back.setVisibility(View.VISIBLE);
		tv_addaddress_title.setText("编辑收货地址");
		btn_addaddress_save.setVisibility(View.VISIBLE);
		btn_addaddress_save.setText("保存");
		btn_edit_address_delete = (Button) findViewById(R.id.btn_edit_address_delete);
		et_addaddress_name = (EditText) findViewById(R.id.et_addaddress_name);
		et_addaddress_phone = (EditText) findViewById(R.id.et_addaddress_phone);
		tv_addaddress_area = (TextView) findViewById(R.id.tv_addaddress_area);
		et_addaddress_address = (EditText) findViewById(R.id.et_addaddress_address);
		ll_addaddress_defult = (LinearLayout) findViewById(R.id.ll_addaddress_defult);
		iv_addaddress_default = (ImageView) findViewById(R.id.iv_addaddress_default);

		// Caps the name at 10 characters, the same maximum that sendaddressToNet checks. When the
		// text seen in beforeTextChanged is longer, the character just before the cursor is
		// removed and the cursor is put back. For example, with the cursor at 11 after typing,
		// delete(10, 11) drops that character.
		et_addaddress_name.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;// 监听前的文本
			private int editStart;// 光标开始位置
			private int editEnd;// 光标结束位置
			private final int charMaxNum = 10;

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;
			}

			public void afterTextChanged(Editable s) {

				// 光标输入的位置
				editStart = et_addaddress_name.getSelectionStart();
				editEnd = et_addaddress_name.getSelectionEnd();
				if (temp.length() > charMaxNum) {
					ToastUtils.showShort(EditAddressActivity.this, "你输入的字数已经超过了限制！");
					s.delete(editStart - 1, editEnd);
					int tempSelection = editStart;
					et_addaddress_name.setText(s);
					et_addaddress_name.setSelection(tempSelection);// 恢复光标位置
				}
			}
		});
		// Same cap as the name watcher but with a limit of 22 characters, matching the upper bound
		// on the detail checked before sending.
		et_addaddress_address.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;// 监听前的文本
			private int editStart;// 光标开始位置
			private int editEnd;// 光标结束位置
			private final int charMaxNum = 22;

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;
			}

			public void afterTextChanged(Editable s) {
				// 光标输入的位置
				editStart = et_addaddress_address.getSelectionStart();
				editEnd = et_addaddress_address.getSelectionEnd();
				if (temp.length() > charMaxNum) {
					ToastUtils.showShort(EditAddressActivity.this, "你输入的字数已经超过了限制！");
					s.delete(editStart - 1, editEnd);
					int tempSelection = editStart;
					et_addaddress_address.setText(s);
					et_addaddress_address.setSelection(tempSelection);// 恢复光标位置
				}
			}
		});
		// 根据intent传递的数据判断地址是否为默认地址
		if (isdefault) {
			iv_addaddress_default
					.setBackgroundResource(R.drawable.btn_choose_select);
		} else {
			iv_addaddress_default
					.setBackgroundResource(R.drawable.btn_choose_default);
		}
		// 应用intent传递的数据，设置收货信息
		if (user_name != null && !user_name.equals("")) {
			et_addaddress_name.setText(user_name);
		}
		if (user_phone != null && !user_phone.equals("")) {
			et_addaddress_phone.setText(user_phone);
		}
		// The stored address is split at its first '-': the area is the text before it, and the
		// detail is the text after it without the final character. For "P C D-" the area is 5 long
		// and the whole string 6, so 6 - 1 equals 5 and the detail is left empty.
		if (user_address != null && !user_address.equals("")) {
			tv_addaddress_area.setText(user_address.subSequence(0,
					user_address.indexOf("-")));
			if (user_address.length() - 1 != user_address.subSequence(0,
					user_address.indexOf("-")).length()) {
				et_addaddress_address.setText(user_address.subSequence(
						user_address.indexOf("-") + 1,
						user_address.length() - 1));
			} else {
				et_addaddress_address.setText("");
			}
		} else {
			tv_addaddress_area.setText("");
			et_addaddress_address.setText("");
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		// 发送收货地址信息到服务器
		case R.id.tv_right:
			sendaddressToNet();
			break;
		case R.id.tv_addaddress_area:
			showAreapop(v);
			break;
		case R.id.ll_addaddress_defult:
			// Toggles only the local flag and icon; nothing reaches the server until save is
			// pressed.
			if (isdefault) {
				isdefault = false;
				iv_addaddress_default
						.setBackgroundResource(R.drawable.new_icon_choose_default);
			} else {
				isdefault = true;
				iv_addaddress_default
						.setBackgroundResource(R.drawable.new_icon_choose_delect);
			}
			break;
		case R.id.btn_edit_address_delete:
			// Deletion runs only from the confirm button of the two-button dialog; cancel does
			// nothing.
			BaseDialogs.showTwoBtnDialog(this, "确认删除该地址?", "",
					new BaseDialogs.DialogClickListener() {
						@Override
						public void confirm() {
							deleteAddress();
						}

						@Override
						public void cancel() {

						}
					});
			break;

		default:
			break;
		}
	}

	private void sendaddressToNet() {
		// The checks below run in a fixed order and stop at the first failure with a toast:
		// network, area, the three required fields, phone format, name length 2 to 10, and detail
		// length 6 to 22.
		String recName = et_addaddress_name.getText().toString().trim();
		String recPhone = et_addaddress_phone.getText().toString().trim();
		String recAddress = et_addaddress_address.getText().toString().trim();
		// 收货区域的获取
		String recArea = tv_addaddress_area.getText().toString().trim();

		if (NetUtils.hasNetwork(getApplicationContext())) {
			if (TextUtils.isEmpty(recArea)) {
				ToastUtils.showShort(getApplicationContext(), "收货地址的区域不能为空");
				return;
			} else if (recName != null && !recName.equals("") && recPhone != null
					&& !recPhone.equals("") && recAddress != null
					&& !recAddress.equals("")) {
				// 验证手机号码的正确性
				if (!recPhone.matches("[1][3578]\\d{9}")) {
					ToastUtils.showShort(getApplicationContext(), "请输入正确的手机号码");
					return;
				} else if (recName.length() < 2 || recName.length() > 10) {
					ToastUtils.showShort(this, "姓名长度在2—10位以内");
					return;
				} else if (recAddress.length() < 6 || recAddress.length() > 22) {
					ToastUtils.showShort(this, "详细地址长度在6—22位以内");
					return;
				}

				// 把数据发送到网络
				sendAddressToNet(recName, recPhone, recArea, recAddress);

			} else {
				ToastUtils.showShort(getApplicationContext(),
						"收货人姓名手机以及详细地址三项均为必填项");
				return;
			}
		} else {
			ToastUtils.showShort(getApplicationContext(), R.string.no_net);
			return;
		}
	}

	/**
	 * 发送编辑的地址信息到服务器
	 * @param recName
	 * @param recPhone
	 * @param recArea
	 * @param recAddress
	 */
	private void sendAddressToNet(String recName, String recPhone,
			String recArea, String recAddress) {

		// 网络请求
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// Sent as is, so -1 goes to the server when no id extra was passed.
		params.addBodyParameter("id", id + "");
		params.addBodyParameter(
				"userId",
				CacheUitls.getString(EditAddressActivity.this, "zxs_id", ""));
		params.addBodyParameter("userName", recName);
		params.addBodyParameter("usertel", recPhone);
		// Dashes are stripped from the detail so it adds no further '-' after the joiner, which
		// lets initView split the area off again at the first '-'.
		params.addBodyParameter("useraddress", recArea + "-"
				+ recAddress.replace("-", ""));
		if (isdefault) {
			params.addBodyParameter("defStatus", "1");
		}
		String editaddress_url = "http://api.vendor.example/evnenor/UserAddress/edit";
		httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, editaddress_url, params,
				new RequestCallBack<String>() {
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
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						mdialog.dismiss();
						String result = responseInfo.result;
						Gson gson = new Gson();
						// A status of 200 in the parsed body counts as success. Result code 1011
						// tells the calling screen that the address was edited.
						LoginErrorBean errorBean = gson.fromJson(result,
								LoginErrorBean.class);
						if (errorBean.status == 200) {
							ToastUtils.showShort(getApplicationContext(),
									R.string.success_hander);
							setResult(1011);
							finish();
						} else {
							ToastUtils.showShort(getApplicationContext(),
									R.string.error_hander);
						}
					}
				});
	}

	/**
	 * 跳出地址选择布局
	 */
	private void showAreapop(View v) {
		// Builds a new dialog and new wheels on each call, so the picker always opens on the first
		// province rather than on the current area text.
		Dialog dialog = new Dialog(this, R.style.LoadingDialogStyle);
		dialog.setCanceledOnTouchOutside(false);
		View view = View.inflate(getApplicationContext(), R.layout.jf_pop_city,
				null);
		dialog.setContentView(view);
		WindowManager.LayoutParams localLayoutParams = dialog.getWindow()
				.getAttributes();
		localLayoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
		localLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);

		id_province = (WheelView) view.findViewById(R.id.id_province);
		id_city = (WheelView) view.findViewById(R.id.id_city);
		id_district = (WheelView) view.findViewById(R.id.id_district);

		// Fills the province list and the city and district maps that updateCities, updateAreas
		// and onChanged read.
		initProvinceDatas();
		id_province.setViewAdapter(new ArrayWheelAdapter<String>(this,
				mProvinceDatas));
		id_province.setVisibleItems(7);
		id_district.setVisibleItems(7);
		id_city.setVisibleItems(7);
		updateCities();
		updateAreas();
		// Listeners are added after the first fill, so setting up the wheels does not go through
		// onChanged.
		id_province.addChangingListener(this);
		id_city.addChangingListener(this);
		id_district.addChangingListener(this);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		tv_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The area text is the three current names joined by spaces. A city without
				// districts leaves a trailing space, which trim removes before sending.
				tv_addaddress_area.setText(mCurrentProviceName + " "
						+ mCurrentCityName + " " + mCurrentDistrictName);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Posts only the id. Result code 1111 on success lets the caller tell a delete apart from an
	 * edit, which returns 1011.
	 */
	private void deleteAddress() {
		if (NetUtils.hasNetwork(getApplicationContext())) {
			// 网络请求
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("id", id + "");
			String deleteaddress_url = "http://api.vendor.example/evnenor/UserAddress/delete";
			httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, deleteaddress_url,
					params, new RequestCallBack<String>() {
						@Override
						public void onStart() {
							mdialog.show();
							super.onStart();
						}

						@Override
						public void onFailure(HttpException exception,
								String msg) {
							if (mdialog != null && mdialog.isShowing()) {
								mdialog.dismiss();
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							mdialog.dismiss();
							String result = responseInfo.result;
							Gson gson = new Gson();
							LoginErrorBean errorBean = gson.fromJson(result,
									LoginErrorBean.class);
							if (errorBean.status == 200) {
								ToastUtils.showShort(getApplicationContext(),
										"地址删除成功");
								setResult(1111);
								finish();
							} else {
								ToastUtils.showShort(getApplicationContext(),
										"地址删除失败");
							}
						}
					});
		} else {
			ToastUtils.showShort(getApplicationContext(), R.string.no_net);
			return;
		}

	}

	@Override
	protected void onDestroy() {
		// Cancels only a request that is still pending or running; finished, failed or cancelled
		// handlers are left alone.
		if (httpHandler!=null&&httpHandler.getState() != HttpHandler.State.FAILURE
				&& httpHandler.getState() != HttpHandler.State.SUCCESS
				&& httpHandler.getState() != HttpHandler.State.CANCELLED) {
			httpHandler.cancel();
		}
		super.onDestroy();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each extra is applied only for its own request and result code pair (1/2 name, 3/4
		// phone, 5/6 detail) and only when it is non-empty.
		if (requestCode == 1 && resultCode == 2 && data != null) {
			String name = data.getExtras().getString("username");
			if (name != null && !name.equals("")) {
				et_addaddress_name.setText(name);
			}
		}
		if (requestCode == 3 && resultCode == 4 && data != null) {
			String phone = data.getExtras().getString("userphone");
			if (phone != null && !phone.equals("")) {
				et_addaddress_phone.setText(phone);
			}
		}
		if (requestCode == 5 && resultCode == 6 && data != null) {
			String address = data.getExtras().getString("useraddress");
			if (address != null && !address.equals("")) {
				et_addaddress_address.setText(address);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	};

	/**
	 * 实体返回键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press with no repeat finishes the screen. Any other key returns false without
		// being passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return false;
	}

	/**
	 * 文字大小不随系统大小改变
	 */
	public Resources getResources() {
		// Every call resets the configuration to defaults, including a font scale of 1, before
		// returning the resources.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;

	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Changing a wheel refreshes only the wheels below it: a province change rebuilds cities
		// and districts, and a city change rebuilds districts.
		if (wheel == id_province) {
			updateCities();
		} else if (wheel == id_city) {
			updateAreas();
		} else if (wheel == id_district) {
			// A district change indexes the current city's district list with the new position and
			// looks up that district's zip code.
			mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[newValue];
			mCurrentZipCode = mZipcodeDatasMap.get(mCurrentDistrictName);
		}
	}
}
