/*
 * Shows a paged list of orders for the cached user and lets the user confirm receipt of each one.
 * getDataFromNet POSTs the current PageNo, and processData parses the JSON into BillListBean; page
 * 0 replaces the list and any other page appends to it. It then switches between the list, the
 * empty-text view and the error view. Pull-down reloads page 0, while pull-up derives the next
 * page from the list size and pageSize and stops once past totalPage - 1. The confirm button in
 * each row POSTs status "4" for that order after a two-button dialog and removes the row on
 * success.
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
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

import java.util.ArrayList;
import java.util.List;

public class DaiShouHuoFragment extends Fragment {
    private View progress;
    private TextView tv_bill_all_no;
    /**
     * Set by the one-argument constructor or by onAttach, and used as the Context for requests,
     * toasts, dialogs and inflation; both paths cast to NewBillActivity, so another host activity
     * throws ClassCastException.
     */
    private NewBillActivity activity;
    /**
     * The single list instance that the adapter reads; processData and doConfirmBill change it in
     * place and then notify the adapter.
     */
    private List<BillListItem> mbillList;
    private MyBillListDSHAdapter myBillListDSHAdapter;
    private PullToRefreshListView ptrg_bill_all_dsh;
    /**
     * Holds the handle of whichever request was sent most recently; each send overwrites it.
     */
    private HttpHandler<String> httpHandler = null;
    /**
     * Page number sent as "pageNo"; 0 means a full reload that replaces the list in processData
     * instead of appending.
     */
    private int PageNo = 0;
    /**
     * Stays 0 until the first successful response copies the server's page size into it, after
     * which pull-up uses it to work out the next page.
     */
    private int pageSize = 0;
    /**
     * Starts at 1, so page 0 counts as in range before any response arrives; after that the
     * server's totalPage value replaces it.
     */
    private int totalPage = 1;
    private View bill_all_error;
    private Button btn_refresh;

    /**
     * Message 0 comes from pull-up when the computed page is past the last one; besides the toast,
     * onRefreshComplete is needed here because no request is sent that would otherwise end the
     * refresh animation.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                ToastUtils.showShort(activity, "暂无更多数据");
                ptrg_bill_all_dsh.onRefreshComplete();
            }
        }
    };

    /**
     * Android recreates fragments through the no-argument constructor; activity is then filled in
     * by onAttach.
     */
    public DaiShouHuoFragment() {
    }

    public DaiShouHuoFragment(Activity activity) {
        this.activity = (NewBillActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initView has to run before fillData, because fillData uses the list view and the
        // progress view that initView looks up.
        View view = inflater.inflate(R.layout.jf_fragment_quanbu, container, false);
        initView(view);
        fillData();
        return view;
    }

    /**
     * Keeps an existing mbillList when the view is recreated, but binds a new adapter to the newly
     * inflated list view and starts a page-0 fetch with the progress view shown.
     */
    private void fillData() {
        PageNo = 0;
        if (mbillList == null) {
            mbillList = new ArrayList<BillListItem>();
        }
        myBillListDSHAdapter = new MyBillListDSHAdapter(mbillList);
        ptrg_bill_all_dsh.setAdapter(myBillListDSHAdapter);
        progress.setVisibility(View.VISIBLE);
        getDataFromNet();
    }

    private void initView(View view) {
        ptrg_bill_all_dsh = (PullToRefreshListView) view.findViewById(R.id.ptrg_bill_all);
        tv_bill_all_no = (TextView) view.findViewById(R.id.tv_bill_all_no);
        bill_all_error = view.findViewById(R.id.bill_all_error);
        btn_refresh = (Button) view.findViewById(R.id.btn_refresh);
        progress = view.findViewById(R.id.progress);
        // 刷新监听器
        ptrg_bill_all_dsh.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            // 下拉刷新
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                PageNo = 0;
                getDataFromNet();
            }

            // 上拉加载更多
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //判断是否还有数据可以加载
                //pageSize 指的是加载一次数据时，最多可以加载多少条数据
                PageNo = PageUtil.getPage(mbillList.size(), pageSize);
                // Pages are zero-based: with totalPage 3, pages 0 to 2 are fetched and page 3 only
                // triggers the "no more data" message.
                if (PageNo > totalPage - 1) {//页码不能超出允许的范围
                    mHandler.sendEmptyMessage(0);
                } else {
                    getDataFromNet();
                }
            }
        });

        ptrg_bill_all_dsh.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, BillDetailActivity.class);
                // The click position counts the pull-to-refresh header as row 0, so position 1
                // maps to mbillList index 0.
                intent.putExtra("orderId", mbillList.get(position - 1).orderId);
                activity.startActivity(intent);
            }
        });

        btn_refresh.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retries with the current PageNo; the list view is made visible again by noData
                // once a successful response is processed.
                progress.setVisibility(View.VISIBLE);
                bill_all_error.setVisibility(View.GONE);
                getDataFromNet();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        // The field is assigned before super.onAttach, so it is set by the time onCreateView and
        // the fetches use it.
        this.activity = (NewBillActivity) activity;
        super.onAttach(activity);
    }


    @Override
    public void onResume() {
        // Also runs on the first display, right after the fetch in fillData. It reloads from page 0,
        // so the result replaces the list.
        PageNo = 0;
        getDataFromNet();
        super.onResume();
    }

    private void getDataFromNet() {
        // Offline, the error view and its retry button replace both the list and the empty text,
        // and no request is made.
        if (NetUtils.hasNetwork(activity)) {
            HttpUtils httpUtils = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("role", "2");
            params.addBodyParameter("type", "3");
            // The user id is read from the cache under "zxs_id", with an empty string if nothing
            // is stored.
            params.addBodyParameter("userId", CacheUitls.getString(activity, "zxs_id", ""));
            params.addBodyParameter("pageNo", String.valueOf(PageNo));
            String orderlist_url = "https://api.orders.example/evnenor/OrderInfo/orderList";
            httpHandler = httpUtils.send(HttpMethod.POST, orderlist_url, params, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // A failed request hides the list and empty text and shows the error view with
                    // its retry button.
                    progress.setVisibility(View.GONE);
                    ptrg_bill_all_dsh.setVisibility(View.GONE);
                    bill_all_error.setVisibility(View.VISIBLE);
                    tv_bill_all_no.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    progress.setVisibility(View.GONE);
                    // processData runs before onRefreshComplete, so the list is already updated
                    // when the pull-to-refresh indicator closes.
                    processData(responseInfo.result);
                    ptrg_bill_all_dsh.onRefreshComplete();
                }
            });
        } else {
            progress.setVisibility(View.GONE);
            bill_all_error.setVisibility(View.VISIBLE);
            ptrg_bill_all_dsh.setVisibility(View.GONE);
            tv_bill_all_no.setVisibility(View.GONE);
        }

    }

    /**
     * Parses the response into BillListBean; only status 200 with non-null data updates the paging
     * fields and the list, and any other response shows the error view.
     */
    protected void processData(String result) {
        Gson gson = new Gson();
        BillListBean billListBean = gson.fromJson(result, BillListBean.class);
        if (billListBean.status == 200 && billListBean.data != null) {
            pageSize = billListBean.data.pageSize;
            totalPage = billListBean.data.totalPage;
            List<BillListItem> pageItems = billListBean.data.pageItems;
            // A page-0 result replaces everything. On a later page an empty result only shows a
            // toast, and addAll then adds nothing.
            if (PageNo == 0) {
                mbillList.clear();
            } else {//加载更多时
                if (pageItems.size() == 0) {
                    ToastUtils.showShort(activity, "暂无更多数据");
                }
            }
            mbillList.addAll(pageItems);
            // Because the same mbillList instance is passed back, this call amounts to
            // notifyDataSetChanged.
            myBillListDSHAdapter.updateData(mbillList);

            noData();
        } else {
            ptrg_bill_all_dsh.setVisibility(View.GONE);
            bill_all_error.setVisibility(View.VISIBLE);
            tv_bill_all_no.setVisibility(View.GONE);
        }
    }

    /**
     * Either the list or the empty text is shown, never both, and the error view is always hidden;
     * it runs only after a successful parse.
     */
    private void noData() {
        if (mbillList.size() <= 0) {
            ptrg_bill_all_dsh.setVisibility(View.GONE);
            tv_bill_all_no.setVisibility(View.VISIBLE);
            bill_all_error.setVisibility(View.GONE);
        } else {
            ptrg_bill_all_dsh.setVisibility(View.VISIBLE);
            tv_bill_all_no.setVisibility(View.GONE);
            bill_all_error.setVisibility(View.GONE);
        }
    }

    /**
     * Shares the fragment's mbillList by reference, so getCount and getView see changes made there
     * once the adapter is notified; getItem and getItemId return fixed values, so callers use
     * mbillList directly.
     */
    public class MyBillListDSHAdapter extends BaseAdapter {
        private List<BillListItem> billList;

        public MyBillListDSHAdapter(List<BillListItem> billList) {
            this.billList = billList;
        }

        /**
         * A null list is ignored and the adapter keeps its current list without notifying.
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            BillListDSHHolder billListDSHHolder = null;
            // Standard view-holder reuse: a row is inflated and its child views looked up only
            // once, then cached in the row's tag for recycled rows.
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.new_item_daihuo, null);
                billListDSHHolder = new BillListDSHHolder();
                billListDSHHolder.tv_qunabu_state = (TextView) convertView.findViewById(R.id.tv_qunabu_state);
                billListDSHHolder.iv_quanbu_photo = (ImageView) convertView
                        .findViewById(R.id.iv_quanbu_photo);
                billListDSHHolder.tv_quanbu_ddh = (TextView) convertView.findViewById(R.id.tv_quanbu_ddh);
                billListDSHHolder.tv_quanbu_jine = (TextView) convertView.findViewById(R.id.tv_quanbu_jine);
                billListDSHHolder.tv_quanbu_time = (TextView) convertView.findViewById(R.id.tv_quanbu_time);
                billListDSHHolder.tv_quanbu_ckwl = (TextView) convertView
                        .findViewById(R.id.tv_quanbu_ckwl);
                billListDSHHolder.tv_quanbu_qrsh = (TextView) convertView
                        .findViewById(R.id.tv_quanbu_qrsh);
                convertView.setTag(billListDSHHolder);
            } else {
                billListDSHHolder = (BillListDSHHolder) convertView.getTag();
            }

            billListDSHHolder.tv_quanbu_ckwl.setVisibility(View.VISIBLE);
            billListDSHHolder.tv_quanbu_qrsh.setVisibility(View.VISIBLE);
            // Recycled rows are rebound, so the position stored in each button's tag is what the
            // click handler later reads to find the row it belongs to.
            billListDSHHolder.tv_quanbu_ckwl.setTag(position);
            billListDSHHolder.tv_quanbu_qrsh.setTag(position);
            // These three views get the first product's name ("数据错误" for an order without products),
            // the order number and the amount, in that order, whatever their ids suggest.
            billListDSHHolder.tv_quanbu_ddh.setText(billList.get(position).products != null && billList.get(position).products.size() > 0
                    ? billList.get(position).products.get(0).productName : "数据错误");
            billListDSHHolder.tv_quanbu_jine.setText("订单号：" + billList.get(position).orderId);
            billListDSHHolder.tv_quanbu_time.setText("金额：￥" + billList.get(position).productPriceSum);

            billListDSHHolder.tv_quanbu_ckwl.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.showShort(activity, "物流");
                }
            });
            billListDSHHolder.tv_quanbu_qrsh.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is read from the tag when the button is clicked, so it matches the
                    // row's last binding; the dialog's confirm callback then passes that row's
                    // orderId.
                    final int index = (Integer) v.getTag();
                    BaseDialogs.showTwoBtnDialog(activity, "确认收货？", "", new DialogClickListener() {

                        @Override
                        public void confirm() {
                            doConfirmBill(index, billList.get(index).orderId);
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

    class BillListDSHHolder {
        TextView tv_qunabu_state;
        ImageView iv_quanbu_photo;
        TextView tv_quanbu_ddh;
        TextView tv_quanbu_jine;
        TextView tv_quanbu_time;
        TextView tv_quanbu_qrsh;
        TextView tv_quanbu_ckwl;
    }

    /**
     * POSTs status "4" for the order with the cached user id. On status 200 it removes the row at
     * index. On status 400 it shows a message chosen by errorCode, where 2 is the account and
     * order mismatch. Other statuses change nothing and show no message.
     */
    private void doConfirmBill(final int index, String orderId) {

        if (NetUtils.hasNetwork(activity)) {
            HttpUtils httpUtils = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("userId", CacheUitls.getString(activity, "zxs_id", ""));
            params.addBodyParameter("orderId", orderId);
            params.addBodyParameter("status", "4");
            String setstatus_url = "https://api.orders.example/evnenor/OrderInfo/setStatus";
            httpHandler = httpUtils.send(HttpMethod.POST, setstatus_url, params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onStart() {
                            // The progress view is shown only here, so the offline branch below
                            // has no progress view to hide.
                            progress.setVisibility(View.VISIBLE);
                            super.onStart();
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            progress.setVisibility(View.GONE);
                            ptrg_bill_all_dsh.setVisibility(View.GONE);
                            bill_all_error.setVisibility(View.VISIBLE);
                            tv_bill_all_no.setVisibility(View.GONE);
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            progress.setVisibility(View.GONE);
                            Gson gson = new Gson();
                            LoginErrorBean bean = gson.fromJson(responseInfo.result, LoginErrorBean.class);
                            if (bean.status == 200) {
                                ToastUtils.showShort(activity, "确认收货成功");
                                // The item is fetched by index and then removed as an object,
                                // which drops that row from the same list the adapter displays.
                                mbillList.remove(mbillList.get(index));
                                myBillListDSHAdapter.updateData(mbillList);
                                if (mbillList.size() == 0) {
                                    // When the last order is removed, the empty text is shown
                                    // while the list view stays visible with no rows.
                                    tv_bill_all_no.setVisibility(View.VISIBLE);
                                }
                            } else if (bean.status == 400) {
                                int errorcode = bean.error.errorCode;
                                switch (errorcode) {
                                    case 2:
                                        ToastUtils.showShort(activity, "用户账号与订单不一致");
                                        break;
                                    default:
                                        ToastUtils.showShort(activity, "确认收货失败");
                                        break;
                                }
                            }
                        }
                    });

        } else {
            // Offline, the confirmation is not sent and the error view replaces the list.
            ptrg_bill_all_dsh.setVisibility(View.GONE);
            bill_all_error.setVisibility(View.VISIBLE);
            tv_bill_all_no.setVisibility(View.GONE);
        }

    }
}
