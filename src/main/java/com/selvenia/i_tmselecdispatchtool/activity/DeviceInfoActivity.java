/*
 * Shows a read-only list that pairs 16 fixed labels with values passed in through the "infoList"
 * string-list extra of the starting intent. onCreate fills both lists in initData before initViews
 * builds the adapter, which keeps references to the lists it is given. The adapter's row count
 * comes from the label list, and the back button in the title bar closes the screen.
 */
package com.selvenia.i_tmselecdispatchtool.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selvenia.i_tmselecdispatchtool.R;

import java.util.ArrayList;

public class DeviceInfoActivity extends Activity {

    /**
     * Sixteen labels in display order; row i shows label i beside entry i of infoDetailArrayList.
     */
    private ArrayList<String> infoArrayList = new ArrayList<>();
    private ArrayList<String> infoDetailArrayList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
        initData();
        initViews();
    }

    public void initData(){
        infoArrayList.add("派单编号:");
        infoArrayList.add("任务编号:");
        infoArrayList.add("发货单位:");
        infoArrayList.add("收货单位:");
        infoArrayList.add("运输单位:");
        infoArrayList.add("车牌:");
        infoArrayList.add("司机:");
        infoArrayList.add("运输货物:");
        infoArrayList.add("品类:");
        infoArrayList.add("发货皮重:");
        infoArrayList.add("发货毛重:");
        infoArrayList.add("收货皮重:");
        infoArrayList.add("收货毛重:");
        infoArrayList.add("任务状态字:");
        infoArrayList.add("发货数据来源:");
        infoArrayList.add("收货数据来源:");

        // This is null if the intent has no "infoList" extra, and the adapter then throws on the
        // first row; a list shorter than 16 throws once a row past its end is drawn, so callers
        // must send at least 16 values in label order.
        infoDetailArrayList = getIntent().getStringArrayListExtra("infoList");
    }

    public void initViews(){
        initTitle(this, R.id.deviceInfoTitleL, clickListener, "运单信息如下");

        ListView infoDetailListView = (ListView) findViewById(R.id.myDetailInfoListView);

        DeviceDetailInfoAdapter adapter = new DeviceDetailInfoAdapter(this,infoArrayList,infoDetailArrayList);
        infoDetailListView.setAdapter(adapter);
    }

    class DeviceDetailInfoAdapter extends BaseAdapter{

        LayoutInflater inflater;
        ArrayList<String> infoId;
        ArrayList<String> infoDetail;
        Context context;

        public DeviceDetailInfoAdapter(Context context,ArrayList<String> infoId,ArrayList<String> infoDetail){
            inflater = LayoutInflater.from(context);
            this.context = context;
            this.infoId = infoId;
            this.infoDetail = infoDetail;
        }

        @Override
        public int getCount() {
            // Sized by the labels, not the values, so any values past the 16th are never shown.
            return infoId.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            // Returns the value for a row rather than its label.
            return infoDetail.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewGroup vg;
            // Reuses a recycled row when the list supplies one; otherwise inflates
            // device_detail_element with no parent.
            if (convertView != null){
                vg = (ViewGroup) convertView;
            }else{
                vg = (ViewGroup) inflater.inflate(R.layout.device_detail_element,null);
            }

            TextView infoIdView = (TextView) vg.findViewById(R.id.info_id);
            TextView infoDetailView = (TextView) vg.findViewById(R.id.info_detail);
            // An empty value shows placeholder text instead of a blank, and a null entry would
            // throw here.
            if (infoDetail.get(position).length() == 0){
                infoDetailView.setText("暂无信息");
            }else{
                infoDetailView.setText(infoDetail.get(position));
            }
            infoIdView.setText(infoId.get(position));
            return vg;
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.common_title_tv_back:finish();break;
                default:break;
            }
        }
    };

    /**
     * Finds the title bar inside the given layout id, makes its back text finish the activity, and
     * sets the title text.
     */
    public void initTitle(Context context, int layoutid, final View.OnClickListener clickListener, String title) {
        View view = findViewById(layoutid); // 标题布局
        TextView tvBack = (TextView) view.findViewById(R.id.common_title_tv_back);// 标题的返回按钮
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView tvTitle = (TextView) view.findViewById(R.id.common_title_tv_title);// 标题
        tvTitle.setText(title);
    }
}
