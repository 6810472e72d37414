/*
 * Edits one product line of a sales opportunity, or of a contract when the type extra is "1", and
 * saves it through SaveProductDetail. An id extra of "0", or no id at all, means a new line with
 * quantity 1 and discount 100; any other id first loads the saved line through
 * GetProductDetailInfo. Picking a product opens OrderProductInfo_Activity, and the id it returns
 * drives httpcp, which fills in type, unit, list price and picture. A successful save returns
 * result code 2 and closes the screen, which the opener uses to refresh its product list.
 */
package com.melviza.xuntusg.Index.Project;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import com.android.volley.VolleyError;
import com.melviza.xuntusg.Index.Order.OrderProductInfo_Activity;
import com.melviza.xuntusg.R;

import constant.cliang;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import util.HTTPUtils;
import util.NetUtils;
import util.ToastUtils;
import util.UILUtils;
import util.VolleyListener;

/**
 * 产品明细：项目中的一行产品，type 为 "1" 时是合同中的一行产品；没有 id 为新增
 */
public class ProjectProductInfo_Activity extends BaseActivity implements View.OnClickListener {

    /**
     * Only productId starts as ""; it stays empty until a product is picked or loaded, and bcdata
     * refuses to save while it is empty.
     */
    private String id, relationId, mode, productId = "";
    private TextView txtProduct, txtType, txtUnit, txtSalesPrice;
    private EditText txtPrice, txtAmount, txtDiscount, txtMemo;
    private ImageView imgPhoto;
    /**
     * Holder of the save button; it is made unclickable while a save request is in flight.
     */
    private View nbtitlebar_wz_dj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_projectproductinfo);
        initbar();
        initview();
        // initbar has already turned a missing id into "0", so this check never sees null; only
        // existing lines are fetched.
        if (!id.equals("0")) {
            httpcpmx();
        }
    }

    private void initbar() {
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        relationId = intent.getStringExtra("relationId");
        // 合同产品为 1，项目产品为 0
        mode = "1".equals(intent.getStringExtra("type")) ? "1" : "0";
        if (id == null) {
            id = "0";
        }
        findViewById(R.id.nbtitlebar_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.nbtitlebar_title)).setText("产品明细");
        nbtitlebar_wz_dj = findViewById(R.id.titlebar_btn_holder);
        nbtitlebar_wz_dj.setOnClickListener(this);
        nbtitlebar_wz_dj.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.titlebar_btn)).setText("保存");
    }

    private void initview() {
        imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
        txtProduct = (TextView) findViewById(R.id.txtProduct);
        txtType = (TextView) findViewById(R.id.txtType);
        txtUnit = (TextView) findViewById(R.id.txtUnit);
        txtSalesPrice = (TextView) findViewById(R.id.txtSalesPrice);
        txtPrice = (EditText) findViewById(R.id.txtPrice);
        txtAmount = (EditText) findViewById(R.id.txtAmount);
        txtDiscount = (EditText) findViewById(R.id.txtDiscount);
        txtMemo = (EditText) findViewById(R.id.txtMemo);
        findViewById(R.id.tdProduct).setOnClickListener(this);
        // Defaults for a new line are quantity 1 and discount 100; existing lines get their values
        // from httpcpmx instead.
        if (id.equals("0")) {
            txtAmount.setText("1");
            txtDiscount.setText("100");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nbtitlebar_back:
                finish();
                break;
            case R.id.titlebar_btn_holder:
                bcdata();
                break;
            case R.id.tdProduct://选择产品
                // onActivityResult matches request code 3, and the picker must answer with result
                // code 2 plus id and name extras.
                startActivityForResult(new Intent(this, OrderProductInfo_Activity.class), 3);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3 && resultCode == 2 && data != null) {
            // The picked product replaces the current one, and httpcp then overwrites any typed
            // price with the product's list price.
            productId = data.getStringExtra("id");
            txtProduct.setText(data.getStringExtra("name"));
            httpcp();
        }
    }

    /**
     * 读取产品明细
     */
    private void httpcpmx() {
        if (NetUtils.isNetConnected(this)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("token", token);
            map.put("id", id);
            HTTPUtils.postVolley(cliang.all_url + "GetProductDetailInfo", map, new VolleyListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }

                @Override
                public void onResponse(String response) {
                    // The JSON object sits inside a wrapper: 9 leading and 4 trailing characters
                    // are cut off, and the length test of more than 13 ensures something is left
                    // between them.
                    if (response != null && response.length() > 13) {
                        try {
                            JSONObject js = new JSONObject(response.substring(9, response.length() - 4));
                            // Every field is read with getString, so a missing key throws
                            // JSONException, and the fields after it stay unfilled.
                            productId = js.getString("productId");
                            txtProduct.setText(js.getString("productName"));
                            txtType.setText(js.getString("typeName"));
                            txtUnit.setText(js.getString("unit"));
                            txtPrice.setText(js.getString("price"));
                            txtAmount.setText(js.getString("amount"));
                            txtDiscount.setText(js.getString("discount"));
                            txtSalesPrice.setText(js.getString("salesPrice"));
                            txtMemo.setText(js.getString("memo"));
                            UILUtils.displayImage(cliang.cstp_url + js.getString("picture"), imgPhoto);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 选择产品后读取产品的类型、单位和价格
     */
    private void httpcp() {
        // Without a connection nothing is requested and no message is shown.
        if (NetUtils.isNetConnected(this)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("token", token);
            // Looks up the single product whose Id matches: offset 0, top 1.
            map.put("filter", "Id=" + productId);
            map.put("sort", "Name");
            map.put("currentRow", "0");
            map.put("top", "1");
            HTTPUtils.postVolley(cliang.all_url + "GetProduct", map, new VolleyListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }

                @Override
                public void onResponse(String response) {
                    if (response != null && !response.equals("")) {
                        try {
                            // Only the first and last characters are stripped here, leaving an
                            // object whose data array holds the match.
                            JSONObject js = new JSONObject(response.substring(1, response.length() - 1));
                            // An empty data array makes getJSONObject throw; the exception is
                            // caught, so the fields keep their previous values.
                            JSONObject cp = js.getJSONArray("data").getJSONObject(0);
                            txtType.setText(cp.getString("typeName"));
                            txtUnit.setText(cp.getString("unit"));
                            txtPrice.setText(cp.getString("price"));
                            UILUtils.displayImage(cliang.cstp_url + cp.getString("picture"), imgPhoto);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Checks the product and then the quantity, in that order, before building the request; price,
     * discount and memo are sent exactly as typed, even when empty.
     */
    private void bcdata() {
        if (NetUtils.isNetConnected(this)) {
            String amount = txtAmount.getText().toString();
            if (productId.equals("")) {
                Toast.makeText(this, "请选择产品", Toast.LENGTH_SHORT).show();
                return;
            }
            if (amount.equals("")) {
                Toast.makeText(this, "请填写数量", Toast.LENGTH_SHORT).show();
                return;
            }
            Map<String, String> map = new HashMap<String, String>();
            map.put("token", token);
            // An id of "0" asks the server to create a line; parentId is the opportunity or
            // contract id passed in as relationId.
            map.put("id", id);
            map.put("mode", mode);
            map.put("parentId", relationId);
            map.put("productId", productId);
            map.put("amount", amount);
            map.put("price", txtPrice.getText().toString());
            map.put("discount", txtDiscount.getText().toString());
            map.put("memo", txtMemo.getText().toString());
            // Disabled before sending so a second tap cannot post the same line twice; both
            // callbacks enable it again.
            nbtitlebar_wz_dj.setClickable(false);
            HTTPUtils.postVolley(cliang.all_url + "SaveProductDetail", map, new VolleyListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastUtils.show(ProjectProductInfo_Activity.this, "保存失败");
                    nbtitlebar_wz_dj.setClickable(true);
                }

                @Override
                public void onResponse(String result) {
                    nbtitlebar_wz_dj.setClickable(true);
                    // Success means the text between the first 8 and last 3 characters is exactly
                    // "1"; a length above 11 guarantees that slice is not empty.
                    if (result != null && result.length()>11&&result.substring(8, result.length()-3).equals("1")) {
                        ToastUtils.show(ProjectProductInfo_Activity.this, "保存成功");
                        // Returning result code 2 with a non-null intent lets the opener see data
                        // != null and refresh.
                        setResult(2, new Intent());
                        finish();
                    } else {
                        ToastUtils.show(ProjectProductInfo_Activity.this, "保存失败");
                    }
                }
            });
        } else {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
        }
    }
}
