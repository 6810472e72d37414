/*
 * Robolectric tests drive the project screens of the app against the CrmServer held in `server`,
 * and check both what the screens show and the rows left in the server's tables. Each test logs
 * in, starts an activity, and waits with idleUntil for the asynchronous replies before it taps and
 * asserts. The helpers read list rows through the adapter and skip the header by shifting
 * positions by one. They wait for toasts and started intents, and they find tab views through the
 * fragment manager because the tabs reuse view ids. Screens a test opens are never run; the test
 * writes their effect into the server with update and hands the caller a result with
 * receiveResult. Some tests take the server's private call map by reflection and replace single
 * calls to return altered or broken replies.
 */
package com.melviza.xuntusg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.melviza.xuntusg.Index.Customer.CustomerLabel_Activity;
import com.melviza.xuntusg.Index.Customer.CustomerList_Activity;
import com.melviza.xuntusg.Index.Project.ProjectInfo_Activity;
import com.melviza.xuntusg.Index.Project.ProjectList_Activity;
import com.melviza.xuntusg.Index.Project.ProjectView_Activity;
import com.melviza.xuntusg.Index.Project.ProjectViewTab_Push;
import com.melviza.xuntusg.Index.Project.ProjectViewTab_Product;
import com.melviza.xuntusg.Index.Project.ProjectViewTab_Compete;
import com.melviza.xuntusg.Index.Project.ProjectViewTab_Info;
import com.melviza.xuntusg.Index.Project.ProjectProductInfo_Activity;
import com.melviza.xuntusg.Index.Project.ProjectCompeteInfo_Activity;
import com.melviza.xuntusg.Index.DocumentKB.Document_Activity;

import crmserver.CrmServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Projects: the list, the project screen with its four tabs, the form, competitors and the knowledge base.
 */
public class ProjectTest extends AppTest {

