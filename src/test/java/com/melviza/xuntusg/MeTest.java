/*
 * Tests the screens reached from the "me" tab against the test server and its database. Each test
 * logs in through loggedIn, builds the screen with Robolectric and acts on views, popups, list
 * rows and dialogs. It then checks toasts, database values read through value, preferences read
 * through pref, and the intents that were started. rows counts data rows without header and footer
 * views, row and tap move a data index past the list's header views, and popup searches only the
 * latest PopupWindow. here must run before a screen that reads the current place is built, because
 * it grants the location permissions and sets the last known GPS fix.
 */
package com.melviza.xuntusg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Environment;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hyphenate.chatuidemo.ChatActivity;
import com.melviza.xuntusg.Index.Customer.CustomerList_Activity;
import com.melviza.xuntusg.Index.Customer.CustomerView_Activity;
import com.melviza.xuntusg.Index.Order.OrderList_Activity;
import com.melviza.xuntusg.Index.Project.ProjectList_Activity;
import com.melviza.xuntusg.wd.Message_List;
import com.melviza.xuntusg.wd.MyggActivity;
import com.melviza.xuntusg.wd.SettingActivity;
import com.melviza.xuntusg.wd.TxlActivity;
import com.melviza.xuntusg.wd.XsActivity;
import com.melviza.xuntusg.wd.XszsActivity;
import com.melviza.xuntusg.wd.qd.QdActivity;
import com.melviza.xuntusg.wd.qd.Team_SignList;

import com.melviza.xuntusg.wd.UserdataActivity;
import com.melviza.xuntusg.wd.XgmmActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import util.SharedPreferencesUtils;
import util.txl.SideBar;

/** The "me" tab: profile, password, address book, nearby customers, sales assistant, messages, sign-ins, settings. */
public class MeTest extends AppTest {

    /**
     * Reads a single key from the named preference file through getBySp and casts the value to
     * String.
     */
    private static String pref(String file, String key) {
        return (String) SharedPreferencesUtils.getBySp(RuntimeEnvironment.getApplication(), file, key).get(key);
    }

