/*
 * Renders evaluations as rows with an avatar, name, date, rating, text and an optional grid of
 * attached images. A tap on a grid image opens FareImagePagerActivity with all of that
 * evaluation's image URLs and the index of the tapped one.
 */
package com.evnenor.phone.designer.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evnenor.phone.designer.activity.FareImagePagerActivity;
import com.evnenor.phone.designer.domain.MyEvaluteBean;
import com.evnenor.soku.acdemician.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * 设计师我的评价
 * 
 *
 */
public class DesignerEvaluationAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context mContext;
	private List<MyEvaluteBean.EvaluteItem> mevaluates;


	public DesignerEvaluationAdapter(Context context, List<MyEvaluteBean.EvaluteItem> evaluates) {
		inflater = LayoutInflater.from(context);
		mContext = context;
		mevaluates = evaluates;
	}

	/**
	 * 更新list数据集
	 */
	public void updateList(List<MyEvaluteBean.EvaluteItem> evaluates) {
		// A null list keeps the current one; otherwise the given list becomes the data and the
		// rows are redrawn.
		if (null != evaluates) {
			mevaluates = evaluates;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mevaluates.size();
	}

	@Override
	public Object getItem(int position) {
		return mevaluates.get(position);
	}
 

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The icon_pic drawable stands in while loading, for an empty URI and on failure; results
		// are cached in memory and on disk, and bitmaps are decoded as RGB_565 with integer
		// sample-size downsampling.
		DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_pic)
				.showImageOnLoading(R.drawable.icon_pic)
				.showImageOnFail(R.drawable.icon_pic).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_item_designer_evaluation,
					null);
			holder = new ViewHolder();
			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.rb_remark = (RatingBar) convertView.findViewById(R.id.rb_remark);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.gv_image = (GridView) convertView.findViewById(R.id.gv_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		 MyEvaluteBean.EvaluteItem evaluate  = mevaluates.get(position);
		 
		 // A null or empty photo shows the local placeholder with no request, which also replaces
		 // an avatar left over from a reused row.
		 if (evaluate.photo != null && !evaluate.photo.equals("")) {
				ImageLoader.getInstance().displayImage(evaluate.photo,
						holder.iv_head, mOptions);
			} else {
				holder.iv_head.setImageResource(R.drawable.icon_pic);
			}
		 holder.tv_name.setText(evaluate.name); 
		 // Only the first ten characters of remarkTime are shown, so it must hold at least ten.
		 holder.tv_time.setText(evaluate.remarkTime.subSequence(0	, 10));
		 holder.rb_remark.setRating(evaluate.designerRemark);
		 holder.tv_content.setText(evaluate.content); 
		 if (evaluate.images != null && !evaluate.images.equals("")) {
				holder.gv_image.setVisibility(View.VISIBLE);
				// The image string is a comma-separated list of URLs, so "a,b,c" gives three grid
				// cells.
				String[] images = evaluate.images.split(",");
				holder.gv_image.setAdapter(new ImageAdapter(mContext, images));
				// The raw string goes into the grid's tag, so the click handler reads the URLs of
				// whichever evaluation the recycled grid is showing now.
				holder.gv_image.setTag(evaluate.images);
				holder.gv_image.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						String tag = String.valueOf(parent.getTag());
						Intent intent = new Intent(mContext,
								FareImagePagerActivity.class);
						String[] urls = tag.split(",");
						intent.putExtra("image_urls", urls);
						intent.putExtra("image_index", position);
						mContext.startActivity(intent);
					}
				});
			} else {
				// Rows without images hide the grid, so a reused row does not keep showing an
				// earlier row's pictures.
				holder.gv_image.setVisibility(View.GONE);
			} 
		return convertView;
	}

	static  class ViewHolder {
		ImageView iv_head;
		TextView tv_name;
		TextView tv_time;
		RatingBar rb_remark;
		TextView tv_content;
		GridView gv_image;
	}

}
