/*
 * Contacts page that hosts Addfrienditem1Fragment inside the txl_content container under a
 * standard back-button title bar.
 */
package com.melviza.xuntusg.wd;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import base.BaseActivity;

import com.melviza.xuntusg.R;

/**
 *    通讯录页面：公司同事列表（Addfrienditem1Fragment）
 */
public class TxlActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_txl);
        initbar();
        initview();
    }

    private void initbar() {
        findViewById(R.id.nbtitlebar_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.nbtitlebar_title)).setText("通讯录");
    }

    private void initview() {
        // After a configuration change the FragmentManager restores the fragment it already added.
        // The null check keeps a second copy from being stacked in the same container.
        if (getSupportFragmentManager().findFragmentById(R.id.txl_content) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.txl_content, new Addfrienditem1Fragment()).commit();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nbtitlebar_back:
                finish();
                break;
            default:
                break;
        }
    }
}
