/*
 * Shows an order list screen with three tabs, each backed by a fragment placed in rl_bill_content.
 * onCreate looks up the views and any fragments restored by tag, wires the clicks, then opens tab
 * 0, and every tab click goes through setTabFragment. That method greys all labels and hides every
 * fragment that exists. It then highlights the chosen tab and either adds its fragment on first
 * use or shows it again, all in one transaction, so each fragment is created once per activity
 * instance and only the chosen one is left visible.
 */
package com.evnenor.phone.designer.buyhair;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnenor.soku.acdemician.R;

public class NewBillActivity extends FragmentActivity implements View.OnClickListener{

    private ImageButton btn_back;
    private TextView tv_title;

    private TextView tv_bill_quanbu;
    private View view_bill_quanbu;
    private TextView tv_bill_daifahuo;
    private View view_bill_daifahuo;
    private TextView tv_bill_daishouhuo;
    private View view_bill_daishouhuo;
    private RelativeLayout rl_bill_content;

    private FragmentManager fragmentManager;
    /**
     * Each stays null until its tab is first opened or a restored instance is found by tag.
     * Non-null means the fragment is already in the manager.
     */
    private QuanBuFragment quanBuFragment;
    private DaiFaHuoFragment daiFaHuoFragment;
    private DaiShouHuoFragment daiShouHuoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_activitybillui);
        initView();
        fillData();

        // Opening tab 0 after initView means restored fragments are already known and get hidden,
        // leaving only the first tab showing.
        setTabFragment(0);

    }

    /**
     * i is 0, 1 or 2 for the three tabs, and any other value leaves every label grey and every
     * fragment hidden. For example, a second click on tab 1 finds daiFaHuoFragment set, hides all
     * three and shows it again, so its state is kept rather than rebuilt.
     */
    private void setTabFragment(int i) {
        resetTv();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Hiding before adding or showing keeps the previous tab from staying visible under the
        // new one.
        hideFragments(fragmentTransaction);
        switch (i) {
            case 0:
                tv_bill_quanbu.setTextColor(Color.parseColor("#424242"));
                view_bill_quanbu.setVisibility(View.VISIBLE);
                if (quanBuFragment == null) {
                    quanBuFragment = new QuanBuFragment(this);
                    // The tag must match the one passed to findFragmentByTag in initView, or a
                    // re-created screen would add a second copy.
                    fragmentTransaction.add(R.id.rl_bill_content, quanBuFragment, "quanbu");
                } else {
                    fragmentTransaction.show(quanBuFragment);
                }
                break;
            case 1:
                tv_bill_daifahuo.setTextColor(Color.parseColor("#424242"));
                view_bill_daifahuo.setVisibility(View.VISIBLE);
                if (daiFaHuoFragment == null) {
                    daiFaHuoFragment = new DaiFaHuoFragment(this);
                    fragmentTransaction.add(R.id.rl_bill_content, daiFaHuoFragment, "daifahuo");
                } else {
                    fragmentTransaction.show(daiFaHuoFragment);
                }
                break;
            case 2:
                tv_bill_daishouhuo.setTextColor(Color.parseColor("#424242"));
                view_bill_daishouhuo.setVisibility(View.VISIBLE);
                if (daiShouHuoFragment == null) {
                    daiShouHuoFragment = new DaiShouHuoFragment(this);
                    fragmentTransaction.add(R.id.rl_bill_content, daiShouHuoFragment, "daishouhuo");
                } else {
                    fragmentTransaction.show(daiShouHuoFragment);
                }
                break;
        }
        fragmentTransaction.commit();
    }

    /**
     * Puts every tab in the unselected look: #adadad text and no underline view. setTabFragment
     * then gives the chosen tab #424242 text and shows its underline.
     */
    private void resetTv(){
        tv_bill_quanbu.setTextColor(Color.parseColor("#adadad"));
        tv_bill_daifahuo.setTextColor(Color.parseColor("#adadad"));
        tv_bill_daishouhuo.setTextColor(Color.parseColor("#adadad"));

        view_bill_quanbu.setVisibility(View.GONE);
        view_bill_daifahuo.setVisibility(View.GONE);
        view_bill_daishouhuo.setVisibility(View.GONE);
    }


    private void hideFragments(FragmentTransaction fragmentTransaction) {
        if (quanBuFragment != null) {
            fragmentTransaction.hide(quanBuFragment);
        }

        if (daiFaHuoFragment != null) {
            fragmentTransaction.hide(daiFaHuoFragment);
        }

        if (daiShouHuoFragment != null) {
            fragmentTransaction.hide(daiShouHuoFragment);
        }
    }

    private void initView() {
        fragmentManager =  getSupportFragmentManager();
        // A re-created screen takes back the fragments that the manager restored, by their tags.
        quanBuFragment = (QuanBuFragment) fragmentManager.findFragmentByTag("quanbu");
        daiFaHuoFragment = (DaiFaHuoFragment) fragmentManager.findFragmentByTag("daifahuo");
        daiShouHuoFragment = (DaiShouHuoFragment) fragmentManager.findFragmentByTag("daishouhuo");
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_back.setVisibility(View.VISIBLE);
        tv_title.setText("订单管理");

        tv_bill_quanbu = (TextView) findViewById(R.id.tv_bill_quanbu);
        view_bill_quanbu = findViewById(R.id.view_bill_quanbu);
        tv_bill_daifahuo = (TextView) findViewById(R.id.tv_bill_daifahuo);
        view_bill_daifahuo = findViewById(R.id.view_bill_daifahuo);
        tv_bill_daishouhuo = (TextView) findViewById(R.id.tv_bill_daishouhuo);
        view_bill_daishouhuo = findViewById(R.id.view_bill_daishouhuo);
        rl_bill_content = (RelativeLayout) findViewById(R.id.rl_bill_content);
    }

    private void fillData() {
        btn_back.setOnClickListener(this);
        tv_bill_quanbu.setOnClickListener(this);
        tv_bill_daifahuo.setOnClickListener(this);
        tv_bill_daishouhuo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The three labels map to tab indices 0, 1 and 2, matching the cases in setTabFragment.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_bill_quanbu:
                setTabFragment(0);
                break;
            case R.id.tv_bill_daifahuo:
                setTabFragment(1);
                break;
            case R.id.tv_bill_daishouhuo:
                setTabFragment(2);
                break;
        }
    }

}
