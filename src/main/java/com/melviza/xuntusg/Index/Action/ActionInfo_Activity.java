/*
 * Builds the form for creating or editing one action record. onCreate reads the optional "id"
 * extra and loads the action-type dictionary; when editing, it also prefills the fields from
 * GetActionInfo. The customer is chosen through CustomerList_Activity and onActivityResult.
 * Contacts and types share one popup list, and poplxr switches its meaning before each showing.
 * SaveAction checks the customer and memo, posts every field to SaveAction and, on a "1" reply,
 * returns result code 2 so the caller reloads. Network replies arrive on listener callbacks and
 * only write fields and views; no request is retried.
 */
package com.melviza.xuntusg.Index.Action;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melviza.xuntusg.Calendar_Info;
import com.melviza.xuntusg.Index.Customer.CustomerList_Activity;
import com.melviza.xuntusg.PopxlAdapter;
import com.melviza.xuntusg.R;

import constant.cliang;

import data.actionData;
import data.gzldata;
import data.lxrdata;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import util.DatePickerDialog;
import util.DatePickerDialog.OnDateSetListener;
import util.HTTPUtils;
import util.NetUtils;
import util.ToastUtils;
import util.VolleyListener;

/**
 * 新建/编辑行动记录。"id" 为空是新建，否则编辑该记录
 */
