/*
 * Lists workflows for one of three views chosen by the "type" extra: flows awaiting the user's
 * approval, flows the user submitted, or the archive of completed ones. initview turns the type
 * into a SQL-style filter string. httpwfqdlb posts that filter, plus any search clause held in
 * state, to GetWorkFlowList along with a row offset and a row count. Each page is parsed into
 * collectionadd and then either swapped in (offset 0) or appended to collection, which the adapter
 * renders. Tapping a row opens WorkFlowInfo_Activity, and a result code of 2 from it reloads the
 * rows already shown.
 */
package com.melviza.xuntusg.Index.WorkFlow;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melviza.xuntusg.R;

import constant.cliang;

import data.nbgzldshdata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.HTTPUtils;
import util.NetUtils;
import util.ToastUtils;
import util.UILUtils;
import util.VolleyListener;
import util.listview.XListView;

public class NbgzlcswdActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener{
    private TextView titlebar_title;
    private String type;
    private EditText nbgzldsp_ss;
    private XListView mListView;
    private NbgzlcswdAdapter adapter;
    /**
     * Base filter built from type in initview; it doesn't change after that.
     */
    private String filter = "";
    /**
     * Extra search clause appended after filter; it is empty when there is no keyword.
     */
    private String state = "";
    private ArrayList<nbgzldshdata> collection = new ArrayList<>();
    /**
     * Holds the last page parsed from a reply before it is merged into collection.
     */
    private ArrayList<nbgzldshdata> collectionadd = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nbgzlcswd);
        initbar();
        initview();
        httpwfqdlb("0","20");
    }
    private void initbar() {
        findViewById(R.id.nbtitlebar_back).setOnClickListener(this);
        titlebar_title = (TextView) findViewById(R.id.nbtitlebar_title);
    }
    private void initview() {
        // The type extra must be present; without it getStringExtra returns null and the equals
        // call below fails.
        type = getIntent().getStringExtra("type");
        if (type.equals("1")){
            titlebar_title.setText("待我审批");
            // userId is an inherited field and is written into the filter text as is. Type "1"
            // keeps in-progress flows that have a WorkFlow_Node row for this user.
            filter = "Status='办理中' And Id In (Select FlowId From WorkFlow_Node Where UserId="+userId+")";
        }else if (type.equals("2")){
            titlebar_title.setText("我发起的");
            filter = "SubmitUser="+userId;
        }else {
            titlebar_title.setText("流程归档");
            // Role "1" sees every completed flow; other roles see only completed flows that have a
            // WorkFlow_Process row for their user id.
            if (role.equals("1")){
                filter = "Status='办理成功'";
            }else {
                filter = "Status='办理成功' And Id In (Select FlowId From WorkFlow_Process Where UserId="+userId+")";
            }
        }
        mListView = (XListView) findViewById(R.id.nbgzlwfqd_listview);
        // Load-more is on here, so reaching the end of the list calls onLoadMore for the next
        // page.
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(NbgzlcswdActivity.this);
        adapter = new NbgzlcswdAdapter();
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The list reports positions one past the collection index, so the first record,
                // at position 1, maps to index 0.
                nbgzldshdata gzldshd = collection.get(position - 1);
                Intent intent = new Intent(NbgzlcswdActivity.this, WorkFlowInfo_Activity.class);
                intent.putExtra("id",gzldshd.getId());
                // Only the awaiting-approval view passes ifsp "1" to the detail screen.
                if (type.equals("1")){
                    intent.putExtra("ifsp","1");
                }
                startActivityForResult(intent,1);
            }
        });
        nbgzldsp_ss = (EditText) findViewById(R.id.nbgzldsp_ss);
        TextView nbgzldsp_ok = (TextView) findViewById(R.id.nbgzldsp_ok);
        nbgzldsp_ok.setOnClickListener(this);

    }
    @Override
    public void onClick(View v) {
        int vid = v.getId();
        switch (vid){
            case R.id.nbgzldsp_ok:
                String keyword = nbgzldsp_ss.getText().toString();
                if (keyword.equals("")){
                    state = "";
                }else {
                    // Doubles each single quote, the SQL way to write a quote inside a quoted
                    // literal, and matches the keyword anywhere in Name or FormName.
                    state = " And (Name Like '%"+keyword.replace("'","''")+"%' Or FormName Like '%"+keyword.replace("'","''")+"%')";
                }
                // A new search always restarts from row 0 with 20 rows and replaces the list.
                httpwfqdlb("0","20");
                break;
            case R.id.nbtitlebar_back:
                finish();
                break;

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode==2){
            if (data!=null){
                // Reloads from row 0 with the current size as the count, so the user keeps as many
                // rows as were loaded; e.g. with 30 rows shown it asks for rows 0 to 30 again.
                // Only resultCode 2 with data triggers this, and requestCode isn't checked.
                httpwfqdlb("0",""+collection.size());
            }
        }
    }
    /**
     * CurrentRow is the zero-based offset and Top the number of rows; offset "0" means replace,
     * anything else means append. CurrentRow is final because the callback reads it.
     */
    private void httpwfqdlb(final String CurrentRow, String Top) {
        if (NetUtils.isNetConnected(this)) {
            Map<String, String> pantenmap = new HashMap<String, String>();
            pantenmap.put("token",token);
            pantenmap.put("filter",filter+state);
            pantenmap.put("currentRow",CurrentRow);
            pantenmap.put("top",Top);
            HTTPUtils.postVolley(cliang.all_url + "GetWorkFlowList", pantenmap, new VolleyListener() {
                @Override
                public void onResponse(String result) {
                    if (result!=null&&!result.equals("")){
                        // Takes 8 characters off the front and 3 off the end to leave the JSON
                        // list for Gson.
                        result  = result.substring(8, result.length() - 3);
                        Gson gson = new Gson();
                        collectionadd = gson.fromJson(result, new TypeToken<List<nbgzldshdata>>() {
                        }.getType());
                        // A first page replaces the old rows; clearing waits for the reply, so the
                        // old list stays visible while loading.
                        if (CurrentRow.equals("0")){
                            collection.clear();
                        }else {
                            // An empty follow-up page means there is nothing more to load; a toast
                            // says so and the list is unchanged.
                            if (collectionadd.size()==0){
                                ToastUtils.show(NbgzlcswdActivity.this,getString(R.string.jiaztext));
                            }
                        }
                        collection.addAll(collectionadd);
                        adapter.notifyDataSetChanged();
                    }
                    onLoad();
                }
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    onLoad();
                }
            });

        } else {
            onLoad();
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
        }
    }
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }
    @Override
    public void onRefresh() {
        httpwfqdlb("0","20");
    }
    @Override
    public void onLoadMore() {
        // The next page starts at the current row count and asks for 10; e.g. after the first 20
        // rows it requests rows 20 to 29.
        httpwfqdlb(""+collection.size(),"10");
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed with no action; other items go to the default handling.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Caches a row's child views in its tag so they are looked up only when the row is first
     * inflated.
     */
    public class ViewHolder{
        TextView nbgzldsptem1_name;
        ImageView nbgzldsptem1_image;
        TextView nbgzldsptem1_time;
        TextView nbgzldsptem1_time_js;
        TextView nbgzldsptem1_title;
        TextView nbgzldsptem1_ok;
    }

    private class NbgzlcswdAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return collection.size();
        }
        @Override
        public Object getItem(int arg0) {
            return null;
        }
        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(
                        R.layout.nbgzlcswd_listitem, null);
                viewHolder.nbgzldsptem1_image = (ImageView) convertView.findViewById(R.id.nbgzldsptem1_image);
                viewHolder.nbgzldsptem1_title = (TextView) convertView.findViewById(R.id.nbgzldsptem1_title);
                viewHolder.nbgzldsptem1_name = (TextView) convertView.findViewById(R.id.nbgzldsptem1_name);
                viewHolder.nbgzldsptem1_time = (TextView) convertView.findViewById(R.id.nbgzldsptem1_time);
                viewHolder.nbgzldsptem1_ok = (TextView) convertView.findViewById(R.id.nbgzldsptem1_ok);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }


            nbgzldshdata gzldshd = collection.get(position);
            String status = gzldshd.getStatus();
            String submitUserName = gzldshd.getSubmitUserName();
            String userPhoto = gzldshd.getUserPhoto();
            String createDate = gzldshd.getCreateDate();
            String name = gzldshd.getName();
            String formName = gzldshd.getFormName();

            UILUtils.displayImagejiao(cliang.cstp_url+userPhoto,viewHolder.nbgzldsptem1_image);

            viewHolder.nbgzldsptem1_title.setText(formName+" - "+name);
            viewHolder.nbgzldsptem1_name.setText(submitUserName);
            viewHolder.nbgzldsptem1_time.setText(createDate);
            // The status text is shown as is; the branches below only choose its background.
            viewHolder.nbgzldsptem1_ok.setText(status);

            // Known states get blue (in progress), green (succeeded) or red (rejected), and any
            // other value falls back to gray. Text stays white in every case.
            if (status.equals("办理中")){
                viewHolder.nbgzldsptem1_ok.setBackgroundResource(R.drawable.border_bg_blue_ty);
                viewHolder.nbgzldsptem1_ok.setTextColor(getResources().getColor(R.color.zt_color_white));
            }else if (status.equals("办理成功")){
                viewHolder.nbgzldsptem1_ok.setBackgroundResource(R.drawable.border_bg_green_ty);
                viewHolder.nbgzldsptem1_ok.setTextColor(getResources().getColor(R.color.zt_color_white));
            }else if (status.equals("被驳回")){
                viewHolder.nbgzldsptem1_ok.setBackgroundResource(R.drawable.border_bg_red_ty);
                viewHolder.nbgzldsptem1_ok.setTextColor(getResources().getColor(R.color.zt_color_white));
            }else {
                viewHolder.nbgzldsptem1_ok.setBackgroundResource(R.drawable.border_bg_gray_ty);
                viewHolder.nbgzldsptem1_ok.setTextColor(getResources().getColor(R.color.zt_color_white));
            }

            return convertView;
        }

    }
}
