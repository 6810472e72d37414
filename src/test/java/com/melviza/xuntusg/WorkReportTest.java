/*
 * Robolectric tests drive the work report screens against the AppTest server: they fill in and
 * save report forms, read the saved rows back with SQL, list reports and open one. write builds a
 * form whose category extra, "1", "2" or "3", picks the day, week or month wording, and that value
 * is saved as the Category column. Each test logs in with loggedIn before building any screen.
 * idleUntil waits wherever a result shows up only after the screen has worked through its queue.
 */
package com.melviza.xuntusg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melviza.xuntusg.Index.WorkReport.WorkReportDay_Activity;
import com.melviza.xuntusg.Index.WorkReport.WorkReportList_Activity;
import com.melviza.xuntusg.Index.WorkReport.WorkReportMonth_Activity;
import com.melviza.xuntusg.Index.WorkReport.WorkReportView_Activity;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import util.SharedPreferencesUtils;
import xztp.TpxzActivity;

public class WorkReportTest extends AppTest {

    /**
     * setup creates, starts and resumes the form with the category as a string extra. The
     * WorkReportDay_Activity is returned as a WorkReportMonth_Activity, which compiles only
     * because it is a subclass of that type.
     */
    private static WorkReportMonth_Activity write(String category) {
        Intent intent = new Intent().putExtra("category", category);
        return Robolectric.buildActivity(WorkReportDay_Activity.class, intent).setup().get();
    }

    @Test
    public void dayReportWithReceiversAndPictures() throws Exception {
        loggedIn("zhang", "zh2020");
        List<String> paths = WorkLogTest.pictures();
        WorkReportMonth_Activity form = write("1");
        assertEquals("写日报", text(form, R.id.nbtitlebar_title));
        form.findViewById(R.id.titlebar_btn_holder).performClick();
        // Saving a form with no text and no receivers gives this toast.
        assertEquals("请填写今日完成工作并选择人员", ShadowToast.getTextOfLatestToast());

        AdapterView<?> people = (AdapterView<?>) form.findViewById(R.id.mbaddrw_noScrollGridView1);
        people.performItemClick(null, 0, 0);
        Intent pick = shadowOf(form).getNextStartedActivity();
        assertEquals(MytxlActivity.class.getName(), pick.getComponent().getClassName());
        // getBooleanExtra is given true as its default, so reading false proves the form put ifdx
        // as false.
        assertEquals(false, pick.getBooleanExtra("ifdx", true));
        // name, id2 and photo are parallel comma lists: 王芳 has id 2 and /Upload/wang.png, and 张伟
        // has id 1 and /Upload/zhang.png.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("name", "王芳,张伟")
                .putExtra("id2", "2,1").putExtra("photo", "/Upload/wang.png,/Upload/zhang.png"));
        // The two picked people plus one other cell give 3 items.
        assertEquals(3, people.getAdapter().getCount());
        // taking 张伟 out leaves 王芳's photo and 王芳's id
        people.performItemClick(null, 1, 0);
        WorkLogTest.confirm();
        // collection is read through WorkLogTest.field, and its toString shows two entries: 王芳's
        // photo path and an empty string.
        assertEquals("[/Upload/wang.png, ]", WorkLogTest.field(form, "collection").toString());

        form.findViewById(R.id.mbaddrw_xzfj).performClick();
        Intent pictures = shadowOf(form).getNextStartedActivity();
        assertEquals(TpxzActivity.class.getName(), pictures.getComponent().getClassName());
        assertEquals(6, pictures.getIntExtra("count", 0));
        shadowOf(form).receiveResult(pictures, Activity.RESULT_OK, new Intent().putExtra("fj", paths.toString()));
        // paths.toString() passes the list in its bracketed, comma-separated form as fj, and the
        // counter reads 2 once both pictures are taken in.
        idleUntil(() -> "2".equals(text(form, R.id.mbaddrw_fj)));

