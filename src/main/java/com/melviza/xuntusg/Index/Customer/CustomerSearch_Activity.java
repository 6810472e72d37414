/*
 * Collects advanced customer filter choices and returns them to the caller with result code 2: a
 * condition string under "andfilter", the chosen category position as text under "index", and a
 * sort field under "sort". Category and sort share one popup list, and popSort records which array
 * a tapped position belongs to. Customer labels are fetched at start from GetLabels and passed raw
 * to CustomerLabelSearch_Activity, which returns the chosen "name" under request code 1. The
 * condition string is built only when the confirm button is pressed, from the current category,
 * name, mobile and label.
 */
package com.melviza.xuntusg.Index.Customer;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import com.android.volley.VolleyError;
import com.melviza.xuntusg.DanxAdapter;
import com.melviza.xuntusg.R;

import constant.cliang;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import util.HTTPUtils;
import util.NetUtils;
import util.VolleyListener;

/**
 *    客户高级筛选：返回 andfilter（表内条件）、index（分类）、sort（排序规则）
 */
public class CustomerSearch_Activity extends BaseActivity implements View.OnClickListener {

    private EditText txtName, txtMobile;
    private TextView lblCategory, lblLabel, lblSort;
    private PopupWindow pop;
    private ListView pop_list;
    /**
     * Must be set before the popup is shown, because the item listener reads it to decide whether
     * a position indexes the sort arrays or the category array.
     */
    private boolean popSort;//弹窗是排序还是分类
    /**
     * Order matters: position i here selects category[i] in filter(), so both arrays must keep
     * seven entries in the same order.
     */
    private String name[]={"所有客户","我的客户","线索","沟通中","机会客户","成交客户","我关注的"};
    private String sortName[]={"创建时间","最后联系时间","客户名称"};
    /**
     * Parallel to sortName: the same position gives both the label shown and the field name
     * returned.
     */
    private String sortField[]={"CreateDate","LastActionDate","Name"};
    private int index=0;//分类
    private String sort;//排序规则
    /**
     * Stored unescaped for display; single quotes are doubled only when the label is placed into
     * the condition.
     */
    private String label="";//选择的标签
    /**
     * Stays null until GetLabels answers, and the label row checks this before opening the picker.
     */
    private String khbq;//客户标签列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_search);
        initbar();
        initview();
        pop();
        httpkhbq();
    }

    private void initbar(){
        findViewById(R.id.nbtitlebar_back).setOnClickListener(this);
        ((TextView)findViewById(R.id.nbtitlebar_title)).setText("高级筛选");
        View titlebar_btn_holder=findViewById(R.id.titlebar_btn_holder);
        titlebar_btn_holder.setVisibility(View.VISIBLE);
        titlebar_btn_holder.setOnClickListener(this);
        ((TextView)findViewById(R.id.titlebar_btn)).setText("确定");
    }

    private void initview() {
        txtName=(EditText)findViewById(R.id.txtName);
        txtMobile=(EditText)findViewById(R.id.txtMobile);
        lblCategory=(TextView)findViewById(R.id.lblCategory);
        lblLabel=(TextView)findViewById(R.id.lblLabel);
        lblSort=(TextView)findViewById(R.id.lblSort);
        findViewById(R.id.tdCategory).setOnClickListener(this);
        findViewById(R.id.tdLabel).setOnClickListener(this);
        findViewById(R.id.tdSort).setOnClickListener(this);

        // If the extra is missing, the sort falls back to CreateDate.
        sort=getIntent().getStringExtra("pxgz");//传入的排序规则
        if (sort==null){
            sort="CreateDate";
        }
        // indexOf returns -1 for an unknown field, which is clamped to 0. So for "Foo" the label
        // shows 创建时间 while sort still holds "Foo" until the user picks an entry.
        lblSort.setText(sortName[Math.max(0, Arrays.asList(sortField).indexOf(sort))]);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nbtitlebar_back:
                finish();
                break;
            case R.id.tdCategory://客户分类
                popSort=false;
                pop_list.setAdapter(new DanxAdapter(this, Arrays.asList(name)));
                pop.showAtLocation(lblSort, Gravity.CENTER, 0, 0);
                break;
            case R.id.tdSort://排序
                popSort=true;
                pop_list.setAdapter(new DanxAdapter(this, Arrays.asList(sortName)));
                pop.showAtLocation(lblSort, Gravity.CENTER, 0, 0);
                break;
            case R.id.tdLabel://客户标签
                // Also still null when offline or after a failed request, since nothing else sets
                // it.
                if (khbq==null){
                    Toast.makeText(this,"还未加载到数据",Toast.LENGTH_SHORT).show();
                }else{
                    Intent in=new Intent(this, CustomerLabelSearch_Activity.class);
                    in.putExtra("bq", khbq);
                    startActivityForResult(in, 1);
                }
                break;
            case R.id.titlebar_btn_holder://确定
                Intent mIntent = new Intent();
                mIntent.putExtra("andfilter", filter());
                // Sent as a string, for example "3", not as an int extra.
                mIntent.putExtra("index", ""+index);
                mIntent.putExtra("sort", sort);
                setResult(2, mIntent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && data!=null) {//选择标签返回
            label=data.getStringExtra("name");
            lblLabel.setText(label);
        }
    }

    /**
     * 表内条件：分类条件加上名称、电话、标签
     */
    private String filter(){
        // Each entry is the condition for the category at the same position in name, and index 0
        // is empty so no category limit applies. Entries 2 to 5 place a customer by the furthest
        // of action records, projects and sales orders it appears in, so the stages don't overlap:
        // 2 has none, 3 has actions only, 4 has a project but no order, and 5 has an order. Entry
        // 1 matches the owner against userId; entry 6 matches the current user's Customer
        // attention records.
        String[] category={"",
                "Owner="+userId,
                "Id Not In (Select CustomerId From Customer_Action Where AppId="+appId
                        +") And Id Not In (Select CustomerId From Project_List Where AppId="+appId
                        +") And  Id Not In (Select CustomerId From Sales_Order_List Where AppId="+appId+")",
                "Id In (Select CustomerId From Customer_Action Where AppId="+appId
                        +") And Id Not In (Select CustomerId From Project_List Where AppId="+appId
                        +") And  Id Not In (Select CustomerId From Sales_Order_List Where AppId="+appId+")",
                "Id In (Select CustomerId From Project_List Where AppId="+appId
                        +") And  Id Not In (Select CustomerId From Sales_Order_List Where AppId="+appId+")",
                "Id In (Select CustomerId From Sales_Order_List Where AppId="+appId+")",
                "Id In (Select RecordId From Share_Attention Where AppId="+appId+" And Type='Customer' And UserId="+userId+")"};
        String filter=category[index];
        // Single quotes are doubled so the typed text stays inside the quoted Like pattern; for
        // example a'b becomes a''b.
        String khname=txtName.getText().toString().trim().replace("'", "''");
        String mobile=txtMobile.getText().toString().trim().replace("'", "''");
        if (!khname.equals("")){
            // With index 0 and name ab the result is just "Name Like '%ab%'"; with index 1 it is
            // "Owner=<userId> And Name Like '%ab%'".
            filter=and(filter, "Name Like '%"+khname+"%'");
        }
        if (!mobile.equals("")){
            // One typed number matches either phone column, and the parentheses keep the Or from
            // binding to the surrounding And terms.
            filter=and(filter, "(Mobile Like '%"+mobile+"%' Or Tel Like '%"+mobile+"%')");
        }
        if (!label.equals("")){
            filter=and(filter, "Label Like '%"+label.replace("'", "''")+"%'");
        }
        return filter;
    }

    private String and(String filter, String condition){
        // Prevents a leading " And " when the filter so far is empty.
        return filter.equals("") ? condition : filter+" And "+condition;
    }

    private void pop(){
        View popup = getLayoutInflater().inflate(R.layout.popup_city, null);
        popup.findViewById(R.id.pop_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the dimmed background closes the popup without changing the current
                // choice.
                pop.dismiss();
            }
        });
        pop_list = (ListView) popup.findViewById(R.id.city_list);
        pop_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (popSort){
                    sort=sortField[position];
                    lblSort.setText(sortName[position]);
                }else{
                    index=position;
                    lblCategory.setText(name[position]);
                }
                pop.dismiss();
            }
        });
        // Full-screen and focusable, so the background view receives taps outside the list.
        pop = new PopupWindow(popup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // A non-null background drawable is what lets the popup close on back or an outside touch
        // on older Android versions.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
    }

    /**
     * 客户标签列表 GetLabels
     */
    private void httpkhbq() {
        if (NetUtils.isNetConnected(this)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("token",token);
            map.put("type","Customer");
            HTTPUtils.postVolley(cliang.all_url+"GetLabels", map, new VolleyListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }

                @Override
                public void onResponse(String response) {
                    // Failures and empty responses leave khbq null, so the label picker keeps
                    // refusing with a toast.
                    if (response!=null&&!response.equals("")) {
                        // Keeps the text between a fixed eight-character prefix and
                        // three-character suffix, and that inner text is passed unchanged to the
                        // label picker.
                        khbq = response.substring(8, response.length() - 3);
                    }
                }
            });
        }else {
            Toast.makeText(this,"请连接网络",Toast.LENGTH_SHORT).show();
        }
    }
}
