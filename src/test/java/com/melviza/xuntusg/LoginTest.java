/*
 * Exercises the login flow against the AppTest server. saveDirectory enters an address on
 * LoginSetting and confirms it, and login fills the company, account and password fields of a new
 * LoginActivity and presses the login button. Each test then checks the toasts, whether the button
 * is clickable again, the activity started next, and what was written to the companydata and
 * userdata preferences. For the demo company the company lookup ends on the expiry toast, so
 * afterTheCheck calls the private loginqq step by reflection to get past it. cliang.gs_url is
 * static state shared across steps: saving a directory sets it, and one test resets it by hand
 * before replaying onCreate.
 */
package com.melviza.xuntusg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import constant.cliang;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import util.SharedPreferencesUtils;

public class LoginTest extends AppTest {

    /**
     * Toast that the demo company's lookup ends on; several steps wait for it before they go on or
     * check what the lookup stored.
     */
    private static final String EXPIRED = "企业账号已过有效期，请联系服务商开通。";

    /**
     * Types the address into txtAppInterface, presses the title-bar button and accepts the dialog
     * through confirm(). The check that the screen is finishing proves the save went through
     * before callers read cliang.gs_url or the loginurl preference.
     */
    private void saveDirectory(String address) {
        LoginSetting setting = Robolectric.buildActivity(LoginSetting.class).setup().get();
        ((EditText) setting.findViewById(R.id.txtAppInterface)).setText(address);
        setting.findViewById(R.id.titlebar_btn_holder).performClick();
        confirm();
        assertTrue(setting.isFinishing());
    }

