/*
 * Lets the user choose a branch and the handlers for the next step of a flow, then submit that
 * step. On start it reads the flow, form and setting ids from the launching intent and builds the
 * branch popup. It then asks SelectNextNode for the branches, the default handlers, the picking
 * range and the permission flags. Picking a branch clears the handler state and asks
 * GetNextNodeUsers for that branch's handlers. The picker screen's result replaces the handlers.
 * Submitting posts the chosen handlers and branch to SubmitWorkFlow. All of these steps read and
 * write the same instance fields, from both click handlers and network callbacks.
 */
package com.melviza.xuntusg.Index.WorkFlow;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import com.android.volley.VolleyError;
import com.melviza.xuntusg.MytxlActivity;
import com.melviza.xuntusg.PopxlAdapter;
import com.melviza.xuntusg.R;

import constant.cliang;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import util.HTTPUtils;
import util.NetUtils;
import util.ToastUtils;
import util.VolleyListener;

public class WorkFlowNextNode_Activity extends BaseActivity implements View.OnClickListener {
    /**
     * pickerUsers starts as "" so the equals check in onClick works before any response arrives.
     * The other strings stay null until a response or the picker sets them. condition and data are
     * stored but not read again here.
     */
    private String flowId, nextUsersId, nextUsersName, conditionName, pickerUsers = "",condition,data,canPicker,typeid,settingid;
    /**
     * Stays null until SelectNextNode answers, so submission is refused until then. A branch
     * change never resets it.
     */
    private String canSubmit;
    private TextView lblNextNode, lblNextNodeUser;
    private PopupWindow popblry, poptjfz;
    private ListView blry_list, tjfz_list;
    /**
     * Holds the branch names in server order. The popup adapter is built on this same list, so a
     * clicked position is a direct index into it.
     */
    private ArrayList<String> copytjfzList = new ArrayList<String>();
    private ArrayList<String> copytjfzListid = new ArrayList<String>();
    private ArrayList<String> copyblrList = new ArrayList<String>();
    private ArrayList<String> copyblrListid = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workflownextnode);
        initbar();
        initview();
        // Must run before httpnextlc, because that response handler sets an adapter on tjfz_list,
        // which only exists once poptjfz has built the popup.
        poptjfz();
        httpnextlc();
    }

    private void initbar() {
        // typeid is sent to the server as formId and settingid only on submit, while flowId goes
        // into all three requests.
        Intent intent = getIntent();
        this.typeid = intent.getStringExtra("typeid");
        this.settingid = intent.getStringExtra("settingid");
        flowId = intent.getStringExtra("flowId");
        findViewById(R.id.nbtitlebar_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.nbtitlebar_title)).setText("审批流程");
        View titlebarBtnHolder = findViewById(R.id.titlebar_btn_holder);
        titlebarBtnHolder.setOnClickListener(this);
        titlebarBtnHolder.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.titlebar_btn)).setText("提交");
    }

    private void initview() {
        findViewById(R.id.nextnode).setOnClickListener(this);
        findViewById(R.id.nextnode_user).setOnClickListener(this);
        lblNextNode = (TextView) findViewById(R.id.nextnode_text);
        lblNextNodeUser = (TextView) findViewById(R.id.nextnode_username);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nbtitlebar_back:
                finish();
                break;
            case R.id.nextnode://点击分支 按条件分支
                // copytjfzList stays empty until SelectNextNode returns a non-empty condition, so
                // the popup only opens once branches exist.
                if(this.copytjfzList.size()>0){
                    poptjfz.showAtLocation(lblNextNode, Gravity.CENTER, 0, 0);
                }else{
                    Toast.makeText(this, "还未加载到分支", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.nextnode_user://点击办理人
                // Picking is allowed only when canPicker is exactly "1". Picking a branch resets
                // it to "" until GetNextNodeUsers answers.
                if(this.canPicker!=null&&this.canPicker.equals("1")) {
                    // When the server gave a picking range, it is passed as the xzry extra;
                    // otherwise the picker opens without one. Request code 1 is what
                    // onActivityResult checks.
                    if (!pickerUsers.equals("")) {
                        Intent intent = new Intent(this, MytxlActivity.class);
                        intent.putExtra("ifdx", false);
                        intent.putExtra("xzry", pickerUsers);
                        startActivityForResult(intent, 1);
                    } else {
                        Intent intent = new Intent(this, MytxlActivity.class);
                        intent.putExtra("ifdx", false);
                        startActivityForResult(intent, 1);
                    }
                }else{
                    Toast.makeText(this, "您不能选择人员", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.titlebar_btn_holder://提交
                // Any value other than null or "0" permits submission.
                if(this.canSubmit!=null&&!this.canSubmit.equals("0")){

                    httpfqlc();
                }else{
                    Toast.makeText(this, "不允许提交", Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so any returned intent replaces the handlers. If the "id2"
        // extra is absent, nextUsersId becomes null and httpfqlc then refuses to submit.
        if (requestCode == 1 && data != null) {//选择办理人
            String names = data.getStringExtra("name");
            this.nextUsersId = data.getStringExtra("id2");
            this.nextUsersName = names;
            lblNextNodeUser.setText(names);
        }
    }

    private void httpfqlc() {
        if (NetUtils.isNetConnected(this)) {
            // Handlers can come from the server's default or from the picker. Either way an empty
            // id list blocks the request.
            if(this.nextUsersId!=null&&!this.nextUsersId.equals("")){
                Map<String, String> map = new HashMap<>();
                map.put("token", token);
                map.put("settingId", this.settingid);
                map.put("flowId", flowId);
                map.put("formId", this.typeid);
                map.put("nextUsersId", nextUsersId);
                map.put("nextUsersName", nextUsersName);
                // conditionName is still null here if no branch was ever loaded or picked.
                map.put("conditionName", conditionName);

                HTTPUtils.postVolley(cliang.all_url + "SubmitWorkFlow", map, new VolleyListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        ToastUtils.show(WorkFlowNextNode_Activity.this,	"提交失败");
                    }
                    @Override
                    public void onResponse(String response) {
                        // A response whose data (cut 8/3) is 1 closes the screen with result code
                        // 20. An empty response shows nothing.
                        if (null!=response&&!response.equals("")){
                            // The length test keeps the slice at one character or more. For
                            // example, a 12-character response is compared using only its
                            // character at index 8.
                            if(response.length()>11&&response.substring(8, response.length()-3).equals("1")){
                                ToastUtils.show(WorkFlowNextNode_Activity.this, "提交成功");
                                // The result is set before finish so that the caller receives code
                                // 20.
                                WorkFlowNextNode_Activity.this.setResult(20);
                                WorkFlowNextNode_Activity.this.finish();
                            }else{
                                ToastUtils.show(WorkFlowNextNode_Activity.this,	"提交失败");
                            }
                        }
                    }
                });
            }else{
                Toast.makeText(this, "请选择办理人", Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the default next step. It is called once, from onCreate.
     */
    private void httpnextlc() {
        if (NetUtils.isNetConnected(this)) {

            Map<String, String> map = new HashMap<>();
            map.put("token", token);
            map.put("flowId", flowId);
            map.put("formId", this.typeid);

            HTTPUtils.postVolley(cliang.all_url + "SelectNextNode", map, new VolleyListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {

                }

                @Override
                public void onResponse(String response) {
                    if (null != response && !response.equals("")) {
                        // Drops the first and last character before parsing. The object must
                        // therefore be wrapped by exactly one character on each side.
                        String jsonStr = response.substring(1, response.length() - 1);
                        try {
                            JSONObject jsonobject = new JSONObject(jsonStr);
                            // getString throws JSONException on a missing key. Fields assigned
                            // before the failing key keep their new values, and later ones keep
                            // their old values, because the catch only logs.
                            condition = jsonobject.getString("condition");//分支  带Id的
                            nextUsersId = jsonobject.getString("nextUsersId");//办理人员
                            nextUsersName = jsonobject.getString("nextUsersName");//办理人员
                            pickerUsers = jsonobject.getString("pickUsers");//选人范围
                            canPicker = jsonobject.getString("canPicker");//能否选人
                            canSubmit = jsonobject.getString("canSubmit");//能否提交
                            data = jsonobject.getString("data");
                            lblNextNodeUser.setText(nextUsersName);
                            // The list is cleared first so that a repeated call does not append
                            // duplicate branch names.
                            copytjfzList.clear();
                            // condition holds entries separated by ";", and the name is the second
                            // comma field. For example, "a,X;b,Y" lists X and Y. An entry without
                            // a comma fails at branch[1].
                            if (!condition.equals("")) {
                                String[] branches = condition.split(";");
                                for (int i = 0; i < branches.length; i++) {
                                    String[] branch = branches[i].split(",");//分支名称
                                    copytjfzList.add(branch[1]);
                                }
                                PopxlAdapter tjfzAdapter = new PopxlAdapter(WorkFlowNextNode_Activity.this, copytjfzList);
                                tjfz_list.setAdapter(tjfzAdapter);
                            }
                            if (!copytjfzList.isEmpty()) {
                                // The first listed branch becomes the default, and its name is
                                // what submit sends.
                                conditionName = copytjfzList.get(0);
                                lblNextNode.setText(conditionName);
                            }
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
     * Refreshes only the handler fields for one branch. canSubmit and the branch list are left as
     * they were, and no formId is sent.
     */
    private void httpnextblry(final String name) {
        if (NetUtils.isNetConnected(this)) {

            Map<String, String> map = new HashMap<>();
            map.put("token", token);
            map.put("flowId", flowId);
            map.put("conditionName", name);

            HTTPUtils.postVolley(cliang.all_url + "GetNextNodeUsers", map, new VolleyListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {

                }

                @Override
                public void onResponse(String response) {
                    if (null != response && !response.equals("")) {
                        // Uses the same one-character unwrapping as httpnextlc, so the same
                        // response shape is expected.
                        String jsonStr = response.substring(1, response.length() - 1);
                        try {
                            JSONObject jsonobject = new JSONObject(jsonStr);
                            nextUsersId = jsonobject.getString("nextUsersId");//办理人员
                            nextUsersName = jsonobject.getString("nextUsersName");//办理人员
                            pickerUsers = jsonobject.getString("pickUsers");//选人范围
                            canPicker = jsonobject.getString("canPicker");//能否选人
                            // canSubmit is not read from this response, so permission to submit
                            // stays whatever SelectNextNode returned.
                            data = jsonobject.getString("data");
                            lblNextNodeUser.setText(nextUsersName);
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
     * The popup is built once and reused. Its list adapter is set later by httpnextlc.
     */
    private void poptjfz() {
        View popview = getLayoutInflater().inflate(R.layout.popup_xl, null);
        popview.findViewById(R.id.popupxl_qx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//取消
                poptjfz.dismiss();
            }
        });
        tjfz_list = (ListView) popview.findViewById(R.id.popupxl_list);
        tjfz_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String name = copytjfzList.get(position);
                lblNextNode.setText(name);
                lblNextNodeUser.setText("");
                // Clearing the handler fields means the previous branch's handlers cannot be
                // submitted. Picking stays disabled until the new response arrives.
                nextUsersId = "";
                pickerUsers = "";
                nextUsersName = "";
                canPicker="";
                data="";

                // The request takes the name as an argument, so setting conditionName afterwards
                // does not change it. Submit uses the new branch at once, even before its handlers
                // load.
                httpnextblry(name);
                conditionName = name;

                poptjfz.dismiss();
            }
        });
        // A full-screen popup that takes focus. A background drawable is set, which older Android
        // versions need before a PopupWindow closes on an outside touch or Back.
        poptjfz = new PopupWindow(popview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        poptjfz.setBackgroundDrawable(new BitmapDrawable());
        poptjfz.setFocusable(true);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed without doing anything. Other items go to the default
        // handling.
        if (item.getItemId() == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
