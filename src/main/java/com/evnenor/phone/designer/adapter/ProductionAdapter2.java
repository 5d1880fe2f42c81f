/*
 * Shows style categories, each with a title and a TagFlowLayout of its attribute tags for the user
 * to pick from. Selecting a tag writes that attribute's id into the row's StyleItem, and
 * deselecting clears it. The item objects in mList are the shared state: the select listeners
 * write to them, and getAttid reads them to build a comma-joined id string. A category with no
 * attribute list hides its tag area.
 */
package com.evnenor.phone.designer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evnenor.phone.designer.domain.ProductionStyleBean2;
import com.evnenor.phone.designer.tagview.FlowLayout;
import com.evnenor.phone.designer.tagview.TagAdapter;
import com.evnenor.phone.designer.tagview.TagFlowLayout;
import com.evnenor.soku.acdemician.R;

import java.util.List;
import java.util.Set;

public class ProductionAdapter2 extends BaseAdapter {

	private Context mContext;
	private List<ProductionStyleBean2.StyleItem> mList;
	private ViewHolder holder = null;

	public ProductionAdapter2(Context context, List<ProductionStyleBean2.StyleItem> list) {
		super();
		mContext = context;
		mList = list;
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
	public View getView(final int position, View contentView, ViewGroup parent) {
		final LayoutInflater mInflater = LayoutInflater.from(mContext);
		if (contentView == null) {
			contentView = View.inflate(mContext, R.layout.item_production_style2, null);
			holder = new ViewHolder();
			holder.tv_production_title = (TextView) contentView.findViewById(R.id.tv_production_title);
			holder.id_flowlayout = (TagFlowLayout) contentView.findViewById(R.id.id_flowlayout);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		holder.tv_production_title.setText(mList.get(position).getParentName());
		final List<ProductionStyleBean2.AttrItem> sonList = mList.get(position).getAttrList();

		if (sonList != null) {
			holder.id_flowlayout.setVisibility(View.VISIBLE);
			// A new TagAdapter over this row's attributes is set on each bind, so a recycled flow
			// layout always shows the current category's tags.
			holder.id_flowlayout.setAdapter(new TagAdapter<ProductionStyleBean2.AttrItem>(sonList) {

				@Override
				public View getView(FlowLayout parent, int position, ProductionStyleBean2.AttrItem t) {
					// The flow layout is passed as parent only for layout params; false keeps the
					// tag view from being attached, since the flow layout adds it itself.
					TextView tv = (TextView) mInflater.inflate(R.layout.tv, holder.id_flowlayout, false);
					tv.setText(sonList.get(position).getAttrName());
					return tv;
				}
			});

			holder.id_flowlayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {

				@Override
				public boolean onTagClick(View view, int position, FlowLayout parent) {
					return true;
				}
			});

			// 选中标签时记录其属性id，取消选中时清空
			holder.id_flowlayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
				@Override
				public void onSelected(Set<Integer> selectPosSet) {
					// Stripping the brackets from the set's text turns "[2]" into "2", which
					// selects the third attribute's id. An empty set becomes "" and clears the id.
					// Integer.valueOf parses this only while at most one tag is selected.
					String s = selectPosSet.toString().replace("[", "").replace("]", "");
					if (!TextUtils.isEmpty(s)) {
						mList.get(position).setAttrId(sonList.get(Integer.valueOf(s)).getAttrId());
					}else{
						mList.get(position).setAttrId("");
					}
				}
			});

		} else {
			holder.id_flowlayout.setVisibility(View.GONE);
		}

		return contentView;
	}

	public String getAttid() {
		StringBuffer sb=new StringBuffer();
		for(int i=0;i<mList.size();i++){
			if(!TextUtils.isEmpty(mList.get(i).getAttrId())){
				sb.append(mList.get(i).getAttrId()+",");
			}
		}
		// Drops the trailing comma, so ids "5" and "9" give "5,9" and a single id "7" gives "7".
		// When no row has an id, the result is null.
		return sb!=null && sb.toString().length()>1?sb.toString().substring(0,sb.toString().length()-1):null;
	}

	public class ViewHolder {
		TextView tv_production_title;
		TagFlowLayout id_flowlayout;
	}

}
