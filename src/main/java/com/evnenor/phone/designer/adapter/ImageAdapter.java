/*
 * Adapter for a fixed array of image URLs. Each cell inflates item_evalute_image, keeps its
 * ImageView in the view's tag for reuse, and asks the shared ImageLoader to load the URL with
 * placeholders, a failure image, and memory and disk caching.
 */
package com.evnenor.phone.designer.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evnenor.soku.acdemician.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 评价中的图片缩略图
 */
public class ImageAdapter extends BaseAdapter {
	private Context mContext;
	private String[] urls;
	/**
	 * RGB_565 uses two bytes per pixel instead of four for ARGB_8888, and IN_SAMPLE_INT
	 * downsamples by an integer factor. The same placeholder covers loading and an empty URL.
	 */
	private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.img_moren_picture_small)
			.showImageOnLoading(R.drawable.img_moren_picture_small)
			.showImageOnFail(R.drawable.img_moren_picture_small_shibai)
			.cacheInMemory(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

	public ImageAdapter(Context context, String[] urls) {
		this.mContext = context;
		this.urls = urls;
	}

	@Override
	public int getCount() {
		// A null array counts as zero items.
		return urls == null ? 0 : urls.length;
	}

	@Override
	public Object getItem(int position) {
		return urls[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_evalute_image, null);
			imageView = (ImageView) convertView.findViewById(R.id.iv_evalute_image);
			// The ImageView itself is stored as the tag, so no holder class is needed.
			convertView.setTag(imageView);
		} else {
			imageView = (ImageView) convertView.getTag();
		}
		// Runs on every bind, including for reused views, so a recycled cell always gets the URL
		// for its new position.
		ImageLoader.getInstance().displayImage(urls[position], imageView, mOptions);
		return convertView;
	}
}
