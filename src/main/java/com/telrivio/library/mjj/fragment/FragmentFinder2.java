/*
 * Inflates the discover tab and makes its ll_finder_mjj row open MJJHomeActivity, the screen of
 * saved mirror pictures. The fragment keeps no state of its own, and each tap starts a new
 * activity from the hosting activity.
 */
package com.telrivio.library.mjj.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telrivio.library.R;
import com.telrivio.library.mjj.ui.MJJHomeActivity;

/** The discover tab: its entry opens 妙镜体验. */
public class FragmentFinder2 extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_finder2, container, false);
		view.findViewById(R.id.ll_finder_mjj).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), MJJHomeActivity.class));
			}
		});
		return view;
	}
}
