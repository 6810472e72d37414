/*
 * Robolectric tests for the home screen and the screens reached from it: header counters, the
 * quick menu, QR scanning, report tiles, the report web pages, the voice command screen, external
 * links, the data report centre and the push service. Tests log in with `loggedIn`, open a screen,
 * then check each started intent by its class and its extras turned into a map. `start` waits for
 * the counters and drains whatever the home screen launched, so each test sees only the starts it
 * caused. Delays such as popup animations are passed with `idle`, which advances the main looper
 * clock.
 */
package com.melviza.xuntusg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melviza.xuntusg.Index.Action.ActionInfo_Activity;
import com.melviza.xuntusg.Index.Action.ActionList_Activity;
import com.melviza.xuntusg.Index.Customer.CustomerInfo_Activity;
import com.melviza.xuntusg.Index.Customer.CustomerList_Activity;
import com.melviza.xuntusg.Index.Customer.CustomerView_Activity;
import com.melviza.xuntusg.Index.DataReport.DataReportCenter_Activity;
import com.melviza.xuntusg.Index.DocumentKB.Document_Activity;
import com.melviza.xuntusg.Index.Order.OrderInfo_Activity;
import com.melviza.xuntusg.Index.Order.OrderList_Activity;
import com.melviza.xuntusg.Index.Project.ProjectInfo_Activity;
import com.melviza.xuntusg.Index.Project.ProjectList_Activity;
import com.melviza.xuntusg.Index.WorkFlow.NbgzlcswdActivity;
import com.melviza.xuntusg.Index.WorkReport.WorkReportDay_Activity;
import com.melviza.xuntusg.Index.WorkReport.WorkReportList_Activity;
import com.melviza.xuntusg.WorkLog.GzqActivity;
import com.melviza.xuntusg.wd.Message_List;
import com.melviza.xuntusg.wd.SettingActivity;
import com.melviza.xuntusg.wd.UserdataActivity;
import com.melviza.xuntusg.wd.qd.QdActivity;
import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import util.PushIntentService;
import util.SharedPreferencesUtils;
import util.view.HeaderGridView;
import util.view.WebActivity;

public class HomeTest extends AppTest {

    /**
     * Runs the main looper's tasks due within the given milliseconds, so popup animations and
     * delayed toasts complete without real waiting.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The home screen once its counters have arrived, with what its start opened (battery settings) taken away. */
    private MainActivity start() throws Exception {
        // The name label filled and the second counter no longer "0" show that the counters have
        // arrived from the server.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> !"".equals(text(main, R.id.nbsytab_head_name)) && !"0".equals(text(main, R.id.nbsytab_head_t2)));
        // The loop pops every start the home screen queued on opening, so later
        // `getNextStartedActivity` checks only see starts the test caused.
        while (shadowOf(main).getNextStartedActivity() != null) {
            ;
        }
        return main;
    }

