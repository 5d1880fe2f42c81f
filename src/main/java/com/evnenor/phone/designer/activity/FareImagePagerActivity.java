/*
 * Shows a list of image URLs as swipeable full-screen pages, starting at a given index, with a
 * position indicator. The URL array from image_urls backs both the pager adapter and the indicator
 * text, so both use the same total. Each page is an ImageView created on demand, loaded
 * asynchronously by the image loader and removed when the pager destroys it. Tapping any image
 * closes the screen.
 */
package com.evnenor.phone.designer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnenor.phone.designer.application.MyApplication;
import com.evnenor.soku.acdemician.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

/**
 * 大图浏览: 价格图、商品图、评价图; 点击图片关闭
 */
public class FareImagePagerActivity extends Activity {
	private ViewPager vp_fare_image;
	private TextView tv_fare_indicator;
	private String[] urls;
	private DisplayImageOptions mOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fare_image_pager);
		MyApplication.getInstance().addActivity(this);
		urls = getIntent().getStringArrayExtra("image_urls");
		// A missing array becomes empty, so getCount and the indicator still work and the pager
		// shows no pages.
		if (urls == null) {
			urls = new String[0];
		}
		int index = getIntent().getIntExtra("image_index", 0);
		mOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.img_moren_picture_big)
				.showImageOnLoading(R.drawable.img_moren_picture_big)
				.showImageOnFail(R.drawable.img_moren_picture_big_shibai)
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

		vp_fare_image = (ViewPager) findViewById(R.id.vp_fare_image);
		tv_fare_indicator = (TextView) findViewById(R.id.tv_fare_indicator);
		vp_fare_image.setAdapter(new FarePagerAdapter());
		vp_fare_image.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		vp_fare_image.setCurrentItem(index);
		// The first indicator is read from the pager's current item after setCurrentItem. With 3
		// URLs and index 1, it shows position 2 of 3.
		showIndicator(vp_fare_image.getCurrentItem());
	}

	private void showIndicator(int position) {
		// Positions are zero-based, so one is added before formatting with the total count.
		tv_fare_indicator.setText(getString(R.string.viewpager_indicator, position + 1, urls.length));
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private class FarePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its own ImageView, which is what instantiateItem returns.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(FareImagePagerActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Empty URLs and loads in progress show the default placeholder; failed loads show the
			// failure image set in mOptions.
			ImageLoader.getInstance().displayImage(urls[position], imageView, mOptions);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing the view pairs with addView in instantiateItem, so the container holds only
			// the pages the pager keeps alive.
			container.removeView((View) object);
		}
	}
}
