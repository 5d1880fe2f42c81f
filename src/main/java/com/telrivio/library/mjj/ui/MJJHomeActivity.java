package com.telrivio.library.mjj.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telrivio.library.R;
import com.telrivio.library.activity.BaseActivity;
import com.telrivio.library.mclass.utils.MclassConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** 妙镜体验: the pictures saved by the magic mirror in MclassConfig.IMAGE_PATH. */
public class MJJHomeActivity extends BaseActivity {
	private ImageButton btn_back;
	private TextView tv_title;
	private GridView gv_mjj_home;
	private TextView tv_mjj_home_no;
	private List<String> images = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mjj_home);
		initUI();
		bindEvent();
	}

	@Override
	protected void initUI() {
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(MclassConfig.IMAGE_TITLE);
		gv_mjj_home = (GridView) findViewById(R.id.gv_mjj_home);
		tv_mjj_home_no = (TextView) findViewById(R.id.tv_mjj_home_no);
	}

	@Override
	protected void bindEvent() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// listFiles returns null when the path is missing or is not a directory; in that case the
		// list stays empty.
		File[] files = new File(MclassConfig.IMAGE_PATH).listFiles();
		if (files != null) {
			for (File file : files) {
				// Subfolders are skipped and not searched, so only files directly in the folder
				// are listed.
				if (file.isFile()) {
					// The prefix turns the path into a URI, which is the form ImageLoader is
					// given.
					images.add("file://" + file.getAbsolutePath());
				}
			}
		}
		gv_mjj_home.setAdapter(new PictureAdapter(this, images));
		// The placeholder shows when nothing was found, including when the folder is missing.
		tv_mjj_home_no.setVisibility(images.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/** A three-column grid of pictures by address (EleGalleryUI uses it too). */
	public static class PictureAdapter extends BaseAdapter {
		private final Context context;
		private final List<String> images;

		public PictureAdapter(Context context, List<String> images) {
			this.context = context;
			this.images = images;
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView can only be one of the ImageViews this method created, so the cast
			// holds.
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new ImageView(context);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Each cell is a third of the grid's width tall, e.g. 360 px in a 1080 px wide
				// grid.
				imageView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, parent.getWidth() / 3));
			}
			// Called for new and for reused views alike, so a recycled cell switches to the
			// picture for its new position.
			ImageLoader.getInstance().displayImage(images.get(position), imageView);
			return imageView;
		}
	}
}
