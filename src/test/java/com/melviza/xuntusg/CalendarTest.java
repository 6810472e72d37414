/*
 * Robolectric tests for the calendar tab and its entry screen. Each test logs in, opens the tab
 * and waits with idleUntil for the day list, because the fragment fills that list asynchronously.
 * pick() changes the selected day by calling the CalendarView's date-change listener directly, so
 * no touch handling is involved. entry() and saveAndReturn() act out the round trip to
 * Calendar_Info: the test builds the started activity itself, saves or completes it, then passes
 * result code 8 back to MainActivity through receiveResult. That result is what makes the list
 * refresh.
 */
package com.melviza.xuntusg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CalendarTest extends AppTest {

    /**
     * Set by open(), so every helper that uses main or tab needs open() to have run first.
     */
    private MainActivity main;
    private Fragment_Calendar tab;

    /**
     * Runs MainActivity through its whole lifecycle, then clicks the third tab button so the
     * calendar fragment gets attached. It finds that fragment by scanning the fragment manager,
     * and the last match wins. Returns the fragment's list container.
     */
    private LinearLayout open() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_tab3).performClick();
        for (Object o : main.getSupportFragmentManager().getFragments()) {
            if (o instanceof Fragment_Calendar) {
                tab = (Fragment_Calendar) o;
            }
        }
        return (LinearLayout) tab.getView().findViewById(R.id.calendarList);
    }

    /** "subject time" of each row, or the one line of an empty day. */
    private static List<String> rows(LinearLayout list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            // An empty day shows a bare TextView, while an entry row is a layout whose subject and
            // time labels are joined with one space, for example "subject 09:00  至  10:00".
            rows.add(v instanceof TextView ? ((TextView) v).getText().toString()
                    : ((TextView) v.findViewById(R.id.lblSubject)).getText() + " " + ((TextView) v.findViewById(R.id.lblTime)).getText());
        }
        return rows;
    }

    /**
     * days is an offset from today, and Calendar.add rolls over month and year ends. The listener
     * is read by reflection from the view's delegate and receives the zero-based month, as
     * Calendar.MONTH gives it.
     */
    private void pick(int days) throws Exception {
        CalendarView view = (CalendarView) tab.getView().findViewById(R.id.calendarView);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        ((CalendarView.OnDateChangeListener) WorkLogTest.field(WorkLogTest.field(view, "mDelegate"), "mOnDateChangeListener"))
                .onSelectedDayChange(view, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Intent of the last row opened by entry(); keeping it lets receiveResult answer the same
     * request that MainActivity started.
     */
    private Intent opened;

    private Calendar_Info entry(LinearLayout list, int row) {
        list.getChildAt(row).performClick();
        opened = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(Calendar_Info.class, opened).setup().get();
    }

    /**
     * Clicks save, accepts the confirmation dialog through WorkLogTest.confirm() and waits until
     * the activity finishes. It then checks for result code 8, the code that the tests hand back
     * to MainActivity.
     */
    private void saveAndReturn(Calendar_Info info) throws Exception {
        info.findViewById(R.id.titlebar_btn).performClick();
        WorkLogTest.confirm();
        idleUntil(info::isFinishing);
        assertEquals(8, shadowOf(info).getResultCode());
    }

    /**
     * Calls the view as its own OnTouchListener, so the view must implement that interface; down
     * time, event time and meta state are all 0.
     */
    private static void touch(View v, int action, float x, float y) {
        ((View.OnTouchListener) v).onTouch(v, MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void monthGridShowsTheGivenMonthAndATapOnTheWeekdaysPicksNothing() throws Exception {
        util.view.CalendarView month = new util.view.CalendarView(app);
        List<String> taps = new ArrayList<String>();
        month.setOnItemClickListener((start, end, down, index) -> taps.add(new SimpleDateFormat("yyyy-MM-dd").format(down)));
        // Called before setCalendarData, in the same order used outside these tests.
        month.getYearAndmonth();
        month.setCalendarData(new SimpleDateFormat("yyyy-MM-dd").parse("2020-03-15"), new ArrayList<data.rilixzdata>());
        // A spec of 0 is UNSPECIFIED in both directions, so the grid picks its own size. Drawing
        // onto a bitmap of that size makes the cells get laid out before any touch.
        month.measure(0, 0);
        month.layout(0, 0, month.getMeasuredWidth(), month.getMeasuredHeight());
        month.draw(new Canvas(Bitmap.createBitmap(month.getMeasuredWidth(), month.getMeasuredHeight(), Bitmap.Config.ARGB_8888)));
        // the grid's own sizes: a weekday row, then six rows of days
        int h = month.getMeasuredHeight() - 50;
        // The weekday row takes 0.91 of a seventh of h. For example, h = 700 gives week = 91 and
        // cell = (700 - 91) / 6 = 101.5.
        float week = h / 7f * 1.3f * 0.7f;
        float cell = (h - week) / 6;
        // third row, fourth column: March 2020 begins on a Sunday, which opens the second row
        touch(month, MotionEvent.ACTION_DOWN, month.getMeasuredWidth() / 7f * 3.5f, week + cell * 2.5f);
        touch(month, MotionEvent.ACTION_UP, month.getMeasuredWidth() / 7f * 3.5f, week + cell * 2.5f);
        assertEquals("[2020-03-11]", taps.toString());
        // A tap at x = 10 in the weekday band must add nothing, so the list still holds only the
        // first date.
        touch(month, MotionEvent.ACTION_DOWN, 10, week / 2);
        touch(month, MotionEvent.ACTION_UP, 10, week / 2);
        assertEquals("[2020-03-11]", taps.toString());
    }

    @Test
    public void dayListFollowsThePickedDay() throws Exception {
        loggedIn("zhang", "zh2020");
        LinearLayout list = open();
        idleUntil(() -> list.getChildCount() == 2);
        // The all-day entry shows a label in place of times and comes before the timed entry.
        assertEquals("[整理客户资料 全天安排, 部门例会 09:00  至  10:00]", rows(list).toString());
        pick(1);
        idleUntil(() -> rows(list).toString().equals("[回访华南机电有限公司 14:00  至  15:00]"));
        pick(10);
        idleUntil(() -> rows(list).toString().equals("[当天没有行程安排]"));
        // The single line for an empty day wraps its content instead of taking a row's height.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, list.getChildAt(0).getLayoutParams().height);
    }

    @Test
    public void newEntryNeedsASubjectAndShowsAfterSaving() throws Exception {
        loggedIn("zhang", "zh2020");
        LinearLayout list = open();
        idleUntil(() -> list.getChildCount() == 2);
        main.findViewById(R.id.main_more_dj).performClick();
        Intent start = shadowOf(main).getNextStartedActivity();
        // A new entry is started with id "0".
        assertEquals("0", start.getStringExtra("id"));
        Calendar_Info info = Robolectric.buildActivity(Calendar_Info.class, start).setup().get();
        // The complete button is hidden for a new entry.
        assertEquals(View.GONE, info.findViewById(R.id.btnSetDeal).getVisibility());
        info.findViewById(R.id.titlebar_btn).performClick();
        WorkLogTest.confirm();
        // Saving with no subject is refused with a toast, and the screen stays open.
        assertEquals("请填写主题", ShadowToast.getTextOfLatestToast());

        // Today from 20:00 to 21:30 sorts after the two seeded entries, so the new entry is
        // expected at row index 2.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        ((EditText) info.findViewById(R.id.txtSubject)).setText("拜访东方物流");
        ((TextView) info.findViewById(R.id.txtStartTime)).setText(today + " 20:00");
        ((TextView) info.findViewById(R.id.txtEndTime)).setText(today + " 21:30");
        saveAndReturn(info);
        // Answers the same intent with code 8, which makes the list reload.
        shadowOf(main).receiveResult(start, 8, null);
        idleUntil(() -> list.getChildCount() == 3);
        assertEquals("拜访东方物流 20:00  至  21:30", rows(list).get(2));
    }

    @Test
    public void editedEntryIsShownOnReturn() throws Exception {
        loggedIn("zhang", "zh2020");
        LinearLayout list = open();
        idleUntil(() -> list.getChildCount() == 2);
        // Row 1 is the timed meeting; its details load after the screen opens.
        Calendar_Info info = entry(list, 1);
        idleUntil(() -> "部门例会".equals(text(info, R.id.txtSubject)));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 09:00", text(info, R.id.txtStartTime));
        // The tip area stays hidden for an entry that was not created from a customer action.
        assertEquals(View.GONE, info.findViewById(R.id.tip_holder).getVisibility());
        ((EditText) info.findViewById(R.id.txtSubject)).setText("部门周会");
        saveAndReturn(info);
        shadowOf(main).receiveResult(opened, 8, null);
        idleUntil(() -> rows(list).get(1).startsWith("部门周会"));
    }

    @Test
    public void completingALinkedEntryRemovesItFromTheDay() throws Exception {
        loggedIn("zhang", "zh2020");
        LinearLayout list = open();
        // Tomorrow's seeded entry comes from a customer follow-up action, so it opens read-only
        // with a tip and a link.
        pick(1);
        idleUntil(() -> rows(list).get(0).startsWith("回访"));
        Calendar_Info info = entry(list, 0);
        idleUntil(() -> "该日程的信息是从客户行动回访中获得，部分内容无法修改！".equals(text(info, R.id.lblTip)));
        assertEquals("点此查看对应的行动记录", text(info, R.id.lnkText));
        assertFalse(info.findViewById(R.id.txtSubject).isFocusable());
        // Completing the entry finishes the screen with code 8. Once refreshed, the day has no
        // entries left.
        info.findViewById(R.id.btnSetDeal).performClick();
        WorkLogTest.confirm();
        idleUntil(info::isFinishing);
        assertEquals(8, shadowOf(info).getResultCode());
        shadowOf(main).receiveResult(opened, 8, null);
        idleUntil(() -> rows(list).toString().equals("[当天没有行程安排]"));

        // a second completion of the same entry is refused with the server's message
        Calendar_Info again = Robolectric.buildActivity(Calendar_Info.class, opened).setup().get();
        again.findViewById(R.id.btnSetDeal).performClick();
        WorkLogTest.confirm();
        idleUntil(() -> "该日程已完成或不存在".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the screen stays open, so it set no result.
        assertFalse(again.isFinishing());
    }
}
