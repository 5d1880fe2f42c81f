package com.telrivio.library.gallery.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telrivio.library.R;
import com.telrivio.library.activity.BaseActivity;
import com.telrivio.library.mjj.ui.MJJHomeActivity;

import java.util.ArrayList;
import java.util.List;

/** The phone's picture gallery, newest first. */
public class EleGalleryUI extends BaseActivity {
	private ImageButton btn_back;
	private GridView gv_ele_gallery;
	private TextView tv_ele_gallery_no;
	private List<String> images = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ele_gallery);
		initUI();
		bindEvent();
	}

	@Override
	protected void initUI() {
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		gv_ele_gallery = (GridView) findViewById(R.id.gv_ele_gallery);
		tv_ele_gallery_no = (TextView) findViewById(R.id.tv_ele_gallery_no);
	}

	@Override
	protected void bindEvent() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// query gives null when the media provider can't be reached.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// The query runs on the main thread during onCreate, so the screen waits for it to finish.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				images.add("file://" + cursor.getString(0));
			}
			cursor.close();
		}
		gv_ele_gallery.setAdapter(new MJJHomeActivity.PictureAdapter(this, images));
		tv_ele_gallery_no.setVisibility(images.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
