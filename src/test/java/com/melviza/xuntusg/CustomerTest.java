/*
 * Robolectric tests for the customer list screen: paging, the category popup, the advanced search
 * with its label screen, and the pick-one and pick-many modes. rows() reads the texts of a list
 * straight through its adapter. toast(), pick() and type() are package-visible so that
 * CustomerFormTest can reuse them. The list loads from the test server asynchronously, so every
 * check of its contents waits through idleUntil. Results from child screens are fed back with
 * receiveResult, using the intent the list actually started.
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melviza.xuntusg.Index.Customer.CustomerInfo_Activity;
import com.melviza.xuntusg.Index.Customer.CustomerLabelSearch_Activity;
import com.melviza.xuntusg.Index.Customer.CustomerLabel_Activity;
import com.melviza.xuntusg.Index.Customer.CustomerList_Activity;
import com.melviza.xuntusg.Index.Customer.CustomerSearch_Activity;
import com.melviza.xuntusg.Index.Customer.CustomerView_Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import util.view.AutoWrapLinearLayout;

/** The customer list, its category popup, the advanced search and the pick modes (J1-J8, J22-J23, S5). */
public class CustomerTest extends AppTest {

    /** The text of view `id` in every row of a list (headers and footers have none). */
    static List<String> rows(ListView list, int id) {
        // A null adapter gives an empty list. Header and footer positions report a negative view
        // type and are skipped.
        List<String> texts = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItemViewType(i) >= 0) {
                // A null convertView makes the adapter build a fresh row each time, so rows that
                // are not on screen are read too.
                TextView t = (TextView) adapter.getView(i, null, list).findViewById(id);
                if (t != null) {
                    texts.add(t.getText().toString());
                }
            }
        }
        return texts;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Picks row `position` of the latest option popup (popup_city). */
    static void pick(int position) {
        ListView list = (ListView) popup().getContentView().findViewById(R.id.city_list);
        // Clicks the option at position with a null view and id 0.
        list.performItemClick(null, position, 0);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static List<String> names(CustomerList_Activity list) {
        return rows((ListView) list.findViewById(R.id.nbkh_xListView1), R.id.nbkh_name);
    }

    @Test
    public void listPagesAndOpensACustomer() throws Exception {
        loggedIn("zhang", "zh2020");
        // Twenty customers created 100 days ago sort after the five seeded ones. That makes 25 in
        // total: a first page of 20, a second load that reaches 25, and a third load that only
        // shows the no-more-data toast.
        for (int i = 0; i < 20; i++) {
            server.update("Insert Into Customer_List(AppId, Name, Owner, CreateDate) Values(1, ?, 2, DATEADD(day, -100, GETDATE()))", "老客户" + i);
        }
        final CustomerList_Activity list = start(CustomerList_Activity.class);
        idleUntil(() -> names(list).size() == 20);
        assertEquals("所有客户", text(list, R.id.nbtitlebar_title));
        assertEquals(Arrays.asList("金桥贸易", "南方软件", "北辰科技", "东方物流", "华南机电有限公司"), names(list).subList(0, 5));
        ListView view = (ListView) list.findViewById(R.id.nbkh_xListView1);
        // A customer with no contact shows a placeholder in the contact column.
        assertEquals(Arrays.asList("无", "周工", "无", "李经理", "陈总"), rows(view, R.id.nbkh_lxr).subList(0, 5));
        assertEquals("13900139002", rows(view, R.id.nbkh_phone).get(3));

        list.onLoadMore();
        idleUntil(() -> names(list).size() == 25);
        list.onLoadMore();
        idleUntil(() -> list.getString(R.string.jiaztext).equals(toast()));
        assertEquals(25, names(list).size());

        // Item positions include one leading header, so position 4 is names index 3, the customer
        // with id 2.
        view.performItemClick(null, 4, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(CustomerView_Activity.class.getName(), open.getComponent().getClassName());
        assertEquals("2", open.getStringExtra("id"));
        assertEquals("东方物流", open.getStringExtra("name"));

        // The more button opens the new-customer form.
        list.findViewById(R.id.titlebar_more_holder).performClick();
        assertEquals(CustomerInfo_Activity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void categoryPopupFiltersTheList() throws Exception {
        loggedIn("zhang", "zh2020");
        final CustomerList_Activity list = start(CustomerList_Activity.class);
        idleUntil(() -> names(list).size() == 5);
        list.findViewById(R.id.nbtitlebar_title_bar).performClick();
        // Menu item 6 keeps only the followed customers, and menu item 1 keeps only the user's
        // own.
        popup().getContentView().findViewById(R.id.nbkh_menu_item6).performClick();
        idleUntil(() -> names(list).size() == 1);
        assertEquals("东方物流", names(list).get(0));
        assertEquals("我关注的", text(list, R.id.nbtitlebar_title));

        list.findViewById(R.id.nbtitlebar_title_bar).performClick();
        popup().getContentView().findViewById(R.id.nbkh_menu_item1).performClick();
        idleUntil(() -> names(list).size() == 4);
        assertTrue(!names(list).contains("北辰科技"));
        assertEquals("我的客户", text(list, R.id.nbtitlebar_title));
    }

    @Test
    public void advancedSearchWithALabelReplacesTheFilter() throws Exception {
        loggedIn("zhang", "zh2020");
        final CustomerList_Activity list = start(CustomerList_Activity.class);
        idleUntil(() -> names(list).size() == 5);
        list.findViewById(R.id.titlebar_addon_holder).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(CustomerSearch_Activity.class.getName(), open.getComponent().getClassName());
        // The search screen receives the list's current sort field.
        assertEquals("CreateDate", open.getStringExtra("pxgz"));

        final CustomerSearch_Activity search = Robolectric.buildActivity(CustomerSearch_Activity.class, open).setup().get();
        idleUntil(() -> {
            search.findViewById(R.id.tdLabel).performClick();
            return shadowOf(search).peekNextStartedActivity() != null;
        });
        Intent labels = shadowOf(search).getNextStartedActivity();
        assertEquals(CustomerLabelSearch_Activity.class.getName(), labels.getComponent().getClassName());

        // the label screen: a tap on a chip hands its name and id back
        CustomerLabelSearch_Activity chips = Robolectric.buildActivity(CustomerLabelSearch_Activity.class, labels).setup().get();
        AutoWrapLinearLayout wrap = (AutoWrapLinearLayout) chips.findViewById(R.id.nbkhaddbq_view1);
        assertEquals("大客户", ((TextView) wrap.getChildAt(1)).getText().toString());
        // Chip 1 is the second label. Tapping it returns code 2 at once, with the label's name.
        wrap.getChildAt(1).performClick();
        assertEquals(2, shadowOf(chips).getResultCode());
        Intent chosen = shadowOf(chips).getResultIntent();
        assertEquals("大客户", chosen.getStringExtra("name"));
        shadowOf(search).receiveResult(labels, 2, chosen);
        assertEquals("大客户", text(search, R.id.lblLabel));

        type(search, R.id.txtName, "东方");
        search.findViewById(R.id.tdCategory).performClick();
        // Category row 6 comes back as index "6", and sort row 1 comes back as LastActionDate.
        pick(6);
        search.findViewById(R.id.tdSort).performClick();
        pick(1);
        assertEquals("我关注的", text(search, R.id.lblCategory));
        search.findViewById(R.id.titlebar_btn_holder).performClick();
        Intent result = shadowOf(search).getResultIntent();
        assertEquals("6", result.getStringExtra("index"));
        assertEquals("LastActionDate", result.getStringExtra("sort"));
        // The returned filter ends with the name clause and then the label clause.
        assertTrue(result.getStringExtra("andfilter").endsWith("And Name Like '%东方%' And Label Like '%大客户%'"));

        shadowOf(list).receiveResult(open, 2, result);
        idleUntil(() -> names(list).equals(Arrays.asList("东方物流")));
        assertEquals("我关注的", text(list, R.id.nbtitlebar_title));

        // a search that finds nothing
        shadowOf(list).receiveResult(open, 2, new Intent().putExtra("andfilter", "Name Like '%无此客户%'").putExtra("index", "").putExtra("sort", "Name"));
        idleUntil(() -> names(list).isEmpty());
    }

    @Test
    public void pickOneAuditedCustomerAndPickSeveral() throws Exception {
        loggedIn("zhang", "zh2020");
        // lx=1 lists only audited customers and hides the add button.
        final CustomerList_Activity pick = start(CustomerList_Activity.class, "lx", "1");
        idleUntil(() -> names(pick).size() == 4);
        assertTrue(!names(pick).contains("金桥贸易"));
        assertEquals(View.GONE, pick.findViewById(R.id.titlebar_more_holder).getVisibility());

        // S5: an empty filter handed back by the search still gives a valid filter
        server.update("Insert Into Customer_List(AppId, Name, Owner) Values(1, '新客户', 1)");
        pick.findViewById(R.id.titlebar_addon_holder).performClick();
        shadowOf(pick).receiveResult(shadowOf(pick).getNextStartedActivity(), 2,
                new Intent().putExtra("andfilter", new String("")).putExtra("index", "").putExtra("sort", "CreateDate"));
        idleUntil(() -> names(pick).size() == 5);

        ((ListView) pick.findViewById(R.id.nbkh_xListView1)).performItemClick(null, 1, 0);
        assertEquals(2, shadowOf(pick).getResultCode());
        assertEquals("新客户", shadowOf(pick).getResultIntent().getStringExtra("name"));
        assertTrue(pick.isFinishing());

        final CustomerList_Activity many = start(CustomerList_Activity.class, "ifdx", "1");
        idleUntil(() -> names(many).size() == 6);
        ListView view = (ListView) many.findViewById(R.id.nbkh_xListView1);
        // In multi-select mode positions 4 and 5 are the customers with ids 3 and 2. Position 1 is
        // tapped twice, which ticks it and then unticks it, so the result is "3,2".
        view.performItemClick(null, 4, 0);
        view.performItemClick(null, 5, 0);
        view.performItemClick(null, 1, 0);
        view.performItemClick(null, 1, 0);
        many.findViewById(R.id.titlebar_btn_holder).performClick();
        assertEquals("3,2", shadowOf(many).getResultIntent().getStringExtra("id"));
    }

    @Test
    public void labelScreenLoadsActionLabelsItselfAndMarksTheCurrentOnes() throws Exception {
        loggedIn("zhang", "zh2020");
        // Opened with type Action, the label screen loads its own labels and shows them as one
        // wrap holding two chips, with the passed label ticked.
        final CustomerLabel_Activity labels = start(CustomerLabel_Activity.class, "type", "Action", "label", "需报价");
        final ViewGroup box = (ViewGroup) labels.findViewById(R.id.nbkhaddbq_view);
        idleUntil(() -> box.getChildCount() == 1);
        ViewGroup chips = (ViewGroup) box.getChildAt(0);
        assertEquals(2, chips.getChildCount());
        chips.getChildAt(0).performClick();
        labels.findViewById(R.id.titlebar_btn_holder).performClick();
        assertEquals(2, shadowOf(labels).getResultCode());
        // Ticking the first chip adds it to the passed label; the two are returned joined by a
        // comma.
        assertEquals("意向强,需报价", shadowOf(labels).getResultIntent().getStringExtra("name"));

        // the customer form hands its own list; nothing ticked gives no result
        CustomerLabel_Activity none = start(CustomerLabel_Activity.class, "bq", "[{\"id\":\"1\",\"name\":\"老客户\",\"tag\":\"Customer\"}]", "type", "Customer");
        none.findViewById(R.id.titlebar_btn_holder).performClick();
        assertNull(shadowOf(none).getResultIntent());
        assertTrue(none.isFinishing());
    }
}
