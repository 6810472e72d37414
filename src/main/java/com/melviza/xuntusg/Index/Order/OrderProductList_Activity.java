/*
 * Hosts the product tab of a contract as a fragment in its own screen, keyed by the contract "id"
 * extra. The add button is shown only when "can" is "1", and it opens ProjectProductInfo_Activity
 * for that contract with type "1". Any result that carries data makes the fragment reload through
 * getshuax.
 */
package com.melviza.xuntusg.Index.Order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import base.BaseActivity;

import com.melviza.xuntusg.Index.Project.ProjectProductInfo_Activity;
import com.melviza.xuntusg.R;

/**
 * 合同产品列表：放合同详情的产品页，can 为 "1" 时可添加产品
 */
public class OrderProductList_Activity extends BaseActivity implements View.OnClickListener {

    /**
     * Contract id from the launching Intent, handed both to the fragment and to the add screen as
     * relationId.
     */
    private String id;
    private OrderViewTab_Product pageProduct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderproductlist);
        initbar();
        initview();
    }

    private void initbar() {
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        String can = intent.getStringExtra("can");//编辑权限
        findViewById(R.id.nbtitlebar_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.nbtitlebar_title)).setText("合同产品");
        ((ImageView) findViewById(R.id.titlebar_more)).setImageResource(R.drawable.tianjia);
        View titlebar_more_holder = findViewById(R.id.titlebar_more_holder);
        titlebar_more_holder.setOnClickListener(this);
        // Written with the literal first so a missing "can" extra evaluates to false; in that case
        // visibility is left as the layout defines it.
        if ("1".equals(can)) {
            titlebar_more_holder.setVisibility(View.VISIBLE);
        }
    }

    private void initview() {
        pageProduct = new OrderViewTab_Product();
        // The id must be set before the fragment is added, because the fragment is given no other
        // way to learn which contract to load.
        pageProduct.setid(id);
        getSupportFragmentManager().beginTransaction().add(R.id.cplb_content, pageProduct).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nbtitlebar_back:
                finish();
                break;
            case R.id.titlebar_more_holder://添加产品
                Intent in = new Intent(this, ProjectProductInfo_Activity.class);
                in.putExtra("relationId", id);
                // Type "1" is passed to the shared product editor along with the contract id.
                in.putExtra("type", "1");
                startActivityForResult(in, 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 添加或修改产品后刷新（产品页打开的明细也回到这里）
        if (data != null) {
            pageProduct.getshuax();
        }
    }
}
