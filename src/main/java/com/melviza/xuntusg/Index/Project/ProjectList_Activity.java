/*
 * Shows a paged, pull-to-refresh list of sales opportunities from the GetProjectList service, and
 * either opens a row or hands the row's id and name back to the caller. initbar reads the intent
 * extras, which set the mode (lx), the server filter (dataFilter) and the title. httpxmlb then
 * loads pages into collection, and XmAdapter renders it. A refresh, or a return from the create
 * screen, reloads the first 20 rows, while load-more asks for 10 rows starting at the current
 * count. Every request path (success, error or offline) ends in onLoad, so the list's indicators
 * always stop.
 */
package com.melviza.xuntusg.Index.Project;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melviza.xuntusg.R;

import constant.cliang;

import data.xsjhdata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.DialogUtils;
import util.HTTPUtils;
import util.NetUtils;
import util.ToastUtils;
import util.UILUtils;
import util.VolleyListener;
import util.listview.XListView;

/**
 *    销售机会列表页面
 */
public class ProjectList_Activity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener {

    private XListView mListView;
    private XmAdapter adapter;
    /**
     * Rows shown by the adapter; a first-page load replaces them and later pages are appended.
     */
    private ArrayList<xsjhdata> collection=new ArrayList<xsjhdata>();
    /**
     * Holds only the last page parsed from the server, before it is merged into collection.
     */
    private ArrayList<xsjhdata> collectionadd=new ArrayList<xsjhdata>();
    /**
     * Selection mode from the caller: any non-null value hides the create button, and "1" makes a
     * row tap return the row instead of opening it.
     */
    private String lx;
    /**
     * Server filter sent with every page request; it stays empty unless the caller passed a filter
     * extra.
     */
    private String dataFilter=""; //表内条件

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_list);
        // initbar must run before the first request, because it fills dataFilter, which httpxmlb
        // sends.
        initbar();
        initview();
        // First page: rows from offset 0, at most 20 of them.
        httpxmlb("0", "20");
    }

    private void initbar(){
        Intent intent=getIntent();
        lx=intent.getStringExtra("lx");//选择销售机会
        String filter=intent.getStringExtra("filter");//表内筛选条件
        String customerName=intent.getStringExtra("CustomerName");//客户名称

        findViewById(R.id.nbtitlebar_back).setOnClickListener(this);
        TextView titlebar_title=(TextView)findViewById(R.id.nbtitlebar_title);
        titlebar_title.setText("销售机会");

        ((ImageView)findViewById(R.id.titlebar_more)).setImageResource(R.drawable.tianjia);
        View titlebar_more_holder=findViewById(R.id.titlebar_more_holder);
        titlebar_more_holder.setVisibility(View.VISIBLE);
        titlebar_more_holder.setOnClickListener(this);
        /** 标记是选择销售机会进来的，单击后返回数据*/
        if (lx != null) {
            titlebar_more_holder.setVisibility(View.GONE);
        }
        if (filter!=null){
            dataFilter=filter;
            titlebar_title.setText("更多");
        }
        // The customer name is applied last, so it wins over the "更多" title when both extras are
        // present.
        if (customerName!=null){
            titlebar_title.setText(customerName);
        }
    }

    private void initview() {
        mListView=(XListView)findViewById(R.id.project_xListView);
        mListView.setPullLoadEnable(true);//底部加载
        mListView.setXListViewListener(this);//刷新与加载监听
        adapter=new XmAdapter();
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentView, View itemView, int position, long rowId) {
                // Click positions run one above collection indexes: position 1 is
                // collection.get(0).
                xsjhdata xdata=collection.get(position-1);
                if(lx!=null&&lx.equals("1")){//标记是选择销售机会进来的，单击后返回数据
                    Intent mIntent = new Intent();
                    mIntent.putExtra("id",xdata.getId());
                    mIntent.putExtra("name",xdata.getName());
                    // A picking caller reads result code 2 together with the id and name extras.
                    setResult(2, mIntent);
                    finish();
                }else{//进入销售机会界面
                    Intent mIntent = new Intent(ProjectList_Activity.this, ProjectView_Activity.class);
                    mIntent.putExtra("id",xdata.getId());
                    startActivity(mIntent);
                }
            }
        });
    }
    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nbtitlebar_back://顶部返回
                finish();
                break;
            case R.id.titlebar_more_holder://顶部创建销售机会
                Intent in = new Intent(ProjectList_Activity.this, ProjectInfo_Activity.class);
                // onActivityResult matches request code 1 and reloads the list when the create
                // screen returns.
                startActivityForResult(in, 1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1 with a non-null data intent triggers the reload; the result code is not
        // checked, so any returned intent refreshes the list.
        if (requestCode == 1 && data!=null) {//创建销售机会结束数据刷新
            httpxmlb("0", "20");
        }
    }

    /**
     * 请求数据列表
     */
    private void httpxmlb(final String currentRow, final String top) {
        // The loading dialog exists only on the connected path, and both callbacks dismiss it.
        final  Dialog showGzq;
        if (NetUtils.isNetConnected(ProjectList_Activity.this)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("token",token);
            map.put("filter", dataFilter);
            // currentRow is the offset of the first row and top is the page size, both sent as
            // strings.
            map.put("currentRow", currentRow);
            map.put("top", top);
            showGzq= DialogUtils.showGzq(ProjectList_Activity.this);
            HTTPUtils.postVolley(cliang.all_url+"GetProjectList", map, new VolleyListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showGzq.dismiss();
                    onLoad();
                }

                @Override
                public void onResponse(String response) {
                    showGzq.dismiss();
                    if (response!=null&&!response.equals("")) {
                        // The body is not parsed whole: the first 8 and last 3 characters are
                        // dropped, and the rest is read as a list of xsjhdata.
                        String strJson = response.substring(8, response.length() - 3);
                        Gson gson=new Gson();
                        collectionadd=gson.fromJson(strJson, new TypeToken<List<xsjhdata>>(){}.getType());
                        // Offset "0" means a refresh, so old rows are dropped; a later page that
                        // comes back empty shows the jiaztext message and adds nothing.
                        if (currentRow.equals("0")) {
                            collection.clear();
                        }else {
                            if (collectionadd.size() == 0) {
                                ToastUtils.show(ProjectList_Activity.this, getString(R.string.jiaztext));
                            }
                        }
                        collection.addAll(collectionadd);
                        adapter.notifyDataSetChanged();
                    }
                    // Called even when the response is empty, so the pull indicators never stay
                    // spinning.
                    onLoad();
                }
            });
        }else {
            // When offline, the indicators are stopped and only a toast is shown; collection stays
            // as it was.
            onLoad();
            Toast.makeText(ProjectList_Activity.this,"请连接网络",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Renders collection directly; the click handler also indexes collection itself rather than
     * going through getItem.
     */
    private class XmAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return collection.size();
        }
        @Override
        public Object getItem(int i) {
            return null;
        }
        @Override
        public long getItemId(int i) {
            return 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Row views are inflated and looked up only for a new row; recycled rows reuse the
            // ViewHolder stored in their tag.
            if (convertView == null){
                holder=new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.project_listitem,null);
                holder.project_name=(TextView)convertView.findViewById(R.id.project_name);
                holder.project_customer=(TextView)convertView.findViewById(R.id.project_customer);
                holder.project_stage=(TextView)convertView.findViewById(R.id.project_stage);
                holder.project_price=(TextView)convertView.findViewById(R.id.project_price);
                holder.project_date=(TextView)convertView.findViewById(R.id.project_date);
                holder.project_image=(ImageView)convertView.findViewById(R.id.project_image);//负责人头像
                convertView.setTag(holder);
            }else {
                holder=(ViewHolder)convertView.getTag();
            }
            xsjhdata xdata=collection.get(position);
            holder.project_name.setText(xdata.getName());//销售机会名称
            holder.project_customer.setText(xdata.getCustomerName());//客户名称
            holder.project_stage.setText(xdata.getStatus()+" - "+xdata.getStageName());//状态 - 阶段
            holder.project_price.setText("预计金额："+xdata.getEstimatePrice());
            holder.project_date.setText("预计成交："+xdata.getEstimateDate());
            // The photo URL is cliang.cstp_url followed by the row's user photo path.
            UILUtils.displayImagejiao(cliang.cstp_url+xdata.getUserPhoto(), holder.project_image);//圆角显示
            return convertView;
        }

        private class ViewHolder {
            ImageView project_image;
            TextView project_name;
            TextView project_customer;
            TextView project_stage;
            TextView project_price;
            TextView project_date;
        }
    }
    /**
     * Shared end step for every request: it stops both the pull-down and load-more animations and
     * sets the refresh-time label to "刚刚".
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }
    @Override
    public void onRefresh() {
        httpxmlb("0", "20");
    }
    @Override
    public void onLoadMore() {
        // The next offset is the number of rows already held. For example, after the first 20 rows
        // this asks for rows from 20, 10 at a time.
        int P=collection.size();//集合的长度
        httpxmlb(""+P, "10");
    }

}
