/*
 * Shows the signed-in designer's card (photo, name, level and branch) and opens the edit, branch,
 * bill, picture-upload and settings screens from five rows. onCreateView finds the views once.
 * onResume then calls update, which reads the designer data held by MyApplication, so the card
 * refreshes every time the page comes back, for example after returning from MyEditActivity. When
 * no designer data is held, fixed placeholder texts and the default picture appear instead.
 */
package com.evnenor.phone.designer.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrivio.library.view.RoundedImageView;
import com.evnenor.phone.designer.activity.BranchDetailActivity;
import com.evnenor.phone.designer.activity.MyEditActivity;
import com.evnenor.phone.designer.activity.SettingActivity;
import com.evnenor.phone.designer.activity.UploadPicActivity;
import com.evnenor.phone.designer.application.MyApplication;
import com.evnenor.phone.designer.buyhair.NewBillActivity;
import com.evnenor.phone.designer.domain.LoginBean;
import com.evnenor.phone.designer.utils.CacheUitls;
import com.evnenor.soku.acdemician.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * "我的"页: 造型师名片和各设置入口
 */
public class FragmentMy extends Fragment implements View.OnClickListener {
	private View mView;
	private RoundedImageView iv_my_photo;
	private TextView tv_my_name;
	private TextView tv_my_level;
	private TextView tv_my_branch;
	/**
	 * Built once per view creation and reused by every update. The same icon covers an empty,
	 * loading or failed photo.
	 */
	private DisplayImageOptions mOptions;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_my, container, false);
		// RGB_565 halves bitmap memory compared with ARGB_8888 but drops alpha. IN_SAMPLE_INT
		// decodes with an integer subsample factor to save memory on large photos.
		mOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_pic)
				.showImageOnLoading(R.drawable.icon_pic)
				.showImageOnFail(R.drawable.icon_pic).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		iv_my_photo = (RoundedImageView) mView.findViewById(R.id.iv_my_photo);
		tv_my_name = (TextView) mView.findViewById(R.id.tv_my_name);
		tv_my_level = (TextView) mView.findViewById(R.id.tv_my_level);
		tv_my_branch = (TextView) mView.findViewById(R.id.tv_my_branch);
		mView.findViewById(R.id.rl_my_edit).setOnClickListener(this);
		mView.findViewById(R.id.rl_my_branch).setOnClickListener(this);
		mView.findViewById(R.id.rl_my_bill).setOnClickListener(this);
		mView.findViewById(R.id.rl_my_uploadpic).setOnClickListener(this);
		mView.findViewById(R.id.rl_my_setting).setOnClickListener(this);
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshing here rather than once in onCreateView picks up profile changes made on the
		// screens this page opens.
		update();
	}

	/**
	 * 显示造型师名片
	 */
	private void update() {
		LoginBean.LoginData info = MyApplication.getInstance().getDesingnerInfo();
		// The else branch overwrites every view, so no text from an earlier update remains when
		// the data becomes null.
		if (info != null) {
			// A null or empty photo address falls back to icon_pic through showImageForEmptyUri.
			ImageLoader.getInstance().displayImage(info.getPhoto(), iv_my_photo, mOptions);
			tv_my_name.setText(info.getName());
			tv_my_level.setText(info.getLevel());
			tv_my_branch.setText(info.getBranchName());
		} else {
			iv_my_photo.setImageResource(R.drawable.icon_pic);
			tv_my_name.setText("造型师");
			tv_my_level.setText("暂无级别");
			tv_my_branch.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_my_edit:
			startActivity(new Intent(getActivity(), MyEditActivity.class));
			break;
		case R.id.rl_my_branch:
			LoginBean.LoginData info = MyApplication.getInstance().getDesingnerInfo();
			Intent intent = new Intent(getActivity(), BranchDetailActivity.class);
			Bundle bundle = new Bundle();
			// The branch comes from the designer data when it has a non-empty id. Otherwise it
			// comes from the cached branchId and branchName, which default to empty strings.
			// Either way BranchDetailActivity receives both keys.
			if (info != null && !TextUtils.isEmpty(info.getBranchId())) {
				bundle.putString("branchId", info.getBranchId());
				bundle.putString("name", info.getBranchName());
			} else {
				bundle.putString("branchId", CacheUitls.getString(getActivity(), "branchId", ""));
				bundle.putString("name", CacheUitls.getString(getActivity(), "branchName", ""));
			}
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.rl_my_bill:
			startActivity(new Intent(getActivity(), NewBillActivity.class));
			break;
		case R.id.rl_my_uploadpic:
			startActivity(new Intent(getActivity(), UploadPicActivity.class));
			break;
		case R.id.rl_my_setting:
			startActivity(new Intent(getActivity(), SettingActivity.class));
			break;
		default:
			break;
		}
	}
}
