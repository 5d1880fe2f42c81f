package com.evnenor.phone.designer.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telrivio.library.fragment.BaseFragment;
import com.telrivio.library.utils.FastJsonTools;
import com.telrivio.library.utils.NetUtils;
import com.telrivio.library.view.NetMessageView;
import com.evnenor.phone.designer.activity.DesignerDetailActivity;
import com.evnenor.phone.designer.adapter.DesignerEvaluationAdapter;
import com.evnenor.phone.designer.domain.MyEvaluteBean;
import com.evnenor.soku.acdemician.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PingJiaFragment extends BaseFragment {
    private PullToRefreshListView ptrg_pingjia;
    private View pingjia_progress;
    private NetMessageView view_pingjia_netmessage;
    private DesignerDetailActivity activity;
    private View mView;
    private int pageNo = 0;
    private List<MyEvaluteBean.EvaluteItem> evaluteList;
    private DesignerEvaluationAdapter myEvaluteAdapter;
    private ImageView progress_image;
    private String designerUserId;

    public PingJiaFragment() {
    }

    /**
     * Either constructor may be used: the designer id goes into the arguments, which the system
     * keeps when it re-creates the fragment, and onAttach sets activity again.
     */
    public PingJiaFragment(Activity activity,String designerUserId){
        this.activity = (DesignerDetailActivity) activity;
        Bundle args = new Bundle();
        args.putString("designerUserId", designerUserId);
        setArguments(args);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_pingjia, container, false);
        initUI();
        bindEvent();

        return mView;
    }

    @Override
    public void onAttach(Activity activity) {
        this.activity = (DesignerDetailActivity) activity;
        this.designerUserId = getArguments().getString("designerUserId");
        super.onAttach(activity);
    }

    private void getDataFromNet() {
        if (NetUtils.hasNetwork(activity)) {
            String url = "http://api.service.example/evnenor/RemarkInfo/findList";
            RequestParams params = new RequestParams(url);
            params.addBodyParameter("designerUserId", designerUserId);
            params.addBodyParameter("pageNo",String.valueOf(pageNo));
            params.addBodyParameter("pageSize","999");
            x.http().get(params,new Callback.CommonCallback<JSONObject>() {
                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    view_pingjia_netmessage.setVisibility(View.VISIBLE);
                    view_pingjia_netmessage.showNetError("获取数据失败");
                    ptrg_pingjia.setVisibility(View.GONE);
                }

                @Override
                public void onFinished() {

                    hideLoading(pingjia_progress, progress_image);
                    ptrg_pingjia.onRefreshComplete();
                }

                @Override
                public void onSuccess(JSONObject result) {
                    if (result.optInt("status") == 200) {
                        String pageItems = result.optJSONObject("data").optString("pageItems");
                        List<MyEvaluteBean.EvaluteItem> eList = FastJsonTools.getBeans(pageItems, MyEvaluteBean.EvaluteItem.class);
                        evaluteList.clear();
                        evaluteList.addAll(eList);
                        myEvaluteAdapter.updateList(evaluteList);
                        noData();

                    } else {
                        view_pingjia_netmessage.setVisibility(View.VISIBLE);
                        view_pingjia_netmessage.showNetError("获取数据失败");
                        ptrg_pingjia.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            hideLoading(pingjia_progress, progress_image);
            ptrg_pingjia.setVisibility(View.GONE);
            view_pingjia_netmessage.setVisibility(View.VISIBLE);
            view_pingjia_netmessage.showNetError();
        }
    }

    protected void noData() {
        if (evaluteList.size() < 1) {
            view_pingjia_netmessage.setVisibility(View.VISIBLE);
            view_pingjia_netmessage.showEmpty("暂无评论");
            ptrg_pingjia.setVisibility(View.GONE);
        } else {
            view_pingjia_netmessage.setVisibility(View.GONE);
            ptrg_pingjia.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initUI() {
        ptrg_pingjia = ((PullToRefreshListView) mView
                .findViewById(R.id.ptrg_pingjia));

        ptrg_pingjia.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        pingjia_progress = mView.findViewById(R.id.pingjia_progress);

        progress_image = (ImageView) mView.findViewById(R.id.progress_image);
        // 设置刷新监听事件
        ptrg_pingjia
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        getDataFromNet();

                    }
                });
        view_pingjia_netmessage = ((NetMessageView) mView
                .findViewById(R.id.view_pingjia_netmessage));

        view_pingjia_netmessage
                .setOnRefreshDealListener(new NetMessageView.OnRefreshDealListener() {

                    @Override
                    public void onRefreshDeal() {
                        view_pingjia_netmessage.setVisibility(View.GONE);
                        showLoading(pingjia_progress, progress_image);
                        getDataFromNet();
                    }
                });

    }

    @Override
    protected void bindEvent() {
        if (evaluteList == null) {
            evaluteList = new ArrayList<MyEvaluteBean.EvaluteItem>();
        }
        myEvaluteAdapter = new DesignerEvaluationAdapter(activity, evaluteList);
        ptrg_pingjia.setAdapter(myEvaluteAdapter);
        showLoading(pingjia_progress, progress_image);
        getDataFromNet();
    }
}
