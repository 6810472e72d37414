/*
 * Lets the user change the address of the company lookup service. The value stored as "loginurl"
 * in companydata is shown for editing. Saving, after a confirm dialog, both stores it and updates
 * the static cliang.gs_url that LoginActivity builds its GetAppData URL from.
 */
package com.melviza.xuntusg;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import base.BaseActivity;

import constant.cliang;

import java.util.HashMap;
import java.util.Map;

import util.DialogUtils;
import util.SharedPreferencesUtils;

/**
 * 登录配置页面
 */
public class LoginSetting extends BaseActivity implements View.OnClickListener {
    EditText txtAppInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loginsetting);
        InitTitlebar();
        BindControls();
    }

    /**
     * The title bar keeps only back and a text button labelled "保存"; the more and add-on holders
     * are hidden.
     */
    private void InitTitlebar() {
        ((TextView) findViewById(R.id.nbtitlebar_title)).setText("登录配置");
        findViewById(R.id.nbtitlebar_back).setOnClickListener(this);
        findViewById(R.id.titlebar_more_holder).setVisibility(View.GONE);
        findViewById(R.id.titlebar_addon_holder).setVisibility(View.GONE);

        findViewById(R.id.titlebar_btn_holder).setVisibility(View.VISIBLE);
        findViewById(R.id.titlebar_btn_holder).setOnClickListener(this);
        ((TextView) findViewById(R.id.titlebar_btn)).setText("保存");
    }

    private void BindControls() {
        HashMap<String, String> map = SharedPreferencesUtils.getBySp(this, "companydata", "loginurl");
        // Shows the stored address, or an empty box when none has been saved.
        String loginurl = map.get("loginurl");
        txtAppInterface = (EditText) findViewById(R.id.txtAppInterface);
        txtAppInterface.setText(loginurl);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nbtitlebar_back:
                finish();
                break;
            case R.id.titlebar_btn_holder:
                // Nothing is stored or changed until the dialog's confirm action runs.
                DialogUtils.showDialog(this, "提示", "确定保存该接口访问地址吗？", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Map<String, String> map = new HashMap<String, String>();
                                String loginpath = txtAppInterface.getText().toString();
                                map.put("loginurl", loginpath);
                                SharedPreferencesUtils.saveBySp(LoginSetting.this, "companydata", map);
                                // A trailing slash is added because callers append a path
                                // directly: an entry "base" becomes "base/", so login posts to
                                // "base/GetAppData". An empty entry is still stored but restores
                                // cliang.gs_url1.
                                if (!loginpath.equals("")) {
                                    cliang.gs_url = loginpath + "/";
                                } else {
                                    cliang.gs_url = cliang.gs_url1;
                                }
                                finish();
                            }
                        }, null
                );
                break;
        }

    }
}
