/*
 * Robolectric tests for the customer detail screen, its three tabs, the contact detail screen and
 * the user picker. Each test logs in with `loggedIn`, opens a screen and waits with `idleUntil`
 * for the asynchronous replies. It then clicks views and checks the shown text, the intents
 * started and the rows read back through `server`. When a child screen returns, the result is fed
 * back with `receiveResult` using the intent that started it and result code 2; the screens under
 * test react to that code by reloading. `open`, `started` and `pickUsers` hold the steps several
 * tests repeat.
 */
package com.melviza.xuntusg;

import static com.melviza.xuntusg.CustomerTest.rows;
import static com.melviza.xuntusg.CustomerTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melviza.xuntusg.Index.Action.ActionView_Activity;
import com.melviza.xuntusg.Index.Customer.CustomerContactInfo_Activity;
import com.melviza.xuntusg.Index.Customer.CustomerContactView_Activity;
import com.melviza.xuntusg.Index.Customer.CustomerInfo_Activity;
import com.melviza.xuntusg.Index.Customer.CustomerViewTab1_Fragment;
import com.melviza.xuntusg.Index.Customer.CustomerViewTab2_Fragment;
import com.melviza.xuntusg.Index.Customer.CustomerView_Activity;
import com.melviza.xuntusg.Index.Order.OrderList_Activity;
import com.melviza.xuntusg.Index.Project.ProjectList_Activity;
import com.melviza.xuntusg.WorkLog.GzqplActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** The customer screen with its three tabs, the contact screen and the user picker (J24-J28, S3, S4, S11). */
public class CustomerViewTest extends AppTest {

    /**
     * The screen takes its customer from the "id" and "name" extras and fills the header
     * asynchronously. Waiting until `lblName` is non-empty lets callers assert on header fields
     * straight away.
     */
    private static CustomerView_Activity open(String id, String name) throws Exception {
        final CustomerView_Activity view = start(CustomerView_Activity.class, "id", id, "name", name);
        idleUntil(() -> text(view, R.id.lblName) != null && !text(view, R.id.lblName).isEmpty());
        return view;
    }

