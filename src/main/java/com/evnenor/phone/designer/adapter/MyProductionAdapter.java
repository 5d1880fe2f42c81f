/*
 * Lists a designer's works. Each row shows a cover image, the number of photos, style tags, praise
 * and collect counts, and a praise icon that reflects whether the work was already praised. Taps
 * on the praise and share buttons are passed to the owner through ProductionCallBack with the row
 * position; the adapter does not change its own data. updateList swaps in a new list and redraws,
 * ignoring null.
 */
package com.evnenor.phone.designer.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnenor.phone.designer.domain.DesignerProductionItem;
import com.evnenor.soku.acdemician.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class MyProductionAdapter extends BaseAdapter {
	private Context mContext;
	private ProductionCallBack callBack;
	private List<DesignerProductionItem> pList;

	/**
	 * Both methods receive the adapter position, so the implementer looks the work up in its own
	 * list at that index.
	 */
	public interface ProductionCallBack{
		void SupportCallBack(int position);
		void ShareCallBack(int position);
	}
	
	/**
	 * 显示图片框架
	 */
	DisplayImageOptions mOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.img_moren_picture_small).showImageOnLoading(R.drawable.img_moren_picture_small)
			.showImageOnFail(R.drawable.img_moren_picture_small_shibai) // 加载失败时图片
			.cacheInMemory(true) // 设置下载的图片是子啊内存中还是硬盘中
			.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

	/**
	 * The click handlers call callBack without a null check, so a non-null callback is required.
	 */
	public MyProductionAdapter(Context mContext, List<DesignerProductionItem> pList , ProductionCallBack callBack) {
		super();
		this.mContext = mContext;
		this.pList = pList;
		this.callBack = callBack;
	}

	public void updateList(List<DesignerProductionItem> pList) {
		if(pList!= null){
			this.pList = pList;
			this.notifyDataSetChanged();
		}
		
	}

	@Override
	public int getCount() {
		return pList.size();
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
		ImageListViewHolder imageListViewHolder;

		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_image_listview, null);
			imageListViewHolder = new ImageListViewHolder();
			imageListViewHolder.iv_item_image = (ImageView) convertView.findViewById(R.id.iv_item_image);
			imageListViewHolder.tv_item_image_number = (TextView) convertView.findViewById(R.id.tv_item_image_number);
			imageListViewHolder.tv_item_image_style = (TextView) convertView.findViewById(R.id.tv_item_image_style);
			imageListViewHolder.ib_item_image_praise = (ImageView) convertView.findViewById(R.id.ib_item_image_praise);
			imageListViewHolder.ib_item_image_share = (ImageView) convertView.findViewById(R.id.ib_item_image_share);
			imageListViewHolder.tv_item_image_praise_number = (TextView) convertView.findViewById(R.id.tv_item_image_praise_number);
			imageListViewHolder.tv_item_image_share_number = (TextView) convertView.findViewById(R.id.tv_item_image_share_number);
			imageListViewHolder.tv_item_image_collect_number = (TextView) convertView.findViewById(R.id.tv_item_image_collect_number);
			convertView.setTag(imageListViewHolder);
		} else {
			imageListViewHolder = (ImageListViewHolder) convertView.getTag();
		}
		
		// Each button carries its current row position as its tag; the listeners below use the
		// captured position instead.
		imageListViewHolder.ib_item_image_praise.setTag(position);
		imageListViewHolder.ib_item_image_share.setTag(position);

		// 显示第一张图

		if (pList.get(position).mainImages == null || pList.get(position).mainImages.equals("")) {
				// An empty or null cover URL shows the placeholder without calling the image
				// loader.
				imageListViewHolder.iv_item_image.setImageResource(R.drawable.img_moren_picture_small);
		} else {
			// The cover is loaded asynchronously with the shared options: placeholder while
			// loading, failure image on error, memory and disk caching.
			ImageLoader.getInstance().displayImage(pList.get(position).mainImages, imageListViewHolder.iv_item_image, mOptions);
		}

		// 显示照片数
		imageListViewHolder.tv_item_image_number.setText(pList.get(position).workImages.split(",").length + "");
		// 风格标签
		imageListViewHolder.tv_item_image_style.setText(pList.get(position).tags);
		// 点赞数
		imageListViewHolder.tv_item_image_praise_number.setText(pList.get(position).supportNum + "");
		// 收藏数
		imageListViewHolder.tv_item_image_collect_number.setText(pList.get(position).collectNum + "");
		// 判断是否点赞了，点亮赞
		if (pList.get(position).supporStatus == 0) {
			// The photo count set above is the number of comma-separated entries in workImages, so
			// "a.jpg,b.jpg,c.jpg" gives 3 and workImages must not be null. Here supporStatus 0
			// shows the un-praised icon and any other value shows the selected icon.
			imageListViewHolder.ib_item_image_praise.setImageResource(R.drawable.icon_dianzan_heise);
		} else {
			imageListViewHolder.ib_item_image_praise.setImageResource(R.drawable.icon_dianzan_selected);
		}
		
		// 其他控件事件处理
		// 点赞响应
		imageListViewHolder.ib_item_image_praise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new listener is attached on each bind, so a recycled row reports the position
				// it now shows rather than an older one.
				callBack.SupportCallBack(position);
			}
		});
		// 分享按钮
		imageListViewHolder.ib_item_image_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Share, like praise, only notifies the owner; counts and icons change only after
				// the owner updates the list.
				callBack.ShareCallBack(position);
			}
		});

		return convertView;
	}

	class ImageListViewHolder {
		ImageView iv_item_image;
		TextView tv_item_image_number;
		TextView tv_item_image_style;
		TextView tv_item_image_praise_number;
		TextView tv_item_image_share_number;
		TextView tv_item_image_collect_number;
		ImageView ib_item_image_praise;
		ImageView ib_item_image_share;
	}
	
}
