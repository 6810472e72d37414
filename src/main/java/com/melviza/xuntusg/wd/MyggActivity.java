/*
 * Shows the announcement list in a pull-to-refresh XListView. onCreate sets up the title bar and
 * the list, then httpgg fetches the first 20 rows. A pull-down refresh asks again from row 0, and
 * a pull-up load asks for 10 more rows starting at the current row count. Each reply is parsed
 * into collectionadd and merged into collection, which MyggAdapter draws. Rows have no click
 * handling.
 */
package com.melviza.xuntusg.wd;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melviza.xuntusg.R;

import constant.cliang;

import data.ggdata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.DialogUtils;
import util.HTTPUtils;
import util.NetUtils;
import util.ToastUtils;
import util.VolleyListener;
import util.listview.XListView;

/**
 *    公告列表页面
 */
public class MyggActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener {

    private XListView mListView;
    private MyggAdapter adapter;
    /**
     * Rows drawn by MyggAdapter. A refresh clears it and load-more appends to it, so its size is
     * the start row of the next page.
     */
    private ArrayList<ggdata> collection=new ArrayList<ggdata>();
    /**
     * Only the last parsed page, reassigned on each non-empty reply.
     */
    private ArrayList<ggdata> collectionadd=new ArrayList<ggdata>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mygg);
        initbar();
        initview();
        httpgg("0", "20");
    }

    private void initbar(){
        findViewById(R.id.nbtitlebar_back).setOnClickListener(this);
        ((TextView)findViewById(R.id.nbtitlebar_title)).setText("公告");
    }

    private void initview() {
        mListView=(XListView)findViewById(R.id.mygg_listview);
        mListView.setPullLoadEnable(true);//底部加载
        mListView.setXListViewListener(this);//刷新与加载监听
        adapter=new MyggAdapter();
        mListView.setAdapter(adapter);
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
     * 请求公告列表
     */
    private void httpgg(final String currentRow, final String top) {
        // Sends the inherited token with the currentRow/top paging window and keeps a loading
        // dialog up until either callback dismisses it. All outcomes, offline included, finish
        // with onLoad so the list indicators stop spinning.
        final  Dialog showGzq;
        if (NetUtils.isNetConnected(MyggActivity.this)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("token",token);
            map.put("currentRow", currentRow);
            map.put("top", top);
            showGzq= DialogUtils.showGzq(MyggActivity.this);
            HTTPUtils.postVolley(cliang.all_url+"GetCallboardList", map, new VolleyListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showGzq.dismiss();
                    onLoad();
                }

                @Override
                public void onResponse(String response) {
                    showGzq.dismiss();
                    if (response!=null&&!response.equals("")) {
                        // Drops the first 8 and the last 3 characters of the body and parses the
                        // rest as a JSON array of ggdata. For example, a 25-character reply leaves
                        // characters 8 through 21.
                        String strJson = response.substring(8, response.length() - 3);
                        Gson gson=new Gson();
                        collectionadd=gson.fromJson(strJson, new TypeToken<List<ggdata>>(){}.getType());
                        // "0" means a refresh, so previous rows are cleared. For a later page, an
                        // empty result only shows the no-more-data toast and the list stays
                        // unchanged.
                        if (currentRow.equals("0")) {
                            collection.clear();
                        }else {
                            if (collectionadd.size() == 0) {
                                ToastUtils.show(MyggActivity.this, getString(R.string.jiaztext));
                            }
                        }
                        collection.addAll(collectionadd);
                        adapter.notifyDataSetChanged();
                    }
                    // Runs even when the body is null or empty, so a blank reply still ends the
                    // refresh or load animation.
                    onLoad();
                }
            });
        }else {
            onLoad();
            Toast.makeText(MyggActivity.this,"请连接网络",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads rows directly from collection. getItem and getItemId return placeholders, because
     * nothing on this page looks rows up through them.
     */
    private class MyggAdapter extends BaseAdapter {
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
            // Recycled rows keep their ViewHolder in the tag, so the three lookups run only when a
            // row is first inflated.
            if (convertView == null){
                holder=new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.mygg_listitem,null);
                holder.mygg_title=(TextView)convertView.findViewById(R.id.mygg_title);
                holder.mygg_time=(TextView)convertView.findViewById(R.id.mygg_time);
                holder.mygg_content=(TextView)convertView.findViewById(R.id.mygg_content);
                convertView.setTag(holder);
            }else {
                holder=(ViewHolder)convertView.getTag();
            }
            ggdata gdata=collection.get(position);
            holder.mygg_title.setText(gdata.getTitle());
            holder.mygg_time.setText(gdata.getCreateDate());
            holder.mygg_content.setText(gdata.getContent());
            return convertView;
        }

        private class ViewHolder {
            TextView mygg_title;
            TextView mygg_time;
            TextView mygg_content;
        }
    }

    /**
     * Ends both the refresh and the load-more states and stamps the refresh time label with "刚刚".
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }
    @Override
    public void onRefresh() {
        httpgg("0", "20");
    }
    @Override
    public void onLoadMore() {
        // The next page starts where local data ends. With 20 rows loaded, this sends currentRow
        // "20" and top "10".
        int P=collection.size();//集合的长度
        httpgg(""+P, "10");
    }
}
