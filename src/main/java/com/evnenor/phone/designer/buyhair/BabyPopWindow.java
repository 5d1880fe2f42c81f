/*
 * A bottom-anchored popup where the user picks a hair colour and a quantity for the product shown
 * by NewGoodsDetailsActivity, then either adds it to the cart or opens NewBuyNowActivity. The
 * constructor builds the view and fills it from the JSON cached under "goods_details", but nothing
 * appears until showAsDropDown is called. A colour click in the grid adapter sets the shared
 * fields str_color, int_color and kucunNum, and the pop_ok tag. The quantity watcher and the add,
 * reduce and confirm handlers all read those fields, so a colour must be picked before any
 * quantity change or confirm goes through. Confirm either posts the cart form through setSaveData
 * and procressData, or packs the selection into a Bundle for immediate purchase.
 */
package com.evnenor.phone.designer.buyhair;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telrivio.library.utils.NetUtils;
import com.telrivio.library.utils.ToastUtils;
import com.evnenor.phone.designer.domain.GoodsDetailsBean;
import com.evnenor.phone.designer.domain.GoodsDetailsBean.productColor;
import com.evnenor.phone.designer.domain.LoginErrorBean;
import com.evnenor.phone.designer.utils.CacheUitls;
import com.evnenor.phone.designer.utils.MyAsyncTask;
import com.evnenor.phone.designer.view.MyGridView;
import com.evnenor.soku.acdemician.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * 假发宝贝，加载数据弹出pop
 */
@SuppressLint("CommitPrefEdits")
public class BabyPopWindow implements PopupWindow.OnDismissListener, View.OnClickListener {
    /**
     * Cast from the constructor's Activity argument; its getProductID supplies the product id for
     * both the cart request and the buy-now Bundle.
     */
    private NewGoodsDetailsActivity activity;
    private PopupWindow popupWindow;
    private TextView pop_add;
    private TextView pop_reduce;
    private EditText pop_num;
    private TextView pop_ok;
    private ImageView pop_del;
    private ImageView iv_adapter_grid_pic;
    private TextView tv_adapter_grid_price;
    private TextView tv_adapter_grid_kucun;
    private TextView tv_adapter_grid_color;
    private MyGridView gv_adapter;
    /**
     * Parsed once in fillData from the cached JSON; the confirm path and setSaveData read its
     * status, data, price and length later.
     */
    private GoodsDetailsBean bean;
    private BabyPopCallBack callBack;
    private DisplayImageOptions mOptions;
    private final int ADDORREDUCE = 1;

    /**
     * Implemented by the caller and invoked from onDismiss so the caller can restore its
     * background whenever the popup closes.
     */
    public interface BabyPopCallBack {
        public void ChangeBackGround();
    }
    public interface OnOKClickListener {
        public void onClickOKPop();
    }

    /**
     * Chooses what confirm does: false adds to the cart over HTTP, true opens NewBuyNowActivity
     * with the selection.
     */
    private boolean buyNow;
    /**
     * The activity must be a NewGoodsDetailsActivity, or the cast below throws ClassCastException.
     */
    public BabyPopWindow(Activity activity, BabyPopCallBack callBack, boolean buyNow) {
        this.activity = (NewGoodsDetailsActivity) activity;
        this.callBack = callBack;
        this.buyNow = buyNow;
        initView();
    }

    /**
     * Image options are built before fillData because fillData passes mOptions to ImageLoader, and
     * fillData runs last because it writes into the views found here.
     */
    private void initView() {
        // 获取网络图片
        mOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.img_moren_picture_small)
                .showImageOnLoading(R.drawable.img_moren_picture_small)
                .showImageOnFail(R.drawable.img_moren_picture_small_shibai)
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
        // An empty default means no cached details; in that case a toast is shown and the popup
        // keeps an empty grid and blank labels.
        String result = CacheUitls.getString(activity, "goods_details", "");

