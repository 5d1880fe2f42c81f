/*
 * Renders a customer's appointment records, each row showing the designer name, the arrival time
 * and a status label. The rest of the row depends on status. Status 3 shows a completion block
 * with the amount and the payment type. Statuses 2 and 3 show either a nested list of consumption
 * details or the plain serviceItem text. Statuses 1, 4, 5 and 6 show only the plain text. Each
 * bind of a row with details gives the nested MyListView a fresh MyServiceAdapter built from that
 * record's list. The record list comes from the constructor and is replaced through updateList.
 */
package com.evnenor.phone.designer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnenor.phone.designer.domain.MyCustomerDetailBean;
import com.evnenor.phone.designer.view.MyListView;
import com.evnenor.soku.acdemician.R;

import java.util.List;

public class MyCustomerDetailAdapter extends BaseAdapter{

	/**
	 * Held by reference and required to be non-null, since getCount reads its size directly.
	 */
	private List<MyCustomerDetailBean.Customeritem> mlist;
	private Context mContext;

	public MyCustomerDetailAdapter(Context mContext,List<MyCustomerDetailBean.Customeritem> mlist ){
		this.mContext = mContext;
		this.mlist = mlist;
	}
	
	/**
	 * A null list is ignored and the previous records stay on screen.
	 */
	public void updateList(List<MyCustomerDetailBean.Customeritem> mlist){
		if(mlist!=null){
			this.mlist = mlist;
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Caches the child views of one row so that rebinding a recycled row skips the findViewById
	 * calls.
	 */
	class CustomerDetailHolder{
		TextView tv_customer_detail_designer;
		TextView tv_customer_detail_arrivetime;
		TextView tv_customer_detail_service_item;
		TextView tv_customer_detail_book_state;
		LinearLayout ll_customer_detail_money;
		TextView tv_customer_detail_money;
		LinearLayout ll_customer_detail_style;
		TextView tv_customer_detail_style;
		LinearLayout ll_fuwuwancheng;
		View view_state;
		MyListView lv_customer_detail_service_item;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CustomerDetailHolder customerDetailHolder;
		if(convertView == null){
			// Inflated without a parent on first use only. Recycled rows take the branch below and
			// fetch their holder from the tag.
			convertView = View.inflate(mContext, R.layout.item_customer_detail, null);
			customerDetailHolder = new CustomerDetailHolder();
			customerDetailHolder.tv_customer_detail_designer = (TextView) convertView.findViewById(R.id.tv_customer_detail_designer);
			customerDetailHolder.tv_customer_detail_arrivetime = (TextView) convertView.findViewById(R.id.tv_customer_detail_arrivetime);
			customerDetailHolder.tv_customer_detail_service_item = (TextView) convertView.findViewById(R.id.tv_customer_detail_service_item);
			customerDetailHolder.tv_customer_detail_book_state = (TextView) convertView.findViewById(R.id.tv_customer_detail_book_state);
			customerDetailHolder.ll_customer_detail_money = (LinearLayout) convertView.findViewById(R.id.ll_customer_detail_money);
			customerDetailHolder.tv_customer_detail_money = (TextView) convertView.findViewById(R.id.tv_customer_detail_money);
			customerDetailHolder.ll_customer_detail_style = (LinearLayout) convertView.findViewById(R.id.ll_customer_detail_money);
			customerDetailHolder.tv_customer_detail_style = (TextView) convertView.findViewById(R.id.tv_customer_detail_style);
			customerDetailHolder.ll_fuwuwancheng=(LinearLayout)convertView.findViewById(R.id.ll_fuwuwancheng);
			customerDetailHolder.view_state = convertView.findViewById(R.id.view_state);
			customerDetailHolder.lv_customer_detail_service_item = (MyListView) convertView.findViewById(R.id.lv_customer_detail_service_item);
			convertView.setTag(customerDetailHolder);
		}else{
			customerDetailHolder = (CustomerDetailHolder) convertView.getTag();
		}
		
		customerDetailHolder.tv_customer_detail_designer.setText(mlist.get(position).designerName);
		customerDetailHolder.tv_customer_detail_arrivetime.setText(mlist.get(position).arriveTime);
		// Status 3 is the completed case. It is the only branch that shows view_state and the
		// completion block with amount and payment.
		if(mlist.get(position).status == 3){
			customerDetailHolder.view_state.setVisibility(View.VISIBLE);
			customerDetailHolder.tv_customer_detail_book_state.setText("已完成");
			customerDetailHolder.ll_fuwuwancheng.setVisibility(View.VISIBLE);
			// The amount gets "元" appended to its string form; for example, a monetary value of
			// 120 displays as "120元".
			customerDetailHolder.tv_customer_detail_money.setText(mlist.get(position).monetary+"元");
			
			// accountType 0 shows "储值", 1 shows "现金" and 2 shows "刷卡".
			if(mlist.get(position).accountType == 0){
				customerDetailHolder.tv_customer_detail_style.setText("储值");
			}else if(mlist.get(position).accountType == 1){
				customerDetailHolder.tv_customer_detail_style.setText("现金");
			}else if(mlist.get(position).accountType == 2){
				customerDetailHolder.tv_customer_detail_style.setText("刷卡");
			}
			
			// The nested list and the plain text are shown one at a time: with a non-empty details
			// list the list shows and the text hides, and with a null or empty list the
			// serviceItem text shows instead.
			if(mlist.get(position).getConsumptonDetails()!=null && mlist.get(position).getConsumptonDetails().size()>0){
				customerDetailHolder.lv_customer_detail_service_item.setVisibility(View.VISIBLE);
				customerDetailHolder.tv_customer_detail_service_item.setVisibility(View.GONE);
				// A new adapter is built on every bind because the recycled row's list may still
				// hold another record's details.
				MyServiceAdapter myServiceAdapter = new MyServiceAdapter(mContext,mlist.get(position).getConsumptonDetails());
				customerDetailHolder.lv_customer_detail_service_item.setAdapter(myServiceAdapter );
			}else{
			   customerDetailHolder.lv_customer_detail_service_item.setVisibility(View.GONE);
			   customerDetailHolder.tv_customer_detail_service_item.setVisibility(View.VISIBLE);
			   customerDetailHolder.tv_customer_detail_service_item.setText(mlist.get(position).serviceItem);
			}
		}else if(mlist.get(position).status == 1){
			// Status 1 hides the completion block and the nested list on every bind, since a
			// recycled row may have shown them for a completed record.
			customerDetailHolder.tv_customer_detail_book_state.setText("已预约");
			customerDetailHolder.view_state.setVisibility(View.GONE);
			customerDetailHolder.ll_fuwuwancheng.setVisibility(View.GONE);
			customerDetailHolder.lv_customer_detail_service_item.setVisibility(View.GONE);
			customerDetailHolder.tv_customer_detail_service_item.setVisibility(View.VISIBLE);
			customerDetailHolder.tv_customer_detail_service_item.setText(mlist.get(position).serviceItem);
		}else if(mlist.get(position).status == 2){
			// Status 2 uses the same details-or-text choice as status 3 but shows no amount,
			// payment type or view_state.
			customerDetailHolder.tv_customer_detail_book_state.setText("服务中");
			customerDetailHolder.view_state.setVisibility(View.GONE);
			customerDetailHolder.ll_fuwuwancheng.setVisibility(View.GONE);
			if(mlist.get(position).getConsumptonDetails()!=null && mlist.get(position).getConsumptonDetails().size()>0){
				customerDetailHolder.lv_customer_detail_service_item.setVisibility(View.VISIBLE);
				customerDetailHolder.tv_customer_detail_service_item.setVisibility(View.GONE);
				MyServiceAdapter myServiceAdapter = new MyServiceAdapter(mContext,mlist.get(position).getConsumptonDetails());
				customerDetailHolder.lv_customer_detail_service_item.setAdapter(myServiceAdapter );
			}else{
			   customerDetailHolder.lv_customer_detail_service_item.setVisibility(View.GONE);
			   customerDetailHolder.tv_customer_detail_service_item.setVisibility(View.VISIBLE);
			   customerDetailHolder.tv_customer_detail_service_item.setText(mlist.get(position).serviceItem);
			}
		}else if(mlist.get(position).status == 4){
			// Statuses 4, 5 and 6 lay out exactly like status 1 and differ only in the label:
			// "已过期", "已取消" and "造型师无效" respectively.
			customerDetailHolder.tv_customer_detail_book_state.setText("已过期");
			customerDetailHolder.view_state.setVisibility(View.GONE);
			customerDetailHolder.ll_fuwuwancheng.setVisibility(View.GONE);
			customerDetailHolder.lv_customer_detail_service_item.setVisibility(View.GONE);
			customerDetailHolder.tv_customer_detail_service_item.setVisibility(View.VISIBLE);
			customerDetailHolder.tv_customer_detail_service_item.setText(mlist.get(position).serviceItem);
		}else if(mlist.get(position).status == 5){
			customerDetailHolder.tv_customer_detail_book_state.setText("已取消");
			customerDetailHolder.view_state.setVisibility(View.GONE);
			customerDetailHolder.ll_fuwuwancheng.setVisibility(View.GONE);
			customerDetailHolder.lv_customer_detail_service_item.setVisibility(View.GONE);
			customerDetailHolder.tv_customer_detail_service_item.setVisibility(View.VISIBLE);
			customerDetailHolder.tv_customer_detail_service_item.setText(mlist.get(position).serviceItem);
		}else if(mlist.get(position).status == 6){
			customerDetailHolder.tv_customer_detail_book_state.setText("造型师无效");
			customerDetailHolder.view_state.setVisibility(View.GONE);
			customerDetailHolder.ll_fuwuwancheng.setVisibility(View.GONE);
			customerDetailHolder.lv_customer_detail_service_item.setVisibility(View.GONE);
			customerDetailHolder.tv_customer_detail_service_item.setVisibility(View.VISIBLE);
			customerDetailHolder.tv_customer_detail_service_item.setText(mlist.get(position).serviceItem);
		}
		
		return convertView;
	}

}
