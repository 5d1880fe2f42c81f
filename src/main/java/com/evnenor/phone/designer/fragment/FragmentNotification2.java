package com.evnenor.phone.designer.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnenor.phone.designer.notification.FriendListFragment2;
import com.evnenor.phone.designer.notification.utils.ConversationListAdapterEx;
import com.evnenor.soku.acdemician.R;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;

@SuppressLint("ResourceAsColor")
public class FragmentNotification2 extends Fragment implements View.OnClickListener {

	private ConversationListFragment mConversationFragment = null;
	private FriendListFragment2 friendlist = null;
	private FragmentManager fragmentManager;

	private TextView tv_notification_huihua, tv_notification_system,
			tv_notification_haoyou,tv_conversation_new_message;
	private View view_notification_huihua, view_notification_system,
			view_notification_haoyou;
	private RelativeLayout rela_notification_content;


	public RongIM.OnReceiveUnreadCountChangedListener mCountListener = new RongIM.OnReceiveUnreadCountChangedListener() {
		@Override
		public void onMessageIncreased(int count) {
			if (count == 0) {
				tv_conversation_new_message.setVisibility(View.GONE);
			} else if (count > 0 && count < 100) {
				tv_conversation_new_message.setVisibility(View.VISIBLE);
				tv_conversation_new_message.setText(count + "");
			} else {
				tv_conversation_new_message.setVisibility(View.VISIBLE);
				tv_conversation_new_message.setText("99+");
			}
		}
	};

	public RongIM.OnReceiveUnreadCountChangedListener mPublicServiceCountListener = new RongIM.OnReceiveUnreadCountChangedListener() {
		@Override
		public void onMessageIncreased(int count) {
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_notification, null);
		initView(view);
		fillData();
		return view;
	}

	private void fillData() {
		final Conversation.ConversationType[] conversationTypes = {Conversation.ConversationType.PRIVATE,
				Conversation.ConversationType.DISCUSSION,Conversation.ConversationType.GROUP,Conversation.ConversationType.SYSTEM,
				Conversation.ConversationType.PUBLIC_SERVICE,Conversation.ConversationType.APP_PUBLIC_SERVICE};
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				RongIM.getInstance().setOnReceiveUnreadCountChangedListener(mCountListener, conversationTypes);
				RongIM.getInstance().setOnReceiveUnreadCountChangedListener(mPublicServiceCountListener, Conversation.ConversationType.APP_PUBLIC_SERVICE);
			}
		}, 500);

		tv_notification_huihua.setOnClickListener(this);
		tv_notification_system.setOnClickListener(this);
		tv_notification_haoyou.setOnClickListener(this);

		setTabSelection(0);
	}

	private void setTabSelection(int index) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction); // 把当前显示的fragment隐藏
		resetTabColor(); // 将全部按钮重置为未按下状态
		switch (index) {
		case 0: //会话界面
			tv_notification_huihua.setTextColor(Color.parseColor("#ff679a"));
			view_notification_huihua
					.setBackgroundColor(Color.parseColor("#ff679a"));
			if (mConversationFragment == null) {
				ConversationListFragment listFragment = ConversationListFragment
						.getInstance();
				listFragment.setAdapter(new ConversationListAdapterEx(
						RongContext.getInstance()));

				Uri uri = Uri
						.parse("rong://"
								+ getActivity().getApplicationInfo().packageName)
						.buildUpon()
						.appendPath("conversationlist")
						.appendQueryParameter(
								Conversation.ConversationType.PRIVATE.getName(),
								"false")
						.appendQueryParameter(
								Conversation.ConversationType.GROUP.getName(),
								"false")
						.appendQueryParameter(
								Conversation.ConversationType.DISCUSSION
										.getName(), "false")
						.appendQueryParameter(
								Conversation.ConversationType.PUBLIC_SERVICE.getName(),
								"false")
						.appendQueryParameter(
								Conversation.ConversationType.APP_PUBLIC_SERVICE.getName(),
								"false")
						.appendQueryParameter(
								Conversation.ConversationType.SYSTEM.getName(),
								"false").build();

				listFragment.setUri(uri);

				mConversationFragment = listFragment;
				transaction.add(R.id.rela_notification_content,
						mConversationFragment);

			} else {
				transaction.show(mConversationFragment);
			}
			break;
		case 2: //好友界面
			tv_notification_haoyou.setTextColor(Color.parseColor("#ff679a"));
			view_notification_haoyou
					.setBackgroundColor(Color.parseColor("#ff679a"));
			if (friendlist == null) {
				friendlist = new FriendListFragment2();
				transaction.add(R.id.rela_notification_content, friendlist);
			} else {
				transaction.show(friendlist);
			}
			break;
		default:
			break;
		}
		transaction.commit();
	}

	private void resetTabColor() {

		tv_notification_huihua.setTextColor(Color.parseColor("#333333"));
		view_notification_huihua.setBackgroundColor(Color.parseColor("#dfdfdd"));

		tv_notification_system.setTextColor(Color.parseColor("#333333"));
		view_notification_system
				.setBackgroundColor(Color.parseColor("#dfdfdd"));

		tv_notification_haoyou.setTextColor(Color.parseColor("#333333"));
		view_notification_haoyou
				.setBackgroundColor(Color.parseColor("#dfdfdd"));

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// 好友列表与本页同在 Activity 的 FragmentManager 中, 切回本页时通知它重新读取
		if (friendlist != null && !friendlist.isHidden()) {
			friendlist.onHiddenChanged(hidden);
		}
	}

	// 隐藏Fragment
	private void hideFragments(FragmentTransaction transaction) {
		if (mConversationFragment != null) {
			transaction.hide(mConversationFragment);
		}
		if (friendlist != null) {
			transaction.hide(friendlist);
		}
	}

	private void initView(View view) {
		if (getActivity() != null) {
			fragmentManager = getActivity().getSupportFragmentManager();
		}

		tv_notification_huihua = (TextView) view
				.findViewById(R.id.tv_notification_huihua);
		tv_notification_system = (TextView) view
				.findViewById(R.id.tv_notification_system);
		tv_notification_haoyou = (TextView) view
				.findViewById(R.id.tv_notification_haoyou);
		view_notification_huihua = view
				.findViewById(R.id.view_notification_huihua);
		view_notification_system = view
				.findViewById(R.id.view_notification_system);
		view_notification_haoyou = view
				.findViewById(R.id.view_notification_haoyou);
		tv_conversation_new_message  = (TextView) view.findViewById(R.id.tv_conversation_new_message);
		rela_notification_content = (RelativeLayout) view.findViewById(R.id.rela_notification_content);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_notification_huihua:
			setTabSelection(0);
			break;
		case R.id.tv_notification_system:
			setTabSelection(1);
			break;
		case R.id.tv_notification_haoyou:
			setTabSelection(2);
			break;
		}

	}

}
