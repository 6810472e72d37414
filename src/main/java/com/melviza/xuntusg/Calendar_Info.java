/*
 * Shows one calendar entry and lets the user create, edit or complete it, chosen by the "id"
 * intent extra. An id of "0" starts a new entry with default times; any other id loads the entry
 * from the server through GetCalendarInfo and may lock fields that came from a linked source.
 * Saving posts the form to SaveCalendar, and completing posts the id to SetCalendarCompleted. Each
 * request sends the inherited token, and each success sets result code 8 and finishes. Start and
 * end times are filled from DatePickerDialog callbacks as a date plus the dialog's time string.
 */
package com.melviza.xuntusg;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melviza.xuntusg.Index.Action.ActionView_Activity;
import com.melviza.xuntusg.Index.Order.OrderView_Activity;

import constant.cliang;

import data.calendarData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.DatePickerDialog;
import util.DatePickerDialog.OnDateSetListener;
import util.DialogUtils;
import util.HTTPUtils;
import util.NetUtils;
import util.ToastUtils;
import util.VolleyListener;

public class Calendar_Info extends BaseActivity implements OnClickListener {
    private TextView txtStartTime, txtEndTime;
    /**
     * Server id of the entry, or "0" for a new one; it is sent unchanged in every request, so
     * SaveCalendar also receives "0" when creating.
     */
    private String id;
    private EditText txtMemo, txtSubject;
    private LinearLayout btnSetDeal;
    /**
     * Replaced wholesale by the Gson result in GetCalendarInfo, and only its first element is
     * used.
     */
    private ArrayList<calendarData> collection = new ArrayList<calendarData>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendarinfo);
        // InitBar must run before InitView because it reads the "id" extra that InitView branches
        // on.
        InitBar();
        InitView();
    }

    private void InitBar() {
        id = getIntent().getStringExtra("id");
        findViewById(R.id.nbtitlebar_back).setOnClickListener(this);
        TextView tv = (TextView) findViewById(R.id.nbtitlebar_title);
        tv.setText("日程安排");
        findViewById(R.id.nbtitlebar_back).setOnClickListener(this);
        findViewById(R.id.titlebar_btn_holder).setVisibility(View.VISIBLE);
        TextView xz = (TextView) findViewById(R.id.titlebar_btn);
        xz.setText("保存");
        xz.setOnClickListener(this);
    }

    private void InitView() {
        txtMemo = (EditText) findViewById(R.id.txtMemo);
        txtSubject = (EditText) findViewById(R.id.txtSubject);

        txtStartTime = (TextView) findViewById(R.id.txtStartTime);
        txtEndTime = (TextView) findViewById(R.id.txtEndTime);

        txtStartTime.setOnClickListener(this);
        txtEndTime.setOnClickListener(this);
        btnSetDeal = (LinearLayout) findViewById(R.id.btnSetDeal);
        // Requires the caller to pass an "id" extra, since the string is dereferenced here.
        if (id.equals("0")) {
            btnSetDeal.setVisibility(View.GONE);
            Calendar calendar = Calendar.getInstance();
            // Example: at 14:25 this gives 15:25; the pattern prints minutes as the literal "00",
            // so the start reads "15:00" and the end, one more hour on, reads "16:00".
            calendar.add(Calendar.HOUR, +1);
            SimpleDateFormat mformat = new SimpleDateFormat("yyyy-MM-dd HH:00");
            String startTime = mformat.format(calendar.getTime());
            txtStartTime.setText(startTime);
            calendar.add(Calendar.HOUR, +1);
            String endTime = mformat.format(calendar.getTime());
            txtEndTime.setText(endTime);
            // A new entry has no linked source, so there is no tip to show; the complete button is
            // also hidden above.
            findViewById(R.id.tip_holder).setVisibility(View.GONE);
        } else {
            // The complete button is only wired for existing entries, so SetCalendarCompleted
            // never runs with id "0".
            btnSetDeal.setOnClickListener(this);
            GetCalendarInfo();

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnSetDeal:
            // SetCalendarCompleted runs only from the confirm listener, so a dismissed dialog
            // sends nothing.
            DialogUtils.showDialog(this, "提示", "确定该日程安排已完成吗？确认后，该日程将被移除", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SetCalendarCompleted();
                }
            }, null);
            break;
        case R.id.nbtitlebar_back:
            finish();
            break;
        case R.id.titlebar_btn:
            DialogUtils.showDialog(this, "提示", "确定要保存该日程安排吗？", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SaveCalendar();
                }
            }, null);
            break;
        case R.id.txtEndTime:
            // The picker is seeded with the current time, not the field's value, and its result
            // replaces the whole field text.
            DatePickerDialog endlogDialog = new DatePickerDialog(this, System.currentTimeMillis());
            endlogDialog.setOnDateTimeSetListener(new OnDateSetListener() {
                @Override
                public void OnDateTimeSet(AlertDialog dialog, long date, String times) {
                    txtEndTime.setText(getStringDate(date) + " " + times);
                }
            });
            endlogDialog.show();
            break;
        case R.id.txtStartTime:
            DatePickerDialog startlogDialog = new DatePickerDialog(this, System.currentTimeMillis());
            startlogDialog.setOnDateTimeSetListener(new OnDateSetListener() {
                @Override
                public void OnDateTimeSet(AlertDialog dialog, long startdate, String times) {
                    txtStartTime.setText(getStringDate(startdate) + " " + times);
                }
            });
            startlogDialog.show();
            break;
        }
    }

    /**
     * Formats epoch milliseconds in the default time zone; SimpleDateFormat.format accepts the
     * boxed Long as a Number, so 0 gives "1970-01-01" in UTC.
     */
    public static String getStringDate(Long date) {
        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd");
        String datetime = simpledateformat.format(date);
        return datetime;
    }

    private void SaveCalendar() {
        if (NetUtils.isNetConnected(this)) {
            String subject, memo, startTime, endTime;
            // Every space is removed, not just the ends, so "Team meeting" is sent as
            // "Teammeeting" and a subject of only spaces becomes empty and is rejected below.
            subject = txtSubject.getText().toString().replace(" ", "");
            memo = txtMemo.getText().toString().replace(" ", "");
            startTime = txtStartTime.getText().toString();
            endTime = txtEndTime.getText().toString();

            if (subject.equals("")) {
                Toast.makeText(this, "请填写主题", Toast.LENGTH_SHORT).show();
                return;
            }
            if (startTime.equals("")) {
                Toast.makeText(this, "请选择开始时间", Toast.LENGTH_SHORT).show();
                return;
            }
            // Only emptiness is checked; the memo may be empty and is sent as is.
            if (endTime.equals("")) {
                Toast.makeText(this, "请选择结束时间", Toast.LENGTH_SHORT).show();
                return;
            }
            Map<String, String> map = new HashMap<String, String>();
            map.put("token", token);
            map.put("id", id);
            map.put("subject", subject);
            map.put("memo", memo);
            map.put("startTime", startTime);
            map.put("endTime", endTime);
            HTTPUtils.postVolley(cliang.all_url + "SaveCalendar", map, new VolleyListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }

                @Override
                public void onResponse(String response) {
                    // Any non-empty body counts as success; unlike the other two requests, the
                    // body is not unwrapped or checked.
                    if (response != null && !response.equals("")) {
                        Calendar_Info.this.setResult(8);
                        Calendar_Info.this.finish();
                    }
                }
            });
        } else {
            ToastUtils.show(this, "请连接网络");
        }
    }

    private void SetCalendarCompleted() {
        if (NetUtils.isNetConnected(this)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("token", token);
            map.put("id", id);
            HTTPUtils.postVolley(cliang.all_url + "SetCalendarCompleted", map, new VolleyListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }

                @Override
                public void onResponse(String response) {
                    if (response != null && !response.equals("")) {
                        // Drops the first 8 and last 3 characters of the body and keeps the rest;
                        // a body shorter than 11 characters makes substring throw.
                        String s = response.substring(8, response.length() - 3);
                        // "1" means completed; any other remainder is shown to the user as the
                        // error text.
                        if (s.equals("1")) {
                            Calendar_Info.this.setResult(8);
                            Calendar_Info.this.finish();
                        } else {
                            Toast.makeText(Calendar_Info.this, s, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } else {
            ToastUtils.show(this, "请连接网络");
        }
    }

    /**
     * First entry returned by GetCalendarInfo; it is only assigned there.
     */
    calendarData data;

    private void GetCalendarInfo() {
        if (NetUtils.isNetConnected(this)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("token", token);
            map.put("id", id);
            HTTPUtils.postVolley(cliang.all_url + "GetCalendarInfo", map, new VolleyListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }

                @Override
                public void onResponse(String response) {
                    if (response != null && !response.equals("")) {
                        // Unwrapped the same way as in SetCalendarCompleted, then parsed as a JSON
                        // array of calendarData.
                        String s = response.substring(8, response.length() - 3);
                        Gson gson = new Gson();
                        collection = gson.fromJson(s, new TypeToken<List<calendarData>>() {
                        }.getType());

                        // An empty array leaves the form blank, and the tip area is left as laid
                        // out.
                        if (collection.size() >= 1) {
                            data = collection.get(0);
                            txtSubject.setText(data.getSubject());
                            txtMemo.setText(data.getMemo());
                            txtStartTime.setText(data.getStartTime());
                            txtEndTime.setText(data.getEndTime());

                            final String actionId = data.getActionId();
                            final String remindId = data.getRemindId();
                            final String orderId = data.getOrderId();

                            // "0" in both ids means the entry was made by hand, so the tip is
                            // hidden and the fields stay editable.
                            if (actionId.equals("0") && remindId.equals("0")) {
                                findViewById(R.id.tip_holder).setVisibility(View.GONE);
                            } else {
                                // Only subject and memo are locked; the time fields stay
                                // clickable, and saving still sends all four values.
                                txtSubject.setFocusable(false);
                                txtMemo.setFocusable(false);

                                TextView lblTip = (TextView) findViewById(R.id.lblTip);
                                View linkLayout = findViewById(R.id.lnkRelation);
                                TextView linkText = (TextView) findViewById(R.id.lnkText);

                                // A remind id takes precedence: if both ids are set, only this
                                // branch runs and the action link is never shown.
                                if (!remindId.equals("0")) {
                                    // The order link is only shown when the reminder also carries
                                    // an order id; otherwise the tip shows without a link.
                                    if (!orderId.equals("0")) {
                                        linkLayout.setVisibility(View.VISIBLE);
                                        linkLayout.setOnClickListener(new OnClickListener()
                                        {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(Calendar_Info.this,
                                                        OrderView_Activity.class);
                                                intent.putExtra("id", orderId);
                                                startActivity(intent);
                                            }
                                        });
                                        linkText.setText("点此查看对应的合同");
                                    }
                                    lblTip.setText("该日程的信息是从计划与提醒中获得，部分内容无法修改！");
                                } else if (!actionId.equals("0")) {
                                    linkLayout.setVisibility(View.VISIBLE);
                                    linkLayout.setOnClickListener(new OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(Calendar_Info.this,
                                                    ActionView_Activity.class);
                                            intent.putExtra("id", actionId);
                                            startActivity(intent);
                                        }
                                    });
                                    linkText.setText("点此查看对应的行动记录");
                                    lblTip.setText("该日程的信息是从客户行动回访中获得，部分内容无法修改！");
                                }
                            }
                        }
                    }
                }
            });
        } else {
            ToastUtils.show(this, "请连接网络");
        }
    }
}
