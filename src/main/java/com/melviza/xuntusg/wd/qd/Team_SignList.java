/*
 * Browses the team's sign-in records in a pull-to-refresh XListView and opens a map for a tapped
 * record. onCreate builds the page and asks httpqd for the first 20 rows. Pulling down reloads
 * from row 0, and pulling up asks for 10 more rows starting at the current row count. Replies are
 * parsed into collectionadd and merged into collection, which SignAdapter draws with the user's
 * name, time, address and photo. Tapping a row splits its stored coordinate string and passes the
 * parts and the address to MapckActivity.
 */
package com.melviza.xuntusg.wd.qd;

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
import com.melviza.xuntusg.MapckActivity;
import com.melviza.xuntusg.R;

import constant.cliang;

import data.qddata;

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
 *    签到浏览页面：团队的签到记录，点开查看签到位置
 */
public class Team_SignList extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener {

    private XListView mListView;
    private SignAdapter adapter;
    /**
     * Rows on screen. A refresh clears it and load-more appends to it, so its size is the start
     * row for the next page and the index base for clicks.
     */
    private ArrayList<qddata> collection=new ArrayList<qddata>();
    /**
     * The most recent page only, replaced on each non-empty reply.
     */
    private ArrayList<qddata> collectionadd=new ArrayList<qddata>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_signlist);
        initbar();
        initview();
        httpqd("0", "20");
    }

    private void initbar(){
        findViewById(R.id.nbtitlebar_back).setOnClickListener(this);
        ((TextView)findViewById(R.id.nbtitlebar_title)).setText("签到浏览");
    }

    private void initview() {
        mListView=(XListView)findViewById(R.id.qd_listview);
        mListView.setPullLoadEnable(true);//底部加载
        mListView.setXListViewListener(this);//刷新与加载监听
        adapter=new SignAdapter();
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
                // The click position runs one ahead of the collection index, so one is subtracted
                // to reach the tapped record.
                qddata qdata=collection.get(position-1);
                String pt=qdata.getSignPoint();
                // A point without a comma cannot be split into two parts, so only a toast is shown
                // and no map opens.
                if (pt.indexOf(",")<0) {
                    ToastUtils.show(Team_SignList.this, "无位置信息");
                } else {//查看签到位置
                    // The part before the first comma is passed as "jingdu" and the part after it
                    // as "weidu". For "30.5,114.3", jingdu is "30.5" and weidu is "114.3".
                    String jwd[] = pt.split(",");
                    Intent intent = new Intent(Team_SignList.this, MapckActivity.class);
                    intent.putExtra("jingdu", jwd[0]);
                    intent.putExtra("weidu", jwd[1]);
                    intent.putExtra("dz", qdata.getSignAddress());
                    startActivity(intent);
                }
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
     * 请求签到列表
     */
    private void httpqd(final String currentRow, final String top) {
        // Posts the inherited token, an empty filter and the currentRow/top window, and shows a
        // loading dialog that both callbacks dismiss. Every outcome, including no network, ends
        // with onLoad so the list's indicators stop.
        final  Dialog showGzq;
        if (NetUtils.isNetConnected(Team_SignList.this)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("token",token);
            map.put("filter", "");
            map.put("currentRow", currentRow);
            map.put("top", top);
            showGzq= DialogUtils.showGzq(Team_SignList.this);
            HTTPUtils.postVolley(cliang.all_url+"GetSignList", map, new VolleyListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showGzq.dismiss();
                    onLoad();
                }

                @Override
                public void onResponse(String response) {
                    showGzq.dismiss();
                    if (response!=null&&!response.equals("")) {
                        // Drops 8 leading and 3 trailing characters and parses the remainder as a
                        // JSON array of qddata. For example, a 40-character body leaves characters
                        // 8 through 36.
                        String strJson = response.substring(8, response.length() - 3);
                        Gson gson=new Gson();
                        collectionadd=gson.fromJson(strJson, new TypeToken<List<qddata>>(){}.getType());
                        // Start row "0" is a refresh and replaces the list. Later pages are
                        // appended, and an empty later page only shows the no-more-data toast.
                        if (currentRow.equals("0")) {
                            collection.clear();
                        }else {
                            if (collectionadd.size() == 0) {
                                ToastUtils.show(Team_SignList.this, getString(R.string.jiaztext));
                            }
                        }
                        collection.addAll(collectionadd);
                        adapter.notifyDataSetChanged();
                    }
                    // Reached even for a null or empty body, so the pull animations always end.
                    onLoad();
                }
            });
        }else {
            onLoad();
            Toast.makeText(Team_SignList.this,"请连接网络",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Draws straight from collection. getItem and getItemId return placeholders, because the click
     * handler indexes collection itself.
     */
    private class SignAdapter extends BaseAdapter {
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
            // A recycled row already holds its ViewHolder in the tag, so the four view lookups run
            // only on first inflation.
            if (convertView == null){
                holder=new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.qd_listitem,null);
                holder.qd_listitem_tx=(ImageView)convertView.findViewById(R.id.qd_listitem_tx);
                holder.qd_listitem_name=(TextView)convertView.findViewById(R.id.qd_listitem_name);
                holder.qd_listitem_time=(TextView)convertView.findViewById(R.id.qd_listitem_time);
                holder.qd_listitem_dz=(TextView)convertView.findViewById(R.id.qd_listitem_dz);
                convertView.setTag(holder);
            }else {
                holder=(ViewHolder)convertView.getTag();
            }
            qddata qdata=collection.get(position);
            holder.qd_listitem_name.setText(qdata.getUserName());
            holder.qd_listitem_time.setText(qdata.getSignDate());
            holder.qd_listitem_dz.setText("签到地点："+qdata.getSignAddress());
            // The photo URL is the shared file base cstp_url joined directly with the record's
            // photo path, with no separator added here.
            UILUtils.displayImagejiao(cliang.cstp_url+qdata.getUserPhoto(), holder.qd_listitem_tx);//圆角显示
            return convertView;
        }

        private class ViewHolder {
            ImageView qd_listitem_tx;
            TextView qd_listitem_name;
            TextView qd_listitem_time;
            TextView qd_listitem_dz;
        }
    }

    /**
     * Stops the refresh and load-more states and sets the refresh label to "刚刚".
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }
    @Override
    public void onRefresh() {
        httpqd("0", "20");
    }
    @Override
    public void onLoadMore() {
        // With 20 records loaded, this requests currentRow "20" and top "10", so each pull-up adds
        // at most 10 rows.
        int P=collection.size();//集合的长度
        httpqd(""+P, "10");
    }
}