    /**
     * Builds a new LoginActivity on every call, so no typed text or button state carries over from
     * an earlier attempt. The click starts field checks and the lookup, and callers inspect the
     * returned activity afterwards because the outcome shows up later as toasts and preferences.
     */
    private LoginActivity login(String company, String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.denglu_gs)).setText(company);
        ((EditText) login.findViewById(R.id.denglu_name)).setText(account);
        ((EditText) login.findViewById(R.id.denglu_password)).setText(password);
        login.findViewById(R.id.login_denl).performClick();
        return login;
    }

    /**
     * Only the text of the latest toast counts. The wait is needed where the toast comes from a
     * server reply rather than from the click itself.
     */
    private static void toastIs(final String text) throws Exception {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loginSettingPointsLoginAtTheSavedDirectory() throws Exception {
        saveDirectory(server.directoryUrl());
        // gs_url gets a trailing slash while the preference keeps the address exactly as typed: an
        // address x is stored as x in loginurl and as x + "/" in gs_url.
        assertEquals(server.directoryUrl() + "/", cliang.gs_url);
        assertEquals(server.directoryUrl(), SharedPreferencesUtils.getBySp(app, "companydata", "loginurl").get("loginurl"));
        login("demo", "zhang", "zh2020");
        toastIs(EXPIRED);

        // after a restart the saved address is still the one asked
        cliang.gs_url = cliang.gs_url1;
        ((MyApplication) app).onCreate();
        // gs_url was set to gs_url1 just before onCreate, so the saved address can only have come
        // back through the restart, not from the earlier assignment.
        assertEquals(server.directoryUrl() + "/", cliang.gs_url);

        // Saving an empty address makes gs_url fall back to gs_url1, the same value the reset
        // above used.
        saveDirectory("");
        assertEquals(cliang.gs_url1, cliang.gs_url);
    }

    @Test
    public void loginFormChecksEachFieldAndTheNetwork() throws Exception {
        saveDirectory(server.directoryUrl());
        // Each row holds the company, account and password to type and the toast expected. Only
        // one field is blank per row, so each field's check is seen on its own.
        String[][] cases = {{"", "zhang", "zh2020", "请输入公司账号"}, {"demo", "", "zh2020", "请输入登录账号"},
                {"demo", "zhang", "", "请输入登录密码"}};
        for (String[] c : cases) {
            LoginActivity login = login(c[0], c[1], c[2]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            // After a rejected form the button must stay clickable, so a failed check never leaves
            // the screen stuck.
            assertTrue(login.findViewById(R.id.login_denl).isClickable());
        }
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // All three fields are filled this time, so the field checks pass. With no active network
        // on the shadow, the network check is what produces the last toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        login("demo", "zhang", "zh2020");
        assertEquals("请连接网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void companyLookupStoresTheCompanyAndRefusesAnExpiredOne() throws Exception {
        saveDirectory(server.directoryUrl());
        // "DEMO" is typed in upper case, yet appgsm is read back as "demo", so the stored value is
        // not simply the typed text.
        LoginActivity login = login("DEMO", "zhang", "zh2020");
        toastIs(EXPIRED);
        HashMap<String, String> company = SharedPreferencesUtils.getBySp(app, "companydata",
                "appId", "corpName", "interfaceUrl", "appgsm", "Version", "endDate");
        assertEquals("1", company.get("appId"));
        assertEquals("示范贸易有限公司", company.get("corpName"));
        assertEquals(server.interfaceUrl(), company.get("interfaceUrl"));
        assertEquals("demo", company.get("appgsm"));
        assertEquals("2", company.get("Version"));
        assertTrue(login.findViewById(R.id.login_denl).isClickable());
        // An expired company stops the flow at the toast, so no activity is started.
        assertEquals(null, shadowOf(login).getNextStartedActivity());

        login("nosuch", "zhang", "zh2020");
        toastIs("公司账号不存在或已经过期");

        // a reply without the company's fields gives the button back
        server.store("/odd/GetAppData", "{\"data\":[{\"id\":1}]}\r\n".getBytes("UTF-8"));
        // Replacing "AppInterface.asmx" with "odd" points the lookup at the reply stored above.
        // That reply's only row has just an id and none of the company fields.
        saveDirectory(server.interfaceUrl().replace("AppInterface.asmx", "odd"));
        LoginActivity odd = login("demo", "zhang", "zh2020");
        toastIs("登录失败");
        assertTrue(odd.findViewById(R.id.login_denl).isClickable());
    }

    /** What follows the expiry check, run by the test with the companydata the lookup stored. */
    private static void afterTheCheck(LoginActivity login) throws Exception {
        toastIs(EXPIRED);
        // loginqq is private, so it is found with getDeclaredMethod and opened with setAccessible
        // before invoke; renaming it breaks only at run time.
        Method next = LoginActivity.class.getDeclaredMethod("loginqq");
        next.setAccessible(true);
        next.invoke(login);
    }

    @Test
    public void crmLoginStoresTheUserAndOpensTheMainScreen() throws Exception {
        saveDirectory(server.directoryUrl());
        final LoginActivity login = login("demo", "zhang", "zh2020");
        afterTheCheck(login);
        // Success is judged by the screen finishing; only after that is the next started intent
        // read and required to be MainActivity.
        idleUntil(() -> login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        HashMap<String, String> user = SharedPreferencesUtils.getBySp(app, "userdata", "token", "userId", "userName", "role", "messageCount", "denglu_name");
        assertEquals("1", user.get("userId"));
        assertEquals("张伟", user.get("userName"));
        assertEquals("2", user.get("role"));
        assertEquals("2", user.get("messageCount"));
        assertEquals("zhang", user.get("denglu_name"));
        // Without 记住密码 the stored denglu_password is empty even after a successful login.
        assertEquals("", SharedPreferencesUtils.getBySp(app, "userdata", "denglu_password").get("denglu_password"));
        // The token kept in userdata must map to user 1 in the server's Token_List, so the stored
        // token is the one the server issued.
        assertEquals(server.row("Select UserId From Token_List Where Token=?", user.get("token")).get("UserId"), "1");
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());

        final LoginActivity wrong = login("demo", "zhang", "bad");
        afterTheCheck(wrong);
        toastIs("账号或密码错误");
        assertTrue(wrong.findViewById(R.id.login_denl).isClickable());
        assertFalse(wrong.isFinishing());

        // a reply without the user's fields gives the button back
        server.store("/odd/Login", "{\"data\":[{\"errorMessage\":\"\"}]}\r\n".getBytes("UTF-8"));
        LoginActivity odd = login("demo", "zhang", "zh2020");
        toastIs(EXPIRED);
        // interfaceUrl is changed after the expiry toast and before loginqq, so the lookup used
        // the real path and only the login request goes to the odd reply.
        odd.interfaceUrl = server.interfaceUrl().replace("AppInterface.asmx", "odd");
        afterTheCheck(odd);
        toastIs("登录失败");
        assertTrue(odd.findViewById(R.id.login_denl).isClickable());

        // with 记住密码 on the password is kept and filled in next time
        LoginActivity remember = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Only the password is typed on this form; the company and account come from what the form
        // shows at setup after the earlier successful login.
        remember.findViewById(R.id.switch_vibrate).performClick();
        ((EditText) remember.findViewById(R.id.denglu_password)).setText("zh2020");
        remember.findViewById(R.id.login_denl).performClick();
        afterTheCheck(remember);
        idleUntil(() -> remember.isFinishing());
        // A further, fresh LoginActivity must show the kept password in denglu_password.
        assertEquals("zh2020", text(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.denglu_password));
    }
}
