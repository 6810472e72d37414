/*
 * Exercises the action-record screens against the in-process CrmServer that each test starts: the
 * detail view with its links, likes, comments, labels and text-to-speech, the list with its filter
 * and broadcast reload, and the add and edit form with its checks and owner-only edit and delete.
 * Each test first calls loggedIn so the stored company and user data point the app at that server.
 * It then drives views with clicks and waits with idleUntil for replies that arrive on background
 * threads. Assertions check both what the screen shows and the rows the server holds through
 * server.query and server.row, so expected values depend on the records the server starts with.
 */
package com.melviza.xuntusg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.melviza.xuntusg.Index.Action.ActionInfo_Activity;
import com.melviza.xuntusg.Index.Action.ActionList_Activity;
import com.melviza.xuntusg.Index.Action.ActionView_Activity;
import com.melviza.xuntusg.Index.Action.Fragment_ActionView;
import com.melviza.xuntusg.Index.Customer.CustomerList_Activity;
import com.melviza.xuntusg.Index.Customer.CustomerView_Activity;
import com.melviza.xuntusg.WorkLog.GzqplActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import util.SharedPreferencesUtils;

/**
 * Inherits the per-test server, the login helper and the view, popup and dialog helpers from
 * AppTest.
 */
public class ActionTest extends AppTest {

    /** The action screen of one record, once its detail has arrived. */
    private ActionView_Activity view(String id) throws Exception {
        // setup() runs the full create, start and resume sequence, so the detail request is
        // already sent when this returns; the extras are the ones the screen's callers pass.
        final ActionView_Activity a = Robolectric.buildActivity(ActionView_Activity.class,
                new Intent(app, ActionView_Activity.class).putExtra("id", id).putExtra("type", "1")).setup().get();
        // The item layout becomes visible only once the detail reply has been bound, so waiting
        // for it keeps the callers from reading fields that are still empty.
        idleUntil(() -> a.findViewById(R.id.nbkhxqitem1_kj) != null && a.findViewById(R.id.nbkhxqitem1_kj).getVisibility() == View.VISIBLE);
        return a;
    }

