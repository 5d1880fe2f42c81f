/*
 * Binds a list of hair-shop goods to list rows, each showing the product picture, name, price,
 * stock count and a sold-out marker when stock is zero. Rows are recycled: a ViewHolder with the
 * row's child views is stored in the view tag on first inflation and reused after that. updateList
 * swaps in a new list and asks the list view to redraw; a null list is ignored.
 */
package com.evnenor.phone.designer.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnenor.phone.designer.domain.HairShopGoodBean;
import com.evnenor.soku.acdemician.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * 造型师发型-商品的适配器
 */
public class MyHairShopAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Starts empty, but the constructor replaces it with the caller's list, which getCount reads
	 * directly, so that list must not be null.
	 */
	private List<HairShopGoodBean.ShopItems> mList = new ArrayList<HairShopGoodBean.ShopItems>();

	/**
	 * Shows the same placeholder for an empty URI and while loading, and a separate image on
	 * failure. It caches in memory and on disk, and decodes with RGB_565 (2 bytes per pixel) and
	 * integer subsampling to keep bitmaps small.
	 */
	DisplayImageOptions mOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.img_moren_picture_small).showImageOnLoading(R.drawable.img_moren_picture_small)
			.showImageOnFail(R.drawable.img_moren_picture_small_shibai) // 加载失败时图片
			.cacheInMemory(true) // 设置下载的图片是子啊内存中还是硬盘中
			.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

	public MyHairShopAdapter(Context context, List<HairShopGoodBean.ShopItems> list) {
		super();
		mContext = context;
		mList = list;
	}

	public void updateList(List<HairShopGoodBean.ShopItems> list) {
		// The caller's list becomes the adapter's list as the same reference, not a copy.
		if (list != null) {
			mList = list;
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
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates and looks up child views only for a new row; a recycled row gets its holder
		// back from the tag.
		if (contentView == null) {
			contentView = View.inflate(mContext, R.layout.jf_item_hairshop2, null);
			holder = new ViewHolder();
			holder.iv_hairshop_goods_photo = (ImageView) contentView.findViewById(R.id.iv_hairshop_goods_photo);// 商品图片
			holder.iv_hairshop_nogoods = (ImageView) contentView.findViewById(R.id.iv_hairshop_nogoods);// 如果没货就要显示无货
			holder.tv_hairshop_goods_name = (TextView) contentView.findViewById(R.id.tv_hairshop_goods_name);// 商品名
			holder.tv_hairshop_goods_price = (TextView) contentView.findViewById(R.id.tv_hairshop_goods_price);// 商品价格
			holder.tv_hairshop_goods_kucun = (TextView) contentView.findViewById(R.id.tv_hairshop_goods_kucun);// 商品库存
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		// 展示商品图片，用universalImageLoader开源框架
		if (mList.get(position).listPicture == null || mList.get(position).listPicture.equals("")) {
			// A null or empty URL sets the placeholder directly instead of calling the image
			// loader.
			holder.iv_hairshop_goods_photo.setImageResource(R.drawable.img_moren_picture_small);
		} else {
			ImageLoader.getInstance().displayImage(mList.get(position).listPicture, holder.iv_hairshop_goods_photo, mOptions);
		}
		
		holder.tv_hairshop_goods_name.setText(mList.get(position).productName);
		// A price of 35 shows as "￥ 35".
		holder.tv_hairshop_goods_price.setText("￥ " + mList.get(position).productPrice);
		// 库存为0时显示售完
		if (mList.get(position).productStorage==0) {
			// Each branch sets both the marker visibility and the price color, so a recycled row
			// never keeps the previous item's sold-out state.
			holder.iv_hairshop_nogoods.setVisibility(View.VISIBLE);
			holder.tv_hairshop_goods_price.setTextColor(Color.parseColor("#504f49"));
		} else {
			holder.iv_hairshop_nogoods.setVisibility(View.GONE);
			holder.tv_hairshop_goods_price.setTextColor(Color.parseColor("#FD3057"));
		}
		// A stock of 12 shows as "库存共12件".
		holder.tv_hairshop_goods_kucun.setText("库存共" + mList.get(position).productStorage + "件");
		return contentView;
	}

	public class ViewHolder {

		ImageView iv_hairshop_goods_photo;// 商品图片
		ImageView iv_hairshop_nogoods;// 如果没货就要显示无货

		TextView tv_hairshop_goods_name;// 商品名
		TextView tv_hairshop_goods_price;// 商品价格
		TextView tv_hairshop_goods_kucun;// 商品库存

	}

}