    /**
     * Used where the toast comes from a server reply and is not yet shown when the click returns.
     */
    private static void toast(String text) throws Exception {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Looks only in the most recent popup window, so it must follow the click that opened that
     * popup and come before any other popup opens.
     */
    private static View popup(int id) {
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return pop.getContentView().findViewById(id);
    }

    @Test
    public void profileFieldsAndPhotoAreSavedAndTheMainScreenRefreshes() throws Exception {
        loggedIn("zhang", "zh2020");
        final UserdataActivity a = Robolectric.buildActivity(UserdataActivity.class).setup().get();
        // The profile fields fill in after loading, so the name is awaited before the other fields
        // are read directly.
        idleUntil(() -> "张伟".equals(text(a, R.id.userdata_xm)));
        assertEquals("13800000000", text(a, R.id.userdata_wdsj));
        assertEquals("4/200", text(a, R.id.userdata_fzkh));

        a.findViewById(R.id.userdata_wdsj_dj).performClick();
        EditText field = (EditText) popup(R.id.userdatapop_nr);
        // Each bad number must give the phone toast with no wait, so the check runs before any
        // request. ShadowToast.reset clears the last toast so the second case cannot pass on the
        // first one's toast.
        for (String wrong : new String[] {"12345678901", "1|912345678"}) {
            ShadowToast.reset();
            field.setText(wrong);
            popup(R.id.userdatapop_ok).performClick();
            assertEquals("请正确填写手机号", ShadowToast.getTextOfLatestToast());
        }
        // A valid number is saved on the server and shown on the screen; the toast is awaited
        // because the save goes through a reply.
        field.setText("19912345678");
        popup(R.id.userdatapop_ok).performClick();
        toast("修改成功");
        assertEquals("19912345678", text(a, R.id.userdata_wdsj));
        assertEquals("19912345678", value("Select Mobile From User_List Where Id=1"));

        // The name is edited through the same popup view ids as the phone number.
        a.findViewById(R.id.userdata_xm_dj).performClick();
        ((EditText) popup(R.id.userdatapop_nr)).setText("张伟强");
        popup(R.id.userdatapop_ok).performClick();
        idleUntil(() -> "张伟强".equals(text(a, R.id.userdata_xm)));
        assertEquals("张伟强", value("Select UserName From User_List Where Id=1"));
        // The new name is also written to the userName preference, which other screens read.
        assertEquals("张伟强", pref("userdata", "userName"));

        // the camera's picture is uploaded and becomes the photo
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        a.findViewById(R.id.userdata_tx_dj).performClick();
        popup(R.id.xianjipop_item2).performClick();
        // The stored photo path ending in .jpg marks the end of the upload, and the success toast
        // is read only after that.
        idleUntil(() -> pref("userdata", "photo").endsWith(".jpg"));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        String photo = pref("userdata", "photo");
        // A round trip through BASE64Util must give back the same text, including Chinese
        // characters and "?>".
        assertEquals("拜访?>", util.BASE64Util.decryptBASE64(util.BASE64Util.encryptBASE64("拜访?>")));
        assertEquals(photo, value("Select Photo From User_List Where Id=1"));
        // The photo path is appended to the site root, which is interfaceUrl without
        // "/AppInterface.asmx". A non-empty body from that address shows the file is on the
        // server.
        assertTrue(post(server.interfaceUrl().replace("/AppInterface.asmx", "") + photo).length() > 0);
        a.onBackPressed();
        // Result code 1 on leaving the screen is what MainActivity takes as its cue to re-read the
        // colleagues, as the next part shows.
        assertEquals(1, shadowOf(a).getResultCode());

        // the main screen re-reads the colleagues with the new name and photo when the profile screen says so
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.nbwd_grdata).performClick();
        // The profile screen is started for a result, so its intent is read from
        // getNextStartedActivityForResult.
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(UserdataActivity.class.getName(), started.getComponent().getClassName());
        // Delivering result 1 for that intent triggers the refresh. The wait ends when haoylb
        // holds the new name in quotes, and the photo path must be in the same stored text.
        shadowOf(main).receiveResult(started, 1, new Intent());
        idleUntil(() -> pref("userdata", "haoylb").contains("\"张伟强\""));
        assertTrue(pref("userdata", "haoylb").contains(photo));
    }

