/*
 * Shows a paged pull-to-refresh list of orders and lets the user cancel some of them.
 * getDataFromNet posts the current PageNo to the order-list endpoint, and processData parses the
 * reply with Gson. On page 0 the reply replaces the shared mbillList, and on later pages it is
 * appended. After that, the adapter and noData switch between the list, the empty-state text and
 * the error panel. Pull-down, the refresh button and onResume reload the data, and pull-up asks
 * for the next page. A cancel confirmed in a row's dialog goes through doCancelBill, which removes
 * the row on success.
 */
package com.evnenor.phone.designer.buyhair;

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
 * 待发货
 */
public class DaiFaHuoFragment extends Fragment {
	private PullToRefreshListView ptrg_bill_all_DFH;
	private View bill_all_error;
	private TextView tv_bill_all_no;
	private Button btn_refresh;
	private View progress;
	private HttpHandler<String> httpHandler = null;
	private List<BillListItem> mbillList;
	private MyBillListDHFAdapter myBillListDHFAdapter;
	/**
	 * Zero-based page number sent as pageNo. It is reset to 0 for any full reload, and processData
	 * reads it to decide between clearing and appending.
	 */
	private int PageNo = 0;
	/**
	 * Page size from the last successful response. Pull-up passes it with the list length to
	 * PageUtil.getPage to compute the next page.
	 */
	private int pageSize = 0;
	/**
	 * Starts at 1, so only page 0 counts as in range until a response supplies the server's total.
	 */
	private int totalPage = 1;
	/**
	 * Caches the row views of one inflated item so recycled rows skip findViewById.
	 */
	class BillListDFHHolder {
		TextView tv_quanbu_ddh;// 订单号
		TextView tv_qunabu_state;// 订单状态
		TextView tv_quanbu_time;// 成交时间
		TextView tv_quanbu_jine;// 成交金额
		TextView tv_quanbu_qxdd;
		ImageView iv_quanbu_photo;
	}

	/**
	 * Message 0 runs the "no more data" toast and ends the pull-up indicator in a later
	 * main-thread turn, not inside the refresh listener callback.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				ToastUtils.showShort(activity, "暂无更多数据");
				ptrg_bill_all_DFH.onRefreshComplete();
			}
		}
	};
	/**
	 * Set by the one-argument constructor or by onAttach. The cast means the host must be a
	 * NewBillActivity, or a ClassCastException is thrown.
	 */
	private NewBillActivity activity;

	public DaiFaHuoFragment() {
	}

	public DaiFaHuoFragment(Activity activity) {
		this.activity = (NewBillActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.jf_fragment_quanbu, container, false);
		initView(view);
		fillData();
		return view;
	}

	/**
	 * The adapter is built over mbillList itself, so later changes to that list show up after
	 * notifyDataSetChanged.
	 */
	private void fillData() {
		PageNo = 0;
		if (mbillList == null) {
			mbillList = new ArrayList<BillListItem>();
		}
		myBillListDHFAdapter = new MyBillListDHFAdapter(mbillList);
		ptrg_bill_all_DFH.setAdapter(myBillListDHFAdapter);
		progress.setVisibility(View.VISIBLE);
		getDataFromNet();
	}

