/*
 * Lists the friends from the local FriendsDao table, showing a name and photo per row, with an
 * empty-state text when there are none. The fragment and its inner adapter share the single
 * friends list. loadFriends refills that list in place and notifies the adapter, and it runs on
 * every onResume and whenever the fragment is shown again after being hidden.
 */
package com.evnenor.phone.designer.notification;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnenor.soku.acdemician.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telrivio.library.db.FriendsDao;
import com.telrivio.library.db.MUser2;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友列表：本地好友表里的联系人
 */
public class FriendListFragment2 extends Fragment {

	private ListView lv_friend_list;
	private TextView tv_friend_empty;
	/**
	 * Created once and only cleared and refilled, so the adapter, which reads this field directly,
	 * never needs a new reference.
	 */
	private List<MUser2> friends = new ArrayList<MUser2>();
	private FriendAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_friend_list, container, false);
		lv_friend_list = (ListView) view.findViewById(R.id.lv_friend_list);
		tv_friend_empty = (TextView) view.findViewById(R.id.tv_friend_empty);
		adapter = new FriendAdapter(getActivity());
		lv_friend_list.setAdapter(adapter);
		lv_friend_list.setEmptyView(tv_friend_empty);
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// 好友同步可能在列表创建之后才完成，重新显示时再读一次
		if (!hidden && adapter != null) {
			loadFriends();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 从其他页面返回时, 好友表可能已更新
		loadFriends();
	}

	private void loadFriends() {
		friends.clear();
		// Opens a new FriendsDao and queries it on the calling thread each time the page resumes
		// or reappears.
		friends.addAll(new FriendsDao(getActivity()).queryListData(0));
		adapter.notifyDataSetChanged();
	}

	private class FriendAdapter extends BaseAdapter {

		private Context mContext;

		public FriendAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return friends.size();
		}

		@Override
		public Object getItem(int position) {
			return friends.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, so ids do not follow a friend across reloads.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled. A new row is inflated once and its views are cached in a
			// ViewHolder tag; a recycled row reuses that holder.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.item_friend_list, null);
				holder = new ViewHolder();
				holder.iv_friend_photo = (ImageView) convertView.findViewById(R.id.iv_friend_photo);
				holder.tv_friend_name = (TextView) convertView.findViewById(R.id.tv_friend_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MUser2 friend = friends.get(position);
			holder.tv_friend_name.setText(friend.getName());
			// 图片为空时显示应用默认图（MyApplication 的 ImageLoader 配置）
			ImageLoader.getInstance().displayImage(friend.getPhoto(), holder.iv_friend_photo);
			return convertView;
		}
	}

	private static class ViewHolder {
		ImageView iv_friend_photo;
		TextView tv_friend_name;
	}
}
