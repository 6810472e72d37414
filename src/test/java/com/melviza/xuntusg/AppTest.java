/*
 * Base class for the Robolectric tests: before each test it starts a fresh CrmServer on a port the
 * system picks and stops it afterwards, and it gives helpers shared by all tests. loggedIn must
 * run before any screen that talks to the server is opened, because it writes the companydata and
 * userdata preferences with the server's interface URL and a real token. idleUntil is the one way
 * tests wait: it turns the main looper and polls a condition while replies come from other
 * threads. The remaining helpers read views, the latest popup and dialog, and single values from
 * the server's database.
 */
package com.melviza.xuntusg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import crmserver.CrmServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import util.SharedPreferencesUtils;

/**
 * Runs each test with its own in-process server stand-in on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Replaced before every test, so no data carries over between tests.
     */
    protected CrmServer server;
    protected Context app;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, so tests never clash over one.
        server = CrmServer.start(0);
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps its roots for the whole JVM, but each test has its own external storage folder.
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Stores what a successful login stores, with a token that the stand-in's own /Login issued. */
    protected String loggedIn(String account, String password) throws Exception {
        // Logs in through the server's own /Login, so the token is one the server will accept.
        String reply = post(server.interfaceUrl() + "/Login", "appId", "1", "account", account, "password", password);
        // The reply has nine leading and four trailing characters around the JSON object; this cut
        // keeps only the object.
        JSONObject user = new JSONObject(reply.substring(9, reply.length() - 4));
        Map<String, String> company = new HashMap<String, String>();
        company.put("appId", "1");
        company.put("appName", "demo");
        company.put("corpName", "示范贸易有限公司");
        company.put("interfaceUrl", server.interfaceUrl());
        company.put("webFolder", "demo");
        company.put("appgsm", "demo");
        company.put("Version", "2");
        company.put("alllx", "");
        SharedPreferencesUtils.saveBySp(app, "companydata", company);
        Map<String, String> userdata = new HashMap<String, String>();
        // Every field of the login reply is stored as a string, with numbers converted by
        // getString.
        for (Iterator<String> keys = user.keys(); keys.hasNext(); ) {
            String key = keys.next();
            userdata.put(key, user.getString(key));
        }
        userdata.put("denglu_name", account);
        SharedPreferencesUtils.saveBySp(app, "userdata", userdata);
        // The token is returned so tests can invalidate and restore it on the server.
        return user.getString("token");
    }

    /** Runs the main looper until the condition holds (replies come from Volley's threads). */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Ten seconds of real time before giving up.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs the tasks posted to the main looper and advances its clock by 50 ms, so delayed
            // posts also fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            // The deadline is checked only after the condition, so a condition met on the last
            // pass still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Gives background threads real time to deliver their replies.
            Thread.sleep(20);
        }
    }

    /** The file behind the content Uri that an opened attachment hands to other apps (FileProvider root "external"). */
    protected static java.io.File opened(android.content.Intent view) {
        // For example the Uri path /external/xuntufile/fjwb.doc resolves to xuntufile/fjwb.doc
        // under the external storage directory.
        return new java.io.File(android.os.Environment.getExternalStorageDirectory(), view.getData().getPath().substring("/external/".length()));
    }

    /** Starts a screen with string extras (name, value, ...), as its callers start it. */
    protected static <T extends Activity> T start(Class<T> screen, String... extras) {
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), screen);
        // Extras come in name, value pairs; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return org.robolectric.Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The popup window shown last. */
    protected static android.widget.PopupWindow popup() {
        // Null while no popup has been shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Answers the latest dialog with its positive button. */
    protected static void confirm() {
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The first column of the first row of a query on the stand-in's database, or null without a row. */
    protected String value(String sql, Object... args) throws Exception {
        Map<String, Object> row = server.row(sql, args);
        // Assumes the first column holds a String; other types fail with ClassCastException.
        return row == null ? null : (String) row.values().iterator().next();
    }

    /** The text of a view of the screen, or null while it is not there. */
    protected static String text(Activity activity, int id) {
        TextView view = (TextView) activity.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** A form POST to the stand-in, as the app sends it. */
    protected static String post(String url, String... pairs) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            // Only the values are URL-encoded as UTF-8; names are written as given and the first
            // pair has no leading '&'.
            form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Enabling output makes HttpURLConnection send the request as a POST.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads until read returns -1 at the end of the body.
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            return new String(body.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
