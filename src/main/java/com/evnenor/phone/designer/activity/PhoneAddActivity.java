/*
 * Loads the device contacts on a background task, asks the server which of their numbers are
 * already marked, and lists them with an add button on each unmarked entry. bindEvent starts the
 * load; its onPostExecute calls getAllPhone, which joins the numbers and calls verifyPhone, whose
 * reply sets each contact's isChoose flag by position and creates or refreshes the adapter.
 * Tapping a row's button calls sendDataToNet, which posts that one contact as a multipart form
 * with an optional photo file and, on success, marks the contact "1" and sets isAdd. The back
 * button and back key read isAdd to decide whether to return result 1010 with IsPhoneOK = 1.
 */
package com.evnenor.phone.designer.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.telrivio.library.activity.BaseActivity;
import com.telrivio.library.utils.ToastUtils;
import com.evnenor.phone.designer.application.MyApplication;
import com.evnenor.phone.designer.domain.ContactsInfo;
import com.evnenor.phone.designer.domain.LoginErrorBean;
import com.evnenor.phone.designer.utils.CacheUitls;
import com.evnenor.phone.designer.utils.ContactsEngine;
import com.evnenor.phone.designer.utils.FileUtil;
import com.evnenor.phone.designer.utils.MyAsyncTask;
import com.evnenor.soku.acdemician.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机添加页面
 */
public class PhoneAddActivity extends BaseActivity implements OnClickListener
{
	private ImageButton btn_back;
	private TextView tv_title;
	private ListView lv_phoneadd;

