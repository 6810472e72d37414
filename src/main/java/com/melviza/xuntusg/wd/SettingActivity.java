/*
 * Settings page whose one option opens YysetActivity to choose the voice used for announcements.
 * The current choice is read from the "userdata" preferences under the key "yysetname" in onResume
 * rather than onCreate, so the label is up to date both on first display and after returning from
 * YysetActivity. An empty stored value shows the built-in default name.
 */
package com.melviza.xuntusg.wd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import base.BaseActivity;

import com.melviza.xuntusg.R;
import com.melviza.xuntusg.YysetActivity;

import util.SharedPreferencesUtils;

/**
 *    设置页面：选择播报人员
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private TextView setting_yysetname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initbar();
        initview();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //从选择播报人员返回时显示新的选择，未选择时为默认的小峰
        String yysetname = (String) SharedPreferencesUtils.getBySp(this, "userdata", "yysetname").get("yysetname");
        // setting_yysetname must already be assigned by initview, which onCreate runs before the
        // first onResume.
        setting_yysetname.setText(yysetname.equals("") ? "小峰-普通话" : yysetname);
    }

    private void initbar() {
        findViewById(R.id.nbtitlebar_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.nbtitlebar_title)).setText("设置");
    }

    private void initview() {
        findViewById(R.id.setting_yyset).setOnClickListener(this);
        setting_yysetname = (TextView) findViewById(R.id.setting_yysetname);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nbtitlebar_back:
                finish();
                break;
            case R.id.setting_yyset://播报人员
                // Opens the picker. Nothing is returned here directly; the new name shows up when
                // onResume runs again.
                startActivity(new Intent(this, YysetActivity.class));
                break;
            default:
                break;
        }
    }
}
