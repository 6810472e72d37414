/*
 * Collects product search criteria and hands them back to the calling screen as one filter
 * expression. On creation it asks the server for extra searchable fields and builds a labelled
 * input row for each one, saving every edit in searchFields under that field's name. Tapping the
 * title-bar search button joins the three fixed inputs and any non-empty custom inputs into Like
 * clauses linked by And. It returns the result under the Filter extra with result code 2 and then
 * closes. If the field request fails or the device is offline, only the fixed inputs take part.
 */
package com.melviza.xuntusg.Index.Order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import com.android.volley.VolleyError;
import com.melviza.xuntusg.R;

import constant.cliang;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import util.DisplayUtil;
import util.HTTPUtils;
import util.NetUtils;
import util.VolleyListener;

/**
 * 产品搜索
 */
@SuppressLint("NewApi")
public class ProductSearch_Activity extends BaseActivity implements View.OnClickListener {

    /**
     * Current text of each custom field, keyed by field name; every name gets an empty entry when
     * its row is built.
     */
    private HashMap<String, String> searchFields = new HashMap<>();
    /**
     * Comma-joined custom field names in the order their rows were created; onClick splits it to
     * go through the fields in that order.
     */
    private String customFields = "";
    /**
     * 15dp in pixels, computed once in initview and used as the divider's left margin.
     */
    private int dip2px15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_productsearch);
        initbar();
        initview();
    }

    /**
     * 标题
     */
    private void initbar() {
        findViewById(R.id.nbtitlebar_back).setOnClickListener(this);
        TextView nbtitlebar_title = (TextView) findViewById(R.id.nbtitlebar_title);
        nbtitlebar_title.setText("产品搜索");
        // The right-hand title-bar holder is made visible and serves as the search button.
        View titlebar_btn_holder = findViewById(R.id.titlebar_btn_holder);
        titlebar_btn_holder.setVisibility(View.VISIBLE);
        titlebar_btn_holder.setOnClickListener(this);
        TextView tv = (TextView) findViewById(R.id.titlebar_btn);
        tv.setText("搜索");
    }

    /**
     * 控件
     */
    private void initview() {
        dip2px15 = DisplayUtil.dip2px(this, 15);
        GetSearchFields();
    }

    /**
     * 获取自定义字段
     */
    private void GetSearchFields() {
        if (NetUtils.isNetConnected(ProductSearch_Activity.this)) {
            Map<String, String> map = new HashMap<>();
            map.put("token", token);
            HTTPUtils.postVolley(cliang.all_url + "GetProductSearchFields", map, new VolleyListener() {
                @Override
                public void onResponse(String response) {
                    if (response != null && !response.equals("")) {
                        // Unlike the product list replies, 9 leading and 4 trailing characters are
                        // cut here before the rest is parsed as a JSON object with a string member
                        // named data.
                        String res = response.substring(9, response.length() - 4);
                        try {
                            JSONObject jsonObject = new JSONObject(res);
                            String data = jsonObject.getString("data");
                            // An empty data string means there are no custom fields, so no rows
                            // are added.
                            if (!data.equals("")) {
                                BindFields(data);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Errors are ignored, and the screen then has no custom fields.
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            });
        } else {
            Toast.makeText(ProductSearch_Activity.this, "请连接网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 动态添加搜索条件
     *
     * @param data
     */
    private void BindFields(String data) {
        LinearLayout CustomFields = (LinearLayout) findViewById(R.id.CustomFields);
        // Each line describes one field as a name and a header separated by a form feed; e.g. data
        // "A\fAlpha\nB\fBeta" gives rows labelled Alpha and Beta, customFields "A,B" and
        // searchFields {A="", B=""}.
        String[] lines = data.split("\\n");
        for (int i = 0; i < lines.length; i++) {
            String[] parts = lines[i].split("\\f");
            // Each line needs at least two parts: index 1 is the label shown, and index 0 is the
            // key used in the filter.
            final String header = parts[1];
            final String name = parts[0];

            LinearLayout fieldLayout = new LinearLayout(this);
            fieldLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams fieldParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            fieldLayout.setLayoutParams(fieldParams);

            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setPadding(15, 15, 15, 15);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayout.setLayoutParams(params);

            TextView textView = new TextView(this);
            textView.setText(header);
            textView.setTextColor(getResources().getColor(R.color.zt_color_gray));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            // Weight 1 on both the label and the input makes them share the row width evenly.
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            itemParams.gravity = Gravity.CENTER_VERTICAL;
            itemParams.leftMargin = DisplayUtil.dip2px(this, 20);
            textView.setLayoutParams(itemParams);
            linearLayout.addView(textView);

            final EditText editText = new EditText(this);
            editText.setGravity(Gravity.RIGHT);
            editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            editText.setTextColor(getResources().getColor(R.color.zt_color_black));
            editText.setHint("搜索" + header);
            editText.setHintTextColor(getResources().getColor(R.color.zt_color_gray));
            // With no background the input blends into the row, and only the divider below
            // separates one field from the next.
            editText.setBackground(null);
            editText.setLayoutParams(itemParams);
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The final name captured in each loop pass ties this input to its own map
                    // entry.
                    SetSearchField(name, s.toString());
                }
            });
            linearLayout.addView(editText);


            fieldLayout.addView(linearLayout);
            View view = new View(this);
            // A 1px-high divider under each row, inset from the left by 15dp.
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            lineParams.leftMargin = dip2px15;
            view.setBackgroundColor(getResources().getColor(R.color.xian_color_dan_gray));
            view.setLayoutParams(lineParams);
            fieldLayout.addView(view);
            CustomFields.addView(fieldLayout);

            // The empty starting value means onClick finds an entry for every name, even for
            // fields the user never typed in.
            searchFields.put(name, "");
            if (!customFields.equals("")) {
                customFields += ",";
            }
            customFields += name;
        }
    }

    /**
     * 设置搜索内容
     *
     * @param index
     * @param value
     */
    private void SetSearchField(String index, String value) {
        searchFields.put(index, value);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nbtitlebar_back:
                finish();
                break;
            case R.id.titlebar_btn_holder:  //搜索
                //搜索条件
                EditText search_txtName = (EditText) findViewById(R.id.search_txtName);
                EditText search_txtTypeName = (EditText) findViewById(R.id.search_txtTypeName);
                EditText search_txtCode = (EditText) findViewById(R.id.search_txtCode);

                // Single quotes are removed from every input before it goes inside a quoted Like
                // pattern.
                String strName = search_txtName.getText().toString().replace("'", "");
                String strTypeName = search_txtTypeName.getText().toString().replace("'", "");
                String strCode = search_txtCode.getText().toString().replace("'", "");

                // Clauses are added in a fixed order and joined with And; e.g. name "ab" and code
                // "7" give Name Like '%ab%' And Code Like '%7%'.
                String strFilter = "";
                if (!strName.equals("")) {
                    if (strFilter != "") {
                        strFilter += " And ";
                    }
                    strFilter += "Name Like '%" + strName + "%'";
                }
                if (!strTypeName.equals("")) {
                    if (strFilter != "") {
                        strFilter += " And ";
                    }
                    strFilter += "TypeName Like '%" + strTypeName + "%'";
                }
                if (!strCode.equals("")) {
                    if (strFilter != "") {
                        strFilter += " And ";
                    }
                    strFilter += "Code Like '%" + strCode + "%'";
                }

                // Custom fields follow the fixed ones in the order they were bound, and an empty
                // value adds no clause.
                if (!customFields.equals("")) {
                    String[] split = customFields.split(",");
                    for (int i = 0; i < split.length; i++) {
                        String str = searchFields.get(split[i]).replace("'", "");
                        if (str != null && !str.equals("")) {
                            if (strFilter != "") {
                                strFilter += " And ";
                            }
                            strFilter += split[i] + " Like '%" + str + "%'";
                        }
                    }
                }

                Intent intent = new Intent();
                intent.putExtra("Filter",strFilter);
                // The caller receives result code 2 with the Filter extra; an empty Filter means
                // no criteria were entered.
                setResult(2,intent);
                finish();
                break;
        }
    }
}
