/*
 * Shows the attrName of each FlagItem as a tappable tag, styled by its flag: 0 gives the plain
 * background with black text, 1 gives the highlighted background with white text. Tapping an
 * unselected tag clears the flag on every item, marks only the tapped one and redraws the list.
 * Tapping an already-selected tag changes no flags. The items are changed in place, so the
 * caller's list holds the selection afterwards.
 */
package com.evnenor.phone.designer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evnenor.phone.designer.domain.FlagItem;
import com.evnenor.soku.acdemician.R;

import java.util.List;

public class MyFlagAdapter extends BaseAdapter {
	private FlagViewHolder flagViewHolder;
	private Context mcontext;
	private List<FlagItem> mlist;

	public MyFlagAdapter(Context context, List<FlagItem> list) {
		this.mcontext = context;
		// The list is kept by reference, not copied; flag changes from clicks are made on the
		// caller's items.
		this.mlist = list;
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mcontext, R.layout.item_flag, null);
			flagViewHolder = new FlagViewHolder();
			flagViewHolder.tv_flag = (TextView) convertView
					.findViewById(R.id.tv_flag);
			convertView.setTag(flagViewHolder);
		} else {
			flagViewHolder = (FlagViewHolder) convertView.getTag();
		}
		// The position is re-tagged on every bind, so the shared click logic reads the row it
		// belongs to even after recycling.
		flagViewHolder.tv_flag.setTag(position);

		flagViewHolder.tv_flag.setText(mlist.get(position).attrName);

		// Only flag values 0 and 1 are styled.
		if (mlist.get(position).getFlag() == 0) {

			flagViewHolder.tv_flag
					.setBackgroundResource(R.drawable.btn_defing_bg1);
			flagViewHolder.tv_flag.setTextColor(Color.parseColor("#000000"));
		} else if (mlist.get(position).getFlag() == 1) {
			flagViewHolder.tv_flag
					.setBackgroundResource(R.drawable.btn_defing_bg6);
			flagViewHolder.tv_flag.setTextColor(Color.parseColor("#ffffff"));
		}
		flagViewHolder.tv_flag.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int clicked = (Integer) v.getTag();

				// single selection: clear all flags, then mark the clicked one
				if (mlist.get(clicked).getFlag() == 0) {
					for (int i = 0; i < mlist.size(); i++) {
						mlist.get(i).setFlag(0);
					}
					mlist.get(clicked).setFlag(1);
				}
				// Redraws every row, so the old selection loses its highlight and the new one
				// gains it.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	class FlagViewHolder {
		TextView tv_flag;
	}

}
