/*
 * Renders a designer's booking history, one row per booking. The row's status code picks its
 * status label, and only completed bookings (status 3) show the payment block with payment type
 * and amount. The flag value decides whether the selection box is shown and whether it is drawn as
 * selected. updataList replaces the list and triggers a redraw, ignoring null.
 */
package com.evnenor.phone.designer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrivio.library.utils.ToastUtils;
import com.evnenor.phone.designer.domain.HistoryBookStateItems;
import com.evnenor.soku.acdemician.R;

import java.util.List;

public class MyHistoryAdapter extends BaseAdapter {

	private Context mcontext;
	private List<HistoryBookStateItems> mList;

	/**
	 * The list is kept by reference; getCount reads its size, so it must not be null.
	 */
	public MyHistoryAdapter(Context mcontext, List<HistoryBookStateItems> mList) {
		super();
		this.mcontext = mcontext;
		this.mList = mList;
	}

	public void updataList(List<HistoryBookStateItems> mList) {
		if (mList != null) {
			this.mList = mList;
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mList.size();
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
		HistoryViewHolder historyViewHolder;
		// First use of a row view inflates it and caches its children in a HistoryViewHolder tag;
		// recycled views skip the lookups.
		if (convertView == null) {
			convertView = View.inflate(mcontext, R.layout.new_item_history, null);
			historyViewHolder = new HistoryViewHolder();
			historyViewHolder.view_lxfs = convertView.findViewById(R.id.view_lxfs);
            historyViewHolder.tv_history_bookstate = (TextView)convertView.findViewById(R.id.tv_history_bookstate);
			historyViewHolder.cb_history = (ImageView) convertView.findViewById(R.id.cb_history);
			historyViewHolder.tv_history_arrivetime = (TextView) convertView.findViewById(R.id.tv_history_arrivetime);
			historyViewHolder.tv_history_customer_name = (TextView) convertView.findViewById(R.id.tv_history_customer_name);
			historyViewHolder.tv_history_customer_number = (TextView) convertView.findViewById(R.id.tv_history_customer_number);
			historyViewHolder.ll_history_done = (LinearLayout) convertView.findViewById(R.id.ll_history_done);
			historyViewHolder.tv_item_history_style = (TextView) convertView.findViewById(R.id.tv_item_history_style);
			historyViewHolder.tv_item_history_money = (TextView) convertView.findViewById(R.id.tv_item_history_money);
			convertView.setTag(historyViewHolder);
		} else {
			historyViewHolder = (HistoryViewHolder) convertView.getTag();
		}

		// Status codes map to labels: 1 booked, 2 in service, 3 completed, 4 expired, 5 cancelled,
		// 6 designer invalid. Every branch sets the payment block and its divider visibility,
		// because a recycled view may come from a completed row.
		if(mList.get(position).getStatus()==1){
			//预约订单
			historyViewHolder.tv_history_bookstate.setText("已预约");
			historyViewHolder.ll_history_done.setVisibility(View.GONE);
			historyViewHolder.view_lxfs.setVisibility(View.GONE);
		}else if(mList.get(position).getStatus()==2){
			historyViewHolder.tv_history_bookstate.setText("服务中");
			historyViewHolder.ll_history_done.setVisibility(View.GONE);
			historyViewHolder.view_lxfs.setVisibility(View.GONE);
		}else if(mList.get(position).getStatus()==3){
			historyViewHolder.tv_history_bookstate.setText("已完成");
			historyViewHolder.ll_history_done.setVisibility(View.VISIBLE);
			historyViewHolder.view_lxfs.setVisibility(View.VISIBLE);
			// Payment type 0 is stored value, 1 is cash and 2 is card; only these three values set
			// the type text.
			if(mList.get(position).getAccountType()==0){
				//0:储值1:现金2:刷卡
				historyViewHolder.tv_item_history_style.setText("储值");
			}else if(mList.get(position).getAccountType()==1){
				historyViewHolder.tv_item_history_style.setText("现金");
			}else if(mList.get(position).getAccountType()==2){
				historyViewHolder.tv_item_history_style.setText("刷卡");
			}
			// Appending an empty string turns the amount into text, so 58 shows as "58".
			historyViewHolder.tv_item_history_money.setText(mList.get(position).getMonetary()+"");
		}else if(mList.get(position).getStatus()==4){
			historyViewHolder.tv_history_bookstate.setText("已过期");
			historyViewHolder.ll_history_done.setVisibility(View.GONE);
			historyViewHolder.view_lxfs.setVisibility(View.GONE);
		}else if(mList.get(position).getStatus()==5){
			historyViewHolder.tv_history_bookstate.setText("已取消");
			historyViewHolder.ll_history_done.setVisibility(View.GONE);
			historyViewHolder.view_lxfs.setVisibility(View.GONE);
		}else if(mList.get(position).getStatus()==6){
			historyViewHolder.tv_history_bookstate.setText("造型师无效");
			historyViewHolder.ll_history_done.setVisibility(View.GONE);
			historyViewHolder.view_lxfs.setVisibility(View.GONE);
		}else{
			// Any other status only shows a short error toast and leaves the status label and
			// payment views unchanged.
			ToastUtils.showShort(mcontext, "状态码错误");
		}
		
		// Arrival time, nickname and mobile are set for every status, including the unknown one.
		historyViewHolder.tv_history_arrivetime.setText(mList.get(position).getArriveTime());
		historyViewHolder.tv_history_customer_name.setText(mList.get(position).getNickName());
		historyViewHolder.tv_history_customer_number.setText(mList.get(position).getMobile());
		
		// Flag 0 hides the selection box. Flag 1 marks it selected with the chosen background, and
		// flag 2 marks it unselected with the default background. Both the selected state and the
		// background change, so the image matches the state.
		if(mList.get(position).getFlag()==0){
			historyViewHolder.cb_history.setVisibility(View.GONE);
		}else{
			historyViewHolder.cb_history.setVisibility(View.VISIBLE);
			if(mList.get(position).getFlag() == 1){
				historyViewHolder.cb_history.setSelected(true);
				historyViewHolder.cb_history.setBackgroundResource(R.drawable.btn_choose_select);
			}else if(mList.get(position).getFlag() == 2){
				historyViewHolder.cb_history.setSelected(false);
				historyViewHolder.cb_history.setBackgroundResource(R.drawable.btn_choose_default);
			}
		}
		
		return convertView;
	}

	/**
	 * Caches the row's child views so getView does not call findViewById again on recycled rows.
	 */
	class HistoryViewHolder {
		TextView tv_history_bookstate;
		ImageView cb_history;
		TextView tv_history_arrivetime;
		TextView tv_history_customer_name;
		TextView tv_history_customer_number;
		LinearLayout ll_history_done;
		TextView tv_item_history_style;
		TextView tv_item_history_money;
		View view_lxfs;
	}

}
