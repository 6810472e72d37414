/*
 * Form for creating or editing a sales opportunity; a missing "id" extra becomes "0", which means
 * new. onCreate wires the fields, builds the stage popup, and then starts loading the stage list
 * into it. When editing, it also loads the existing record, and the save button is only revealed
 * once that record has filled the form. Customer, stage and labels are chosen on other screens or
 * in the popup, and their ids are kept in fields separate from the displayed text. bcdata checks
 * the required choices, posts everything to SaveProject, and on a "1" reply returns result code 2.
 */
package com.melviza.xuntusg.Index.Project;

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
import com.melviza.xuntusg.DxidAdapter;
import com.melviza.xuntusg.Index.Customer.CustomerLabel_Activity;
import com.melviza.xuntusg.Index.Customer.CustomerList_Activity;
import com.melviza.xuntusg.R;

import constant.cliang;

import data.gzldata;
import data.xsjhdata;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import util.DatePickerDialog;
import util.HTTPUtils;
import util.NetUtils;
import util.ToastUtils;
import util.VolleyListener;

/**
 * 新增/编辑销售机会
 */
public class ProjectInfo_Activity extends BaseActivity implements View.OnClickListener
{

    /**
     * "0" for a new opportunity, otherwise the record id; it is sent as-is when saving.
     */
    private String id;
    private EditText txtName, txtEstimatePrice, txtWorkText, txtMemo;
    private TextView txtCustomer, txtStage, txtEstimateDate, txtLabel;
    /**
     * Hold the chosen customer id, stage id and comma-separated label names, apart from the text
     * shown. An empty customerId or stage blocks saving.
     */
    private String customerId = "", stage = "", bqname = "";

    /**
     * Save button holder: made visible at once for new records, and after loading for edits. It is
     * disabled while a save is in flight.
     */
    private View nbtitlebar_wz_dj;

