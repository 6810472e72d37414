/*
 * Shows the approval history of one workflow as a pull-to-refresh list. The host calls setdata
 * with the flow id, and the first onCreateView inflates the layout once, wires up the list, footer
 * and adapter, then posts token and flowId to GetWorkFlowProcess. The reply is trimmed and parsed
 * with Gson into the collection field. The adapter reads that field on every call and redraws from
 * it, and an empty result reveals the footer message instead. Pull-to-refresh repeats the same
 * request, and every outcome, including failure or no network, ends in onLoad so the list's
 * spinners stop.
 */
package com.melviza.xuntusg.Index.WorkFlow;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.melviza.xuntusg.R;

import constant.cliang;

import data.gzlsplsdata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.HTTPUtils;
import util.NetUtils;
import util.SharedPreferencesUtils;
import util.ToastUtils;
import util.UILUtils;
import util.VolleyListener;
import util.listview.XListView;

public class Fragment_WorkFlowNext extends Fragment implements View.OnClickListener, XListView.IXListViewListener {

    /**
     * Root view built once and kept across view destruction; later onCreateView calls return this
     * same instance.
     */
    private View inflate;
    private Context content;
    private String token;
    private XListView mListView;
    private ArrayList<gzlsplsdata> collection = new ArrayList<>();
    private Nbgzlxqclitem2Adapter adapter;
    private LayoutInflater inflater;
    private TextView Nbgzlxqclitem2_text;
    /**
     * Flow id stored by setdata and read when the request is built, so it must be set before the
     * first onCreateView.
     */
    private String id;


    @Override
    public void onDestroyView() {
        // Detaches the cached root from its old container, because onCreateView hands back the
        // same view and a view that still has a parent can't be added to a new one.
        super.onDestroyView();
        ViewGroup parent = (ViewGroup) inflate.getParent();
        parent.removeView(inflate);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call builds the view and starts loading; later calls reuse the existing
        // list and data without a new request.
        if (inflate == null) {
            inflate = inflater.inflate(R.layout.fragment_workflownext, container, false);
            content = getActivity();
            this.inflater = inflater;
            initview();
            httpshjl();
        }

        return inflate;
    }

    private void initview() {
        // Token from the userdata preferences store; it is sent with every request this fragment
        // makes.
        token = (String) SharedPreferencesUtils.getBySp(content, "userdata", "token", "userId").get("token");

        mListView = (XListView) inflate.findViewById(R.id.Nbgzlxqclitem2_listview);
        // Load-more is off, so only pull-to-refresh triggers a request and onLoadMore is never
        // reached from scrolling.
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(Fragment_WorkFlowNext.this);
        // The footer holds the no-records text that httpshjl shows when the list comes back empty.
        // It is added before setAdapter, which older Android versions require for footers.
        View foot = inflater.inflate(R.layout.gzlxq_foot, null);
        Nbgzlxqclitem2_text = (TextView) foot.findViewById(R.id.Nbgzlxqclitem2_text);
        mListView.addFooterView(foot);
        adapter = new Nbgzlxqclitem2Adapter();
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        switch (vid) {

            default:
                break;
        }
    }