    private static Intent started(Activity activity, Class<?> screen) {
        // Pops the next start and fails unless it targets the given class; the intent is returned
        // so its extras can be checked.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * An intent with no extras gives an empty map, so it equals `map()` and
     * `Collections.emptyMap()` in the assertions.
     */
    private static Map<String, Object> extras(Intent intent) {
        Map<String, Object> map = new HashMap<String, Object>();
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                map.put(key, intent.getExtras().get(key));
            }
        }
        return map;
    }

    /**
     * Arguments alternate key and value, for example `map("id", "2")` gives {id=2}. Keys must be
     * strings, and an odd count throws ArrayIndexOutOfBoundsException.
     */
    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private String lastUrl(Activity web) {
        return shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl();
    }

    /**
     * Writes one key into the named preferences file through the app's own utility, so screens
     * read it the same way they read values the app saves.
     */
    private static void saveSp(android.content.Context c, String sp, String key, String value) {
        SharedPreferencesUtils.saveBySp(c, sp, Collections.singletonMap(key, value));
    }

    @Test
    public void headerCountersOpenTheirListsAndTheBackgroundFollowsTheHour() throws Exception {
        loggedIn("zhang", "zh2020");
        final MainActivity main = start();
        main.findViewById(R.id.nbsytab_head_t1_dj).performClick();
        started(main, Message_List.class);
        main.findViewById(R.id.nbsytab_head_t2_dj).performClick();
        // The visiting counter opens the customer list with the extra `dhfkh` set to "1".
        assertEquals(map("dhfkh", "1"), extras(started(main, CustomerList_Activity.class)));
        main.findViewById(R.id.nbsytab_head_t3_dj).performClick();
        assertEquals(map("type", "1"), extras(started(main, NbgzlcswdActivity.class)));
        main.findViewById(R.id.nbsytab_head_image).performClick();
        // The avatar starts the profile screen for result with request code 10.
        ShadowActivity.IntentForResult profile = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(UserdataActivity.class.getName(), profile.intent.getComponent().getClassName());
        assertEquals(10, profile.requestCode);
        // The same start is also queued in the plain list, and popping it here keeps the
        // `assertNull` at the end of the test valid.
        shadowOf(main).getNextStartedActivity();

        int hh = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Chooses the background the same way the screen does. Hours 6–8 give `sy_bg1`, 9–16
        // `sy_bg2`, 17–18 `sy_bg3`, and anything else `sy_bg4`; hour 7 gives `sy_bg1`, hour 20
        // gives `sy_bg4`.
        int bg = hh > 5 && hh < 9 ? R.drawable.sy_bg1 : hh > 8 && hh < 17 ? R.drawable.sy_bg2 : hh > 16 && hh < 19 ? R.drawable.sy_bg3 : R.drawable.sy_bg4;
        assertEquals(bg, shadowOf(main.findViewById(R.id.nbsytab_head_bg).getBackground()).getCreatedFromResId());

        // nothing left to read, visit or approve: a toast instead of a list
        server.update("Update Message_List Set IsRead=1");
        server.update("Delete From Customer_Action");
        server.update("Delete From WorkFlow_Node");
        main.onResume();
        idleUntil(() -> "0".equals(text(main, R.id.nbsytab_head_t1)) && "0".equals(text(main, R.id.nbsytab_head_t3)));
        int[] counters = {R.id.nbsytab_head_t1_dj, R.id.nbsytab_head_t2_dj, R.id.nbsytab_head_t3_dj};
        String[] toasts = {"无未读消息", "无待回访客户", "无待办流程"};
        for (int i = 0; i < counters.length; i++) {
            main.findViewById(counters[i]).performClick();
            // With a zero counter each click only shows its toast, and no screen starts.
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private PopupWindow openMenu(MainActivity main) {
        // The "+" button opens the menu with an animation, so 300 ms pass before the popup can be
        // found showing.
        main.findViewById(R.id.textss1).performClick();
        idle(300);
        PopupWindow menu = popup();
        assertTrue(menu.isShowing());
        return menu;
    }

    @Test
    public void quickMenuButtonsOpenTheirScreens() throws Exception {
        loggedIn("zhang", "zh2020");
        MainActivity main = start();
        // Buttons and screens are matched by index, and each screen must start without extras. The
        // menu is reopened on every pass because a button click closes it.
        int[] buttons = {R.id.more_window_local, R.id.more_window_online, R.id.more_window_delete, R.id.more_window_collect,
                R.id.more_window_external, R.id.more_window_external2, R.id.more_window_external3};
        Class<?>[] screens = {CustomerInfo_Activity.class, ProjectInfo_Activity.class, OrderList_Activity.class, ActionList_Activity.class,
                GzqActivity.class, QdActivity.class, SettingActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            PopupWindow menu = openMenu(main);
            menu.getContentView().findViewById(buttons[i]).performClick();
            idle(400);
            assertFalse(menu.isShowing());
            assertEquals(Collections.emptyMap(), extras(started(main, screens[i])));
        }
        // the close button takes the menu away and lets the "+" open it again
        PopupWindow menu = openMenu(main);
        // While the menu is showing the "+" button is not clickable. Closing the menu makes it
        // clickable again.
        assertFalse(main.findViewById(R.id.textss1).isClickable());
        menu.getContentView().findViewById(R.id.center_music_window_close).performClick();
        idle(500);
        assertFalse(menu.isShowing());
        assertTrue(main.findViewById(R.id.textss1).isClickable());
        assertNull(shadowOf(main).getNextStartedActivity());

        // 写日志 opens a second level: day, week and month reports
        int[] reports = {R.id.more_window_rb, R.id.more_window_zb, R.id.more_window_yb};
        for (int i = 0; i < reports.length; i++) {
            PopupWindow level2 = openMenu(main);
            View report = level2.getContentView().findViewById(reports[i]);
            // The report entries stay invisible until the second-level button is pressed, and
            // pressing that button starts nothing.
            assertEquals(View.INVISIBLE, report.getVisibility());
            level2.getContentView().findViewById(R.id.more_window_external1).performClick();
            idle(100);
            assertEquals(View.VISIBLE, report.getVisibility());
            assertNull(shadowOf(main).getNextStartedActivity());
            report.performClick();
            idle(400);
            // The category follows the button's index plus one: day "1", week "2", month "3".
            assertEquals(map("category", (i + 1) + ""), extras(started(main, WorkReportDay_Activity.class)));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scanningACodeFromTheQuickMenuOpensTheCustomerOrTheLinkOrRefusesIt() throws Exception {
        loggedIn("zhang", "zh2020");
        MainActivity main = start();
        openMenu(main).getContentView().findViewById(R.id.more_window_auto).performClick();
        idle(400);
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scanner is started for result with request code 0. The plain copy of the same start
        // is popped on the next line.
        assertEquals(0, scan.requestCode);
        shadowOf(main).getNextStartedActivity();

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File image = new File(Environment.getExternalStorageDirectory(), "qrcode.png");
        // The four codes cover an openable customer code, a customer code the screen refuses, an
        // http link, and plain text.
        String[] codes = {"xuntusg:OpenCustomer#demo#1#2", "xuntusg:OpenCustomer#other#7#2", "http://www.example.com/card", "ROOM 7"};
        for (String code : codes) {
            ShadowToast.reset();
            // the code the camera sees, and the scanner screen that reads it
            BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240);
            Bitmap picture = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
            for (int x = 0; x < 240; x++) {
                for (int y = 0; y < 240; y++) {
                    picture.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            try (FileOutputStream out = new FileOutputStream(image)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
            // The scanner reads the image in `setup` and finishes at once, so its result can be
            // handed straight to the home screen.
            assertTrue(scanner.isFinishing());
            shadowOf(main).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
            // Only the code containing "#1#" opens a customer, with id "2" from its last field and
            // empty `name` and `userid`. The other customer code, like the plain text, shows the
            // invalid-code toast.
            if (code.contains("#1#")) {
                assertEquals(map("id", "2", "name", "", "userid", ""), extras(started(main, CustomerView_Activity.class)));
            } else if (code.startsWith("http")) {
                Intent browser = shadowOf(main).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, browser.getAction());
                assertEquals(code, browser.getDataString());
            } else {
                assertEquals("无效的二维码", ShadowToast.getTextOfLatestToast());
                assertNull(shadowOf(main).getNextStartedActivity());
            }
        }
    }

    @Test
    public void reportTilesOpenTheirPagesWithTheTypeOfTheTile() throws Exception {
        String token = loggedIn("zhang", "zh2020");
        MainActivity main = start();
        main.findViewById(R.id.btn_tab2).performClick();
        HeaderGridView grid = (HeaderGridView) main.findViewById(R.id.bb_gridView);
        ListAdapter adapter = grid.getAdapter();
        String[] pages = {"ReportWeek", "ReportMonth", "ReportYear", "SalesPipeline", "SalesTop", "CustomerCount", "TaskList"};
        // Cutting "AppInterface.asmx" off the interface URL gives the site root that the h5 pages
        // are served from.
        String base = server.interfaceUrl().replace("AppInterface.asmx", "");
        for (int position = 0; position < adapter.getCount(); position++) {
            View cell = adapter.getView(position, null, grid);
            grid.performItemClick(cell, position, adapter.getItemId(position));
            // The first three tiles start nothing. From position 3 on, each tile opens its page
            // with the interface URL and token appended, and type = position − 3. For example,
            // position 4 opens ReportMonth with type "1".
            if (position < 3) {
                assertNull(shadowOf(main).getNextStartedActivity());
                continue;
            }
            Intent web = started(main, WebActivity.class);
            assertEquals(base + "h5/" + pages[position - 3] + ".html?url=" + server.interfaceUrl() + "&token=" + token, web.getStringExtra("url"));
            assertEquals((position - 3) + "", web.getStringExtra("type"));
        }
        assertEquals(10, adapter.getCount());
        assertEquals("任务进度", ((TextView) adapter.getView(9, null, grid).findViewById(R.id.crm_grid_item_text)).getText().toString());
    }

    private WebActivity web(String url, String type) {
        // Builds the web screen directly with the "url" and "type" extras the tiles pass, so pages
        // can be tested without going through the home screen.
        Intent intent = new Intent(app, WebActivity.class).putExtra("url", url).putExtra("type", type);
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    @Test
    public void weeklyReportIsNarrowedToTheColleaguesPickedExceptForRoleThree() throws Exception {
        loggedIn("zhang", "zh2020");
        String url = server.interfaceUrl().replace("AppInterface.asmx", "") + "h5/ReportWeek.html?url=x&token=t";
        WebActivity web = web(url, "0");
        // With type "0" the page first loads unchanged. Picking colleagues reloads it with their
        // ids.
        assertEquals(url, lastUrl(web));
        web.findViewById(R.id.titlebar_more_holder).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(MytxlActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The more button opens the picker for result with request code 1 and `ifdx` set to true.
        assertEquals(map("ifdx", true), extras(pick.intent));
        assertEquals(1, pick.requestCode);
        shadowOf(web).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("id2", "1,2"));
        // The returned `id2` list is appended as `&userIds=`, for example "1,2" gives
        // `&userIds=1,2`.
        assertEquals(url + "&userIds=1,2", lastUrl(web));

        saveSp(app, "userdata", "role", "3");
        // With role "3" saved, the colleague button is hidden, so the report cannot be narrowed.
        assertEquals(View.GONE, web(url, "3").findViewById(R.id.titlebar_more_holder).getVisibility());
    }

    @Test
    public void salesRankingTakesItsDateOptionsFromTheServerAndASortOrder() throws Exception {
        loggedIn("zhang", "zh2020");
        String url = server.interfaceUrl().replace("AppInterface.asmx", "") + "h5/SalesTop.html?url=x&token=t";
        final WebActivity web = web(url, "4");
        // Type "4" starts with an empty date filter and sort mode 0 appended.
        assertEquals(url + "&dateFilter=&sortMode=0", lastUrl(web));
        final ListView[] dates = new ListView[1];
        // The date options arrive from the server later. Each attempt clicks the button again
        // until the popup's list has items.
        idleUntil(() -> {
            web.findViewById(R.id.titlebar_more_holder).performClick();
            dates[0] = (ListView) popup().getContentView().findViewById(R.id.popupxl_list);
            return dates[0].getAdapter() != null && dates[0].getAdapter().getCount() > 0;
        });
        ListAdapter options = dates[0].getAdapter();
        assertEquals(6, options.getCount());
        String[] names = {"全部时间", "本月", "上月", "本季度", "今年", "去年"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) options.getView(i, null, dates[0]).findViewById(R.id.city_listitem_name)).getText().toString());
        }
        // Choosing option 1 closes the popup and reloads with that option's filter expression,
        // keeping the sort mode.
        dates[0].performItemClick(options.getView(1, null, dates[0]), 1, 0);
        assertFalse(popup().isShowing());
        String month = "&dateFilter=DATEDIFF(month,SubmitDate,GETDATE())=0";
        assertEquals(url + month + "&sortMode=0", lastUrl(web));

        web.findViewById(R.id.titlebar_addon_holder).performClick();
        ListView sorts = (ListView) popup().getContentView().findViewById(R.id.popupxl_list);
        assertEquals("按回款额", ((TextView) sorts.getAdapter().getView(1, null, sorts).findViewById(R.id.city_listitem_name)).getText().toString());
        // The sort popup works the same way: choosing option 1 changes only `sortMode`, and the
        // chosen date filter stays.
        sorts.performItemClick(sorts.getAdapter().getView(1, null, sorts), 1, 0);
        assertEquals(url + month + "&sortMode=1", lastUrl(web));

        // no options from the server (here: none reachable) gives a toast instead of the popup
        saveSp(app, "companydata", "interfaceUrl", "http://127.0.0.1:9/AppInterface.asmx");
        WebActivity offline = web(url, "4");
        idle(500);
        offline.findViewById(R.id.titlebar_more_holder).performClick();
        // With no options loaded, the button shows a toast instead of an empty popup.
        assertEquals("还未加载到数据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customerCountAndTaskProgressGoByYear() throws Exception {
        loggedIn("zhang", "zh2020");
        int year = Integer.parseInt(new SimpleDateFormat("yyyy").format(new Date()));
        String base = server.interfaceUrl().replace("AppInterface.asmx", "") + "h5/";
        // Type "5" appends the current year to the page URL straight away.
        assertEquals(base + "CustomerCount.html?t=1&year=" + year, lastUrl(web(base + "CustomerCount.html?t=1", "5")));

        WebActivity tasks = web(base + "TaskList.html?t=1", "6");
        // Type "6" loads unchanged until a year is chosen. Option 1 reloads with the previous
        // year.
        assertEquals(base + "TaskList.html?t=1", lastUrl(tasks));
        tasks.findViewById(R.id.titlebar_more_holder).performClick();
        ListView years = (ListView) popup().getContentView().findViewById(R.id.popupxl_list);
        assertEquals("去年", ((TextView) years.getAdapter().getView(1, null, years).findViewById(R.id.city_listitem_name)).getText().toString());
        years.performItemClick(years.getAdapter().getView(1, null, years), 1, 0);
        assertEquals(base + "TaskList.html?t=1&year=" + (year - 1), lastUrl(tasks));
    }

    /** What the speech stand-in "hears" next. */
    private static void say(String words) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "msc/speech.txt");
        // The parent folder may not exist yet, and writing fails without it.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), words.getBytes(StandardCharsets.UTF_8));
    }

    private YysbActivity speak(String words) throws Exception {
        say(words);
        // the device's notification sound, which the screen plays when listening starts
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        YysbActivity voice = Robolectric.buildActivity(YysbActivity.class).setup().get();
        // Clicking the microphone starts listening, which reads what `say` wrote.
        voice.findViewById(R.id.image_dj).performClick();
        return voice;
    }

    @Test
    public void voiceCommandsOpenTheScreenThatTheServerNames() throws Exception {
        loggedIn("zhang", "zh2020");
        // Each row gives the spoken text, the screen it must open and that screen's exact extras,
        // all decided from the server's answer.
        Object[][] commands = {
                {"新建客户", CustomerInfo_Activity.class, map()},
                {"打开东方物流", CustomerView_Activity.class, map("id", "2", "name", "客户详情", "userid", "1")},
                {"找出很久没联系的客户", CustomerList_Activity.class, map("filter", "DATEDIFF(day, LastActionDate, GETDATE())>30")},
                {"新建销售机会", ProjectInfo_Activity.class, map()},
                {"华南机电的销售机会", ProjectList_Activity.class, map("filter", "CustomerId=1")},
                {"新建合同", OrderInfo_Activity.class, map()},
                {"今年的合同", OrderList_Activity.class, map("filter", "Year(SubmitDate)=Year(GETDATE())")},
                {"新建行动记录", ActionInfo_Activity.class, map()},
                {"今天的行动记录", ActionList_Activity.class, map("filter", "DATEDIFF(day, ActionDate, GETDATE())=0")},
                {"搜索提高销售成功率的文章", Document_Activity.class, map("keyword", "提高销售成功率")},
                {"写日报", WorkReportDay_Activity.class, map("category", "1")},
                {"写周报", WorkReportDay_Activity.class, map("category", "2")},
                {"我的月报", WorkReportList_Activity.class, map("type", "3")},
        };
        for (Object[] c : commands) {
            final YysbActivity voice = speak((String) c[0]);
            idleUntil(voice::isFinishing);
            // The recognised text is shown with "。" added at the end.
            assertEquals(c[0] + "。", text(voice, R.id.editText1));
            assertEquals(c[0].toString(), c[2], extras(started(voice, (Class<?>) c[1])));
            if (c == commands[0]) {
                // the whole command is asked once, so no second screen follows
                final long end = System.currentTimeMillis() + 1000;
                idleUntil(() -> System.currentTimeMillis() > end);
                assertNull(shadowOf(voice).getNextStartedActivity());
            }
        }
    }

    @Test
    public void aCommandTheServerDoesNotKnowOrSilenceKeepsTheScreenOpen() throws Exception {
        loggedIn("zhang", "zh2020");
        final YysbActivity voice = speak("明天天气怎么样");
        // An answer the server does not understand shows a toast and leaves the screen open with
        // the microphone visible again.
        idleUntil(() -> "没有听懂您要找什么，请换个说法".equals(ShadowToast.getTextOfLatestToast()));
        idle(1000);
        assertFalse(voice.isFinishing());
        assertNull(shadowOf(voice).getNextStartedActivity());
        assertEquals(View.VISIBLE, voice.findViewById(R.id.image_dj).getVisibility());

        // An empty file means nothing was heard, which gets its own toast and also keeps the
        // screen open.
        say("");
        voice.findViewById(R.id.image_dj).performClick();
        idleUntil(() -> "您没有说话".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(voice.isFinishing());

        voice.findViewById(R.id.yysb_help).performClick();
        Intent help = started(voice, WebActivity.class);
        // Help opens the speech page under the interface root with type "21".
        assertEquals(server.interfaceUrl().replace("/AppInterface.asmx", "") + "/H5/Speech.html", help.getStringExtra("url"));
        assertEquals("21", help.getStringExtra("type"));
    }

    @Test
    public void externalLinksOpenTheirPages() throws Exception {
        loggedIn("zhang", "zh2020");
        server.update("Insert Into External_Link(AppId, Name, Url, Picture) Values(1, '行业资讯', 'https://news.example.com/', '/Upload/news.png')");
        final ExternalLink_Activity links = Robolectric.buildActivity(ExternalLink_Activity.class).setup().get();
        final android.widget.GridView grid = (android.widget.GridView) links.findViewById(R.id.externalUrl);
        // The inserted link appears at position 1, after one link already present.
        idleUntil(() -> grid.getAdapter().getCount() == 2);
        View second = grid.getAdapter().getView(1, null, grid);
        assertEquals("行业资讯", ((TextView) second.findViewById(R.id.crm_grid_item_text)).getText().toString());
        grid.performItemClick(second, 1, 0);
        Intent web = started(links, WebActivity.class);
        // A link opens in the web screen with its own URL, unchanged, and type "1".
        assertEquals(map("url", "https://news.example.com/", "type", "1"), extras(web));

        server.update("Delete From External_Link");
        final ExternalLink_Activity none = Robolectric.buildActivity(ExternalLink_Activity.class).setup().get();
        // With no links left the grid is empty and the empty text is shown.
        idleUntil(() -> none.findViewById(R.id.emptyText).getVisibility() == View.VISIBLE);
    }

    @Test
    public void dataReportTileListsTheReportsAndOpensTheirPages() throws Exception {
        String token = loggedIn("zhang", "zh2020");
        final MainActivity main = start();
        final HeaderGridView home = (HeaderGridView) main.findViewById(R.id.nbsy_gridView);
        idleUntil(() -> home.getAdapter() != null && home.getAdapter().getCount() > 10);
        ListAdapter tiles = home.getAdapter();
        // The tile is found by its label rather than by position, since the number of tiles
        // depends on the server.
        for (int i = 0; i < tiles.getCount(); i++) {
            View cell = tiles.getView(i, null, home);
            TextView name = (TextView) cell.findViewById(R.id.crm_grid_item_text);
            if (name != null && name.getText().toString().equals("数据上报")) {
                home.performItemClick(cell, i, 0);
            }
        }
        started(main, DataReportCenter_Activity.class);

        // The report centre is built on its own because the intent above only shows that the tile
        // starts it.
        final DataReportCenter_Activity reports = Robolectric.buildActivity(DataReportCenter_Activity.class).setup().get();
        assertEquals("数据上报", text(reports, R.id.nbtitlebar_title));
        final android.widget.GridView grid = (android.widget.GridView) reports.findViewById(R.id.dataReportGrid);
        idleUntil(() -> grid.getAdapter().getCount() == 2);
        View stock = grid.getAdapter().getView(1, null, grid);
        assertEquals("库存上报", ((TextView) stock.findViewById(R.id.crm_grid_item_text)).getText().toString());
        grid.performItemClick(stock, 1, 0);
        Intent web = started(reports, WebActivity.class);
        String base = server.interfaceUrl().replace("AppInterface.asmx", "");
        // A report opens its h5 page with the interface URL and token appended, and type "1".
        assertEquals(map("url", base + "h5/DataStock.html?url=" + server.interfaceUrl() + "&token=" + token, "type", "1"), extras(web));

        server.update("Delete From Data_Report");
        final DataReportCenter_Activity none = Robolectric.buildActivity(DataReportCenter_Activity.class).setup().get();
        idleUntil(() -> none.findViewById(R.id.emptyText).getVisibility() == View.VISIBLE);
    }

    @Test
    public void pushSavesTheClientIdAndAMobileMessagePlacesTheCall() throws Exception {
        final String token = loggedIn("zhang", "zh2020");
        MainActivity main = start();
        // the push stand-in hands its client id to the app's receiver service, as the system would run it
        Intent cid = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PushIntentService.class.getName(), cid.getComponent().getClassName());
        Robolectric.buildService(PushIntentService.class, cid).create().startCommand(0, 1);
        idleUntil(() -> !"".equals(server.row("Select ClientId From Token_List Where Token=?", token).get("ClientId")));

        // A payload of plain text starts nothing.
        Robolectric.buildService(PushIntentService.class, new Intent(app, PushIntentService.class)
                .putExtra("payload", "您有新的审批".getBytes(StandardCharsets.UTF_8))).create().startCommand(0, 2);
        idle(100);
        assertNull(shadowOf(main).getNextStartedActivity());

        // A payload beginning "Mobile:" starts a call to the number after the prefix, as a `tel:`
        // URI.
        Robolectric.buildService(PushIntentService.class, new Intent(app, PushIntentService.class)
                .putExtra("payload", "Mobile:13800000000".getBytes(StandardCharsets.UTF_8))).create().startCommand(0, 3);
        idle(100);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000000", call.getDataString());
    }
}