public class ActionInfo_Activity extends BaseActivity implements OnClickListener {
    private TextView txtCustomer, txtContact, txtType, txtActionDate, txtAccessDate;
    private EditText txtMemo;
    private String id;
    /**
     * An empty customerId means no customer is picked; it blocks both the contact picker and
     * saving. A contactId of "0" means no contact: it is sent when none is chosen and is restored
     * whenever the customer changes.
     */
    private String customerId = "", contactId = "0";
    /**
     * Filled asynchronously by httplx. Until that reply arrives, the type popup sees an empty list
     * and shows the nothing-to-choose toast.
     */
    private ArrayList<gzldata> collectionlx = new ArrayList<gzldata>();
    private ArrayList<lxrdata> collectionlxr = new ArrayList<lxrdata>();
    /**
     * Names shown in the shared popup. They are rebuilt before every showing in the same order as
     * collectionlx or collectionlxr, so a clicked position indexes straight into the list that
     * poplxr selects.
     */
    private List<String> popnames = new ArrayList<String>();
    //弹窗当前选的是 联系人 还是 行动类型
    private boolean poplxr;
    private PopupWindow popxl;
    private ListView popxl_list;
    private TextView popxl_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_info);
        // InitBar must run first because it sets id, which the title, the date default and the
        // edit branch below all read.
        InitBar();
        InitView();
        // The popup is built once here, before any click can reach showpop.
        popxl();
        httplx();
        if (id == null) {
            // A new record defaults the action date to now in yyyy-MM-dd HH:mm; the access date
            // stays empty.
            txtActionDate.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        } else {
            GetActionInfo();
        }
    }

    private void InitBar() {
        id = getIntent().getStringExtra("id");
        findViewById(R.id.nbtitlebar_back).setOnClickListener(this);
        TextView tv = (TextView) findViewById(R.id.nbtitlebar_title);
        tv.setText(id == null ? "新建行动记录" : "编辑行动记录");
        findViewById(R.id.titlebar_btn_holder).setVisibility(View.VISIBLE);
        TextView xz = (TextView) findViewById(R.id.titlebar_btn);
        xz.setText("保存");
        xz.setOnClickListener(this);
    }

    private void InitView() {
        txtCustomer = (TextView) findViewById(R.id.txtCustomer);
        txtContact = (TextView) findViewById(R.id.txtContact);
        txtType = (TextView) findViewById(R.id.txtType);
        txtActionDate = (TextView) findViewById(R.id.txtActionDate);
        txtAccessDate = (TextView) findViewById(R.id.txtAccessDate);
        txtMemo = (EditText) findViewById(R.id.txtMemo);

        txtCustomer.setOnClickListener(this);
        txtContact.setOnClickListener(this);
        txtType.setOnClickListener(this);
        txtActionDate.setOnClickListener(this);
        txtAccessDate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.nbtitlebar_back:
            finish();
            break;
        case R.id.titlebar_btn:
            SaveAction();
            break;
        case R.id.txtCustomer:
            //选择客户
            Intent intent = new Intent(this, CustomerList_Activity.class);
            intent.putExtra("lx", "1");
            startActivityForResult(intent, 1);
            break;
        case R.id.txtContact:
            // Contacts are fetched only once a customer is chosen, because httplxr filters on
            // customerId.
            if (customerId.equals("")) {
                Toast.makeText(this, "请先选择客户", Toast.LENGTH_SHORT).show();
            } else {
                httplxr();
            }
            break;
        case R.id.txtType:
            // poplxr is cleared before popnames is rebuilt, so an item click writes the type and
            // not a contact.
            poplxr = false;
            popnames.clear();
            for (gzldata lx : collectionlx) {
                popnames.add(lx.getName());
            }
            showpop("行动类型");
            break;
        case R.id.txtActionDate:
            // The picker always starts at the current time, whatever text the field already holds;
            // the chosen date and time are joined with one space.
            DatePickerDialog startlogDialog = new DatePickerDialog(this, System.currentTimeMillis());
            startlogDialog.setOnDateTimeSetListener(new OnDateSetListener() {
                @Override
                public void OnDateTimeSet(AlertDialog dialog, long startdate, String times) {
                    txtActionDate.setText(Calendar_Info.getStringDate(startdate) + " " + times);
                }
            });
            startlogDialog.show();
            break;
        case R.id.txtAccessDate:
            DatePickerDialog endlogDialog = new DatePickerDialog(this, System.currentTimeMillis());
            endlogDialog.setOnDateTimeSetListener(new OnDateSetListener() {
                @Override
                public void OnDateTimeSet(AlertDialog dialog, long date, String times) {
                    txtAccessDate.setText(Calendar_Info.getStringDate(date) + " " + times);
                }
            });
            endlogDialog.show();
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2 on request 1 with data counts, so backing out of the customer list
        // keeps the current choice.
        if (requestCode == 1 && resultCode == 2 && data != null) {
            //换了客户，联系人要重选
            customerId = data.getStringExtra("id");
            txtCustomer.setText(data.getStringExtra("name"));
            contactId = "0";
            txtContact.setText("");
        }
    }

    private void popxl() {
        View popview = getLayoutInflater().inflate(R.layout.popup_xl, null);
        popview.findViewById(R.id.popupxl_qx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//取消
                popxl.dismiss();
            }
        });
        popxl_title = (TextView) popview.findViewById(R.id.popupxl_t1);
        popxl_list = (ListView) popview.findViewById(R.id.popupxl_list);
        popxl_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The same position indexes whichever list built popnames. Only a contact click
                // changes contactId; a type click just sets the text, which is later sent as
                // typeName.
                if (poplxr) {
                    contactId = collectionlxr.get(position).getId();
                    txtContact.setText(collectionlxr.get(position).getName());
                } else {
                    txtType.setText(collectionlx.get(position).getName());
                }
                popxl.dismiss();
            }
        });
        popxl = new PopupWindow(popview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popxl.setBackgroundDrawable(new BitmapDrawable());
        popxl.setFocusable(true);
    }

    private void showpop(String title) {
        // With an empty list the method shows a toast instead of an empty popup. This happens when
        // a reply has not arrived yet or returned no rows.
        if (popnames.size() == 0) {
            Toast.makeText(this, "没有可选的" + title, Toast.LENGTH_SHORT).show();
            return;
        }
        popxl_title.setText(title);
        popxl_list.setAdapter(new PopxlAdapter(this, popnames));
        // txtMemo only anchors the window; the popup fills the screen and is centred.
        popxl.showAtLocation(txtMemo, Gravity.CENTER, 0, 0);
    }

    private void SaveAction() {
        // When offline, nothing is validated or sent; the user only sees a toast.
        if (NetUtils.isNetConnected(this)) {
            String memo = txtMemo.getText().toString();
            if (customerId.equals("")) {
                Toast.makeText(this, "请选择客户", Toast.LENGTH_SHORT).show();
                return;
            }
            // The memo is checked after trimming, so whitespace alone is rejected, but the
            // untrimmed text is what gets sent.
            if (memo.trim().equals("")) {
                Toast.makeText(this, "请填写行动内容", Toast.LENGTH_SHORT).show();
                return;
            }
            Map<String, String> map = new HashMap<String, String>();
            map.put("token", token);
            // A new record sends "0" as its id.
            map.put("id", id == null ? "0" : id);
            map.put("customerId", customerId);
            map.put("contactId", contactId);
            // Type and both dates are sent exactly as displayed, so they may be empty strings; the
            // access date is never compared with the action date.
            map.put("typeName", txtType.getText().toString());
            map.put("actionDate", txtActionDate.getText().toString());
            map.put("accessDate", txtAccessDate.getText().toString());
            map.put("memo", memo);
            HTTPUtils.postVolley(cliang.all_url + "SaveAction", map, new VolleyListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastUtils.show(ActionInfo_Activity.this, "保存失败");
                }

                @Override
                public void onResponse(String response) {
                    if (response != null && !response.equals("")) {
                        // Nine leading and four trailing characters are cut before JSON parsing. A
                        // "data" value of "1" means saved; any other value is shown to the user as
                        // the message.
                        String s = response.substring(9, response.length() - 4);
                        try {
                            s = new JSONObject(s).getString("data");
                            if (s.equals("1")) {
                                ToastUtils.show(ActionInfo_Activity.this, "保存成功");
                                // Result code 2 with a non-null Intent is what ActionList_Activity
                                // and ActionView_Activity check before reloading.
                                ActionInfo_Activity.this.setResult(2, new Intent());
                                ActionInfo_Activity.this.finish();
                            } else {
                                ToastUtils.show(ActionInfo_Activity.this, s);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            ToastUtils.show(this, "请连接网络");
        }
    }

    //行动类型
    private void httplx() {
        if (NetUtils.isNetConnected(this)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("token", token);
            map.put("dictType", "ActionType");
            HTTPUtils.postVolley(cliang.all_url + "GetDictData", map, new VolleyListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }

                @Override
                public void onResponse(String response) {
                    if (response != null && !response.equals("")) {
                        // Eight leading and three trailing characters are cut, and the rest is
                        // parsed as a JSON array. The result replaces collectionlx rather than
                        // being appended to it.
                        String s = response.substring(8, response.length() - 3);
                        collectionlx = new Gson().fromJson(s, new TypeToken<List<gzldata>>() {
                        }.getType());
                    }
                }
            });
        }
    }

    //客户的联系人
    private void httplxr() {
        if (NetUtils.isNetConnected(this)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("token", token);
            // Asks for at most the first 100 contacts of the chosen customer, starting at row 0;
            // later rows are never requested.
            map.put("filter", "CustomerId=" + customerId);
            map.put("currentRow", "0");
            map.put("top", "100");
            HTTPUtils.postVolley(cliang.all_url + "GetContactList", map, new VolleyListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }

                @Override
                public void onResponse(String response) {
                    if (response != null && !response.equals("")) {
                        String s = response.substring(8, response.length() - 3);
                        collectionlxr = new Gson().fromJson(s, new TypeToken<List<lxrdata>>() {
                        }.getType());
                        // Mode and names are set inside the reply, just before the popup opens, so
                        // each contact tap shows the freshly fetched list.
                        poplxr = true;
                        popnames.clear();
                        for (lxrdata lxr : collectionlxr) {
                            popnames.add(lxr.getName());
                        }
                        showpop("联系人");
                    }
                }
            });
        } else {
            ToastUtils.show(this, "请连接网络");
        }
    }

    private void GetActionInfo() {
        if (NetUtils.isNetConnected(this)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("token", token);
            map.put("id", id);
            HTTPUtils.postVolley(cliang.all_url + "GetActionInfo", map, new VolleyListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }

                @Override
                public void onResponse(String response) {
                    if (response != null && !response.equals("")) {
                        // Unlike the other replies, only the first and last characters are cut.
                        // The remaining JSON object holds a "data" array whose first element is
                        // the record.
                        String s = response.substring(1, response.length() - 1);
                        try {
                            JSONObject json = new JSONObject(s);
                            String data = json.getString("data");
                            List<actionData> collection = new Gson().fromJson(data, new TypeToken<List<actionData>>() {
                            }.getType());
                            actionData action = collection.get(0);
                            customerId = action.getCustomerId();
                            // contactId is read straight from the first element of the raw "data"
                            // array instead of from the parsed actionData, so the key must be
                            // exactly "contactId".
                            contactId = json.getJSONArray("data").getJSONObject(0).getString("contactId");
                            txtCustomer.setText(action.getCustomerName());
                            txtContact.setText(action.getContactName());
                            txtType.setText(action.getTypeName());
                            // Date and time are joined with one space, the same shape the picker
                            // produces, so an untouched record sends back the same text.
                            txtActionDate.setText(action.getActionDate() + " " + action.getActionTime());
                            // The access date is optional; an empty value leaves the field blank
                            // instead of showing a lone space and time.
                            if (!action.getAccessDate().equals("")) {
                                txtAccessDate.setText(action.getAccessDate() + " " + action.getAccessTime());
                            }
                            // Stored memos contain the literal escape text backslash-r
                            // backslash-n, which is turned into real newlines for editing.
                            txtMemo.setText(action.getMemo().replace("\\r\\n", "\n"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            ToastUtils.show(this, "请连接网络");
        }
    }
}
