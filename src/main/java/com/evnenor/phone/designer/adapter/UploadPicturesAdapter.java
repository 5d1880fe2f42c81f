/*
 * Shows a list of PictureBean items, each row holding an image loaded by Universal Image Loader, a
 * key text and an expiry line. The constructor builds one DisplayImageOptions that every row
 * shares. It sets placeholders for loading, for an empty URI and for failure, turns on memory and
 * disk caching, and uses RGB_565 bitmaps with integer-factor sampling. The list starts empty, so
 * the adapter can be attached before any data arrives. updateToList later replaces that list and
 * triggers a redraw.
 */
package com.evnenor.phone.designer.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnenor.phone.designer.domain.PictureBean;
import com.evnenor.soku.acdemician.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class UploadPicturesAdapter extends BaseAdapter {

	private List<PictureBean> picturesInfos = new ArrayList<PictureBean>();
	private LayoutInflater mInflater;
	private  DisplayImageOptions mOptions;
	public UploadPicturesAdapter(Context mContext) {
		this.mInflater = LayoutInflater.from(mContext);
		// RGB_565 uses two bytes per pixel instead of four. IN_SAMPLE_INT decodes at an integer
		// subsampling factor, which keeps memory low for small row images.
		mOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.img_moren_picture_small)// 设置图片在加载期间显示的图片
		.showImageForEmptyUri(R.drawable.img_moren_picture_small_shibai)
		.showImageOnFail(R.drawable.img_moren_picture_small_shibai)
		.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.build();// 构建完成
	}
	/**
	 * 添加数据
	 */
	public void updateToList(List<PictureBean> picturesInfos){
		// A null list is ignored and the current rows stay. A non-null list is kept by reference,
		// so later outside changes appear only after another notifyDataSetChanged.
		if(picturesInfos!=null){
			this.picturesInfos = picturesInfos;
			notifyDataSetChanged();
		}
	}
	@Override
	public int getCount() {
		return picturesInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return picturesInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so ids are not stable when the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView==null){
			convertView = mInflater.inflate(R.layout.listview_item_upload_pictures, null);
			holder = new ViewHolder();
			holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
			holder.tv_key = (TextView) convertView.findViewById(R.id.tv_key);
			holder.tv_expireStatus = (TextView) convertView.findViewById(R.id.tv_expireStatus);
			holder.tv_dateTime = (TextView) convertView.findViewById(R.id.tv_dateTime);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is set on each bind because rows are recycled. The image loader binds its
		// request to the ImageView, so a reused row ends up showing this item's image.
		PictureBean picturesInfo = picturesInfos.get(position);
		//显示图片
		ImageLoader.getInstance().displayImage(picturesInfo.getMobileImg(), holder.iv_image,mOptions);
		//显示用途
		holder.tv_key.setText(picturesInfo.getKey());
		//判断是否过期,和时间
		if("0".equals(picturesInfo.getExpireStatus())){
			// Reached only when the expire status is exactly the string "0". The expired label is
			// hidden and a fixed suffix is added to the date in the highlight colour.
			holder.tv_expireStatus.setVisibility(View.GONE);
			holder.tv_dateTime.setTextColor(Color.parseColor("#61d2d6"));
			holder.tv_dateTime.setText(picturesInfo.getDateTime()+"失效");
		}else{
			// Any other status, including null, shows the expired label and the plain date in
			// grey. Each branch sets visibility, text and colour, so nothing leaks over from a
			// recycled row.
			holder.tv_expireStatus.setVisibility(View.VISIBLE);
			holder.tv_dateTime.setText(picturesInfo.getDateTime());
			holder.tv_dateTime.setTextColor(Color.parseColor("#c0c0c0"));
		}
		return convertView;
	}
	static class ViewHolder{
		ImageView iv_image;
		TextView tv_key;
		TextView tv_expireStatus;
		TextView tv_dateTime;
	}
}
