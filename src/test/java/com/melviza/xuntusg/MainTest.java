/*
 * Drives MainActivity for a user set up by loggedIn. It checks the home counters and report
 * figures filled from the server, tab switching and titles, the "me" badge that follows unread
 * messages, surviving recreate and state restore, the one-time storing of the alllx dictionary,
 * and which home-grid tiles are shown. Server rows are changed with server.update between steps.
 * The screen is then refreshed by calling onResume or by building a new activity, and the test
 * waits for the new values. tiles and tap read the HeaderGridView's adapter directly, building
 * each cell's view to find its label.
 */
package com.melviza.xuntusg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.melviza.xuntusg.Index.Customer.CustomerList_Activity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import util.SharedPreferencesUtils;
import util.view.HeaderGridView;

public class MainTest extends AppTest {

    /**
     * Each call builds and sets up a separate MainActivity, which sends its own requests.
     */
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void tabsSwitchPagesAndTitlesAndTheCountersArrive() throws Exception {
        loggedIn("zhang", "zh2020");
        final MainActivity main = start();
        assertEquals("示范贸易有限公司", text(main, R.id.main_title));
        // Only the first counter is awaited; the rest are asserted at once, so all counters and
        // report figures are expected from the same refresh.
        idleUntil(() -> "2".equals(text(main, R.id.nbsytab_head_t1)));
        assertEquals("1", text(main, R.id.nbsytab_head_t2));
        assertEquals("1", text(main, R.id.nbsytab_head_t3));
        assertEquals(Arrays.asList("12000", "12000", "5000", "5000"), Arrays.asList(text(main, R.id.bb_head_t1),
                text(main, R.id.bb_head_t2), text(main, R.id.bb_head_t3), text(main, R.id.bb_head_t4)));
        // The me tab's badge follows the next refresh once all five tabs exist (the first reply may come sooner).
        main.onResume();
        idleUntil(() -> main.findViewById(R.id.wd_wd).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_wd).getVisibility());

        // tabs and titles are paired by index. The order ends on btn_tab1 so the last step comes
        // back to the home page.
        int[] tabs = {R.id.btn_tab2, R.id.btn_tab3, R.id.btn_tab4, R.id.btn_tab5, R.id.btn_tab1};
        String[] titles = {"报表", "我的日程安排", "工作圈", "我的", "示范贸易有限公司"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // The condition is already true; it only gives idleUntil one pass after the click
            // before the title is read.
            idleUntil(() -> true);
            assertEquals(titles[i], text(main, R.id.main_title));
            assertTrue(main.findViewById(tabs[i]).isSelected());
        }
        // Pager item 0 confirms that btn_tab1 returned to the first page.
        assertEquals(0, ((util.view.CustomViewPager) main.findViewById(R.id.baoxiu)).getCurrentItem());

