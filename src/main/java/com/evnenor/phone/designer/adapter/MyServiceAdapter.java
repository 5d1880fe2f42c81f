/*
 * Shows the service items of one booking as rows of item name and price, recycling row views
 * through a ServiceHolder kept in the view tag. The list is fixed by the constructor and held by
 * reference, with no method here to replace it.
 */
package com.evnenor.phone.designer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evnenor.phone.designer.domain.BookStateItems;
import com.evnenor.soku.acdemician.R;

import java.util.List;

public class MyServiceAdapter extends BaseAdapter {

	private Context mContext;
	private List<BookStateItems.ServiceItem> serviceItemList;

	public MyServiceAdapter(Context mContext, List<BookStateItems.ServiceItem> mserviceItemList) {
		super();
		this.mContext = mContext;
		this.serviceItemList = mserviceItemList;
	}

	@Override
	public int getCount() {
		// The list passed to the constructor must not be null.
		return serviceItemList.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ServiceHolder serviceHolder;

		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_serviceitem_now, null);
			serviceHolder = new ServiceHolder();
			serviceHolder.tv_service_item_name = (TextView) convertView.findViewById(R.id.tv_service_item_name);
			serviceHolder.tv_service_item_price = (TextView) convertView.findViewById(R.id.tv_service_item_price);
			convertView.setTag(serviceHolder);
		} else {
			serviceHolder = (ServiceHolder) convertView.getTag();
		}

		serviceHolder.tv_service_item_name.setText(serviceItemList.get(position).itemName);
		// The price is wrapped in the currency sign and unit, so a price of 88 shows as "￥88元".
		serviceHolder.tv_service_item_price.setText("￥"+serviceItemList.get(position).price+"元");

		return convertView;
	}

	public class ServiceHolder {
		TextView tv_service_item_name;
		TextView tv_service_item_price;
		
	}

}
