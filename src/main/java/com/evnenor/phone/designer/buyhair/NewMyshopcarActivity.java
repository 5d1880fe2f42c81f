/*
 * Shows the user's shopping cart, which is loaded by a POST request into carList, drawn by a
 * ListViewAdapter and reported back through the SwipCallback field. Select, add, reduce, delete
 * and quantity-dialog actions change items in carList and pass the list back to the adapter. They
 * also keep the total field and its label equal to the sum of price times amount over rows whose
 * flag is 1, the same flag the select-all bar and isAll read. The checkout button copies the
 * flagged rows into mList, clears the cached Is_refresh flag and opens NewBuyNowActivity. onResume
 * reloads the cart only while that flag is true.
 */
package com.evnenor.phone.designer.buyhair;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telrivio.library.utils.BaseDialogs;
import com.telrivio.library.utils.NetUtils;
import com.telrivio.library.utils.ToastUtils;
import com.evnenor.phone.designer.adapter.ListViewAdapter;
import com.evnenor.phone.designer.domain.CarProductBean;
import com.evnenor.phone.designer.domain.LoginErrorBean;
import com.evnenor.phone.designer.domain.ShangPinDetailBean;
import com.evnenor.phone.designer.utils.CacheUitls;
import com.evnenor.phone.designer.view.ZSwipeItem;
import com.evnenor.soku.acdemician.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 新版购物车
 */
