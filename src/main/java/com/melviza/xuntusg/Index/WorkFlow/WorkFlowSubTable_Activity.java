/*
 * Shows the rows of one sub-table field of a flow form in a pull-to-refresh list, loaded from
 * GetSubTableList in pages of 20. The flow id, form id and field name come from the launching
 * intent and are sent with each request. Refresh asks from row 0 and replaces the list. Load-more
 * asks from the current row count and appends. Every finished, failed or offline request calls
 * onLoad to stop the list's indicators. Tapping a row opens SubTableView_Activity with that row's
 * id and the same ids.
 */
package com.melviza.xuntusg.Index.WorkFlow;

import android.content.Intent;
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

import data.subTableData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.HTTPUtils;
import util.NetUtils;
import util.ToastUtils;
import util.VolleyListener;
import util.listview.XListView;

public class WorkFlowSubTable_Activity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private String flowId,  formId,  fieldName,canEdit;
    /**
     * collection is what the adapter shows. collectionadd is replaced by each parsed page before
     * being appended to collection.
     */
    private ArrayList<subTableData> collection = new ArrayList<>();
    private ArrayList<subTableData> collectionadd = new ArrayList<>();
    private subTableAdapter adapter;
    private XListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subtablelist);
        initbar();
        initview();
        // The first page starts at row offset "0", which also marks it as a refresh in the
        // response handler.
        GetSubTableList("0", "20");
    }

    private void initbar() {
        Intent intent = getIntent();
        this.flowId = intent.getStringExtra("flowId");
        this.formId = intent.getStringExtra("formId");
        this.fieldName= intent.getStringExtra("fieldName");
        this.canEdit= intent.getStringExtra("canEdit");
        findViewById(R.id.nbtitlebar_back).setOnClickListener(this);
        findViewById(R.id.nbtitlebar_title_bar).setOnClickListener(this);
        findViewById(R.id.nbtitlebar_title_img).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.nbtitlebar_title)).setText("表格内容");

    }

    private void initview() {
        mListView = (XListView) findViewById(R.id.subtable_list);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        adapter = new subTableAdapter();
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is shifted down by one before indexing collection, so list position
                // 1 opens the first row.
                subTableData mSubTableData=collection.get(position-1);

                Intent intent=new Intent(WorkFlowSubTable_Activity.this,SubTableView_Activity.class);
                intent.putExtra("id",mSubTableData.getId());
                intent.putExtra("formId",formId);
                intent.putExtra("flowId",flowId);
                intent.putExtra("fieldName",fieldName);
                startActivityForResult(intent,1);
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nbtitlebar_back:
                finish();
                break;
        }
    }

    /**
     * currentRow is the row offset as a decimal string, and pageSize is sent under the key "top".
     */
    private void GetSubTableList(final String currentRow,final String pageSize) {//获取表格列表
        if (NetUtils.isNetConnected(this)) {
            Map<String, String> map = new HashMap<>();
            map.put("token", token);
            map.put("formId", formId);
            map.put("flowId", flowId);
            map.put("fieldName", fieldName);
            map.put("currentRow", currentRow);
            map.put("top", pageSize);

            HTTPUtils.postVolley(cliang.all_url + "GetSubTableList", map, new VolleyListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    onLoad();
                }

                @Override
                public void onResponse(String response) {
                    if (null != response && !response.equals("")) {

                        // The reply is cut by 8 leading and 3 trailing characters, and the rest is
                        // parsed by Gson as a list of subTableData.
                        String jsonStr = response.substring(8, response.length() - 3);

                        Gson gson = new Gson();
                        collectionadd = gson.fromJson(jsonStr, new TypeToken<List<subTableData>>() {}.getType());

                        // Offset "0" means refresh, so the old rows are cleared before the new
                        // page is added. For later pages, an empty reply only shows a message.
                        if (currentRow.equals("0")) {
                            collection.clear();
                        } else {
                            if (collectionadd.size() == 0) {
                                ToastUtils.show(WorkFlowSubTable_Activity.this, getString(R.string.jiaztext));
                            }
                        }
                        // Load-more stays enabled only when a response carries a full page of 20 rows.
                        if (collectionadd.size() < 20) {
                            mListView.setPullLoadEnable(false);
                        } else {
                            mListView.setPullLoadEnable(true);
                        }

                        // For example, after a first page of 20 rows, load-more sends currentRow
                        // "20". A reply of 7 rows gives 27 rows and turns load-more off.
                        collection.addAll(collectionadd);
                        adapter.notifyDataSetChanged();
                    }
                    // Runs even when the reply is empty, so the list's indicators always stop.
                    onLoad();
                }
            });
        } else {
            // Stops the indicators offline too, since no callback will arrive.
            onLoad();
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
        }
    }

    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }

    public void onRefresh() {
        GetSubTableList("0", "20");
    }

    @Override
    public void onLoadMore() {
        // The offset is the number of rows already held, so each request continues where the last
        // one ended.
        GetSubTableList("" + collection.size(), "20");
    }

    /**
     * Reads the activity's collection directly, so notifyDataSetChanged after changing that list
     * is what redraws it.
     */
    private class subTableAdapter extends BaseAdapter {

        public int getCount() {
            return collection.size();
        }

        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // A new row view gets a ViewHolder stored as its tag, and recycled views reuse it to
            // skip findViewById.
            if (view == null) {
                holder = new ViewHolder();
                view = getLayoutInflater().inflate(R.layout.item_subtable, null);
                holder.lblContent = (TextView) view.findViewById(R.id.lblContent);
                holder.lblIndex = (TextView) view.findViewById(R.id.lblIndex);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            subTableData mSubTableData = collection.get(position);
            holder.lblContent.setText(mSubTableData.getContent());
            holder.lblIndex.setText(mSubTableData.getIndex());
            return view;
        }

    }

    private class ViewHolder {
        TextView lblContent,lblIndex;
    }
}
