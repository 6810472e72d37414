package com.melviza.xuntusg.Index.Order;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import data.orderdata;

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
 *    合同列表页面
 */
public class OrderList_Activity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener {

    private XListView mListView;
    private OrderAdapter adapter;
    private Borad borad;
    /**
     * Backing list for the adapter and for the click handler; httpddlb clears it on a "0" offset
     * and always appends the newest page.
     */
    private ArrayList<orderdata> collection=new ArrayList<orderdata>();
    /**
     * Holds only the most recently received page and is reassigned on each successful response
     * before being added to collection.
     */
    private ArrayList<orderdata> collectionadd=new ArrayList<orderdata>();
    /**
     * Non-null means picker mode; the value "1" additionally restricts the request to audited
     * contracts inside httpddlb.
     */
    private String lx;
    private String dataFilter=""; //表内条件
    /**
     * Sent unchanged with every request, so all pages come back in submit-date order.
     */
    private String sort="SubmitDate";//默认提交日期排序

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderlist);
        initbar();
        initview();
        // Initial load asks for 20 rows starting at row 0, which also clears any previous content.
        httpddlb("0", "20");
        // The receiver reloads the list when another screen announces a contract change; it must
        // stay registered until onDestroy.
        borad=new Borad();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("www.order");
        registerReceiver(borad, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without this, the receiver would outlive the
        // activity.
        unregisterReceiver(borad);//销毁广播
    }

    private void initbar(){
        Intent intent=getIntent();
        lx=intent.getStringExtra("lx");//选择合同
        String filter=intent.getStringExtra("filter");//表内筛选条件
        String customerName=intent.getStringExtra("CustomerName");//客户的合同

        findViewById(R.id.nbtitlebar_back).setOnClickListener(this);
        TextView titlebar_title=(TextView)findViewById(R.id.nbtitlebar_title);
        titlebar_title.setText("合同订单");

        ((ImageView)findViewById(R.id.titlebar_more)).setImageResource(R.drawable.tianjia);
        View titlebar_more_holder=findViewById(R.id.titlebar_more_holder);
        titlebar_more_holder.setVisibility(View.VISIBLE);
        titlebar_more_holder.setOnClickListener(this);
        /** 标记是选择合同进来的，单击后返回数据*/
        if (lx != null) {
            titlebar_more_holder.setVisibility(View.GONE);
            titlebar_title.setText("选择合同");
        }
        // Titles are applied in order and the last one wins, so a customer name overrides "更多",
        // which in turn overrides "选择合同".
        if (filter!=null){
            dataFilter=filter;
            titlebar_title.setText("更多");
        }
        if (customerName!=null){
            titlebar_title.setText(customerName);
        }
    }

    private void initview() {
        mListView=(XListView)findViewById(R.id.ddlb_list);
        mListView.setPullLoadEnable(true);//底部加载
        mListView.setXListViewListener(this);//刷新与加载监听
        adapter=new OrderAdapter();
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentView, View itemView, int position, long rowId) {
                // Click positions run one ahead of collection indices, so a tap at position 1
                // reads collection[0]; getView, by contrast, uses its position directly.
                orderdata ddata=collection.get(position-1);
                if(lx!=null){//标记是选择合同进来的，单击后返回数据
                    Intent mIntent = new Intent();
                    mIntent.putExtra("id",ddata.getId());
                    mIntent.putExtra("name",ddata.getName());
                    // The caller reads "id" and "name" from this result; code 2 is the success
                    // marker used by these picker screens.
                    setResult(2, mIntent);
                    finish();
                }else{//进入合同详情，删除后返回2
                    Intent mIntent = new Intent(OrderList_Activity.this, OrderView_Activity.class);
                    mIntent.putExtra("id",ddata.getId());
                    // Request code 1 routes the return through onActivityResult, which reloads the
                    // first page when data comes back.
                    startActivityForResult(mIntent, 1);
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
            case R.id.titlebar_more_holder://顶部创建合同
                Intent in = new Intent(OrderList_Activity.this, OrderInfo_Activity.class);
                startActivityForResult(in, 1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code and a non-null Intent are checked, not the result code, so any
        // screen that returns data triggers a full reload.
        if (requestCode == 1 && data!=null) {//创建或删除合同后数据刷新
            httpddlb("0", "20");
        }
    }
    /**
     * 请求数据列表
     */
    private void httpddlb(final String currentRow, final String top) {
        final  Dialog showGzq;
        if (NetUtils.isNetConnected(OrderList_Activity.this)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("token",token);
            // Works on a local copy so dataFilter keeps its original value across repeated loads.
            // For example, dataFilter "A=1" with lx "1" sends "A=1 And Audit='已审核'", while an
            // empty dataFilter sends just "Audit='已审核'".
            String filter=dataFilter;
            if (lx!=null&&lx.equals("1")){
                if (!filter.equals("")){
                    filter += " And ";
                }
                filter +="Audit='已审核'";
            }
            map.put("filter", filter);
            map.put("sort", sort);
            map.put("currentRow", currentRow);
            map.put("top", top);
            // The loading dialog is dismissed in both callbacks, so every request path closes it.
            showGzq= DialogUtils.showGzq(OrderList_Activity.this);
            HTTPUtils.postVolley(cliang.all_url+"GetOrderList", map, new VolleyListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showGzq.dismiss();
                    onLoad();
                }

                @Override
                public void onResponse(String response) {
                    showGzq.dismiss();
                    // The body is cut by 8 characters at the front and 3 at the end to leave the
                    // JSON array; the length test of over 11 guarantees at least one character
                    // remains, e.g. a 12-character body yields substring(8, 9).
                    if (response!=null&&response.length()>11) {
                        String strJson = response.substring(8, response.length() - 3);
                        Gson gson=new Gson();
                        collectionadd=gson.fromJson(strJson, new TypeToken<List<orderdata>>(){}.getType());
                        // Offset "0" is a full reload and replaces the list; a later page with no
                        // rows only shows the "no more data" toast and leaves the list unchanged.
                        if (currentRow.equals("0")) {
                            collection.clear();
                        }else {
                            if (collectionadd.size() == 0) {
                                ToastUtils.show(OrderList_Activity.this, getString(R.string.jiaztext));
                            }
                        }
                        collection.addAll(collectionadd);
                        adapter.notifyDataSetChanged();
                    }
                    // Called whether or not the body was usable, so the refresh and load-more
                    // indicators always stop.
                    onLoad();
                }
            });
        }else {
            // Without a network, no request is sent, but the indicators still have to be stopped.
            onLoad();
            Toast.makeText(OrderList_Activity.this,"请连接网络",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Renders collection directly; clicks are resolved through collection too, not through
     * getItem.
     */
    private class OrderAdapter extends BaseAdapter {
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
            // Rows are inflated once and then recycled, with their child views cached in a
            // ViewHolder stored as the tag.
            if (convertView == null){
                holder=new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.orderlist_listitem,null);
                holder.ddlb_name=(TextView)convertView.findViewById(R.id.ddlb_name);
                holder.ddlb_price=(TextView)convertView.findViewById(R.id.ddlb_price);
                holder.ddlb_customer=(TextView)convertView.findViewById(R.id.ddlb_customer);
                holder.ddlb_user=(TextView)convertView.findViewById(R.id.ddlb_user);
                holder.ddlb_status=(TextView)convertView.findViewById(R.id.ddlb_status);
                holder.ddlb_date=(TextView)convertView.findViewById(R.id.ddlb_date);
                holder.ddlb_image=(ImageView)convertView.findViewById(R.id.ddlb_image);//提交人头像
                convertView.setTag(holder);
            }else {
                holder=(ViewHolder)convertView.getTag();
            }
            orderdata ddata=collection.get(position);
            holder.ddlb_name.setText(ddata.getName());//合同名称
            holder.ddlb_price.setText(ddata.getOrderPrice());//合同金额
            holder.ddlb_customer.setText(ddata.getCustomerName());//客户
            holder.ddlb_user.setText(ddata.getSubmitUserName());//提交人
            holder.ddlb_status.setText(ddata.getStatusName());//状态
            holder.ddlb_date.setText(ddata.getSubmitDate());//提交日期
            // The photo URL is the image base URL followed by the user's relative photo path.
            UILUtils.displayImagejiao(cliang.cstp_url+ddata.getUserPhoto(), holder.ddlb_image);//圆角显示
            return convertView;
        }

        private class ViewHolder {
            ImageView ddlb_image;
            TextView ddlb_name;
            TextView ddlb_price;
            TextView ddlb_customer;
            TextView ddlb_user;
            TextView ddlb_status;
            TextView ddlb_date;
        }
    }
    /**
     * Ends both the pull-down refresh and the load-more states and stamps the refresh time as
     * "刚刚".
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }
    @Override
    public void onRefresh() {
        httpddlb("0", "20");
    }
    @Override
    public void onLoadMore() {
        // The current row count is the offset for the next page of 10; for example, 20 loaded rows
        // requests currentRow "20", top "10".
        int P=collection.size();//集合的长度
        httpddlb(""+P, "10");
    }

    private class Borad extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            //合同有修改，重新请求
            int P=collection.size();
            // Reloads from row 0 and keeps at least as many rows as are already shown: 35 loaded
            // rows requests top 35, and 5 requests top 20.
            httpddlb("0", "" + Math.max(P, 20));
        }
    }
}
