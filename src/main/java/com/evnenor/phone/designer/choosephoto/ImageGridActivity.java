/*
 * Lets the user pick images from a list passed in the starting Intent, shown in a grid, and
 * returns the chosen paths to the caller. onCreate reads the "count" extra and the image list,
 * then initView finds the views and bindEvent attaches the adapter and listeners. Picked paths are
 * kept in map; count plus the map size drives both the "完成(n)" label and the nine-image cap. The
 * right button returns the map's values under "result" with RESULT_OK, while back finishes without
 * setting a result.
 */
package com.evnenor.phone.designer.choosephoto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telrivio.library.utils.ToastUtils;
import com.evnenor.soku.acdemician.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 图片选择
 * 
 */
@SuppressLint("HandlerLeak")
public class ImageGridActivity extends Activity implements View.OnClickListener {
    /**
     * Intent extra key for the serialized list of ImageItem objects shown in the grid.
     */
    public static final String EXTRA_IMAGE_LIST = "imagelist";

    private List<ImageItem> dataList;
    private GridView gridView;
    private ImageGridAdapter adapter;
    private AlbumHelper helper;
    private ImageButton btn_left;
    private TextView btn_right;
    private TextView tv_title;
    /**
     * Paths picked on this screen, with each path as both key and value, so the same path can
     * never be counted twice.
     */
    private Map<String, String> map;
    private boolean isForMjj;
    /**
     * Images already chosen before this screen, from the "count" extra (default 0); it is added to
     * map.size() for the label and the limit.
     */
    private int count = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid);
        helper = AlbumHelper.getHelper();
        Intent intent= getIntent();
        count=intent.getIntExtra("count", 0);
		dataList = (List<ImageItem>) intent.getSerializableExtra(EXTRA_IMAGE_LIST);
        map = new HashMap<String, String>();
        initView();
        bindEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    private void initView() {
        isForMjj=getIntent().getBooleanExtra("isForMjj", false);

        
        btn_left = (ImageButton) findViewById(R.id.btn_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_right = (TextView) findViewById(R.id.tv_right);
        btn_left.setVisibility(View.VISIBLE);
            tv_title.setText("选择图片");
           
        btn_right.setText("完成");
    	btn_right.setVisibility(View.VISIBLE);
        gridView = (GridView) findViewById(R.id.gridview);
    }
    private void bindEvent() {
        // The map is still empty here, so the label starts at the carried-in count.
        btn_right.setText("完成("+count+")");
        btn_left.setOnClickListener(this);
        btn_right.setOnClickListener(this);
        // A transparent selector hides the grid's own tap highlight, so the picked state shows
        // only through each item's selected flag after a refresh.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new ImageGridAdapter(ImageGridActivity.this, dataList);
        gridView.setAdapter(adapter);


        /**
         * 选择图片的监听
         */
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a picked item unpicks it and drops its path; otherwise the cap is
                // checked first. Example: count=3 and 6 picked gives 9 >= 9, so only the limit
                // toast appears; with 5 picked the item is added and the label becomes 完成(9).
                if (dataList.get(position).isSelected()) {
                    dataList.get(position).setSelected(false);
                    map.remove(dataList.get(position).getImagePath());
                    int totle=count+map.size();
                    btn_right.setText( "完成("+totle+")");
                } else {
                // 已选数量达到上限时提示
                if((count+map.size())>=9)
                {
                    mHandler.sendEmptyMessage(0);
                    return;
                }
                else {
                    String path = dataList.get(position).getImagePath();
                    // An item is picked only if its file still exists; otherwise a toast is shown
                    // and the method returns early, skipping the refresh because nothing changed.
                    if (FileUtils.fileIsExists(path)) {
                        dataList.get(position).setSelected(true);
                        map.put(dataList.get(position).getImagePath(), dataList.get(position).getImagePath());
                        int totle = count + map.size();
                        btn_right.setText("完成(" + totle + ")");
                    } else {
                        ToastUtils.showShort(ImageGridActivity.this, "您所选择的图片为空,请重新选择");
                        return;
                    }
                }
                }
                // Redraws the grid so the toggled item's selected state shows.
                adapter.notifyDataSetChanged();
            }

        });

    }

    /**
     * Shows the nine-image limit toast when it receives message 0, which is the only code it
     * handles.
     */
    Handler mHandler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    ToastUtils.showShort(ImageGridActivity.this,"最多选择9张图片");
                    break;
            }
        }
    };

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            finish();
            break;
        case R.id.tv_right:
        	// Only paths picked on this screen count here, so with count>0 and nothing new picked
        	// the button still refuses to finish.
        	if(map.size()==0)
        	{
        		ToastUtils.showShort(ImageGridActivity.this, "请选择照片");
        		return;
        	}
        	
        	// Copies the paths into an ArrayList, which putStringArrayListExtra requires; the
        	// order follows HashMap iteration, not the order of taps.
        	Iterator iter = map.values().iterator();
            ArrayList<String> list = new ArrayList<String>();
            while (iter.hasNext()) {
                Object value = iter.next();
                list.add((String) value);
            }
        	Intent intent=new Intent();
        	intent.putStringArrayListExtra("result",list);
        	// 通过setResult返回数据
            setResult(RESULT_OK, intent);
        	finish();
            
            break;
        }
    }

}
