package com.melviza.xuntusg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melviza.xuntusg.Index.Customer.CustomerLabel_Activity;
import com.melviza.xuntusg.Index.Customer.CustomerList_Activity;
import com.melviza.xuntusg.Index.Project.ProjectInfo_Activity;
import com.melviza.xuntusg.Index.Project.ProjectList_Activity;
import com.melviza.xuntusg.Index.Project.ProjectView_Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Projects: the list, the project screen with its four tabs, the form, competitors and the knowledge base.
 */
public class ProjectTest extends AppTest {

    private static <T extends Activity> T start(Class<T> screen, String... extras) {
        Intent intent = new Intent();
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The texts of one view id in every row of a list (headers and footers have none). */
    private static List<String> rows(ListView list, int id) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView t = row == null ? null : (TextView) row.findViewById(id);
            if (t != null) {
                texts.add(t.getText().toString());
            }
        }
        return texts;
    }

    private static void tapRow(ListView list, int index) {
        list.performItemClick(null, index + 1, 0);
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void toast(String text) throws Exception {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private PopupWindow popup() {
        return shadowOf((android.app.Application) app).getLatestPopupWindow();
    }

    /** Taps the stage row until the stages have come and picks one from the popup. */
    private void pickStage(final Activity form, int index) throws Exception {
        idleUntil(() -> {
            form.findViewById(R.id.tdStage).performClick();
            return popup() != null && popup().isShowing();
        });
        ((ListView) popup().getContentView().findViewById(R.id.city_list)).performItemClick(null, index, 0);
        assertTrue(!popup().isShowing());
    }

    private static void set(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    private String value(String sql, Object... args) throws Exception {
        Map<String, Object> row = server.row(sql, args);
        return row == null ? null : (String) row.values().iterator().next();
    }

    @Test
    public void listOpensAProjectAndOffersANewOne() throws Exception {
        loggedIn("zhang", "zh2020");
        ProjectList_Activity list = start(ProjectList_Activity.class);
        final ListView rows = (ListView) list.findViewById(R.id.project_xListView);
        idleUntil(() -> rows(rows, R.id.project_name).size() == 3);
        assertEquals("[东方物流运输监控, 华南机电产线升级, 东方物流仓储自动化]", rows(rows, R.id.project_name).toString());
        assertEquals("跟进中 - 需求分析", rows(rows, R.id.project_stage).get(2));

        tapRow(rows, 1);
        Intent view = shadowOf(list).getNextStartedActivity();
        assertEquals(ProjectView_Activity.class.getName(), view.getComponent().getClassName());
        assertEquals("2", view.getStringExtra("id"));

        list.findViewById(R.id.titlebar_more_holder).performClick();
        Intent form = shadowOf(list).getNextStartedActivity();
        assertEquals(ProjectInfo_Activity.class.getName(), form.getComponent().getClassName());
        assertNull(form.getStringExtra("id"));
        server.update("Insert Into Project_List(AppId, CustomerId, Owner, Name) Values(1, 1, 1, '新项目')");
        shadowOf(list).receiveResult(form, 2, new Intent());
        idleUntil(() -> rows(rows, R.id.project_name).size() == 4);
    }

    @Test
    public void filterNarrowsTheListAndPickModeReturnsTheProject() throws Exception {
        loggedIn("zhang", "zh2020");
        ProjectList_Activity list = start(ProjectList_Activity.class, "filter", "CustomerId=2", "CustomerName", "东方物流");
        assertEquals("东方物流", text(list, R.id.nbtitlebar_title));
        final ListView rows = (ListView) list.findViewById(R.id.project_xListView);
        idleUntil(() -> rows(rows, R.id.project_name).size() == 2);
        // the sales assistant's "closing within a month" filter
        list = start(ProjectList_Activity.class, "filter",
                "UserId=1 And EstimateDate>getdate() And CONVERT(varchar(10),EstimateDate,20)<='2099-12-31' ");
        final ListView mine = (ListView) list.findViewById(R.id.project_xListView);
        idleUntil(() -> rows(mine, R.id.project_name).size() == 2);

        ProjectList_Activity pick = start(ProjectList_Activity.class, "lx", "1");
        assertEquals(View.GONE, pick.findViewById(R.id.titlebar_more_holder).getVisibility());
        final ListView all = (ListView) pick.findViewById(R.id.project_xListView);
        idleUntil(() -> rows(all, R.id.project_name).size() == 3);
        tapRow(all, 0);
        assertTrue(pick.isFinishing());
        assertEquals(2, shadowOf(pick).getResultCode());
        assertEquals("3", shadowOf(pick).getResultIntent().getStringExtra("id"));
        assertEquals("东方物流运输监控", shadowOf(pick).getResultIntent().getStringExtra("name"));
    }

    @Test
    public void newProjectIsCheckedThenSaved() throws Exception {
        loggedIn("zhang", "zh2020");
        final ProjectInfo_Activity form = start(ProjectInfo_Activity.class);
        assertEquals("新增销售机会", text(form, R.id.nbtitlebar_title));
        View save = form.findViewById(R.id.titlebar_btn_holder);
        save.performClick();
        toast("请填写销售机会名称");
        set(form, R.id.txtName, "北辰科技机房改造");
        save.performClick();
        toast("请选择客户");

        form.findViewById(R.id.tdCustomer).performClick();
        Intent customers = shadowOf(form).getNextStartedActivity();
        assertEquals(CustomerList_Activity.class.getName(), customers.getComponent().getClassName());
        assertEquals("1", customers.getStringExtra("lx"));
        shadowOf(form).receiveResult(customers, 2, new Intent().putExtra("id", "3").putExtra("name", "北辰科技"));
        assertEquals("北辰科技", text(form, R.id.txtCustomer));
        save.performClick();
        toast("请选择销售阶段");

        pickStage(form, 2);
        assertEquals("方案报价", text(form, R.id.txtStage));

        form.findViewById(R.id.tdLabel).performClick();
        Intent labels = shadowOf(form).getNextStartedActivity();
        assertEquals(CustomerLabel_Activity.class.getName(), labels.getComponent().getClassName());
        assertEquals("Project", labels.getStringExtra("type"));
        assertEquals("", labels.getStringExtra("label"));
        shadowOf(form).receiveResult(labels, 2, new Intent().putExtra("name", "重点项目,年内签约"));
        assertEquals("重点项目|年内签约", text(form, R.id.txtLabel));

        form.findViewById(R.id.tdEstimateDate).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> text(form, R.id.txtEstimateDate).length() == 10);
        set(form, R.id.txtEstimatePrice, "36000");
        save.performClick();
        idleUntil(form::isFinishing);
        assertEquals(2, shadowOf(form).getResultCode());
        Map<String, Object> row = server.row("Select * From Project_List Where Name='北辰科技机房改造'");
        assertEquals("1", row.get("Owner"));
        assertEquals("3", row.get("CustomerId"));
        assertEquals("3", row.get("Stage"));
        assertEquals("36000", row.get("EstimatePrice"));
        assertEquals("重点项目,年内签约", row.get("Label"));
        assertEquals(text(form, R.id.txtEstimateDate), row.get("EstimateDate"));
    }

    @Test
    public void editingMovesTheStageAndWritesTheHistory() throws Exception {
        loggedIn("zhang", "zh2020");
        final ProjectInfo_Activity form = start(ProjectInfo_Activity.class, "id", "2");
        assertEquals("编辑销售机会", text(form, R.id.nbtitlebar_title));
        idleUntil(() -> "华南机电产线升级".equals(text(form, R.id.txtName)));
        assertEquals("华南机电有限公司", text(form, R.id.txtCustomer));
        assertEquals("初步接洽", text(form, R.id.txtStage));
        assertEquals("约技术交流", text(form, R.id.txtWorkText));
        pickStage(form, 1);
        set(form, R.id.txtName, "华南机电产线升级二期");
        form.findViewById(R.id.titlebar_btn_holder).performClick();
        idleUntil(form::isFinishing);
        toast("修改成功");
        assertEquals("华南机电产线升级二期", value("Select Name From Project_List Where Id=2"));
        assertEquals("2", value("Select Stage From Project_List Where Id=2"));
        assertEquals("1", value("Select OldStage From Project_StageHistory Where ProjectId=2 And NewStage=2 And UserId=1"));
    }
}