    private void httpshjl() {
        // Without a network no request is made; the spinners are stopped and a toast asks the user
        // to connect.
        if (NetUtils.isNetConnected(content)) {
            Map<String, String> pantenmap = new HashMap<String, String>();
            pantenmap.put("token", token);
            pantenmap.put("flowId", id);
            HTTPUtils.postVolley(cliang.all_url + "GetWorkFlowProcess",
                    pantenmap, new VolleyListener() {
                        @Override
                        public void onResponse(String result) {
                            // A null or empty reply leaves the list and footer as they were and
                            // only stops the spinners.
                            if (result != null && !result.equals("")) {
                                try {
                                    // Drops 8 characters from the front and 3 from the end to
                                    // leave the JSON list; e.g. a 50-character reply keeps
                                    // characters 8 to 46. A reply shorter than 11 characters
                                    // throws here and falls into the catch below.
                                    result = result.substring(8, result.length() - 3);

                                    Gson gson = new Gson();
                                    // Replaces the list instead of appending, so each refresh
                                    // shows only the latest history.
                                    collection = gson.fromJson(result,
                                            new TypeToken<List<gzlsplsdata>>() {
                                            }.getType());
                                } catch (StringIndexOutOfBoundsException | JsonSyntaxException e) {
                                    // 过短或不是列表的回复（如错误信息）按没有审批记录显示
                                    collection = new ArrayList<>();
                                }
                                // Works on the new list because the adapter reads the collection
                                // field on every call rather than holding its own copy.
                                adapter.notifyDataSetChanged();
                                if (collection.size() == 0) {
                                    Nbgzlxqclitem2_text.setVisibility(View.VISIBLE);
                                } else {
                                    Nbgzlxqclitem2_text.setVisibility(View.GONE);
                                }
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
            ToastUtils.show(content, "请连接网络");
        }
    }

    /**
     * Stops both the refresh and load-more spinners, whichever one started, and sets the refresh
     * label to a fixed "just now" text.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        httpshjl();
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Caches one row's child views in its tag so findViewById runs only when a row is first
     * inflated.
     */
    public class ViewHolder {
        TextView nbgzldsptem1_name;
        ImageView nbgzldsptem1_image;
        TextView nbgzldsptem1_time;
        TextView nbgzldsptem1_time_js;
        TextView nbgzldsptem1_title;
        TextView nbgzldsptem1_ok;

    }

    private class Nbgzlxqclitem2Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return collection.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.nbgzlxqclitem2_listitem, null);

                viewHolder.nbgzldsptem1_image = (ImageView) convertView.findViewById(R.id.nbgzldsptem1_image);
                viewHolder.nbgzldsptem1_title = (TextView) convertView.findViewById(R.id.nbgzldsptem1_title);
                viewHolder.nbgzldsptem1_name = (TextView) convertView.findViewById(R.id.nbgzldsptem1_name);
                viewHolder.nbgzldsptem1_time = (TextView) convertView.findViewById(R.id.nbgzldsptem1_time);
                viewHolder.nbgzldsptem1_ok = (TextView) convertView.findViewById(R.id.nbgzldsptem1_ok);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Position indexes the collection directly.
            gzlsplsdata gzlsplsd = collection.get(position);
            String userName = gzlsplsd.getUserName();
            String actionNode = gzlsplsd.getActionNode();
            String userPhoto = gzlsplsd.getUserPhoto();
            String createDate = gzlsplsd.getCreateDate();
            String result = gzlsplsd.getResult();
            String suggest = gzlsplsd.getSuggest();


            // Avatar URL is the image base URL followed by the record's photo path.
            UILUtils.displayImagejiao(cliang.cstp_url + userPhoto, viewHolder.nbgzldsptem1_image);

            // Name line reads as name(node): the approver, then the workflow node they acted at.
            viewHolder.nbgzldsptem1_name.setText(userName + "(" + actionNode + ")");
            viewHolder.nbgzldsptem1_time.setText(createDate);
            // An empty suggestion shows a placeholder meaning no opinion was given.
            if (suggest.equals("")) {
                viewHolder.nbgzldsptem1_title.setText("暂无审批意见");
            } else {
                viewHolder.nbgzldsptem1_title.setText(suggest);
            }


            // Only result "1" counts as approved and turns green; every other value shows the red
            // rejected badge.
            if (result.equals("1")) {
                viewHolder.nbgzldsptem1_ok.setBackgroundResource(R.drawable.border_bg_green_ty);
                viewHolder.nbgzldsptem1_ok.setText("审批通过");
            } else {
                viewHolder.nbgzldsptem1_ok.setBackgroundResource(R.drawable.border_bg_red_ty);
                viewHolder.nbgzldsptem1_ok.setText("  被驳回  ");
            }


            return convertView;
        }

    }

    /**
     * Only stores the flow id and doesn't reload; a change made after the view exists takes effect
     * on the next refresh.
     */
    public void setdata(String id) {
        this.id = id;
    }
}