    private static void toast(String text) throws Exception {
        // Polls rather than asserting once, because toasts shown after a background reply appear
        // only after some looper turns; it fails through idleUntil's ten-second timeout.
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static int icon(ImageView v) {
        // Returns the resource id the shown drawable was inflated from, so icons can be compared
        // with R.drawable constants; this works only for drawables set from a resource.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /** One text view of every row of an XListView (rows drawn by its own adapter, header left out). */
    private static List<String> rows(ListView list, int id) {
        // XListView wraps its own adapter in a HeaderViewListAdapter because of its header row, so
        // unwrapping makes index 0 the first data row.
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing a null convertView inflates a fresh row each time, so the texts always
            // reflect the adapter's current data, not a recycled view.
            texts.add(((TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void viewShowsTheRecordAndItsLinksOpenCustomerAttachmentsAndMap() throws Exception {
        loggedIn("zhang", "zh2020");
        ActionView_Activity a = view("3");
        assertEquals("行动记录详情", text(a, R.id.nbtitlebar_title));
        assertEquals("From  王芳", text(a, R.id.lblUserName));
        assertEquals("东方物流-李经理", text(a, R.id.lblCustomerName));
        assertEquals("行动类型: 拜访", text(a, R.id.nbkhxqitem2_xdlx));
        // The next-visit time is checked only by its format, date and time separated by two
        // spaces.
        assertTrue(text(a, R.id.nbkhxqitem2_xchf).matches("下次回访时间: \\d{4}-\\d\\d-\\d\\d  \\d\\d:\\d\\d"));
        assertEquals("现场演示产品\n客户反馈良好", text(a, R.id.lblMemo));
        assertEquals("广州市天河区珠江新城", text(a, R.id.lblSignAddress));
        assertEquals("查看东方物流的资料", text(a, R.id.xdjl_khzl_name));
        assertEquals("附件(2)", text(a, R.id.xdjlxq_fj_text));
        // Labels are drawn as one TextView child per label inside the xdjl_bq container.
        assertEquals("需报价", ((TextView) ((ViewGroup) a.findViewById(R.id.xdjl_bq)).getChildAt(0)).getText().toString());
        assertEquals("点赞(0)", text(a, R.id.lblPraiseCount));

        // The customer link hands the customer's id and name to CustomerView_Activity.
        a.findViewById(R.id.xdjl_khzl).performClick();
        Intent customer = shadowOf(a).getNextStartedActivity();
        assertEquals(CustomerView_Activity.class.getName(), customer.getComponent().getClassName());
        assertEquals("2", customer.getStringExtra("id"));
        assertEquals("东方物流", customer.getStringExtra("name"));

        a.findViewById(R.id.xdjlxq_fj).performClick();
        Intent files = shadowOf(a).getNextStartedActivity();
        assertEquals(CkfjActivity.class.getName(), files.getComponent().getClassName());
        // All attachment paths of the record travel as one string joined by '*'.
        assertEquals("/Upload/plan.doc*/Upload/site.jpg", files.getStringExtra("file"));

        a.findViewById(R.id.sign_holder).performClick();
        Intent map = shadowOf(a).getNextStartedActivity();
        assertEquals(MapckActivity.class.getName(), map.getComponent().getClassName());
        // The map screen gets the sign-in's two coordinates and its address as the string extras
        // jingdu, weidu and dz.
        assertEquals(Arrays.asList("23.14", "113.33", "广州市天河区珠江新城"),
                Arrays.asList(map.getStringExtra("jingdu"), map.getStringExtra("weidu"), map.getStringExtra("dz")));

        // a record without a sign-in has no place to show
        ActionView_Activity plain = view("4");
        // Placeholders replace the missing address and the empty memo.
        assertEquals("无签到记录", text(plain, R.id.lblSignAddress));
        assertEquals("没有填写工作内容", text(plain, R.id.lblMemo));
        // With no position the tap only shows a toast, and no activity is started.
        plain.findViewById(R.id.sign_holder).performClick();
        assertEquals("无位置信息", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(plain).getNextStartedActivity());
    }

    @Test
    public void likeAndUnlike() throws Exception {
        loggedIn("zhang", "zh2020");
        final ActionView_Activity a = view("2");
        ImageView praise = (ImageView) a.findViewById(R.id.imgPraise);
        assertEquals("点赞(1)", text(a, R.id.lblPraiseCount));
        // Record 2 starts with one like that is not the logged-in user's, so the icon shows the
        // unliked state.
        assertEquals(R.drawable.dz_no, icon(praise));

        a.findViewById(R.id.praise_holder).performClick();
        // A tap toggles the like on the server, and the count is redrawn only when the reply
        // arrives.
        idleUntil(() -> "点赞(2)".equals(text(a, R.id.lblPraiseCount)));
        assertEquals(R.drawable.dz_ok, icon(praise));
        // The like is stored as one Praise_List row keyed by type, record id and user id.
        assertEquals(1, server.query("Select * From Praise_List Where Type='Action' And RelationId=2 And UserId=1").size());

        // A second tap removes that row again and restores both count and icon.
        a.findViewById(R.id.praise_holder).performClick();
        idleUntil(() -> "点赞(1)".equals(text(a, R.id.lblPraiseCount)));
        assertEquals(R.drawable.dz_no, icon(praise));
        assertEquals(0, server.query("Select * From Praise_List Where Type='Action' And RelationId=2 And UserId=1").size());
    }

    @Test
    public void commentScreenAndLabelPickerHandTheirResultsBack() throws Exception {
        loggedIn("zhang", "zh2020");
        final ActionView_Activity a = view("2");
        assertEquals("评论(1)", text(a, R.id.lblCommentCount));

        a.findViewById(R.id.comment_holder).performClick();
        IntentForResult comment = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(GzqplActivity.class.getName(), comment.intent.getComponent().getClassName());
        assertEquals("2", comment.intent.getStringExtra("id"));
        assertEquals("Action", comment.intent.getStringExtra("type"));
        // The row is written straight into the server, as the comment screen would have done, so
        // the screen can pick it up when it reloads.
        server.update("Insert Into Comment_List(Type, RelationId, UserId, Memo) Values('Action', 2, 1, '好的')");
        // Any result from the comment request makes the screen fetch the record again, which is
        // how the count rises from 1 to 2.
        shadowOf(a).receiveResult(comment.intent, 1, new Intent());
        idleUntil(() -> "评论(2)".equals(text(a, R.id.lblCommentCount)));

        a.findViewById(R.id.xdjl_tjbq).performClick();
        IntentForResult label = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.melviza.xuntusg.Index.Customer.CustomerLabel_Activity", label.intent.getComponent().getClassName());
        // The support library puts a fragment's index in the upper 16 bits of a request code it
        // starts, so masking them off leaves the screen's own request code 2.
        assertEquals(2, label.requestCode & 0xffff);
        assertEquals("Action", label.intent.getStringExtra("type"));
        // The picker receives the record's current labels so it can preselect them.
        assertEquals("意向强", label.intent.getStringExtra("label"));
        // The picker's result is the full comma-separated list, not only the new label.
        shadowOf(a).receiveResult(label.intent, 2, new Intent().putExtra("name", "意向强,需报价"));
        // The adding toast shows at once, and the success toast follows the server's reply.
        assertEquals("正在添加...", ShadowToast.getTextOfLatestToast());
        toast("添加成功");
        assertEquals("意向强,需报价", server.row("Select Label From Customer_Action Where Id=2").get("Label"));
        final ViewGroup chips = (ViewGroup) a.findViewById(R.id.xdjl_bq);
        // The chips are rebuilt from the new list, so the container grows from one child to two.
        idleUntil(() -> chips.getChildCount() == 2);
        assertEquals("需报价", ((TextView) chips.getChildAt(1)).getText().toString());
    }

    @Test
    public void listenReadsTheRecordWithTheChosenVoiceAndPausesAndResumes() throws Exception {
        String token = loggedIn("zhang", "zh2020");
        Map<String, String> voice = new HashMap<String, String>();
        // The voice is read from the userdata preferences, so it must be saved before the screen
        // is opened.
        voice.put("yyset", "xiaoyan");
        SharedPreferencesUtils.saveBySp(app, "userdata", voice);
        ActionView_Activity a = view("1");
        ImageView play = (ImageView) a.findViewById(R.id.xdjlxq_yy);

        play.performClick();
        toast("开始播放");
        assertEquals(R.drawable.stopplay, icon(play));
        Fragment_ActionView page = null;
        // Keeps the last Fragment_ActionView found among the screen's fragments, which holds the
        // speech engine and its listener.
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            page = f instanceof Fragment_ActionView ? (Fragment_ActionView) f : page;
        }
        // Reflection reaches the private engine field and its parameters map to prove that the
        // saved voice was set as voice_name.
        Field tts = Fragment_ActionView.class.getDeclaredField("mTts");
        tts.setAccessible(true);
        Field params = tts.getType().getDeclaredField("parameters");
        params.setAccessible(true);
        assertEquals("xiaoyan", ((Map<?, ?>) params.get(tts.get(page))).get("voice_name"));

        // While playing, a tap pauses and switches the icon back to play; the next tap resumes.
        play.performClick();
        assertEquals("暂停播放", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.playsound, icon(play));
        play.performClick();
        assertEquals("继续播放", ShadowToast.getTextOfLatestToast());
        // Playback ends with a completion toast and the play icon.
        toast("播放完成");
        assertEquals(R.drawable.playsound, icon(play));

        // a refused listen request and a synthesis error each leave the record to be played again
        server.update("Update Token_List Set Token='gone' Where Token=?", token);
        play.performClick();
        // Lets one second of real time pass with the looper running, so the refused reply has been
        // handled before the token is restored.
        final long refused = System.currentTimeMillis() + 1000;
        idleUntil(() -> System.currentTimeMillis() > refused);
        server.update("Update Token_List Set Token=? Where Token='gone'", token);
        // A successful start after the refusal shows the screen did not stay in a playing state.
        play.performClick();
        toast("开始播放");
        Field listener = Fragment_ActionView.class.getDeclaredField("mTtsListener");
        listener.setAccessible(true);
        ((SynthesizerListener) listener.get(page)).onCompleted(new SpeechError(20001, "网络连接错误"));
        assertEquals(R.drawable.playsound, icon(play));
        play.performClick();
        toast("开始播放");
    }

    @Test
    public void leavingBeforeTheRecordArrivesIsNoCrash() throws Exception {
        loggedIn("zhang", "zh2020");
        final ViewGroup labels;
        // the stand-in answers one call at a time: holding it keeps the reply back until the screen has gone
        synchronized (server) {
            // setup() sends the detail request, but the reply cannot come while this thread holds
            // the lock.
            ActivityController<ActionView_Activity> screen = Robolectric.buildActivity(ActionView_Activity.class,
                    new Intent(app, ActionView_Activity.class).putExtra("id", "3").putExtra("type", "1")).setup();
            labels = (ViewGroup) screen.get().findViewById(R.id.xdjl_bq);
            // The screen is torn down before its reply arrives.
            screen.pause().stop().destroy();
        }
        // Once the lock is released the late reply is still bound to the destroyed screen's views;
        // reaching one label child, without an exception, is the pass condition.
        idleUntil(() -> labels.getChildCount() == 1);
    }

    @Test
    public void commentsTabRepliesToTheTappedRowAndTheTitleButtonWritesAComment() throws Exception {
        loggedIn("zhang", "zh2020");
        final ActionView_Activity a = view("1");
        final ListView list = (ListView) a.findViewById(R.id.nbzskpllb_listview);
        // Comments load on their own after the detail, newest first, two for record 1.
        idleUntil(() -> rows(list, R.id.mbrwxq_pl_nr).size() == 2);
        assertEquals(Arrays.asList("已经发了", "报价发了吗"), rows(list, R.id.mbrwxq_pl_nr));
        // Switching to the comments tab swaps the title bar's more menu for the comment button.
        a.findViewById(R.id.mb_tab2).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.titlebar_btn_holder).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.titlebar_more_holder).getVisibility());

        // the second row (after the list's header) is 王芳's
        list.performItemClick(list, 2, 0);
        EditText field = (EditText) popup().getContentView().findViewById(R.id.gzq_plpop_text);
        // The reply popup is prefilled with the writer, the word for reply and the addressee of
        // the tapped row.
        assertEquals("张伟 回复 王芳:", field.getText().toString());
        field.append("收到");
        popup().getContentView().findViewById(R.id.gzq_plpop_ok).performClick();
        toast("评论成功");
        // The new reply is listed first once the list reloads.
        idleUntil(() -> rows(list, R.id.mbrwxq_pl_nr).size() == 3);
        assertEquals("张伟 回复 王芳:收到", rows(list, R.id.mbrwxq_pl_nr).get(0));

        // 评论 in the title bar writes a comment of one's own
        a.findViewById(R.id.titlebar_btn_holder).performClick();
        IntentForResult write = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(PlActivity.class.getName(), write.intent.getComponent().getClassName());
        // The intent the screen started is run as a real PlActivity so its save reaches the
        // server.
        final PlActivity pl = Robolectric.buildActivity(PlActivity.class, write.intent).setup().get();
        ((EditText) pl.findViewById(R.id.pl_ly)).setText("下周再跟进");
        pl.findViewById(R.id.titlebar_cz).performClick();
        idleUntil(pl::isFinishing);
        // PlActivity finishes with result code 2 once the comment is stored.
        assertEquals(2, shadowOf(pl).getResultCode());
        assertEquals(1, server.query("Select * From Comment_List Where Type='Action' And RelationId=1 And Memo='下周再跟进'").size());
        shadowOf(a).receiveResult(write.intent, 2, shadowOf(pl).getResultIntent());
        // Four comments: the two loaded, the reply and the new comment.
        idleUntil(() -> "评论(4)".equals(text(a, R.id.lblCommentCount)));
        // The detail screen sets result code 2 on itself, so the screen that opened it learns that
        // something changed.
        assertEquals(2, shadowOf(a).getResultCode());
    }

    @Test
    public void listBrowsesFiltersLikesOpensAndReloads() throws Exception {
        loggedIn("zhang", "zh2020");
        final ActionList_Activity all = Robolectric.buildActivity(ActionList_Activity.class).setup().get();
        final ListView list = (ListView) all.findViewById(R.id.xdjl_xListView);
        // Waiting for four rows ensures the first page has been bound.
        idleUntil(() -> rows(list, R.id.lblCustomerName).size() == 4);
        assertEquals("行动记录", text(all, R.id.nbtitlebar_title));
        assertEquals(Arrays.asList("王芳", "王芳", "张伟", "张伟"), rows(list, R.id.lblUserName));
        assertEquals(Arrays.asList("东方物流-李经理", "东方物流", "东方物流-李经理", "华南机电有限公司"), rows(list, R.id.lblCustomerName));

        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Taps the like holder of a row view from the adapter, since like buttons live inside
        // rows.
        adapter.getView(0, null, list).findViewById(R.id.praise_holder).performClick();
        // The rows are read again because the adapter's data, not the tapped view, carries the new
        // count.
        idleUntil(() -> "点赞(1)".equals(rows(list, R.id.lblPraiseCount).get(0)));

        // Position 1 is the first data row after the header; its record id 3 is what the detail
        // screen gets.
        list.performItemClick(list, 1, 0);
        IntentForResult open = shadowOf(all).getNextStartedActivityForResult();
        assertEquals(ActionView_Activity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals("3", open.intent.getStringExtra("id"));

        all.findViewById(R.id.titlebar_more_holder).performClick();
        IntentForResult add = shadowOf(all).getNextStartedActivityForResult();
        assertEquals(ActionInfo_Activity.class.getName(), add.intent.getComponent().getClassName());
        // A new record is started with no id, which makes the form a create form.
        assertNull(add.intent.getStringExtra("id"));

        // a voice command's filter
        final ActionList_Activity mine = Robolectric.buildActivity(ActionList_Activity.class,
                new Intent(app, ActionList_Activity.class).putExtra("filter", "UserId=1")).setup().get();
        final ListView mineList = (ListView) mine.findViewById(R.id.xdjl_xListView);
        idleUntil(() -> rows(mineList, R.id.lblUserName).size() == 2);
        assertEquals(Arrays.asList("张伟", "张伟"), rows(mineList, R.id.lblUserName));

        // a change made elsewhere is announced with www.xdjl
        server.update("Insert Into Customer_Action(AppId, CustomerId, UserId, TypeName, Memo) Values(1, 1, 1, '电话', '新的')");
        // The list listens for this action and reloads, which puts the new record first.
        app.sendBroadcast(new Intent("www.xdjl"));
        idleUntil(() -> rows(mineList, R.id.lblMemo).size() == 3);
        assertEquals("新的", rows(mineList, R.id.lblMemo).get(0));
    }

    @Test
    public void addARecordForAPickedCustomer() throws Exception {
        loggedIn("zhang", "zh2020");
        final ActionInfo_Activity a = Robolectric.buildActivity(ActionInfo_Activity.class).setup().get();
        assertEquals("新建行动记录", text(a, R.id.nbtitlebar_title));
        // The action date defaults to the current date and time in this format.
        assertTrue(text(a, R.id.txtActionDate).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

        a.findViewById(R.id.txtCustomer).performClick();
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CustomerList_Activity.class.getName(), pick.intent.getComponent().getClassName());
        // The customer list is opened in picking mode, lx "1", and answers with id and name.
        assertEquals("1", pick.intent.getStringExtra("lx"));
        shadowOf(a).receiveResult(pick.intent, 2, new Intent().putExtra("id", "1").putExtra("name", "华南机电有限公司"));
        assertEquals("华南机电有限公司", text(a, R.id.txtCustomer));

        a.findViewById(R.id.txtContact).performClick();
        // The contact list is fetched for the picked customer, so the popup shows only after the
        // reply.
        idleUntil(() -> popup() != null && popup().isShowing());
        ListView contacts = (ListView) popup().getContentView().findViewById(R.id.popupxl_list);
        assertEquals(1, contacts.getAdapter().getCount());
        contacts.performItemClick(contacts, 0, 0);
        assertEquals("陈总", text(a, R.id.txtContact));

        // Clicking again on each pass, because a click before the type list has loaded shows no
        // popup.
        idleUntil(() -> {
            a.findViewById(R.id.txtType).performClick();
            return popup() != null && popup().isShowing();
        });
        ListView types = (ListView) popup().getContentView().findViewById(R.id.popupxl_list);
        assertEquals(3, types.getAdapter().getCount());
        // Position 1 of the three types is the visit type.
        types.performItemClick(types, 1, 0);
        assertEquals("拜访", text(a, R.id.txtType));

        a.findViewById(R.id.txtAccessDate).performClick();
        // The date picker dialog is confirmed with its preset value.
        confirm();
        idleUntil(() -> text(a, R.id.txtAccessDate).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

        ((EditText) a.findViewById(R.id.txtMemo)).setText("上门洽谈");
        a.findViewById(R.id.titlebar_btn).performClick();
        // Saving posts the form and finishes the screen with result code 2 once stored.
        idleUntil(a::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, shadowOf(a).getResultCode());
        Map<String, Object> row = server.row("Select * From Customer_Action Where Memo='上门洽谈'");
        // Checks that customer, user, type and the contact's id all reached the new row.
        assertEquals(Arrays.asList("1", "1", "拜访", server.row("Select Id From Customer_Contact Where Name='陈总'").get("Id")), Arrays.asList(row.get("CustomerId"), row.get("UserId"), row.get("TypeName"), row.get("ContactId")));
        assertTrue(!"".equals(row.get("AccessDate")));
    }

    @Test
    public void formWantsACustomerFirstAndAMemo() throws Exception {
        loggedIn("zhang", "zh2020");
        ActionInfo_Activity a = Robolectric.buildActivity(ActionInfo_Activity.class).setup().get();
        // The customer is checked first, before the memo.
        a.findViewById(R.id.titlebar_btn).performClick();
        assertEquals("请选择客户", ShadowToast.getTextOfLatestToast());
        // The contact picker depends on a customer, so without one it only warns.
        a.findViewById(R.id.txtContact).performClick();
        assertEquals("请先选择客户", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.txtCustomer).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, 2,
                new Intent().putExtra("id", "2").putExtra("name", "东方物流"));
        ((EditText) a.findViewById(R.id.txtMemo)).setText("  ");
        a.findViewById(R.id.titlebar_btn).performClick();
        assertEquals("请填写行动内容", ShadowToast.getTextOfLatestToast());
        // Still the four starting records: neither failed save stored anything.
        assertEquals(4, server.query("Select * From Customer_Action").size());
    }

    @Test
    public void editAndDeleteOwnRecordsOnly() throws Exception {
        loggedIn("zhang", "zh2020");
        final ActionView_Activity a = view("1");
        a.findViewById(R.id.titlebar_more_holder).performClick();
        // Item 1 of the more menu is edit, item 2 is delete.
        popup().getContentView().findViewById(R.id.xianjipop_item1).performClick();
        IntentForResult edit = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ActionInfo_Activity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals("1", edit.intent.getStringExtra("id"));

        final ActionInfo_Activity form = Robolectric.buildActivity(ActionInfo_Activity.class, edit.intent).setup().get();
        // An id in the intent turns the form into edit mode and loads the record into its fields.
        idleUntil(() -> "电话沟通报价".equals(text(form, R.id.txtMemo)));
        assertEquals("编辑行动记录", text(form, R.id.nbtitlebar_title));
        assertEquals(Arrays.asList("东方物流", "李经理", "电话"),
                Arrays.asList(text(form, R.id.txtCustomer), text(form, R.id.txtContact), text(form, R.id.txtType)));
        ((EditText) form.findViewById(R.id.txtMemo)).setText("电话沟通报价，已发报价单");
        form.findViewById(R.id.titlebar_btn).performClick();
        idleUntil(form::isFinishing);
        // Only the memo changed; the contact stays the record's existing one.
        assertEquals(Arrays.asList("电话沟通报价，已发报价单", "1"), Arrays.asList(
                server.row("Select Memo, ContactId From Customer_Action Where Id=1").values().toArray()));
        shadowOf(a).receiveResult(edit.intent, 2, shadowOf(form).getResultIntent());
        idleUntil(() -> "电话沟通报价，已发报价单".equals(text(a, R.id.lblMemo)));
        // The edit result makes the detail screen reload and mark itself changed with code 2.
        assertEquals(2, shadowOf(a).getResultCode());

        a.findViewById(R.id.titlebar_more_holder).performClick();
        popup().getContentView().findViewById(R.id.xianjipop_item2).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Delete asks for confirmation before anything is sent.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(a::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(server.row("Select Id From Customer_Action Where Id=1"));
        // Deleting a record also removes its comments.
        assertEquals(0, server.query("Select Id From Comment_List Where Type='Action' And RelationId=1").size());

        // 王芳's record: neither editing nor deleting
        ActionView_Activity other = view("3");
        other.findViewById(R.id.titlebar_more_holder).performClick();
        popup().getContentView().findViewById(R.id.xianjipop_item1).performClick();
        // For another user's record both menu items only show a refusal toast and start nothing.
        assertEquals("您没有编辑权限", ShadowToast.getTextOfLatestToast());
        other.findViewById(R.id.titlebar_more_holder).performClick();
        popup().getContentView().findViewById(R.id.xianjipop_item2).performClick();
        assertEquals("您没有删除权限", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(other).getNextStartedActivityForResult());
    }
}
