/*
 * Signs a user in with a two-step network exchange. The company account is sent to GetAppData
 * under cliang.gs_url, and that reply gives an interface URL and end date, saved under
 * "companydata". If the company is still valid, loginqq posts the user account and password to
 * that interface's /Login and saves the reply under "userdata" before opening MainActivity. When
 * the chat client reports an earlier login, onCreate skips the form and goes straight to
 * MainActivity. The login button stays unclickable while a request is outstanding and is
 * re-enabled on every failure path.
 */
package com.melviza.xuntusg;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import base.BaseActivity;

import com.android.volley.VolleyError;
import com.easeui.ui.witget.EaseSwitchButton;
import com.hyphenate.chat.EMClient;

import constant.cliang;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import util.HTTPUtils;
import util.NetUtils;
import util.SharedPreferencesUtils;
import util.ToastUtils;
import util.UuidUtil;
import util.VolleyListener;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Only set when the form is shown, and cleared in onDestroy.
     */
    private View login_bg;
    private View denglu;
    private EditText denglu_gs;
    private EditText denglu_name;
    private EditText denglu_password;
    /**
     * Clear buttons beside the three inputs: each is visible only while its input has text, and
     * tapping it empties that input.
     */
    private View denglu_gs_kong;
    private View denglu_name_kong;
    private View denglu_password_kong;
    private EaseSwitchButton switch_vibrate;
    /**
     * Starts as the stored company id, then is replaced by the id from the GetAppData reply before
     * loginqq sends it.
     */
    private String appId;
    private String gs_name;
    private String dl_name;
    private String dl_password;
    /**
     * Remember-password flag held as the string "1" or "0". It is loaded from userdata, flipped by
     * the switch, and decides whether loginqq stores the password.
     */
    private String sfbc;
    private String userName;
    /**
     * Set only on the path where onCreate skips the form because of an earlier chat login.
     */
    private boolean autoLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The chat SDK remembers a session from an earlier run, so groups and conversations are
        // loaded and MainActivity opens directly. The return skips setContentView and initview, so
        // no view fields are set on this path.
        if (EMClient.getInstance().isLoggedInBefore()) {
            EMClient.getInstance().groupManager().loadAllGroups();
            EMClient.getInstance().chatManager().loadAllConversations();
            autoLogin = true;
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        this.initview();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (autoLogin) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        login_bg = null;
        if (autoLogin) {
        }
    }


    /**
     * Must run after setContentView. It prefills the company account from companydata and the user
     * name, and the password only when remembering, from userdata, then wires the inputs to their
     * clear buttons.
     */
    private void initview() {
        login_bg = findViewById(R.id.login_bg);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.toolbar_right).setOnClickListener(this);

        HashMap<String, String> map1 = SharedPreferencesUtils.getBySp(this, "companydata", "appgsm", "appId");
        String gsm = map1.get("appgsm");
        appId = map1.get("appId");

        HashMap<String, String> map = SharedPreferencesUtils.getBySp(this, "userdata", "denglu_name", "denglu_password", "sfbc");
        sfbc = map.get("sfbc");

        denglu = findViewById(R.id.login_denl);
        denglu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        denglu_gs = (EditText) findViewById(R.id.denglu_gs);
        // Moves the cursor to the end of the prefilled company account so typing continues after
        // it.
        if (gsm != null) {
            denglu_gs.setText(gsm);
            denglu_gs.setSelection(gsm.length());
        }

        denglu_name = (EditText) findViewById(R.id.denglu_name);

        denglu_password = (EditText) findViewById(R.id.denglu_password);

        // Each of the three watchers shows its clear button while its input is non-empty and hides
        // it when the input is emptied. INVISIBLE keeps the button's space in the layout, so the
        // input does not shift.
        denglu_gs.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String account = denglu_gs.getText().toString();
                String pswd = s.toString();
                if (account.length() == 0) {
                    denglu_gs_kong.setVisibility(View.INVISIBLE);
                } else {
                    denglu_gs_kong.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });

        denglu_name.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                String account = denglu_name.getText().toString();
                if (account.length() == 0) {
                    denglu_name_kong.setVisibility(View.INVISIBLE);
                } else {
                    denglu_name_kong.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });

        denglu_password.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                String account = denglu_password.getText().toString();
                if (account.length() == 0) {

                    denglu_password_kong.setVisibility(View.INVISIBLE);
                } else {
                    denglu_password_kong.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });

        // These lookups come after the watchers are attached but before the name and password are
        // prefilled below. The watchers that fire on that prefill therefore find their buttons
        // already set.
        denglu_gs_kong = findViewById(R.id.denglu_gs_kong);
        denglu_gs_kong.setOnClickListener(this);

        denglu_name_kong = findViewById(R.id.denglu_name_kong);
        denglu_name_kong.setOnClickListener(this);

        denglu_password_kong = findViewById(R.id.denglu_password_kong);
        denglu_password_kong.setOnClickListener(this);

        switch_vibrate = (EaseSwitchButton) findViewById(R.id.switch_vibrate);
        switch_vibrate.setOnClickListener(this);

        String name = map.get("denglu_name");
        String password = map.get("denglu_password");

        // This setText fires the name watcher, so a stored name already shows its clear button
        // here.
        denglu_name.setText(name);

        //判断保存状态
        if (sfbc.equals("1")) {
            // A stored "1" restores the saved password. Any other stored value turns the switch
            // off and normalises sfbc to "0", so later toggles only ever see "1" or "0".
            switch_vibrate.openSwitch();
            sfbc = "1";
            denglu_password.setText(password);
        } else {
            switch_vibrate.closeSwitch();
            sfbc = "0";
        }

        // The company account was prefilled before its watcher existed, so its clear button is
        // shown here from a stored appId instead of from the text.
        if (appId != null && !appId.equals("")) {
            denglu_gs_kong.setVisibility(View.VISIBLE);
        }
        if (name != null && !name.equals("")) {
            denglu_name_kong.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles back, settings, the three clear buttons and the switch. The login button has its own
     * listener in initview.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.denglu_gs_kong:
                denglu_gs.setText("");
                break;
            case R.id.denglu_name_kong:
                denglu_name.setText("");
                break;
            case R.id.denglu_password_kong:
                denglu_password.setText("");
                break;
            case R.id.switch_vibrate:
                // "0" turns the switch on and any other value turns it off, keeping the flag and
                // the switch drawing in step.
                if (sfbc.equals("0")) {
                    switch_vibrate.openSwitch();
                    sfbc = "1";
                } else {
                    switch_vibrate.closeSwitch();
                    sfbc = "0";
                }
                break;
            case R.id.toolbar_right:
                // Opens the server-address screen, which rewrites the static cliang.gs_url that
                // the next login reads.
                startActivityForResult(new Intent(LoginActivity.this, LoginSetting.class), 1);
                break;
            default:
                break;
        }
    }

    /**
     * 登录
     */
    private void login() {
        // The company account is lower-cased before it is sent and saved, so "ABC" and "abc" name
        // the same company.
        gs_name = denglu_gs.getText().toString().toLowerCase();
        dl_name = denglu_name.getText().toString();
        dl_password = denglu_password.getText().toString();

        // Offline, nothing is checked or sent. Online, the first empty field among company, user
        // and password stops the login with a prompt for that field.
        if (NetUtils.isNetConnected(this)) {
            if (gs_name.equals("")) {
                Toast.makeText(LoginActivity.this, "请输入公司账号", Toast.LENGTH_SHORT).show();
            } else if (dl_name.equals("")) {
                Toast.makeText(LoginActivity.this, "请输入登录账号", Toast.LENGTH_SHORT).show();
            } else if (dl_password.equals("")) {
                Toast.makeText(LoginActivity.this, "请输入登录密码", Toast.LENGTH_SHORT).show();
            } else {

                Map<String, String> params = new HashMap<String, String>();
                params.put("appName", gs_name);
                params.put("key", "YOUR_APP_KEY");

                // Disabled until a reply or error arrives, so a second tap cannot start a parallel
                // request. Every failure branch below re-enables it, while the success path hands
                // the button over to loginqq.
                denglu.setClickable(false);

                ToastUtils.show(LoginActivity.this, "正在登录...");

                Log.e("LoginUrl", cliang.gs_url + "GetAppData");
                HTTPUtils.postVolley(cliang.gs_url + "GetAppData", params, new VolleyListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("LoginFailed", "LoginFailed");
                        denglu.setClickable(true);

                        ToastUtils.show(LoginActivity.this, "登录失败");
                    }

                    @Override
                    public void onResponse(String jsonString) {

                        try {
                            // The reply is parsed only after dropping its first 9 and last 4
                            // characters: a 30-character reply keeps characters 9 through 25. A
                            // reply shorter than 13 characters makes substring throw before
                            // parsing.
                            jsonString = jsonString.substring(9, jsonString.length() - 4);

                            // An empty remainder means the lookup found nothing, which is reported
                            // as a missing or expired company.
                            if (!jsonString.equals("")) {
                                JSONObject jsonObject = new JSONObject(jsonString);

                                // getString and getInt throw JSONException for a missing key,
                                // which lands in the catch below with a generic failure message.
                                appId = jsonObject.getString("id");
                                String appName = jsonObject.getString("appName");
                                String corpName = jsonObject.getString("corpName");
                                final String interfaceUrl = jsonObject.getString("interfaceUrl");
                                String webFolder = jsonObject.getString("webFolder");
                                String createDate = jsonObject.getString("createDate");
                                String endDate = jsonObject.getString("endDate");
                                String appLogo = jsonObject.getString("appLogo");
                                int accountCount = jsonObject.getInt("accountCount");
                                int capacityTotal = jsonObject.getInt("capacityTotal");
                                int capacityUsed = jsonObject.getInt("capacityUsed");
                                String version = jsonObject.getString("version");

                                LoginActivity.this.interfaceUrl = interfaceUrl;

                                Map<String, String> map3 = new HashMap<String, String>();
                                map3.put("appId", appId);
                                map3.put("appName", appName);
                                map3.put("corpName", corpName);
                                map3.put("interfaceUrl", interfaceUrl);
                                map3.put("webFolder", webFolder);
                                map3.put("createDate", createDate);
                                map3.put("endDate", endDate);
                                map3.put("accountCount", accountCount + "");
                                map3.put("capacityTotal", capacityTotal + "");
                                map3.put("capacityUsed", capacityUsed + "");
                                map3.put("appgsm", gs_name);
                                map3.put("appLogo", appLogo);
                                map3.put("Version", version);
                                map3.put("alllx", "");

                                // Company data, including the typed account under "appgsm", is
                                // saved before the expiry check. Even an expired company is
                                // therefore prefilled next time.
                                SharedPreferencesUtils.saveBySp(LoginActivity.this, "companydata", map3);
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                                String sysdate = sdf.format(new Date());
                                // Removing dashes turns the end date into a yyyyMMdd number that
                                // compares correctly with today's, since both have eight digits in
                                // the same order.
                                endDate = endDate.replace("-", "");

                                // today > end - 1 is the same as today >= end. On the end date
                                // itself login is refused, and on the day before it today equals
                                // end - 1 and login goes on.
                                if (Integer.parseInt(sysdate) > (Integer.parseInt(endDate) - 1)) {
                                    denglu.setClickable(true);
                                    ToastUtils.show(LoginActivity.this, "企业账号已过有效期，请联系服务商开通。");
                                } else {
                                    // An empty interface URL leaves loginqq nowhere to post, so
                                    // the login ends here as a failure.
                                    if (!interfaceUrl.equals("")) {
                                        loginqq();
                                    } else {
                                        denglu.setClickable(true);
                                        ToastUtils.show(LoginActivity.this, "登录失败");
                                    }
                                }
                            } else {
                                denglu.setClickable(true);
                                ToastUtils.show(LoginActivity.this, "公司账号不存在或已经过期");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            denglu.setClickable(true);
                            ToastUtils.show(LoginActivity.this, "登录失败");
                        }
                    }
                });
            }
        } else {
            ToastUtils.show(LoginActivity.this, "请连接网络");
        }
    }

    /**
     * Second step, called only from login's success path after appId and interfaceUrl have come
     * from the company reply. It posts the typed account and password to interfaceUrl + "/Login".
     */
    private void loginqq() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appId", appId);
        params.put("account", dl_name);
        params.put("password", dl_password);

        PackageManager pm = getPackageManager();
        // The uuid is sent only when READ_PHONE_STATE is granted to this package name. Otherwise
        // an empty uuid is sent so the request still goes out.
        boolean permission = (PackageManager.PERMISSION_GRANTED == pm.checkPermission(Manifest.permission.READ_PHONE_STATE, "com.melviza.xuntusg"));
        if (permission) {
            params.put("uuid", UuidUtil.getuuid(LoginActivity.this));
        } else {
            params.put("uuid", "");
        }
        params.put("key", "YOUR_APP_KEY");
        Log.e("interface", interfaceUrl);
        HTTPUtils.postVolley(interfaceUrl + "/Login", params, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                denglu.setClickable(true);
                ToastUtils.showtoast(LoginActivity.this, "登录失败");
            }

            @Override
            public void onResponse(String jsonString) {

                try {

                    // Same trimming as the company reply: the first 9 and last 4 characters are
                    // dropped before parsing.
                    jsonString = jsonString.substring(9, jsonString.length() - 4);

                    JSONObject jsonObject = new JSONObject(jsonString);

                    String errorMessage = jsonObject.getString("errorMessage");

                    // An empty errorMessage marks success. Any other value is shown to the user
                    // as-is and the button is re-enabled.
                    if (errorMessage.equals("")) {

                        // This local appId shadows the field, so the userdata appId is the one
                        // from this reply.
                        String appId = jsonObject.getString("appId");
                        String userId = jsonObject.getString("userId");

                        // userName is kept in the field as well as stored; the other values only
                        // go into userdata.
                        userName = jsonObject.getString("userName");
                        String groupName = jsonObject.getString("groupName");
                        String token = jsonObject.getString("token");
                        String photo = jsonObject.getString("photo");
                        String titleName = jsonObject.getString("titleName");
                        String tel = jsonObject.getString("tel");
                        String mobile = jsonObject.getString("mobile");
                        String email = jsonObject.getString("email");
                        String flowCount = jsonObject.getString("flowCount");
                        String hasCallboard = jsonObject.getString("hasCallboard");
                        String messageCount = jsonObject.getString("messageCount");
                        String accessCount = jsonObject.getString("accessCount");
                        String ownerCustomer = jsonObject.getString("ownerCustomer");
                        String customerLimit = jsonObject.getString("customerLimit");
                        String actionCount = jsonObject.getString("actionCount");
                        String projectCount = jsonObject.getString("projectCount");
                        String orderPrice = jsonObject.getString("orderPrice");
                        int AlertFlow = jsonObject.getInt("alertFlow");
                        int AlertCustomerAssign = jsonObject.getInt("alertCustomerAssign");
                        int AlertOrderChangeStatus = jsonObject.getInt("alertOrderChangeStatus");
                        int AlertContactBirthday = jsonObject.getInt("alertContactBirthday");
                        int role = jsonObject.getInt("role");
                        String yearOrderPrice = jsonObject.getString("yearOrderPrice");
                        String monthOrderPrice = jsonObject.getString("monthOrderPrice");
                        String yearPay = jsonObject.getString("yearPay");
                        String monthPay = jsonObject.getString("monthPay");

                        // Everything is stored as strings under "userdata", with integers turned
                        // into text by concatenating "". The stored denglu_name and sfbc are what
                        // initview reads back to prefill the form next time.
                        Map<String, String> map3 = new HashMap<String, String>();
                        map3.put("appId", appId);
                        map3.put("userId", userId);
                        map3.put("userName", userName);
                        map3.put("groupName", groupName);
                        map3.put("token", token);
                        map3.put("role", role + "");
                        map3.put("photo", photo);
                        map3.put("titleName", titleName);
                        map3.put("tel", tel);
                        map3.put("mobile", mobile);
                        map3.put("email", email);
                        map3.put("flowCount", flowCount);
                        map3.put("hasCallboard", hasCallboard);
                        map3.put("messageCount", messageCount);
                        map3.put("accessCount", accessCount);
                        map3.put("ownerCustomer", ownerCustomer);
                        map3.put("customerLimit", customerLimit);
                        map3.put("actionCount", actionCount);
                        map3.put("projectCount", projectCount);
                        map3.put("orderPrice", orderPrice);
                        map3.put("AlertFlow", AlertFlow + "");
                        map3.put("AlertCustomerAssign", AlertCustomerAssign + "");
                        map3.put("AlertOrderChangeStatus", AlertOrderChangeStatus + "");
                        map3.put("AlertContactBirthday", AlertContactBirthday + "");
                        map3.put("yearOrderPrice", yearOrderPrice);
                        map3.put("monthOrderPrice", monthOrderPrice);
                        map3.put("yearPay", yearPay);
                        map3.put("monthPay", monthPay);
                        map3.put("denglu_name", dl_name);
                        map3.put("denglu_password", sfbc.equals("1") ? dl_password : "");//只在选了记住密码时保存
                        // Storing sfbc lets initview restore the switch state, and with "0" the
                        // stored empty password leaves the password box blank.
                        map3.put("sfbc", sfbc);
                        // These keys are reset to empty on every successful login.
                        map3.put("mbglphoto", "");
                        map3.put("mbgluserId", "");
                        map3.put("haoylb", "");

                        SharedPreferencesUtils.saveBySp(LoginActivity.this, "userdata", map3);
                        ToastUtils.show(LoginActivity.this, "登录成功");
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));

                        // finishing removes the login screen, so going back from MainActivity does
                        // not return to it.
                        finish();
                    } else {
                        denglu.setClickable(true);
                        ToastUtils.show(LoginActivity.this, errorMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    denglu.setClickable(true);
                    ToastUtils.show(LoginActivity.this, "登录失败");
                }
            }

        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.login, menu);
        // Always reports the menu as created.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed with no action; every other item is passed to the base
        // class.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


}
