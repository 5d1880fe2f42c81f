/*
 * Binds a list of SystemItem records to list rows, one row per item. getView inflates a row only
 * when none is recycled, caches its three text views in a ViewHolder tag, then runs three helpers
 * that fill the message text, the new-message marker and the time. updateList swaps in a new list
 * and asks the view to redraw. getCount reads the list directly, so the list given to the
 * constructor must not be null.
 */
package com.evnenor.phone.designer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evnenor.phone.designer.domain.SystemItem;
import com.evnenor.soku.acdemician.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SystemAdapter extends BaseAdapter {

	private Context mContext;
	private List<SystemItem> mList;

	public SystemAdapter(Context context, List<SystemItem> mList) {
		this.mContext = context;
		this.mList = mList;

	}

	/**
	 * The new list is held by reference, not copied. A null argument is ignored, so the old rows
	 * stay on screen.
	 */
	public void updateList(List<SystemItem> list) {
		if (list != null) {
			mList = list;
			notifyDataSetChanged();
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
		ViewHolder vHolder;
		// A null convertView means there is no row to reuse. Inflating with the parent but attach
		// set to false gives the row its layout params without adding it to the parent twice.
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.newmjj_zxs_item_system, parent, false);
			vHolder.tvNewMessage = (TextView) convertView
					.findViewById(R.id.sn_item_newMessage);
			vHolder.tvText = (TextView) convertView
					.findViewById(R.id.sn_item_newMessage_Text);
			vHolder.tvTime = (TextView) convertView
					.findViewById(R.id.sn_item_newMessage_Time);

			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}

		// All three setters run on every bind, because a recycled row still shows the previous
		// item's values until they are overwritten.
		setText(position, vHolder);
		setBrowseStatus(position, vHolder);
		setAddTime(position, vHolder);
		return convertView;
	}

	private void setAddTime(int position, ViewHolder vHolder) {
		String  addTime=mList.get(position).getAddTime();
		vHolder.tvTime.setText(getDate(addTime));
	}

	private void setText(int position, ViewHolder vHolder) {
		// Types 3 and 4 each pick a fixed suffix. The nickname is put in front of it unless it is
		// null, empty or the literal text "null". For example, nickname X with type 3 gives X
		// followed by the type-3 suffix.
		int  type=mList.get(position).getType();
		String  name=mList.get(position).getNickName();
		switch (type) {
		case 3:
			if(name==null||"".equals(name)||"null".equals(name)){
				vHolder.tvText.setText("成功预约");
			}else{
				vHolder.tvText.setText(name+"成功预约");
			}
			break;
		case 4:
			if(name==null||"".equals(name)||"null".equals(name)){
				vHolder.tvText.setText("取消预约");
			}else{
				vHolder.tvText.setText(name+"取消预约");

			}
			break;

		// Any other type clears the text, so a recycled row does not keep an old message.
		default:
			vHolder.tvText.setText("");
			break;
		}
	}

	private void setBrowseStatus(int position, ViewHolder vHolder) {
		int browseStatus = mList.get(position).getBrowseStatus();
		// Status 0 shows the new-message marker and 1 hides it. Any other value leaves the marker
		// as the recycled row had it.
		switch (browseStatus) {
		case 0:
			vHolder.tvNewMessage.setVisibility(View.VISIBLE);
			break;
		case 1:
			vHolder.tvNewMessage.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	class ViewHolder {
		TextView tvNewMessage/* 新消息 */, tvText/* 文本消息 */,tvTime/* 时间 */;
	}
	/**
	 * Parses a yyyy-MM-dd HH:mm:ss timestamp and reformats it as MM-dd HH:mm, dropping the year
	 * and the seconds. If parsing fails, the input string is returned unchanged.
	 */
	public String getDate(String d) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINESE);
		SimpleDateFormat sdfDate = null;
		Date date=null;
		try {
			date = sdf.parse(d);
			// The output formatter is built only after a successful parse. Both catch branches
			// return early, so format never receives a null date.
			sdfDate = new SimpleDateFormat("MM-dd HH:mm",Locale.CHINESE);

		} catch (android.net.ParseException e) {
			return d;
		}catch (ParseException e){
			e.printStackTrace();
			return d;
		}
		return sdfDate.format(date);
	}

}
