package com.melviza.xuntusg.Index.Action;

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
import com.melviza.xuntusg.WorkLog.GzqplActivity;

import constant.cliang;

import data.actionData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import util.HTTPUtils;
import util.NetUtils;
import util.ToastUtils;
import util.UILUtils;
import util.VolleyListener;
import util.listview.XListView;

/**
 *    行动记录列表页面
 */
public class ActionList_Activity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener {

    private XListView mListView;
    private XdjlAdapter adapter;
    private Borad borad;
    /**
     * collection is the single source for both the adapter and the click handler; collectionadd
     * only holds the latest page before it is merged.
     */
    private ArrayList<actionData> collection=new ArrayList<actionData>();
    private ArrayList<actionData> collectionadd=new ArrayList<actionData>();
    /**
     * Sent as the filter on every request. It is empty unless the launching intent passes one, and
     * it never changes afterwards.
     */
    private String dataFilter=""; //表内条件

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_list);
        initbar();
        initview();
        httpxdjl("0", "20");
        borad=new Borad();
        IntentFilter intentFilter = new IntentFilter();
        // The receiver stays registered for the activity's whole life and is unregistered in
        // onDestroy, the matching end point.
        intentFilter.addAction("www.xdjl");
        registerReceiver(borad, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(borad);//销毁广播
    }

    private void initbar(){
        String filter=getIntent().getStringExtra("filter");//语音查询的条件
        if (filter!=null){
            dataFilter=filter;
        }

        findViewById(R.id.nbtitlebar_back).setOnClickListener(this);
        ((TextView)findViewById(R.id.nbtitlebar_title)).setText("行动记录");

        ((ImageView)findViewById(R.id.titlebar_more)).setImageResource(R.drawable.tianjia);
        View titlebar_more_holder=findViewById(R.id.titlebar_more_holder);
        titlebar_more_holder.setVisibility(View.VISIBLE);
        titlebar_more_holder.setOnClickListener(this);
    }

    private void initview() {
        mListView=(XListView)findViewById(R.id.xdjl_xListView);
        mListView.setPullLoadEnable(true);//底部加载
        mListView.setXListViewListener(this);//刷新与加载监听
        adapter=new XdjlAdapter();
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
                // List positions run one ahead of collection indices, so position 1 maps to
                // collection index 0.
                actionData data=collection.get(position-1);
                //进入行动记录详情
                Intent mIntent = new Intent(ActionList_Activity.this, ActionView_Activity.class);
                mIntent.putExtra("id",data.getId());
                startActivityForResult(mIntent,1);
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
            case R.id.titlebar_more_holder://顶部新建行动记录
                Intent in = new Intent(ActionList_Activity.this, ActionInfo_Activity.class);
                startActivityForResult(in, 1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-null result data triggers a reload, whatever the request or result code. The
        // child screens send a new Intent after a change, while a plain back press returns null
        // data.
        if (data!=null) {//新建、编辑、删除或评论后刷新
            // Asking for max(size, 20) rows keeps the same depth: with 35 rows loaded it asks for
            // 35, with 12 it asks for 20.
            httpxdjl("0", "" + Math.max(collection.size(), 20));
        }
    }

    // 点赞
    private void Praise(final actionData data) {
        if (!NetUtils.isNetConnected(ActionList_Activity.this)) {
            ToastUtils.show(ActionList_Activity.this, "请连接网络");
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("type", "Action");
        map.put("id", data.getId());
        HTTPUtils.postVolley(cliang.all_url + "Praise", map, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }

            @Override
            public void onResponse(String response) {
                if (response == null || response.equals("")) {
                    return;
                }
                // After nine leading and four trailing characters are cut, "data" holds a flag
                // character, one skipped character and then the new count. For a 4-character
                // value, the flag comes from index 0 and the count from indexes 2 to 3.
                String substring = response.substring(9, response.length() - 4);
                try {
                    JSONObject obj = new JSONObject(substring);
                    String str = obj.getString("data");
                    String flag = str.substring(0, 1);
                    String count = str.substring(2, str.length());
                    // Any flag other than "1" counts as not liked. The row object is changed in
                    // place and the adapter redrawn, so no list reload is needed.
                    if (flag.equals("1")) {
                        data.setMyPraise("1");
                    } else {
                        data.setMyPraise("0");
                    }
                    data.setPraiseCount(count);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 请求数据列表
     */
    private void httpxdjl(final String currentRow, final String top) {
        if (NetUtils.isNetConnected(ActionList_Activity.this)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("token",token);
            map.put("filter", dataFilter);
            map.put("currentRow", currentRow);
            map.put("top", top);
            HTTPUtils.postVolley(cliang.all_url+"GetActionList", map, new VolleyListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    onLoad();
                }

                @Override
                public void onResponse(String response) {
                    if (response!=null&&!response.equals("")) {
                        // Eight leading and three trailing characters are cut before the rest is
                        // parsed as a JSON array.
                        String strJson = response.substring(8, response.length() - 3);
                        Gson gson=new Gson();
                        collectionadd=gson.fromJson(strJson, new TypeToken<List<actionData>>(){}.getType());
                        // A start row of "0" means refresh, so old rows are dropped first.
                        // Otherwise the page is appended, and an empty page shows the no-more-data
                        // toast.
                        if (currentRow.equals("0")) {
                            collection.clear();
                        }else {
                            if (collectionadd.size() == 0) {
                                ToastUtils.show(ActionList_Activity.this, getString(R.string.jiaztext));
                            }
                        }
                        collection.addAll(collectionadd);
                        adapter.notifyDataSetChanged();
                    }
                    // onLoad runs on every outcome, including errors, empty replies and being
                    // offline, so the pull indicators never stay spinning.
                    onLoad();
                }
            });
        }else {
            onLoad();
            Toast.makeText(ActionList_Activity.this,"请连接网络",Toast.LENGTH_SHORT).show();
        }
    }

    private class XdjlAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return collection.size();
        }
        @Override
        public Object getItem(int i) {
            // getItem and getItemId are placeholders; rows are looked up by position directly in
            // collection.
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
                convertView = getLayoutInflater().inflate(R.layout.fragment_action_listitem,null);
                holder.userPhoto = (ImageView) convertView.findViewById(R.id.userPhoto);
                holder.actionDate = (TextView) convertView.findViewById(R.id.lblActionDate);
                holder.customerName = (TextView) convertView.findViewById(R.id.lblCustomerName);
                holder.userName = (TextView) convertView.findViewById(R.id.lblUserName);
                holder.memo = (TextView) convertView.findViewById(R.id.lblMemo);
                holder.signAddress = (TextView) convertView.findViewById(R.id.lblSignAddress);
                holder.sign_holder = convertView.findViewById(R.id.sign_holder);
                holder.praise_holder = convertView.findViewById(R.id.praise_holder);
                holder.comment_holder = convertView.findViewById(R.id.comment_holder);
                holder.praiseCount = (TextView) convertView.findViewById(R.id.lblPraiseCount);
                holder.commentCount = (TextView) convertView.findViewById(R.id.lblCommentCount);
                holder.praiseImg = (ImageView) convertView.findViewById(R.id.imgPraise);
                convertView.setTag(holder);
            }else {
                holder=(ViewHolder)convertView.getTag();
            }
            final actionData data=collection.get(position);
            String memo=data.getMemo();
            String address=data.getSignAddress();
            String name=data.getCustomerName();//客户-联系人
            // The contact is appended after a dash only when it is non-empty, so customer A with
            // contact B shows "A-B".
            if (!data.getContactName().equals("")) {
                name+="-"+data.getContactName();
            }

            holder.actionDate.setText(data.getActionDate() + "  " + data.getActionTime());
            holder.customerName.setText(name);
            holder.userName.setText(data.getUserName());
            // Literal backslash-r backslash-n escapes become newlines, and an empty memo is
            // replaced by placeholder text.
            memo=memo.replace("\\r\\n", "\n");
            holder.memo.setText(memo);
            if (memo.equals("")) {
                holder.memo.setText("没有填写工作内容");
            }
            // Visibility is set in both branches because a recycled row may still carry the
            // previous row's state.
            if (!address.equals("")) {//有签到才显示地址
                holder.signAddress.setText(address);
                holder.sign_holder.setVisibility(View.VISIBLE);
            } else {
                holder.sign_holder.setVisibility(View.GONE);
            }
            if (data.getMyPraise().equals("1")) {//是否点赞
                holder.praiseImg.setImageResource(R.drawable.dz_ok);
            } else {
                holder.praiseImg.setImageResource(R.drawable.dz_no);
            }
            holder.praiseCount.setText("点赞(" + data.getPraiseCount() + ")");
            holder.commentCount.setText("评论(" + data.getCommentCount() + ")");

            UILUtils.displayImagejiao(cliang.cstp_url+data.getUserPhoto(), holder.userPhoto);//圆角显示

            // Listeners are set again on each bind so they capture this row's data, not the data
            // first shown in the recycled view.
            holder.praise_holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Praise(data);
                }
            });
            holder.comment_holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(ActionList_Activity.this, GzqplActivity.class);
                    intent.putExtra("id",data.getId());
                    intent.putExtra("type","Action");
                    // This request's result also reaches onActivityResult, which reloads on any
                    // non-null data.
                    startActivityForResult(intent,2);
                }
            });
            return convertView;
        }

        private class ViewHolder {
            ImageView userPhoto;
            TextView actionDate;
            TextView customerName;
            TextView userName;
            TextView memo;
            TextView signAddress;
            View sign_holder;
            View praise_holder;
            View comment_holder;
            TextView praiseCount;
            TextView commentCount;
            ImageView praiseImg;
        }
    }
    /**
     * Stops both the refresh and the load-more indicator, whichever one was active.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }
    @Override
    public void onRefresh() {
        httpxdjl("0", "20");
    }
    @Override
    public void onLoadMore() {
        // The current size is the next start row, so with 20 rows loaded, load-more asks for 10
        // rows starting at row 20.
        int P=collection.size();//集合的长度
        httpxdjl(""+P, "10");
    }

    private class Borad extends BroadcastReceiver{
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            //详情页点赞、评论后刷新
            httpxdjl("0", "" + Math.max(collection.size(), 20));
        }
    }
}
