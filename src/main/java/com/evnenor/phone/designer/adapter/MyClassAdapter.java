/*
 * Feeds a sticky-header grid with video course items, where each cell shows a thumbnail and a
 * name, and each header shows the sortName of the item at its position. Items with the same
 * groupId share a header. updateDate replaces the whole list and triggers a redraw. Cells and
 * headers keep their child views in a holder stored as the view tag, so recycled views skip
 * inflation and lookups. A click on a header's "more" label passes that header's adapter position
 * to the RecommendAdapterBack given at construction.
 */
package com.evnenor.phone.designer.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnenor.phone.designer.domain.VideoClassBean;
import com.evnenor.soku.acdemician.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.List;

/** My类 适配器 */
public class MyClassAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
	
	/** 回调接口 */
	private RecommendAdapterBack callBack;
	
	/**
	 * Shared by every cell. The small placeholder shows while loading and for an empty URI, and a
	 * separate image shows on failure. Bitmaps are cached in memory and on disk, decoded as
	 * RGB_565 (2 bytes per pixel instead of 4 for ARGB_8888), and downsampled by an integer
	 * factor.
	 */
	DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
	   .showImageForEmptyUri(R.drawable.img_moren_picture_small) // 设置加载的图片为空时显示的图片
	   .showImageOnLoading(R.drawable.img_moren_picture_small)
	   .showImageOnFail(R.drawable.img_moren_picture_small_shibai)
	   .cacheInMemory(true)
	   .cacheOnDisk(true)
	   .bitmapConfig(Bitmap.Config.RGB_565)
	   .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	   .build();
	
	/**
	 * Starts empty rather than null, so getCount returns 0 and nothing throws before the first
	 * updateDate.
	 */
	private List<VideoClassBean.VideoList> videoList = new ArrayList<VideoClassBean.VideoList>();
	
	private LayoutInflater mInflater;
	
	/**
	 * 构造方法
	 * @param mContext
	 */
	public MyClassAdapter(Context mContext,RecommendAdapterBack callBack) {
		mInflater = LayoutInflater.from(mContext);
		this.callBack = callBack;
	}
	
	
	/**
	 * 更新数据
	 * @param videolist
	 */
	public void updateDate(List<VideoClassBean.VideoList> videolist) {
		// A null argument is ignored and the current list stays shown. Otherwise the caller's list
		// object itself is kept, not a copy.
		if(videolist != null) {
			this.videoList = videolist;
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return videoList.size();
	}

	@Override
	public Object getItem(int position) {
		return videoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids only identify a slot and change meaning after
		// each update.
		return position;
	}

	/**
	 * 获得身体项View
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		
		if(view == null) {
			// Passing parent with attachToRoot false lets the item layout's params resolve against
			// the grid without adding the view to it.
			view = mInflater.inflate(R.layout.item_myclass_content,parent,false);
			holder = new ViewHolder();
			holder.iv_head = (ImageView) view.findViewById(R.id.iv_myclass_content);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_myclass_content);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		VideoClassBean.VideoList video = videoList.get(position);
		
		// For a null or empty URL the placeholder is set directly. Otherwise a recycled cell would
		// keep the previous item's picture.
		if(!TextUtils.isEmpty(video.appPhotoFile)) {
			ImageLoader.getInstance().displayImage(video.appPhotoFile, holder.iv_head, mOptions);
		} else {
		    holder.iv_head.setImageResource(R.drawable.img_moren_picture_small);
		}
		holder.tv_name.setText(video.name);
		
		return view;
	}
	
	@Override
	public long getHeaderId(int position) {
		// Consecutive positions that return the same groupId are placed under one header.
		return videoList.get(position).groupId;
	}
	
	/**
	 * 获得头
	 */
	@Override
	public View getHeaderView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		HeadViewHolder holder;
		if(view == null) {
			view = mInflater.inflate(R.layout.item_myclass_title,parent,false);
			holder = new HeadViewHolder();
			holder.tv_title = (TextView) view.findViewById(R.id.tv_myclass_title);
			holder.tv_more = (TextView) view.findViewById(R.id.tv_myclass_title_all);
			view.setTag(holder);
		} else {
			holder = (HeadViewHolder) view.getTag();
		}
		
		// Visibility is set in both branches, because a recycled header may still carry the other
		// state.
		if(videoList.get(position).isShow) {
			holder.tv_more.setVisibility(View.VISIBLE);
		} else {
			holder.tv_more.setVisibility(View.GONE);
		}
		
		// The position is stored on the label and re-tagged on every bind, so the click handler
		// reports this header's position, not the position from a recycled view's earlier use.
		holder.tv_more.setTag(position);
		holder.tv_title.setText(videoList.get(position).sortName);
		holder.tv_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // The tag holds an Integer; it is converted through its string form back to an
			    // int.
			    int i = Integer.valueOf(String.valueOf(v.getTag()));
				callBack.clickMore(i);
			}
		});
		
		return view;
	}
	
	static class ViewHolder {
		ImageView iv_head;
		TextView tv_name;
		
	}
	
	static class HeadViewHolder {
		TextView tv_title;
		TextView tv_more;
	}
	
	
	/**
	 * Implemented by the screen that owns the grid, to handle a "view more" request for the group
	 * at the given position.
	 */
	public interface RecommendAdapterBack {
		/**
		 * 查看更多
		 * @param position
		 */
		public void clickMore(int position);
	}

}
