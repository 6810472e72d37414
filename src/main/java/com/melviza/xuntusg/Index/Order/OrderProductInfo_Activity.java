/*
 * Lets the user pick a product from a paged list loaded from GetProduct, sorted by name, with
 * pull-to-refresh and load-more. Tapping a row returns its id and name with result code 2 and
 * closes the screen. The search button opens ProductSearch_Activity; the "Filter" it returns
 * becomes dataFilter, and the first page is reloaded with it. httpcplb is the only loader: offset
 * "0" replaces collection and other offsets append to it, and ProductAdapter renders that same
 * list.
 */
package com.melviza.xuntusg.Index.Order;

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

import data.cpdata;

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
 *    选择产品：单击返回产品的 id 和 name（结果码 2），可按产品搜索的条件筛选
 */
public class OrderProductInfo_Activity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener {

    private XListView mListView;
    private ProductAdapter adapter;
    /**
     * Shared between the adapter and the click handler; rebuilt from scratch on offset "0" and
     * extended on later pages.
     */
    private ArrayList<cpdata> collection=new ArrayList<cpdata>();
    /**
     * Last page received; reassigned per response before being appended to collection.
     */
    private ArrayList<cpdata> collectionadd=new ArrayList<cpdata>();
    /**
     * Empty until a search returns, so the first load is unfiltered; every later refresh or page
     * reuses the latest search condition.
     */
    private String dataFilter="";//产品搜索条件

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderproductinfo);
        initbar();
        initview();
        // First page: 20 rows from row 0.
        httpcplb("0", "20");
    }

    private void initbar(){
        findViewById(R.id.nbtitlebar_back).setOnClickListener(this);
        ((TextView)findViewById(R.id.nbtitlebar_title)).setText("选择产品");
        ((ImageView)findViewById(R.id.titlebar_addon)).setImageResource(R.drawable.search2);
        View titlebar_addon_holder=  findViewById(R.id.titlebar_addon_holder);
        titlebar_addon_holder.setVisibility(View.VISIBLE);
        titlebar_addon_holder.setOnClickListener(this);
    }

    private void initview() {
        mListView=(XListView)findViewById(R.id.cplb_list);
        mListView.setPullLoadEnable(true);//底部加载
        mListView.setXListViewListener(this);//刷新与加载监听
        adapter=new ProductAdapter();
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentView, View itemView, int position, long rowId) {
                // Click positions are one ahead of collection indices, so position 1 maps to
                // collection[0].
                cpdata cdata=collection.get(position-1);
                Intent mIntent = new Intent();
                mIntent.putExtra("id",cdata.getId());
                mIntent.putExtra("name",cdata.getName());
                // Result code 2 with "id" and "name" is what the opening screen reads back.
                setResult(2, mIntent);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nbtitlebar_back://顶部返回
                finish();
                break;
            case R.id.titlebar_addon_holder://产品搜索
                // Request code 1 is matched in onActivityResult together with result code 2.
                startActivityForResult(new Intent(this, ProductSearch_Activity.class), 1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed search (code 2 with data) changes the filter; backing out of the search
        // screen keeps the current list.
        if (requestCode == 1 && resultCode == 2 && data!=null) {//搜索条件
            dataFilter = data.getStringExtra("Filter");
            // A new filter restarts from row 0 so the old results are cleared.
            httpcplb("0", "20");
        }
    }

    /**
     * 请求产品列表
     */
    private void httpcplb(final String currentRow, final String top) {
        if (NetUtils.isNetConnected(OrderProductInfo_Activity.this)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("token",token);
            map.put("filter", dataFilter);
            // Sort is fixed to product name here, unlike the contract list, whose sort is a field.
            map.put("sort", "Name");
            map.put("currentRow", currentRow);
            map.put("top", top);
            HTTPUtils.postVolley(cliang.all_url+"GetProduct", map, new VolleyListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    onLoad();
                }

                @Override
                public void onResponse(String response) {
                    if (response!=null&&!response.equals("")) {
                        try {
                            // One wrapping character is stripped from each end, and the rest is
                            // parsed as a JSON object whose "data" field holds the product array.
                            JSONObject js = new JSONObject(response.substring(1, response.length() - 1));
                            collectionadd=new Gson().fromJson(js.getString("data"), new TypeToken<List<cpdata>>(){}.getType());
                            // Offset "0" replaces the list; a non-zero offset that returns nothing
                            // only shows the "no more data" toast.
                            if (currentRow.equals("0")) {
                                collection.clear();
                            }else {
                                if (collectionadd.size() == 0) {
                                    ToastUtils.show(OrderProductInfo_Activity.this, getString(R.string.jiaztext));
                                }
                            }
                            collection.addAll(collectionadd);
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            // On a parse failure, the list keeps its previous content; onLoad
                            // below still runs.
                            e.printStackTrace();
                        }
                    }
                    // Runs for every response, including empty ones, so the list's refresh and
                    // load-more states always end.
                    onLoad();
                }
            });
        }else {
            // With no network, the indicators are stopped at once and nothing is requested.
            onLoad();
            Toast.makeText(OrderProductInfo_Activity.this,"请连接网络",Toast.LENGTH_SHORT).show();
        }
    }

    private class ProductAdapter extends BaseAdapter {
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
                // Inflated once per recycled row; later calls reuse the cached ViewHolder from the
                // tag.
                convertView = getLayoutInflater().inflate(R.layout.orderproductinfo_listitem,null);
                holder.cplb_name=(TextView)convertView.findViewById(R.id.cplb_name);
                holder.cplb_type=(TextView)convertView.findViewById(R.id.cplb_type);
                holder.cplb_price=(TextView)convertView.findViewById(R.id.cplb_price);
                holder.cplb_img=(ImageView)convertView.findViewById(R.id.cplb_img);
                convertView.setTag(holder);
            }else {
                holder=(ViewHolder)convertView.getTag();
            }
            cpdata cdata=collection.get(position);
            holder.cplb_name.setText(cdata.getName());
            // Type name and product code are shown on one line, separated by two spaces.
            holder.cplb_type.setText(cdata.getTypeName()+"  "+cdata.getCode());
            holder.cplb_price.setText(cdata.getPrice());
            // Picture URL is the image base URL plus the product's relative picture path.
            UILUtils.displayImage(cliang.cstp_url+cdata.getPicture(), holder.cplb_img);
            return convertView;
        }

        private class ViewHolder {
            ImageView cplb_img;
            TextView cplb_name;
            TextView cplb_type;
            TextView cplb_price;
        }
    }
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }
    @Override
    public void onRefresh() {
        httpcplb("0", "20");
    }
    @Override
    public void onLoadMore() {
        // The current count becomes the offset for a 10-row page; 20 shown rows requests
        // currentRow "20".
        int P=collection.size();//集合的长度
        httpcplb(""+P, "10");
    }
}
