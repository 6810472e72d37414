/*
 * Shows one contact's details. It reads the contact id and customer id from the launching intent,
 * wires the title bar, binds the label views, and then loads the record from GetContactInfo. The
 * response fills the fixed labels and the photo, adds inflated custom-field rows, and decides
 * whether the edit button is shown. Editing passes id, customerId and the loaded customer name to
 * CustomerContactInfo_Activity. When that screen returns with data, this screen reloads itself and
 * sets its own result so its caller knows something changed.
 */
package com.melviza.xuntusg.Index.Customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melviza.xuntusg.R;

import constant.cliang;

import data.lxrxqdata;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import util.HTTPUtils;
import util.NetUtils;
import util.UILUtils;
import util.VolleyListener;

/**
 *    联系人详情
 */
public class CustomerContactView_Activity extends BaseActivity implements View.OnClickListener {

    /**
     * customername is set only by a successful load, so an edit opened before the response arrives
     * passes null.
     */
    private String id, customerId, customername;
    private TextView lblName, lblCustomer, lblSex, lblType, lblTitle, lblGroupName, lblMobile, lblTel, lblEmail, lblBirthdate, lblMemo;
    private ImageView imgPhoto;
    private LinearLayout CustomFields;
    private View titlebar_btn_holder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_contact_view);
        // initbar must run before the request because it sets id, which httplxrxq sends.
        initbar();
        initview();
        httplxrxq();
    }

    private void initbar(){
        Intent intent=getIntent();
        id=intent.getStringExtra("id");
        customerId=intent.getStringExtra("customerId");

        findViewById(R.id.nbtitlebar_back).setOnClickListener(this);
        ((TextView)findViewById(R.id.nbtitlebar_title)).setText("联系人详情");
        // Kept as a field so the response handler can reveal the edit button once canEdit is
        // known.
        titlebar_btn_holder=findViewById(R.id.titlebar_btn_holder);
        titlebar_btn_holder.setOnClickListener(this);
        ((TextView)findViewById(R.id.titlebar_btn)).setText("编辑");
    }

    private void initview() {
        lblName=(TextView)findViewById(R.id.lblName);
        lblCustomer=(TextView)findViewById(R.id.lblCustomer);
        lblSex=(TextView)findViewById(R.id.lblSex);
        lblType=(TextView)findViewById(R.id.lblType);
        lblTitle=(TextView)findViewById(R.id.lblTitle);
        lblGroupName=(TextView)findViewById(R.id.lblGroupName);
        lblMobile=(TextView)findViewById(R.id.lblMobile);
        lblTel=(TextView)findViewById(R.id.lblTel);
        lblEmail=(TextView)findViewById(R.id.lblEmail);
        lblBirthdate=(TextView)findViewById(R.id.lblBirthdate);
        lblMemo=(TextView)findViewById(R.id.lblMemo);
        imgPhoto=(ImageView)findViewById(R.id.imgPhoto);
        CustomFields=(LinearLayout)findViewById(R.id.CustomFields);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nbtitlebar_back:
                finish();
                break;
            case R.id.titlebar_btn_holder://编辑联系人
                Intent in=new Intent(this, CustomerContactInfo_Activity.class);
                in.putExtra("id", id);
                in.putExtra("customerId", customerId);
                in.putExtra("customername", customername);
                startActivityForResult(in, 1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a returned intent counts as a finished edit; a cancel with no data leaves the
        // screen as it is.
        if (requestCode == 1 && data!=null) {//编辑结束，刷新并通知联系人页
            httplxrxq();
            // This only sets result code 2 with an empty intent and does not finish; the caller
            // receives it whenever this screen is later closed.
            setResult(2, new Intent());
        }
    }

    /**
     * 联系人详情 GetContactInfo
     */
    private void httplxrxq() {
        // When offline, only a toast is shown and the labels keep whatever they held.
        if (NetUtils.isNetConnected(this)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("token",token);
            map.put("id",id);
            HTTPUtils.postVolley(cliang.all_url+"GetContactInfo", map, new VolleyListener() {
                // Network errors are ignored, so the previous contents stay on screen.
                @Override
                public void onErrorResponse(VolleyError error) {
                }

                @Override
                public void onResponse(String response) {
                    if (response==null||response.equals("")) {
                        return;
                    }
                    try {
                        // Drops exactly one character from each end before parsing, so the body
                        // must be a JSON object with one extra character on each side; for example
                        // "[{...}]" is parsed as "{...}".
                        JSONObject json = new JSONObject(response.substring(1, response.length() - 1));
                        // data holds JSON array text and is parsed twice: once by Gson into
                        // lxrxqdata, and once raw to read customerName.
                        String data = json.getString("data");
                        List<lxrxqdata> list = new Gson().fromJson(data, new TypeToken<List<lxrxqdata>>(){}.getType());
                        if (list.size() == 0) {
                            Toast.makeText(CustomerContactView_Activity.this,"无该联系人信息",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        lxrxqdata lxr = list.get(0);
                        // Read from the first raw object with optString, so a missing key gives an
                        // empty string instead of an exception.
                        customername = new JSONArray(data).getJSONObject(0).optString("customerName");
                        lblName.setText(lxr.getName());
                        lblCustomer.setText(customername);
                        // Only "1" maps to 先生 (Mr); every other value shows 女士 (Ms).
                        lblSex.setText(lxr.getSex().equals("1") ? "先生" : "女士");
                        lblType.setText(lxr.getTypeName());
                        lblTitle.setText(lxr.getTitle());
                        lblGroupName.setText(lxr.getGroupName());
                        lblMobile.setText(lxr.getMobile());
                        lblTel.setText(lxr.getTel());
                        lblEmail.setText(lxr.getEmail());
                        lblBirthdate.setText(lxr.getBirthdate());
                        lblMemo.setText(lxr.getMemo());
                        // An empty photo path leaves whatever image the view already has;
                        // otherwise the path is appended to cliang.cstp_url.
                        if (!lxr.getPhoto().equals("")) {
                            UILUtils.displayImagejiao(cliang.cstp_url+lxr.getPhoto(), imgPhoto);
                        }
                        // Only "1" reveals the edit button, and this code never hides it again.
                        if (json.getString("canEdit").equals("1")) {
                            titlebar_btn_holder.setVisibility(View.VISIBLE);
                        }
                        // Cleared first so that a reload after editing does not add a second set
                        // of rows.
                        CustomFields.removeAllViews();
                        String customFields = json.getString("customFields");
                        // Each line is split on tabs. Lines with fewer than two columns are
                        // skipped; column 1 becomes the title and column 5 the value, or an empty
                        // value when there are fewer than six columns. For
                        // "x\tPhone\ta\tb\tc\t123" the row shows Phone and 123; for "x\tPhone" it
                        // shows Phone with no value.
                        for (String line : customFields.split("\n")) {//标题\t值
                            String[] cols = line.split("\t");
                            if (cols.length > 1) {
                                // Inflating with the parent but attachToRoot false gives the row
                                // the parent's layout params; the row is added explicitly below.
                                View row = getLayoutInflater().inflate(R.layout.activity_customer_contact_view_field, CustomFields, false);
                                ((TextView)row.findViewById(R.id.lblFieldTitle)).setText(cols[1]);
                                ((TextView)row.findViewById(R.id.lblFieldValue)).setText(cols.length > 5 ? cols[5] : "");
                                CustomFields.addView(row);
                            }
                        }
                    } catch (Exception e) {
                        // Any parse failure, including a missing canEdit or customFields key,
                        // stops filling at that point and only prints the trace, so some labels
                        // may be updated while others are not.
                        e.printStackTrace();
                    }
                }
            });
        }else {
            Toast.makeText(this,"请连接网络",Toast.LENGTH_SHORT).show();
        }
    }
}
