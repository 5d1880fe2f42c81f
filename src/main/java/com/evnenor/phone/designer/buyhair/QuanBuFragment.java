/*
 * Shows the signed-in user's orders as a paged pull-to-refresh list and lets the user cancel,
 * confirm receipt of, or delete an order. Pages come from an HTTP POST and are parsed with Gson in
 * processData, which either replaces or extends mbillList depending on PageNo. The fragment and
 * its adapter share that one list, so the action requests and onActivityResult change it in place
 * and then ask the adapter to redraw. Each order's status number is also the row's view type,
 * which picks one of three row layouts and the action button it shows. initView must run before
 * fillData, because fillData uses the views that initView looks up.
 */
package com.evnenor.phone.designer.buyhair;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telrivio.library.utils.BaseDialogs;
import com.telrivio.library.utils.BaseDialogs.DialogClickListener;
import com.telrivio.library.utils.NetUtils;
import com.telrivio.library.utils.PageUtil;
import com.telrivio.library.utils.ToastUtils;
import com.evnenor.phone.designer.domain.BillListBean;
import com.evnenor.phone.designer.domain.BillListBean.BillListItem;
import com.evnenor.phone.designer.domain.LoginErrorBean;
import com.evnenor.phone.designer.utils.CacheUitls;
import com.evnenor.soku.acdemician.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部订单
 */
public class QuanBuFragment extends Fragment {

