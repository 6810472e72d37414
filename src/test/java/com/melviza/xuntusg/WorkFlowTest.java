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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melviza.xuntusg.Index.Customer.CustomerList_Activity;
import com.melviza.xuntusg.Index.Order.OrderList_Activity;
import com.melviza.xuntusg.Index.Order.OrderProductInfo_Activity;
import com.melviza.xuntusg.Index.Project.ProjectList_Activity;
import com.melviza.xuntusg.Index.WorkFlow.NbgzlcswdActivity;
import com.melviza.xuntusg.Index.WorkFlow.NbgzldspActivity;
import com.melviza.xuntusg.Index.WorkFlow.NbgzlxzlcActivity;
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

    // ---- helpers: the generated field rows, popups, lists, results ----

    /** The clickable row of field i of a generated form. */
    static ViewGroup row(Activity a, int i) {
        ViewGroup outer = (ViewGroup) ((ViewGroup) a.findViewById(R.id.CustomFields)).getChildAt(i);
        return (ViewGroup) ((ViewGroup) outer.getChildAt(0)).getChildAt(1);
    }

    static TextView value(Activity a, int i) {
        return (TextView) row(a, i).getChildAt(1);
    }

    static int fields(Activity a) {
        return ((ViewGroup) a.findViewById(R.id.CustomFields)).getChildCount();
    }

    static ListView popupList(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return (ListView) popup.getContentView().findViewById(id);
    }

    static void pick(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    /** The texts of one view id in every row of a list (headers and footers left out). */
    static List<String> rows(AdapterView<?> list, int id) {
        List<String> texts = new ArrayList<String>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView t = (TextView) adapter.getView(i, null, list).findViewById(id);
            if (t != null) {
                texts.add(t.getText().toString());
            }
        }
        return texts;
    }

    static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static void toast(final String text) throws Exception {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static Intent picked(String... pairs) {
        Intent data = new Intent();
        for (int i = 0; i < pairs.length; i += 2) {
            data.putExtra(pairs[i], pairs[i + 1]);
        }
        return data;
    }

    /** Asserts the screen the activity started last (for a result) and answers it. */
    static Intent started(Activity a, Class<?> screen, int requestCode) {
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        assertEquals(requestCode, next.requestCode & 0xffff);
        return next.intent;
    }

    String flowValue(Object flowId, String name) throws Exception {
        Map<String, Object> row = server.row("Select FieldValue From WorkFlow_Value Where FlowId=? And RowId=0 And Name=?", flowId, name);
        return row == null ? null : (String) row.get("FieldValue");
    }

    String status(Object flowId) throws Exception {
        return (String) server.row("Select Status From WorkFlow_List Where Id=?", flowId).get("Status");
    }

    String handlers(Object flowId) throws Exception {
        List<String> ids = new ArrayList<String>();
        for (Map<String, Object> r : server.query("Select UserId From WorkFlow_Node Where FlowId=? Order By UserId", flowId)) {
            ids.add((String) r.get("UserId"));
        }
        return String.join(",", ids);
    }

    /** Two pictures in the device's pictures folder, which the gallery stand-in offers. */
    static void twoPictures() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
    }

    static WorkFlowStart_Activity startForm(String formId, String name, String flowId) throws Exception {
        Intent intent = new Intent().putExtra("id", formId).putExtra("name", name);
        if (flowId != null) {
            intent.putExtra("flowId", flowId);
        }
        final WorkFlowStart_Activity a = Robolectric.buildActivity(WorkFlowStart_Activity.class, intent.setClassName("com.melviza.xuntusg",
                WorkFlowStart_Activity.class.getName())).setup().get();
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
        idleUntil(() -> grid.getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("差旅报销", "请假申请", "采购申请"), rows(grid, R.id.crm_grid_item_text));
        idleUntil(() -> centre.findViewById(R.id.gzl_dsp_num).getVisibility() == View.VISIBLE);
        assertEquals("1", text(centre, R.id.gzl_dsp_num));

        grid.performItemClick(null, 1, 0);
        Intent start = shadowOf(centre).getNextStartedActivity();
        assertEquals(WorkFlowStart_Activity.class.getName(), start.getComponent().getClassName());
        assertEquals("2", start.getStringExtra("id"));
        assertEquals("请假申请", start.getStringExtra("name"));
        int[] buttons = {R.id.gzl_wfqd, R.id.gzl_dwsp, R.id.gzl_cswd};
        Class<?>[] screens = {NbgzlcswdActivity.class, NbgzldspActivity.class, NbgzlcswdActivity.class};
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
        assertEquals(19, fields(a));
        assertEquals("销售部", value(a, 9).getText().toString());
        assertEquals("单笔超过5000元需总经理审批", value(a, 10).getText().toString());
        assertEquals("本月剩余预算 8000 元", value(a, 17).getText().toString());

        // a required field left empty
        a.findViewById(R.id.titlebar_btn_holder).performClick();
        assertEquals("出差事由为必填字段", ShadowToast.getTextOfLatestToast());

        value(a, 0).setText("客户回访");
        value(a, 2).setText("2");
        value(a, 3).setText("600");
        value(a, 4).setText("450");
        row(a, 6).performClick();
        AlertDialog date = ShadowAlertDialog.getLatestAlertDialog();
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> value(a, 6).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        row(a, 7).performClick();
        pick(popupList(R.id.city_list), 1);
        assertEquals("火车", value(a, 7).getText().toString());
        row(a, 8).performClick();
        ListView options = popupList(R.id.city_list);
        options.getAdapter().getView(0, null, options).findViewById(R.id.listitem_payment).performClick();
        options.getAdapter().getView(2, null, options).findViewById(R.id.listitem_payment).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popuo_city_ok).performClick();
        assertEquals("交通,餐饮", value(a, 8).getText().toString());
        row(a, 11).performClick();
        idleUntil(() -> "2个文件".equals(value(a, 11).getText().toString()));

        // the pickers of other areas, answered as they answer
        Class<?>[] pickers = {CustomerList_Activity.class, OrderList_Activity.class, ProjectList_Activity.class, OrderProductInfo_Activity.class};
        String[][] answers = {{"2", "东方物流"}, {"1", "SO-0001"}, {"5", "新厂房项目"}, {"3", "安装服务"}};
        for (int i = 0; i < pickers.length; i++) {
            row(a, 12 + i).performClick();
            Intent intent = started(a, pickers[i], 12 + i);
            assertEquals(i == 3 ? null : "1", intent.getStringExtra("lx"));
            shadowOf(a).receiveResult(intent, 2, picked("id", answers[i][0], "name", answers[i][1]));
        }
        assertEquals("东方物流", value(a, 12).getText().toString());
        row(a, 16).performClick();
        Intent table = started(a, WorkFlowSubTable_Activity.class, 16);
        assertEquals(Arrays.asList("0", "1", "Detail"), Arrays.asList(table.getStringExtra("flowId"), table.getStringExtra("formId"),
                table.getStringExtra("fieldName")));

        a.findViewById(R.id.titlebar_btn_holder).performClick();
        final ShadowActivity shadow = shadowOf(a);
        idleUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent next = started(a, WorkFlowNextNode_Activity.class, 1);
        String flowId = next.getStringExtra("flowId");
        assertEquals(Arrays.asList("1", "1"), Arrays.asList(next.getStringExtra("typeid"), next.getStringExtra("settingid")));
        assertEquals("草稿", status(flowId));
        assertEquals("客户回访", flowValue(flowId, "Reason"));
        assertEquals("1050", flowValue(flowId, "Total"));
        assertEquals("交通,餐饮", flowValue(flowId, "Items"));
        assertEquals("2", flowValue(flowId, "Customer"));
        assertEquals("3", flowValue(flowId, "Product"));
        assertEquals("5", flowValue(flowId, "Project"));
        String[] bills = flowValue(flowId, "Bills").split("\\*");
        assertEquals(2, bills.length);
        assertTrue(post(server.interfaceUrl().replace("/AppInterface.asmx", "") + bills[1]).length() > 0);
        assertEquals(null, flowValue(flowId, "Detail"));

        // back from the next-node screen once it has sent the flow on
        shadow.receiveResult(next, 20, null);
        assertTrue(a.isFinishing());
        assertEquals(1, shadow.getResultCode());
    }
}
