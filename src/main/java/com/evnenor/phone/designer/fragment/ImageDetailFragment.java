/*
 * Displays one image full-size from a URL and passes taps on it to a host callback. newInstance
 * stores the URL in the arguments Bundle and the callback in a plain field. onCreate reads the URL
 * back, and onCreateView loads it with placeholder and failure images.
 */
package com.evnenor.phone.designer.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evnenor.soku.acdemician.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 单张大图, 点击时通知宿主显示或隐藏工具栏
 */
public class ImageDetailFragment extends Fragment {
	private String mImageUrl;
	private ImageTouchCallBack callBack;

	public interface ImageTouchCallBack {
		void touch();
	}

	public static ImageDetailFragment newInstance(String imageUrl, ImageTouchCallBack callBack) {
		ImageDetailFragment f = new ImageDetailFragment();
		Bundle args = new Bundle();
		args.putString("url", imageUrl);
		f.setArguments(args);
		// The callback is not part of the arguments. A fragment that the system recreates, for
		// example after a rotation, gets a null callBack, and taps then do nothing because of the
		// null check in onClick.
		f.callBack = callBack;
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing arguments leave the URL null, which the image loader treats as an empty address
		// and shows img_moren_picture_big for.
		mImageUrl = getArguments() != null ? getArguments().getString("url") : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_image_detail, container, false);
		ImageView iv_image_detail = (ImageView) v.findViewById(R.id.iv_image_detail);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.img_moren_picture_big)
				.showImageOnLoading(R.drawable.img_moren_picture_big)
				.showImageOnFail(R.drawable.img_moren_picture_big_shibai)
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		ImageLoader.getInstance().displayImage(mImageUrl, iv_image_detail, options);
		iv_image_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callBack != null) {
					callBack.touch();
				}
			}
		});
		return v;
	}
}
