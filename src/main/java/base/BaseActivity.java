/*
 * Base for every screen: on creation it reads the saved login values and server settings into
 * public fields for subclasses. It then derives the image base URL and copies both URLs into
 * static fields of cliang, which the request code reads. Subclasses must call super.onCreate
 * before they use token, interfaceUrl or cliang.all_url.
 */
package base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.util.HashMap;

import constant.cliang;
import util.SharedPreferencesUtils;

/**
 * 所有页面的基类：读出登录信息与接口地址
 */
public class BaseActivity extends FragmentActivity {

    public String token;
    public String userId;
    public String role;
    public String appId;
    public String interfaceUrl;
    public String appgsm;
    public String tpurl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HashMap<String, String> user = SharedPreferencesUtils.getBySp(this, "userdata", "token", "userId", "role");
        token = user.get("token");
        userId = user.get("userId");
        role = user.get("role");
        HashMap<String, String> company = SharedPreferencesUtils.getBySp(this, "companydata", "appId", "interfaceUrl", "appgsm");
        appId = company.get("appId");
        interfaceUrl = company.get("interfaceUrl");
        appgsm = company.get("appgsm");
        // Removing "/AppInterface.asmx" leaves the server base, so "x/AppInterface.asmx" becomes
        // "x". all_url keeps that part and adds "/" so that method names can be appended to it.
        tpurl = interfaceUrl.replace("/AppInterface.asmx", "");
        cliang.all_url = interfaceUrl + "/";
        cliang.cstp_url = tpurl;
    }

    public void back(View v) {
        finish();
    }
}
