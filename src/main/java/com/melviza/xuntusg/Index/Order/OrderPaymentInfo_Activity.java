/*
 * Adds a new payment record to an order, or edits an existing one, and posts it to the server.
 * Call order matters: onCreate runs initbar first, which stores the intent and its ids, and then
 * initview, which reads them to choose between a new record and an edit. In edit mode initview
 * also fills the form from the extras. The title-bar save button runs SaveData, which checks the
 * amount and date, disables the button and posts to SavePayment. On success it returns result code
 * 2 and closes. The id value "0" marks a new record and picks the wording of every progress and
 * result toast.
 */
package com.melviza.xuntusg.Index.Order;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import com.android.volley.VolleyError;
import com.melviza.xuntusg.R;

import constant.cliang;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import util.DateTimePickerDialog;
import util.HTTPUtils;
import util.NetUtils;
import util.ToastUtils;
import util.VolleyListener;

/**
 * 功能：订单回款添加
 */
public class OrderPaymentInfo_Activity extends BaseActivity implements View.OnClickListener {

    /**
     * Title-bar save holder. SaveData makes it unclickable while a request is in flight and
     * re-enables it on a network error or on any non-empty reply.
     */
    private View nbtitlebar_wz_dj;
    //页面控件
    private TextView payDate;
    private EditText money, memo;
    // 接收值
    private String id, orderid, customerId;

