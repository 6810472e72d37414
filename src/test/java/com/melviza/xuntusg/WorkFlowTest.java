/*
 * Drives the workflow screens under Robolectric against the CrmServer inherited from AppTest: the
 * centre, starting and resending forms, choosing a process and next node, approving and rejecting,
 * the flow lists and the sub-tables. Static helpers reach into a generated form by field index,
 * pick from popups, and answer startActivityForResult calls through shadowOf(...).receiveResult.
 * Instance helpers read WorkFlow_List, WorkFlow_Value and WorkFlow_Node rows to check what the
 * server stored. Loading and saving do not finish within the click, so each check after an action
 * waits on a condition through idleUntil or toast. Tests switch users with loggedIn partway
 * through, and their expected rows depend on the server's seeded flows 1 to 3.
 */
package com.melviza.xuntusg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melviza.xuntusg.Index.Customer.CustomerList_Activity;
import com.melviza.xuntusg.Index.Customer.CustomerView_Activity;
import com.melviza.xuntusg.Index.Order.OrderList_Activity;
import com.melviza.xuntusg.Index.Order.OrderProductInfo_Activity;
import com.melviza.xuntusg.Index.Project.ProjectList_Activity;
import com.melviza.xuntusg.Index.WorkFlow.NbgzlcswdActivity;
import com.melviza.xuntusg.Index.WorkFlow.NbgzldspActivity;
import com.melviza.xuntusg.Index.WorkFlow.NbgzlxzlcActivity;
import com.melviza.xuntusg.Index.WorkFlow.SubTableView_Activity;
import com.melviza.xuntusg.Index.WorkFlow.WorkFlowInfo_Activity;
import com.melviza.xuntusg.Index.WorkFlow.NbgzlxqclnextActivity;
import com.melviza.xuntusg.Index.WorkFlow.WorkFlowCenter_Activity;
import com.melviza.xuntusg.Index.WorkFlow.WorkFlowNextNode_Activity;
import com.melviza.xuntusg.Index.WorkFlow.WorkFlowStart_Activity;
import com.melviza.xuntusg.Index.WorkFlow.WorkFlowSubTable_Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class WorkFlowTest extends AppTest {

    /** The clickable row of field i of a generated form. */
    static ViewGroup row(Activity a, int i) {
        // Each child of CustomFields wraps one field; the row sits at child 1 of that wrapper's
        // first child. A change to the field layout breaks every index used below.
        ViewGroup outer = (ViewGroup) ((ViewGroup) a.findViewById(R.id.CustomFields)).getChildAt(i);
        return (ViewGroup) ((ViewGroup) outer.getChildAt(0)).getChildAt(1);
    }

    static TextView value(Activity a, int i) {
        // The value widget is the row's second child; the tests call setText on it directly, so it
        // must be a TextView or a subclass.
        return (TextView) row(a, i).getChildAt(1);
    }

    static int fields(Activity a) {
        return ((ViewGroup) a.findViewById(R.id.CustomFields)).getChildCount();
    }

    /**
     * Takes the popup most recently shown by the application. The caller must click the opening
     * row first, or an older popup's list is returned.
     */
    static ListView popupList(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return (ListView) popup.getContentView().findViewById(id);
    }

    static void pick(ListView list, int position) {
        // The view passed in is freshly inflated rather than the one on screen; that works for
        // screens that read the position or the adapter item, not the clicked view's state.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    /** The texts of one view id in every row of a list (headers and footers left out). */
    static List<String> rows(AdapterView<?> list, int id) {
        List<String> texts = new ArrayList<String>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // getView is asked with no recycled view, so each row is inflated anew, even rows that
            // are off screen.
            TextView t = (TextView) adapter.getView(i, null, list).findViewById(id);
            // A row whose layout lacks the id is skipped instead of throwing.
            if (t != null) {
                texts.add(t.getText().toString());
            }
        }
        return texts;
    }

    static void toast(final String text) throws Exception {
        // Matches only the latest toast's text, so an identical earlier toast satisfies it at
        // once; callers that expect a repeat call ShadowToast.reset() first.
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static Intent picked(String... pairs) {
        Intent data = new Intent();
        // The arguments are read as key/value pairs, so picked("id", "2", "name", "x") yields
        // extras id=2 and name=x. An odd count throws ArrayIndexOutOfBoundsException on the last
        // key.
        for (int i = 0; i < pairs.length; i += 2) {
            data.putExtra(pairs[i], pairs[i + 1]);
        }
        return data;
    }

    /** Asserts the screen the activity started last (for a result) and answers it. */
    static Intent started(Activity a, Class<?> screen, int requestCode) {
        // Consumes the request, so a second call checks the next one started;
        // peekNextStartedActivityForResult looks without consuming.
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        // Only the low 16 bits are compared, because FragmentActivity puts a fragment index in the
        // upper bits. A plain startActivity is recorded with code -1, and -1 & 0xffff is 0xffff,
        // which is why the customer-detail check expects 0xffff.
        assertEquals(requestCode, next.requestCode & 0xffff);
        return next.intent;
    }

    String flowValue(Object flowId, String name) throws Exception {
        // Only top-level values are read (RowId=0); a field with no stored row yields null, which
        // lets tests assert that a field was never saved.
        Map<String, Object> row = server.row("Select FieldValue From WorkFlow_Value Where FlowId=? And RowId=0 And Name=?", flowId, name);
        return row == null ? null : (String) row.get("FieldValue");
    }

    String status(Object flowId) throws Exception {
        // Throws NullPointerException when no flow has that id, since row(...) is dereferenced
        // without a check.
        return (String) server.row("Select Status From WorkFlow_List Where Id=?", flowId).get("Status");
    }

    String handlers(Object flowId) throws Exception {
        List<String> ids = new ArrayList<String>();
        // Ordered by UserId so the joined result, e.g. "1,2", does not depend on insertion order;
        // a flow with no waiting handler gives "".
        for (Map<String, Object> r : server.query("Select UserId From WorkFlow_Node Where FlowId=? Order By UserId", flowId)) {
            ids.add((String) r.get("UserId"));
        }
        return String.join(",", ids);
    }

    /** Two pictures in the device's pictures folder, which the gallery stand-in offers. */
    static void twoPictures() throws Exception {
        // Marking storage as mounted makes the public pictures directory usable; the two 40×30
        // JPEGs are what each file field's pick then turns into "2个文件".
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
    }

    /** Pulls a PullToRefreshView down as a finger would, which refreshes it. */
    static void pull(View view) {
        // DOWN at y 0, then MOVE and UP at y 1000, ten time units apart: a drag of 1000 pixels,
        // far enough to trigger the refresh.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, 1000, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 0, 1000, 0));
    }

    /** Every text under a view, depth first. */
    static List<String> texts(View v) {
        List<String> all = new ArrayList<String>();
        if (v instanceof TextView) {
            // A TextView subclass such as Button or EditText counts as a leaf, and its children,
            // if any, are not visited.
            all.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                all.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return all;
    }

    /** A new flow of the given form sent by the stand-in's own calls as the token's user; answers StartSmartForm2's data. */
    String send(String token, String formId, String settingId, String flowId, String fields) throws Exception {
        // Posts straight to the server's StartSmartForm2 endpoint, bypassing the screens, so a
        // flow can be prepared in one step. fields holds name TAB value pairs separated by form
        // feeds, e.g. "Reason\t拜访\fTraffic\t100".
        String reply = post(server.interfaceUrl() + "/StartSmartForm2", "token", token, "name", "测试流程", "settingId", settingId, "formId", formId,
                "flowId", flowId, "fieldsValue", fields);
        // Cuts the first 9 and the last 4 characters of the reply before parsing the rest as a
        // JSON object. Callers split the data on '|' and use part 1 as the new flow's id.
        return new org.json.JSONObject(reply.substring(9, reply.length() - 4)).getString("data");
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // The component is set explicitly so the built activity receives exactly this intent,
        // extras included.
        return Robolectric.buildActivity(screen, intent.setClassName("com.melviza.xuntusg", screen.getName())).setup().get();
    }

    static WorkFlowStart_Activity startForm(String formId, String name, String flowId) throws Exception {
        Intent intent = new Intent().putExtra("id", formId).putExtra("name", name);
        // Leaving flowId out opens a new form; giving one reopens that flow with its saved values.
        if (flowId != null) {
            intent.putExtra("flowId", flowId);
        }
        final WorkFlowStart_Activity a = Robolectric.buildActivity(WorkFlowStart_Activity.class, intent.setClassName("com.melviza.xuntusg",
                WorkFlowStart_Activity.class.getName())).setup().get();
        // The fields are built only after the server answers, so this waits until at least one
        // exists before any caller indexes into them.
        idleUntil(() -> fields(a) > 0);
        return a;
    }

    // ---- J11 ----

    @Test
    public void centreListsTheFormsAndTheBadgeAndOpensEachPart() throws Exception {
        loggedIn("zhang", "zh2020");
        ActivityController<WorkFlowCenter_Activity> controller = Robolectric.buildActivity(WorkFlowCenter_Activity.class).setup();
        final WorkFlowCenter_Activity centre = controller.get();
        final android.widget.GridView grid = (android.widget.GridView) centre.findViewById(R.id.wallet_gridView1);
        // Three forms are seeded; their names come back in grid order.
        idleUntil(() -> grid.getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("差旅报销", "请假申请", "采购申请"), rows(grid, R.id.crm_grid_item_text));
        idleUntil(() -> centre.findViewById(R.id.gzl_dsp_num).getVisibility() == View.VISIBLE);
        // The badge shows how many flows wait for the logged-in user; one seeded flow does.
        assertEquals("1", text(centre, R.id.gzl_dsp_num));

        // Position 1 is the second form, whose id "2" and name go to the start screen as extras.
        grid.performItemClick(null, 1, 0);
        Intent start = shadowOf(centre).getNextStartedActivity();
        assertEquals(WorkFlowStart_Activity.class.getName(), start.getComponent().getClassName());
        assertEquals("2", start.getStringExtra("id"));
        assertEquals("请假申请", start.getStringExtra("name"));
        int[] buttons = {R.id.gzl_wfqd, R.id.gzl_dwsp, R.id.gzl_cswd};
        Class<?>[] screens = {NbgzlcswdActivity.class, NbgzldspActivity.class, NbgzlcswdActivity.class};
        // The centre sends type "2" and "3" to the same list screen; the to-approve screen gets no
        // type at all, hence null.
        String[] types = {"2", null, "3"};
        for (int i = 0; i < buttons.length; i++) {
            centre.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(centre).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(types[i], next.getStringExtra("type"));
        }

        // the badge is the count of flows waiting at the user: none once it is handled
        server.update("Update WorkFlow_List Set Status='办理成功'");
        controller.pause().stop().restart();
        idleUntil(() -> centre.findViewById(R.id.gzl_dsp_num).getVisibility() == View.INVISIBLE);
    }

    // ---- J12 ----

    @Test
    public void newFormWithEveryFieldTypeIsCheckedUploadedAndSent() throws Exception {
        loggedIn("zhang", "zh2020");
        twoPictures();
        final WorkFlowStart_Activity a = startForm("1", "差旅报销", null);
        assertEquals("张伟的差旅报销", text(a, R.id.nbgzlfq_lcmc));
        assertEquals("部门审批", text(a, R.id.nbgzlfq_lcfa_name));
        // Form 1 under its default process has 19 fields; the indexes used below (0 reason, 3 and
        // 4 amounts, 11 and 18 files, 12–15 pickers, 16 sub-table) assume this order.
        assertEquals(19, fields(a));
        assertEquals("销售部", value(a, 9).getText().toString());
        assertEquals("单笔超过5000元需总经理审批", value(a, 10).getText().toString());
        assertEquals("本月剩余预算 8000 元", value(a, 17).getText().toString());

        // a required field left empty
        a.findViewById(R.id.titlebar_btn_holder).performClick();
        // Pressing save with field 0 empty stops at the first required check with a toast; nothing
        // is sent.
        assertEquals("出差事由为必填字段", ShadowToast.getTextOfLatestToast());

        value(a, 0).setText("客户回访");
        value(a, 2).setText("2");
        value(a, 3).setText("600");
        value(a, 4).setText("450");
        row(a, 6).performClick();
        AlertDialog date = ShadowAlertDialog.getLatestAlertDialog();
        // Accepting the dialog as it opens fills the field with the current date and time, hence
        // the pattern match rather than a fixed value.
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> value(a, 6).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        row(a, 7).performClick();
        // A single-choice field closes its popup on the pick and shows the picked text.
        pick(popupList(R.id.city_list), 1);
        assertEquals("火车", value(a, 7).getText().toString());
        row(a, 8).performClick();
        ListView options = popupList(R.id.city_list);
        // A multi-choice field toggles rows 0 and 2 through their row buttons and applies the
        // choice only on the OK button, joining the picks with commas.
        options.getAdapter().getView(0, null, options).findViewById(R.id.listitem_payment).performClick();
        options.getAdapter().getView(2, null, options).findViewById(R.id.listitem_payment).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popuo_city_ok).performClick();
        assertEquals("交通,餐饮", value(a, 8).getText().toString());
        // Each file row picks the two pictures written by twoPictures(); the final variable lets
        // the lambda read the row number.
        for (final int file : new int[]{11, 18}) {
            row(a, file).performClick();
            idleUntil(() -> "2个文件".equals(value(a, file).getText().toString()));
        }

        // the pickers of other areas, answered as they answer
        Class<?>[] pickers = {CustomerList_Activity.class, OrderList_Activity.class, ProjectList_Activity.class, OrderProductInfo_Activity.class};
        String[][] answers = {{"2", "东方物流"}, {"1", "SO-0001"}, {"5", "新厂房项目"}, {"3", "安装服务"}};
        // Rows 12–15 open the customer, order, project and product pickers with request codes
        // equal to the row numbers; the product picker gets no "lx" extra.
        for (int i = 0; i < pickers.length; i++) {
            row(a, 12 + i).performClick();
            Intent intent = started(a, pickers[i], 12 + i);
            assertEquals(i == 3 ? null : "1", intent.getStringExtra("lx"));
            // Result code 2 with id and name extras is how the pickers answer; the row then shows
            // the name and later saves the id.
            shadowOf(a).receiveResult(intent, 2, picked("id", answers[i][0], "name", answers[i][1]));
        }
        assertEquals("东方物流", value(a, 12).getText().toString());
        row(a, 16).performClick();
        Intent table = started(a, WorkFlowSubTable_Activity.class, 16);
        // Before saving, the form has no flow yet, so the sub-table is opened with flowId "0".
        assertEquals(Arrays.asList("0", "1", "Detail"), Arrays.asList(table.getStringExtra("flowId"), table.getStringExtra("formId"),
                table.getStringExtra("fieldName")));

        a.findViewById(R.id.titlebar_btn_holder).performClick();
        final ShadowActivity shadow = shadowOf(a);
        // Saving first uploads the pictures and then posts the form, so the next-node screen
        // starts only after both finish.
        idleUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent next = started(a, WorkFlowNextNode_Activity.class, 1);
        String flowId = next.getStringExtra("flowId");
        assertEquals(Arrays.asList("1", "1"), Arrays.asList(next.getStringExtra("typeid"), next.getStringExtra("settingid")));
        assertEquals("草稿", status(flowId));
        assertEquals("客户回访", flowValue(flowId, "Reason"));
        // Fields 3 and 4 were 600 and 450, and the stored total is 1050, their sum.
        assertEquals("1050", flowValue(flowId, "Total"));
        assertEquals("交通,餐饮", flowValue(flowId, "Items"));
        assertEquals("2", flowValue(flowId, "Customer"));
        assertEquals("3", flowValue(flowId, "Product"));
        assertEquals("5", flowValue(flowId, "Project"));
        // File fields are stored as server paths joined by '*'; two pictures give two paths.
        String[] bills = flowValue(flowId, "Bills").split("\\*");
        assertEquals(Arrays.asList(2, 2), Arrays.asList(bills.length, flowValue(flowId, "Scene").split("\\*").length));
        // A count of 2 and no more shows the save created exactly one flow for user 1.
        assertEquals(2, server.query("Select Id From WorkFlow_List Where SubmitUser=1").size()); // sent once
        // The interface URL without its "/AppInterface.asmx" part is the site root, so fetching
        // root plus the stored path proves the uploaded picture is served.
        assertTrue(post(server.interfaceUrl().replace("/AppInterface.asmx", "") + bills[1]).length() > 0);
        // The sub-table was opened but not answered, so no Detail value was saved.
        assertEquals(null, flowValue(flowId, "Detail"));

        // back from the next-node screen once it has sent the flow on
        shadow.receiveResult(next, 20, null);
        // Result 20 from the next-node screen means the flow was sent on; the start screen then
        // finishes with result 1 for its caller.
        assertTrue(a.isFinishing());
        assertEquals(1, shadow.getResultCode());
    }
    // ---- J13 ----

    @Test
    public void choosingAnotherProcessReloadsItsFieldsAndDropsThePicksOfTheOldOne() throws Exception {
        loggedIn("zhang", "zh2020");
        twoPictures();
        final WorkFlowStart_Activity a = startForm("1", "差旅报销", null);
        row(a, 11).performClick();
        // A picture picked under the first process, which a switch of process must discard.
        idleUntil(() -> "2个文件".equals(value(a, 11).getText().toString()));

        a.findViewById(R.id.nbgzlfq_lcfa).performClick();
        Intent choose = started(a, NbgzlxzlcActivity.class, 1);
        // The chooser is given the form name and the process ids and names as parallel
        // comma-separated lists.
        assertEquals(Arrays.asList("差旅报销", "1,2", "部门审批,快速报销"), Arrays.asList(choose.getStringExtra("name"),
                choose.getStringExtra("settingIds"), choose.getStringExtra("settingNames")));
        NbgzlxzlcActivity chooser = open(NbgzlxzlcActivity.class, choose);
        ListView list = (ListView) chooser.findViewById(R.id.nbgzlxzlc_listView1);
        assertEquals(Arrays.asList("部门审批", "快速报销"), rows(list, R.id.nbgzlxzlc_listitem_t1));
        pick(list, 1);
        assertTrue(chooser.isFinishing());
        // The chooser answers with result code 10 and the chosen process's id and name, then
        // finishes.
        assertEquals(10, shadowOf(chooser).getResultCode());
        Intent result = shadowOf(chooser).getResultIntent();
        assertEquals(Arrays.asList("2", "快速报销"), Arrays.asList(result.getStringExtra("id"), result.getStringExtra("name")));

        shadowOf(a).receiveResult(choose, 10, result);
        // Process 2 has 18 fields, so the form is rebuilt from scratch; field 10 now starts empty
        // instead of keeping the old value.
        idleUntil(() -> fields(a) == 18);
        assertEquals("快速报销", text(a, R.id.nbgzlfq_lcfa_name));
        assertEquals("", value(a, 10).getText().toString());
        value(a, 0).setText("送样品");
        value(a, 2).setText("80");
        value(a, 5).setText("2026-12-21 09:00");
        a.findViewById(R.id.titlebar_btn_holder).performClick();
        toast("提交成功");
        assertTrue(a.isFinishing());
        // 快速报销 sends the flow on to its only node at once; the photos picked for the old process stay behind
        Object flowId = server.row("Select Max(Id) As id From WorkFlow_List").get("id");
        // The new flow went straight to handler "2" with status 办理中. Bills is empty because the
        // earlier picks were dropped, and Days has no stored row at all.
        assertEquals(Arrays.asList("办理中", "2", "", null), Arrays.asList(status(flowId), handlers(flowId), flowValue(flowId, "Bills"),
                flowValue(flowId, "Days")));
    }

    // ---- J14 ----

    @Test
    public void nextNodeTakesTheChosenBranchAndHandlers() throws Exception {
        String token = loggedIn("zhang", "zh2020");
        // A draft created through the interface with flowId "0"; part 1 of the '|'-separated data
        // is the new flow's id.
        String flowId = send(token, "1", "1", "0", "Reason\t拜访\fTraffic\t100").split("\\|")[1];
        assertEquals("草稿", status(flowId));
        Intent intent = new Intent().putExtra("flowId", flowId).putExtra("typeid", "1").putExtra("settingid", "1");
        final WorkFlowNextNode_Activity a = open(WorkFlowNextNode_Activity.class, intent);
        // The screen loads the first branch and that branch's default handler on its own.
        idleUntil(() -> "王芳".equals(text(a, R.id.nextnode_username)));
        assertEquals("普通报销", text(a, R.id.nextnode_text));

        a.findViewById(R.id.nextnode).performClick();
        ListView branches = popupList(R.id.popupxl_list);
        assertEquals(Arrays.asList("普通报销", "加急报销"), rows(branches, R.id.city_listitem_name));
        pick(branches, 1);
        assertEquals("加急报销", text(a, R.id.nextnode_text));
        // Choosing the other branch reloads the default handler, which now differs.
        idleUntil(() -> "张伟".equals(text(a, R.id.nextnode_username)));
        a.findViewById(R.id.nextnode_user).performClick();
        Intent users = started(a, MytxlActivity.class, 1);
        assertEquals(false, users.getBooleanExtra("ifdx", true));
        // The user picker is single-choice (ifdx false) and limited to users 1 and 2, the branch's
        // allowed handlers.
        assertEquals("1,2", users.getStringExtra("xzry"));
        shadowOf(a).receiveResult(users, 2, picked("name", "王芳", "id2", "2", "photo", ""));
        assertEquals("王芳", text(a, R.id.nextnode_username));

        a.findViewById(R.id.titlebar_btn_holder).performClick();
        toast("提交成功");
        // The screen answers its caller with result 20 after a successful send.
        assertEquals(20, shadowOf(a).getResultCode());
        assertEquals(Arrays.asList("办理中", "2"), Arrays.asList(status(flowId), handlers(flowId)));

        // once sent it may not be sent again; its last node has no branch or handler to choose
        final WorkFlowNextNode_Activity again = open(WorkFlowNextNode_Activity.class, intent);
        // canSubmit is a private field read by reflection; "0" marks a flow already past this
        // step, and the buttons below then only show toasts.
        idleUntil(() -> "0".equals(org.robolectric.util.ReflectionHelpers.getField(again, "canSubmit")));
        again.findViewById(R.id.titlebar_btn_holder).performClick();
        assertEquals("不允许提交", ShadowToast.getTextOfLatestToast());
        again.findViewById(R.id.nextnode_user).performClick();
        assertEquals("您不能选择人员", ShadowToast.getTextOfLatestToast());
        again.findViewById(R.id.nextnode).performClick();
        // A sent flow loads no branches, so opening the branch list is refused as well.
        assertEquals("还未加载到分支", ShadowToast.getTextOfLatestToast());
    }

    // ---- J17 ----

    @Test
    public void detailShowsTheFlowSavesTheHandlersEditsAndCirculates() throws Exception {
        loggedIn("zhang", "zh2020");
        twoPictures();
        // ifsp "1" opens the detail as an approver of flow 1, which makes the save button appear
        // once the form has loaded.
        final WorkFlowInfo_Activity a = open(WorkFlowInfo_Activity.class, new Intent().putExtra("id", "1").putExtra("ifsp", "1"));
        idleUntil(() -> "王芳的差旅报销".equals(text(a, R.id.lblName)));
        assertEquals(Arrays.asList("办理中", "王芳"), Arrays.asList(text(a, R.id.lblStatus), text(a, R.id.lblSubmitUser)));
        idleUntil(() -> a.findViewById(R.id.titlebar_btn_holder).getVisibility() == View.VISIBLE);
        assertEquals(19, fields(a));
        assertEquals(Arrays.asList("东方物流", "SO-0001", "共2行", "未上传文件"), Arrays.asList(value(a, 12).getText().toString(),
                value(a, 13).getText().toString(), value(a, 16).getText().toString(), value(a, 11).getText().toString()));
        // Only fields editable at the current node are enabled: amount 3 is, reason 0 is not.
        assertTrue(value(a, 3).isEnabled());
        assertTrue(!value(a, 0).isEnabled());
        row(a, 12).performClick();
        // The customer detail is opened with a plain start, not for a result; the 0xffff
        // expectation is -1 in the low 16 bits.
        Intent customer = started(a, CustomerView_Activity.class, 0xffff);
        assertEquals(Arrays.asList("2", "客户详情"), Arrays.asList(customer.getStringExtra("id"), customer.getStringExtra("name")));

        // a pull refreshes the rows without piling them up
        final View before = value(a, 3);
        pull(a.findViewById(R.id.pull_view_main));
        // A new view object at index 3 shows the rows were rebuilt; still 19 fields shows they
        // replaced the old ones instead of being added after them.
        idleUntil(() -> value(a, 3) != before);
        assertEquals(19, fields(a));

        value(a, 3).setText("1500");
        row(a, 11).performClick();
        idleUntil(() -> "2个文件".equals(value(a, 11).getText().toString()));
        a.findViewById(R.id.titlebar_btn_holder).performClick();
        final ShadowActivity shadow = shadowOf(a);
        idleUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        // Saving as an approver stores the edits and then opens the approval screen with request
        // code 20.
        Intent approve = started(a, NbgzlxqclnextActivity.class, 20);
        assertEquals("1", approve.getStringExtra("flowId"));
        // Total is stored as 2400 after Traffic became 1500, while Reason keeps its seeded value
        // because it was not editable.
        assertEquals(Arrays.asList("1500", "2400", "参加广州展会"), Arrays.asList(flowValue(1, "Traffic"), flowValue(1, "Total"), flowValue(1, "Reason")));
        assertEquals(2, flowValue(1, "Bills").split("\\*").length);
        // saved again on coming back from the approval screen: the pictures are not uploaded again
        a.findViewById(R.id.titlebar_btn_holder).performClick();
        idleUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        started(a, NbgzlxqclnextActivity.class, 20);
        // Still two paths: the second save reuses the stored paths instead of uploading the
        // pictures again.
        assertEquals(2, flowValue(1, "Bills").split("\\*").length);

        a.findViewById(R.id.copyUser_holder).performClick();
        // The copy picker uses request code 1001, and its answer is saved to WorkFlow_Copy
        // immediately, with a toast.
        Intent users = started(a, MytxlActivity.class, 1001);
        shadow.receiveResult(users, 2, picked("name", "王芳", "id2", "2", "photo", ""));
        toast("保存成功");
        assertEquals("王芳", text(a, R.id.lblCopyUser));
        assertEquals("2", server.row("Select UserId From WorkFlow_Copy Where FlowId=1").get("UserId"));

        a.findViewById(R.id.mb_tab2).performClick();
        assertTrue(a.findViewById(R.id.mb_tab2).isSelected());
        // On the history tab the save button is hidden, and moving the pager back selects the
        // first tab again.
        assertEquals(View.GONE, a.findViewById(R.id.titlebar_btn_holder).getVisibility());
        ((android.support.v4.view.ViewPager) a.findViewById(R.id.mb_viewpager)).setCurrentItem(0);
        assertTrue(a.findViewById(R.id.mb_tab1).isSelected());

        shadow.receiveResult(approve, 20, new Intent());
        assertTrue(a.isFinishing());
        // Result 20 from the approval screen finishes the detail with result 2, which tells the
        // lists to reload.
        assertEquals(2, shadow.getResultCode());
    }

    @Test
    public void historyListsTheDecisionsAndIsRefusedToOutsiders() throws Exception {
        loggedIn("zhang", "zh2020");
        final WorkFlowInfo_Activity a = open(WorkFlowInfo_Activity.class, new Intent().putExtra("id", "2"));
        // Flow 2 is finished, so no save button is shown even though its id opens the same screen.
        idleUntil(() -> "办理成功".equals(text(a, R.id.lblStatus)));
        assertEquals(View.GONE, a.findViewById(R.id.titlebar_btn_holder).getVisibility());
        a.findViewById(R.id.mb_tab2).performClick();
        final ListView history = (ListView) a.findViewById(R.id.Nbgzlxqclitem2_listview);
        // One history row for each decision recorded on flow 2, each naming the handler and the
        // node.
        idleUntil(() -> rows(history, R.id.nbgzldsptem1_name).size() == 2);
        assertEquals(Arrays.asList("张伟(采购审批)", "张伟(仓库确认)"), rows(history, R.id.nbgzldsptem1_name));
        assertEquals(Arrays.asList("同意采购", "暂无审批意见"), rows(history, R.id.nbgzldsptem1_title));
        assertEquals(Arrays.asList("审批通过", "审批通过"), rows(history, R.id.nbgzldsptem1_ok));

        // a flow 张伟 has no part in: no history for him
        server.update("Update WorkFlow_List Set SubmitUser=2 Where Id=3");
        final WorkFlowInfo_Activity other = open(WorkFlowInfo_Activity.class, new Intent().putExtra("id", "3"));
        idleUntil(() -> "办理中".equals(text(other, R.id.lblStatus)));
        other.findViewById(R.id.mb_tab2).performClick();
        assertEquals("您没有权限查看审批历史", ShadowToast.getTextOfLatestToast());
        // nor by swiping to it
        ShadowToast.reset();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) other.findViewById(R.id.mb_viewpager);
        pager.setCurrentItem(1);
        // The pager is forced back to page 0, so a swipe cannot reach the history either.
        assertEquals(0, pager.getCurrentItem());
        assertEquals("您没有权限查看审批历史", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailAndToApproveScreensWorkAfterRecreation() throws Exception {
        loggedIn("zhang", "zh2020");
        Intent intent = new Intent().putExtra("id", "1").putExtra("ifsp", "1").setClassName("com.melviza.xuntusg", WorkFlowInfo_Activity.class.getName());
        ActivityController<WorkFlowInfo_Activity> detail = Robolectric.buildActivity(WorkFlowInfo_Activity.class, intent).setup();
        idleUntil(() -> "王芳的差旅报销".equals(text(detail.get(), R.id.lblName)));
        // recreate() destroys the activity and builds a new instance from the saved state; the new
        // instance must load again and keep working.
        final WorkFlowInfo_Activity a = detail.recreate().get();
        idleUntil(() -> "王芳的差旅报销".equals(text(a, R.id.lblName)) && a.findViewById(R.id.titlebar_btn_holder).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.titlebar_btn_holder).performClick();
        idleUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        started(a, NbgzlxqclnextActivity.class, 20);

        ActivityController<NbgzldspActivity> list = Robolectric.buildActivity(NbgzldspActivity.class).setup();
        // Lists are checked again after recreation so the new fragments, not the destroyed ones,
        // hold the rows and answer the search.
        idleUntil(() -> titles(list.get(), R.id.nbgzldspitem1_listview).size() == 1);
        final NbgzldspActivity b = list.recreate().get();
        idleUntil(() -> "1".equals(text(b, R.id.nbgzldsp_num)) && titles(b, R.id.nbgzldspitem1_listview).size() == 1);
        ((TextView) b.findViewById(R.id.nbgzldsp_ss)).setText("请假");
        b.findViewById(R.id.nbgzldsp_ok).performClick();
        idleUntil(() -> b.findViewById(R.id.nbgzldsp_num).getVisibility() == View.GONE && titles(b, R.id.nbgzldspitem1_listview).isEmpty());
    }

    // ---- J18 ----

    static void approve(final NbgzlxqclnextActivity a, String dialogText) throws Exception {
        // The button appears only after the flow loads; clicking earlier would not open the
        // dialog.
        idleUntil(() -> a.findViewById(R.id.titlebar_btn_holder).getVisibility() == View.VISIBLE);
        // Cleared so toast("审批成功") below waits for this decision's toast, not one left over from
        // an earlier approval.
        ShadowToast.reset();
        a.findViewById(R.id.titlebar_btn_holder).performClick();
        // The dialog text tells a pass (审核并通过) from a reject (驳回), so callers pass the text they
        // expect.
        assertEquals(dialogText, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        toast("审批成功");
        assertEquals(20, shadowOf(a).getResultCode());
    }

    @Test
    public void approvalPassesAlongABranchRejectsBackAndEnds() throws Exception {
        String token = loggedIn("zhang", "zh2020");
        String flowId = send(token, "1", "1", "0", "Reason\t拜访").split("\\|")[1];
        // Sends the draft on to user 2 along the 普通报销 branch through the interface, so the flow
        // waits at user 2.
        post(server.interfaceUrl() + "/SubmitWorkFlow", "token", token, "flowId", flowId, "settingId", "1", "formId", "1",
                "nextUsersId", "2", "nextUsersName", "王芳", "conditionName", "普通报销");
        Intent intent = new Intent().putExtra("flowId", flowId);

        loggedIn("admin", "ad2020");
        final NbgzlxqclnextActivity pass = open(NbgzlxqclnextActivity.class, intent);
        idleUntil(() -> "张伟".equals(text(pass, R.id.nextnode_username)));
        // At a middle node the next-node section (1) shows and the finish section (2) is hidden.
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE, View.VISIBLE), Arrays.asList(pass.findViewById(R.id.nbgzlxqclnext_1).getVisibility(),
                pass.findViewById(R.id.nbgzlxqclnext_2).getVisibility(), pass.findViewById(R.id.nbgzlxqclnext_3).getVisibility()));
        assertEquals("转财务审核", text(pass, R.id.nextnode_text));
        pass.findViewById(R.id.nextnode_user).performClick();
        Intent users = started(pass, MytxlActivity.class, 1);
        assertEquals("1,2", users.getStringExtra("xzry"));
        shadowOf(pass).receiveResult(users, 2, picked("name", "张伟", "id2", "1", "photo", ""));
        ((TextView) pass.findViewById(R.id.nbgzlfqnext_blyj_text)).setText("同意");
        approve(pass, "确定要审核并通过该流程吗？");
        // Passing moves the flow to handler 1 and appends the node to the path, so the path
        // becomes "1,2".
        assertEquals(Arrays.asList("办理中", "1", "1,2"), Arrays.asList(status(flowId), handlers(flowId),
                server.row("Select Path From WorkFlow_List Where Id=?", flowId).get("Path")));
        assertEquals("同意", server.row("Select Suggest From WorkFlow_Process Where FlowId=? And UserId=2", flowId).get("Suggest"));

        // at the last node: finish is offered; 张伟 sends it back to the node before
        loggedIn("zhang", "zh2020");
        final NbgzlxqclnextActivity back = open(NbgzlxqclnextActivity.class, intent);
        // At the last node the finish section shows instead of the next-node section.
        idleUntil(() -> back.findViewById(R.id.nbgzlxqclnext_2).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, back.findViewById(R.id.nbgzlxqclnext_1).getVisibility());
        // Section 3 switches the screen to rejection, and the way is chosen from the bhxx popup.
        back.findViewById(R.id.nbgzlxqclnext_3).performClick();
        back.findViewById(R.id.nbgzlfqnext_bhxx).performClick();
        ListView ways = popupList(R.id.popupxl_list);
        assertEquals(Arrays.asList("驳回并结束该流程", "驳回至上一节点"), rows(ways, R.id.city_listitem_name));
        // Position 1 sends the flow back one node: handler "2" again, and the path shortened to
        // "1".
        pick(ways, 1);
        approve(back, "确定要驳回该流程吗？");
        assertEquals(Arrays.asList("办理中", "2", "1"), Arrays.asList(status(flowId), handlers(flowId),
                server.row("Select Path From WorkFlow_List Where Id=?", flowId).get("Path")));

        // 王芳 rejects it for good: it leaves every to-do list and 张伟 is told
        loggedIn("admin", "ad2020");
        final NbgzlxqclnextActivity end = open(NbgzlxqclnextActivity.class, intent);
        idleUntil(() -> end.findViewById(R.id.titlebar_btn_holder).getVisibility() == View.VISIBLE);
        end.findViewById(R.id.nbgzlxqclnext_3).performClick();
        end.findViewById(R.id.nbgzlfqnext_bhxx).performClick();
        // From the first node there is no node before it, so ending the flow is the only way
        // offered.
        assertEquals(Arrays.asList("驳回并结束该流程"), rows(popupList(R.id.popupxl_list), R.id.city_listitem_name));
        approve(end, "确定要驳回该流程吗？");
        assertEquals(Arrays.asList("被驳回", ""), Arrays.asList(status(flowId), handlers(flowId)));
        // Ending by rejection clears every handler and leaves a message for the submitter, user 1.
        assertEquals("流程被驳回", server.row("Select Title From Message_List Where UserId=1 Order By Id Desc Fetch First 1 Rows Only").get("Title"));
    }

    @Test
    public void finishingTheLastNodeEndsTheFlowAndAStaleDecisionFails() throws Exception {
        loggedIn("zhang", "zh2020");
        Intent intent = new Intent().putExtra("flowId", "1");
        final NbgzlxqclnextActivity first = open(NbgzlxqclnextActivity.class, intent);
        // Two screens load flow 1 in the same state; the first one's decision makes the second
        // one's decision stale.
        final NbgzlxqclnextActivity second = open(NbgzlxqclnextActivity.class, intent);
        idleUntil(() -> second.findViewById(R.id.titlebar_btn_holder).getVisibility() == View.VISIBLE);
        approve(first, "确定要审核并通过该流程吗？");
        // Flow 1 was at its last node, so passing finishes it and no handler remains.
        assertEquals(Arrays.asList("办理成功", ""), Arrays.asList(status(1), handlers(1)));
        second.findViewById(R.id.titlebar_btn_holder).performClick();
        confirm();
        // The stale screen still shows the dialog, but the server refuses the decision.
        toast("审批失败");
    }
    // ---- J15 ----

    static List<String> titles(Activity a, int list) {
        // Titles come from the rows' nbgzldsptem1_title views, formatted as "form - flow name".
        return rows((ListView) a.findViewById(list), R.id.nbgzldsptem1_title);
    }

    @Test
    public void flowListsShowWaitingSentAndArchivedFlowsWithSearch() throws Exception {
        loggedIn("zhang", "zh2020");
        String[] names = {"待我审批", "我发起的", "流程归档"};
        String[] rows = {"差旅报销 - 王芳的差旅报销", "请假申请 - 张伟的请假申请", "采购申请 - 王芳的采购申请"};
        String[] badges = {"办理中", "办理中", "办理成功"};
        for (int i = 0; i < 3; i++) {
            // Types 1, 2 and 3 are to-approve, sent and archived; with the seeded flows each list
            // shows exactly one row.
            final NbgzlcswdActivity a = open(NbgzlcswdActivity.class, new Intent().putExtra("type", String.valueOf(i + 1)));
            final int n = i;
            idleUntil(() -> titles(a, R.id.nbgzlwfqd_listview).equals(Arrays.asList(rows[n])));
            assertEquals(names[i], text(a, R.id.nbtitlebar_title));
            assertEquals(Arrays.asList(badges[i]), rows((ListView) a.findViewById(R.id.nbgzlwfqd_listview), R.id.nbgzldsptem1_ok));
        }

        final NbgzlcswdActivity a = open(NbgzlcswdActivity.class, new Intent().putExtra("type", "1"));
        final ListView list = (ListView) a.findViewById(R.id.nbgzlwfqd_listview);
        ((TextView) a.findViewById(R.id.nbgzldsp_ss)).setText("请假");
        a.findViewById(R.id.nbgzldsp_ok).performClick();
        // The search filters on the server; no waiting flow contains "请假", and "差旅" matches flow
        // 1.
        idleUntil(() -> titles(a, R.id.nbgzlwfqd_listview).isEmpty());
        ((TextView) a.findViewById(R.id.nbgzldsp_ss)).setText("差旅");
        a.findViewById(R.id.nbgzldsp_ok).performClick();
        idleUntil(() -> titles(a, R.id.nbgzlwfqd_listview).size() == 1);
        // Position 1 is the only flow row, the list counting its header view as position 0.
        list.performItemClick(null, 1, 0);
        Intent detail = started(a, WorkFlowInfo_Activity.class, 1);
        assertEquals(Arrays.asList("1", "1"), Arrays.asList(detail.getStringExtra("id"), detail.getStringExtra("ifsp")));
        // approved there: back on the list, the flow is gone
        server.update("Update WorkFlow_List Set Status='办理成功' Where Id=1");
        // Result 2 makes the list load again, and the flow handled meanwhile disappears from it.
        shadowOf(a).receiveResult(detail, 2, new Intent());
        idleUntil(() -> titles(a, R.id.nbgzlwfqd_listview).isEmpty());

        // the administrator's archive holds every finished flow
        loggedIn("admin", "ad2020");
        final NbgzlcswdActivity archive = open(NbgzlcswdActivity.class, new Intent().putExtra("type", "3"));
        // The administrator's archive shows both finished flows, not only those the administrator
        // took part in.
        idleUntil(() -> titles(archive, R.id.nbgzlwfqd_listview).size() == 2);
    }

    // ---- J16 ----

    @Test
    public void toApproveScreenShowsPendingAndHandledTabsWithBadgeAndSearch() throws Exception {
        loggedIn("zhang", "zh2020");
        final NbgzldspActivity a = Robolectric.buildActivity(NbgzldspActivity.class).setup().get();
        // The first tab lists flows waiting for the user, the second those the user already
        // handled; both fill through their own requests.
        idleUntil(() -> titles(a, R.id.nbgzldspitem1_listview).size() == 1 && titles(a, R.id.nbgzldspitem2_listview).size() == 1);
        assertEquals(Arrays.asList("差旅报销 - 王芳的差旅报销"), titles(a, R.id.nbgzldspitem1_listview));
        assertEquals(Arrays.asList("采购申请 - 王芳的采购申请"), titles(a, R.id.nbgzldspitem2_listview));
        assertEquals("1", text(a, R.id.nbgzldsp_num));

        ((TextView) a.findViewById(R.id.nbgzldsp_ss)).setText("请假");
        a.findViewById(R.id.nbgzldsp_ok).performClick();
        // The badge counts the pending rows found by the search, and with none it is hidden with
        // GONE.
        idleUntil(() -> a.findViewById(R.id.nbgzldsp_num).getVisibility() == View.GONE);
        assertTrue(titles(a, R.id.nbgzldspitem1_listview).isEmpty());
        // The search leaves the handled tab as it was.
        assertEquals(1, titles(a, R.id.nbgzldspitem2_listview).size());
        ((TextView) a.findViewById(R.id.nbgzldsp_ss)).setText("");
        a.findViewById(R.id.nbgzldsp_ok).performClick();
        idleUntil(() -> titles(a, R.id.nbgzldspitem1_listview).size() == 1);
        ((ListView) a.findViewById(R.id.nbgzldspitem1_listview)).performItemClick(null, 1, 0);
        Intent detail = started(a, WorkFlowInfo_Activity.class, 1);
        assertEquals(Arrays.asList("1", "1"), Arrays.asList(detail.getStringExtra("id"), detail.getStringExtra("ifsp")));
        server.update("Update WorkFlow_List Set Status='办理成功' Where Id=1");
        // Finishing flow 1 and recording a decision by user 1 on it moves the flow from the
        // pending tab to the handled one.
        server.update("Insert Into WorkFlow_Process(FlowId, UserId, StepId, ActionNode, Result) Values(1, 1, 2, '财务审核', 1)");
        shadowOf(a).receiveResult(detail, 2, new Intent());
        idleUntil(() -> titles(a, R.id.nbgzldspitem1_listview).isEmpty() && titles(a, R.id.nbgzldspitem2_listview).size() == 2);
    }

    @Test
    public void toApproveTabsSayThereAreNoMoreRowsAfterTheScreenIsGone() throws Exception {
        loggedIn("zhang", "zh2020");
        ActivityController<NbgzldspActivity> c = Robolectric.buildActivity(NbgzldspActivity.class).setup();
        final NbgzldspActivity a = c.get();
        idleUntil(() -> titles(a, R.id.nbgzldspitem1_listview).size() == 1 && titles(a, R.id.nbgzldspitem2_listview).size() == 1);
        ShadowToast.reset();
        // Each tab fragment implements the list's load-more listener, so the call starts one
        // request per tab.
        for (android.support.v4.app.Fragment tab : a.getSupportFragmentManager().getFragments()) {
            ((util.listview.XListView.IXListViewListener) tab).onLoadMore();
        }
        c.pause().stop().destroy();
        // The two requests still answer after the screen is destroyed, each with a toast, so the
        // count reaches 2 without a crash.
        idleUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(app.getString(R.string.jiaztext), ShadowToast.getTextOfLatestToast());
    }

    // ---- J19, J20 ----

    @Test
    public void subTableListsItsRowsAndShowsOne() throws Exception {
        loggedIn("zhang", "zh2020");
        // canEdit "0" opens the sub-table read-only; flow 1's Detail field has two seeded rows.
        final WorkFlowSubTable_Activity a = open(WorkFlowSubTable_Activity.class, new Intent().putExtra("flowId", "1").putExtra("formId", "0")
                .putExtra("fieldName", "Detail").putExtra("canEdit", "0"));
        final ListView list = (ListView) a.findViewById(R.id.subtable_list);
        idleUntil(() -> rows(list, R.id.lblIndex).size() == 2);
        assertEquals(Arrays.asList("1", "2"), rows(list, R.id.lblIndex));
        assertEquals("日期：2026-11-02 08:30  项目：机票  金额：1200", rows(list, R.id.lblContent).get(0));
        // asking for more rows starts after the ones shown: there are none
        a.onLoadMore();
        toast(app.getString(R.string.jiaztext));
        assertEquals(2, rows(list, R.id.lblIndex).size());

        // Position 2 is the second row, after the header view, and opens row id "2".
        list.performItemClick(null, 2, 0);
        Intent one = started(a, SubTableView_Activity.class, 1);
        assertEquals(Arrays.asList("2", "0", "1", "Detail"), Arrays.asList(one.getStringExtra("id"), one.getStringExtra("formId"),
                one.getStringExtra("flowId"), one.getStringExtra("fieldName")));
        final SubTableView_Activity view = open(SubTableView_Activity.class, one);
        idleUntil(() -> texts(view.findViewById(R.id.CustomFields)).contains("酒店"));
        // The row view lists each field's label and then its value, in depth-first order; the
        // empty file field reads 未上传文件.
        assertEquals(Arrays.asList("日期", "2026-11-04 12:00", "项目", "酒店", "金额", "900", "票据", "未上传文件"), texts(view.findViewById(R.id.CustomFields)));

        // a full page of 20 rows leaves load-more on, which brings the 21st
        for (int i = 0; i < 19; i++) {
            // Nineteen more rows make 21, one more than a full page of 20.
            server.update("Insert Into WorkFlow_SubRow(FlowId, FieldName) Values(1, 'Detail')");
        }
        a.onRefresh();
        idleUntil(() -> rows(list, R.id.lblIndex).size() == 20);
        // mLoadEnable is a private field of the list read by reflection; a full page leaves it on
        // so that one more load fetches row 21.
        assertTrue((Boolean) org.robolectric.util.ReflectionHelpers.getField(list, "mLoadEnable"));
        a.onLoadMore();
        idleUntil(() -> rows(list, R.id.lblIndex).size() == 21);
    }

    // ---- a returned form sent again, as CustomerInfo_Activity and ProjectViewTab_Push open it (id, name, flowId) ----

    @Test
    public void returnedFormIsFilledInAgainWithItsValuesAndResent() throws Exception {
        String token = loggedIn("zhang", "zh2020");
        // The draft carries a Scene path and Product and Customer ids, which the reopened form
        // must show and keep.
        String flowId = send(token, "1", "1", "0", "Reason\t回访\fScene\t/Upload/old.jpg\fProduct\t2\fCustomer\t2").split("\\|")[1];
        post(server.interfaceUrl() + "/SubmitWorkFlow", "token", token, "flowId", flowId, "settingId", "1", "formId", "1",
                "nextUsersId", "2", "nextUsersName", "王芳", "conditionName", "普通报销");
        String admin = loggedIn("admin", "ad2020");
        // The administrator rejects with result "0" and rejectWay "1", which ends the flow as 被驳回
        // so its submitter can send it again.
        post(server.interfaceUrl() + "/AuditWorkFlow", "token", admin, "flowId", flowId, "result", "0", "suggest", "请补充票据", "rejectWay", "1",
                "nextUsersId", "", "nextUsersName", "", "currentNode", "1", "conditionId", "");
        assertEquals("被驳回", status(flowId));

        loggedIn("zhang", "zh2020");
        twoPictures();
        final WorkFlowStart_Activity a = startForm("1", "差旅报销", flowId);
        // The reopened form takes its name from the saved flow, "测试流程" as sent above, not from the
        // form's default.
        assertEquals("测试流程", text(a, R.id.nbgzlfq_lcmc));
        assertEquals(Arrays.asList("回访", "东方物流", "伺服电机 S20"), Arrays.asList(value(a, 0).getText().toString(),
                value(a, 12).getText().toString(), value(a, 15).getText().toString()));
        value(a, 2).setText("1");
        value(a, 3).setText("50");
        value(a, 6).setText("2026-12-22 10:00");
        row(a, 11).performClick();
        idleUntil(() -> "2个文件".equals(value(a, 11).getText().toString()));
        a.findViewById(R.id.titlebar_btn_holder).performClick();
        // The save button is made unclickable while the upload runs, so a second tap cannot send
        // the form twice.
        assertTrue(!a.findViewById(R.id.titlebar_btn_holder).isClickable());// while the pictures upload
        final ShadowActivity shadow = shadowOf(a);
        idleUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        assertEquals(flowId, started(a, WorkFlowNextNode_Activity.class, 1).getStringExtra("flowId"));
        // The saved flow keeps its id, and the untouched Scene keeps its old path, while the new
        // Bills pictures are uploaded.
        assertEquals(Arrays.asList("草稿", "2", "2", "/Upload/old.jpg", "50"), Arrays.asList(status(flowId), flowValue(flowId, "Product"),
                flowValue(flowId, "Customer"), flowValue(flowId, "Scene"), flowValue(flowId, "Total")));
        assertEquals(2, flowValue(flowId, "Bills").split("\\*").length);
        // sent again on coming back from the next screen: the pictures are not uploaded again
        a.findViewById(R.id.titlebar_btn_holder).performClick();
        idleUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        started(a, WorkFlowNextNode_Activity.class, 1);
        // The second send reuses the uploaded paths, so there are still only two.
        assertEquals(2, flowValue(flowId, "Bills").split("\\*").length);
    }

    // ---- what StartSmartForm2 answers: sent on, sent too often, blocked ----

    static void fillLeave(final WorkFlowStart_Activity a, String reason) {
        row(a, 0).performClick();
        // Picks option 2 of the kind popup; the server stores it as the Kind value "年假".
        pick(popupList(R.id.city_list), 2);
        value(a, 1).setText("2026-12-28 09:00");
        value(a, 2).setText("3");
        value(a, 3).setText(reason);
        // The leave form's default process sends the flow on at once, so no next-node screen
        // opens.
        a.findViewById(R.id.titlebar_btn_holder).performClick();
    }

    @Test
    public void leaveFormIsSentOnAtOnceButNotTwiceInARowNorWithoutAHandler() throws Exception {
        loggedIn("zhang", "zh2020");
        // a form the server does not know: nothing loads, so there is no process to choose
        WorkFlowStart_Activity early = open(WorkFlowStart_Activity.class, new Intent().putExtra("id", "9").putExtra("name", "请假申请"));
        // Confirms the server has no form 9, so the screen can never load a process to choose.
        idleUntil(() -> server.query("Select Id From WorkFlow_Form Where Id=9").isEmpty());
        early.findViewById(R.id.nbgzlfq_lcfa).performClick();
        assertEquals("还未加载到数据", ShadowToast.getTextOfLatestToast());

        WorkFlowStart_Activity a = startForm("2", "请假申请", null);
        assertEquals("主管审批", text(a, R.id.nbgzlfq_lcfa_name));
        fillLeave(a, "探亲");
        toast("提交成功");
        assertTrue(a.isFinishing());
        assertEquals(1, shadowOf(a).getResultCode());
        Object flowId = server.row("Select Max(Id) As id From WorkFlow_List").get("id");
        // Sent at once to handler "2", with the kind stored as picked.
        assertEquals(Arrays.asList("办理中", "2", "年假"), Arrays.asList(status(flowId), handlers(flowId), flowValue(flowId, "Kind")));

        fillLeave(startForm("2", "请假申请", null), "探亲");
        // The same form sent again right away is refused by the server with a rate-limit toast.
        toast("提交过于频繁，请稍候重试！");

        final WorkFlowStart_Activity c = startForm("2", "请假申请", null);
        c.findViewById(R.id.nbgzlfq_lcfa).performClick();
        // Process 4 has four fields, and its node has no handler the server can resolve.
        shadowOf(c).receiveResult(started(c, NbgzlxzlcActivity.class, 1), 10, picked("id", "4", "name", "人事审批"));
        idleUntil(() -> fields(c) == 4);
        fillLeave(c, "看病");
        toast("您提交的流程无法转到正确的办理人，该流程表单已提交到阻塞流程中，您可以通知系统管理员修复该问题！");
        // The server still stores that flow, with status 阻塞, and the screen shows the long toast
        // above.
        assertEquals("阻塞", status(server.row("Select Max(Id) As id From WorkFlow_List").get("id")));
    }
}