public class NewMyshopcarActivity extends Activity implements View.OnClickListener {
	private ImageButton btn_back;
	private TextView tv_title;
	private ListView lv_shopcar;
	private TextView tv_shopcar_no;
	/**
	 * Error panel shown when a load fails or there is no network; its refresh button runs
	 * getDataFromNet again.
	 */
	private View shopcar_erroe;
	private Button btn_refresh;
	/**
	 * Spinner shown while a list or delete request started here is pending.
	 */
	private View progress;
	/**
	 * Checkout beans built from the selected rows by the checkout button, cleared before each
	 * build and after a delete, and sent to NewBuyNowActivity in the bundle.
	 */
	private List<ShangPinDetailBean> mList = new ArrayList<ShangPinDetailBean>();
	/**
	 * Holds only the most recent request, since each send overwrites it; onDestroy looks only at
	 * this one.
	 */
	private HttpHandler<String> httpHandler = null;
	/**
	 * Cart rows shared by the adapter, the row callbacks and the quantity dialog; each successful
	 * load replaces the reference, and a flag of 1 marks a row as selected.
	 */
	private List<CarProductBean.CarProductItem> carList;
	private RelativeLayout ll_car_jiesuan;
	private LinearLayout ll_shop_car_selectall;
	private ImageView iv_shop_car_selectall;
	private TextView tv_shop_car_selectall;
	private TextView tv_shop_car_totalmoney;
	private TextView tv_shop_car_ok;
	private ListViewAdapter listViewAdapter;
	/**
	 * Sum of price times amount over selected rows. Most handlers rebuild it from every row,
	 * selectCallback shifts it by one row, and onResume sets it to 0 before a reload.
	 */
	private float total=0.0f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_shopcaractivityui);
		// initView must run first, because fillData registers listeners on the views it finds and
		// attaches the adapter before the first fetch.
		initView();
		fillData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// mList is emptied on each resume, whether or not the cart reloads.
		if (mList != null) {
			mList.clear();
		}
		// The cart is fetched again only when the cached Is_refresh flag is true; the checkout
		// button sets it false before leaving this screen.
		boolean is_fresh = CacheUitls.getBoolean(
				getApplicationContext(), "Is_refresh", false);

		if (is_fresh) {
			getDataFromNet();
			// Total, label and select-all icon are reset at once, without waiting for the reload
			// to answer, so the bar starts from 0 for the new rows.
			total = 0.0f;
			tv_shop_car_totalmoney.setText("0.0");
			iv_shop_car_selectall.setBackgroundResource(R.drawable.btn_choose_default);
		}
	}

	private void initView() {
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_back.setVisibility(View.VISIBLE);
		tv_title.setText("购物车");
		lv_shopcar = (ListView) findViewById(R.id.lv_shopcar);
		tv_shopcar_no = (TextView) findViewById(R.id.tv_shopcar_no);
		shopcar_erroe = findViewById(R.id.shopcar_erroe);
		btn_refresh = (Button) shopcar_erroe.findViewById(R.id.btn_refresh);
		progress = findViewById(R.id.progress);
		ll_car_jiesuan=(RelativeLayout) findViewById(R.id.ll_car_jiesuan);
		ll_shop_car_selectall=(LinearLayout) findViewById(R.id.ll_shop_car_selectall);
		iv_shop_car_selectall=(ImageView) findViewById(R.id.iv_shop_car_selectall);
		tv_shop_car_selectall=(TextView) findViewById(R.id.tv_shop_car_selectall);
		tv_shop_car_totalmoney=(TextView) findViewById(R.id.tv_shop_car_totalmoney);
		tv_shop_car_ok=(TextView) findViewById(R.id.tv_shop_car_ok);
		lv_shopcar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			// A row whose productInfoId is null or empty only shows a toast; others open the
			// product detail with productID and flag false.
			if(!TextUtils.isEmpty(carList.get(position).productInfoId)){
					Intent intent = new Intent(NewMyshopcarActivity.this,
							NewGoodsDetailsActivity.class);
					intent.putExtra("productID", carList.get(position).productInfoId);
					intent.putExtra("flag", false);
					startActivity(intent);
				}else{
					ToastUtils.showShort(NewMyshopcarActivity.this, "商品ID为空");
				}
			
			}
		});
	}

	private void fillData() {
		btn_back.setOnClickListener(this);
		btn_refresh.setOnClickListener(this);
		ll_shop_car_selectall.setOnClickListener(this);
		tv_shop_car_ok.setOnClickListener(this);
		// carList is created only if still null, so the adapter has a list before any data
		// arrives; procressData later swaps in the loaded list through updateList.
		if(carList == null)
			carList = new ArrayList<CarProductBean.CarProductItem>();
	    listViewAdapter = new ListViewAdapter(this, carList, callBack);
	    lv_shopcar.setAdapter(listViewAdapter);
		// First load; later loads come from onResume and the refresh button.
		getDataFromNet();
	}

	private void getDataFromNet() {
		// With no network the request is skipped and the error panel replaces the list, the same
		// views onFailure sets.
		if (NetUtils.hasNetwork(getApplicationContext())) {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			// userId is the cached zxs_id value, or an empty string if none is stored.
			params.addBodyParameter("userId",CacheUitls.getString(this, "zxs_id", ""));
			String allcar_url = "http://api.shopcart.example/app/ShopCartInfo/list";
			// The handle is kept so onDestroy can cancel this request if it is still running.
			httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST,
					allcar_url, params, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					super.onStart();
					progress.setVisibility(View.VISIBLE);
				}
						@Override
						public void onFailure(HttpException error, String msg) {
							progress.setVisibility(View.GONE);
							lv_shopcar.setVisibility(View.GONE);
							shopcar_erroe.setVisibility(View.VISIBLE);
							tv_shopcar_no.setVisibility(View.GONE);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							progress.setVisibility(View.GONE);
							// The spinner is hidden before parsing, so it stays hidden whichever
							// view procressData picks.
							procressData(responseInfo.result);
						}
					});
		} else {
			lv_shopcar.setVisibility(View.GONE);
			shopcar_erroe.setVisibility(View.VISIBLE);
			tv_shopcar_no.setVisibility(View.GONE);
		}

	}

	protected void procressData(String result) {
		// 列表数据
		Gson gson = new Gson();
		// Only status 200 with non-null data counts as success; any other reply shows the error
		// panel.
		CarProductBean carProductBean = gson.fromJson(result, CarProductBean.class);
		if (carProductBean.status == 200 && null != carProductBean.data) {
			// The parsed pageItems list becomes carList itself, so later edits change these same
			// items.
			carList = carProductBean.data.pageItems;
			// An empty cart shows the empty-cart text and hides the list, the error panel and the
			// checkout bar.
			if (carList.size() == 0) { // 如果没有数据
				tv_shopcar_no.setVisibility(View.VISIBLE);
				ll_car_jiesuan.setVisibility(View.GONE);
				lv_shopcar.setVisibility(View.GONE);
				shopcar_erroe.setVisibility(View.GONE);
			} else {
				// A non-empty cart goes to the adapter, and the list and checkout bar are shown.
				listViewAdapter.updateList(carList);
				lv_shopcar.setVisibility(View.VISIBLE);
				shopcar_erroe.setVisibility(View.GONE);
				tv_shopcar_no.setVisibility(View.GONE);
				ll_car_jiesuan.setVisibility(View.VISIBLE);
			}
		} else {
			lv_shopcar.setVisibility(View.GONE);
			shopcar_erroe.setVisibility(View.VISIBLE);
			tv_shopcar_no.setVisibility(View.GONE);
		}

	}
	

	// 删除购物车中的商品
	private void doDeleteItem(final int position, final ZSwipeItem swipeItem) {
		// Sends the row's id to the delete endpoint; with no network it only shows the no-network
		// toast.
		if (NetUtils.hasNetwork(getApplicationContext())) {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			// The row is taken when the request is sent, and onSuccess removes that row, so an
			// earlier delete that shortens the list while this one is pending does not shift it.
			final CarProductBean.CarProductItem item = carList.get(position);
			params.addBodyParameter("id", item.id+"");
			String allcar_url = "http://api.shopcart.example/app/ShopCartInfo/delete";
			httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST,
					allcar_url, params, new RequestCallBack<String>() {

						@Override
						public void onStart() {
							progress.setVisibility(View.VISIBLE);
							super.onStart();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							progress.setVisibility(View.GONE);
							ToastUtils.showShort(
									getApplicationContext(),
									R.string.error_link);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							progress.setVisibility(View.GONE);
							Gson gson = new Gson();
							LoginErrorBean errorBean = gson.fromJson(responseInfo.result,
									LoginErrorBean.class);
							// Any status other than 200 leaves carList unchanged and shows the
							// data-error toast.
							if (errorBean.status == 200) {// 删除成功
								// Removal is by object rather than index, so it matches the row
								// captured above.
								carList.remove(item);
								//计算总价格
								float total=0.00f;
								// The total is rebuilt from the remaining selected rows. Example:
								// selected rows 10.5 × 2 and 3.0 × 1 give 24.0.
								for (int i = 0; i <carList.size(); i++) {
									if(carList.get(i).getFlag()==1){
										float price=carList.get(i).productPrice;
										int num=carList.get(i).orderAmount;
										total=total+price*num;
									}
								}
								NewMyshopcarActivity.this.total=total;
								tv_shop_car_totalmoney.setText(total+"");
								// When the last row is gone, the empty-cart text replaces the list
								// and the checkout bar.
								if(carList.size()<=0){
									tv_shopcar_no.setVisibility(View.VISIBLE);
									ll_car_jiesuan.setVisibility(View.GONE);
									lv_shopcar.setVisibility(View.GONE);
								}
								mList.clear();
								listViewAdapter.updateList(carList);
								// The swiped row is closed only after a successful delete; on
								// failure it stays open.
								if (swipeItem != null) {
									swipeItem.close();
								}
							} else {// 删除失败
								ToastUtils.showShort(
										getApplicationContext(),
										R.string.error_data);
							}
						}
					});
		} else {
			ToastUtils.showShort(getApplicationContext(), R.string.no_net);
		}

	}
	
	
	/**
	 * 通过Dialog来输入购买的数量
	 * 
	 * @param position
	 */
	protected void showDialogNum(final int position) {
		// The dialog cannot be closed by touching outside it. Its + and − buttons write to carList
		// at once, while typed text is stored only by the confirm button.
		final Dialog numDialog = new Dialog(this, R.style.LoadingDialogStyle);
		numDialog.setCanceledOnTouchOutside(false); // 点击外部不可取消

		View view = LayoutInflater.from(this).inflate(
				R.layout.item_shopcar_number, null);
		numDialog.setContentView(view);
		final TextView tv_buynow_reduce = (TextView) view
				.findViewById(R.id.tv_buynow_reduce);
		final TextView tv_buynow_add = (TextView) view
				.findViewById(R.id.tv_buynow_add);
		final EditText et_buynow_num = (EditText) view
				.findViewById(R.id.et_buynow_num);
		// 设置现有的数据
		et_buynow_num.setText(carList.get(position).getOrderAmount()+"");
		Button btn_cancel_num = (Button) view.findViewById(R.id.btn_cancel_num);
		Button btn_confirm_num = (Button) view
				.findViewById(R.id.btn_confirm_num);
		final TextView tv_max_storage = (TextView) view
				.findViewById(R.id.tv_max_storage);
		
		et_buynow_num.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// setText inside the watcher re-enters afterTextChanged. The second pass sees a
				// value within limits and stops, so clamping settles after one round. A colour stock
				// of 0 clamps to 0, which the lower bound of 1 then leaves alone.
				if (s.toString() != null && !s.toString().equals("")) {
					long num = Long.valueOf(s.toString().trim());
					// Example: with a colour stock of 5, typing 8 replaces the text with 5 and
					// shows the stock warning.
					if (carList.get(position).productColor != null
							&& num > carList.get(
								position).productColor
								.getColorProductStorage()) {
						long colorstorage = carList.get(
								position).productColor
								.getColorProductStorage();
						et_buynow_num.setText(colorstorage + "");
						tv_max_storage.setVisibility(View.VISIBLE);
					} else {
						// Typed values are never written to carList in this watcher; only confirm
						// stores them.
						if (num < 1 && (carList.get(position).productColor == null
								|| carList.get(position).productColor.getColorProductStorage() > 0)) {
							ToastUtils.showShort(NewMyshopcarActivity.this, "购买数量不能小于1");
							et_buynow_num.setText("1");
							et_buynow_num.setSelection(s.toString().length());
							tv_max_storage.setVisibility(View.GONE);
						}

					}

				}

			}
		});
		
		
		
		/**
		 * 减少的点击事件
		 */
		tv_buynow_reduce.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The stock warning is hidden first, since lowering the amount moves away from the
				// stock limit.
				tv_max_storage.setVisibility(View.GONE);
				// Both branches keep the amount at 1 or more; only a selected row rebuilds the
				// total, because unselected rows are not counted in it.
				if (carList.get(position)
						.getFlag() == 1) {//选中
					if (carList.get(position).getOrderAmount() - 1 >= 1) {
						carList.get(position)
								.setOrderAmount(
										carList.get(position)
												.getOrderAmount() - 1);
						et_buynow_num.setText(carList.get(position).getOrderAmount()+"");
						listViewAdapter.updateList(carList);
						//计算总价格
						float total=0.00f;
						for (int i = 0; i <carList.size(); i++) {
							if(carList.get(i).getFlag()==1){
								float price=carList.get(i).getProductPrice();
								int num=carList.get(i).getOrderAmount();
								total=total+price*num;
							}
						}
						NewMyshopcarActivity.this.total=total;
						tv_shop_car_totalmoney.setText(total+"");
					}else{// 设置为1
						// Reached when the amount is already 1 or less; it is set to 1 and a toast
						// is shown.
						carList.get(position).setOrderAmount(1);
						ToastUtils.showShort(getApplicationContext(), "购买数量不能小于1");
					}
					
				}else if(carList.get(position).getFlag()==0){
					if (carList.get(position).getOrderAmount() - 1 >= 1) {
						carList.get(position)
								.setOrderAmount(
										carList.get(position)
												.getOrderAmount() - 1);
						listViewAdapter.updateList(carList);
						et_buynow_num.setText(carList.get(position).getOrderAmount()+"");
					}else{// 设置为1
						carList.get(position).setOrderAmount(1);
						ToastUtils.showShort(getApplicationContext(), "购买数量不能小于1");
					}
				}
			}

		});

		// 加的按钮监听事件
		tv_buynow_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// + raises the amount by 1 only when the row has productColor and the new amount
				// stays within its colour stock. A row without productColor is left as it is, with
				// no message. Example: with stock 3 and amount 3 the stock warning shows instead.
				if (carList.get(position)
						.getFlag() == 0) {//未选中
					if (carList.get(position).productColor != null) {
						if (carList.get(position).getOrderAmount() + 1 <= carList.get(
								position).productColor
								.getColorProductStorage()) {
							carList.get(position).setOrderAmount(
									carList.get(position)
											.getOrderAmount() + 1);
							listViewAdapter.updateList(carList);
							et_buynow_num.setText(carList.get(position).getOrderAmount()+"");
							tv_max_storage.setVisibility(View.GONE);
						} else {
							tv_max_storage.setVisibility(View.VISIBLE);
							ToastUtils.showShort(
									getApplicationContext(),
									"不能超过库存产品数量");
						}
					}
				}else if(carList.get(position).getFlag()==1){//选中
					// Same stock limit as above; because this row is selected, the total is
					// rebuilt after the change.
					if (carList.get(position).productColor != null) {
						if (carList.get(position).getOrderAmount() + 1 <= carList.get(
								position).productColor
								.getColorProductStorage()) {
							carList.get(position).setOrderAmount(
									carList.get(position)
											.getOrderAmount() + 1);
							et_buynow_num.setText(carList.get(position).getOrderAmount()+"");
							listViewAdapter.updateList(carList);
							//计算总价格
							float total=0.00f;
							for (int i = 0; i <carList.size(); i++) {
								if(carList.get(i).getFlag()==1){
									float price=carList.get(i).getProductPrice();
									int num=carList.get(i).getOrderAmount();
									total=total+price*num;
								}
							}
							tv_max_storage.setVisibility(View.GONE);
							NewMyshopcarActivity.this.total=total;
							tv_shop_car_totalmoney.setText(total+"");
						} else {
							tv_max_storage.setVisibility(View.VISIBLE);
							ToastUtils.showShort(
									getApplicationContext(),
									"不能超过库存产品数量");
						}
					}
					
				}

			}
		});
		// 取消的监听事件
		btn_cancel_num.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only dismisses the dialog; amounts already changed by + or − stay in
				// carList.
				if (numDialog != null && numDialog.isShowing()) {
					numDialog.dismiss();
				}
			}
		});

		// 确定的监听事件
		btn_confirm_num.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty field is stored as 1.
				String buynow_num = et_buynow_num.getText().toString().trim();
				if (buynow_num == null || buynow_num.equals("")) {
					buynow_num = "1";
				}
				long num = Long.valueOf(buynow_num);
				// Values above the colour stock are stored as the stock. Any other value is stored
				// as typed, cast from long to int.
				if (carList.get(position).productColor != null
						&& num > carList.get(
							position).productColor
							.getColorProductStorage()) {
					carList.get(
							position)
							.setOrderAmount((int) carList.get(
									position).productColor
									.getColorProductStorage());
				} else {
					carList.get(position).setOrderAmount(
							(int) num);
				}
				listViewAdapter.updateList(carList);
				// The total is rebuilt only for a selected row, because an unselected row does not
				// count toward it.
				if(carList.get(position).getFlag()==1){
					//计算总价格
					float total=0.00f;
					for (int i = 0; i <carList.size(); i++) {
						if(carList.get(i).getFlag()==1){
							float price=carList.get(i).getProductPrice();
							int amount=carList.get(i).getOrderAmount();
							total=total+price*amount;
						}
					}
					NewMyshopcarActivity.this.total=total;
					tv_shop_car_totalmoney.setText(total+"");
					
				}
				numDialog.dismiss();
			}
		});

		numDialog.show();
	}
	
	
	
	// 重写回调接口
	ListViewAdapter.SwipCallback callBack = new ListViewAdapter.SwipCallback() {

		// Toggles the row's flag and shifts total by that row's price times amount rather than
		// summing all rows. A row whose amount is 0 or less cannot be selected. Example: with
		// total 10.0, selecting a row of price 2.5 and amount 4 gives 20.0, and deselecting it
		// returns 10.0.
		@Override
		public void selectCallback(int position) {
			if(carList.get(position).getFlag()==0){
				if(carList.get(position).getOrderAmount()>0){
					carList.get(position).setFlag(1);
					float oldTotal=NewMyshopcarActivity.this.total;
					float product_price=carList.get(position).getProductPrice();
					int num=carList.get(position).getOrderAmount();
					NewMyshopcarActivity.this.total=oldTotal+(product_price*num);
				}
				
			}else if (carList.get(position).getFlag()==1){
				carList.get(position).setFlag(0);
				float oldTotal=NewMyshopcarActivity.this.total;
				float product_price=carList.get(position).getProductPrice();
				int num=carList.get(position).getOrderAmount();
				NewMyshopcarActivity.this.total=oldTotal-(product_price*num);
			}
			// isAll runs after the toggle, so selecting the last unselected row sets the
			// select-all icon.
			if(isAll()){
				iv_shop_car_selectall.setBackgroundResource(R.drawable.new_hair_choose_select);
			}else{
				iv_shop_car_selectall.setBackgroundResource(R.drawable.new_hair_choose_default);
			}
			listViewAdapter.updateList(carList);
			tv_shop_car_totalmoney.setText(total+"");
		}

		// Row − button: lowers the amount by 1 but not below 1, and rebuilds the total only when
		// the row is selected.
		@Override
		public void reduceCallback(int position) {
			if(carList.get(position).getFlag()==1){//选中
				if(carList.get(position).getOrderAmount()-1>=1){
					carList.get(position).setOrderAmount(carList.get(position).getOrderAmount()-1);
					listViewAdapter.updateList(carList);
					//计算总价格
					float total=0.00f;
					for (int i = 0; i <carList.size(); i++) {
						if(carList.get(i).getFlag()==1){
							float price=carList.get(i).getProductPrice();
							int num=carList.get(i).getOrderAmount();
							total=total+price*num;
						}
					}
					NewMyshopcarActivity.this.total=total;
					tv_shop_car_totalmoney.setText(total+"");
				}else{
					carList.get(position).setOrderAmount(1);
					ToastUtils.showShort(getApplicationContext(), "购买数量不能小于1");
				}
				
			}else if(carList.get(position).getFlag()==0){
				if(carList.get(position).getOrderAmount()-1>=1){
					carList.get(position).setOrderAmount(carList.get(position).getOrderAmount()-1);
					listViewAdapter.updateList(carList);
				}else{
					carList.get(position).setOrderAmount(1);
					ToastUtils.showShort(getApplicationContext(), "购买数量不能小于1");
				}
			}
		}

		// Asks for confirmation first. Confirm passes the same position and swiped item to
		// doDeleteItem; cancel only closes the swiped row.
		@Override
		public void deleteCallback(final int position, final ZSwipeItem swipeItem) {
			/**
			 * 确认删除对话框
			 */
			BaseDialogs.showTwoBtnDialog(NewMyshopcarActivity.this,
					"确认删除？", "确认删除？删除之后无法恢复",
					new BaseDialogs.DialogClickListener() {

						/** 确定 */
						@Override
						public void confirm() {
							doDeleteItem(position, swipeItem);
						}

						/** 取消 */
						@Override
						public void cancel() {
							if (swipeItem != null) {
								swipeItem.close();
							}
						}
					});

		}

		// Row + button: needs productColor and an amount + 1 within the colour stock, otherwise it
		// shows the stock toast. A row without productColor gets that toast whether its flag is 0
		// or 1.
		@Override
		public void addCallback(int position) {
			if (carList.get(position).getFlag() == 0) {// 未选中的加号
				if (carList.get(position).productColor != null
						&& carList.get(position).getOrderAmount() + 1 <= carList
							.get(position).productColor
							.getColorProductStorage()) {
					carList.get(position).setOrderAmount(
							carList.get(position).getOrderAmount() + 1);
					listViewAdapter.updateList(carList);
				} else {
					ToastUtils.showShort(getApplicationContext(),
							"不能超过库存产品数量");
				}

			} else if (carList.get(position).getFlag() == 1) {
				if (carList.get(position).productColor != null
						&& carList.get(position).getOrderAmount() + 1 <= carList
							.get(position).productColor
							.getColorProductStorage()) {
					carList.get(position).setOrderAmount(
							carList.get(position).getOrderAmount() + 1);
					listViewAdapter.updateList(carList);
					//计算总价格
					float total=0.00f;
					for (int i = 0; i <carList.size(); i++) {
						if(carList.get(i).getFlag()==1){
							float price=carList.get(i).getProductPrice();
							int num=carList.get(i).getOrderAmount();
							total=total+price*num;
						}
					}
					NewMyshopcarActivity.this.total=total;
					tv_shop_car_totalmoney.setText(total+"");
				} else {
					ToastUtils.showShort(getApplicationContext(),
							"不能超过库存产品数量");
				}
			}

		}

		@Override
		public void changeNumCallback(int position) {
			// Opens the quantity dialog for the tapped row.
			showDialogNum(position);
		}

	};
	
	

	@Override
	public void onClick(View v) {
		// Handles the back button, the error panel's refresh button, the select-all bar and the
		// checkout button.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_refresh:
			// The error panel is hidden before fetching again; it reappears if this load also
			// fails.
			shopcar_erroe.setVisibility(View.GONE);
			getDataFromNet();
			break;
		case R.id.ll_shop_car_selectall:
			float totalPrice=0.00f;
			// When every row is selected, this clears the selection and sets the total to 0.
			// Otherwise it selects every row that has productColor and totals the selected rows.
			// Rows without productColor keep their flag either way.
			if(isAll()){//全部选中了
				// With an empty cart isAll returns true, so this branch runs and the total becomes
				// 0.
				if(carList!=null&&carList.size()>0){
					for (int i = 0; i < carList.size(); i++) {
						if(carList.get(i).getFlag()==1){
							if(carList.get(i).productColor!=null){
								carList.get(i).setFlag(0);
							}
						}
						iv_shop_car_selectall.setBackgroundResource(R.drawable.new_hair_choose_default);//设置默认图标
						totalPrice = 0.00f;
					}
					
				}
			}else{
				if(carList!=null&&carList.size()>0){
					for (int i = 0; i < carList.size(); i++) {
						
						if(carList.get(i).getFlag()==0){
							if(carList.get(i).productColor!=null){
								carList.get(i).setFlag(1);
							}
						}
						iv_shop_car_selectall.setBackgroundResource(R.drawable.new_hair_choose_select);
						//再设置总价格
						if(carList.get(i).getFlag()==1){
							float price=carList.get(i).getProductPrice()*carList.get(i).getOrderAmount();
							totalPrice=totalPrice +price;
						}
					}
				}
			}
			total=totalPrice;
			tv_shop_car_totalmoney.setText(total+"");
			listViewAdapter.updateList(carList);
			break;
		case R.id.tv_shop_car_ok:
			// Checkout copies only selected rows that have an amount above 0 and a productColor;
			// each selected row missing either shows the stock toast and is left out.
			mList.clear();
			for (int i = 0; i < carList.size(); i++) {
				if(carList.get(i).getFlag()==1){
					if((carList.get(i).getOrderAmount()>0)&&carList.get(i).productColor!=null){
						// A row that passes the check must also have productLength set, since its
						// attrId is read here.
						mList.add(new ShangPinDetailBean(carList.get(i).getProductInfoId()+"",carList.get(i).getListPicture(), carList.get(i).getProductName(), carList.get(i).productColor.attrName, carList.get(i).productColor.attrId,carList.get(i).productLength.attrId, carList.get(i).getProductPrice()+"", carList.get(i).getOrderAmount(), "", carList.get(i).getProductStorage()));
					}else{
						ToastUtils.showShort(NewMyshopcarActivity.this, "存在库存为0的商品，暂无法购买，请删除后重试!");
					}
					
				}		
			}
			// Is_refresh is set false before NewBuyNowActivity starts; the bundle carries
			// from_where 2 and the ArrayList of beans as a Serializable.
			if(mList!=null&&mList.size()>0){
				CacheUitls.putBoolean(getApplicationContext(), "Is_refresh", false);
				Intent intent=new Intent(this, NewBuyNowActivity.class);
				Bundle bundle=new Bundle();
				bundle.putInt("from_where", 2);
				bundle.putSerializable("list", (Serializable) mList);
				intent.putExtras(bundle);
				startActivity(intent);
			}else{
				// If no row was copied, only a prompt to choose goods is shown.
				ToastUtils.showShort(getApplicationContext(), "请选择商品");
			}
			
			break;

		default:
			break;
		}

	}
	
	/**
	 * Returns true when no row has flag 0, which includes an empty list; returns false when
	 * carList is null or any row is unselected.
	 */
	private boolean isAll() {
		if (carList != null) {

			boolean allSelected = true;
			for (int i = 0; i < carList.size(); i++) {
				if (carList.get(i).getFlag() == 0) {
					allSelected = false;
				}
			}
			return allSelected;
		} else {
			return false;
		}

	}

	
	/**
	 * Cancels the request held in httpHandler only while its state is not failure, success or
	 * cancelled; earlier requests whose handles were overwritten are not reached.
	 */
	@Override
	protected void onDestroy() {
		// 取消未完成的请求
		if (httpHandler != null
				&& httpHandler.getState() != HttpHandler.State.FAILURE
				&& httpHandler.getState() != HttpHandler.State.SUCCESS
				&& httpHandler.getState() != HttpHandler.State.CANCELLED) {
			httpHandler.cancel();
		}
		super.onDestroy();
	}

}
