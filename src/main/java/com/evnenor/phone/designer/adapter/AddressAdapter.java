/*
 * Binds received addresses to new_item_address rows and hands each row's default, edit and delete
 * taps to an AddressCallBack with the row's position, so the owner of the callback makes the
 * actual changes.
 */
package com.evnenor.phone.designer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnenor.phone.designer.domain.ReceivedAddressBean;
import com.evnenor.phone.designer.utils.ButtonDrawable;
import com.evnenor.soku.acdemician.R;

import java.util.List;

/**
 * 地址列表适配器
 * 
 *
 */
public class AddressAdapter extends BaseAdapter {

	private Context						mContext;
	/**
	 * The list comes from the caller; the adapter reads it and, in getView, also marks a lone item
	 * as default.
	 */
	private List<ReceivedAddressBean.AddressItem>			addressList;
	private AddressAdapter.AddressCallBack	mCallback;

	public AddressAdapter(Context context, List<ReceivedAddressBean.AddressItem> list,
			AddressCallBack callback) {
		mContext = context;
		addressList = list;
		mCallback = callback;
	}
	
	/**
	 * 更新数据源
	 * 
	 * @param list
	 */
	public void updateData(List<ReceivedAddressBean.AddressItem> list) {
		// Redraws rows from addressList as the constructor set it; a null argument skips the
		// redraw.
		if (null != list) {
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return addressList.size();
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
	public View getView(final int position, View view, ViewGroup parent) {
		Holder holder;
		// Rows are inflated once and then reused; the Holder kept in the tag saves repeated
		// findViewById lookups.
		if (view == null) {
			view = View.inflate(mContext, R.layout.new_item_address, null);
			holder = new Holder();
			holder.tv_buynow_name = (TextView) view
					.findViewById(R.id.tv_buynow_name);
			holder.tv_buynow_phone = (TextView) view
					.findViewById(R.id.tv_buynow_phone);
			holder.tv_buynow_address = (TextView) view
					.findViewById(R.id.tv_buynow_address);
 			holder.tv_default = (TextView) view
 					.findViewById(R.id.tv_default);
			holder.iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
			holder.iv_edit = (ImageView) view.findViewById(R.id.iv_edit);
			
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		holder.tv_buynow_name.setText(addressList.get(position).getUserName());
		holder.tv_buynow_phone.setText(addressList.get(position).getUsertel());
		holder.tv_buynow_address.setText(addressList
				.get(position).getUseraddress());
		// With exactly one address, that item is made the default, which changes the data item
		// itself, so the icon check below shows it as chosen.
		if (addressList.size() == 1 && null != addressList.get(0)) {
			addressList.get(0).setDefStatus(1);
		}
		if (addressList.get(position).getDefStatus() == 1) {
 			ButtonDrawable.setDrawable(mContext, R.drawable.new_icon_choose_delect, holder.tv_default);
		} else {
  			ButtonDrawable.setDrawable(mContext, R.drawable.new_icon_choose_default, holder.tv_default);
		}
		
		holder.tv_default.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The callback learns whether the tapped row is already the default, read from the
				// data at click time rather than when the row was bound.
				if(addressList.get(position).getDefStatus() == 1){
					mCallback.defaultCallback(true , position);
				}else{
					mCallback.defaultCallback(false , position);
				}
			}
		});
		holder.iv_edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCallback.editCallback(position);
			}
		});
		holder.iv_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCallback.deleteCallback(position);
			}
		});
		
		return view;
	}

	static class Holder {

		TextView	tv_buynow_name;
		TextView	tv_buynow_phone;
		TextView	tv_buynow_address;
 		TextView 	tv_default;
		ImageView	iv_delete;
		ImageView	iv_edit;
	}
	
	/**
	 * Implemented by the list's owner; each position is an index into addressList.
	 */
	public interface AddressCallBack {
		public void defaultCallback(boolean isDefault,int position);
		public void deleteCallback(int position);
		public void editCallback(int position);
	}

}
