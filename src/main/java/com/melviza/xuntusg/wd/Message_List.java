/*
 * Lists the signed-in user's unread messages in a pull-to-refresh XListView and marks a message as
 * read when it is tapped. onCreate builds the title bar and the list, then asks httpxx for the
 * first 20 rows. Pulling down calls httpxx again from row 0, and pulling up asks for 10 more rows
 * starting at the current row count. httpxx parses each reply into collectionadd and merges it
 * into collection, which MessageAdapter draws. Tapping a row shows its title and content in a
 * dialog and calls httpyd, which drops the row from collection once the server confirms the
 * update.
 */
package com.melviza.xuntusg.wd;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melviza.xuntusg.R;

import constant.cliang;

import data.messagedata;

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
 *    消息列表页面：未读消息，点开即为已读
 */
public class Message_List extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener {

    private XListView mListView;
    private MessageAdapter adapter;
    /**
     * Rows currently drawn by MessageAdapter. A refresh clears it, load-more appends to it, and a
     * confirmed read removes an entry from it, so its size is also the start row of the next
     * load-more.
     */
    private ArrayList<messagedata> collection=new ArrayList<messagedata>();
    /**
     * Holds only the most recently parsed page and is reassigned on every non-empty response.
     */
    private ArrayList<messagedata> collectionadd=new ArrayList<messagedata>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        initbar();
        initview();
        httpxx("0", "20");
    }

    private void initbar(){
        findViewById(R.id.nbtitlebar_back).setOnClickListener(this);
        ((TextView)findViewById(R.id.nbtitlebar_title)).setText("消息");
    }

    private void initview() {
        mListView=(XListView)findViewById(R.id.message_listview);
        mListView.setPullLoadEnable(true);//底部加载
        mListView.setXListViewListener(this);//刷新与加载监听
        adapter=new MessageAdapter();
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
                // The clicked position is one past the matching collection index, so one is
                // subtracted before reading the row.
                messagedata mdata=collection.get(position-1);
                DialogUtils.showDialog(Message_List.this, mdata.getTitle(), mdata.getContent(), null, null);
                // The dialog opens at once. The read flag is sent afterwards, and the row
                // disappears only when httpyd gets a success reply.
                httpyd(mdata);//标记为已读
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
     * 请求未读消息列表
     */
    private void httpxx(final String currentRow, final String top) {
        // Each call sends the inherited token plus a paging window made of currentRow and top, and
        // shows a loading dialog that both callbacks dismiss. Every path, including the offline
        // one, ends with onLoad so the list's refresh and load-more indicators stop.
        final  Dialog showGzq;
        if (NetUtils.isNetConnected(Message_List.this)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("token",token);
            // Restricts the server query to unread messages, which is why messages already read
            // never appear on this page.
            map.put("filter", "IsRead=0");
            map.put("currentRow", currentRow);
            map.put("top", top);
            showGzq= DialogUtils.showGzq(Message_List.this);
            HTTPUtils.postVolley(cliang.all_url+"GetMessageList", map, new VolleyListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showGzq.dismiss();
                    onLoad();
                }

                @Override
                public void onResponse(String response) {
                    showGzq.dismiss();
                    if (response!=null&&!response.equals("")) {
                        // The payload is taken by dropping the first 8 and the last 3 characters
                        // of the body. For example, a 30-character reply gives characters 8
                        // through 26, which are parsed as a JSON array of messagedata.
                        String strJson = response.substring(8, response.length() - 3);
                        Gson gson=new Gson();
                        collectionadd=gson.fromJson(strJson, new TypeToken<List<messagedata>>(){}.getType());
                        // A start row of "0" marks a refresh, so old rows are discarded. Any other
                        // start row is a load-more, where an empty page only shows the
                        // no-more-data toast.
                        if (currentRow.equals("0")) {
                            collection.clear();
                        }else {
                            if (collectionadd.size() == 0) {
                                ToastUtils.show(Message_List.this, getString(R.string.jiaztext));
                            }
                        }
                        collection.addAll(collectionadd);
                        adapter.notifyDataSetChanged();
                    }
                    onLoad();
                }
            });
        }else {
            onLoad();
            Toast.makeText(Message_List.this,"请连接网络",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 标记消息已读，成功后从未读列表中移除
     */
    private void httpyd(final messagedata mdata) {
        if (NetUtils.isNetConnected(Message_List.this)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("token", token);
            map.put("table", "Message_List");
            map.put("field", "IsRead");
            map.put("value", "1");
            // The update sets the IsRead field to 1 for the tapped message's Id, matched together
            // with the inherited userId.
            map.put("filter", "Id=" + mdata.getId() + " And UserId=" + userId);
            HTTPUtils.postVolley(cliang.all_url + "SetValue", map, new VolleyListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }

                @Override
                public void onResponse(String result) {
                    // Success means the stripped body is exactly "1". The length check of more
                    // than 11 makes sure at least one character is left after removing 8 leading
                    // and 3 trailing ones. Network errors and any other reply leave the row in
                    // place.
                    if (result != null && result.length() > 11 && result.substring(8, result.length() - 3).equals("1")) {
                        collection.remove(mdata);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }else {
            Toast.makeText(Message_List.this,"请连接网络",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Draws straight from collection. getItem and getItemId return fixed placeholders, because the
     * click handler reads collection itself.
     */
    private class MessageAdapter extends BaseAdapter {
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
            // A recycled row carries its ViewHolder in its tag, so the three findViewById lookups
            // run only when a row is first inflated.
            if (convertView == null){
                holder=new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.message_listitem,null);
                holder.message_title=(TextView)convertView.findViewById(R.id.message_title);
                holder.message_time=(TextView)convertView.findViewById(R.id.message_time);
                holder.message_content=(TextView)convertView.findViewById(R.id.message_content);
                convertView.setTag(holder);
            }else {
                holder=(ViewHolder)convertView.getTag();
            }
            messagedata mdata=collection.get(position);
            holder.message_title.setText(mdata.getTitle());
            holder.message_time.setText(mdata.getCreateDate());
            holder.message_content.setText(mdata.getContent());
            return convertView;
        }

        private class ViewHolder {
            TextView message_title;
            TextView message_time;
            TextView message_content;
        }
    }

    /**
     * Stops both the pull-down refresh and the pull-up loading indicators and sets the refresh
     * label to "刚刚". It is called after every request outcome.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }
    @Override
    public void onRefresh() {
        httpxx("0", "20");
    }
    @Override
    public void onLoadMore() {
        // The start row is the number of rows held locally. After a first page of 20, load-more
        // requests currentRow "20" with top "10".
        int P=collection.size();//集合的长度
        httpxx(""+P, "10");
    }
}