	private View progress;
	private ImageView progress_image;
	/**
	 * Filled by the background task; getAllPhone shows a different empty view for null than for an
	 * empty list. Its indices are the positions shared by the adapter rows, the verifyPhone reply
	 * and sendDataToNet.
	 */
	private List<ContactsInfo> contacts;
	private MyContactsAdapter myContactsAdapter;
	/**
	 * Comma-joined numbers sent to verifyPhone; it starts empty because getAllPhone builds it by
	 * appending.
	 */
	private String allPhone = "";
	private TextView tv_phoneadd_no;
	private TextView tv_phoneadd_nolimit;
	/**
	 * True once a submission has succeeded; a later failure does not set it back, so the caller
	 * still reloads.
	 */
	private boolean isAdd = false;
	/**
	 * Path of the photo file written for the latest submission; reset to "" at the start of each
	 * sendDataToNet call.
	 */
	private String tempPath;
	/**
	 * Holds only the most recent request, which is the one onDestroy may cancel.
	 */
	private HttpHandler<String> httpHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phoneadd);
		MyApplication.getInstance().addActivity(this);
		initUI();
		bindEvent();
		
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_back: // 返回
				// Reports IsPhoneOK = 1 with result code 1010 when any submission succeeded;
				// otherwise the screen closes with no result set.
				if (isAdd)
				{
					Intent intent = getIntent();
					Bundle bundle = new Bundle();
					bundle.putInt("IsPhoneOK", 1);
					intent.putExtras(bundle);
					setResult(1010, intent);
					finish();
				}
				else
				{
					finish();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 拼接所有联系人号码并校验，无联系人时显示提示
	 */
	private void getAllPhone()
	{
		if (contacts != null && contacts.size() > 0)
		{
			lv_phoneadd.setVisibility(View.VISIBLE);
			tv_phoneadd_no.setVisibility(View.GONE);
			tv_phoneadd_nolimit.setVisibility(View.GONE);
			// Each number is followed by a comma, so numbers "111" and "222" give "111,222," and
			// the last comma is cut below to "111,222".
			for (int i = 0; i < contacts.size(); i++)
			{
				allPhone += contacts.get(i).getNum() + ",";
			}

			if (allPhone.length() > 1)
			{
				allPhone = allPhone.substring(0, allPhone.length() - 1);
				try
				{
					verifyPhone();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		else
		{
			// A null list shows tv_phoneadd_nolimit, an empty list shows tv_phoneadd_no; both hide
			// the loader, which the non-empty path leaves to the verifyPhone callbacks.
			if (contacts == null)
			{
				hideLoading(progress, progress_image);
				lv_phoneadd.setVisibility(View.GONE);
				tv_phoneadd_no.setVisibility(View.GONE);
				tv_phoneadd_nolimit.setVisibility(View.VISIBLE);
			}
			else
			{
				hideLoading(progress, progress_image);
				lv_phoneadd.setVisibility(View.GONE);
				tv_phoneadd_no.setVisibility(View.VISIBLE);
				tv_phoneadd_nolimit.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * 验证手机号码是否已标识过
	 */
	private void verifyPhone() throws Exception
	{
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The user id comes from the cached "zxs_id" value, or an empty string if none is stored.
		params.addBodyParameter("userId", CacheUitls.getString(this, "zxs_id", ""));
		params.addBodyParameter("mobiles", allPhone);
		String loadstates_url = "https://api.service-host.example/evnenor/CustomerInfo/getLoadStates";
		httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, loadstates_url, params, new RequestCallBack<String>()
		{
			@Override
			public void onStart()
			{
				super.onStart();
			}

			@Override
			public void onFailure(HttpException error, String msg)
			{
				hideLoading(progress, progress_image);
				ToastUtils.showShort(getApplicationContext(), R.string.error_link);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				hideLoading(progress, progress_image);
				try
				{
					JSONObject object = new JSONObject(responseInfo.result);
					// The reply's data is a comma list matched to contacts by position: with two
					// contacts and data "0,1", the first keeps its add button and the second shows
					// the marked label. Any status other than 200 leaves the list without an
					// adapter.
					if (object.optInt("status") == 200)
					{
						String data = object.optString("data");
						String[] arrs = data.split(",");
						for (int i = 0; i < contacts.size(); i++)
						{
							contacts.get(i).setIsChoose(arrs[i]);
						}

						// The adapter is created only once states have arrived, so rows never
						// render without an isChoose value; later replies just refresh it.
						if (myContactsAdapter == null)
						{
							myContactsAdapter = new MyContactsAdapter();
							lv_phoneadd.setAdapter(myContactsAdapter);
						}
						else
						{
							myContactsAdapter.notifyDataSetChanged();
						}
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * 将添加的数据发送到服务器(每次提交一条)
	 * 
	 * @param position
	 *            联系人在列表中的位置
	 */
	private void sendDataToNet(final int position) throws Exception
	{
		// Cleared so a contact without a photo does not carry the previous contact's file path.
		tempPath = "";
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();

		MultipartEntity multipartEntity = new MultipartEntity();
		Map<String, String> textParams = new HashMap<String, String>();
		textParams.put("branchId", CacheUitls.getString(this, "branchId", ""));
		textParams.put("userId", CacheUitls.getString(this, "zxs_id", ""));
		textParams.put("realName", contacts.get(position).getName());
		textParams.put("mobile", contacts.get(position).getNum());

		// 判断本地联系人是否有头像
		if (contacts.get(position).getPhoto() != null)
		{
			// The file is named after the number plus ".jpg"; the path built below must be the
			// folder FileUtil.saveMyBitmap writes to, since FileBody reads the file from there.
			String bitName = contacts.get(position).getNum() + ".jpg";
			try
			{
				FileUtil.saveMyBitmap(this, bitName, contacts.get(position).getPhoto());
				// 获取SD卡绝对路径
				File sdcardPath = Environment.getExternalStorageDirectory();
				String path = sdcardPath.getAbsolutePath() + File.separator + getPackageName() + File.separator + "image";
				tempPath = path + File.separator + bitName;

				multipartEntity.addPart("photo", new FileBody(new File(tempPath)));
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		if (textParams != null)
		{
			// Every text field goes in as a UTF-8 string part, so names with non-ASCII characters
			// keep them; cached values that are missing are sent as empty strings.
			for (Map.Entry<String, String> entry : textParams.entrySet())
			{
				String key = entry.getKey();
				String value = entry.getValue();
				try
				{
					StringBody body = new StringBody(value, Charset.forName("UTF-8"));
					multipartEntity.addPart(key, body);
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
			}
		}

		params.setBodyEntity(multipartEntity);
		// This submission's own photo file; a later tap overwrites tempPath before this reply comes.
		final String photoPath = tempPath;
		String addcustomer_url = "https://api.service-host.example/evnenor/CustomerInfo/addCustomer";
		
		httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, addcustomer_url, params, new RequestCallBack<String>()
		{
			@Override
			public void onStart()
			{
				super.onStart();
				// The loader is shown only for this request; for verifyPhone it is already showing
				// from the background task's onPreExecute.
				showLoading(progress, progress_image);
			}

			@Override
			public void onFailure(HttpException error, String msg)
			{
				hideLoading(progress, progress_image);
				ToastUtils.showShort(getApplicationContext(), R.string.error_link);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				hideLoading(progress, progress_image);
				Gson gson = new Gson();
				LoginErrorBean loginErrorBean = gson.fromJson(responseInfo.result, LoginErrorBean.class);
				// On 200 the contact is set to "1" so getView swaps its button for the marked
				// label, and the temporary photo is deleted. On 400 the error code picks the
				// message: 3 means the number exists, 4 means the user is already a member,
				// anything else is a generic failure.
				if (loginErrorBean.status == 200)
				{
					isAdd = true;
					ToastUtils.showShort(getApplicationContext(), R.string.success_hander);
					if (contacts.get(position).getPhoto() != null)
					{
						FileUtil.deleteFile(new File(photoPath));
					}
					contacts.get(position).setIsChoose("1");
					myContactsAdapter.notifyDataSetChanged();

				}
				else if (loginErrorBean.status == 400)
				{
					switch (loginErrorBean.error.errorCode)
					{
						case 3:
							ToastUtils.showShort(getApplicationContext(), "该手机号已存在");
							break;
						case 4:
							ToastUtils.showShort(getApplicationContext(), "该用户已为注册会员");
							break;
						default:
							ToastUtils.showShort(getApplicationContext(), "提交数据失败");
							break;
					}
				}
				else
				{
					ToastUtils.showShort(getApplicationContext(), R.string.error_hander);
				}
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		if (httpHandler != null)
		{
			// Cancels only a request still in progress; finished, failed or cancelled handlers are
			// left as they are.
			if (httpHandler.getState() != HttpHandler.State.FAILURE && httpHandler.getState() != HttpHandler.State.SUCCESS && httpHandler.getState() != HttpHandler.State.CANCELLED)
			{
				httpHandler.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean isKeyDown = false;
		// A repeat count of 0 means holding the key finishes the screen once; the key is consumed
		// only then, and other keys return false.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
		{
			if (isAdd)
			{
				Intent intent = getIntent();
				Bundle bundle = new Bundle();
				bundle.putInt("IsPhoneOK", 1);
				intent.putExtras(bundle);
				setResult(1010, intent);
			}
			finish();
			isKeyDown = true;
		}
		return isKeyDown;
	}

	/**
	 * Resets the configuration to defaults on every call, which sets the font scale to 1, so the
	 * system text size setting does not change this screen's layout.
	 */
	public Resources getResources()
	{
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	@Override
	protected void initUI()
	{
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_back.setVisibility(View.VISIBLE);
		tv_title.setText("电话导入");
		lv_phoneadd = (ListView) findViewById(R.id.lv_phoneadd);
		tv_phoneadd_no = (TextView) findViewById(R.id.tv_phoneadd_no);
		tv_phoneadd_nolimit = (TextView) findViewById(R.id.tv_phoneadd_nolimit);

		progress = findViewById(R.id.progress);
		progress_image = (ImageView) findViewById(R.id.progress_image);
	}

	@Override
	protected void bindEvent()
	{
		btn_back.setOnClickListener(this);
		// doInBackgroundExecute reads the contacts off the main thread; onPostExecute then
		// continues on the result through getAllPhone.
		new MyAsyncTask()
		{
			@Override
			protected void onPreExecute()
			{
				showLoading(progress, progress_image);
			}

			protected void onPostExecute()
			{
				getAllPhone();
			}

			@Override
			protected void doInBackgroundExecute()
			{
				contacts = ContactsEngine.getAllContacts(getApplicationContext());
			}

		}.execute();
	}

	/**
	 * Caches one row's child views; it is stored as the row view's tag so reused rows skip
	 * findViewById.
	 */
	class MyContactsViewHolder
	{
		ImageView iv_default;
		TextView tv_contact_name;
		TextView tv_contact_num;
		Button btn_contact_select;
		TextView tv_contact_select;
	}

	public class MyContactsAdapter extends BaseAdapter
	{
		private MyContactsViewHolder myContactsViewHolder;

		@Override
		public int getCount()
		{
			// Relies on contacts being non-null, which holds because the adapter is only created
			// after verifyPhone ran for a non-empty list.
			return contacts.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = View.inflate(getApplicationContext(), R.layout.item_contacts, null);
				myContactsViewHolder = new MyContactsViewHolder();
				myContactsViewHolder.iv_default = (ImageView) convertView.findViewById(R.id.iv_default);
				myContactsViewHolder.tv_contact_name = (TextView) convertView.findViewById(R.id.tv_contact_name);
				myContactsViewHolder.tv_contact_num = (TextView) convertView.findViewById(R.id.tv_contact_num);
				myContactsViewHolder.btn_contact_select = (Button) convertView.findViewById(R.id.btn_contact_select);
				myContactsViewHolder.tv_contact_select = (TextView) convertView.findViewById(R.id.tv_contact_select);
				convertView.setTag(myContactsViewHolder);
			}
			else
			{
				myContactsViewHolder = (MyContactsViewHolder) convertView.getTag();
			}
			// The position is stored on the button so its click handler reads the row it belongs
			// to now, even after the view has been reused for another contact.
			myContactsViewHolder.btn_contact_select.setTag(position);
			/** 图片加载 */
			if (contacts.get(position).getPhoto() != null)
			{
				myContactsViewHolder.iv_default.setImageBitmap(contacts.get(position).getPhoto());
			}
			else
			{
				myContactsViewHolder.iv_default.setImageResource(R.drawable.icon_pic);
			}
			/** 数据绑定 */
			myContactsViewHolder.tv_contact_name.setText(contacts.get(position).getName());
			myContactsViewHolder.tv_contact_num.setText(contacts.get(position).getNum());
			/** 是否标识 */
			if ("0".equals(contacts.get(position).getIsChoose()))
			{
				myContactsViewHolder.btn_contact_select.setVisibility(View.VISIBLE);
				myContactsViewHolder.btn_contact_select.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						int pos = Integer.valueOf(v.getTag() + "");
						try
						{
							sendDataToNet(pos);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});
				myContactsViewHolder.tv_contact_select.setVisibility(View.GONE);
			}
			else
			{ 
				// INVISIBLE keeps the button's space, so marked and unmarked rows keep the same
				// layout.
				myContactsViewHolder.btn_contact_select.setVisibility(View.INVISIBLE);
				myContactsViewHolder.tv_contact_select.setVisibility(View.VISIBLE);
			}

			return convertView;
		}
	}

}
