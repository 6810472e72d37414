/*
 * Loads one work report by its "id" and fills the detail page in place. onCreate wires the back
 * and attachment buttons and starts GetWorkReportInfo. Its reply sets the title, the three section
 * headings, the texts and the memo, and stores the attachment list in files. The attachment button
 * hands files to CkfjActivity, so it passes whatever the last reply stored.
 */
package com.melviza.xuntusg.Index.WorkReport;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import base.BaseActivity;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melviza.xuntusg.CkfjActivity;
import com.melviza.xuntusg.R;

import constant.cliang;

import data.workreportdata;

import java.util.List;
import java.util.Map;
import java.util.HashMap;

import util.HTTPUtils;
import util.NetUtils;
import util.ToastUtils;
import util.VolleyListener;

/**
 * Shows one work report ("id" extra): author, time, the three parts under the headings of its
 * category, the memo and, when there are any, its attachments (opened in CkfjActivity).
 */
public class WorkReportView_Activity extends BaseActivity implements OnClickListener {
    /** 各分类的三段标题，下标为 category - 1 */
    private static final String[][] TITLES = {{"今日完成工作", "今日工作总结", "明日工作计划"},
            {"本周完成工作", "本周工作总结", "下周工作计划"}, {"本月完成工作", "本月工作总结", "下月工作计划"}};
    /**
     * Taken from the intent and sent as the request's id parameter.
     */
    private String id;
    /**
     * The '*'-separated attachment list. It starts as "", so a tap before the reply arrives passes
     * an empty list; only a reply with attachments makes the attachment row visible.
     */
    private String files = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workreport_view);
        id = getIntent().getStringExtra("id");
        findViewById(R.id.nbtitlebar_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.nbtitlebar_title)).setText("工作日志");
        findViewById(R.id.workreport_view_fj).setOnClickListener(this);
        GetWorkReportInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.nbtitlebar_back:
            finish();
            break;
        case R.id.workreport_view_fj:
            Intent intent = new Intent(this, CkfjActivity.class);
            // The raw '*'-joined string is passed on unsplit.
            intent.putExtra("file", files);
            startActivity(intent);
            break;
        }
    }

    private void GetWorkReportInfo() {
        if (NetUtils.isNetConnected(this)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("token", token);
            map.put("id", id);
            HTTPUtils.postVolley(cliang.all_url + "GetWorkReportInfo", map, new VolleyListener() {
                // Errors are ignored, so the page keeps its initial layout and the title 工作日志.
                @Override
                public void onErrorResponse(VolleyError error) {

                }

                @Override
                public void onResponse(String response) {
                    if (response != null && !response.equals("")) {
                        // The first 8 and last 3 characters are dropped before the rest is parsed
                        // as a JSON array.
                        String strJson = response.substring(8, response.length() - 3);
                        List<workreportdata> collection = new Gson().fromJson(strJson, new TypeToken<List<workreportdata>>() {
                        }.getType());
                        // Only the first report is used; an empty array leaves the page untouched.
                        if (collection.size() >= 1) {
                            workreportdata data = collection.get(0);
                            // One zero-based index serves both CATEGORY and TITLES, e.g. "3" gives
                            // 2: title 月报, headings 本月完成工作, 本月工作总结 and 下月工作计划.
                            int category = Integer.parseInt(data.getCategory()) - 1;
                            ((TextView) findViewById(R.id.nbtitlebar_title)).setText(WorkReportList_Activity.CATEGORY[category]);
                            ((TextView) findViewById(R.id.workreport_view_name)).setText(data.getUserName());
                            ((TextView) findViewById(R.id.workreport_view_time)).setText(data.getCreateDate());
                            ((TextView) findViewById(R.id.workreport_view_title1)).setText(TITLES[category][0]);
                            ((TextView) findViewById(R.id.workreport_view_title2)).setText(TITLES[category][1]);
                            ((TextView) findViewById(R.id.workreport_view_title3)).setText(TITLES[category][2]);
                            ((TextView) findViewById(R.id.workreport_view_work1)).setText(data.getWork1());
                            ((TextView) findViewById(R.id.workreport_view_work2)).setText(data.getWork2());
                            ((TextView) findViewById(R.id.workreport_view_work3)).setText(data.getWork3());
                            ((TextView) findViewById(R.id.workreport_view_memo)).setText(data.getMemo());
                            files = data.getFiles();
                            // The shown count is the number of '*'-separated parts, e.g.
                            // "a.jpg*b.jpg" gives 2.
                            if (!files.equals("")) {
                                findViewById(R.id.workreport_view_fj).setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.workreport_view_fjs)).setText(files.split("\\*").length + "");
                            }
                        }
                    }
                }
            });
        } else {
            // Offline: only a toast is shown; no request is made.
            ToastUtils.show(this, "请连接网络");
        }
    }
}
