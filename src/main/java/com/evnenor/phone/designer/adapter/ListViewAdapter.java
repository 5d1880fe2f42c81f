/*
 * Shopping-cart list adapter. getView binds each CarProductItem into a swipeable row showing the
 * select mark, photo, name, colour, price and quantity, and it forwards every tap to SwipCallback
 * with the row position. The adapter changes no data itself: the host updates its list and passes
 * it back through updateList, which redraws the rows. Rows are reused through a ViewHolder stored
 * in the view's tag.
 */
package com.evnenor.phone.designer.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnenor.phone.designer.domain.CarProductBean;
import com.evnenor.phone.designer.view.ZSwipeItem;
import com.evnenor.soku.acdemician.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * 购物车列表的适配器：选中、数量加减、输入数量、侧滑删除都交给 SwipCallback 处理
 */
public class ListViewAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Replaced wholesale by updateList. getCount, getItem and getView all read it by position.
	 */
	private List<CarProductBean.CarProductItem> mList;
	/**
	 * Receives every row action. The adapter itself holds no selection or quantity state.
	 */
	private SwipCallback mCallback;

	/**
	 * One placeholder covers loading and an empty URL, and a separate image is shown on failure.
	 * Images are cached in memory and on disk, and decoded as RGB_565 with integer downsampling.
	 */
	DisplayImageOptions mOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.img_moren_picture_small).showImageOnLoading(R.drawable.img_moren_picture_small)
			.showImageOnFail(R.drawable.img_moren_picture_small_shibai)
			.cacheInMemory(true)
			.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

	public ListViewAdapter(Context context, List<CarProductBean.CarProductItem> list, SwipCallback callback) {
		mContext = context;
		mList = list;
		mCallback = callback;
	}

	/**
	 * 更新数据源
	 */
	public void updateList(List<CarProductBean.CarProductItem> list) {
		// Stores the given reference, so later edits to that same list appear after the next
		// notifyDataSetChanged.
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.new_item_shopcar, null);
			holder = new ViewHolder();
			holder.swipe_item = (ZSwipeItem) convertView.findViewById(R.id.swipe_item);
			holder.tv_shopcar_delete = (TextView) convertView.findViewById(R.id.tv_shopcar_delete);
			holder.iv_shopcar_select = (ImageView) convertView.findViewById(R.id.iv_shopcar_select);
			holder.iv_shopcar_photo = (ImageView) convertView.findViewById(R.id.iv_shopcar_photo);
			holder.tv_shopcar_name = (TextView) convertView.findViewById(R.id.tv_shopcar_name);
			holder.tv_shopcar_color = (TextView) convertView.findViewById(R.id.tv_shopcar_color);
			holder.tv_shopcar_price = (TextView) convertView.findViewById(R.id.tv_shopcar_price);
			holder.tv_shopcar_reduce = (TextView) convertView.findViewById(R.id.tv_shopcar_reduce);
			holder.tv_shopcar_num = (TextView) convertView.findViewById(R.id.tv_shopcar_num);
			holder.tv_shopcar_add = (TextView) convertView.findViewById(R.id.tv_shopcar_add);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 复用的条目先合上
		holder.swipe_item.close();

		CarProductBean.CarProductItem item = mList.get(position);
		// A flag of 1 draws the row as selected; any other value draws it unselected.
		if (item.getFlag() == 1) {
			holder.iv_shopcar_select.setImageResource(R.drawable.new_hair_choose_select);
		} else {
			holder.iv_shopcar_select.setImageResource(R.drawable.new_hair_choose_default);
		}
		// A null or empty picture URL shows the placeholder directly without calling the loader.
		if (TextUtils.isEmpty(item.getListPicture())) {
			holder.iv_shopcar_photo.setImageResource(R.drawable.img_moren_picture_small);
		} else {
			ImageLoader.getInstance().displayImage(item.getListPicture(), holder.iv_shopcar_photo, mOptions);
		}
		holder.tv_shopcar_name.setText(item.getProductName());
		// A missing colour object shows "无" instead of a null attribute.
		if (item.productColor != null) {
			holder.tv_shopcar_color.setText("颜色分类：" + item.productColor.attrName);
		} else {
			holder.tv_shopcar_color.setText("颜色分类：无");
		}
		holder.tv_shopcar_price.setText("￥ " + item.getProductPrice());
		// Appending "" turns the int into text. Passing a bare int to setText would be treated as
		// a string resource id.
		holder.tv_shopcar_num.setText(item.getOrderAmount() + "");

		// Listeners are set again on every bind, because a reused row must report its new position
		// rather than the one captured earlier.
		holder.iv_shopcar_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.selectCallback(position);
			}
		});
		holder.tv_shopcar_reduce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.reduceCallback(position);
			}
		});
		holder.tv_shopcar_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.addCallback(position);
			}
		});
		holder.tv_shopcar_num.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.changeNumCallback(position);
			}
		});
		holder.tv_shopcar_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row's swipe item is passed along so the callback can act on the row that was
				// swiped open.
				mCallback.deleteCallback(position, holder.swipe_item);
			}
		});
		return convertView;
	}

	/**
	 * Holds the row's views, looked up once when the row is inflated.
	 */
	static class ViewHolder {
		ZSwipeItem swipe_item;
		TextView tv_shopcar_delete;
		ImageView iv_shopcar_select;
		ImageView iv_shopcar_photo;
		TextView tv_shopcar_name;
		TextView tv_shopcar_color;
		TextView tv_shopcar_price;
		TextView tv_shopcar_reduce;
		TextView tv_shopcar_num;
		TextView tv_shopcar_add;
	}

	/**
	 * 购物车条目的回调
	 */
	public interface SwipCallback {
		/**
		 * Each method receives the row's position in the current list; deleteCallback also
		 * receives that row's swipe item.
		 */
		public void selectCallback(int position);

		public void reduceCallback(int position);

		public void addCallback(int position);

		public void changeNumCallback(int position);

		public void deleteCallback(int position, ZSwipeItem swipeItem);
	}
}