        // reading the messages clears the "me" badge on the next refresh
        server.update("Update Message_List Set IsRead=1");
        main.onResume();
        idleUntil(() -> main.findViewById(R.id.wd_wd).getVisibility() == View.GONE);
        assertEquals("0", text(main, R.id.nbsytab_head_t1));
    }

    @Test
    public void recreatedScreenKeepsItsTabsAndOnlyTheAppLogsOut() throws Exception {
        loggedIn("zhang", "zh2020");
        // recreated (e.g. rotated), the tabs that the pager restores still take the refreshed counters
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // The first counter is awaited so the original instance has received its data before the
        // database changes.
        idleUntil(() -> "2".equals(text(c.get(), R.id.nbsytab_head_t1)));
        server.update("Update Message_List Set IsRead=1");
        // recreate comes after the update, so "0" can only reach the screen through the new
        // instance's refresh into the tabs the pager restored.
        c.recreate();
        idleUntil(() -> "0".equals(text(c.get(), R.id.nbsytab_head_t1)));
        // the old home tab's delayed setup (1 s) finds its screen gone and leaves it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // the chat's debug logout is a local broadcast
        MainActivity main = c.get();
        // The action is the package name followed by .em_internal_debug; the screen must finish in
        // response.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(main.getPackageName() + ".em_internal_debug"));
        idleUntil(main::isFinishing);

        // restored after a login conflict, the screen returns to the login and closes without a crash
        ActivityController<MainActivity> conflict = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("conflict", true)).setup();
        Bundle state = new Bundle();
        // The state saved from a screen started with conflict=true is handed to a fresh controller
        // built without that extra, so the finishing has to come from the saved state alone.
        conflict.saveInstanceState(state);
        ActivityController<MainActivity> restored = Robolectric.buildActivity(MainActivity.class).create(state);
        assertTrue(restored.get().isFinishing());
        // The half-built screen is destroyed so its lifecycle ends inside the test.
        restored.destroy();
    }

    @Test
    public void dictionaryIsStoredOnce() throws Exception {
        loggedIn("zhang", "zh2020");
        start();
        // alllx reads as an empty string until it is stored, so the wait ends on the first stored
        // value.
        idleUntil(() -> !SharedPreferencesUtils.getBySp(app, "companydata", "alllx").get("alllx").equals(""));
        String alllx = (String) SharedPreferencesUtils.getBySp(app, "companydata", "alllx").get("alllx");
        assertTrue(alllx, alllx.contains("\"name\":\"电话营销\",\"tag\":\"CustomerOrigin\""));

        // After a new dictionary row is added, a second screen must leave alllx unchanged. Waiting
        // for its first counter makes sure that screen's requests were answered before the
        // comparison.
        server.update("Insert Into Dict_List(AppId, Name, Tag) Values(1, '网站', 'CustomerOrigin')");
        final MainActivity again = start();
        idleUntil(() -> "2".equals(text(again, R.id.nbsytab_head_t1)));
        assertEquals(alllx, SharedPreferencesUtils.getBySp(app, "companydata", "alllx").get("alllx"));
    }

    /**
     * Calls getView without a convertView for every position and keeps the label of each view that
     * has crm_grid_item_text; positions without that view are skipped.
     */
    private static List<String> tiles(HeaderGridView grid) {
        List<String> names = new ArrayList<String>();
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView t = (TextView) adapter.getView(i, null, grid).findViewById(R.id.crm_grid_item_text);
            if (t != null) {
                names.add(t.getText().toString());
            }
        }
        return names;
    }

    /**
     * Finds a tile the same way as tiles, then calls performItemClick with that view, its position
     * and the adapter's id, as a tap would. It throws AssertionError when no label matches.
     */
    private static void tap(MainActivity main, HeaderGridView grid, String name) {
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, grid);
            TextView t = (TextView) v.findViewById(R.id.crm_grid_item_text);
            if (t != null && t.getText().toString().equals(name)) {
                grid.performItemClick(v, i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no tile " + name);
    }

    @Test
    public void homeGridShowsTheTilesThatAreLeftAndStartsThem() throws Exception {
        loggedIn("zhang", "zh2020");
        final MainActivity main = start();
        final HeaderGridView grid = (HeaderGridView) main.findViewById(R.id.nbsy_gridView);
        // "外部链接" is the last tile expected, so once it appears the list is complete enough for the
        // exact comparison.
        idleUntil(() -> tiles(grid).contains("外部链接"));
        assertEquals(Arrays.asList("客户", "销售机会", "合同订单", "行动记录", "工作日志", "知识库", "工作流", "数据上报", "外部链接"), tiles(grid));
        tap(main, grid, "客户");
        assertEquals(CustomerList_Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tap(main, grid, "外部链接");
        assertEquals(ExternalLink_Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // version "1" leaves out the work flow, the hidden list leaves out orders, and no link leaves out the link
        Map<String, String> company = new HashMap<String, String>();
        // Version is changed on the client in companydata, while the hidden menus and the link
        // list are changed on the server.
        company.put("Version", "1");
        SharedPreferencesUtils.saveBySp(app, "companydata", company);
        server.update("Update App_Data Set InvisibleMenu='Order,DataReport'");
        server.update("Delete From External_Link");
        final MainActivity other = start();
        final HeaderGridView grid2 = (HeaderGridView) other.findViewById(R.id.nbsy_gridView);
        // With 知识库 now the last tile expected, the always-true wait gives later replies one more
        // pass, and the exact list then rules out any tile that should be gone.
        idleUntil(() -> tiles(grid2).contains("知识库"));
        idleUntil(() -> true);
        assertEquals(Arrays.asList("客户", "销售机会", "行动记录", "工作日志", "知识库"), tiles(grid2));
    }
}
