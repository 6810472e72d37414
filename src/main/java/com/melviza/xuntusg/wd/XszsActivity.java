/*
 * Shows a sales-assistant dashboard with eleven tappable tiles, each opening a customer, project
 * or order list restricted by a server-side filter string. On creation it wires the title bar and
 * tiles, then requests the tile counts once and writes them into the count TextViews. Taps go
 * through onClick, which builds the filter from the inherited userId and appId and, for date-based
 * tiles, from getNextDay and the shared yyyy-MM-dd formatter. The layout must be bound before the
 * count request, because the response callback writes straight into those views.
 */
package com.melviza.xuntusg.wd;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import com.android.volley.VolleyError;
import com.melviza.xuntusg.Index.Customer.CustomerList_Activity;
import com.melviza.xuntusg.Index.Order.OrderList_Activity;
import com.melviza.xuntusg.Index.Project.ProjectList_Activity;
import com.melviza.xuntusg.R;

import constant.cliang;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import util.HTTPUtils;
import util.NetUtils;
import util.VolleyListener;

public class XszsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Formats dates as yyyy-MM-dd so that they can be compared as text with CONVERT(varchar(10),
     * column, 20) in the filters, which keeps only the first ten characters of style 20.
     * Zero-padded text in this form sorts in the same order as the dates themselves.
     */
    private SimpleDateFormat format;
    /**
     * Count labels, each filled from the JSON key with the same name in the GetAssistantCount
     * response.
     */
    private TextView mcustomer1;
    private TextView mcustomer2;
    private TextView mcustomer3;
    private TextView mcustomer4;
    private TextView mcustomer5;
    private TextView mcustomer6;
    private TextView mcustomer7;
    private TextView mproject1;
    private TextView morder1;
    private TextView morder2;
    private TextView morder3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initview assigns format and the count views before httphq starts a
        // request whose callback writes into them.
        setContentView(R.layout.activity_xszs);
        initbar();
        initview();
        httphq();
    }

    /**
     * Makes the title bar's back button finish the screen through the shared onClick, and sets the
     * title text.
     */
    private void initbar() {
        findViewById(R.id.nbtitlebar_back).setOnClickListener(this);
        TextView tt = (TextView)findViewById(R.id.nbtitlebar_title);
        tt.setText("销售助手");
    }
    /**
     * The eleven tiles only receive click routing here. The count labels are separate views,
     * matched to the response by key and not by tile number.
     */
    private void initview() {
        format = new SimpleDateFormat("yyyy-MM-dd");
        findViewById(R.id.xszs_t1).setOnClickListener(this);
        findViewById(R.id.xszs_t2).setOnClickListener(this);
        findViewById(R.id.xszs_t3).setOnClickListener(this);
        findViewById(R.id.xszs_t4).setOnClickListener(this);
        findViewById(R.id.xszs_t5).setOnClickListener(this);
        findViewById(R.id. xszs_t6).setOnClickListener(this);
        findViewById(R.id.xszs_t7).setOnClickListener(this);
        findViewById(R.id.xszs_t8).setOnClickListener(this);
        findViewById(R.id.xszs_t9).setOnClickListener(this);
        findViewById(R.id.xszs_t10).setOnClickListener(this);
        findViewById(R.id.xszs_t11).setOnClickListener(this);
        mcustomer1 = (TextView) findViewById(R.id.customer1);
        mcustomer2 = (TextView) findViewById(R.id.customer2);
        mcustomer3 = (TextView) findViewById(R.id.customer3);
        mcustomer4 = (TextView) findViewById(R.id.customer4);
        mcustomer5 = (TextView) findViewById(R.id.customer5);
        mcustomer6 = (TextView) findViewById(R.id.customer6);
        mcustomer7 = (TextView) findViewById(R.id.customer7);
        mproject1 = (TextView) findViewById(R.id.project1);
        morder1 = (TextView) findViewById(R.id.order1);
        morder2 = (TextView) findViewById(R.id.order2);
        morder3 = (TextView) findViewById(R.id.order3);
    }
    @Override
    public void onClick(View view) {
        // Stays null for any view without a case here and for the back button, so those clicks
        // start no screen.
        Intent intent = null;
        switch (view.getId()){
            case  R.id.xszs_t1://七天未联系-沟通单/项目
                intent = new Intent(this, CustomerList_Activity.class);
                // Every filter is sent as the "filter" extra and read by the target list screen.
                // In this one, ">7" keeps only customers whose last action is at least eight days
                // old. They must appear in Project_List for this appId but not in
                // Sales_Order_List.
                intent.putExtra("filter","Owner="+userId+" And DATEDIFF(day, LastActionDate, GETDATE())>7 And Id In (Select CustomerId From Project_List Where AppId="+appId+") And Id Not In (Select CustomerId From Sales_Order_List Where AppId="+appId+")");
                break;
            case R.id.xszs_t10:
                intent = new Intent(this, OrderList_Activity.class);
                intent.putExtra("filter","SubmitUser="+userId+" And Money2>0");
                break;
            case R.id.xszs_t11:
                // The filter is an open window: an expiry after the current moment and on or
                // before the date 30 days ahead. For example, an order expiring 31 days from today
                // is excluded.
                Date date = getNextDay(new Date(), 30);
                String dateStr = format.format(date);
                intent = new Intent(this, OrderList_Activity.class);
                intent.putExtra("filter","SubmitUser="+userId+" And ExpireDate>getdate() And CONVERT(varchar(10),ExpireDate,20)<='"+dateStr+"'");
                break;
            case R.id.xszs_t2://一月未联系-沟通单/项目
                intent = new Intent(this, CustomerList_Activity.class);
                intent.putExtra("filter","Owner="+userId+" And DATEDIFF(day, LastActionDate, GETDATE())>30 And Id In (Select CustomerId From Project_List Where AppId="+appId+") And Id Not In (Select CustomerId From Sales_Order_List Where AppId="+appId+")");
                break;
            case R.id.xszs_t3://一月未联系-订单
                intent = new Intent(this, CustomerList_Activity.class);
                intent.putExtra("filter","Owner="+userId+" And DATEDIFF(day, LastActionDate, GETDATE())>30 And Id In (Select CustomerId From Sales_Order_List Where AppId="+appId+")");
                break;
            case R.id.xszs_t4://最近七天生日-客户
                Date date2 = new Date();
                String dateStr2 = format.format(date2);
                Date date3 = getNextDay(new Date(), 7);
                String dateStr3 = format.format(date3);
                intent = new Intent(this, CustomerList_Activity.class);
                // Moves each contact's birthday into the year of the window's start and again into
                // the year of its end, then tests each against the seven-day window. Checking both
                // years lets a window that crosses a year end still match birthdays early in the
                // next year.
                intent.putExtra("filter","Owner="+userId+" And Id In (Select CustomerId From Customer_Contact Where (dateadd(year,datediff(year,Birthday,'"+dateStr2+"'),Birthday) between '"+dateStr2+"' and '"+dateStr3+"' Or dateadd(year,datediff(year,Birthday,'"+dateStr3+"'),Birthday) between '"+dateStr2+"' and '"+dateStr3+"'))");
                break;
            case R.id.xszs_t5://本周新增客户
                // A negative n goes back in time, so dateStr1 is the date seven days ago.
                // Customers assigned on that day or later match, compared by calendar day only.
                Date date1 = getNextDay(new Date(), -7);
                String dateStr1 = format.format(date1);
                intent = new Intent(this, CustomerList_Activity.class);
                intent.putExtra("filter","Owner="+userId+" And CONVERT(varchar(10),AssignDate,20)>='"+dateStr1+"'");
                break;
            case R.id.xszs_t6://七天内行动
                Date date4 = getNextDay(new Date(), -7);
                String dateStr4 = format.format(date4);
                intent = new Intent(this, CustomerList_Activity.class);
                intent.putExtra("filter","Owner="+userId+" And CONVERT(varchar(10),LastActionDate,20)>='"+dateStr4+"' ");
                break;
            case R.id.xszs_t7://本月内行动
                // Goes back a fixed 30 days rather than to the first of the month. The resulting
                // date is then compared with the day part of LastActionDate.
                Date date5 = getNextDay(new Date(), -30);
                String dateStr5 = format.format(date5);
                intent = new Intent(this, CustomerList_Activity.class);
                intent.putExtra("filter","Owner="+userId+" And CONVERT(varchar(10),LastActionDate,20)>='"+dateStr5+"' ");
                break;
            case R.id.xszs_t8://月内成交项目
                // Same window shape as the order-expiry tile, applied to EstimateDate on projects
                // owned through UserId.
                Date date6 = getNextDay(new Date(), 30);
                String dateStr6 = format.format(date6);
                intent = new Intent(this, ProjectList_Activity.class);
                intent.putExtra("filter","UserId="+userId+" And EstimateDate>getdate() And CONVERT(varchar(10),EstimateDate,20)<='"+dateStr6+"' ");
                break;
            case R.id.xszs_t9:
                intent = new Intent(this, OrderList_Activity.class);
                // Matches orders that have no row at all in Sales_Order_Payment for this appId.
                intent.putExtra("filter","SubmitUser="+userId+" And Id Not In (Select OrderId From Sales_Order_Payment Where AppId="+appId+")");
                break;
            case R.id.nbtitlebar_back:
                finish();
                break;
        }

        // Only a tile click produces an Intent. The back case has already called finish.
        if(intent!=null){
            startActivity(intent);
        }
    }

    /**
     * Calendar.add carries overflow into the month and year. For example, adding 30 days to the
     * 15th of a 31-day month gives the 14th of the next month. The time of day and the default
     * time zone of the input are kept.
     */
    public static Date getNextDay(Date date, int n) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, n);
        return calendar.getTime();
    }

    /**
     * Makes a single request, posting only the token. When the device is offline, no request is
     * made and the labels keep their layout text.
     */
    private void httphq() {
        boolean isConnected = NetUtils.isNetConnected(this);
        if (isConnected) {
            Map<String, String> map = new HashMap<>();
            map.put("token", token);
            HTTPUtils.postVolley(cliang.all_url+"GetAssistantCount", map, new VolleyListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }

                @Override
                public void onResponse(String response) {
                    // A null or empty body skips parsing and leaves the labels as they are.
                    if (response != null && !response.equals("")) {
                        // Drops the first nine and the last four characters of the body. What
                        // remains must be a single JSON object holding the eleven count keys.
                        String substring = response.substring(9, response.length() - 4);
                        try {
                            JSONObject jsonObject = new JSONObject(substring);
                            // All keys are read before any label is set. If any key is missing,
                            // getString throws before any setText runs, so none of the labels
                            // change.
                            String customer1 = jsonObject.getString("customer1");
                            String customer2 = jsonObject.getString("customer2");
                            String customer3 = jsonObject.getString("customer3");
                            String customer4 = jsonObject.getString("customer4");
                            String customer5 = jsonObject.getString("customer5");
                            String customer6 = jsonObject.getString("customer6");
                            String customer7 = jsonObject.getString("customer7");
                            String project1 = jsonObject.getString("project1");
                            String order1 = jsonObject.getString("order1");
                            String order2 = jsonObject.getString("order2");
                            String order3 = jsonObject.getString("order3");
                            mcustomer1.setText(customer1);
                            mcustomer2.setText(customer2);
                            mcustomer3.setText(customer3);
                            mcustomer4.setText(customer4);
                            mcustomer5.setText(customer5);
                            mcustomer6.setText(customer6);
                            mcustomer7.setText(customer7);
                            mproject1.setText(project1);
                            morder1.setText(order1);
                            morder2.setText(order2);
                            morder3.setText(order3);
                        } catch (JSONException e) {
                            // The parse failure is only logged, and the screen keeps its previous
                            // counts.
                            e.printStackTrace();
                        }
                    }

                }
            });
        } else {
            // Runs when there is no connection. The toast is the only feedback, and no retry is
            // scheduled.
            Toast.makeText(XszsActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.xszs, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is marked as handled but does nothing. All other items fall through to
        // the base class.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