	private void initView(View view) {
		ptrg_bill_all_DFH = (PullToRefreshListView) view.findViewById(R.id.ptrg_bill_all);
		tv_bill_all_no = (TextView) view.findViewById(R.id.tv_bill_all_no);
		bill_all_error = view.findViewById(R.id.bill_all_error);
		btn_refresh = (Button) bill_all_error.findViewById(R.id.btn_refresh);
		progress = view.findViewById(R.id.progress);
		ptrg_bill_all_DFH.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				PageNo = 0;
				getDataFromNet();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Example: with totalPage 3, pages 0 to 2 are valid. A computed page of 3 is
				// greater than 2, so only the toast is sent and no request is made.
				PageNo = PageUtil.getPage(mbillList.size(), pageSize);
				if (PageNo > (totalPage - 1)) {
					mHandler.sendEmptyMessage(0);
				} else {
					getDataFromNet();
				}
			}
		});
		ptrg_bill_all_DFH.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(activity, BillDetailActivity.class);
				// Subtracts one because the pull-to-refresh list counts its header row in the
				// click position. Without this, the tap would open the next order down.
				intent.putExtra("orderId", mbillList.get(position - 1).orderId);
				activity.startActivity(intent);
			}
		});
		btn_refresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retries with the current PageNo, so after a failed pull-up it asks for the same
				// page again.
				bill_all_error.setVisibility(View.GONE);
				progress.setVisibility(View.VISIBLE);
				getDataFromNet();
			}
		});

	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = (NewBillActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		// Shows the progress view only once the layout has been inflated. The first onResume also
		// comes after onCreateView's own request.
		System.out.println("onresume================");
		if (progress != null) {
			progress.setVisibility(View.VISIBLE);
		}
		// Each resume reloads from page 0 and shows the progress view if the layout exists.
		PageNo = 0;
		getDataFromNet();
		super.onResume();
	}

	private void getDataFromNet() {
		if (NetUtils.hasNetwork(activity)) {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("role", "2");
			params.addBodyParameter("type", "2");
			// The user id comes from the cache under "zxs_id". It falls back to an empty string
			// when nothing is stored.
			params.addBodyParameter("userId", CacheUitls.getString(activity, "zxs_id", ""));
			params.addBodyParameter("pageNo", String.valueOf(PageNo));
			String orderlist_url = "https://api.orders.example/evnenor/OrderInfo/orderList";
			httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, orderlist_url, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
							progress.setVisibility(View.GONE);
							ptrg_bill_all_DFH.onRefreshComplete();
							ptrg_bill_all_DFH.setVisibility(View.GONE);
							tv_bill_all_no.setVisibility(View.GONE);
							bill_all_error.setVisibility(View.VISIBLE);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							progress.setVisibility(View.GONE);
							processData(responseInfo.result);
							ptrg_bill_all_DFH.onRefreshComplete();
						}
					});
		} else {
			// With no network, no request is sent and the error panel with its refresh button is
			// shown instead.
			progress.setVisibility(View.GONE);
			ptrg_bill_all_DFH.setVisibility(View.GONE);
			tv_bill_all_no.setVisibility(View.GONE);
			bill_all_error.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Parses the reply. Only status 200 with a non-null data block updates the list, and any other
	 * reply shows the error panel.
	 */
	protected void processData(String result) {
		Gson gson = new Gson();
		BillListBean billListBean = gson.fromJson(result, BillListBean.class);
		if (billListBean.status == 200 && billListBean.data != null) {
			// Both paging values are overwritten on every success and are then used by the next
			// pull-up.
			pageSize = billListBean.data.pageSize;
			totalPage = billListBean.data.totalPage;
			List<BillListItem> pageItems = billListBean.data.pageItems;
			// Page 0 replaces the rows and later pages append. An empty later page leaves the list
			// as it was and only shows the toast.
			if (PageNo == 0) {
				mbillList.clear();
			} else if (pageItems.size() == 0) {
				ToastUtils.showShort(activity, "暂无更多数据");
			}
			mbillList.addAll(pageItems);
			myBillListDHFAdapter.updateData(mbillList);
			noData();
		} else {
			ptrg_bill_all_DFH.setVisibility(View.GONE);
			bill_all_error.setVisibility(View.VISIBLE);
			tv_bill_all_no.setVisibility(View.GONE);
		}
	}

	/**
	 * Chooses the visible panel from the row count alone: empty shows the no-data text, otherwise
	 * the list.
	 */
	private void noData() {
		// 待发货无数据
		if (mbillList.size() <= 0) {
			ptrg_bill_all_DFH.setVisibility(View.GONE);
			tv_bill_all_no.setVisibility(View.VISIBLE);
			bill_all_error.setVisibility(View.GONE);
		} else {
			ptrg_bill_all_DFH.setVisibility(View.VISIBLE);
			tv_bill_all_no.setVisibility(View.GONE);
			bill_all_error.setVisibility(View.GONE);
		}
	}

	public class MyBillListDHFAdapter extends BaseAdapter {
		private List<BillListItem> billList;

		public MyBillListDHFAdapter(List<BillListItem> billList) {
			this.billList = billList;
		}

		/**
		 * A null argument is ignored. Callers pass mbillList itself, so this mostly just triggers
		 * notifyDataSetChanged.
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BillListDFHHolder billListDFHHolder = null;
			if (convertView == null) {
				convertView = View.inflate(activity, R.layout.new_item_daihuo, null);
				billListDFHHolder = new BillListDFHHolder();
				billListDFHHolder.tv_qunabu_state = (TextView) convertView.findViewById(R.id.tv_qunabu_state);
				billListDFHHolder.iv_quanbu_photo = (ImageView) convertView.findViewById(R.id.iv_quanbu_photo);
				billListDFHHolder.tv_quanbu_ddh = (TextView) convertView.findViewById(R.id.tv_quanbu_ddh);
				billListDFHHolder.tv_quanbu_jine = (TextView) convertView.findViewById(R.id.tv_quanbu_jine);
				billListDFHHolder.tv_quanbu_time = (TextView) convertView.findViewById(R.id.tv_quanbu_time);
				billListDFHHolder.tv_quanbu_qxdd = (TextView) convertView.findViewById(R.id.tv_quanbu_qxdd);
				convertView.setTag(billListDFHHolder);
			} else {
				billListDFHHolder = (BillListDFHHolder) convertView.getTag();
			}
			// Resets the cancel label to visible because a recycled row may have been hidden for
			// status 1 or 2.
			billListDFHHolder.tv_quanbu_qxdd.setVisibility(View.VISIBLE);
			// Stores the row position on the label so its click handler cancels the order bound
			// now, not the one from the view's first binding.
			billListDFHHolder.tv_quanbu_qxdd.setTag(position);
			// Uses the first product's listPicture when it exists and is non-empty. Otherwise it
			// sets the placeholder, which also clears an image left in a recycled row.
			if (billList != null && billList.get(position).products != null
					&& billList.get(position).products.size() > 0) {
				if (billList.get(position).products.get(0).listPicture != null
						&& !billList.get(position).products.get(0).listPicture.equals("")) {
					ImageLoader.getInstance().displayImage(billList.get(position).products.get(0).listPicture,
							billListDFHHolder.iv_quanbu_photo);
				} else {
					billListDFHHolder.iv_quanbu_photo.setImageResource(R.drawable.img_moren_picture_small);
				}
			} else {
				billListDFHHolder.iv_quanbu_photo.setImageResource(R.drawable.img_moren_picture_small);
			}
			billListDFHHolder.tv_quanbu_ddh.setText("订单号:" + billList.get(position).orderId);
			billListDFHHolder.tv_quanbu_time.setText("成交时间:" + billList.get(position).orderDate);
			billListDFHHolder.tv_quanbu_jine.setText("成交金额:" + billList.get(position).productPriceSum);
			// Status 0 and any unknown status keep the cancel label. Statuses 1 and 2 hide it.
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
			billListDFHHolder.tv_quanbu_qxdd.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					final int index = (Integer) v.getTag();
					BaseDialogs.showTwoBtnDialog(activity, "确认取消该订单？", "", new DialogClickListener() {
						@Override
						public void confirm() {
							// The index comes from the label's tag, and the order id is read from
							// billList when the dialog is confirmed.
							doCancelBill(index, billList.get(index).orderId);
						}

						@Override
						public void cancel() {
						}
					});
				}
			});
			return convertView;
		}
	}

	/**
	 * Sends the order id with status 5 to the status endpoint. On a 200 reply it removes the row
	 * at index locally instead of reloading.
	 */
	private void doCancelBill(final int index, String orderId) {
		if (NetUtils.hasNetwork(activity)) {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("userId", CacheUitls.getString(activity, "zxs_id", ""));
			params.addBodyParameter("orderId", orderId);
			params.addBodyParameter("status", "5");

			String setstatus_url = "https://api.orders.example/evnenor/OrderInfo/setStatus";
			httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, setstatus_url, params,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
							// Shows the progress view while the request is running. Both callbacks
							// hide it again.
							progress.setVisibility(View.VISIBLE);
							super.onStart();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							progress.setVisibility(View.GONE);
							ToastUtils.showShort(activity, R.string.error_link);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							progress.setVisibility(View.GONE);
							Gson gson = new Gson();
							LoginErrorBean bean = gson.fromJson(responseInfo.result, LoginErrorBean.class);
							if (bean.status == 200) {
								ToastUtils.showShort(activity, "取消订单成功");
								// Removes by looking up the element at index. This assumes the
								// list has not been reloaded or reordered since the dialog opened.
								mbillList.remove(mbillList.get(index));
								myBillListDHFAdapter.updateData(mbillList);
								// When the last row is removed, the no-data text is shown instead
								// of an empty list.
								if (mbillList.size() == 0) {
									ptrg_bill_all_DFH.setVisibility(View.GONE);
									bill_all_error.setVisibility(View.GONE);
									tv_bill_all_no.setVisibility(View.VISIBLE);
								}
							} else if (bean.status == 400) {
								int errorcode = bean.error.errorCode;
								switch (errorcode) {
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
			// With no network, the list is hidden and the error panel is shown, along with a
			// no-network toast.
			tv_bill_all_no.setVisibility(View.GONE);
			ptrg_bill_all_DFH.setVisibility(View.GONE);
			bill_all_error.setVisibility(View.VISIBLE);
			ToastUtils.showShort(activity, R.string.no_net);
		}
	}
}
