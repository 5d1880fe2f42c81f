/*
 * Lets the user choose whether an order needs an invoice and, if so, enter a title and pick one of
 * three content options, then returns that choice to the calling screen. initView reads the
 * incoming extras and restores the form from them. fillData then wires the click handlers. onClick
 * either finishes with no result on back, or checks the form and returns extras through setResult.
 * The fields isFP and chosenContent hold the live state: the yes/no labels and the radio listener
 * update them, and only the save branch reads them.
 */
package com.evnenor.phone.designer.buyhair;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telrivio.library.utils.ToastUtils;
import com.evnenor.phone.designer.application.MyApplication;
import com.evnenor.phone.designer.utils.ButtonDrawable;
import com.evnenor.soku.acdemician.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 发票
 */
public class FapiaoActivity extends Activity implements View.OnClickListener {

    private ImageButton ib_fapiao_back;
    private TextView tv_title;
    private TextView btn_fapiao_done;
    private RadioGroup fapiao_radioGroup;
    private RadioButton mingxi;
    private RadioButton bangong;
    private RadioButton haocai;
    private TextView tv_fapiao_no;
    private TextView tv_fapiao_yes;
    private LinearLayout ll_fapiao;
    private EditText et_fapiao;
    /**
     * True while the invoice section is shown. It is seeded from the "need_fapiao" extra (false if
     * absent) and flipped by the yes/no labels. Save checks only this flag, so switching to no and
     * back keeps the typed title and chosen content.
     */
    private boolean isFP = false;
    private String fapiao_taitou;
    private String fapiao_taitoucontent;
    /**
     * Trimmed label text of the selected content option, or null until one is matched in initView
     * or clicked. Save refuses to return while it is null or empty.
     */
    private String chosenContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen with the application object before the layout is set.
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.jf_activity_fapiao);
        // initView must run first, because fillData attaches listeners to views that initView
        // looks up.
        initView();
        fillData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking, paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void fillData() {
        ib_fapiao_back.setOnClickListener(this);
        btn_fapiao_done.setOnClickListener(this);
        tv_fapiao_no.setOnClickListener(this);
        tv_fapiao_yes.setOnClickListener(this);

    }

    private void initView() {
        Intent intent = getIntent();
        // Missing extras give false and null, which leaves the form in its no-invoice state with
        // an empty title.
        isFP = intent.getBooleanExtra("need_fapiao", false);
        fapiao_taitou = intent.getStringExtra("fapiao_taitou");
        fapiao_taitoucontent = intent.getStringExtra("fapiao_taitoucontent");
        ib_fapiao_back = (ImageButton) findViewById(R.id.btn_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_fapiao_done = (TextView) findViewById(R.id.tv_right);
        ib_fapiao_back.setVisibility(View.VISIBLE);
        btn_fapiao_done.setVisibility(View.VISIBLE);
        tv_title.setText("设置发票信息");
        btn_fapiao_done.setText("保存");
        tv_fapiao_no = (TextView) findViewById(R.id.tv_fapiao_no);
        tv_fapiao_yes = (TextView) findViewById(R.id.tv_fapiao_yes);
        ll_fapiao = (LinearLayout) findViewById(R.id.ll_fapiao);
        et_fapiao = (EditText) findViewById(R.id.et_fapiao);

        fapiao_radioGroup = (RadioGroup) findViewById(R.id.fapiao_radioGroup);
        mingxi = (RadioButton) findViewById(R.id.mingxi);
        bangong = (RadioButton) findViewById(R.id.bangong);
        haocai = (RadioButton) findViewById(R.id.haocai);

        // The active side of the yes/no pair gets the "delect" drawable and the other gets
        // "default", the same pairing the tv_fapiao_no and tv_fapiao_yes clicks apply later.
        if (isFP) {
            ButtonDrawable.setDrawable(getApplicationContext(), R.drawable.new_icon_choose_default, tv_fapiao_no);
            ButtonDrawable.setDrawable(getApplicationContext(), R.drawable.new_icon_choose_delect, tv_fapiao_yes);

            ll_fapiao.setVisibility(View.VISIBLE);
            if (fapiao_taitou != null && !fapiao_taitou.equals("")) {
                et_fapiao.setText(fapiao_taitou);
            }
            // Preselection compares the passed content with each option's displayed text, so
            // editing a label in the layout breaks the match. If nothing matches, no option is
            // highlighted and chosenContent stays null.
            if (fapiao_taitoucontent != null && !fapiao_taitoucontent.equals("")) {

                String mingxiText = mingxi.getText().toString().trim();
                String bangongText = bangong.getText().toString().trim();
                String haocaiText = haocai.getText().toString().trim();

                if (mingxiText.equals(fapiao_taitoucontent)) {
                    ButtonDrawable.setDrawable(getApplicationContext(), R.drawable.new_icon_choose_delect, mingxi);
                    ButtonDrawable.setDrawable(getApplicationContext(), R.drawable.new_icon_choose_default, bangong);
                    ButtonDrawable.setDrawable(getApplicationContext(), R.drawable.new_icon_choose_default, haocai);
                    chosenContent = mingxiText;
                } else if (bangongText.equals(fapiao_taitoucontent)) {
                    ButtonDrawable.setDrawable(getApplicationContext(), R.drawable.new_icon_choose_default, mingxi);
                    ButtonDrawable.setDrawable(getApplicationContext(), R.drawable.new_icon_choose_delect, bangong);
                    ButtonDrawable.setDrawable(getApplicationContext(), R.drawable.new_icon_choose_default, haocai);
                    chosenContent = bangongText;
                } else if (haocaiText.equals(fapiao_taitoucontent)) {
                    ButtonDrawable.setDrawable(getApplicationContext(), R.drawable.new_icon_choose_default, mingxi);
                    ButtonDrawable.setDrawable(getApplicationContext(), R.drawable.new_icon_choose_default, bangong);
                    ButtonDrawable.setDrawable(getApplicationContext(), R.drawable.new_icon_choose_delect, haocai);
                    chosenContent = haocaiText;
                }
            }

        } else {
            ButtonDrawable.setDrawable(getApplicationContext(), R.drawable.new_icon_choose_delect, tv_fapiao_no);
            ButtonDrawable.setDrawable(getApplicationContext(), R.drawable.new_icon_choose_default, tv_fapiao_yes);
            ll_fapiao.setVisibility(View.GONE);
        }

        // Fires only when the checked button changes. Each branch gives the picked option the
        // "delect" drawable and the other two "default", then stores its trimmed label in
        // chosenContent, which is the value save returns.
        fapiao_radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == mingxi.getId()) {
                    ButtonDrawable.setDrawable(getApplicationContext(), R.drawable.new_icon_choose_delect, mingxi);
                    ButtonDrawable.setDrawable(getApplicationContext(), R.drawable.new_icon_choose_default, bangong);
                    ButtonDrawable.setDrawable(getApplicationContext(), R.drawable.new_icon_choose_default, haocai);
                    chosenContent = mingxi.getText().toString().trim();
                } else if (checkedId == bangong.getId()) {
                    ButtonDrawable.setDrawable(getApplicationContext(), R.drawable.new_icon_choose_default, mingxi);
                    ButtonDrawable.setDrawable(getApplicationContext(), R.drawable.new_icon_choose_delect, bangong);
                    ButtonDrawable.setDrawable(getApplicationContext(), R.drawable.new_icon_choose_default, haocai);
                    chosenContent = bangong.getText().toString().trim();
                } else if (checkedId == haocai.getId()) {
                    ButtonDrawable.setDrawable(getApplicationContext(), R.drawable.new_icon_choose_default, mingxi);
                    ButtonDrawable.setDrawable(getApplicationContext(), R.drawable.new_icon_choose_default, bangong);
                    ButtonDrawable.setDrawable(getApplicationContext(), R.drawable.new_icon_choose_delect, haocai);
                    chosenContent = haocai.getText().toString().trim();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Back finishes without setResult, so the caller receives no extras from this
                // screen.
                finish();
                break;
            case R.id.tv_right:
                // Save with an invoice needs both a non-empty title and a chosen content.
                // Otherwise a toast shows and the screen stays open without a result; a title of "
                // ", for example, trims to empty and is refused.
                Intent intent = new Intent();
                if (isFP) {
                    String fapiao = et_fapiao.getText().toString().trim();
                    if (fapiao == null || fapiao.equals("")) {
                        ToastUtils.showShort(getApplicationContext(), "发票抬头不能为空");
                        return;
                    }
                    if (TextUtils.isEmpty(chosenContent)) {
                        ToastUtils.showShort(getApplicationContext(), "发票内容必须选择一项");
                        return;
                    }

                    // The content goes back under "fapiao_content", not the "fapiao_taitoucontent"
                    // key it arrived under, so the caller must read that name.
                    intent.putExtra("need_fapiao", true);
                    intent.putExtra("fapiao_taitou", fapiao);
                    intent.putExtra("fapiao_content", chosenContent);
                } else {
                    // Without an invoice only the flag is returned, and any typed title or chosen
                    // content is dropped.
                    intent.putExtra("need_fapiao", false);
                }

                // Both branches use result code 1010, so the caller tells yes from no by the
                // "need_fapiao" extra.
                setResult(1010, intent);
                finish();
                break;
            case R.id.tv_fapiao_no:
                // Hiding the section leaves et_fapiao and chosenContent untouched. Save ignores
                // them while isFP is false.
                isFP = false;
                ButtonDrawable.setDrawable(getApplicationContext(), R.drawable.new_icon_choose_delect, tv_fapiao_no);
                ButtonDrawable.setDrawable(getApplicationContext(), R.drawable.new_icon_choose_default, tv_fapiao_yes);
                ll_fapiao.setVisibility(View.GONE);
                break;
            case R.id.tv_fapiao_yes:
                isFP = true;
                ButtonDrawable.setDrawable(getApplicationContext(), R.drawable.new_icon_choose_default, tv_fapiao_no);
                ButtonDrawable.setDrawable(getApplicationContext(), R.drawable.new_icon_choose_delect, tv_fapiao_yes);
                ll_fapiao.setVisibility(View.VISIBLE);
                break;
        }
    }


    /**
     * Each call resets the resources' configuration to defaults, including a font scale of 1, so
     * the system font size setting does not change this screen's text. This happens on every
     * resource lookup, not once.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }
}