        View view = LayoutInflater.from(activity).inflate(
                R.layout.jf_adapter_popwindow, null);
        pop_add = (TextView) view.findViewById(R.id.pop_add);
        pop_reduce = (TextView) view.findViewById(R.id.pop_reduce);
        pop_num = (EditText) view.findViewById(R.id.pop_num);
        // On go, done, next or send, focus is cleared and the soft keyboard hidden; returning true
        // consumes those actions, and any other action returns false so the default handling still
        // runs.
        pop_num.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_ACTION_SEND) {
                    // 隐藏软键盘
                    pop_num.clearFocus();
                    InputMethodManager inputmanger = (InputMethodManager) activity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(pop_num.getWindowToken(),
                            0);
                    handled = true;
                }
                return handled;
            }
        });
        pop_ok = (TextView) view.findViewById(R.id.pop_ok);
        pop_del = (ImageView) view.findViewById(R.id.pop_del);
        iv_adapter_grid_pic = (ImageView) view
                .findViewById(R.id.iv_adapter_grid_pic);
        tv_adapter_grid_price = (TextView) view
                .findViewById(R.id.tv_adapter_grid_price);
        tv_adapter_grid_kucun = (TextView) view
                .findViewById(R.id.tv_adapter_grid_kucun);
        tv_adapter_grid_color = (TextView) view
                .findViewById(R.id.tv_adapter_grid_color);
        gv_adapter = (MyGridView) view.findViewById(R.id.gv_adapter);

        pop_add.setOnClickListener(this);
        pop_reduce.setOnClickListener(this);
        pop_ok.setOnClickListener(this);
        pop_del.setOnClickListener(this);
        pop_num.setOnClickListener(this);

        // The quantity watcher is attached before fillData, so any later text change in pop_num is
        // checked against the current stock.
        addNumWatcher();
        // The popup spans the full width and is only as tall as its content.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.popWindow_anim_style);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Any dismissal, whether from dissmiss or from a touch outside, reaches onDismiss through
        // this listener.
        popupWindow.setOnDismissListener(this);

        // Both null and empty cached strings skip parsing and only show the failure toast.
        if (result != null && !result.equals("")) {
            fillData(result);
        } else {
            ToastUtils.showShort(activity, "获取数据失败");
        }
    }
    /**
     * Keeps pop_num within the current stock after each edit. For example, with kucunNum 5, typing
     * 8 shows a toast and resets the text to "5". Before a colour is chosen, every edit shows the
     * "choose a colour" toast, and empty text becomes "1".
     */
    private void addNumWatcher() {
        pop_num.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty str_color means no colour has been clicked yet.
                if (str_color.equals("")) {
                    if (s.toString()==null || s.toString().equals("")) {
                        pop_num.setText("1");
                    }
                    ToastUtils.showShort(activity, "您还没有选择颜色");
                } else {
                    if (s.toString()!=null && !s.toString().equals("")) {
                        // Writing back the clamped value fires this watcher again, but the value
                        // written passes both checks, so the second pass changes nothing.
                        if (Integer.valueOf(s.toString().trim()) > kucunNum) {
                            ToastUtils.showShort(activity, "不能超过库存产品数量");
                            pop_num.setText(kucunNum+"");
                            return;
                        } else if (Integer.valueOf(s.toString().trim()) < 1 && kucunNum > 0) {
                            ToastUtils.showShort(activity, "购买数量不能低于1件");
                            pop_num.setText("1");
                        }
                    }else{
                        pop_num.setText("1");
                    }
                }
            }
        });
    }

    /**
     * A status of 200 with non-null data is required; anything else only shows the error toast and
     * leaves the views unfilled.
     */
    private void fillData(String result) {
        Gson gson = new Gson();
        bean = gson.fromJson(result, GoodsDetailsBean.class);
        if (bean.status == 200 && bean.data!=null) {
            if (bean.data.productPic != null
                    && !bean.data.productPic.equals("")) {
                ImageLoader.getInstance().displayImage(bean.data.productPic,
                        iv_adapter_grid_pic, mOptions);
            } else {
                iv_adapter_grid_pic
                        .setImageResource(R.drawable.img_moren_picture_small);
            }
            tv_adapter_grid_price.setText("￥" + bean.data.productPrice);
            // Starts as the product's total storage; a colour click later replaces it with that
            // colour's own storage.
            this.kucunNum = bean.data.productStorage;
            tv_adapter_grid_kucun.setText("库存" + kucunNum + "件");

            // A null colour list and an empty one get different toasts; the grid adapter is only
            // set when at least one colour exists.
            List<productColor> hairColorList = bean.data.productColor;
            if (hairColorList != null) {
                if (hairColorList.size() == 0) {
                    ToastUtils.showShort(activity, "暂无可选择的颜色");
                } else {
                    MyhairColorAdapter myhairColorAdapter = new MyhairColorAdapter(
                            hairColorList);
                    gv_adapter.setAdapter(myhairColorAdapter);
                }
            } else {
                ToastUtils.showShort(activity, R.string.error_data);
            }
        } else {
            ToastUtils.showShort(activity, R.string.error_data);
        }
    }

    /**
     * Runs on every close, including an outside touch that bypasses dissmiss.
     */
    @Override
    public void onDismiss() {
        callBack.ChangeBackGround();
    }

    /**
     * Shows the popup at the bottom of the window that holds anchor, with no offset. Focusable and
     * outside-touchable are set after showing, and update applies them to the window already on
     * screen.
     */
    public void showAsDropDown(View anchor) {
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);//点在哪个View上面弹出窗口
        // 使其聚集
        popupWindow.setFocusable(true);
        // 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);
        // 刷新状态
        popupWindow.update();
    }

    /**
     * Closes the popup and cancels the cart request only when one exists and has not already
     * failed, succeeded or been cancelled.
     */
    public void dissmiss() {
        popupWindow.dismiss();
        if(httpHandler!=null && httpHandler.getState()!= HttpHandler.State.FAILURE && httpHandler.getState()!=HttpHandler.State.SUCCESS && httpHandler.getState()!=HttpHandler.State.CANCELLED){
            httpHandler.cancel();//取消数据请求
        }
    }

    public boolean isShow() {
        return popupWindow.isShowing();
    }

    /**
     * Holds the single label of a grid cell; it is stored as the cell's tag so recycled cells skip
     * findViewById.
     */
    class FlagViewHolder {
        TextView tv_flag;
    }

    /**
     * Stays -1 until a colour with stock is picked; it is sent as productColor in the cart form
     * and as product_colorid for buy-now.
     */
    private int int_color = -1;
    /**
     * Upper limit for the quantity; 0 blocks reduce and also stops the add button from raising the
     * count above 0.
     */
    private int kucunNum = 0;
    /**
     * Set for any clicked colour, even one without stock, so the pop_ok tag is what separately
     * blocks confirm for out-of-stock colours.
     */
    private String str_color = "";
    /**
     * Selection state lives in the list items themselves: flag 1 marks the chosen colour and 0 all
     * others. The cell style is derived from that flag on every getView.
     */
    public class MyhairColorAdapter extends BaseAdapter {
        private List<productColor> mhairColorList;
        private FlagViewHolder flagViewHolder;

        public MyhairColorAdapter(List<productColor> hairColorList) {
            this.mhairColorList = hairColorList;
        }

        @Override
        public int getCount() {
            return mhairColorList.size();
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
            // A new cell is inflated only when there is no recycled view to reuse.
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.jf_item_flag_color,
                        null);
                flagViewHolder = new FlagViewHolder();
                flagViewHolder.tv_flag = (TextView) convertView
                        .findViewById(R.id.tv_flag);
                convertView.setTag(flagViewHolder);
            } else {
                flagViewHolder = (FlagViewHolder) convertView.getTag();
            }
            // The position is stored on the label because a recycled label can show a different
            // item, and the click handler reads the index back from this tag.
            flagViewHolder.tv_flag.setTag(position);
            flagViewHolder.tv_flag.setText(mhairColorList.get(position)
                    .attrName);
            // Unselected cells get the first background with black text; the selected cell gets
            // the second background with white text.
            if (mhairColorList.get(position).getFlag() == 0) {
                flagViewHolder.tv_flag
                        .setBackgroundResource(R.drawable.btn_defing_bg1);
                flagViewHolder.tv_flag.setTextColor(Color.parseColor("#000000"));
            } else if (mhairColorList.get(position).getFlag() == 1) {
                flagViewHolder.tv_flag
                        .setBackgroundResource(R.drawable.btn_defing_bg6);
                flagViewHolder.tv_flag.setTextColor(Color.parseColor("#ffffff"));
            }

            // 标记前颜色改变
            flagViewHolder.tv_flag.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clicking the colour that is already selected changes nothing. Otherwise
                    // every flag is cleared before one is set, so at most one colour is selected
                    // at a time.
                    int n = (Integer) v.getTag();
                    if (mhairColorList.get(n).getFlag() == 0) {
                        for (int i = 0; i < mhairColorList.size(); i++) {
                            mhairColorList.get(i).setFlag(0);
                        }

                        mhairColorList.get(n).setFlag(1);
                        // Empty storage text counts as 0; for example "12" gives a kucunNum of 12.
                        kucunNum = mhairColorList.get(n).colorProductStorage.equals("") ? 0
                                : Integer.valueOf(mhairColorList.get(n).colorProductStorage);

                        tv_adapter_grid_color.setText(mhairColorList
                                .get(n).attrName);
                        tv_adapter_grid_kucun
                                .setText("库存"
                                        + mhairColorList.get(n).colorProductStorage + "件");
                        // Redraws the grid so the old selection loses its highlight and the new
                        // one gains it.
                        notifyDataSetChanged();
                        // A colour with stock enables confirm through tag 1 and resets the
                        // quantity to "1". A colour with "0" or empty storage sets the quantity to
                        // "0" and blocks confirm with tag 0.
                        if (!mhairColorList.get(n).colorProductStorage
                                .equals("0")
                                && !mhairColorList.get(n).colorProductStorage
                                .equals("")) {
                            str_color = mhairColorList.get(n)
                                    .attrName;
                            int_color = mhairColorList.get(n).attrId;
                            pop_ok.setTag(1);
                            pop_num.setText("1");
                        } else {
                            str_color = mhairColorList.get(n)
                                    .attrName;
                            pop_num.setText("0");
                            ToastUtils.showShort(activity, "您所选择的颜色商品已无库存");
                            pop_ok.setTag(0);
                        }
                    }
                    addNumWatcher();
                }
            });
            return convertView;
        }
    }

    /**
     * Handles the close, reduce, add and confirm buttons of the popup; pop_num's own click matches
     * none of these cases and does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pop_del:// 删除弹出框
                // 改变背景
                dissmiss();
                break;
            // Subtracts one from the quantity, e.g. "3" becomes "2". It refuses to go below "1"
            // and does nothing but toast when no colour is picked or the colour has no stock.
            case R.id.pop_reduce:// 减少按钮
                if (str_color.equals("")) {
                    ToastUtils.showShort(activity, "您还没有选择颜色");
                } else {
                    if(kucunNum<=0){
                        ToastUtils.showShort(activity, "您所选择的颜色商品已无库存");
                    }else{
                        if (pop_num.getText().toString().equals("1")) {
                            ToastUtils.showShort(activity, "购买数量不能低于1件");
                        } else if (Integer.valueOf(pop_num.getText().toString()) > 0) {
                            String num_reduce = (Integer.valueOf(pop_num.getText()
                                    .toString()) - 1) + "";
                            pop_num.setText(num_reduce);
                        } else {
                            ToastUtils.showShort(activity, "购买数量不能低于1件");
                        }
                    }
                }
                break;
            // Adds one only while the quantity is below kucunNum; with kucunNum 4 and "4" shown,
            // only the limit toast appears.
            case R.id.pop_add:// 添加按钮
                if (str_color.equals("")) {
                    ToastUtils.showShort(activity, "您还没有选择颜色");
                } else {
                    if (Integer.valueOf(pop_num.getText().toString()) < kucunNum) {
                        String num_add = (Integer.valueOf(pop_num.getText().toString()) + 1)
                                + "";
                        pop_num.setText(num_add);
                    } else {
                        ToastUtils.showShort(activity, "不能超过库存产品数量");
                    }
                }
                break;
            // The pop_ok tag can be cast safely here because a non-empty str_color means a colour
            // click has run, and both branches of that click set the tag.
            case R.id.pop_ok:// 确定
                if (str_color.equals("")) {
                    ToastUtils.showShort(activity, "您还没有选择颜色");
                } else {
                    if((Integer)pop_ok.getTag()==0){
                        ToastUtils.showShort(activity, "您所选择的商品已无库存");
                    }else{
                        // Cart path: the popup is hidden first, then setSaveData runs inside
                        // doInBackgroundExecute; that is why setSaveData posts its no-network
                        // toast through runOnUiThread.
                        if(!buyNow){
                            //addtocart
                            if(bean.status == 200 && bean.data!=null){
                                new MyAsyncTask() {

                                    @Override
                                    protected void onPreExecute() {
                                        dissmiss();//隐藏pop
                                    }

                                    @Override
                                    protected void doInBackgroundExecute() {
                                        setSaveData();//保存数据
                                    }

                                    @Override
                                    protected void onPostExecute() {
                                    }
                                }.execute();
                            }else{
                                ToastUtils.showShort(activity, R.string.error_data);
                                dissmiss();//隐藏pop
                            }
                        }else{
                            // Buy-now path: only non-null data is checked here, not the status.
                            // The price and storage come from the product, while the colour,
                            // colour id and quantity come from the current selection.
                            if (bean.data != null) {
                                Intent intent_buy = new Intent(activity,NewBuyNowActivity.class);
                                Bundle bundle = new Bundle();
                                if (bean.data.productPic != null && !bean.data.productPic.equals("")) {
                                    bundle.putString("product_pic",bean.data.productPic);// 图片地址
                                }
                                if (bean.data.productName != null && !bean.data.productName.equals("")) {
                                    bundle.putString("product_name",bean.data.productName);// 商品名称
                                }
                                bundle.putString("product_color", str_color);// 颜色
                                bundle.putFloat("product_price",bean.data.productPrice);// 单价
                                bundle.putString("product_num", pop_num.getText().toString());// 数量
                                bundle.putInt("product_storage",bean.data.productStorage);//库存
                                bundle.putString("product_id", activity.getProductID());// 商品ID
                                bundle.putInt("product_colorid", int_color);// 颜色ID
                                // Reads productLength directly, so the parsed data must contain a
                                // length attribute on this path.
                                bundle.putInt("product_lengthid",bean.data.productLength.attrId);// 长度ID
                                // from_where 1 marks that NewBuyNowActivity was opened from this
                                // immediate-purchase button.
                                bundle.putInt("from_where", 1);// 点击立刻购买标志位
                                intent_buy.putExtras(bundle);
                                activity.startActivity(intent_buy);
                                dissmiss();//隐藏pop
                            }
                        }
                    }
                }
                break;
        }
    }
    /**
     * Keeps the cart request that is still running so dissmiss can cancel it; it stays null until
     * the first cart submission.
     */
    private HttpHandler<String> httpHandler = null;
    /**
     * 保存数据
     */
    private void setSaveData() {
        // add to car
        if (NetUtils.hasNetwork(activity)) {
            // Builds a POST form with the cached user id under "zxs_id", the product id, the typed
            // quantity, the product price and the selected colour id. A successful response is
            // passed to procressData, and a failure shows the service-error toast and closes the
            // popup.
            HttpUtils utils = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("userId",
                    CacheUitls.getString(activity, "zxs_id", ""));
            params.addBodyParameter("productId", activity.getProductID() + "");
            params.addBodyParameter("orderAmount", pop_num.getText().toString());
            params.addBodyParameter("productPrice", bean.data.productPrice
                    + "");
            params.addBodyParameter("productColor", int_color + "");
            String caradd_url = "http://api.shopservice.example/app/ShopCartInfo/add";
            httpHandler = utils.send(HttpRequest.HttpMethod.POST, caradd_url, params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException error, String msg) {
                            ToastUtils.showShort(activity, R.string.error_hander);//服务异常
                            dissmiss();//隐藏pop
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            procressData(responseInfo.result);
                        }
                    });
        } else {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    ToastUtils.showShort(activity, R.string.no_net);//无网络
                }
            });
        }
    }

    /**
     * The reply is parsed as a LoginErrorBean, and only its status is checked: 200 shows the
     * success toast, anything else shows the service-error toast. The popup is closed in both
     * cases.
     */
    protected void procressData(String result) {
        Gson gson = new Gson();
        LoginErrorBean addToCarErrorBean = gson.fromJson(result,
                LoginErrorBean.class);
        if (addToCarErrorBean.status == 200) {
            ToastUtils.showShort(activity, "添加到购物车成功");
            dissmiss();//隐藏pop
        } else {
            ToastUtils.showShort(activity, R.string.error_hander);
            dissmiss();//隐藏pop
        }
    }
}