    @Test
    public void passwordIsCheckedThenChangedAndTheUserLoggedOut() throws Exception {
        loggedIn("zhang", "zh2020");
        XgmmActivity a = Robolectric.buildActivity(XgmmActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.nbxgmm_jmm)).setText("zh2020");
        ((EditText) a.findViewById(R.id.nbxgmm_xmm)).setText("new2021");
        ((EditText) a.findViewById(R.id.nbxgmm_xmm1)).setText("new2022");
        a.findViewById(R.id.titlebar_btn_holder).performClick();
        // The mismatch between the two new passwords is reported without a wait, so it is caught
        // before any request.
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.nbxgmm_jmm)).setText("wrong");
        ((EditText) a.findViewById(R.id.nbxgmm_xmm1)).setText("new2021");
        a.findViewById(R.id.titlebar_btn_holder).performClick();
        // A wrong old password is refused by the server, and the stored password stays "zh2020".
        toast("原密码不正确");
        assertEquals("zh2020", value("Select Password From User_List Where Id=1"));

        ((EditText) a.findViewById(R.id.nbxgmm_jmm)).setText("zh2020");
        a.findViewById(R.id.titlebar_btn_holder).performClick();
        toast("修改成功");
        assertEquals("new2021", value("Select Password From User_List Where Id=1"));
        // After a change the saved login password is cleared, unless sfbc is "1" as in the last
        // part.
        assertEquals("", pref("userdata", "denglu_password"));
        idleUntil(() -> a.isFinishing());
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // LoginActivity opens with FLAG_ACTIVITY_CLEAR_TASK, so no earlier screen stays under it.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // with 记住密码 on, the login form gets the new password
        SharedPreferencesUtils.saveBySp(app, "userdata", java.util.Collections.singletonMap("sfbc", "1"));
        // The old password here is "new2021", the one set above. With sfbc set to "1",
        // denglu_password must then hold the newest password instead of being cleared.
        XgmmActivity b = Robolectric.buildActivity(XgmmActivity.class).setup().get();
        ((EditText) b.findViewById(R.id.nbxgmm_jmm)).setText("new2021");
        ((EditText) b.findViewById(R.id.nbxgmm_xmm)).setText("new2022");
        ((EditText) b.findViewById(R.id.nbxgmm_xmm1)).setText("new2022");
        b.findViewById(R.id.titlebar_btn_holder).performClick();
        idleUntil(() -> "new2022".equals(pref("userdata", "denglu_password")));
    }

    /**
     * Returns -1 while no adapter is set, so a wait for a count, even 0, cannot pass before the
     * list is filled. For example, an adapter count of 11 with one header view and no footer gives
     * 10.
     */
    private static int rows(ListView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The view of a data row (index 0 is the first row below the list's header). */
    private static View row(ListView list, int index) {
        return list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
    }

    /**
     * Clicks with id 0 at the adjusted position, so the listener sees the same position a real tap
     * on that row would give.
     */
    private static void tap(ListView list, int index) {
        int position = index + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    /**
     * getNextStartedActivity takes the next started intent off the queue, so successive calls see
     * successive starts.
     */
    private static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Grants both location permissions and sets only the GPS provider's last known fix.
     */
    private void here(double lat, double lng) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @Test
    public void meTabOpensItsScreensAndLogsOut() throws Exception {
        loggedIn("zhang", "zh2020");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_tab5).performClick();
        assertEquals("张伟", text(main, R.id.nbwd_name));
        assertEquals("销售部", text(main, R.id.nbwd_bm));
        // ids[i] must open screens[i]. Each click's intent is consumed by started, so the checks
        // follow the click order.
        int[] ids = {R.id.wd_txl, R.id.nbwd_setting, R.id.nbwd_xs, R.id.nbwd_xx, R.id.nbwd_gg, R.id.nbwd_pzqd, R.id.nbwd_qdll, R.id.wd_xszs};
        Class<?>[] screens = {TxlActivity.class, SettingActivity.class, XsActivity.class, Message_List.class, MyggActivity.class,
                QdActivity.class, Team_SignList.class, XszsActivity.class};
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), started(main));
        }
        main.findViewById(R.id.nbwd_bz).performClick();
        Intent help = shadowOf(main).getNextStartedActivity();
        String url = server.interfaceUrl();
        // The help address is the site root plus "H5/Help.html?url=", then the full interface URL
        // and "&appId=1".
        assertEquals(url.replace("AppInterface.asmx", "") + "H5/Help.html?url=" + url + "&appId=1", help.getStringExtra("url"));
        assertEquals("20", help.getStringExtra("type"));
        main.findViewById(R.id.nbwd_grdata).performClick();
        // The profile screen is opened for a result with request code 10.
        assertEquals(10, shadowOf(main).getNextStartedActivityForResult().requestCode);

        main.findViewById(R.id.nbwd_tuichu).performClick();
        // Logging out needs the confirmation dialog before the screen finishes and starts
        // LoginActivity.
        confirm();
        idleUntil(() -> main.isFinishing());
        assertEquals(LoginActivity.class.getName(), started(main));
    }

    @Test
    public void addressBookGroupsColleaguesByLetterAndCallsAndChats() throws Exception {
        loggedIn("zhang", "zh2020");
        // Each entry is a name and a mobile. The account is mobile + name, so the entry with an
        // empty mobile still gets its own account.
        String[][] more = {{"李娜", ""}, {"刘洋", "13700000004"}, {"8号仓管", "13700000005"}, {"9号司机", "13700000006"}};
        for (String[] u : more) {
            server.update("Insert Into User_List(AppId, Account, Password, UserName, GroupName, Mobile, Photo) Values(1, ?, 'x', ?, '仓储部', ?, '')",
                    u[1] + u[0], u[0], u[1]);
        }
        TxlActivity a = Robolectric.buildActivity(TxlActivity.class).setup().get();
        assertEquals("通讯录", text(a, R.id.nbtitlebar_title));
        final ListView list = (ListView) a.findViewById(R.id.mytxl_listview);
        // The 10 rows are the 6 colleagues plus one extra row at the start of each of the 4 letter
        // groups.
        idleUntil(() -> rows(list) == 10);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < rows(list); i++) {
            // Reads the item at i + 1 to skip the list's header. "| " marks rows whose
            // listitem_payment is not visible, which the expected text shows are the first row of
            // each letter group.
            names.append(((FriendModel) list.getAdapter().getItem(i + 1)).getName()).append(row(list, i).findViewById(R.id.listitem_payment)
                    .getVisibility() == View.VISIBLE ? " " : "| ");
        }
        // each letter's group begins with a header row; the "#" names keep their order
        assertEquals("李娜| 李娜 刘洋 王芳| 王芳 张伟| 张伟 8号仓管| 8号仓管 9号司机 ", names.toString());

        // the side bar's "W" selects W's header row
        SideBar bar = (SideBar) a.findViewById(R.id.sidrbar);
        // The bar is treated as 27 equal letter slots, and y is the middle of slot 22 counted from
        // 0. For example, a height of 270 gives y = 225.
        float y = (22 + 0.5f) * bar.getHeight() / 27;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        // Position 4 is one header view plus data row 3, the row that starts W's group.
        assertEquals(4, list.getSelectedItemPosition());

        // Data row 1 is 李娜, who has no mobile, so only a toast appears and no call starts.
        tap(list, 1);
        assertEquals("该客户没有预留电话", ShadowToast.getTextOfLatestToast());
        // Data row 4 is 王芳. Tapping her needs the dialog's confirmation before ACTION_CALL starts
        // with her number.
        tap(list, 4);
        confirm();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000002", call.getDataString());

        // swipe menu: 0 call, 1 chat
        ViewGroup menu = (ViewGroup) ((ViewGroup) row(list, 4)).getChildAt(1);
        // Child 1 of the row view is the swipe menu; its child 1 must be labelled 聊天.
        assertEquals("聊天", ((TextView) menu.getChildAt(1)).getText().toString());
        menu.getChildAt(1).performClick();
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("demo_2", chat.getStringExtra("userId"));
        ((ViewGroup) ((ViewGroup) row(list, 6)).getChildAt(1)).getChildAt(1).performClick();
        // Data row 6 is the logged-in user, so a chat with them is refused with a toast.
        assertEquals("不能和自己聊天", ShadowToast.getTextOfLatestToast());
        ((ViewGroup) ((ViewGroup) row(list, 2)).getChildAt(1)).getChildAt(0).performClick();
        confirm();
        // Data row 2 is 刘洋. The call button in the swipe menu also goes through the confirmation
        // dialog.
        assertEquals("tel:13700000004", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void chatMemberPickerReturnsTheTickedColleagues() throws Exception {
        loggedIn("zhang", "zh2020");
        server.update("Insert Into User_List(AppId, Account, Password, UserName, GroupName, Mobile, Photo) Values(1, 'li', 'x', '李娜', '仓储部', '', '')");
        XzfriendActivity a = Robolectric.buildActivity(XzfriendActivity.class).setup().get();
        final ListView list = (ListView) a.findViewById(R.id.mytxl_listview);
        // Two rows are awaited, and getItem(0) is 李娜, so this list's item index matches its row
        // index without a header shift.
        idleUntil(() -> rows(list) == 2);
        assertEquals("李娜", ((FriendModel) list.getAdapter().getItem(0)).getName());
        // Row 1 is ticked once and row 0 twice, which unticks it, so only row 1's colleague is
        // returned, as "demo_2".
        row(list, 1).findViewById(R.id.listitem_payment).performClick();
        row(list, 0).findViewById(R.id.listitem_payment).performClick();
        row(list, 0).findViewById(R.id.listitem_payment).performClick();
        a.findViewById(R.id.titlebar_btn_holder).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(Arrays.asList("demo_2"), Arrays.asList(shadowOf(a).getResultIntent().getStringArrayExtra("newmembers")));
    }

    @Test
    public void nearbyCustomersFollowTheRangeAndOpenTheCustomerOrItsPlace() throws Exception {
        loggedIn("zhang", "zh2020");
        // Blanking every Pt first leaves only the three customers set below with a position.
        server.update("Update Customer_List Set Pt=''");
        String[][] places = {{"1", "23.1310,113.3260", "广州市天河区体育西路101号"}, {"2", "23.1380,113.3330", "广州市天河区天河北路233号"},
                {"3", "23.1500,113.3500", "广州市天河区龙口西路88号"}};
        for (String[] c : places) {
            server.update("Update Customer_List Set Pt=?, Address=? Where Id=?", c[1], c[2], c[0]);
        }
        here(23.1291, 113.3245);
        final XsActivity a = Robolectric.buildActivity(XsActivity.class).setup().get();
        final ListView list = (ListView) a.findViewById(R.id.mygg_listview);
        // With the default range of under 1 km, one customer is found.
        idleUntil(() -> rows(list) == 1);
        assertEquals("附近的客户 < 1km", text(a, R.id.nbtitlebar_title));
        int[] ranges = {R.id.Distance3, R.id.Distance4, R.id.Distance1};
        // ranges, found and titles are paired by index. The last choice, Distance1, narrows the
        // list back to one customer, which is what the row checks below read.
        int[] found = {2, 3, 1};
        String[] titles = {"附近的客户 < 2km", "附近的客户 < 5km", "附近的客户 < 500m"};
        for (int i = 0; i < ranges.length; i++) {
            a.findViewById(R.id.titlebar_more_holder).performClick();
            popup(ranges[i]).performClick();
            final int n = found[i];
            idleUntil(() -> rows(list) == n);
            assertEquals(titles[i], text(a, R.id.nbtitlebar_title));
        }
        View first = row(list, 0);
        assertEquals("客户名称：华南机电有限公司", ((TextView) first.findViewById(R.id.xs_listitem_khmc)).getText().toString());
        // The distance is shown in metres for the customer nearest to the place set by here.
        assertEquals("距离：261m", ((TextView) first.findViewById(R.id.xs_listitem_jl)).getText().toString());

        tap(list, 0);
        // xianjipop_item1 opens the customer view and xianjipop_item2 the map; the same row is
        // tapped again for each.
        popup(R.id.xianjipop_item1).performClick();
        Intent customer = shadowOf(a).getNextStartedActivity();
        assertEquals(CustomerView_Activity.class.getName(), customer.getComponent().getClassName());
        assertEquals("1", customer.getStringExtra("id"));
        assertEquals("华南机电有限公司", customer.getStringExtra("name"));
        tap(list, 0);
        popup(R.id.xianjipop_item2).performClick();
        Intent map = shadowOf(a).getNextStartedActivity();
        assertEquals(MapckActivity.class.getName(), map.getComponent().getClassName());
        // jingdu carries the first number of Pt and weidu the second, followed by the customer's
        // address.
        assertEquals(Arrays.asList("23.1310", "113.3260", "广州市天河区体育西路101号"),
                Arrays.asList(map.getStringExtra("jingdu"), map.getStringExtra("weidu"), map.getStringExtra("dz")));
    }

    @Test
    public void salesAssistantCountsMatchTheListsItsTilesOpen() throws Exception {
        loggedIn("zhang", "zh2020");
        // The new customer belongs to user 1 and was last acted on 10 days ago; it is what moves
        // the first tile's count to 1.
        server.update("Insert Into Customer_List(AppId, Name, Owner, LastActionDate) Values(1, '远景贸易', 1, DATEADD(day, -10, GETDATE()))");
        Object id = value("Select Max(Id) From Customer_List");
        // Max(Id) is the customer just inserted, so the project is attached to it.
        server.update("Insert Into Project_List(AppId, CustomerId, Owner, Name) Values(1, ?, 1, '仓库改造')", id);
        final XszsActivity a = Robolectric.buildActivity(XszsActivity.class).setup().get();
        // the tiles show "0" until the counts arrive; the customer added above makes the first one 1
        idleUntil(() -> "1".equals(text(a, R.id.customer1)));
        int[] tiles = {R.id.xszs_t1, R.id.xszs_t2, R.id.xszs_t3, R.id.xszs_t6, R.id.xszs_t7};
        int[] counts = {R.id.customer1, R.id.customer2, R.id.customer3, R.id.customer6, R.id.customer7};
        for (int i = 0; i < tiles.length; i++) {
            a.findViewById(tiles[i]).performClick();
            Intent list = shadowOf(a).getNextStartedActivity();
            assertEquals(CustomerList_Activity.class.getName(), list.getComponent().getClassName());
            // Each tile's filter is run on the test database to count the matching customers. The
            // regex drops the third argument of CONVERT, so CONVERT(varchar(10),LastActionDate,20)
            // becomes CONVERT(varchar(10),LastActionDate).
            String filter = list.getStringExtra("filter").replaceAll("CONVERT\\(varchar\\(10\\),(\\w+),20\\)", "CONVERT(varchar(10),$1)");
            assertEquals(String.valueOf(value("Select Count(*) From Customer_List Where AppId=1 And (" + filter + ")")), text(a, counts[i]));
        }
        a.findViewById(R.id.xszs_t8).performClick();
        assertEquals(ProjectList_Activity.class.getName(), started(a));
        int[] orders = {R.id.xszs_t9, R.id.xszs_t10, R.id.xszs_t11};
        for (int t : orders) {
            a.findViewById(t).performClick();
            Intent list = shadowOf(a).getNextStartedActivity();
            assertEquals(OrderList_Activity.class.getName(), list.getComponent().getClassName());
            // The three order tiles must all filter on submissions by user 1 before any further
            // condition.
            assertTrue(list.getStringExtra("filter").startsWith("SubmitUser=1 And "));
        }
    }

    @Test
    public void readingMessagesLowersTheBadgeOnReturn() throws Exception {
        loggedIn("zhang", "zh2020");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // onResume is called again so the badge refresh runs once all tabs exist, the same step
        // MainTest takes.
        main.onResume();
        idleUntil(() -> main.findViewById(R.id.wd_wd).getVisibility() == View.VISIBLE);
        Message_List m = Robolectric.buildActivity(Message_List.class).setup().get();
        final ListView list = (ListView) m.findViewById(R.id.message_listview);
        idleUntil(() -> rows(list) == 2);
        assertEquals("审批通过", ((TextView) row(list, 0).findViewById(R.id.message_title)).getText().toString());
        tap(list, 0);
        // Tapping a message opens an AlertDialog titled with that message.
        assertEquals("审批通过", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        // Read messages leave the list, so one row remains and the database row's IsRead becomes
        // 1.
        idleUntil(() -> rows(list) == 1);
        assertEquals("1", String.valueOf(value("Select IsRead From Message_List Where Title='审批通过'")));
        tap(list, 0);
        idleUntil(() -> rows(list) == 0);
        main.onResume();
        // With both messages read, the next onResume hides both wd_wd and main_wd.
        idleUntil(() -> main.findViewById(R.id.wd_wd).getVisibility() == View.GONE);
        assertEquals(View.GONE, main.findViewById(R.id.main_wd).getVisibility());
    }

    @Test
    public void announcementsShowNewestFirst() throws Exception {
        loggedIn("zhang", "zh2020");
        MyggActivity a = Robolectric.buildActivity(MyggActivity.class).setup().get();
        final ListView list = (ListView) a.findViewById(R.id.mygg_listview);
        // Three announcements, newest first: row 0 carries the newest title and content, and row 2
        // the oldest.
        idleUntil(() -> rows(list) == 3);
        View first = row(list, 0);
        assertEquals("元旦放假安排", ((TextView) first.findViewById(R.id.mygg_title)).getText().toString());
        assertEquals("元旦放假一天，值班人员名单见公司群。", ((TextView) first.findViewById(R.id.mygg_content)).getText().toString());
        assertEquals("年终总结会通知", ((TextView) row(list, 2).findViewById(R.id.mygg_title)).getText().toString());
    }

    @Test
    public void signInAtTheCurrentPlaceShowsInTheTeamList() throws Exception {
        loggedIn("zhang", "zh2020");
        QdActivity before = Robolectric.buildActivity(QdActivity.class).setup().get();
        before.findViewById(R.id.titlebar_btn_holder).performClick();
        // Without a known location the sign-in button only shows the locating toast, with no wait.
        assertEquals("正在定位，请稍候...", ShadowToast.getTextOfLatestToast());

        here(23.1291, 113.3245);
        final QdActivity a = Robolectric.buildActivity(QdActivity.class).setup().get();
        // The current place is shown as "lat,lng" after the fix set by here is read.
        idleUntil(() -> text(a, R.id.qd_wz).equals("当前位置：23.1291,113.3245"));
        a.findViewById(R.id.titlebar_btn_holder).performClick();
        // A missing sign-in address is refused before any request.
        assertEquals("请输入签到地点", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.qd_dz)).setText("天河路385号");
        a.findViewById(R.id.titlebar_btn_holder).performClick();
        toast("签到成功");
        assertTrue(a.isFinishing());
        // The query joins SignPoint and SignAddress with "|" to check both in one value.
        assertEquals("23.1291,113.3245|天河路385号", value("Select SignPoint || '|' || SignAddress From Team_Sign Where Id=(Select Max(Id) From Team_Sign)"));

        Team_SignList t = Robolectric.buildActivity(Team_SignList.class).setup().get();
        final ListView list = (ListView) t.findViewById(R.id.qd_listview);
        // The team list has four rows, with the new sign-in first.
        idleUntil(() -> rows(list) == 4);
        assertEquals("签到地点：天河路385号", ((TextView) row(list, 0).findViewById(R.id.qd_listitem_dz)).getText().toString());
        assertEquals("王芳", ((TextView) row(list, 2).findViewById(R.id.qd_listitem_name)).getText().toString());
        tap(list, 2);
        Intent map = shadowOf(t).getNextStartedActivity();
        assertEquals(MapckActivity.class.getName(), map.getComponent().getClassName());
        // Tapping row 2 opens the map with that sign-in's point and address.
        assertEquals(Arrays.asList("23.1200", "113.3190", "广州市天河区珠江新城花城大道"),
                Arrays.asList(map.getStringExtra("jingdu"), map.getStringExtra("weidu"), map.getStringExtra("dz")));
    }

    @Test
    public void theVoiceIsChosenFromTheSettings() throws Exception {
        loggedIn("zhang", "zh2020");
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity s = settings.get();
        // The voice label comes from the yyset preference; this is the label shown before any
        // choice is made.
        assertEquals("小峰-普通话", text(s, R.id.setting_yysetname));
        s.findViewById(R.id.setting_yyset).performClick();
        assertEquals(YysetActivity.class.getName(), started(s));

        YysetActivity y = Robolectric.buildActivity(YysetActivity.class).setup().get();
        ListView list = (ListView) y.findViewById(R.id.yyset_listView1);
        // The gzrz_bf marker is visible on row 4, the voice chosen before the tap.
        assertEquals(View.VISIBLE, row(list, 4).findViewById(R.id.gzrz_bf).getVisibility());
        // Tapping row 5 stores "xiaomei" in yyset and moves the marker off row 4 at once.
        tap(list, 5);
        assertEquals("xiaomei", pref("userdata", "yyset"));
        assertEquals(View.GONE, row(list, 4).findViewById(R.id.gzrz_bf).getVisibility());
        // The settings screen is paused and resumed, not rebuilt, so the new label must be re-read
        // on resume.
        settings.pause().resume();
        assertEquals("小梅-粤语", text(s, R.id.setting_yysetname));
    }
}