    private ListView stage_List;
    private PopupWindow pop_stage;
    /**
     * Stage options for the popup; empty until GetProjectStage answers, which is why the stage row
     * refuses to open before then.
     */
    private ArrayList<gzldata> collectionjd = new ArrayList<gzldata>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_info);
        initbar();
        initview();
        // popjd must come before httpjd, because httpjd's response sets the adapter on stage_List,
        // which popjd creates.
        popjd();
        httpjd();
        // Safe to dereference because initbar has already replaced a null id with "0".
        if (!id.equals("0"))
        {
            httphqxx();
        }
    }

    /**
     * 没有 "id" 表示新增，记作 "0"
     */
    private void initbar()
    {
        id = getIntent().getStringExtra("id");

        findViewById(R.id.nbtitlebar_back).setOnClickListener(this);

        TextView txt = (TextView) findViewById(R.id.nbtitlebar_title);
        txt.setText("新增销售机会");

        nbtitlebar_wz_dj = findViewById(R.id.titlebar_btn_holder);
        nbtitlebar_wz_dj.setOnClickListener(this);
        TextView txtbtn = (TextView) findViewById(R.id.titlebar_btn);
        txtbtn.setText("保存");

        if (id == null)
        {
            id = "0";
            // Only a new record shows the save button here; in edit mode httphqxx reveals it after
            // the form has been filled, so an empty form cannot overwrite the record.
            nbtitlebar_wz_dj.setVisibility(View.VISIBLE);
        } else
        {
            txt.setText("编辑销售机会");
        }
    }

    private void initview()
    {
        txtName = (EditText) findViewById(R.id.txtName);
        txtEstimatePrice = (EditText) findViewById(R.id.txtEstimatePrice);
        txtWorkText = (EditText) findViewById(R.id.txtWorkText);
        txtMemo = (EditText) findViewById(R.id.txtMemo);
        txtCustomer = (TextView) findViewById(R.id.txtCustomer);
        txtStage = (TextView) findViewById(R.id.txtStage);
        txtEstimateDate = (TextView) findViewById(R.id.txtEstimateDate);
        txtLabel = (TextView) findViewById(R.id.txtLabel);

        findViewById(R.id.tdCustomer).setOnClickListener(this);
        findViewById(R.id.tdStage).setOnClickListener(this);
        findViewById(R.id.tdEstimateDate).setOnClickListener(this);
        findViewById(R.id.tdLabel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        Intent it;
        switch (v.getId())
        {
            case R.id.nbtitlebar_back:
                finish();
                break;
            case R.id.titlebar_btn_holder:
                bcdata();
                break;
            case R.id.tdCustomer:
                it = new Intent(this, CustomerList_Activity.class);
                // Opens the customer list in picker mode; it returns "id" and "name" with code 2,
                // matched below by request code 3.
                it.putExtra("lx", "1");
                startActivityForResult(it, 3);
                break;
            case R.id.tdStage:
                // Until the stage list has loaded there is nothing to show, so a toast is shown
                // instead of an empty popup.
                if (collectionjd.size() == 0)
                {
                    Toast.makeText(this, "还未加载到数据", Toast.LENGTH_SHORT).show();
                    return;
                }
                pop_stage.showAtLocation(txtName, Gravity.CENTER, 0, 0);
                break;
            case R.id.tdEstimateDate:
                // The date picker starts at the current time; only the date part is kept,
                // formatted as yyyy-MM-dd.
                DatePickerDialog datePickerDialog = new DatePickerDialog(this, System.currentTimeMillis());
                datePickerDialog.setOnDateTimeSetListener(new DatePickerDialog.OnDateSetListener()
                {
                    @Override
                    public void OnDateTimeSet(AlertDialog dialog, long date, String time)
                    {
                        txtEstimateDate.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(date)));
                    }
                });
                datePickerDialog.show();
                break;
            case R.id.tdLabel:
                it = new Intent(this, CustomerLabel_Activity.class);
                it.putExtra("type", "Project");
                // The current labels are passed so the label screen can start from the existing
                // selection.
                it.putExtra("label", bqname);
                startActivityForResult(it, 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 && resultCode == 2 && data != null)
        {
            // Label names arrive comma-separated and are kept that way for saving, but shown with
            // "|": "A,B" displays as "A|B".
            bqname = data.getStringExtra("name");
            txtLabel.setText(bqname.replace(",", "|"));
        }

        // 选择客户返回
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
            String estimatePrice = txtEstimatePrice.getText().toString();

            if (name.equals(""))
            {
                Toast.makeText(this, "请填写销售机会名称", Toast.LENGTH_SHORT).show();
                return;
            }

            // Checks the stored id, not the displayed name, so a customer must come from the
            // picker or from the loaded record.
            if (customerId.equals(""))
            {
                Toast.makeText(this, "请选择客户", Toast.LENGTH_SHORT).show();
                return;
            }

            if (stage.equals(""))
            {
                Toast.makeText(this, "请选择销售阶段", Toast.LENGTH_SHORT).show();
                return;
            }

            // An empty estimated price is sent as "0".
            if (estimatePrice.equals("")) estimatePrice = "0";

            Map<String, String> map = new HashMap<String, String>();
            map.put("token", token);
            map.put("id", id);
            map.put("name", name);
            map.put("customerId", customerId);
            map.put("stage", stage);
            map.put("estimatePrice", estimatePrice);
            map.put("estimateDate", txtEstimateDate.getText().toString());
            map.put("workText", txtWorkText.getText().toString());
            map.put("label", bqname);
            map.put("memo", txtMemo.getText().toString());

            // Prevents a second tap from sending a duplicate save; each callback path that
            // finishes handling re-enables it.
            nbtitlebar_wz_dj.setClickable(false);

            if (id.equals("0"))
            {
                Toast.makeText(this, "正在保存...", Toast.LENGTH_SHORT).show();
            } else
            {
                Toast.makeText(this, "正在修改...", Toast.LENGTH_SHORT).show();
            }

            HTTPUtils.postVolley(cliang.all_url + "SaveProject", map, new VolleyListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    if (id.equals("0"))
                    {
                        ToastUtils.show(ProjectInfo_Activity.this, "保存失败");
                    } else
                    {
                        ToastUtils.show(ProjectInfo_Activity.this, "修改失败");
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

                    // Nine leading and four trailing characters are cut, unlike the 8/3 used for
                    // the list replies, and the rest is parsed as a JSON object whose "data" must
                    // equal "1" for success.
                    String strJson = response.substring(9, response.length() - 4);
                    try
                    {
                        JSONObject js = new JSONObject(strJson);
                        if (js.getString("data").equals("1"))
                        {
                            if (id.equals("0"))
                            {
                                ToastUtils.show(ProjectInfo_Activity.this, "保存成功");
                            } else
                            {
                                ToastUtils.show(ProjectInfo_Activity.this, "修改成功");
                            }
                            Intent it = new Intent();
                            setResult(2, it);
                            finish();
                        } else
                        {
                            if (id.equals("0"))
                            {
                                ToastUtils.show(ProjectInfo_Activity.this, "保存失败");
                            } else
                            {
                                ToastUtils.show(ProjectInfo_Activity.this, "修改失败");
                            }
                        }
                    } catch (JSONException e)
                    {
                        // A malformed reply only logs the exception; the button has already been
                        // re-enabled above.
                        e.printStackTrace();
                    }
                }
            });
        } else
        {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
        }
    }

    // 销售阶段
    private void httpjd()
    {
        if (NetUtils.isNetConnected(ProjectInfo_Activity.this))
        {
            Map<String, String> map = new HashMap<String, String>();
            map.put("token", token);

            HTTPUtils.postVolley(cliang.all_url + "GetProjectStage", map, new VolleyListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                }

                @Override
                public void onResponse(String response)
                {
                    if (response != null && !response.equals(""))
                    {
                        // Stages use the 8/3 strip; the parsed list replaces collectionjd and gets
                        // a fresh adapter, so the popup and the click handler read the same list.
                        String strJson = response.substring(8, response.length() - 3);
                        Gson gson = new Gson();
                        collectionjd = gson.fromJson(strJson, new TypeToken<List<gzldata>>()
                        {
                        }.getType());
                        DxidAdapter adapter = new DxidAdapter(ProjectInfo_Activity.this, collectionjd);
                        stage_List.setAdapter(adapter);
                    }
                }
            });
        } else
        {
            Toast.makeText(ProjectInfo_Activity.this, "请连接网络", Toast.LENGTH_SHORT).show();
        }
    }

    // 编辑时读出原有的值
    private void httphqxx()
    {
        if (NetUtils.isNetConnected(ProjectInfo_Activity.this))
        {
            Map<String, String> map = new HashMap<String, String>();
            map.put("token", token);
            map.put("id", id);
            // Sent as "0" when loading the record for editing.
            map.put("isViewPage", "0");

            HTTPUtils.postVolley(cliang.all_url + "GetProjectInfo2", map, new VolleyListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                }

                @Override
                public void onResponse(String response)
                {
                    if (response != null && !response.equals(""))
                    {
                        try
                        {
                            // One character is removed at each end, and "data" holds an array;
                            // only its first element is used to fill the form.
                            JSONObject json = new JSONObject(response.substring(1, response.length() - 1));
                            Gson gson = new Gson();
                            ArrayList<xsjhdata> collectionxq = gson.fromJson(json.getString("data"), new TypeToken<List<xsjhdata>>()
                            {
                            }.getType());
                            xsjhdata bean = collectionxq.get(0);
                            txtName.setText(bean.getName());
                            // Ids for customer and stage go into the fields used for saving, while
                            // their names go to the labels, keeping the two in step.
                            customerId = bean.getCustomerId();
                            txtCustomer.setText(bean.getCustomerName());
                            stage = bean.getStage();
                            txtStage.setText(bean.getStageName());
                            txtEstimatePrice.setText(bean.getEstimatePrice());
                            txtEstimateDate.setText(bean.getEstimateDate());
                            txtWorkText.setText(bean.getWorkText());
                            bqname = bean.getLabel();
                            // Same display rule as the label picker: commas in the stored names
                            // are shown as "|".
                            txtLabel.setText(bqname.replace(",", "|"));
                            txtMemo.setText(bean.getMemo());
                            // Edit mode reveals the save button only at this point, once every
                            // field has been filled from the server.
                            nbtitlebar_wz_dj.setVisibility(View.VISIBLE);
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else
        {
            Toast.makeText(ProjectInfo_Activity.this, "请连接网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the stage chooser once: a full-screen focusable popup whose list is filled later by
     * httpjd.
     */
    private void popjd()
    {
        View popup = getLayoutInflater().inflate(R.layout.popup_city, null);
        // Tapping the dimmed background closes the popup without changing the stage.
        popup.findViewById(R.id.pop_bg).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                pop_stage.dismiss();
            }
        });

        stage_List = (ListView) popup.findViewById(R.id.city_list);
        stage_List.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The list here is a plain ListView, so the position indexes collectionjd
                // directly, with no offset; the stage id is stored for saving and the name is
                // displayed.
                gzldata da = collectionjd.get(position);
                stage = da.getId();
                txtStage.setText(da.getName());
                pop_stage.dismiss();
            }
        });

        pop_stage = new PopupWindow(popup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // Giving PopupWindow a background drawable is what lets it handle back-key and
        // outside-touch dismissal on older platform versions.
        pop_stage.setBackgroundDrawable(new BitmapDrawable());
        pop_stage.setFocusable(true);
    }
}