    /** The texts of one view id in every row of a list (headers and footers have none). */
    private static List<String> rows(ListView list, int id) {
        List<String> texts = new ArrayList<String>();
        // Every adapter position is built anew with a null convertView, so the texts follow the
        // adapter's current data rather than what happens to be laid out on screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // A position whose view lacks the id, such as the list header, adds nothing, so the
            // returned list only counts data rows.
            TextView t = row == null ? null : (TextView) row.findViewById(id);
            if (t != null) {
                texts.add(t.getText().toString());
            }
        }
        return texts;
    }

    private static void tapRow(ListView list, int index) {
        // Position index + 1 steps over the header that occupies position 0, so index 0 is the
        // first data row, matching the indexes of rows(); the view is passed as null and the id as
        // 0.
        list.performItemClick(null, index + 1, 0);
    }

    private void toast(String text) throws Exception {
        // Only the latest toast is compared, so an identical toast left over from an earlier step
        // satisfies the wait at once; the permission test resets the shadow toasts before each tap
        // for that reason.
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps the stage row until the stages have come and picks one from the popup. */
    private void pickStage(final Activity form, int index) throws Exception {
        // The click is repeated inside the polled condition because the stage list comes from the
        // server; each poll taps again until a popup is up and showing.
        idleUntil(() -> {
            form.findViewById(R.id.tdStage).performClick();
            return popup() != null && popup().isShowing();
        });
        ((ListView) popup().getContentView().findViewById(R.id.city_list)).performItemClick(null, index, 0);
        // Choosing a stage must close the popup, which also keeps a later popup() call from
        // returning this one.
        assertTrue(!popup().isShowing());
    }


    /** The view of one tab of the project screen (the tabs repeat some ids, so the activity cannot be asked). */
    private static View tab(ProjectView_Activity view, Class<?> tab) {
        // A tab fragment can be held by the manager before its view exists, so a match with a null
        // view is skipped and callers poll until a view turns up.
        for (Fragment f : view.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f) && f.getView() != null) {
                return f.getView();
            }
        }
        return null;
    }

    /** Opens a tab and waits until its list has the given number of rows. */
    private static ListView openTab(final ProjectView_Activity view, int button, final Class<?> tab, final int id, final int count) throws Exception {
        view.findViewById(button).performClick();
        // Every tab keeps its list under the same payment_list id, so only the fragment lookup
        // tells the products list from the competitors list.
        idleUntil(() -> tab(view, tab) != null && rows((ListView) tab(view, tab).findViewById(R.id.payment_list), id).size() == count);
        return (ListView) tab(view, tab).findViewById(R.id.payment_list);
    }

    /** Taps the swipe menu's "删除" of one row and confirms. */
    private static void swipeDelete(ListView list, int index) {
        // The row at index + 1 is asked for, like tapRow, to skip the header; the row's second
        // child holds the swipe menu, and its first item is the delete action.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(index + 1, null, list);
        ViewGroup menu = (ViewGroup) row.getChildAt(1);
        // The label is checked before the tap, so a row whose first menu item is some other action
        // fails here instead of being clicked.
        assertEquals("删除", ((TextView) menu.getChildAt(0)).getText().toString());
        menu.getChildAt(0).performClick();
        // The delete only goes ahead once the confirmation dialog is accepted.
        confirm();
    }

    /** Opens the title bar menu, once the info tab has told the screen what the user may do. */
    private PopupWindow menu(final ProjectView_Activity view) throws Exception {
        // The menu items answer with a permission toast or a started screen, and both depend on
        // the flags in the info reply, so the holder's visibility is the signal that they have
        // arrived.
        idleUntil(() -> view.findViewById(R.id.titlebar_more_holder).getVisibility() == View.VISIBLE);
        view.findViewById(R.id.titlebar_more_holder).performClick();
        assertTrue(popup().isShowing());
        return popup();
    }

    private Intent started(final Activity a) throws Exception {
        // getNextStartedActivity removes the intent it returns, so the first non-null one is kept
        // in this one-element array instead of being asked for again after the wait.
        final Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    private static void set(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /** The stand-in's calls by name, to answer one differently. */
    @SuppressWarnings("unchecked")
    private Map<String, CrmServer.Endpoint> calls() throws Exception {
        // The private crm field of CrmServer maps call names to endpoints; the map object itself
        // is returned, so a put changes how the server answers that call for the rest of the test.
        java.lang.reflect.Field crm = CrmServer.class.getDeclaredField("crm");
        crm.setAccessible(true);
        return (Map<String, CrmServer.Endpoint>) crm.get(server);
    }

    /** Lets every reply still on its way arrive. */
    private static void settle() throws Exception {
        // Two idle passes around a fixed half-second sleep let work outside the main looper finish
        // and then run whatever it posted back. Tests that expect nothing to happen use this,
        // because they have no condition to wait on.
        idleUntil(() -> true);
        Thread.sleep(500);
        idleUntil(() -> true);
    }

    /** Taps a custom field row and returns the local file that the viewer is handed. */
    private java.io.File document(ProjectView_Activity view, int row) throws Exception {
        ((ViewGroup) ((ViewGroup) view.findViewById(R.id.CustomFields)).getChildAt(row)).getChildAt(0).performClick();
        // The viewer intent arrives only after the download, so started() polls for it before
        // opened turns it into the file.
        return opened(started(view));
    }

    @Test
    public void listOpensAProjectAndOffersANewOne() throws Exception {
        // User zhang is the one whose id is stored as Owner "1" and UserId 1 in the assertions
        // below.
        loggedIn("zhang", "zh2020");
        ProjectList_Activity list = start(ProjectList_Activity.class);
        final ListView rows = (ListView) list.findViewById(R.id.project_xListView);
        // The three projects are listed most recent first: the first row is project 3 and the
        // second project 2, as the pick and open assertions show.
        idleUntil(() -> rows(rows, R.id.project_name).size() == 3);
        assertEquals("[东方物流运输监控, 华南机电产线升级, 东方物流仓储自动化]", rows(rows, R.id.project_name).toString());
        // The stage column joins a status and a stage name with " - ", here for project 1.
        assertEquals("跟进中 - 需求分析", rows(rows, R.id.project_stage).get(2));

        // Index 1 is the second data row, 华南机电产线升级, so the project screen receives id "2".
        tapRow(rows, 1);
        Intent view = shadowOf(list).getNextStartedActivity();
        assertEquals(ProjectView_Activity.class.getName(), view.getComponent().getClassName());
        assertEquals("2", view.getStringExtra("id"));

        // On the list screen the title bar button opens a blank form, so the intent carries no id.
        list.findViewById(R.id.titlebar_more_holder).performClick();
        Intent form = shadowOf(list).getNextStartedActivity();
        assertEquals(ProjectInfo_Activity.class.getName(), form.getComponent().getClassName());
        assertNull(form.getStringExtra("id"));
        // The row the form would have saved is inserted directly; reporting result code 2 for the
        // form intent makes the list reload and show four rows.
        server.update("Insert Into Project_List(AppId, CustomerId, Owner, Name) Values(1, 1, 1, '新项目')");
        shadowOf(list).receiveResult(form, 2, new Intent());
        idleUntil(() -> rows(rows, R.id.project_name).size() == 4);
    }

    @Test
    public void filterNarrowsTheListAndPickModeReturnsTheProject() throws Exception {
        loggedIn("zhang", "zh2020");
        // Extras are passed as key and value pairs. The filter limits the list to customer 2, and
        // the customer name becomes the title.
        ProjectList_Activity list = start(ProjectList_Activity.class, "filter", "CustomerId=2", "CustomerName", "东方物流");
        assertEquals("东方物流", text(list, R.id.nbtitlebar_title));
        final ListView rows = (ListView) list.findViewById(R.id.project_xListView);
        idleUntil(() -> rows(rows, R.id.project_name).size() == 2);
        // the sales assistant's "closing within a month" filter
        list = start(ProjectList_Activity.class, "filter",
                "UserId=1 And EstimateDate>getdate() And CONVERT(varchar(10),EstimateDate,20)<='2099-12-31' ");
        // With a date limit far ahead, the filter keeps only projects of user 1 whose estimate
        // date lies in the future, which is two of the three.
        final ListView mine = (ListView) list.findViewById(R.id.project_xListView);
        idleUntil(() -> rows(mine, R.id.project_name).size() == 2);

        // In pick mode ("lx" = "1") the add button is hidden, and tapping a row finishes the
        // screen instead of opening the project.
        ProjectList_Activity pick = start(ProjectList_Activity.class, "lx", "1");
        assertEquals(View.GONE, pick.findViewById(R.id.titlebar_more_holder).getVisibility());
        final ListView all = (ListView) pick.findViewById(R.id.project_xListView);
        idleUntil(() -> rows(all, R.id.project_name).size() == 3);
        // The first row is project 3, so its id and name come back with result code 2.
        tapRow(all, 0);
        assertTrue(pick.isFinishing());
        assertEquals(2, shadowOf(pick).getResultCode());
        assertEquals("3", shadowOf(pick).getResultIntent().getStringExtra("id"));
        assertEquals("东方物流运输监控", shadowOf(pick).getResultIntent().getStringExtra("name"));
    }

    @Test
    public void newProjectIsCheckedThenSaved() throws Exception {
        loggedIn("zhang", "zh2020");
        // Without an id the form starts in add mode, which the title shows.
        final ProjectInfo_Activity form = start(ProjectInfo_Activity.class);
        assertEquals("新增销售机会", text(form, R.id.nbtitlebar_title));
        View save = form.findViewById(R.id.titlebar_btn_holder);
        // Validation stops at the first missing value in a fixed order (name, customer, stage), so
        // each save tap below brings up the next message and nothing is stored yet.
        save.performClick();
        toast("请填写销售机会名称");
        set(form, R.id.txtName, "北辰科技机房改造");
        save.performClick();
        toast("请选择客户");

        // The customer picker is opened in pick mode, and its reply, id "3" with a name, is fed
        // back as that screen would send it.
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

        // The label picker is given the type "Project" and the current labels, empty for a new
        // project; the chosen names come back comma-separated and are shown joined with "|".
        form.findViewById(R.id.tdLabel).performClick();
        Intent labels = shadowOf(form).getNextStartedActivity();
        assertEquals(CustomerLabel_Activity.class.getName(), labels.getComponent().getClassName());
        assertEquals("Project", labels.getStringExtra("type"));
        assertEquals("", labels.getStringExtra("label"));
        shadowOf(form).receiveResult(labels, 2, new Intent().putExtra("name", "重点项目,年内签约"));
        assertEquals("重点项目|年内签约", text(form, R.id.txtLabel));

        // The date dialog is confirmed with its preset date, which fills the field with ten
        // characters; that same text is later expected in the EstimateDate column.
        form.findViewById(R.id.tdEstimateDate).performClick();
        confirm();
        idleUntil(() -> text(form, R.id.txtEstimateDate).length() == 10);
        set(form, R.id.txtEstimatePrice, "36000");
        save.performClick();
        // Saving goes through the server, so the form only finishes once the reply is in.
        idleUntil(form::isFinishing);
        assertEquals(2, shadowOf(form).getResultCode());
        // The server row gives every column as a string, so the ids and the price are compared as
        // text.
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
        // With id "2" the form runs in edit mode and fills its fields from the server, so the name
        // is waited for before the other fields are checked.
        final ProjectInfo_Activity form = start(ProjectInfo_Activity.class, "id", "2");
        assertEquals("编辑销售机会", text(form, R.id.nbtitlebar_title));
        idleUntil(() -> "华南机电产线升级".equals(text(form, R.id.txtName)));
        assertEquals("华南机电有限公司", text(form, R.id.txtCustomer));
        assertEquals("初步接洽", text(form, R.id.txtStage));
        assertEquals("约技术交流", text(form, R.id.txtWorkText));
        // Moving from 初步接洽, stored as 1, to index 1 stores Stage 2; the history row records
        // OldStage 1, NewStage 2 and the user.
        pickStage(form, 1);
        set(form, R.id.txtName, "华南机电产线升级二期");
        form.findViewById(R.id.titlebar_btn_holder).performClick();
        idleUntil(form::isFinishing);
        // The success toast is checked after the form has finished, so it must outlive the closing
        // screen.
        toast("修改成功");
        assertEquals("华南机电产线升级二期", value("Select Name From Project_List Where Id=2"));
        assertEquals("2", value("Select Stage From Project_List Where Id=2"));
        assertEquals("1", value("Select OldStage From Project_StageHistory Where ProjectId=2 And NewStage=2 And UserId=1"));
    }

    @Test
    public void infoTabShowsTheProjectAndOpensItsCustomerDocumentsAndFiles() throws Exception {
        loggedIn("zhang", "zh2020");
        // Project 1 is the one with files, documents, shared members and three custom fields.
        final ProjectView_Activity view = start(ProjectView_Activity.class, "id", "1");
        idleUntil(() -> "东方物流仓储自动化".equals(text(view, R.id.lblName)));
        assertEquals("东方物流", text(view, R.id.lblCustomer));
        assertEquals("跟进中 - 需求分析", text(view, R.id.lblStage));
        assertEquals("重点项目", text(view, R.id.lblLabel));
        assertEquals("附件(2)", text(view, R.id.lblFiles));
        assertEquals("相关知识库(1)", text(view, R.id.lblDocument));
        assertEquals("王芳", text(view, R.id.txtShare));
        ViewGroup custom = (ViewGroup) view.findViewById(R.id.CustomFields);
        assertEquals(3, custom.getChildCount());

        view.findViewById(R.id.tdCustomer).performClick();
        Intent customer = shadowOf(view).getNextStartedActivity();
        // The customer screen is named by its class name as a string, and gets the project's
        // customer id and name.
        assertEquals("com.melviza.xuntusg.Index.Customer.CustomerView_Activity", customer.getComponent().getClassName());
        assertEquals("2", customer.getStringExtra("id"));
        assertEquals("东方物流", customer.getStringExtra("name"));
        view.findViewById(R.id.tdDocument).performClick();
        Intent documents = shadowOf(view).getNextStartedActivity();
        assertEquals(Document_Activity.class.getName(), documents.getComponent().getClassName());
        // The documents screen is handed filter "2", the value that lists the 需求分析 documents in
        // the knowledge base test and the stage this project is in.
        assertEquals("2", documents.getStringExtra("filter"));
        view.findViewById(R.id.tdFiles).performClick();
        // Both attachment paths reach the files screen as one string separated by "*".
        assertEquals("/Upload/plan.doc*/Upload/site.jpg", shadowOf(view).getNextStartedActivity().getStringExtra("file"));

        // the tender (a document) is downloaded and handed to another app; the photo opens in the viewer
        ((ViewGroup) custom.getChildAt(1)).getChildAt(0).performClick();
        // The tender has to be downloaded before the viewer opens, so started() polls; the photo
        // row below starts its screen at once and gets the server path of the image.
        Intent open = started(view);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("招标文件", new String(Files.readAllBytes(opened(open).toPath()), StandardCharsets.UTF_8));
        ((ViewGroup) custom.getChildAt(2)).getChildAt(0).performClick();
        Intent photo = shadowOf(view).getNextStartedActivity();
        assertEquals(TpllActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals("/Upload/site.jpg", photo.getStringArrayExtra("tpurl")[0]);

        view.findViewById(R.id.tdShare).performClick();
        Intent members = shadowOf(view).getNextStartedActivity();
        assertEquals(MytxlActivity.class.getName(), members.getComponent().getClassName());
        // The member picker returns ids in "id2" and names in "name"; the sharing is saved
        // straight away, shown joined with "|" and stored as the comma-separated ids.
        shadowOf(view).receiveResult(members, 2, new Intent().putExtra("id2", "1,2").putExtra("name", "张伟,王芳"));
        toast("保存成功");
        assertEquals("张伟|王芳", text(view, R.id.txtShare));
        assertEquals("1,2", value("Select ShareMembers From Project_List Where Id=1"));

        // editing from the menu reloads the info tab
        ((TextView) menu(view).getContentView().findViewById(R.id.xianjipop_item1)).performClick();
        // The first menu item opens the form in edit mode for this project's id.
        Intent edit = shadowOf(view).getNextStartedActivity();
        assertEquals(ProjectInfo_Activity.class.getName(), edit.getComponent().getClassName());
        assertEquals("1", edit.getStringExtra("id"));
        // The edit the form would have made is written directly; result code 2 then has the info
        // tab reload, and Stage 3 shows as 方案报价.
        server.update("Update Project_List Set Name='东方物流仓储自动化二期', Stage=3 Where Id=1");
        shadowOf(view).receiveResult(edit, 2, new Intent());
        idleUntil(() -> "东方物流仓储自动化二期".equals(text(view, R.id.lblName)));
        assertEquals("跟进中 - 方案报价", text(view, R.id.lblStage));
    }

    @Test
    public void onlyTheOwnerOrTheAdministratorMayChangeAProject() throws Exception {
        loggedIn("zhang", "zh2020");
        // Project 3 belongs to another user, so as zhang each of the three menu items only gives
        // the permission toast and starts nothing.
        ProjectView_Activity view = start(ProjectView_Activity.class, "id", "3");
        int[] items = {R.id.xianjipop_item1, R.id.xianjipop_item2, R.id.xianjipop_item3};
        for (int item : items) {
            // The reset clears the previous item's identical toast so the wait below has to see a
            // new one.
            ShadowToast.reset();
            menu(view).getContentView().findViewById(item).performClick();
            toast("您没有编辑权限");
            assertNull(shadowOf(view).getNextStartedActivity());
        }
        // The administrator is allowed to edit project 1, which zhang owns, so the first item
        // opens the form.
        loggedIn("admin", "ad2020");
        view = start(ProjectView_Activity.class, "id", "1");
        menu(view).getContentView().findViewById(R.id.xianjipop_item1).performClick();
        assertEquals(ProjectInfo_Activity.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void productsTabOpensDeletesAndAddsLines() throws Exception {
        loggedIn("zhang", "zh2020");
        final ProjectView_Activity view = start(ProjectView_Activity.class, "id", "1");
        // The second tab lists project 1's product lines; the wait ends when both of them have
        // rows.
        ListView lines = openTab(view, R.id.mb_tab2, ProjectViewTab_Product.class, R.id.xzcp_listitem_name, 2);
        assertEquals("[名称：工业控制器 A100, 名称：伺服电机 S20]", rows(lines, R.id.xzcp_listitem_name).toString());
        assertEquals("总价：27000", rows(lines, R.id.xzcp_listitem_zj).get(0));

        tapRow(lines, 1);
        Intent line = shadowOf(view).getNextStartedActivity();
        assertEquals(ProjectProductInfo_Activity.class.getName(), line.getComponent().getClassName());
        assertEquals("4", line.getStringExtra("id"));
        assertEquals("1", line.getStringExtra("relationId"));

        // Deleting row 0 removes Product_Detail 3, and the list reloads with one row.
        swipeDelete(lines, 0);
        toast("删除成功");
        idleUntil(() -> rows(lines, R.id.xzcp_listitem_name).size() == 1);
        assertNull(value("Select Id From Product_Detail Where Id=3"));

        // The second menu item opens the same form in add mode, with the project but no line id.
        menu(view).getContentView().findViewById(R.id.xianjipop_item2).performClick();
        Intent add = shadowOf(view).getNextStartedActivity();
        assertEquals(ProjectProductInfo_Activity.class.getName(), add.getComponent().getClassName());
        assertEquals("1", add.getStringExtra("relationId"));
        assertNull(add.getStringExtra("id"));
        // The line the form would have saved is inserted for project 1; result code 2 reloads the
        // tab to two rows.
        server.update("Insert Into Product_Detail(Mode, ParentId, ProductId, Amount, Price, SalesPrice) Values(0, 1, 3, 1, 800, 800)");
        shadowOf(view).receiveResult(add, 2, new Intent());
        idleUntil(() -> rows(lines, R.id.xzcp_listitem_name).size() == 2);
    }

    @Test
    public void competitorsTabOpensDeletesAndAddsCompetitors() throws Exception {
        loggedIn("zhang", "zh2020");
        final ProjectView_Activity view = start(ProjectView_Activity.class, "id", "1");
        // The third tab lists the competitors of project 1.
        ListView rivals = openTab(view, R.id.mb_tab3, ProjectViewTab_Compete.class, R.id.xsjhxqitem3_listitem_name, 2);
        assertEquals("[立达自动化, 捷科物流设备]", rows(rivals, R.id.xsjhxqitem3_listitem_name).toString());
        assertEquals("应对策略：无", rows(rivals, R.id.xsjhxqitem3_listitem_cl).get(1));

        // A competitor row passes the project id as "id" and the competitor's own id, here 2, as
        // "jzdsid".
        tapRow(rivals, 1);
        Intent open = shadowOf(view).getNextStartedActivity();
        assertEquals(ProjectCompeteInfo_Activity.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra("id"));
        assertEquals("2", open.getStringExtra("jzdsid"));

        // Row 1 of the list, the second competitor, is deleted this time, leaving one row.
        swipeDelete(rivals, 1);
        toast("删除成功");
        idleUntil(() -> rows(rivals, R.id.xsjhxqitem3_listitem_name).size() == 1);

        // The third menu item adds a competitor: the project id is set and "jzdsid" is left out.
        menu(view).getContentView().findViewById(R.id.xianjipop_item3).performClick();
        Intent add = shadowOf(view).getNextStartedActivity();
        assertEquals(ProjectCompeteInfo_Activity.class.getName(), add.getComponent().getClassName());
        assertEquals("1", add.getStringExtra("id"));
        assertNull(add.getStringExtra("jzdsid"));
        server.update("Insert Into Project_Compete(AppId, ProjectId, Compete) Values(1, 1, '华控')");
        shadowOf(view).receiveResult(add, 2, new Intent());
        idleUntil(() -> rows(rivals, R.id.xsjhxqitem3_listitem_name).size() == 2);
    }

    @Test
    public void competitorFormPicksValuesAndSaves() throws Exception {
        loggedIn("zhang", "zh2020");
        // With both ids the form edits competitor 2 of project 1 and loads its saved values.
        final ProjectCompeteInfo_Activity form = start(ProjectCompeteInfo_Activity.class, "id", "1", "jzdsid", "2");
        assertEquals("编辑竞争对手", text(form, R.id.nbtitlebar_title));
        idleUntil(() -> "捷科物流设备".equals(text(form, R.id.txtCompete)));
        assertEquals("8", text(form, R.id.txtThreatLevel));
        // The strengths field is chosen from a picker of type "Goodness" rather than typed.
        form.findViewById(R.id.imgGoodness).performClick();
        Intent pick = shadowOf(form).getNextStartedActivity();
        assertEquals(XzbqActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("Goodness", pick.getStringExtra("type"));

        // the picker lists the values that competitors already have
        final XzbqActivity values = Robolectric.buildActivity(XzbqActivity.class, pick).setup().get();
        // The picker is built from the very intent the form started, so it sees the same type
        // extra.
        assertEquals("选择对方优势", text(values, R.id.nbtitlebar_title));
        final ListView list = (ListView) values.findViewById(R.id.orderList);
        // The picker offers the two strength values that competitors already hold.
        idleUntil(() -> rows(list, R.id.xsjhaddbq_listitem_t1).size() == 2);
        assertEquals("[价格低, 品牌知名]", rows(list, R.id.xsjhaddbq_listitem_t1).toString());
        // The chosen value travels back with result code 2 and is handed to the form by hand,
        // since the two activities are not connected.
        tapRow(list, 0);
        assertEquals(2, shadowOf(values).getResultCode());
        shadowOf(form).receiveResult(pick, 2, shadowOf(values).getResultIntent());
        assertEquals("价格低", text(form, R.id.txtGoodness));
        set(form, R.id.txtMemo, "突出交期");
        form.findViewById(R.id.titlebar_btn_holder).performClick();
        idleUntil(form::isFinishing);
        toast("修改成功");
        Map<String, Object> row = server.row("Select * From Project_Compete Where Id=2");
        assertEquals("价格低", row.get("Goodness"));
        assertEquals("突出交期", row.get("Memo"));

        // Without "jzdsid" the form adds a competitor to project 1.
        final ProjectCompeteInfo_Activity add = start(ProjectCompeteInfo_Activity.class, "id", "1");
        assertEquals("新增竞争对手", text(add, R.id.nbtitlebar_title));
        add.findViewById(R.id.titlebar_btn_holder).performClick();
        // The competitor name is the only value this form requires before saving.
        toast("请填写竞争对手");
        set(add, R.id.txtCompete, "华控");
        add.findViewById(R.id.titlebar_btn_holder).performClick();
        idleUntil(add::isFinishing);
        assertEquals(2, shadowOf(add).getResultCode());
        // A competitor saved without a threat level gets 0 in the table.
        assertEquals("0", value("Select ThreatLevel From Project_Compete Where ProjectId=1 And Compete='华控'"));

        // offline, the picker opens and asks for the network
        shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network the picker still opens, shows a toast and sends nothing.
        Robolectric.buildActivity(XzbqActivity.class, pick).setup();
        assertEquals("请连接网络", ShadowToast.getTextOfLatestToast());
    }

    /** The texts of one view id in every row of a linear list of the push tab. */
    private static List<String> items(ViewGroup list, int id) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only the direct children of the layout are read, and each of them must contain the
            // id.
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void pushTabStartsFlowsAndCompletesTasks() throws Exception {
        loggedIn("zhang", "zh2020");
        final ProjectView_Activity view = start(ProjectView_Activity.class, "id", "1");
        // The fourth tab fills several lists from separate replies; the task list having three
        // rows is waited for first.
        view.findViewById(R.id.mb_tab4).performClick();
        idleUntil(() -> tab(view, ProjectViewTab_Push.class) != null
                && ((ViewGroup) tab(view, ProjectViewTab_Push.class).findViewById(R.id.task_list)).getChildCount() == 3);
        View push = tab(view, ProjectViewTab_Push.class);
        final ViewGroup stages = (ViewGroup) push.findViewById(R.id.stage_List);
        final ViewGroup flows = (ViewGroup) push.findViewById(R.id.workflow_list);
        final ViewGroup tasks = (ViewGroup) push.findViewById(R.id.task_list);
        // Stage history and workflows arrive in their own replies, so they need their own wait.
        idleUntil(() -> stages.getChildCount() == 1 && flows.getChildCount() == 2);
        assertEquals("初步接洽  推进到  需求分析", items(stages, R.id.xsjhxqitem4_listitem_yy).get(0));
        assertEquals("推进理由：客户确认需求", items(stages, R.id.xsjhxqitem4_listitem_sj).get(0));
        assertEquals("[预计金额, 工作内容]", items((ViewGroup) push.findViewById(R.id.fields_list), R.id.field_name).toString());
        assertEquals("[方案评审（还未发起流程）, 报价审批（还未发起流程）]", items(flows, R.id.workflow_name).toString());
        assertEquals("[已完成, 未完成, 未完成]", items(tasks, R.id.task_tip).toString());
        assertEquals("[推进必要工作, 推进必要工作, 可选工作]", items(tasks, R.id.lblIndex).toString());
        assertTrue(items(tasks, R.id.task_complete).get(0).startsWith("张伟于"));

        // Tapping a flow that has not been started, then confirming, creates the flow before the
        // start screen opens with form 5 and the form's name.
        flows.getChildAt(0).performClick();
        confirm();
        Intent start = started(view);
        assertEquals("com.melviza.xuntusg.Index.WorkFlow.WorkFlowStart_Activity", start.getComponent().getClassName());
        assertEquals("5", start.getStringExtra("id"));
        assertEquals("方案评审", start.getStringExtra("name"));
        String flowId = start.getStringExtra("flowId");
        // The flow id the start screen gets is the one linked to project 1 in Project_Flow; the
        // new flow is a draft whose Project value is 1.
        assertEquals(value("Select FlowId From Project_Flow Where ProjectId=1 And FormId=5"), flowId);
        assertEquals("草稿|1", value("Select w.Status || '|' || v.FieldValue From WorkFlow_List w Join WorkFlow_Value v On v.FlowId=w.Id"
                + " And v.Name='Project' Where w.Id=" + flowId));
        // the form is sent from the workflow screen
        server.update("Update WorkFlow_List Set Status='办理中' Where Id=?", flowId);
        // The start screen's reply, code 0 with no data, still reloads the flows and shows the new
        // status.
        shadowOf(view).receiveResult(start, 0, null);
        idleUntil(() -> "方案评审（流程正在处理中）".equals(items(flows, R.id.workflow_name).get(0)));
        // a flow that is running is not started twice
        flows.getChildAt(0).performClick();
        confirm();
        idleUntil(() -> true);
        Thread.sleep(500);
        idleUntil(() -> true);
        // A flow that is already running starts no screen and adds no second Project_Flow row.
        assertNull(shadowOf(view).getNextStartedActivity());
        assertEquals("1", value("Select Count(*) From Project_Flow Where ProjectId=1"));

        // Tapping the tip of task 1 and confirming marks it done, which gives two Project_Task
        // rows for project 1.
        tasks.getChildAt(1).findViewById(R.id.task_tip).performClick();
        confirm();
        idleUntil(() -> "已完成".equals(items(tasks, R.id.task_tip).get(1)));
        assertEquals("2", value("Select Count(*) From Project_Task Where ProjectId=1"));
    }

    @Test
    public void infoTabOpensEachDocumentUnderItsType() throws Exception {
        loggedIn("zhang", "zh2020");
        // The stored file's name contains a space.
        server.store("/Upload/报价 单.pdf", "报价单".getBytes(StandardCharsets.UTF_8));
        // Two fields are added, and the value row ties the PDF to field 4 of project 1, so the
        // info tab shows five custom rows.
        server.update("Insert Into Project_Field(AppId, Name, Type) Values(1, '报价单', 9)");
        server.update("Insert Into Project_Field(AppId, Name, Type) Values(1, '备注', 1)");
        server.update("Insert Into Project_FieldValue(ProjectId, FieldId, FieldValue) Values(1, 4, '/Upload/报价 单.pdf')");
        // the server may leave a field's last columns empty
        final Map<String, CrmServer.Endpoint> calls = calls();
        // The original endpoint is kept and wrapped: in its reply, every escaped tab pair followed
        // by 0 and a tab loses the 0, so that column comes back empty.
        final CrmServer.Endpoint info = calls.get("GetProjectInfo2");
        calls.put("GetProjectInfo2", p -> info.call(p).replace("\\t\\t0\\t", "\\t\\t\\t"));
        final ProjectView_Activity view = start(ProjectView_Activity.class, "id", "1");
        idleUntil(() -> ((ViewGroup) view.findViewById(R.id.CustomFields)).getChildCount() == 5);
        // A downloaded file is saved as fjwb plus the file's extension, and the later reads show
        // that the PDF and the tender each keep their own content.
        assertTrue(document(view, 1).getName().equals("fjwb.doc"));
        java.io.File pdf = document(view, 3);
        assertEquals("fjwb.pdf", pdf.getName());
        assertEquals("报价单", new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.UTF_8));
        assertEquals("招标文件", new String(Files.readAllBytes(document(view, 1).toPath()), StandardCharsets.UTF_8));

        // a project deleted elsewhere answers without data
        calls.put("GetProjectInfo2", p -> "[{\"data\":[],\"customFields\":\"\",\"canEdit\":\"0\",\"canDelete\":\"0\",\"canAbort\":\"0\",\"inVisibleFields\":\"\"}]");
        // A reply with no data rows is answered without a crash, and the name label is left empty.
        ProjectView_Activity gone = start(ProjectView_Activity.class, "id", "1");
        settle();
        assertEquals("", text(gone, R.id.lblName));
    }

    @Test
    public void shortListRepliesLeaveTheProjectTabsAsTheyAre() throws Exception {
        loggedIn("zhang", "zh2020");
        Map<String, CrmServer.Endpoint> calls = calls();
        // All five calls answer with text that is not a list, so the tabs must stay empty.
        for (String call : new String[] {"GetCompete", "GetProjectTask", "GetProjectRequiredFields", "GetProjectWorkFlow", "GetProjectStageHistory"}) {
            calls.put(call, p -> "出错了");
        }
        final ProjectView_Activity view = start(ProjectView_Activity.class, "id", "1");
        view.findViewById(R.id.mb_tab3).performClick();
        view.findViewById(R.id.mb_tab4).performClick();
        // Both tabs need a view before the settle lets the broken replies come in.
        idleUntil(() -> tab(view, ProjectViewTab_Compete.class) != null && tab(view, ProjectViewTab_Push.class) != null);
        settle();
        assertEquals(0, rows((ListView) tab(view, ProjectViewTab_Compete.class).findViewById(R.id.payment_list), R.id.xsjhxqitem3_listitem_name).size());
        assertEquals(0, ((ViewGroup) tab(view, ProjectViewTab_Push.class).findViewById(R.id.workflow_list)).getChildCount());
    }

    @Test
    public void repliesAfterLeavingTheProjectAreDropped() throws Exception {
        loggedIn("zhang", "zh2020");
        // The controller is kept so the test can take the screen through pause, stop and destroy.
        ActivityController<ProjectView_Activity> screen = Robolectric.buildActivity(ProjectView_Activity.class,
                new Intent(app, ProjectView_Activity.class).putExtra("id", "1")).setup();
        final ProjectView_Activity view = screen.get();
        openTab(view, R.id.mb_tab3, ProjectViewTab_Compete.class, R.id.xsjhxqitem3_listitem_name, 2);
        view.findViewById(R.id.mb_tab4).performClick();
        idleUntil(() -> tab(view, ProjectViewTab_Push.class) != null
                && ((ViewGroup) tab(view, ProjectViewTab_Push.class).findViewById(R.id.workflow_list)).getChildCount() == 2);
        // More competitors, a fresh info load and a flow start are all sent before the screen goes
        // away.
        for (Fragment f : view.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProjectViewTab_Compete) {
                ((ProjectViewTab_Compete) f).onLoadMore();
            } else if (f instanceof ProjectViewTab_Info) {
                ((ProjectViewTab_Info) f).getshuax();
            }
        }
        ((ViewGroup) tab(view, ProjectViewTab_Push.class).findViewById(R.id.workflow_list)).getChildAt(0).performClick();
        confirm();
        // The screen is destroyed before any of the replies is handled; after the settle no screen
        // may start from them.
        screen.pause().stop().destroy();
        settle();
        assertNull(shadowOf(view).getNextStartedActivity());
    }

    @Test
    public void knowledgeBaseSearchesAndOpensADocument() throws Exception {
        loggedIn("zhang", "zh2020");
        final Document_Activity kb = start(Document_Activity.class);
        assertEquals("知识库", text(kb, R.id.nbtitlebar_title));
        final ListView list = (ListView) kb.findViewById(R.id.document_xListView);
        // Without extras the knowledge base lists all three documents.
        idleUntil(() -> rows(list, R.id.document_name).size() == 3);
        set(kb, R.id.txtKeyword, "手册");
        kb.findViewById(R.id.btnSearch).performClick();
        idleUntil(() -> rows(list, R.id.document_name).toString().equals("[产品手册.doc]"));

        // A "keyword" extra searches at start-up, as the button does.
        final Document_Activity voice = start(Document_Activity.class, "keyword", "报价");
        final ListView heard = (ListView) voice.findViewById(R.id.document_xListView);
        idleUntil(() -> rows(heard, R.id.document_name).toString().equals("[方案报价指引.pdf]"));

        // Filter "2" lists the documents of stage 2, shown as 需求分析.
        final Document_Activity stage = start(Document_Activity.class, "filter", "2");
        final ListView forStage = (ListView) stage.findViewById(R.id.document_xListView);
        idleUntil(() -> rows(forStage, R.id.document_name).toString().equals("[需求调研模板.doc]"));
        assertEquals("需求分析", rows(forStage, R.id.document_stage).get(0));
        tapRow(forStage, 0);
        Intent open = started(stage);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // A knowledge base file is saved under the server's own file name, not the fjwb name that
        // info tab files get.
        assertTrue(opened(open).getPath().endsWith("/survey.doc"));
        assertEquals("知识库文档：需求调研模板.doc", new String(Files.readAllBytes(opened(open).toPath()), StandardCharsets.UTF_8));

        // a document whose file is gone
        server.update("Insert Into Document_List(AppId, Name, Stage, Path, UserId) Values(1, '旧版手册.doc', 2, '/Upload/kb/old.doc', 2)");
        // The row added for a file that was never stored appears after the refresh, and opening it
        // only gives a failure toast.
        stage.onRefresh();
        idleUntil(() -> rows(forStage, R.id.document_name).size() == 2);
        tapRow(forStage, 1);
        toast("获取文件失败");
    }
}
