/*
 * Creates or edits an order through one form: an id extra means edit, and no id becomes "0", which
 * means create. On start, the status dictionary always loads, and the existing order loads as well
 * when editing. The customer is picked in CustomerList_Activity and returned through
 * onActivityResult, while dates come from a date-time picker. bcdata checks the required fields,
 * posts the form to SaveOrder, and on success returns result code 2 with an empty Intent so the
 * caller refreshes.
 */
package com.melviza.xuntusg.Index.Order;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.melviza.xuntusg.Index.Customer.CustomerList_Activity;
import com.melviza.xuntusg.R;

import constant.cliang;

import data.gzldata;
import data.orderdata;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import util.DateTimePickerDialog;
import util.HTTPUtils;
import util.NetUtils;
import util.ToastUtils;
import util.VolleyListener;

/**
 * 新增/编辑合同：没有 id 为新增，有 id 为编辑（合同详情的菜单）
 */
public class OrderInfo_Activity extends BaseActivity implements View.OnClickListener
{

    /**
     * customerId stays "" until a customer is picked or loaded, and bcdata uses that empty value
     * to detect a missing customer.
     */
    private String id, customerId = "";
    private EditText txtName, txtOrderPrice, txtMemo;
    private TextView txtCustomer, txtStatus, txtSubmitDate, txtExpireDate;
    private View nbtitlebar_wz_dj;
    /**
     * collectionzt holds the status choices; it stays empty until the dictionary request succeeds.
     */
    private ArrayList<gzldata> collectionzt = new ArrayList<gzldata>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderinfo);
        initbar();
        initview();
        // The two requests race. If the status list arrives first, it fills the first status and
        // the loaded order then overwrites it. If the order arrives first, its status is kept,
        // because the default is applied only to an empty field.
        httpzt();
        if (!id.equals("0"))
        {
            httphqxx();
        }
    }

    /**
     * 没有 id 为新增，记为 "0"
     */
    private void initbar()
    {
        id = getIntent().getStringExtra("id");

        findViewById(R.id.nbtitlebar_back).setOnClickListener(this);

        TextView txt = (TextView) findViewById(R.id.nbtitlebar_title);
        txt.setText("新增合同");

        nbtitlebar_wz_dj = findViewById(R.id.titlebar_btn_holder);
        nbtitlebar_wz_dj.setOnClickListener(this);
        nbtitlebar_wz_dj.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.titlebar_btn)).setText("保存");

        // Every later branch compares id with "0" to choose between create and edit wording.
        if (id == null)
        {
            id = "0";
        } else
        {
            txt.setText("编辑合同");
        }
    }

    private void initview()
    {
        txtCustomer = (TextView) findViewById(R.id.txtCustomer);
        txtName = (EditText) findViewById(R.id.txtName);
        txtOrderPrice = (EditText) findViewById(R.id.txtOrderPrice);
        txtStatus = (TextView) findViewById(R.id.txtStatus);
        txtSubmitDate = (TextView) findViewById(R.id.txtSubmitDate);
        txtExpireDate = (TextView) findViewById(R.id.txtExpireDate);
        txtMemo = (EditText) findViewById(R.id.txtMemo);

        findViewById(R.id.tdCustomer).setOnClickListener(this);
        findViewById(R.id.tdStatus).setOnClickListener(this);
        findViewById(R.id.tdSubmitDate).setOnClickListener(this);
        findViewById(R.id.tdExpireDate).setOnClickListener(this);

        // 新合同的提交日期默认为今天
        txtSubmitDate.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.nbtitlebar_back:
                finish();
                break;
            case R.id.titlebar_btn_holder:
                bcdata();
                break;
            case R.id.tdCustomer:
                Intent it = new Intent(this, CustomerList_Activity.class);
                it.putExtra("lx", "1");
                // Request code 3 is matched in onActivityResult, which expects result code 2 with
                // "id" and "name" extras.
                startActivityForResult(it, 3);
                break;
            case R.id.tdStatus:
                // Before the status dictionary loads, the picker refuses to open.
                if (collectionzt.size() == 0)
                {
                    Toast.makeText(this, "还未加载到数据", Toast.LENGTH_SHORT).show();
                    return;
                }
                final String[] names = new String[collectionzt.size()];
                for (int i = 0; i < names.length; i++)
                {
                    names[i] = collectionzt.get(i).getName();
                }
                new AlertDialog.Builder(this).setTitle("选择状态").setItems(names, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Only the status name is kept. The form posts that name as "status", not
                        // an index or code.
                        txtStatus.setText(names[which]);
                    }
                }).show();
                break;
            case R.id.tdSubmitDate:
                xzrq(txtSubmitDate);
                break;
            case R.id.tdExpireDate:
                xzrq(txtExpireDate);
                break;
        }
    }

    /**
     * 选择日期
     */
    private void xzrq(final TextView textView)
    {
        // The picker starts at the current time, and the chosen value is formatted by
        // OrderPaymentInfo_Activity.getStringDate, so both screens share one date format.
        DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog(this, System.currentTimeMillis());
        dateTimePickerDialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener()
        {
            @Override
            public void OnDateTimeSet(AlertDialog dialog, long date)
            {
                textView.setText(OrderPaymentInfo_Activity.getStringDate(date));
            }
        });
        dateTimePickerDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // 选择客户返回 id 和 name
        if (requestCode == 3 && resultCode == 2 && data != null)
        {
            customerId = data.getStringExtra("id");
            txtCustomer.setText(data.getStringExtra("name"));
        }
    }

    private void bcdata()
    {
        if (NetUtils.isNetConnected(this))
        {
            String name = txtName.getText().toString();
            String price = txtOrderPrice.getText().toString();

            // Checks run in order (customer, name, price), and the first failure stops the save
            // with its own toast.
            if (customerId.equals(""))
            {
                Toast.makeText(this, "请选择客户", Toast.LENGTH_SHORT).show();
                return;
            }
            if (name.equals(""))
            {
                Toast.makeText(this, "请填写合同名称", Toast.LENGTH_SHORT).show();
                return;
            }
            if (price.equals(""))
            {
                Toast.makeText(this, "请填写合同金额", Toast.LENGTH_SHORT).show();
                return;
            }

            Map<String, String> map = new HashMap<String, String>();
            map.put("token", token);
            map.put("id", id);
            map.put("customerId", customerId);
            map.put("name", name);
            map.put("price", price);
            map.put("status", txtStatus.getText().toString());
            map.put("submitDate", txtSubmitDate.getText().toString());
            map.put("expireDate", txtExpireDate.getText().toString());
            map.put("memo", txtMemo.getText().toString());

            // The save button is disabled to block duplicate submits, and it is re-enabled on a
            // network error or any non-empty reply.
            nbtitlebar_wz_dj.setClickable(false);

            // The same id decides whether messages say save or modify; the server receives "0" for
            // a new order.
            if (id.equals("0"))
            {
                Toast.makeText(this, "正在保存...", Toast.LENGTH_SHORT).show();
            } else
            {
                Toast.makeText(this, "正在修改...", Toast.LENGTH_SHORT).show();
            }

            HTTPUtils.postVolley(cliang.all_url + "SaveOrder", map, new VolleyListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    if (id.equals("0"))
                    {
                        ToastUtils.show(OrderInfo_Activity.this, "保存失败");
                    } else
                    {
                        ToastUtils.show(OrderInfo_Activity.this, "修改失败");
                    }
                    nbtitlebar_wz_dj.setClickable(true);
                }

                @Override
                public void onResponse(String response)
                {
                    if (response == null || response.equals(""))
                    {
                        return;
                    }
                    nbtitlebar_wz_dj.setClickable(true);
                    // Nine leading and four trailing characters are cut off before the rest is
                    // parsed as a JSON object.
                    String json = response.substring(9, response.length() - 4);
                    try
                    {
                        String data = new JSONObject(json).getString("data");
                        // data "1" 为保存成功，其他为服务器的提示
                        if (data.equals("1"))
                        {
                            if (id.equals("0"))
                            {
                                ToastUtils.show(OrderInfo_Activity.this, "保存成功");
                            } else
                            {
                                ToastUtils.show(OrderInfo_Activity.this, "修改成功");
                            }
                            Intent it = new Intent();
                            // Result code 2 with an Intent is what OrderDetail_Activity needs to
                            // refresh, since it ignores results that carry no data.
                            setResult(2, it);
                            finish();
                        } else
                        {
                            ToastUtils.show(OrderInfo_Activity.this, data);
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        } else
        {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 合同状态
     */
    private void httpzt()
    {
        if (NetUtils.isNetConnected(this))
        {
            Map<String, String> map = new HashMap<String, String>();
            map.put("token", token);
            map.put("dictType", "OrderStatus");
            HTTPUtils.postVolley(cliang.all_url + "GetDictData", map, new VolleyListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                }

                @Override
                public void onResponse(String response)
                {
                    // Because 11 characters are cut off below, a length over 11 guarantees
                    // something is left to parse; for example, a 15-character reply leaves
                    // characters 8 through 11.
                    if (response != null && response.length() > 11)
                    {
                        String strJson = response.substring(8, response.length() - 3);
                        collectionzt = new Gson().fromJson(strJson, new TypeToken<List<gzldata>>()
                        {
                        }.getType());
                        // 新合同默认第一个状态
                        if (txtStatus.getText().toString().equals("") && collectionzt.size() > 0)
                        {
                            txtStatus.setText(collectionzt.get(0).getName());
                        }
                    }
                }
            });
        }
    }

    /**
     * 编辑时读取合同
     */
    private void httphqxx()
    {
        if (NetUtils.isNetConnected(this))
        {
            Map<String, String> map = new HashMap<String, String>();
            map.put("token", token);
            map.put("id", id);
            map.put("isViewPage", "0");
            HTTPUtils.postVolley(cliang.all_url + "GetOrderInfo2", map, new VolleyListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                }

                @Override
                public void onResponse(String response)
                {
                    if (response == null || response.equals(""))
                    {
                        return;
                    }
                    try
                    {
                        // Only the first and last characters are cut off here. The "data" value is
                        // itself a JSON array string that Gson parses into orders.
                        JSONObject json = new JSONObject(response.substring(1, response.length() - 1));
                        ArrayList<orderdata> collectionxq = new Gson().fromJson(json.getString("data"), new TypeToken<List<orderdata>>()
                        {
                        }.getType());
                        // Only the first order in the returned array fills the form.
                        orderdata detail = collectionxq.get(0);
                        // Loading customerId also satisfies bcdata's customer check without a new
                        // pick.
                        customerId = detail.getCustomerId();
                        txtCustomer.setText(detail.getCustomerName());
                        txtName.setText(detail.getName());
                        txtOrderPrice.setText(detail.getOrderPrice());
                        txtStatus.setText(detail.getStatusName());
                        txtSubmitDate.setText(detail.getSubmitDate());
                        txtExpireDate.setText(detail.getExpireDate());
                        txtMemo.setText(detail.getMemo());
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        } else
        {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
        }
    }
}
