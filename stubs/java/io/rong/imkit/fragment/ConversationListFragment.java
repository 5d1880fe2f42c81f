// Stand-in for the RongCloud IMKit 2.x SDK (io.rong.imkit.fragment.ConversationListFragment): a plain ListView showing the adapter set on it.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import io.rong.imkit.widget.adapter.ConversationListAdapter;

public class ConversationListFragment extends Fragment {

	private ConversationListAdapter adapter;
	private Uri uri;
	private ListView listView;

	public static ConversationListFragment getInstance() {
		return new ConversationListFragment();
	}

	public void setAdapter(ConversationListAdapter adapter) {
		this.adapter = adapter;
		if (listView != null) {
			listView.setAdapter(adapter);
		}
	}

	/**
	 * Only stored here; IMKit's fragment reads the conversation types from this URI to load its
	 * list.
	 */
	public void setUri(Uri uri) {
		this.uri = uri;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listView = new ListView(getActivity());
		listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		listView.setAdapter(adapter);
		return listView;
	}
}
