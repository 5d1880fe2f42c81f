/*
 * Collects a recipient name, phone number, region and street address for a new delivery address,
 * and posts it to the server. The region comes from a bottom dialog of three linked wheels
 * (province, city, district): moving one wheel reloads the wheels below it. The save action checks
 * network access and each field in a fixed order before it calls sendAddressToNet. On a 200 status
 * it returns the entered values to the caller with result code 101 and closes. The isdefault flag
 * is shared by the checkbox row and the request.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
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
 * 新增地址页面
 * 
 */
public class AddAddressActivity extends ThreeHandsActivity implements
		OnClickListener, OnWheelChangedListener {

	private EditText et_address_name;
	private EditText et_address_phone;
	private EditText et_address_address;
	private TextView tv_add_address_area;
	private LinearLayout ll_add_address_defult;
	private ImageView iv_add_address_default;
	int width, height;
	private Dialog mdialog;
	private HttpHandler<String> httpHandler = null;
	// 判断当前是否为默认地址
	private boolean isdefault = false;
	private ImageButton ib_addaddress_back;
	private TextView tv_title;
	private TextView tv_right;

	/**
	 * initView must run before fillData, because fillData attaches click listeners to the views
	 * that initView looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.jf_activity_add_address);
		initView();
		fillData();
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

	private void fillData() {
		// Progress dialog created once here and reused by every save request; it is shown in
		// onStart and dismissed in both onFailure and onSuccess.
		mdialog = DialogUtils.alertProgress(this);
		ib_addaddress_back.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		tv_add_address_area.setOnClickListener(this);
		ll_add_address_defult.setOnClickListener(this);
	}

	private void initView() {
		ib_addaddress_back = (ImageButton) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_right = (TextView) findViewById(R.id.tv_right);

		ib_addaddress_back.setVisibility(View.VISIBLE);
		tv_title.setText("新增收货地址");
		tv_right.setVisibility(View.VISIBLE);

		et_address_name = (EditText) findViewById(R.id.et_address_name);
		et_address_phone = (EditText) findViewById(R.id.et_address_phone);
		et_address_address = (EditText) findViewById(R.id.et_address_address);
		tv_add_address_area = (TextView) findViewById(R.id.tv_add_address_area);
		ll_add_address_defult = (LinearLayout) findViewById(R.id.ll_add_address_defult);
		iv_add_address_default = (ImageView) findViewById(R.id.iv_add_address_default);
		// isdefault is still false at this point, so the unselected icon is shown on first
		// display.
		if (isdefault) {
			iv_add_address_default
					.setBackgroundResource(R.drawable.new_icon_choose_delect);
		} else {
			iv_add_address_default
					.setBackgroundResource(R.drawable.new_icon_choose_default);
		}
		// 文本改临听
		et_address_name.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int editStart;
			private int editEnd;
			private final int charMaxNum = 10;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text is skipped, so clearing the field shows no minimum-length toast.
				if (!(s.toString() == null || s.toString().equals(""))) {
					editStart = et_address_name.getSelectionStart();
					editEnd = et_address_name.getSelectionEnd();
					// When the limit is passed, the character just before the cursor is removed
					// and the cursor is put back. For example, typing an 11th character at the end
					// leaves the cursor at 11, so range 10 to 11 is deleted.
					if (temp.length() > charMaxNum) {
						ToastUtils.showShort(AddAddressActivity.this,
								"你输入的字数已经超过了限制！");
						s.delete(editStart - 1, editEnd);
						int tempSelection = editStart;
						et_address_name.setText(s);
						et_address_name.setSelection(tempSelection);
					} else if (temp.length() < 2) {
						ToastUtils.showShort(AddAddressActivity.this,
								"你输入的字数小于最低字数限制");
					}
				}
			}
		});
		// Same watcher as the name field, but with the 22-character maximum and 6-character
		// minimum that onClick uses for the detailed address.
		et_address_address.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int editStart;
			private int editEnd;
			private final int charMaxNum = 22;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!(s.toString() == null || s.toString().equals(""))) {
					editStart = et_address_address.getSelectionStart();
					editEnd = et_address_address.getSelectionEnd();
					if (temp.length() > charMaxNum) {
						ToastUtils.showShort(AddAddressActivity.this,
								"你输入的字数已经超过了限制！");
						s.delete(editStart - 1, editEnd);
						int tempSelection = editStart;
						et_address_address.setText(s);
						et_address_address.setSelection(tempSelection);
					} else if (temp.length() < 6) {
						ToastUtils.showShort(AddAddressActivity.this,
								"你输入的字数小于最低字数限制");
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		// Checks run in this order, and the first failure shows its toast and stops: network,
		// region, all three fields non-empty, phone format, name length 2 to 10, address length 6
		// to 22.
		case R.id.tv_right:
			// 存储地址
			String addressName = et_address_name.getText().toString().trim();
			String addressPhone = et_address_phone.getText().toString().trim();
			String addressAddress = et_address_address.getText().toString()
					.trim();
			String addressArea = tv_add_address_area.getText().toString()
					.trim();
			if (NetUtils.hasNetwork(AddAddressActivity.this)) {
				// 判断是否有网络
				if (TextUtils.isEmpty(addressArea)) {
					ToastUtils.showShort(AddAddressActivity.this, "收货地址的区域不能为空");
				} else {
					if (addressName != null && !addressName.equals("")
							&& addressPhone != null && !addressPhone.equals("")
							&& addressAddress != null
							&& !addressAddress.equals("")) {
						// Accepts exactly 11 digits, with a first digit of 1 and a second digit of
						// 3, 5, 7 or 8. For example, 13912345678 passes and 12912345678 fails.
						if (addressPhone.matches("[1][3578]\\d{9}")) {
							if (addressName.length() >= 2
									&& addressName.length() <= 10) {
								if (addressAddress.length() >= 6
										&& addressAddress.length() <= 22) {
									sendAddressToNet(addressName, addressPhone,
											addressArea, addressAddress);
								} else {
									ToastUtils.showShort(
											AddAddressActivity.this,
											"详细地址长度在6——22位以内");
								}
							} else {
								ToastUtils.showShort(AddAddressActivity.this,
										"姓名长度在2——10位以内");
							}
						} else {
							ToastUtils.showShort(AddAddressActivity.this,
									"请输入正确的手机号码");
						}
					} else {
						ToastUtils.showShort(AddAddressActivity.this,
								"收货人姓名手机以及详细地址三项均为必填项");
					}
				}
			} else {
				ToastUtils.showShort(AddAddressActivity.this, R.string.no_net);
			}
			break;
		case R.id.tv_add_address_area:
			// 设置地址
			showAreapop();
			break;
		// Flips isdefault and swaps the icon so the picture always matches the flag.
		case R.id.ll_add_address_defult:
			// 设置默认位置
			if (isdefault) {
				isdefault = false;
				iv_add_address_default
						.setBackgroundResource(R.drawable.new_icon_choose_default);
			} else {
				isdefault = true;
				iv_add_address_default
						.setBackgroundResource(R.drawable.new_icon_choose_delect);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a new dialog on each tap, so the wheels start at the first province every time.
	 */
	private void showAreapop() {
		final Dialog dialog = new Dialog(this, R.style.LoadingDialogStyle);
		dialog.setCanceledOnTouchOutside(false);
		View view = View.inflate(getApplicationContext(),
				R.layout.jf_pop_city, null);
		dialog.setContentView(view);
		WindowManager.LayoutParams localLayoutParams = dialog.getWindow()
				.getAttributes();
		// Pins the dialog to the bottom of the screen at full width, like a bottom sheet.
		localLayoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
		localLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
		id_province = (WheelView) view.findViewById(R.id.id_province);
		id_city = (WheelView) view.findViewById(R.id.id_city);
		id_district = (WheelView) view.findViewById(R.id.id_district);
		// 初始化数据
		initProvinceDatas();
		id_province.setViewAdapter(new ArrayWheelAdapter<String>(this,
				mProvinceDatas));

		id_province.setVisibleItems(7);
		id_district.setVisibleItems(7);
		id_city.setVisibleItems(7);
		// updateCities already calls updateAreas, so the second call only repeats the district
		// reload for the same city.
		updateCities();
		updateAreas();

		// Listeners are attached only after the wheels are filled, so the setCurrentItem(0) calls
		// above do not reach onChanged.
		id_province.addChangingListener(this);
		id_city.addChangingListener(this);
		id_district.addChangingListener(this);
		tv_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		tv_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Joins province, city and district with single spaces. The region text is later
				// sent as-is, so this format is what the server receives before the dash.
				tv_add_address_area.setText(new StringBuilder().append(
						mCurrentProviceName).append(" ").append(mCurrentCityName)
						.append(" ").append(mCurrentDistrictName).toString());
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Reads the city wheel's index, stores that city's name, and loads its districts. The district
	 * wheel is reset to 0 and the first district becomes current. A city with no district list
	 * gets one blank entry.
	 */
	private void updateAreas() {
		int pCurrent = id_city.getCurrentItem();
		mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
		String[] areas = mDistrictDatasMap.get(mCurrentCityName);
		if (areas == null) {
			areas = new String[] { "" };
		}
		mCurrentDistrictName = areas[0];
		id_district.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
		id_district.setCurrentItem(0);
	}

	/**
	 * Resolves the selected province, loads its cities (or a single blank entry) and resets the
	 * city wheel to 0. It then cascades into updateAreas, so a province change always refreshes
	 * both lower wheels.
	 */
	private void updateCities() {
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

	private WheelView id_province;
	private WheelView id_city;
	private WheelView id_district;

	// 存储地址到服务器
	private void sendAddressToNet(final String addressName,
			final String addressPhone, final String addressArea,
			final String addressAddress) {
		// The network is checked again here, even though onClick has already checked it.
		if (NetUtils.hasNetwork(getApplicationContext())) {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			// The user id comes from the value cached under the key "zxs_id".
			params.addBodyParameter("userId", CacheUitls.getString(this,
					"zxs_id", ""));
			params.addBodyParameter("userName", addressName);
			params.addBodyParameter("usertel", addressPhone);
			// Sent as region, a dash, then the detail with every dash removed, so the first dash
			// marks the split. For example, region "A B C" and detail "Room 1-2" become "A B
			// C-Room 12".
			params.addBodyParameter("useraddress", new StringBuilder()
					.append(addressArea).append("-")
					.append(addressAddress.replace("-", "")).toString());
			if (isdefault) {
				params.addBodyParameter("defStatus", "1");
			}
            String addaddress_url = "http://api.example/app/UserAddress/add";

			// The handler is kept in a field so onDestroy can cancel the request if it is still
			// running.
			httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST,
					addaddress_url, params, new RequestCallBack<String>() {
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
							ToastUtils.showShort(AddAddressActivity.this
									.getApplicationContext(), R.string.error_hander);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (mdialog != null && mdialog.isShowing()) {
								mdialog.dismiss();
							}
							Gson gson = new Gson();
							LoginErrorBean fromJson = gson.fromJson(
									responseInfo.result, LoginErrorBean.class);
							// Only status 200 counts as saved; any other status shows the same
							// error toast as a transport failure.
							if (fromJson.status == 200) {
								ToastUtils.showShort(
										AddAddressActivity.this
												.getApplicationContext(),
										R.string.success_hander);
								Intent intent = AddAddressActivity.this
										.getIntent();
								intent.putExtra("add_username", addressName);
								intent.putExtra("add_userphone", addressPhone);
								// This extra joins region and detail with no separator and keeps
								// the dashes, so it differs from the useraddress value sent to the
								// server.
								intent.putExtra("add_useraddress",
										new StringBuilder().append(addressArea)
												.append(addressAddress)
												.toString());
								// The caller's own intent is reused to carry the three extras
								// back, with result code 101.
								setResult(101, intent);
								finish();
							} else {
								ToastUtils.showShort(
										AddAddressActivity.this
												.getApplicationContext(),
										R.string.error_hander);
							}
						}
					});
		} else {
			ToastUtils.showShort(this.getApplicationContext(), R.string.no_net);
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels only a request that has not reached a final state (failure, success or
		// cancelled), so callbacks do not run against a finished activity.
		if (httpHandler != null
				&& httpHandler.getState() != HttpHandler.State.FAILURE
				&& httpHandler.getState() != HttpHandler.State.SUCCESS
				&& httpHandler.getState() != HttpHandler.State.CANCELLED) {
			httpHandler.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Applies a default Configuration to the resources on every lookup, so text is sized at the
	 * default font scale whatever the device setting is.
	 */
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	/**
	 * Each wheel refreshes only what depends on it: a province change reloads cities and
	 * districts, a city change reloads districts, and a district change just records the name and
	 * its zip code.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == id_province) {
			updateCities();
		} else if (wheel == id_city) {
			updateAreas();
		} else if (wheel == id_district) {
			// newValue indexes the district list of the city recorded by the last updateAreas
			// call, which is the list the district wheel is showing.
			mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[newValue];
			mCurrentZipCode = mZipcodeDatasMap.get(mCurrentDistrictName);
		}
	}

}