        ((EditText) form.findViewById(R.id.mbaddrb_gznr)).setText("拜访三家客户");
        ((EditText) form.findViewById(R.id.mbaddrb_gzjh)).setText("跟进报价");
        form.findViewById(R.id.titlebar_btn_holder).performClick();
        idleUntil(form::isFinishing);
        // A good save finishes the form with result code 2.
        assertEquals(2, shadowOf(form).getResultCode());
        Map<String, Object> report = server.row("Select * From Work_Report Where Work1='拜访三家客户'");
        assertEquals("1", report.get("Category"));
        // Receiver holds only 2, 王芳's id, because 张伟 was taken out.
        assertEquals("2", report.get("Receiver"));
        // Files joins the picture paths with '*'. The backslashes make split match a plain star,
        // so two pictures give 2 parts.
        assertEquals(2, ((String) report.get("Files")).split("\\*").length);
    }

    @Test
    public void eachCategoryWritesItsOwnKind() throws Exception {
        loggedIn("zhang", "zh2020");
        String[] titles = {"写日报", "写周报", "写月报"};
        String[] hints = {"今日完成工作", "本周完成工作", "本月完成工作"};
        // Category i+1 maps to titles[i] and hints[i]; for example "2" gives 写周报 and 本周完成工作.
        for (int i = 0; i < 3; i++) {
            WorkReportMonth_Activity form = write("" + (i + 1));
            assertEquals(titles[i], text(form, R.id.nbtitlebar_title));
            assertEquals(hints[i], ((EditText) form.findViewById(R.id.mbaddrb_gznr)).getHint().toString());
        }
        // With no category extra, the month screen titles itself 写月报.
        assertEquals("写月报", text(Robolectric.buildActivity(WorkReportMonth_Activity.class).setup().get(), R.id.nbtitlebar_title));

        WorkReportMonth_Activity week = write("2");
        ((AdapterView<?>) week.findViewById(R.id.mbaddrw_noScrollGridView1)).performItemClick(null, 0, 0);
        shadowOf(week).receiveResult(shadowOf(week).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("name", "王芳").putExtra("id2", "2").putExtra("photo", ""));
        ((EditText) week.findViewById(R.id.mbaddrb_gznr)).setText("完成周计划");
        week.findViewById(R.id.titlebar_btn_holder).performClick();
        idleUntil(week::isFinishing);
        assertEquals("2", server.row("Select Category From Work_Report Where Work1='完成周计划'").get("Category"));

        // a refusal that happens to hold a 1 keeps the form open (the receivers picked above are kept)
        server.store("/odd/SaveWorkReport", "{\"data\":\"接收人1已停用\"}\r\n".getBytes("UTF-8"));
        // Replacing AppInterface.asmx with odd in the saved interfaceUrl points later requests at
        // the canned reply stored above. The month form is built only after this change.
        SharedPreferencesUtils.saveBySp(app, "companydata", Collections.singletonMap("interfaceUrl", server.interfaceUrl().replace("AppInterface.asmx", "odd")));
        WorkReportMonth_Activity month = write("3");
        ((EditText) month.findViewById(R.id.mbaddrb_gznr)).setText("完成月计划");
        month.findViewById(R.id.titlebar_btn_holder).performClick();
        idleUntil(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
        // Unlike the saves above, this one ends in the 保存失败 toast and leaves the form open.
        assertFalse(month.isFinishing());
    }

    private static String cell(ListView list, int position, int id) {
        return ((TextView) WorkLogTest.row(list, position).findViewById(id)).getText().toString();
    }

    @Test
    public void listAllOrOneKindAndReadOne() throws Exception {
        loggedIn("zhang", "zh2020");
        WorkReportList_Activity all = Robolectric.buildActivity(WorkReportList_Activity.class).setup().get();
        assertEquals("工作日志", text(all, R.id.nbtitlebar_title));
        ListView list = (ListView) all.findViewById(R.id.workreport_xListView1);
        // With no type extra, all kinds are listed: 5 items, where row 1 is a day report and row 2
        // a week report by 王芳.
        idleUntil(() -> list.getAdapter().getCount() == 5);
        assertEquals("日报", cell(list, 1, R.id.workreport_type));
        assertEquals("周报", cell(list, 2, R.id.workreport_type));
        assertEquals("王芳", cell(list, 2, R.id.workreport_name));

        WorkReportList_Activity days = Robolectric.buildActivity(WorkReportList_Activity.class,
                new Intent().putExtra("type", "1")).setup().get();
        assertEquals("日报", text(days, R.id.nbtitlebar_title));
        ListView dayList = (ListView) days.findViewById(R.id.workreport_xListView1);
        idleUntil(() -> dayList.getAdapter().getCount() == 3);
        assertEquals("拜访两家客户", cell(dayList, 1, R.id.workreport_nr));
        // The intent started here is used to build the detail screen, so whatever extras the row
        // put in reach it unchanged.
        dayList.performItemClick(WorkLogTest.row(dayList, 1), 1, 0);
        Intent open = shadowOf(days).getNextStartedActivity();
        assertEquals(WorkReportView_Activity.class.getName(), open.getComponent().getClassName());

        WorkReportView_Activity view = Robolectric.buildActivity(WorkReportView_Activity.class, open).setup().get();
        idleUntil(() -> "客户对报价满意".equals(text(view, R.id.workreport_view_work2)));
        assertEquals("日报", text(view, R.id.nbtitlebar_title));
        assertEquals("明日工作计划", text(view, R.id.workreport_view_title3));
        assertEquals("张伟", text(view, R.id.workreport_view_name));
        assertEquals("1", text(view, R.id.workreport_view_fjs));
        view.findViewById(R.id.workreport_view_fj).performClick();
        Intent files = shadowOf(view).getNextStartedActivity();
        assertEquals(CkfjActivity.class.getName(), files.getComponent().getClassName());
        // The attachment count reads 1, and its click hands that file's server path to
        // CkfjActivity as the file extra.
        assertEquals("/WebFolder/demo/Report/plan.doc", files.getStringExtra("file"));
    }
}
