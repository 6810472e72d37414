/*
 * Shows work reports as a pull-to-refresh list, optionally narrowed by the "type" extra, and opens
 * WorkReportView_Activity for a tapped row. onCreate reads the type and sets the title, wires the
 * list, then asks for the first 20 rows. onRefresh asks for that first page again, and onLoadMore
 * asks for 10 rows starting at the current row count. Every reply goes through httpbglb into the
 * shared collection that the adapter draws, and every outcome ends in onLoad, which stops the
 * list's refresh and load-more indicators.
 */
package com.melviza.xuntusg.Index.WorkReport;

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

import data.workreportdata;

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
 *    工作报告列表：我写的和发给我的，全部或 type 指定的一类（"1" 日报、"2" 周报、"3" 月报）
 */
public class WorkReportList_Activity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener {

    /** 分类名，下标为 category - 1 */
    static final String[] CATEGORY = {"日报", "周报", "月报"};
    private XListView mListView;
    private ReportAdapter adapter;
    /**
     * Every row shown, in reply order; the adapter and the click handler both index straight into
     * it.
     */
    private ArrayList<workreportdata> collection=new ArrayList<workreportdata>();
    /**
     * Only the page parsed last, replaced on every reply before it is merged into collection.
     */
    private ArrayList<workreportdata> collectionadd=new ArrayList<workreportdata>();
    /**
     * Never null after initbar: a missing extra becomes "", which keeps the title 工作日志 and is sent
     * unchanged as the type parameter.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workreport_list);
        initbar();
        initview();
        httpbglb("0", "20");
    }

    private void initbar(){
        type=getIntent().getStringExtra("type");//报告类型
        if (type == null) {
            type = "";
        }
        // The title is the category name for a numeric type, e.g. "2" gives CATEGORY[1], 周报.
        findViewById(R.id.nbtitlebar_back).setOnClickListener(this);
        ((TextView)findViewById(R.id.nbtitlebar_title)).setText(type.equals("") ? "工作日志" : CATEGORY[Integer.parseInt(type) - 1]);
    }

    private void initview() {
        mListView=(XListView)findViewById(R.id.workreport_xListView1);
        mListView.setPullLoadEnable(true);//底部加载
        mListView.setXListViewListener(this);//刷新与加载监听
        adapter=new ReportAdapter();
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
                // Clicked positions run one ahead of collection indexes, so position 1 opens
                // collection.get(0).
                workreportdata data=collection.get(position-1);
                Intent mIntent = new Intent(WorkReportList_Activity.this, WorkReportView_Activity.class);
                mIntent.putExtra("id",data.getId());
                startActivity(mIntent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nbtitlebar_back://顶部返回
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 请求数据列表
     */
    private void httpbglb(final String currentRow, final String top) {
        // currentRow is the offset of the first row wanted and top is the row count; a currentRow
        // of "0" marks a fresh first page.
        final  Dialog showGzq;
        if (NetUtils.isNetConnected(WorkReportList_Activity.this)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("token",token);
            map.put("type", type);
            map.put("currentRow", currentRow);
            map.put("top", top);
            // The loading dialog appears only when a request actually goes out, and both callbacks
            // dismiss it.
            showGzq= DialogUtils.showGzq(WorkReportList_Activity.this);
            HTTPUtils.postVolley(cliang.all_url+"GetWorkReportList", map, new VolleyListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showGzq.dismiss();
                    onLoad();
                }

                @Override
                public void onResponse(String response) {
                    showGzq.dismiss();
                    if (response!=null&&!response.equals("")) {
                        // The reply, minus its first 8 and last 3 characters, is parsed as a JSON
                        // array of reports.
                        String strJson = response.substring(8, response.length() - 3);
                        Gson gson=new Gson();
                        collectionadd=gson.fromJson(strJson, new TypeToken<List<workreportdata>>(){}.getType());
                        // A first page replaces the list. A later page is appended, and an empty
                        // later page only shows the R.string.jiaztext toast.
                        if (currentRow.equals("0")) {
                            collection.clear();
                        }else {
                            if (collectionadd.size() == 0) {
                                ToastUtils.show(WorkReportList_Activity.this, getString(R.string.jiaztext));
                            }
                        }
                        collection.addAll(collectionadd);
                        adapter.notifyDataSetChanged();
                    }
                    // onLoad runs even for an empty reply, so the indicators stop in every case.
                    onLoad();
                }
            });
        }else {
            // Offline: no request is made; the indicators are stopped and a toast is shown.
            onLoad();
            Toast.makeText(WorkReportList_Activity.this,"请连接网络",Toast.LENGTH_SHORT).show();
        }
    }

    private class ReportAdapter extends BaseAdapter {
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
            if (convertView == null){
                holder=new ViewHolder();
                // A row is inflated only when there is no recycled view; the holder caches its
                // child views on the tag.
                convertView = getLayoutInflater().inflate(R.layout.workreport_listitem,null);
                holder.workreport_name=(TextView)convertView.findViewById(R.id.workreport_name);
                holder.workreport_type=(TextView)convertView.findViewById(R.id.workreport_type);
                holder.workreport_time=(TextView)convertView.findViewById(R.id.workreport_time);
                holder.workreport_nr=(TextView)convertView.findViewById(R.id.workreport_nr);
                holder.workreport_image=(ImageView)convertView.findViewById(R.id.workreport_image);//作者头像
                convertView.setTag(holder);
            }else {
                holder=(ViewHolder)convertView.getTag();
            }
            workreportdata data=collection.get(position);
            holder.workreport_name.setText(data.getUserName());
            // The category number picks the row label, e.g. "1" gives 日报.
            holder.workreport_type.setText(CATEGORY[Integer.parseInt(data.getCategory()) - 1]);
            holder.workreport_time.setText(data.getCreateDate());
            holder.workreport_nr.setText(data.getWork1());
            // The author photo path is relative and is shown under tpurl.
            UILUtils.displayImagejiao(tpurl+data.getUserPhoto(), holder.workreport_image);
            return convertView;
        }
    }
    private class ViewHolder {
        TextView workreport_name,workreport_type,workreport_time,workreport_nr;
        ImageView workreport_image;
    }
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }
    @Override
    public void onRefresh() {
        httpbglb("0", "20");
    }
    @Override
    public void onLoadMore() {
        // Example: with 20 rows shown, this asks for 10 rows from row "20"; if 10 arrive, the next
        // load-more starts at 30.
        int P=collection.size();//集合的长度
        httpbglb(""+P, "10");
    }
}