	/**
	 * Pull-to-refresh list of orders; the item positions it reports count its header row, so they
	 * are one higher than indexes into mbillList.
	 */
	private PullToRefreshListView ptrg_bill_all;
	private TextView tv_bill_all_no;
	private View progress;
	/**
	 * Handle of the most recent request; each new request (list, cancel, confirm or delete)
	 * replaces it.
	 */
	private HttpHandler<String> httpHandler = null;
	/**
	 * Host activity, set by the one-argument constructor or by onAttach; it serves as the context
	 * for requests, toasts, dialogs and row inflation.
	 */
	private NewBillActivity activity;
	/**
	 * Error panel with a retry button; it is shown on network failure, on a non-200 reply, or when
	 * there is no connection.
	 */
	private View bill_all_error;
	private Button btn_refresh;
	private MyBillListAdapter myBillListAdapter;
	/**
	 * Orders loaded so far, held in server order; the adapter keeps a reference to this same list,
	 * so changes made here show after updateData.
	 */
	private List<BillListItem> mbillList;
	/**
	 * Zero-based page to request next; processData treats 0 as "replace the list" and any other
	 * value as "append".
	 */
	private int PageNo = 0; // 当前页码
	/**
	 * Page size from the last successful reply, used by pull-up to work out the next page number.
	 */
	private int pageSize = 0;
	/**
	 * Total pages from the last reply; it starts at 1 so that, until a reply arrives, only page 0
	 * passes the pull-up check.
	 */
	private int totalPage = 1;
	/**
	 * Message 0 shows the "no more data" toast and ends the pull-up animation; it is posted rather
	 * than run directly, so it runs on a later pass of the main loop, after the pull-up listener
	 * has returned.
	 */
	private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
            	ToastUtils.showShort(activity, "暂无更多数据");
            	ptrg_bill_all.onRefreshComplete();
            	break;
            default:
            	break;
            }
        }
	};

	/**
	 * No-argument constructor, used when the system recreates the fragment; activity is then set
	 * in onAttach.
	 */
	public QuanBuFragment() {

	}

	/**
	 * Takes the host activity directly and casts it to NewBillActivity, so passing any other
	 * activity type throws ClassCastException; the lint warning about non-default fragment
	 * constructors is suppressed.
	 */
	@SuppressLint("ValidFragment")
	public QuanBuFragment(Activity activity) {
		this.activity = (NewBillActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.jf_fragment_quanbu, container,
				false);
		// Views must be looked up before fillData, which sets the adapter and shows the progress
		// view.
		initView(view);
		fillData();
		return view;
	}

	@Override
	public void onResume() {
		// Each time the fragment resumes, it reloads from page 0, so a successful reply replaces
		// the whole list. When returning from the detail screen, onActivityResult runs before this
		// method, so its local edit is soon replaced by fresh server data.
		super.onResume();
		if (progress != null) {
			progress.setVisibility(View.VISIBLE);
		}
		PageNo = 0;
		getDataFromNet();
	}

	/**
	 * Creates the shared list only once, so a recreated view keeps any orders already loaded, then
	 * binds a new adapter to that list and starts the first page request.
	 */
	private void fillData() {
		PageNo = 0;
		if (mbillList == null) {
			mbillList = new ArrayList<BillListItem>();
		}

		myBillListAdapter = new MyBillListAdapter(mbillList);
		ptrg_bill_all.setAdapter(myBillListAdapter);
		progress.setVisibility(View.VISIBLE);
		getDataFromNet();

	}

	private void initView(View view) {
		PageNo = 0;
		ptrg_bill_all = (PullToRefreshListView) view
				.findViewById(R.id.ptrg_bill_all);
		tv_bill_all_no = (TextView) view.findViewById(R.id.tv_bill_all_no);
		bill_all_error = view.findViewById(R.id.bill_all_error);
		btn_refresh = (Button) bill_all_error.findViewById(R.id.btn_refresh);
		progress = view.findViewById(R.id.progress);
		// Pull-down reloads from the first page; pull-up asks for the page after the rows already
		// held.
		ptrg_bill_all.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Resetting to 0 makes processData clear the list before it adds the reply, so
				// pull-down replaces rows instead of duplicating them.
				PageNo = 0;
				getDataFromNet();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The next page comes from the row count and page size. For example, with
				// totalPage 3 the valid pages are 0 to 2; a computed PageNo of 3 is greater than
				// 2, so no request is sent and the "no more data" message is posted instead.
				PageNo = PageUtil.getPage(mbillList.size(), pageSize);
				if (PageNo > (totalPage-1)) {//如果没有更多数据
					// No request is sent on this path, so the handler must end the refresh, or the
					// pull-up indicator would stay visible.
					mHandler.sendEmptyMessage(0);
				}else {
					getDataFromNet();
				}
			}

		});

		ptrg_bill_all.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Subtracts one from the position to skip the header row; tapping the first order
				// (position 1) reads mbillList index 0. Request code 101 is matched in
				// onActivityResult.
				Intent intent = new Intent(activity, BillDetailActivity.class);
				intent.putExtra("orderId", mbillList.get(position-1).orderId);
				intent.putExtra("status", mbillList.get(position-1).getStatus());
				// The raw header-counting position is sent; onActivityResult subtracts one from
				// the returned position_back in the same way.
				intent.putExtra("position", position);
				startActivityForResult(intent, 101);
			}

		});
		
		btn_refresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retries with the current PageNo, which is not reset. The list itself becomes
				// visible again only when noData runs after a successful reply.
				bill_all_error.setVisibility(View.GONE);
				progress.setVisibility(View.VISIBLE);
				getDataFromNet();
			}
		});

	}

	@Override
	public void onAttach(Activity activity) {
		// Called on every attach, including after the system recreates the fragment through the
		// no-argument constructor, so activity is set before onCreateView uses it.
		this.activity = (NewBillActivity) activity;
		super.onAttach(activity);
	}

	private void getDataFromNet() {

		// Without a connection, no request is made and the error panel replaces both the list and
		// the empty-state text.
		if (NetUtils.hasNetwork(activity)) {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			// Fixed role and type values, plus the user id cached under "zxs_id" (an empty string
			// if nothing is cached), select which orders the server returns.
			params.addBodyParameter("role", "2");
			params.addBodyParameter("type", "1");
			params.addBodyParameter("userId", CacheUitls.getString(activity,
					"zxs_id", ""));
			// Sends the page chosen by the caller: 0 for a reload, or the value computed on
			// pull-up.
			params.addBodyParameter("pageNo", String.valueOf(PageNo));
			String orderlist_url = "http://api.orders.example/evnenor/OrderInfo/orderList";
			httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST,
					orderlist_url, params, new RequestCallBack<String>() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onFailure(HttpException error,
								String msg) {
							// On transport failure, everything but the error panel is hidden and
							// the pull animation is ended, so the user can retry with the panel's
							// button.
							progress.setVisibility(View.GONE);
							ptrg_bill_all.setVisibility(View.GONE);
							bill_all_error.setVisibility(View.VISIBLE);
							tv_bill_all_no.setVisibility(View.GONE);
							ptrg_bill_all.onRefreshComplete();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// Ends the progress view and pull animation before parsing, so they
							// stop whether or not the reply holds usable data.
							progress.setVisibility(View.GONE);
							ptrg_bill_all.onRefreshComplete();
							processData(responseInfo.result);
						}
					});

		} else {
			progress.setVisibility(View.GONE);
			bill_all_error.setVisibility(View.VISIBLE);
			ptrg_bill_all.setVisibility(View.GONE);
			tv_bill_all_no.setVisibility(View.GONE);

		}

	}

	protected void processData(String result) {
		// Parses the reply into BillListBean and stores its paging values for later pull-up checks
		// before changing the list.
		Gson gson = new Gson();
		BillListBean billListBean = gson.fromJson(result, BillListBean.class);

		// Only a 200 status with a data block counts as success; any other reply shows the error
		// panel and leaves the current list and paging values as they were.
		if (billListBean.status == 200 && billListBean.data != null) {

			pageSize = billListBean.data.pageSize;
			totalPage = billListBean.data.totalPage;

			List<BillListItem> pageItems = billListBean.data.pageItems;
			
			// Page 0 clears the old rows first. A later page appends; for example, 10 rows plus a
			// page of 10 gives 20 rows, and an empty later page only shows the "no more data"
			// toast.
			if (PageNo == 0) {
				mbillList.clear();
			}else {
				if (pageItems.size() == 0) {
					ToastUtils.showShort(activity, "暂无更多数据");
				}
			}
			
			mbillList.addAll(pageItems);

			// The same list object is passed back, so this mainly triggers notifyDataSetChanged;
			// noData then chooses between the list and the empty-state text.
			myBillListAdapter.updateData(mbillList);
			noData();

		} else {
			ptrg_bill_all.setVisibility(View.GONE);
			bill_all_error.setVisibility(View.VISIBLE);
			tv_bill_all_no.setVisibility(View.GONE);
		}

	}

	/**
	 * Exactly one of the list, the empty-state text and the error panel is left visible, depending
	 * on whether any orders are held.
	 */
	private void noData() {
		if (mbillList.size() <= 0) {
			ptrg_bill_all.setVisibility(View.GONE);
			tv_bill_all_no.setVisibility(View.VISIBLE);
			bill_all_error.setVisibility(View.GONE);
		} else {
			ptrg_bill_all.setVisibility(View.VISIBLE);
			tv_bill_all_no.setVisibility(View.GONE);
			bill_all_error.setVisibility(View.GONE);
		}

	}

	/**
	 * Posts status 4 for the order at adapter index index (no header offset), then updates that
	 * row locally on success instead of reloading.
	 */
	private void doConfirmBill(final int index, String orderId) {
		if (NetUtils.hasNetwork(activity)) {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("userId",
					CacheUitls.getString(activity, "zxs_id", ""));
			params.addBodyParameter("orderId", orderId);
			// Status 4 is the value this fragment treats as completed; the success path writes the
			// same number into the local item.
			params.addBodyParameter("status", "4");

			String setstatus_url = "https://api.orders.example/evnenor/OrderInfo/setStatus";
			httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST,
					setstatus_url, params, new RequestCallBack<String>() {
						@Override
						public void onStart() {
							progress.setVisibility(View.VISIBLE);
							super.onStart();
						}

						@Override
						public void onFailure(HttpException error,
								String msg) {
							progress.setVisibility(View.GONE);
							ToastUtils.showShort(activity, R.string.error_link);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							progress.setVisibility(View.GONE);
							Gson gson = new Gson();
							LoginErrorBean bean = gson.fromJson(
									responseInfo.result, LoginErrorBean.class);
							if (bean.status == 200) {
								ToastUtils.showShort(activity, "确认收货成功");
								// Changing the status also changes the row's view type, so on
								// redraw the row moves from the awaiting-receipt layout to the
								// layout with the delete button.
								mbillList.get(index).setStatus(4);
								myBillListAdapter.updateData(mbillList);
								if (mbillList.size() == 0) {
									tv_bill_all_no.setVisibility(View.VISIBLE);
									ptrg_bill_all.setVisibility(View.GONE);
									bill_all_error.setVisibility(View.GONE);
								}
							} else {
								ToastUtils.showShort(activity, "确认收货失败");
							}
						}
					});
		} else {
			ToastUtils.showShort(activity, R.string.no_net);
		}
	}

	/**
	 * Same flow as doConfirmBill, but it posts status 5. The cancel button that calls it is shown
	 * only for status 0 in the statuses 0 to 2 layout.
	 */
	protected void doCancelBill(final int position, String orderId) {
		if (NetUtils.hasNetwork(activity)) {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("userId",
					CacheUitls.getString(activity, "zxs_id", ""));
			params.addBodyParameter("orderId", orderId);
			params.addBodyParameter("status", "5");

			String setstatus_url = "https://api.orders.example/evnenor/OrderInfo/setStatus";
			httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST,
					setstatus_url, params, new RequestCallBack<String>() {
						@Override
						public void onStart() {
							progress.setVisibility(View.VISIBLE);
							super.onStart();
						}

						@Override
						public void onFailure(HttpException error,
								String msg) {
							progress.setVisibility(View.GONE);
							ToastUtils.showShort(activity, R.string.error_link);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							progress.setVisibility(View.GONE);
							Gson gson = new Gson();
							LoginErrorBean bean = gson.fromJson(
									responseInfo.result, LoginErrorBean.class);
							if (bean.status == 200) {
								ToastUtils.showShort(activity, "取消订单成功");
								// Status 5 switches the row to the layout used for statuses 4 to
								// 6, labelled as cancelled.
								mbillList.get(position).setStatus(5);
								myBillListAdapter.updateData(mbillList);
								if (mbillList.size() == 0) {
									tv_bill_all_no.setVisibility(View.VISIBLE);
								}
							} else if (bean.status == 400) {
								int errorcode = bean.error.errorCode;
								switch (errorcode) {
								case 1:
									ToastUtils.showShort(activity, "用户订单无效");
									break;
								case 2:
									ToastUtils.showShort(activity, "用户账号与订单不一致");
									break;
								default:
									ToastUtils.showShort(activity, "取消订单失败");
									break;
								}
							}
						}
					});
		} else {
			// Here a missing connection also hides the list and shows the error panel, not only a
			// toast as in doConfirmBill.
			ptrg_bill_all.setVisibility(View.GONE);
			bill_all_error.setVisibility(View.VISIBLE);
			ToastUtils.showShort(activity, R.string.no_net);
		}
	}

	/**
	 * Asks the server to delete the order and, on success, removes it from the shared list so the
	 * later rows move up one index.
	 */
	protected void doDeleteBill(final int position, String orderId) {
		if (NetUtils.hasNetwork(activity)) {

			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("role", "2");
			params.addBodyParameter("orderId", orderId);

			String delorder_url = "https://api.orders.example/evnenor/OrderInfo/delOrder";
			httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST,
					delorder_url, params, new RequestCallBack<String>() {
						@Override
						public void onStart() {
							progress.setVisibility(View.VISIBLE);
							super.onStart();
						}

						@Override
						public void onFailure(HttpException error,
								String msg) {
							progress.setVisibility(View.GONE);
							ToastUtils.showShort(activity, R.string.error_link);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							progress.setVisibility(View.GONE);
							Gson gson = new Gson();
							LoginErrorBean bean = gson.fromJson(
									responseInfo.result, LoginErrorBean.class);
							if (bean.status == 200) {
								ToastUtils.showShort(activity, "订单删除成功");
								// Removes by element rather than by index; the following
								// updateData rebinds every row, so the position tags on the
								// buttons match the new indexes again.
								mbillList.remove(mbillList.get(position));
								myBillListAdapter.updateData(mbillList);
								if (mbillList.size() == 0) {
									tv_bill_all_no.setVisibility(View.VISIBLE);
								}
							} else {
								ToastUtils.showShort(activity, "订单删除失败");
							}
						}
					});
		} else {
			ptrg_bill_all.setVisibility(View.GONE);
			bill_all_error.setVisibility(View.VISIBLE);
			ToastUtils.showShort(activity, R.string.no_net);
		}
	}

	/**
	 * Builds one of three row layouts for each order, chosen by its status, and attaches the
	 * action button for that status. The position is kept in each button's tag so click handlers
	 * find the right order after rows are recycled.
	 */
	public class MyBillListAdapter extends BaseAdapter {
		private List<BillListItem> billList;

		public MyBillListAdapter(List<BillListItem> billList) {
			this.billList = billList;
		}

		/**
		 * Ignores null, so the adapter never loses its list; otherwise it takes the list and
		 * redraws.
		 */
		public void updateData(List<BillListItem> billList) {
			if (billList != null) {
				this.billList = billList;
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return billList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only the holder that matches this row's view type is filled in; the other two stay
			// null.
			BillListHolder billListHolder = null;
			BillListDFHHolder billListDFHHolder = null;
			BillListDSHHolder billListDSHHolder = null;
			int type = getItemViewType(position);
			// A new row is inflated and its holder built only when there is no recycled view. The
			// ListView recycles only views of the same view type, so each reuse branch can safely
			// cast the tag to that type's holder.
			if (convertView == null) {
				switch (type) {
				// [0待处理 1待发货, 2已发货, 3待收货, 4已收货, 5取消订单, 6拒绝收货]
				case 0:
				case 1:
				case 2:
					// Statuses 0 to 2 share one layout and holder; their text shows order number,
					// deal time and deal amount.
					convertView = View.inflate(activity,
							R.layout.new_item_daihuo, null);
					billListDFHHolder = new BillListDFHHolder();
					billListDFHHolder.tv_qunabu_state = (TextView) convertView
							.findViewById(R.id.tv_qunabu_state);
					billListDFHHolder.iv_quanbu_photo = (ImageView) convertView
							.findViewById(R.id.iv_quanbu_photo);
					billListDFHHolder.tv_quanbu_ddh = (TextView) convertView
							.findViewById(R.id.tv_quanbu_ddh);
					billListDFHHolder.tv_quanbu_jine = (TextView) convertView
							.findViewById(R.id.tv_quanbu_jine);
					billListDFHHolder.tv_quanbu_time = (TextView) convertView
							.findViewById(R.id.tv_quanbu_time);
					billListDFHHolder.tv_quanbu_qxdd = (TextView) convertView
							.findViewById(R.id.tv_quanbu_qxdd);
					// The cancel button is made visible before the status check, so that only
					// statuses 1 and 2 hide it afterwards.
					billListDFHHolder.tv_quanbu_qxdd.setVisibility(View.VISIBLE);

					// The position stored here is the adapter index, with no header offset, and it
					// is read back when the button is clicked.
					billListDFHHolder.tv_quanbu_qxdd.setTag(position);

					// Shows the first product's picture if one is set; otherwise the placeholder
					// image. The placeholder also replaces any picture left from a recycled row.
					if (billList != null && billList.get(position).products != null && billList.get(position).products.size() > 0) {
						if (billList.get(position).products.get(0).listPicture != null
								&& !billList.get(position).products.get(0).listPicture
										.equals("")) {
							ImageLoader
									.getInstance()
									.displayImage(
											billList.get(position).products
													.get(0).listPicture,
											billListDFHHolder.iv_quanbu_photo);
						} else {
							billListDFHHolder.iv_quanbu_photo
									.setImageResource(R.drawable.img_moren_picture_small);

						}
					} else {
						billListDFHHolder.iv_quanbu_photo
								.setImageResource(R.drawable.img_moren_picture_small);

					}

					billListDFHHolder.tv_quanbu_ddh.setText("订单号:"
							+ billList.get(position).orderId);
					billListDFHHolder.tv_quanbu_time.setText("成交时间:"
							+ billList.get(position).orderDate);
					billListDFHHolder.tv_quanbu_jine.setText("成交金额:"
							+ billList.get(position).productPriceSum);
					// Sets the status label for 0, 1 and 2; cancellation is offered only while
					// status is 0.
					if (billList.get(position).status == 0) {
						billListDFHHolder.tv_qunabu_state.setText("等待处理");
					} else if (billList.get(position).status == 1) {
						billListDFHHolder.tv_qunabu_state.setText("正在配货");
						billListDFHHolder.tv_quanbu_qxdd.setVisibility(View.GONE);
					} else if (billList.get(position).status == 2) {
						billListDFHHolder.tv_qunabu_state.setText("已配货");
						billListDFHHolder.tv_quanbu_qxdd.setVisibility(View.GONE);
					} else {
						billListDFHHolder.tv_qunabu_state.setText("状态错误");
					}

					billListDFHHolder.tv_quanbu_qxdd
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// Reads the index from the tag at click time, not from the
									// captured position, so a confirmed dialog acts on the row's
									// current index.
									final int index = (Integer) v.getTag();
									BaseDialogs
											.showTwoBtnDialog(
													activity,
													"确认取消该订单？",
													"",
													new DialogClickListener() {

														@Override
														public void confirm() {
															doCancelBill(
																	index,
																	billList.get(
																			index).orderId);
														}

														@Override
														public void cancel() {

														}
													});
								}
							});

					convertView.setTag(billListDFHHolder);

					break;
				// 待收货
				case 3:
					// Status 3 uses the same layout file as statuses 0 to 2 but a different
					// holder. It shows the logistics and confirm-receipt buttons.
					convertView = View.inflate(activity,
							R.layout.new_item_daihuo, null);
					billListDSHHolder = new BillListDSHHolder();
					billListDSHHolder.tv_qunabu_state = (TextView) convertView
							.findViewById(R.id.tv_qunabu_state);
					billListDSHHolder.iv_quanbu_photo = (ImageView) convertView
							.findViewById(R.id.iv_quanbu_photo);
					billListDSHHolder.tv_quanbu_ddh = (TextView) convertView
							.findViewById(R.id.tv_quanbu_ddh);
					billListDSHHolder.tv_quanbu_jine = (TextView) convertView
							.findViewById(R.id.tv_quanbu_jine);
					billListDSHHolder.tv_quanbu_time = (TextView) convertView
							.findViewById(R.id.tv_quanbu_time);
					billListDSHHolder.tv_quanbu_ckwl = (TextView) convertView
							.findViewById(R.id.tv_quanbu_ckwl);

					billListDSHHolder.tv_quanbu_qrsh = (TextView) convertView
							.findViewById(R.id.tv_quanbu_qrsh);

					billListDSHHolder.tv_quanbu_ckwl.setVisibility(View.VISIBLE);
					billListDSHHolder.tv_quanbu_qrsh.setVisibility(View.VISIBLE);

					billListDSHHolder.tv_quanbu_ckwl.setTag(position);
					billListDSHHolder.tv_quanbu_qrsh.setTag(position);

					if (billList != null && billList.get(position).products != null && billList.get(position).products.size() > 0) {
						if (billList.get(position).products.get(0).listPicture != null
								&& !billList.get(position).products.get(0).listPicture
										.equals("")) {
							ImageLoader
									.getInstance()
									.displayImage(
											billList.get(position).products
													.get(0).listPicture,
											billListDSHHolder.iv_quanbu_photo);
						} else {
							billListDSHHolder.iv_quanbu_photo
									.setImageResource(R.drawable.img_moren_picture_small);

						}
					} else {
						billListDSHHolder.iv_quanbu_photo
								.setImageResource(R.drawable.img_moren_picture_small);

					}

					// In this layout the text views show different fields: the first shows the
					// first product's name (or an error label if there are no products), the next
					// shows the order number, and the last shows the amount.
					billListDSHHolder.tv_quanbu_ddh
							.setText(billList.get(position).products != null && billList.get(position).products.size() > 0
									? billList.get(position).products.get(0).productName : "数据错误");
					billListDSHHolder.tv_quanbu_jine.setText("订单号："
							+ billList.get(position).orderId);
					billListDSHHolder.tv_quanbu_time.setText("金额：￥"
							+ billList.get(position).productPriceSum);

					// The logistics button only shows a toast; it sends no request.
					billListDSHHolder.tv_quanbu_ckwl
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									ToastUtils.showShort(activity, "物流");
								}
							});

					billListDSHHolder.tv_quanbu_qrsh
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// After the dialog is confirmed, doConfirmBill runs with the
									// tagged index and that row's order id.
									final int index = (Integer) v.getTag();
									BaseDialogs
											.showTwoBtnDialog(
													activity,
													"确认收货？",
													"",
													new DialogClickListener() {

														@Override
														public void confirm() {
															doConfirmBill(
																	index,
																	billList.get(
																			index).orderId);
														}

														@Override
														public void cancel() {

														}
													});
								}
							});

					convertView.setTag(billListDSHHolder);

					break;
				case 4:
				case 5:
				case 6:
					// Statuses 4 to 6 use a separate layout with product name, total price, total
					// quantity and a delete button.
					convertView = View.inflate(activity,
							R.layout.new_item_quanbu, null);
					billListHolder = new BillListHolder();
					billListHolder.tv_qunabu_state = (TextView) convertView
							.findViewById(R.id.tv_qunabu_state);
					billListHolder.tv_quanbu_name = (TextView) convertView
							.findViewById(R.id.tv_quanbu_name);
					billListHolder.tv_quanbu_price = (TextView) convertView
							.findViewById(R.id.tv_quanbu_price);
					billListHolder.tv_quanbu_number = (TextView) convertView
							.findViewById(R.id.tv_quanbu_number);
					billListHolder.iv_quanbu_delete = (ImageView) convertView
							.findViewById(R.id.iv_quanbu_delete);
					billListHolder.iv_quanbu_photo = (ImageView) convertView
							.findViewById(R.id.iv_quanbu_photo);

					// The delete button carries the adapter index, which doDeleteBill later uses
					// to remove the matching element.
					billListHolder.iv_quanbu_delete.setTag(position);

					if (billList != null && billList.get(position).products != null && billList.get(position).products.size() > 0) {
						if (billList.get(position).products.get(0).listPicture != null
								&& !billList.get(position).products.get(0).listPicture
										.equals("")) {
							ImageLoader
									.getInstance()
									.displayImage(
											billList.get(position).products
													.get(0).listPicture,
											billListHolder.iv_quanbu_photo);
						} else {
							billListHolder.iv_quanbu_photo
									.setImageResource(R.drawable.img_moren_picture_small);

						}
					} else {
						billListHolder.iv_quanbu_photo
								.setImageResource(R.drawable.img_moren_picture_small);

					}

					// Falls back to the error label when there are no products or when the first
					// product's name is null or empty.
					if (billList != null && billList.get(position).products != null && billList.get(position).products.size() > 0) {
						if (billList.get(position).products.get(0).productName != null
								&& !billList.get(position).products.get(0).productName
										.equals("")) {
							billListHolder.tv_quanbu_name
									.setText(billList.get(position).products
											.get(0).productName);
						} else {
							billListHolder.tv_quanbu_name.setText("数据错误");
						}
					} else {
						billListHolder.tv_quanbu_name.setText("数据错误");
					}

					billListHolder.tv_quanbu_price.setText("￥ "
							+ billList.get(position).productPriceSum);
					billListHolder.tv_quanbu_number.setText("x "
							+ billList.get(position).productAmountSum);

					// Sets the label for completed (4), cancelled (5) or refused (6); any other
					// value gets the error label.
					if (billList.get(position).status == 4) {
						billListHolder.tv_qunabu_state.setText("订单完成");
					} else if (billList.get(position).status == 5) {
						billListHolder.tv_qunabu_state.setText("订单取消");
					} else if (billList.get(position).status == 6) {
						billListHolder.tv_qunabu_state.setText("买家拒收");
					} else {
						billListHolder.tv_qunabu_state.setText("状态错误");
					}

					billListHolder.iv_quanbu_delete
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									final int index = (Integer) v.getTag();
									BaseDialogs
											.showTwoBtnDialog(
													activity,
													"确认删除该订单？",
													"",
													new DialogClickListener() {

														@Override
														public void confirm() {
															doDeleteBill(
																	index,
																	billList.get(
																			index).orderId);
														}

														@Override
														public void cancel() {

														}
													});
								}
							});

					convertView.setTag(billListHolder);

					break;
				}
			} else {
				switch (type) {
				// [0待处理 1待发货, 2已发货, 3待收货, 4已收货, 5取消订单, 6拒绝收货]
				case 0:
				case 1:
				case 2:
					// The view was recycled from a row of the same type, so its holder already
					// exists; only the data and the tag need to change. The cancel button is made
					// visible again, undoing a GONE left by an earlier status 1 or 2 row.
					billListDFHHolder = (BillListDFHHolder) convertView
							.getTag();
					billListDFHHolder.tv_quanbu_qxdd.setVisibility(View.VISIBLE);

					// Listeners are attached again on every bind, replacing the old ones; each
					// reads the current tag.
					billListDFHHolder.tv_quanbu_qxdd.setTag(position);
					if (billList != null && billList.get(position).products != null && billList.get(position).products.size() > 0) {
						if (billList.get(position).products.get(0).listPicture != null
								&& !billList.get(position).products.get(0).listPicture
										.equals("")) {
							ImageLoader
									.getInstance()
									.displayImage(
											billList.get(position).products
													.get(0).listPicture,
											billListDFHHolder.iv_quanbu_photo);
						} else {
							billListDFHHolder.iv_quanbu_photo
									.setImageResource(R.drawable.img_moren_picture_small);

						}
					} else {
						billListDFHHolder.iv_quanbu_photo
								.setImageResource(R.drawable.img_moren_picture_small);

					}

					billListDFHHolder.tv_quanbu_ddh.setText("订单号:"
							+ billList.get(position).orderId);
					billListDFHHolder.tv_quanbu_time.setText("成交时间:"
							+ billList.get(position).orderDate);
					billListDFHHolder.tv_quanbu_jine.setText("成交金额:"
							+ billList.get(position).productPriceSum);
					if (billList.get(position).status == 0) {
						billListDFHHolder.tv_qunabu_state.setText("等待处理");
					} else if (billList.get(position).status == 1) {
						billListDFHHolder.tv_qunabu_state.setText("正在配货");
						billListDFHHolder.tv_quanbu_qxdd.setVisibility(View.GONE);
					} else if (billList.get(position).status == 2) {
						billListDFHHolder.tv_qunabu_state.setText("已配货");
						billListDFHHolder.tv_quanbu_qxdd.setVisibility(View.GONE);
					} else {
						billListDFHHolder.tv_qunabu_state.setText("状态错误");
					}

					billListDFHHolder.tv_quanbu_qxdd
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									final int index = (Integer) v.getTag();
									BaseDialogs
											.showTwoBtnDialog(
													activity,
													"确认取消该订单？",
													"",
													new DialogClickListener() {

														@Override
														public void confirm() {
															doCancelBill(
																	index,
																	billList.get(
																			index).orderId);
														}

														@Override
														public void cancel() {

														}
													});
								}
							});

					break;
				// 待收货
				case 3:
					billListDSHHolder = (BillListDSHHolder) convertView
							.getTag();
					billListDSHHolder.tv_quanbu_ckwl.setVisibility(View.VISIBLE);
					billListDSHHolder.tv_quanbu_qrsh.setVisibility(View.VISIBLE);

					billListDSHHolder.tv_quanbu_ckwl.setTag(position);
					billListDSHHolder.tv_quanbu_qrsh.setTag(position);

					if (billList != null && billList.get(position).products != null && billList.get(position).products.size() > 0) {
						if (billList.get(position).products.get(0).listPicture != null
								&& !billList.get(position).products.get(0).listPicture
										.equals("")) {
							ImageLoader
									.getInstance()
									.displayImage(
											billList.get(position).products
													.get(0).listPicture,
											billListDSHHolder.iv_quanbu_photo);
						} else {
							billListDSHHolder.iv_quanbu_photo
									.setImageResource(R.drawable.img_moren_picture_small);

						}
					} else {
						billListDSHHolder.iv_quanbu_photo
								.setImageResource(R.drawable.img_moren_picture_small);

					}

					billListDSHHolder.tv_quanbu_ddh
							.setText(billList.get(position).products != null && billList.get(position).products.size() > 0
									? billList.get(position).products.get(0).productName : "数据错误");
					billListDSHHolder.tv_quanbu_jine.setText("订单号："
							+ billList.get(position).orderId);
					billListDSHHolder.tv_quanbu_time.setText("金额：￥"
							+ billList.get(position).productPriceSum);

					billListDSHHolder.tv_quanbu_ckwl
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									ToastUtils.showShort(activity, "物流");
								}
							});

					billListDSHHolder.tv_quanbu_qrsh
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									final int index = (Integer) v.getTag();
									BaseDialogs
											.showTwoBtnDialog(
													activity,
													"确认收货？",
													"",
													new DialogClickListener() {

														@Override
														public void confirm() {
															doConfirmBill(
																	index,
																	billList.get(
																			index).orderId);
														}

														@Override
														public void cancel() {

														}
													});
								}
							});

					break;
				case 4:
				case 5:
				case 6:
					// Rebinds a recycled row for statuses 4 to 6 the same way as a new one, but
					// without inflating or setting the holder tag.
					billListHolder = (BillListHolder) convertView.getTag();
					billListHolder.iv_quanbu_delete.setTag(position);

					if (billList != null && billList.get(position).products != null && billList.get(position).products.size() > 0) {
						if (billList.get(position).products.get(0).listPicture != null
								&& !billList.get(position).products.get(0).listPicture
										.equals("")) {
							ImageLoader
									.getInstance()
									.displayImage(
											billList.get(position).products
													.get(0).listPicture,
											billListHolder.iv_quanbu_photo);
						} else {
							billListHolder.iv_quanbu_photo
									.setImageResource(R.drawable.img_moren_picture_small);

						}
					} else {
						billListHolder.iv_quanbu_photo
								.setImageResource(R.drawable.img_moren_picture_small);

					}

					if (billList != null && billList.get(position).products != null && billList.get(position).products.size() > 0) {
						if (billList.get(position).products.get(0).productName != null
								&& !billList.get(position).products.get(0).productName
										.equals("")) {
							billListHolder.tv_quanbu_name
									.setText(billList.get(position).products
											.get(0).productName);
						} else {
							billListHolder.tv_quanbu_name.setText("数据错误");
						}
					} else {
						billListHolder.tv_quanbu_name.setText("数据错误");
					}

					billListHolder.tv_quanbu_price.setText("￥ "
							+ billList.get(position).productPriceSum);
					billListHolder.tv_quanbu_number.setText("x "
							+ billList.get(position).productAmountSum);

					if (billList.get(position).status == 4) {
						billListHolder.tv_qunabu_state.setText("订单完成");
					} else if (billList.get(position).status == 5) {
						billListHolder.tv_qunabu_state.setText("订单取消");
					} else if (billList.get(position).status == 6) {
						billListHolder.tv_qunabu_state.setText("买家拒收");
					} else {
						billListHolder.tv_qunabu_state.setText("状态错误");
					}

					billListHolder.iv_quanbu_delete
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									final int index = (Integer) v.getTag();
									BaseDialogs
											.showTwoBtnDialog(
													activity,
													"确认删除该订单？",
													"",
													new DialogClickListener() {

														@Override
														public void confirm() {
															doDeleteBill(
																	index,
																	billList.get(
																			index).orderId);
														}

														@Override
														public void cancel() {

														}
													});
								}
							});

					break;
				}
			}

			return convertView;
		}

		/**
		 * The order status is the view type itself, so it must stay between 0 and
		 * getViewTypeCount() - 1, which the ListView requires of view types.
		 */
		@Override
		public int getItemViewType(int position) {
			return billList.get(position).status;
		}

		/**
		 * Allows view types 0 to 8, which covers statuses 0 to 6.
		 */
		@Override
		public int getViewTypeCount() {
			return 9;
		}

	}

	/**
	 * View holder for rows with status 4 to 6 (new_item_quanbu layout), including the delete
	 * button.
	 */
	class BillListHolder {
		TextView tv_qunabu_state;
		ImageView iv_quanbu_photo, iv_quanbu_delete;
		TextView tv_quanbu_name, tv_quanbu_price, tv_quanbu_number;

	}

	/**
	 * View holder for rows with status 0 to 2, including the cancel button.
	 */
	class BillListDFHHolder {
		TextView tv_qunabu_state;
		ImageView iv_quanbu_photo;
		TextView tv_quanbu_ddh, tv_quanbu_jine, tv_quanbu_time, tv_quanbu_qxdd;

	}

	/**
	 * View holder for rows with status 3, including the logistics and confirm-receipt buttons.
	 */
	class BillListDSHHolder {
		TextView tv_qunabu_state;
		ImageView iv_quanbu_photo;
		TextView tv_quanbu_ddh, tv_quanbu_jine, tv_quanbu_time, tv_quanbu_ckwl,
				tv_quanbu_qrsh;

	}

	/**
	 * Handles results from the detail screen started with request code 101: result 102 marks the
	 * order cancelled, and result 103 removes it. position_back is the header-counting position
	 * sent earlier, so one is subtracted.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 101 && resultCode == 102 && data != null) {
			int position_back = data.getExtras().getInt("position_back");
			// The detail screen cancelled the order, so its local status becomes 5 and its row
			// switches to the layout used for statuses 4 to 6.
			mbillList.get(position_back - 1).setStatus(5);
			myBillListAdapter.updateData(mbillList);

		}
		if (requestCode == 101 && resultCode == 103 && data != null) {
			int position_back = data.getExtras().getInt("position_back");
			// The detail screen deleted the order, so it is removed locally; if none are left, the
			// empty-state text is shown.
			mbillList.remove(mbillList.get(position_back - 1));
			myBillListAdapter.updateData(mbillList);

			if (mbillList.size() == 0) {
				tv_bill_all_no.setVisibility(View.VISIBLE);
			}

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

}