    /**
     * Pops the next queued start from the shadow, so each call consumes one intent. If nothing was
     * started it throws a NullPointerException rather than returning null.
     */
    private static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** Picks users by name in the picker the screen started, confirms, and hands the result back. */
    private static Intent pickUsers(Activity host, String... names) throws Exception {
        // Takes the start the host queued, checks it is the picker and builds the picker from that
        // same intent, so the host's extras decide how the picker behaves.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(MytxlActivity.class.getName(), intent.getComponent().getClassName());
        final MytxlActivity picker = Robolectric.buildActivity(MytxlActivity.class, intent).setup().get();
        final ListView list = (ListView) picker.findViewById(R.id.mytxl_listview);
        idleUntil(() -> list.getAdapter() != null);
        // The adapter is read again for each name, so each pass sees the list as the earlier
        // clicks left it. A name with no matching row is skipped without failing, and every row
        // whose name matches is clicked.
        for (String name : names) {
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                // Rows are built fresh with a null convert view, which yields the row's current
                // state rather than a recycled one.
                View row = adapter.getView(i, null, list);
                if (((TextView) row.findViewById(R.id.mytxl_name)).getText().toString().equals(name)) {
                    row.findViewById(R.id.listitem_payment).performClick();
                }
            }
        }
        // The confirm button must set result code 2 with the picked data; the assertion below
        // fails on any other code.
        picker.findViewById(R.id.titlebar_btn_holder).performClick();
        assertEquals(2, shadowOf(picker).getResultCode());
        Intent data = shadowOf(picker).getResultIntent();
        // Delivering the result with the original intent lets the host match it to its own
        // request, as if the picker had finished normally.
        shadowOf(host).receiveResult(intent, 2, data);
        return data;
    }

    @Test
    public void customerScreenShowsItsTabsAndEditsOrAddsAContact() throws Exception {
        // The user logged in here owns customer 1 but not customer 3, which the last block of this
        // test depends on.
        loggedIn("zhang", "zh2020");
        final CustomerView_Activity view = open("1", "华南机电有限公司");
        assertEquals("华南机电有限公司", text(view, R.id.nbtitlebar_title));
        assertEquals("重点客户", text(view, R.id.lblType));
        assertEquals("广东-广州", text(view, R.id.lblCity));
        assertEquals("老客户", text(view, R.id.lblLabel));
        assertEquals("意向强", text(view, R.id.lblBusinessLabel));
        assertEquals("默认公海", text(view, R.id.lblSeaType));
        assertEquals("张伟", text(view, R.id.nbkhxqitme1_fpry_text));
        final ListView actions = (ListView) view.findViewById(R.id.payment_list);
        // The actions tab loads on its own, so the test waits for its single row before touching
        // the contacts pager.
        idleUntil(() -> rows(actions, R.id.lblCustomerName).size() == 1);
        final ViewPager cards = (ViewPager) view.findViewById(R.id.baoxiu);
        idleUntil(() -> cards.getChildCount() == 1);
        assertEquals("陈总", ((TextView) cards.getChildAt(0).findViewById(R.id.ydjlitem_title)).getText().toString());

        // The third tab corresponds to page index 2 of `mb_viewpager`, and its button must also
        // become selected.
        view.findViewById(R.id.mb_tab3).performClick();
        assertEquals(2, ((ViewPager) view.findViewById(R.id.mb_viewpager)).getCurrentItem());
        assertTrue(view.findViewById(R.id.mb_tab3).isSelected());

        view.findViewById(R.id.titlebar_more_holder).performClick();
        popup().getContentView().findViewById(R.id.xianjipop_item1).performClick();
        Intent edit = shadowOf(view).getNextStartedActivity();
        assertEquals(CustomerInfo_Activity.class.getName(), edit.getComponent().getClassName());
        assertEquals("1", edit.getStringExtra("id"));
        // The name is changed on the server before the result arrives, so the new name can only
        // appear if result code 2 makes the screen reload.
        server.update("Update Customer_List Set Name='华南机电集团' Where Id=1");
        shadowOf(view).receiveResult(edit, 2, new Intent());
        idleUntil(() -> "华南机电集团".equals(text(view, R.id.lblName)));
        assertTrue(shadowOf((android.app.Application) app).getBroadcastIntents().stream().anyMatch(b -> "www.data".equals(b.getAction())));

        view.findViewById(R.id.titlebar_more_holder).performClick();
        popup().getContentView().findViewById(R.id.xianjipop_item2).performClick();
        Intent add = shadowOf(view).getNextStartedActivity();
        assertEquals(CustomerContactInfo_Activity.class.getName(), add.getComponent().getClassName());
        assertEquals("1", add.getStringExtra("customerId"));
        assertEquals("华南机电有限公司", add.getStringExtra("customername"));
        // Adding a contact and then returning code 2 must reload the contacts pager from 1 card to
        // 2.
        server.update("Insert Into Customer_Contact(AppId, CustomerId, Name) Values(1, 1, '吴工')");
        shadowOf(view).receiveResult(add, 2, new Intent());
        idleUntil(() -> cards.getAdapter().getCount() == 2);

        // a customer of another owner cannot be edited by this user
        final CustomerView_Activity other = open("3", "北辰科技");
        other.findViewById(R.id.titlebar_more_holder).performClick();
        popup().getContentView().findViewById(R.id.xianjipop_item1).performClick();
        assertEquals("您没有编辑该客户的权限", toast());
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    /**
     * Covers the info tab in two passes: as a user without rights, and then as admin.
     */
    @Test
    public void infoTabSharesAssignsFollowsAndLinks() throws Exception {
        // An extra user is added so the picker offers a name besides the existing one.
        server.update("Insert Into User_List(AppId, Account, Password, UserName, Photo, Mobile, Role) Values(1, 'zhao', 'z', '赵六', '/Upload/zhao.png', '13000000003', 2)");
        loggedIn("zhang", "zh2020");
        CustomerView_Activity notMine = open("3", "北辰科技");
        // For this user on customer 3, sharing and assigning answer with a toast instead of
        // opening the picker. Phone and map answer with a toast because this customer has no
        // number and no location.
        notMine.findViewById(R.id.copyUser_holder).performClick();
        assertEquals("您选择共享人员权限", toast());
        notMine.findViewById(R.id.nbkhxqitme1_fpry).performClick();
        assertEquals("您选择分配人员权限", toast());
        notMine.findViewById(R.id.tdMobile).performClick();
        assertEquals("该客户没有预留电话", toast());
        notMine.findViewById(R.id.tdAddress).performClick();
        assertEquals("无位置信息", toast());

        loggedIn("admin", "ad2020");
        final CustomerView_Activity view = open("3", "北辰科技");
        view.findViewById(R.id.copyUser_holder).performClick();
        // Two names are picked. The result lists names and photo paths comma-joined in the order
        // clicked, and the label shows the names joined with "|".
        Intent shared = pickUsers(view, "赵六", "张伟");
        assertEquals("赵六,张伟", shared.getStringExtra("name"));
        assertEquals("/Upload/zhao.png,/Upload/zhang.png", shared.getStringExtra("photo"));
        idleUntil(() -> "保存成功".equals(toast()));
        assertEquals("赵六|张伟", text(view, R.id.lblCopyUser));
        // The stored member list keeps the same order as the picks, here "3,1".
        assertEquals("3,1", server.row("Select ShareMembers From Customer_List Where Id=3").get("ShareMembers"));

        view.findViewById(R.id.nbkhxqitme1_fpry).performClick();
        // Although two names are clicked, the assignment picker returns the single id "1", and
        // that id becomes the owner.
        assertEquals("1", pickUsers(view, "赵六", "张伟").getStringExtra("id2"));
        idleUntil(() -> "张伟".equals(text(view, R.id.nbkhxqitme1_fpry_text)));
        assertEquals("1", server.row("Select Owner From Customer_List Where Id=3").get("Owner"));

        // The favourite button toggles: the first click adds a `Share_Attention` row for user 2,
        // the logged-in admin, and the second click reports the follow as cancelled.
        view.findViewById(R.id.tdFavorite).performClick();
        idleUntil(() -> "关注成功".equals(toast()));
        assertEquals("1", server.row("Select Count(*) As n From Share_Attention Where Type='Customer' And RecordId=3 And UserId=2").get("n"));
        view.findViewById(R.id.tdFavorite).performClick();
        idleUntil(() -> "取消关注".equals(toast()));

        view.findViewById(R.id.nbkhxqitme1_pl).performClick();
        assertEquals(GzqplActivity.class.getName(), started(view));
        view.findViewById(R.id.nbkhxqitme1_xsjh).performClick();
        Intent projects = shadowOf(view).getNextStartedActivity();
        assertEquals(ProjectList_Activity.class.getName(), projects.getComponent().getClassName());
        // The project list opened from this tab is narrowed to the customer through its "filter"
        // extra.
        assertEquals("CustomerId=3", projects.getStringExtra("filter"));
        view.findViewById(R.id.nbkhxqitme1_dd).performClick();
        assertEquals(OrderList_Activity.class.getName(), started(view));
    }

    @Test
    public void eachAttachmentOpensItsOwnDocumentUnderItsKind() throws Exception {
        // Attachments are saved under external storage, so it must report as mounted or nothing is
        // written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        loggedIn("zhang", "zh2020");
        // The attachment path is changed to one containing a space, which checks that such a path
        // still downloads the right content.
        server.store("/Upload/quote 2.pdf", "%PDF 新报价".getBytes(StandardCharsets.UTF_8));
        server.update("Update Customer_List Set CustomFieldData=Replace(CustomFieldData, '/Upload/quote.pdf', '/Upload/quote 2.pdf') Where Id=1");
        final CustomerView_Activity view = open("1", "华南机电有限公司");
        final ViewGroup fields = (ViewGroup) view.findViewById(R.id.CustomFields);
        idleUntil(() -> fields.getChildCount() == 4);
        String[] expected = {"合同正文", "%PDF 新报价", "合同正文"};
        String[] saved = {"fjwb.doc", "fjwb.pdf", "fjwb.doc"};
        // Rows 2 and 3 of `CustomFields` hold attachments. Row 2 is opened twice, which checks
        // that reopening gives the same file again. Each file is saved as `fjwb` plus the
        // attachment's extension, not under its own name.
        int[] rows = {2, 3, 2};
        for (int i = 0; i < rows.length; i++) {
            ((ViewGroup) fields.getChildAt(rows[i])).getChildAt(0).performClick();
            // The download finishes before the viewer starts, so the test waits until a start is
            // queued.
            idleUntil(() -> shadowOf(view).peekNextStartedActivity() != null);
            Intent viewer = shadowOf(view).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, viewer.getAction());
            // The viewer gets a content URI with read permission granted, and that URI must
            // resolve to the saved file.
            assertEquals("content", viewer.getData().getScheme());
            assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            assertEquals(new File(Environment.getExternalStorageDirectory(), "xuntufile/" + saved[i]), opened(viewer));
            // Comparing content keeps the two attachments apart: the .doc and the .pdf hold
            // different text, so a mix-up fails here.
            assertEquals(expected[i], new String(Files.readAllBytes(opened(viewer).toPath()), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void leavingWhileTheTabsLoadIsNoCrash() throws Exception {
        loggedIn("zhang", "zh2020");
        ActivityController<CustomerView_Activity> screen = Robolectric.buildActivity(CustomerView_Activity.class,
                new Intent(app, CustomerView_Activity.class).putExtra("id", "1").putExtra("name", "华南机电有限公司")).setup();
        final ViewGroup fields = (ViewGroup) screen.get().findViewById(R.id.CustomFields);
        final ListView actions = (ListView) screen.get().findViewById(R.id.payment_list);
        // Both tabs must have finished their first load, otherwise the replies below would be the
        // first ones rather than the late ones.
        idleUntil(() -> fields.getChildCount() == 4 && rows(actions, R.id.lblCustomerName).size() == 1);
        // The fields are cleared so that only a reply arriving after destroy can fill them back to
        // 4.
        fields.removeAllViews();
        // the stand-in answers one call at a time: holding it keeps both replies back until the screen has gone
        synchronized (server) {
            // Refreshing the info tab and loading more on the actions tab each send a request, and
            // the replies only come once the lock is released.
            for (android.support.v4.app.Fragment tab : screen.get().getSupportFragmentManager().getFragments()) {
                if (tab instanceof CustomerViewTab1_Fragment) {
                    ((CustomerViewTab1_Fragment) tab).setshuax();
                } else if (tab instanceof CustomerViewTab2_Fragment) {
                    ((CustomerViewTab2_Fragment) tab).onLoadMore();
                }
            }
            screen.pause().stop().destroy();
        }
        // The replies are handled after destroy without crashing: the fields are rebuilt, and the
        // extra page reports that there is no more data.
        idleUntil(() -> fields.getChildCount() == 4 && "没有更多数据了".equals(toast()));
    }

    @Test
    public void actionsTabPraisesAndOpensAnAction() throws Exception {
        loggedIn("zhang", "zh2020");
        final CustomerView_Activity view = open("2", "东方物流");
        // customer 2 has three records, newest first; the seeded record 1 is the oldest
        final ListView actions = (ListView) view.findViewById(R.id.payment_list);
        // Customer 2 has three actions, and the test waits until all of them show a praise count.
        idleUntil(() -> rows(actions, R.id.lblPraiseCount).size() == 3);
        assertEquals("东方物流-李经理", rows(actions, R.id.lblCustomerName).get(2));
        assertEquals("点赞(0)", rows(actions, R.id.lblPraiseCount).get(2));
        // Adapter position 3 is the row that `rows(...)` lists at index 2: the adapter holds one
        // extra leading item before the action rows.
        actions.getAdapter().getView(3, null, actions).findViewById(R.id.praise_holder).performClick();
        idleUntil(() -> "点赞(1)".equals(rows(actions, R.id.lblPraiseCount).get(2)));
        // The praise is stored against action 1 for user 1, and the row's count goes from 0 to 1.
        assertEquals("1", server.row("Select Count(*) As n From Praise_List Where Type='Action' And RelationId=1 And UserId=1").get("n"));

        // Clicking the row at the same position opens the action viewer for id 1.
        actions.performItemClick(null, 3, 0);
        Intent action = shadowOf(view).getNextStartedActivity();
        assertEquals(ActionView_Activity.class.getName(), action.getComponent().getClassName());
        assertEquals("1", action.getStringExtra("id"));
        actions.getAdapter().getView(3, null, actions).findViewById(R.id.comment_holder).performClick();
        assertEquals(GzqplActivity.class.getName(), started(view));
    }

    @Test
    public void contactsTabFollowsAndOpensAContactToEdit() throws Exception {
        loggedIn("zhang", "zh2020");
        final CustomerView_Activity view = open("2", "东方物流");
        final ViewPager cards = (ViewPager) view.findViewById(R.id.baoxiu);
        idleUntil(() -> cards.getChildCount() == 2);
        // Following a contact adds a `Share_Attention` row of type 'Contact' for record 1.
        cards.getChildAt(0).findViewById(R.id.ydjlitem_gz).performClick();
        idleUntil(() -> "已加入常用联系人".equals(toast()));
        assertEquals("1", server.row("Select Count(*) As n From Share_Attention Where Type='Contact' And RecordId=1").get("n"));

        // The follow may rebuild the pager, so the test waits for its two cards before using card
        // 0 again.
        idleUntil(() -> cards.getChildCount() == 2);
        cards.getChildAt(0).findViewById(R.id.ydjlitem_ckxq).performClick();
        Intent detail = shadowOf(view).getNextStartedActivity();
        assertEquals(CustomerContactView_Activity.class.getName(), detail.getComponent().getClassName());
        // The detail screen is built from the intent the card click queued, so it shows the
        // contact the card named.
        final CustomerContactView_Activity contact = Robolectric.buildActivity(CustomerContactView_Activity.class, detail).setup().get();
        idleUntil(() -> "李经理".equals(text(contact, R.id.lblName)));
        assertEquals("东方物流", text(contact, R.id.lblCustomer));
        assertEquals("决策人", text(contact, R.id.lblType));
        assertEquals("1985-06-01", text(contact, R.id.lblBirthdate));
        contact.findViewById(R.id.titlebar_btn_holder).performClick();
        Intent edit = shadowOf(contact).getNextStartedActivity();
        assertEquals(CustomerContactInfo_Activity.class.getName(), edit.getComponent().getClassName());
        assertEquals("东方物流", edit.getStringExtra("customername"));
        // The contact is renamed on the server before result code 2 is delivered, so the new name
        // only appears if the detail screen reloads.
        server.update("Update Customer_Contact Set Name='李总' Where Id=1");
        shadowOf(contact).receiveResult(edit, 2, new Intent());
        idleUntil(() -> "李总".equals(text(contact, R.id.lblName)));
        // After an edit the detail screen sets result code 2 itself, and the customer screen
        // reacts to that code.
        assertEquals(2, shadowOf(contact).getResultCode());

        // Handing that result back to the customer screen must reload card 0 with the new name.
        shadowOf(view).receiveResult(detail, 2, shadowOf(contact).getResultIntent());
        idleUntil(() -> "李总".equals(((TextView) cards.getChildAt(0).findViewById(R.id.ydjlitem_title)).getText().toString()));
    }

    @Test
    public void pickersConfirmedBeforeTheirListLoadsJustClose() throws Exception {
        loggedIn("zhang", "zh2020");
        // Confirming before the list has loaded only finishes the picker and leaves no result
        // intent.
        MytxlActivity picker = start(MytxlActivity.class);
        picker.findViewById(R.id.titlebar_btn_holder).performClick();
        assertTrue(picker.isFinishing());
        assertNull(shadowOf(picker).getResultIntent());
        XzfriendActivity friends = start(XzfriendActivity.class);
        friends.findViewById(R.id.titlebar_btn_holder).performClick();
        assertTrue(friends.isFinishing());

        server.update("Insert Into User_List(AppId, Account, Password, UserName, Photo, Mobile, Role) Values(1, 'zhao', 'z', '赵六', '', '13000000003', 2)");
        // With `ifdx` false and `xzry` "3", the picker lists only the user just inserted.
        Intent limited = new Intent(app, MytxlActivity.class).putExtra("ifdx", false).putExtra("xzry", "3");
        final MytxlActivity some = Robolectric.buildActivity(MytxlActivity.class, limited).setup().get();
        final ListView list = (ListView) some.findViewById(R.id.mytxl_listview);
        idleUntil(() -> list.getAdapter() != null);
        assertEquals(java.util.Arrays.asList("赵六"), rows(list, R.id.mytxl_name));
    }
}
