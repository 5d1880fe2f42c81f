/*
 * Adapter for the multi-photo picker grid. Each cell loads a local image through ImageLoader and
 * shows a selected or unselected mark taken from the item's flag. The adapter only displays that
 * state: code that calls setSelected must also call notifyDataSetChanged for the marks to redraw.
 */
package com.evnenor.phone.designer.choosephoto;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evnenor.soku.acdemician.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * 图片选择的网格: 缩略图和选中标记
 */
public class ImageGridAdapter extends BaseAdapter {
	private Activity act;
	private List<ImageItem> dataList;
	/**
	 * Caches in memory only. An empty path and a failed load both show the same failure image.
	 */
	private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.img_moren_picture_small)
			.showImageForEmptyUri(R.drawable.img_moren_picture_small_shibai)
			.showImageOnFail(R.drawable.img_moren_picture_small_shibai)
			.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

	public ImageGridAdapter(Activity act, List<ImageItem> list) {
		this.act = act;
		this.dataList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero items.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(act, R.layout.item_image_grid, null);
			holder = new Holder();
			holder.iv_grid_image = (ImageView) convertView.findViewById(R.id.iv_grid_image);
			holder.iv_grid_select = (ImageView) convertView.findViewById(R.id.iv_grid_select);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ImageItem item = dataList.get(position);
		ImageLoader.getInstance().displayImage("file://" + item.getImagePath(), holder.iv_grid_image, mOptions);
		// The mark is set on every bind, so a reused cell never keeps the previous item's state.
		if (item.isSelected()) {
			holder.iv_grid_select.setImageResource(R.drawable.btn_choose_select);
		} else {
			holder.iv_grid_select.setImageResource(R.drawable.btn_choose_default);
		}
		return convertView;
	}

	class Holder {
		ImageView iv_grid_image;
		ImageView iv_grid_select;
	}
}
