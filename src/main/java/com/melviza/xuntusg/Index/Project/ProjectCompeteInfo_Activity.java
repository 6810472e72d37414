/*
 * Form for adding or editing one competitor of a project, identified by the project "id" and an
 * optional "jzdsid" extra. A missing jzdsid becomes "0", which means a new record; otherwise the
 * record is read from GetCompete and its fields are filled in. Four picker buttons open
 * XzbqActivity, and the request codes 1 to 4 decide which field receives the returned name. Saving
 * posts everything to SaveCompete. The save button is disabled while the request runs, and on a
 * confirmed "1" the screen returns result code 2 and finishes.
 */
package com.melviza.xuntusg.Index.Project;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melviza.xuntusg.R;
import com.melviza.xuntusg.XzbqActivity;

import constant.cliang;

import data.jzdsdata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.HTTPUtils;
import util.NetUtils;
import util.ToastUtils;
import util.VolleyListener;

/**
 * 新增/编辑项目的竞争对手
 */
public class ProjectCompeteInfo_Activity extends BaseActivity implements View.OnClickListener {

    /**
     * Save button holder; its clickable flag is the only guard against submitting twice while a
     * save is in flight.
     */
    private View nbtitlebar_wz_dj;
    //页面控件
    private EditText txtCompete, txtProduct, txtGoodness, txtBadness, txtThreatLevel, txtMemo;
    // 接收值：项目id、竞争对手id
    private String id, jzdsid;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_compete_info);
        // 初始化基础数据
        initbar();
        // 初始化页面控件
        initview();
    }

    /**
     * 初始化标题栏
     */
    private void initbar() {
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        jzdsid = intent.getStringExtra("jzdsid");
        findViewById(R.id.nbtitlebar_back).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.nbtitlebar_title);
        title.setText("新增竞争对手");

        nbtitlebar_wz_dj = findViewById(R.id.titlebar_btn_holder);
        nbtitlebar_wz_dj.setOnClickListener(this);
        // The save button is always shown here, since a new record can be saved straight away.
        nbtitlebar_wz_dj.setVisibility(View.VISIBLE);//显示
        ((TextView) findViewById(R.id.titlebar_btn)).setText("保存");
        //没有竞争对手id为新增
        if (jzdsid == null) {
            // initbar must run before initview, because initview compares jzdsid to "0" and would
            // fail on null.
            jzdsid = "0";
        } else {
            title.setText("编辑竞争对手");
        }
    }

    /**
     * 初始化页面控件
     */
    private void initview() {
        txtCompete = (EditText) findViewById(R.id.txtCompete);
        txtProduct = (EditText) findViewById(R.id.txtProduct);
        txtGoodness = (EditText) findViewById(R.id.txtGoodness);
        txtBadness = (EditText) findViewById(R.id.txtBadness);
        txtThreatLevel = (EditText) findViewById(R.id.txtThreatLevel);
        txtMemo = (EditText) findViewById(R.id.txtMemo);
        findViewById(R.id.imgCompete).setOnClickListener(this);
        findViewById(R.id.imgProduct).setOnClickListener(this);
        findViewById(R.id.imgGoodness).setOnClickListener(this);
        findViewById(R.id.imgBadness).setOnClickListener(this);
        // Only an existing competitor is loaded; a new one starts with empty fields.
        if (!jzdsid.equals("0")) {
            httpjzds();
        }
    }

    /**
     * 创建 所有的点击事件
     */
    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nbtitlebar_back://返回按钮
                finish();
                break;
            case R.id.titlebar_btn_holder://保存
                SaveData();
                break;
            case R.id.imgCompete://选择竞争对手
                xzbq("Compete", 1);
                break;
            case R.id.imgProduct://选择竞争产品
                xzbq("Product", 2);
                break;
            case R.id.imgGoodness://选择对方优势
                xzbq("Goodness", 3);
                break;
            case R.id.imgBadness://选择对方劣势
                xzbq("Badness", 4);
                break;
        }
    }

    /**
     * Opens the shared tag picker for the given category; the request code is what
     * onActivityResult uses to choose the target field.
     */
    private void xzbq(String type, int requestCode) {
        Intent intent = new Intent(this, XzbqActivity.class);
        intent.putExtra("type", type);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2 with data counts as a selection; the returned "name" replaces the
        // field's text rather than being appended.
        if (resultCode == 2 && data != null) {
            String name = data.getStringExtra("name");
            if (requestCode == 1) {
                txtCompete.setText(name);
            } else if (requestCode == 2) {
                txtProduct.setText(name);
            } else if (requestCode == 3) {
                txtGoodness.setText(name);
            } else if (requestCode == 4) {
                txtBadness.setText(name);
            }
        }
    }

    /**
     * 读出要编辑的竞争对手
     */
    private void httpjzds() {
        if (NetUtils.isNetConnected(this)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("token", token);
            // The server is queried with a filter expression that selects the record by its id.
            map.put("filter", "Id=" + jzdsid);
            HTTPUtils.postVolley(cliang.all_url + "GetCompete", map, new VolleyListener() {
                @Override public void onErrorResponse(VolleyError error) {
                }

                @Override public void onResponse(String response) {
                    if (response != null && !response.equals("")) {
                        // Strips 8 characters from the front and 3 from the end to expose the JSON
                        // array, the same wrapping the save reply is checked against.
                        String newresponse = response.substring(8, response.length() - 3);
                        ArrayList<jzdsdata> collection = new Gson().fromJson(newresponse, new TypeToken<List<jzdsdata>>() {
                        }.getType());
                        // Only the first matching record is used; an empty array leaves the form
                        // blank.
                        if (collection.size() > 0) {
                            jzdsdata bean = collection.get(0);
                            txtCompete.setText(bean.getName());
                            txtProduct.setText(bean.getProduct());
                            txtGoodness.setText(bean.getGoodness());
                            txtBadness.setText(bean.getBadness());
                            txtThreatLevel.setText(bean.getThreatLevel());
                            txtMemo.setText(bean.getMemo());
                        }
                    }
                }
            });
        } else {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 保存
     */
    private void SaveData() {
        if (NetUtils.isNetConnected(this)) {
            String name = txtCompete.getText().toString();
            String threatLevel = txtThreatLevel.getText().toString();
            // A name is the only required field.
            if (name.equals("")) {
                Toast.makeText(this, "请填写竞争对手", Toast.LENGTH_SHORT).show();
                return;
            }
            // An empty threat level is sent as "0", so the server always receives a value for it.
            if (threatLevel.equals("")) {
                threatLevel = "0";
            }
            Map<String, String> map = new HashMap<String, String>();
            map.put("token", token);
            map.put("id", jzdsid);
            map.put("projectId", id);
            map.put("name", name);
            map.put("product", txtProduct.getText().toString());
            map.put("goodness", txtGoodness.getText().toString());
            map.put("badness", txtBadness.getText().toString());
            map.put("threatLevel", threatLevel);
            map.put("memo", txtMemo.getText().toString());
            //禁止重复点击保存
            nbtitlebar_wz_dj.setClickable(false);
            // The progress toast wording follows the mode: saving for a new record, modifying for
            // an existing one.
            if (jzdsid.equals("0")) {
                Toast.makeText(this, "正在保存...", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "正在修改...", Toast.LENGTH_SHORT).show();
            }
            HTTPUtils.postVolley(cliang.all_url + "SaveCompete", map, new VolleyListener() {
                @Override public void onErrorResponse(VolleyError error) {
                    if (jzdsid.equals("0")) {
                        ToastUtils.show(ProjectCompeteInfo_Activity.this, "保存失败");
                    } else {
                        ToastUtils.show(ProjectCompeteInfo_Activity.this, "修改失败");
                    }
                    // Re-enabled after a network error so the user can try again.
                    nbtitlebar_wz_dj.setClickable(true);
                }

                @Override public void onResponse(String result) {
                    if (result != null && !result.equals("")) {
                        // 恢复保存按钮
                        nbtitlebar_wz_dj.setClickable(true);
                        // Success means the reply, once 8 leading and 3 trailing characters are
                        // removed, is exactly "1"; for example, a 12-character reply with "1" at
                        // index 8 passes. Any other reply shows the failure toast and keeps the
                        // screen open.
                        if (result.length()>11&&result.substring(8, result.length()-3).equals("1")) {
                            if (jzdsid.equals("0")) {
                                ToastUtils.show(ProjectCompeteInfo_Activity.this, "保存成功");
                            } else {
                                ToastUtils.show(ProjectCompeteInfo_Activity.this, "修改成功");
                            }
                            //反向传参，竞争对手页刷新
                            setResult(2, new Intent());
                            // Closing here hands the code-2 result back to the competitor list.
                            finish();
                        } else {
                            if (jzdsid.equals("0")) {
                                ToastUtils.show(ProjectCompeteInfo_Activity.this, "保存失败");
                            } else {
                                ToastUtils.show(ProjectCompeteInfo_Activity.this, "修改失败");
                            }
                        }
                    }
                }
            });
        } else {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
        }
    }
}