    /**
     * Kept as a field so that initview, which runs after initbar, can read the edit-mode extras
     * from the same intent.
     */
    private Intent intent;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderaddhk);
        // 初始化基础数据
        initbar();
        // 初始化页面控件
        initview();
    }

    /**
     * 初始化标题栏
     */
    private void initbar() {
        // 获取传入参数
        intent = getIntent();
        // A null id means a new record. initview then replaces it with "0", and that value is both
        // sent to the server and used to pick the toast wording.
        id = intent.getStringExtra("id");
        orderid = intent.getStringExtra("orderId");
        customerId = intent.getStringExtra("customerId");
        findViewById(R.id.nbtitlebar_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.nbtitlebar_title)).setText("新增回款");

        nbtitlebar_wz_dj = findViewById(R.id.titlebar_btn_holder);
        nbtitlebar_wz_dj.setOnClickListener(this);
        nbtitlebar_wz_dj.setVisibility(View.VISIBLE);//显示
        ((TextView) findViewById(R.id.titlebar_btn)).setText("保存");

    }

    /**
     * 初始化页面控件
     */
    private void initview() {
        payDate = (TextView) findViewById(R.id.orderaddhk_time);
        findViewById(R.id.orderaddhk_time_dj).setOnClickListener(this);
        money = (EditText) findViewById(R.id.orderaddhk_je);
        memo = (EditText) findViewById(R.id.orderaddhk_bz);
        if (id == null) {
            id = "0";
        } else {
            // Edit mode: the list screen passes the current memo, date and amount so the form
            // opens pre-filled.
            String memotext = intent.getStringExtra("memo");
            String time = intent.getStringExtra("paymentDate");
            String moneytext = intent.getStringExtra("money");
            payDate.setText(time);
            money.setText(moneytext);
            memo.setText(memotext);
        }
        //未传入时间时，设置默认时间为今天
        if (payDate.getText().toString().equals("")) {
            // Uses the same yyyy-MM-dd pattern as getStringDate, so a default date and a picked
            // date reach the server in the same shape.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String today = format.format(new Date());
            payDate.setText(today);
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
            case R.id.orderaddhk_time_dj://时间点击事件
                // The picker always opens at the current time, not at the date already shown in
                // the field.
                DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog(OrderPaymentInfo_Activity.this, System.currentTimeMillis());
                //设置监听
                dateTimePickerDialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {

                    @Override public void OnDateTimeSet(AlertDialog dialog, long date) {
                        // date is in epoch milliseconds. Only the day is kept, and any time of day
                        // chosen in the picker is dropped.
                        String time = getStringDate(date);
                        payDate.setText(time);
                    }
                });
                dateTimePickerDialog.show();
                break;
        }
    }

    /**
     * 功能：点击事件显示的时间，获取时间
     */
    public static String getStringDate(Long date) {
        SimpleDateFormat mdateFor = new SimpleDateFormat("yyyy-MM-dd");
        return mdateFor.format(date);
    }

    /**
     * 保存数据
     */
    private void SaveData() {
        //判断网络是否连接
        if (NetUtils.isNetConnected(OrderPaymentInfo_Activity.this)) {
            String moneyedit = money.getText().toString();
            String memoedit = memo.getText().toString();
            String payDateedit = payDate.getText().toString();
            int errors = 0;
            // Only one message shows per tap, because the date is checked only once an amount is
            // present. Any error stops the save.
            if (moneyedit.equals("")) {
                errors++;
                Toast.makeText(OrderPaymentInfo_Activity.this, "请输入金额", Toast.LENGTH_SHORT).show();
            } else {
                if (payDateedit.equals("")) {
                    errors++;
                    Toast.makeText(OrderPaymentInfo_Activity.this, "请选择时间", Toast.LENGTH_SHORT).show();
                }
            }
            // Any validation error ends the method before the request map is built, so the button
            // stays clickable.
            if (errors >= 1) {
                return;
            }
            //请求参数
            Map<String, String> map = new HashMap<String, String>();
            //加入 token 键值对
            map.put("token", token);
            // 加入其他键值对
            map.put("id", id);
            map.put("orderId", orderid);
            map.put("customerId", customerId);
            map.put("paymentDate", payDateedit);

            map.put("pay", moneyedit); //金额
            map.put("memo", memoedit); //备注
            //禁止重复点击保存
            nbtitlebar_wz_dj.setClickable(false);
            // The wording only tells the user whether a new record is being saved or an existing
            // one changed. The request itself is the same in both cases.
            if (id.equals("0")) {
                Toast.makeText(OrderPaymentInfo_Activity.this, "正在保存...", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(OrderPaymentInfo_Activity.this, "正在修改...", Toast.LENGTH_SHORT).show();
            }
            // The same SavePayment endpoint handles both adding and editing. The id field, "0" or
            // an existing id, tells them apart.
            HTTPUtils.postVolley(cliang.all_url + "SavePayment", map, new VolleyListener() {
                @Override public void onErrorResponse(VolleyError error) {
                    if (id.equals("0")) {
                        ToastUtils.show(OrderPaymentInfo_Activity.this, "保存失败");
                    } else {
                        ToastUtils.show(OrderPaymentInfo_Activity.this, "修改失败");
                    }
                    // Re-enabled so the user can retry after a network failure.
                    nbtitlebar_wz_dj.setClickable(true);
                }

                @Override public void onResponse(String result) {
                    // A null or empty reply gets no toast and no further action.
                    if (result != null && !result.equals("")) {
                        // 恢复保存按钮
                        nbtitlebar_wz_dj.setClickable(true);
                        // A reply whose value (cut 8/3) is 1 counts as success.
                        if (result.length()>11&&result.substring(8, result.length()-3).equals("1")) {
                            //成功
                            if (id.equals("0")) {
                                ToastUtils.show(OrderPaymentInfo_Activity.this, "保存成功");
                            } else {
                                ToastUtils.show(OrderPaymentInfo_Activity.this, "修改成功");
                            }
                            //反向传参
                            Intent intent = new Intent();
                            // The caller only checks the request code and a non-null intent, so
                            // this empty intent is enough to make the list reload.
                            setResult(2, intent);
                            finish();
                        } else {
                            //不成功
                            if (id.equals("0")) {
                                ToastUtils.show(OrderPaymentInfo_Activity.this, "保存失败");
                            } else {
                                ToastUtils.show(OrderPaymentInfo_Activity.this, "修改失败");
                            }
                        }
                    }
                }
            });
        } else {

            Toast.makeText(OrderPaymentInfo_Activity.this, "请连接网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inflates the screen's options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.orderaddhk, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
