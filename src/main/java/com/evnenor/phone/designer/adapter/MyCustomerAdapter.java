/*
 * Lists customers as rows that show a photo, a name, a gender label and a talk button, backed by a
 * list of CustomerItem that is set at construction and replaceable through updateList. Each row
 * reuses its child views through a holder kept in the view tag. The talk button is enabled only
 * for items whose type is 1. A press reports the row position to the CustomerCallBack, leaving the
 * action to the caller.
 */
package com.evnenor.phone.designer.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnenor.phone.designer.domain.CustomerItem;
import com.evnenor.soku.acdemician.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/** My顾客 adapter */
public class MyCustomerAdapter extends BaseAdapter {
	
	/** 上下文 */
	private Context mContext;
	/** My顾客  item 类 */
	private List<CustomerItem> cList;
	/** 回调接口 */
	private CustomerCallBack callBack;
	
	/**
	 * icon_pic is used for the empty-URI, loading and failure cases alike. Images are cached in
	 * memory and on disk, decoded as RGB_565 and downsampled by an integer factor.
	 */
	DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
	   .showImageForEmptyUri(R.drawable.icon_pic) // 设置加载的图片为空时显示的图片
	   .showImageOnLoading(R.drawable.icon_pic)
	   .showImageOnFail(R.drawable.icon_pic)
	   .cacheInMemory(true)
	   .cacheOnDisk(true)
	   .bitmapConfig(Bitmap.Config.RGB_565)
	   .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	   .build();
	
	/**
	 * 构造方法
	 * @param mContext
	 * @param cList
	 * @param callBack
	 */
	public MyCustomerAdapter(Context mContext, List<CustomerItem> cList, CustomerCallBack callBack) {
		this.mContext = mContext;
		// The list is kept by reference and must not be null, since getCount calls size on it.
		this.cList = cList;
		this.callBack = callBack;
	}
	
	/**
	 * 更新数据
	 * @param cList
	 */
	public void updateList(List<CustomerItem> cList) {
		// A null list is ignored, so the rows already shown stay in place.
		if(cList != null) {
			this.cList = cList;
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return cList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyCustomerViewHolder myCustomerViewHolder;
		if(convertView == null) {
			// The row is inflated without a parent, so the views are created once and later calls
			// reuse them through the tag.
			convertView = View.inflate(mContext, R.layout.item_mycustomer, null);
			myCustomerViewHolder = new MyCustomerViewHolder();
			myCustomerViewHolder.iv_mycustomer_photo = (ImageView) convertView.findViewById(R.id.iv_mycustomer_photo);
			myCustomerViewHolder.tv_mycustomer_name = (TextView) convertView.findViewById(R.id.tv_mycustomer_name);
			myCustomerViewHolder.tv_mycustomer_sex = (TextView) convertView.findViewById(R.id.tv_mycustomer_sex);
			myCustomerViewHolder.ib_mycustomer_talk = (ImageButton) convertView.findViewById(R.id.ib_mycustomer_talk);
			convertView.setTag(myCustomerViewHolder);
		}else {
			myCustomerViewHolder = (MyCustomerViewHolder) convertView.getTag();
		}
		myCustomerViewHolder.tv_mycustomer_name.setText(cList.get(position).realName);
		// gender 1 shows "男" and 2 shows "女". Any other value, for example 0, falls through to "男"
		// as well.
		if(cList.get(position).gender == 1) {
			myCustomerViewHolder.tv_mycustomer_sex.setText("男");
		}else if(cList.get(position).gender == 2) {
			myCustomerViewHolder.tv_mycustomer_sex.setText("女");
		}else {
			myCustomerViewHolder.tv_mycustomer_sex.setText("男");
		}
		
		// A null or empty photo sets icon_pic directly, so a recycled row does not keep the
		// previous customer's photo.
		if(cList.get(position).photo != null && !cList.get(position).photo.equals("")) {
			ImageLoader il = ImageLoader.getInstance();
			il.displayImage(cList.get(position).photo, myCustomerViewHolder.iv_mycustomer_photo, mOptions);
		}else {
			myCustomerViewHolder.iv_mycustomer_photo.setImageResource(R.drawable.icon_pic);
		}
		// Type 1 gets the active talk image and an enabled button. Every other type gets the
		// disabled icon, and a disabled button does not deliver clicks.
		if(cList.get(position).type == 1) {
			myCustomerViewHolder.ib_mycustomer_talk.setImageResource(R.drawable.bg_btn_talk);
			myCustomerViewHolder.ib_mycustomer_talk.setEnabled(true);
		}else {
			myCustomerViewHolder.ib_mycustomer_talk.setImageResource(R.drawable.icon_liaotian_disabled);
			myCustomerViewHolder.ib_mycustomer_talk.setEnabled(false);
		}
		// A new listener is set on each bind. It captures this call's final position and replaces
		// the one left from the row's earlier use.
		myCustomerViewHolder.ib_mycustomer_talk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callBack.TalkCallBack(position);
			}
		});
		return convertView;
	}
	
	class MyCustomerViewHolder {
		ImageView iv_mycustomer_photo;
		TextView tv_mycustomer_name;
		TextView tv_mycustomer_sex;
		ImageButton ib_mycustomer_talk;
	}
	
	public interface CustomerCallBack {
		
		public void TalkCallBack(int position);
	}

}
