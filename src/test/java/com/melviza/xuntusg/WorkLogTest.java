/*
 * Robolectric tests drive the work circle tab of MainActivity and the screens it opens (likers,
 * comments, picture viewer, map, new post, picture picker), checking both the views and the rows
 * the server object holds. Each test logs in through the inherited helpers, then calls feed, which
 * stores the built activity in main and waits for the fragment's private row list to fill. field
 * reads private state by reflection up the class chain, and row builds adapter rows directly so
 * their buttons can be clicked. Started activities are taken from the shadow and built by hand,
 * and results are handed back with receiveResult.
 */
package com.melviza.xuntusg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.melviza.xuntusg.WorkLog.Fragment_WorkLog;
import com.melviza.xuntusg.WorkLog.GzqActivity;
import com.melviza.xuntusg.WorkLog.GzqdzActivity;
import com.melviza.xuntusg.WorkLog.GzqplActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import util.listview.XListView;
import xztp.TpxzActivity;

public class WorkLogTest extends AppTest {

    /**
     * Returns the value of the named field, declared on the object's class or on any superclass,
     * even when private.
     */
    static Object field(Object o, String name) throws Exception {
        Class<?> c = o.getClass();
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
    }

    /** The row view at an adapter position (position 0 is the pull header). */
    static View row(ListView list, int position) {
        // Passing a null convertView builds a fresh view on each call, so two calls for one
        // position give two separate views, each carrying the listeners the adapter attaches.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Set by feed; feed0 and the later shadowOf(main) calls read it, so feed must run before them
     * in a test.
     */
    private MainActivity main;

    /** The work circle tab, once its rows arrived. */
    private Fragment_WorkLog feed(int rows) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_tab4).performClick();
        Fragment_WorkLog f = null;
        // If several work log fragments are present, the last one found wins; if none is, fragment
        // stays null and the wait below fails inside field.
        for (Object o : main.getSupportFragmentManager().getFragments()) {
            if (o instanceof Fragment_WorkLog) {
                f = (Fragment_WorkLog) o;
            }
        }
        // Copied into a final local so the lambda can capture it.
        final Fragment_WorkLog fragment = f;
        // Rows load asynchronously, so the method returns only once collectionlb holds exactly
        // rows entries.
        idleUntil(() -> ((List<?>) field(fragment, "collectionlb")).size() == rows);
        return fragment;
    }

    private List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        // Skips position 0 and the last position, so with three rows and an adapter count of 5 it
        // reads positions 1 to 3.
        for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
            names.add(((TextView) row(list, i).findViewById(R.id.Gzqpd_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void feedShowsEveryoneNewestFirstThenOnlyMine() throws Exception {
        loggedIn("zhang", "zh2020");
        Fragment_WorkLog fragment = feed(3);
        ListView list = (ListView) fragment.getView().findViewById(R.id.GzqFragment_xListView1);
        assertEquals("[王芳, 张伟, 王芳]", names(list).toString());
        // Position 2 is the middle of the three newest-first rows and the only log that belongs to
        // the logged-in user, as the filtered list below confirms.
        View mine = row(list, 2);
        assertEquals("拜访华南机电，现场演示设备", ((TextView) mine.findViewById(R.id.Gzqpd_text)).getText().toString());
        assertEquals("点赞(1)", ((TextView) mine.findViewById(R.id.lblPraiseCount)).getText().toString());
        assertEquals("评论(1)", ((TextView) mine.findViewById(R.id.lblCommentCount)).getText().toString());
        assertEquals("广州市天河路385号", ((TextView) mine.findViewById(R.id.gzq_item_dz)).getText().toString());

        View all = fragment.getView().findViewById(R.id.gzqhead_img_bg);
        assertEquals(View.VISIBLE, all.getVisibility());
        // Tapping the header image switches the feed to the user's own logs: the list reloads to
        // one row and the title changes.
        all.performClick();
        idleUntil(() -> ((List<?>) field(fragment, "collectionlb")).size() == 1);
        assertEquals("[张伟]", names(list).toString());
        assertEquals("我的工作圈", text(main, R.id.main_title));
    }

    @Test
    public void enteringAnotherTimeBandReloadsTheFeed() throws Exception {
        loggedIn("zhang", "zh2020");
        Fragment_WorkLog fragment = feed(3);
        ListView list = (ListView) fragment.getView().findViewById(R.id.GzqFragment_xListView1);
        // Hour of day in the default time zone, 0 to 23.
        int h = Integer.parseInt(new java.text.SimpleDateFormat("HH").format(new java.util.Date()));
        // Hours 6 to 8 give band 1, 9 to 16 give 2, 17 and 18 give 3, and all other hours give 4;
        // at 14:00 the band is 2.
        String band = h > 5 && h < 9 ? "1" : h > 8 && h < 17 ? "2" : h > 16 && h < 19 ? "3" : "4";
        Field gbtime = Fragment_WorkLog.class.getDeclaredField("gbtime");
        gbtime.setAccessible(true);
        // Stores a band other than the current one, 3 when the hour falls in band 4 and 4
        // otherwise, so setpdsj sees a change of band.
        gbtime.set(fragment, band.equals("4") ? "3" : "4");
        // Inserted before the reload so its newest-first position 1 shows that a fresh load
        // happened.
        server.update("Insert Into Work_Log(AppId, UserId, Message) Values(1, 2, '晚间新动态')");
        fragment.setpdsj();
        idleUntil(() -> "晚间新动态".equals(((TextView) row(list, 1).findViewById(R.id.Gzqpd_text)).getText().toString()));
        // setpdsj records the current band in gbtime once it reloads.
        assertEquals(band, gbtime.get(fragment));
    }

    @Test
    public void leavingTheTabTwiceKeepsTheReloadOnANewConnection() throws Exception {
        loggedIn("zhang", "zh2020");
        Fragment_WorkLog fragment = feed(3);
        for (int i = 0; i < 2; i++) {
            // Detaching and reattaching twice creates and destroys the view twice; the
            // connectivity broadcast afterwards must still lead to a reload that shows the fourth
            // log.
            main.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
            main.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        }
        server.update("Insert Into Work_Log(AppId, UserId, Message) Values(1, 2, '网络恢复')");
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        idleUntil(() -> ((List<?>) field(fragment, "collectionlb")).size() == 4);
    }

    @Test
    public void likeUnlikeAndQuickComment() throws Exception {
        loggedIn("zhang", "zh2020");
        Fragment_WorkLog fragment = feed(3);
        ListView list = (ListView) fragment.getView().findViewById(R.id.GzqFragment_xListView1);
        PopupWindow pop = (PopupWindow) field(fragment, "gzq_pop");
        // The first like raises the count from 1 to 2 and the second removes it again, leaving no
        // Praise_List row for this user.
        String[] expected = {"点赞(2)", "点赞(1)"};
        for (String count : expected) {
            row(list, 2).findViewById(R.id.Gzqpd_more).performClick();
            pop.getContentView().findViewById(R.id.gzq_pop_dz).performClick();
            idleUntil(() -> count.equals(((TextView) row(list, 2).findViewById(R.id.lblPraiseCount)).getText().toString()));
        }
        assertEquals("[]", server.query("Select Id From Praise_List Where Type='WorkLog' And RelationId=2 And UserId=1").toString());

        row(list, 2).findViewById(R.id.Gzqpd_more).performClick();
        pop.getContentView().findViewById(R.id.gzq_pop_pl).performClick();
        // The comment popup is another field of the fragment, reached through the like popup's
        // comment button.
        View comment = ((PopupWindow) field(fragment, "gzqpl_pop")).getContentView();
        ((EditText) comment.findViewById(R.id.gzq_plpop_text)).setText("明天继续跟进");
        comment.findViewById(R.id.gzq_plpop_ok).performClick();
        idleUntil(() -> "评论(2)".equals(((TextView) row(list, 2).findViewById(R.id.lblCommentCount)).getText().toString()));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertEquals("明天继续跟进", server.row("Select Memo From Comment_List Where Type='WorkLog' And UserId=1").get("Memo"));
    }

    @Test
    public void onlyOwnLogsCanBeDeleted() throws Exception {
        loggedIn("zhang", "zh2020");
        Fragment_WorkLog fragment = feed(3);
        ListView list = (ListView) fragment.getView().findViewById(R.id.GzqFragment_xListView1);
        // The delete button is hidden on another user's row and shown on one's own.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.Gzqpd_sc).getVisibility());
        row(list, 2).findViewById(R.id.Gzqpd_sc).performClick();
        confirm();
        // After confirming, the list drops from three rows to two, and the log and its comments go
        // from the server.
        idleUntil(() -> ((List<?>) field(fragment, "collectionlb")).size() == 2);
        assertEquals("[王芳, 王芳]", names(list).toString());
        assertEquals("[]", server.query("Select Id From Work_Log Where Id=2").toString());
        assertEquals("[]", server.query("Select Id From Comment_List Where Type='WorkLog' And RelationId=2").toString());
        // the server refuses another's log to a plain user
        String token = (String) field(fragment, "token");
        assertEquals("{\"data\":0}\r\n", post(server.interfaceUrl() + "/DeleteWorkLog", "token", token, "id", "1"));
    }

    @Test
    public void whoLikedALog() throws Exception {
        loggedIn("zhang", "zh2020");
        Fragment_WorkLog fragment = feed(3);
        ListView list = (ListView) fragment.getView().findViewById(R.id.GzqFragment_xListView1);
        // The likers screen receives its log through the started intent; the second screen is
        // opened for log 1, which has no likes, and must show its empty view.
        row(list, 2).findViewById(R.id.praise_holder).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GzqdzActivity.class.getName(), intent.getComponent().getClassName());
        GzqdzActivity likers = Robolectric.buildActivity(GzqdzActivity.class, intent).setup().get();
        ListView people = (ListView) likers.findViewById(R.id.gzqdz_listview);
        idleUntil(() -> people.getAdapter().getCount() == 1);
        assertEquals("王芳", ((TextView) row(people, 0).findViewById(R.id.gzqdz_item_name)).getText().toString());

        GzqdzActivity none = Robolectric.buildActivity(GzqdzActivity.class, new Intent().putExtra("id", "1")).setup().get();
        idleUntil(() -> none.findViewById(R.id.gzqdz_empty).getVisibility() == View.VISIBLE);
    }

    /**
     * Builds the comment screen for any record type and id directly, without going through the
     * feed.
     */
    private GzqplActivity comments(String type, String id) {
        return Robolectric.buildActivity(GzqplActivity.class, new Intent().putExtra("type", type).putExtra("id", id)).setup().get();
    }

    /**
     * Appending keeps whatever the box already holds ahead of memo, which the reply check below
     * depends on.
     */
    private void send(GzqplActivity screen, String memo) throws Exception {
        View pop = ((PopupWindow) field(screen, "gzqpl_pop")).getContentView();
        ((EditText) pop.findViewById(R.id.gzq_plpop_text)).append(memo);
        pop.findViewById(R.id.gzq_plpop_ok).performClick();
    }

    @Test
    public void commentListAddsRepliesAndDeletes() throws Exception {
        loggedIn("zhang", "zh2020");
        Fragment_WorkLog fragment = feed(3);
        ListView list = (ListView) fragment.getView().findViewById(R.id.GzqFragment_xListView1);
        row(list, 2).findViewById(R.id.lblCommentCount).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("WorkLog", intent.getStringExtra("type"));
        GzqplActivity screen = Robolectric.buildActivity(GzqplActivity.class, intent).setup().get();
        XListView comments = (XListView) screen.findViewById(R.id.gzqpl_xListView1);
        // A count of 3 is one comment between the header and footer positions.
        idleUntil(() -> comments.getAdapter().getCount() == 3);
        assertEquals("辛苦了", ((TextView) row(comments, 1).findViewById(R.id.mbrwxq_pl_nr)).getText().toString());

        screen.findViewById(R.id.titlebar_btn_holder).performClick();
        send(screen, "收到");
        idleUntil(() -> comments.getAdapter().getCount() == 4);
        // After the new comment goes to position 1, the existing comment sits at position 2;
        // clicking it turns the next send into a reply to it.
        comments.performItemClick(row(comments, 2), 2, 0);
        send(screen, "谢谢");
        idleUntil(() -> comments.getAdapter().getCount() == 5);
        // The stored memo of the reply carries a prefix ahead of the typed text.
        assertEquals("回复：:谢谢", server.row("Select Memo From Comment_List Where ReplyId=(Select Id From Comment_List Where Memo='辛苦了')").get("Memo"));

        // one's own comment goes, another's is refused
        XListView.OnMenuItemClickListener menu = (XListView.OnMenuItemClickListener) field(comments, "mMenuListener");
        // Menu position 2 is another user's comment and is refused at once with a toast; position
        // 0 is one's own and asks for confirmation first.
        menu.onMenuItemClick(2, null, 0);
        assertEquals("您没有删除权限", ShadowToast.getTextOfLatestToast());
        menu.onMenuItemClick(0, null, 0);
        confirm();
        idleUntil(() -> comments.getAdapter().getCount() == 4);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.nbtitlebar_back).performClick();
        // Leaving the screen reports result code 1 to the caller.
        assertEquals(1, shadowOf(screen).getResultCode());
    }

    @Test
    public void commentsOfOtherRecordsAndLoadMoreContinueWhereTheListEnds() throws Exception {
        loggedIn("admin", "ad2020");
        // 105 comments, numbered 0 to 104, are added to customer record 1.
        for (int i = 0; i < 105; i++) {
            server.update("Insert Into Comment_List(Type, RelationId, UserId, Memo) Values('Customer', 1, 1, ?)", "第" + i + "条");
        }
        GzqplActivity screen = comments("Customer", "1");
        XListView list = (XListView) screen.findViewById(R.id.gzqpl_xListView1);
        // The first load shows 100 of them, plus the two extra positions, giving 102.
        idleUntil(() -> list.getAdapter().getCount() == 102);
        screen.onLoadMore();
        // Loading more adds the last 5, giving 107, and position 105 holds comment 0, so the list
        // is newest first.
        idleUntil(() -> list.getAdapter().getCount() == 107);
        assertEquals("第0条", ((TextView) row(list, 105).findViewById(R.id.mbrwxq_pl_nr)).getText().toString());
        // an administrator may delete another's comment
        ((XListView.OnMenuItemClickListener) field(list, "mMenuListener")).onMenuItemClick(0, null, 0);
        confirm();
        // Deleting menu position 0 removes comment 104, so comment 103 moves up to position 1 and
        // 104 rows remain on the server.
        idleUntil(() -> "第103条".equals(((TextView) row(list, 1).findViewById(R.id.mbrwxq_pl_nr)).getText().toString()));
        assertEquals(104, server.query("Select Id From Comment_List Where Type='Customer'").size());
    }

    @Test
    public void picturesOpenInTheViewerAndOneIsSaved() throws Exception {
        loggedIn("zhang", "zh2020");
        Fragment_WorkLog fragment = feed(3);
        ListView list = (ListView) fragment.getView().findViewById(R.id.GzqFragment_xListView1);
        // The grid inside a feed row holds the log's single picture; clicking it passes the
        // picture paths to the viewer in the tpurl array.
        AdapterView<?> grid = (AdapterView<?>) row(list, 2).findViewById(R.id.Gzqpd_noScrollGridView1);
        assertEquals(1, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.mbaddrw_grid_item_image).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("/WebFolder/demo/WorkLog/visit.jpg", intent.getStringArrayExtra("tpurl")[0]);
        TpllActivity viewer = Robolectric.buildActivity(TpllActivity.class, intent).setup().get();
        View photo = viewer.findViewById(R.id.tpll_photo);
        // The photo can only be long-pressed after the progress view hides.
        idleUntil(() -> viewer.findViewById(R.id.tpll_progress).getVisibility() == View.GONE);
        assertTrue(photo.performLongClick());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choosing the first item of the long-press dialog writes the picture to the saved-image
        // folder checked below.
        shadowOf(dialog).clickOnItem(0);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/SaveImage/temp_cropped.jpg").isFile());
    }

    @Test
    public void placeOpensOnTheMap() throws Exception {
        loggedIn("zhang", "zh2020");
        Fragment_WorkLog fragment = feed(3);
        ListView list = (ListView) fragment.getView().findViewById(R.id.GzqFragment_xListView1);
        row(list, 2).findViewById(R.id.gzq_item_dz).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        MapckActivity map = Robolectric.buildActivity(MapckActivity.class, intent).setup().get();
        assertEquals("广州市天河路385号", text(map, R.id.textView1));
        // The map's centre is read from the private status field of the map and its target.
        LatLng target = (LatLng) field(field(((MapView) map.findViewById(R.id.mapck)).getMap(), "status"), "target");
        assertEquals(23.129, target.latitude, 1e-9);
        assertEquals(113.264, target.longitude, 1e-9);
    }

    /** Two pictures in the device's pictures folder, as a camera would leave them. */
    static List<String> pictures() throws Exception {
        List<String> paths = new ArrayList<String>();
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            File file = new File(dir, name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // Makes a.jpg one second older than b.jpg, so the two files keep a fixed order by
            // modification time.
            file.setLastModified(System.currentTimeMillis() - (name.equals("a.jpg") ? 1000 : 0));
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    @Test
    public void postWithPicturesAndPlaceThenTheFeedReloads() throws Exception {
        loggedIn("zhang", "zh2020");
        List<String> paths = pictures();
        // With the location permission granted and a last known GPS fix set, the locate button on
        // the post screen fills in a place without a live location source.
        shadowOf((android.app.Application) app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(23.125);
        fix.setLongitude(113.28);
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        feed(3);
        main.findViewById(R.id.main_more_dj).performClick();
        Intent start = shadowOf(main).getNextStartedActivity();
        GzqActivity post = Robolectric.buildActivity(GzqActivity.class, start).setup().get();
        // Saving with neither text nor pictures is refused with a toast.
        post.findViewById(R.id.titlebar_btn_holder).performClick();
        assertEquals("请填写内容或添加图片", ShadowToast.getTextOfLatestToast());

        AdapterView<?> grid = (AdapterView<?>) post.findViewById(R.id.gzq_noScrollGridView1);
        // Grid cell 0 opens the picture picker, allowing up to 9 pictures.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent pick = shadowOf(post).getNextStartedActivity();
        assertEquals(TpxzActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(9, pick.getIntExtra("count", 0));
        TpxzActivity picker = Robolectric.buildActivity(TpxzActivity.class, pick).setup().get();
        AdapterView<?> gallery = (AdapterView<?>) picker.findViewById(R.id.tpxz_gridView);
        // Position 1 is clicked before position 0, yet the returned fj string lists a.jpg then
        // b.jpg.
        gallery.performItemClick(null, 1, 0);
        gallery.performItemClick(null, 0, 0);
        assertEquals("确定(2/9)", text(picker, R.id.titlebar_btn));
        picker.findViewById(R.id.titlebar_btn_holder).performClick();
        Intent picked = shadowOf(picker).getResultIntent();
        assertEquals("[" + paths.get(0) + ", " + paths.get(1) + "]", picked.getStringExtra("fj"));
        shadowOf(post).receiveResult(pick, Activity.RESULT_OK, picked);
        // Three cells means the two picked pictures plus one more cell.
        idleUntil(() -> grid.getAdapter().getCount() == 3);

        post.findViewById(R.id.gzq_dw).performClick();
        idleUntil(() -> !text(post, R.id.gzq_dz).isEmpty());
        ((EditText) post.findViewById(R.id.gzq_dz)).setText("天河客运站");
        ((EditText) post.findViewById(R.id.gzq_text)).setText("今天签了新合同");
        post.findViewById(R.id.titlebar_btn_holder).performClick();
        idleUntil(post::isFinishing);
        assertEquals(1, shadowOf(post).getResultCode());
        Map<String, Object> log = server.row("Select * From Work_Log Where Message='今天签了新合同'");
        assertEquals("天河客运站", log.get("Address"));
        // The point is stored as latitude and longitude joined by a comma, from the fix set above.
        assertEquals("23.125,113.28", log.get("Pt"));
        // Photos holds the uploaded paths joined by asterisks, and Thumbs holds the same string.
        String[] photos = ((String) log.get("Photos")).split("\\*");
        assertEquals(2, photos.length);
        assertTrue(photos[0].startsWith("/WebFolder/Upload/"));
        assertEquals(log.get("Photos"), log.get("Thumbs"));

        // Delivering result code 1 to the main activity makes the tab reload and pick up the new
        // fourth log.
        shadowOf(main).receiveResult(start, 1, new Intent());
        Fragment_WorkLog fragment = feed0();
        idleUntil(() -> ((List<?>) field(fragment, "collectionlb")).size() == 4);
    }

    /**
     * Unlike feed, returns the first matching fragment, or null, at once without building an
     * activity or waiting.
     */
    private Fragment_WorkLog feed0() {
        for (Object o : main.getSupportFragmentManager().getFragments()) {
            if (o instanceof Fragment_WorkLog) {
                return (Fragment_WorkLog) o;
            }
        }
        return null;
    }

    @Test
    public void pickerKeepsToItsCountAndCancelReturnsNothing() throws Exception {
        loggedIn("zhang", "zh2020");
        pictures();
        // A count of 1 limits the picker to one picture: the second click only shows a toast and
        // the label stays at one of one.
        TpxzActivity picker = Robolectric.buildActivity(TpxzActivity.class, new Intent().putExtra("count", 1)).setup().get();
        AdapterView<?> gallery = (AdapterView<?>) picker.findViewById(R.id.tpxz_gridView);
        gallery.performItemClick(null, 0, 0);
        gallery.performItemClick(null, 1, 0);
        assertEquals("最多选择1张图片", ShadowToast.getTextOfLatestToast());
        assertEquals("确定(1/1)", text(picker, R.id.titlebar_btn));
        // Going back finishes the picker without setting a result intent.
        picker.findViewById(R.id.nbtitlebar_back).performClick();
        assertTrue(picker.isFinishing());
        assertNull(shadowOf(picker).getResultIntent());
    }
}
