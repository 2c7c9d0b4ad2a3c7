/*
 * Drives the homework flow through Robolectric against the server that AppTestSupport.startServer
 * starts. Each test logs in, opens the 布置 tab, ticks classes, sets subject and deadline, and goes
 * on to AssignWorkActivity to pick questions, switch edition or term and publish. The tests assert
 * on screen texts, toasts, dialogs, started intents, logged lines and the server's own data
 * fetched over HTTP. Rows are found by visible text after the list is laid out tall, and every tap
 * idles the main looper so posted work runs. Expected times come from day and fmt in the default
 * zone. whileServerAnswers swaps the ProxySelector to a server with a fixed reply and restores it
 * afterwards.
 */
package com.zalrino.sunnytask.assign;

import static com.zalrino.sunnytask.AppTestSupport.login;
import static com.zalrino.sunnytask.AppTestSupport.texts;
import static com.zalrino.sunnytask.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.zalrino.sunnytask.AppTestSupport;
import com.zalrino.sunnytask.activity.AssignWorkActivity;
import com.zalrino.sunnytask.activity.S_MainActivity;
import com.zalrino.sunnytask.config.Config;
import com.zalrino.sunnytask.info.AllUnitInfo;
import com.zalrino.sunnytask.info.ClassInfo;
import com.zalrino.sunnytask.myview.PopMenu;
import com.zalrino.sunnytask.myview.WheelView;
import com.zalrino.sunnytasktea.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/** Assigning homework: step 1 (subject, deadline, classes) and step 2 (questions, switches, publish). */
@RunWith(RobolectricTestRunner.class)
public class AssignTest {
    /**
     * The three unit rows of the default book, each ending in a newline as texts produces them.
     */
    private static final String UNITS = "第一单元 美丽的校园\n第二单元 秋天的图画\n第三单元 复习园地\n";
    /**
     * JUnit makes a new instance per test, so this holds the zone from before any test changes it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        // Restores the zone so later tests compute their expected days in the usual zone.
        TimeZone.setDefault(zone);
    }

    @Test
    public void subjectDeadlineAndClassesOfOneGradeOpenStepTwo() throws Exception {
        S_MainActivity main = login();
        View tab = openAssignTab(main);
        AbsListView grid = tab.findViewById(R.id.class_gv);
        // Defaults before any choice: subject 语文 and a deadline of tomorrow 23:59.
        assertEquals("语文 " + fmt(day(1, 23, 59)), text(tab, R.id.tv_right) + " " + text(tab, R.id.date_tv));
        assertEquals("三年级1班\n三年级2班\n四年级2班\n", rows(grid));

        tab.findViewById(R.id.tv_right).performClick();
        pick("英语");
        // Switching the subject reloads the class grid over HTTP, so the test waits for the
        // English class list.
        waitFor(() -> rows(grid).equals("三年级1班\n三年级2班\n四年级1班\n"));
        assertEquals("英语", text(tab, R.id.tv_right));

        tap(grid, "三年级1班");
        tap(grid, "四年级1班");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Ticking a class from another grade asks first. Confirming drops the grade-three ticks
        // and keeps the new one.
        assertEquals("当前已选择三年级，选择四年级则放弃三年级班级!", text(dialog.findViewById(R.id.textView_tips), 0));
        dialog.findViewById(R.id.button_confirm).performClick();
        idle();
        // Position 0 is 三年级1班 and position 2 is 四年级1班 in the reloaded grid.
        assertFalse(((ClassInfo) grid.getItemAtPosition(0)).isOclick);
        assertTrue(((ClassInfo) grid.getItemAtPosition(2)).isOclick);

        tab.findViewById(R.id.datalayout).performClick();
        Calendar deadline = day(2, 8, 30);
        setWheels(deadline, false);
        // EEEE in Locale.CHINA gives 星期X, the same form the weekday label uses.
        assertEquals(fmt(deadline) + " " + new SimpleDateFormat("EEEE", Locale.CHINA).format(deadline.getTime()),
                text(tab, R.id.date_tv) + " " + text(tab, R.id.weekday));

        tab.findViewById(R.id.publish_tv).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        Intent intent = started.intent;
        assertEquals(AssignWorkActivity.class.getName() + " 1916", intent.getComponent().getClassName() + " " + started.requestCode);
        // The step-two screen gets the chosen deadline as text, the subject id "3" for 英语 and the
        // term "1".
        assertEquals(fmt(deadline) + " 3 1", intent.getStringExtra("mDate") + " " + intent.getStringExtra("mSubjectId")
                + " " + intent.getStringExtra("mCurrentTerm"));
        // Only the yyyy-MM-dd part is compared, so the system time passed on does not need to
        // match to the minute.
        assertTrue(intent.getStringExtra("mSysTime").startsWith(fmt(day(0, 0, 0)).substring(0, 10)));
        List<?> classes = (List<?>) intent.getSerializableExtra("list");
        assertEquals(1, classes.size());
        // Only the last ticked class survives the grade switch, so one ClassInfo with ClassID 501
        // is sent.
        assertEquals("501", ((ClassInfo) classes.get(0)).getClassID());
    }

    @Test
    public void theClassTickedLastOpensInManagement() throws Exception {
        S_MainActivity main = login();
        tap((AbsListView) openAssignTab(main).findViewById(R.id.class_gv), "三年级2班");
        // menuTabs[0] is the management tab. It opens on the class ticked last on the 布置 tab once
        // a subject is chosen.
        main.menuTabs[0].performClick();
        View manage = main.fragments.get(0).getView();
        manage.findViewById(R.id.tv_right).performClick();
        pick("语文");
        waitFor(() -> manage.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertEquals("三年级2班", text(manage, R.id.manage_list_title_tv));
    }

    @Test
    public void menusFitTheLongestLabelAlignRightAndTakeABackground() throws Exception {
        // A bare Activity is enough to host the menus. Its decor view is the anchor.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View anchor = activity.getWindow().getDecorView();
        // Labels long, short, medium: the popup is as wide as the longest and ends at the anchor's right edge.
        new PopMenu(activity, new ArrayList<>(Arrays.asList("英语听说训练", "语文", "数学思维")), activity).showAsDropRight(anchor);
        idle();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("英语听说训练", text(menu, R.id.wrap_text));
        // The popup's left position plus its width equals the anchor's width, so its right edge
        // lines up with the anchor's.
        assertEquals(anchor.getWidth(), ((WindowManager.LayoutParams) menu.getRootView().getLayoutParams()).x
                + menu.getRootView().getWidth());

        // The book menu (grades long, short, medium) likewise; its background can be set.
        AllUnitInfo units = new Gson().fromJson("{GradeList:[{GradeID:'11',GradeName:'高一年级'},{GradeID:'1',GradeName:'学前'},"
                + "{GradeID:'4',GradeName:'三年级'}],BookReelList:[{BookReelID:1,BookReelName:'上册'}]}", AllUnitInfo.class);
        PopMenu books = new PopMenu(activity, units, activity);
        books.showAsDropDown(anchor);
        books.setPopWindowBG(R.drawable.s_dialog_bg);
        menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The book menu's labels join grade and book reel names, and the longest one, 高一年级上册, is
        // the one wrap_text holds.
        assertEquals("高一年级上册", text(menu, R.id.wrap_text));
        assertTrue(menu.getBackground() != null);
    }

    @Test
    public void refusesEmptyClassNoClassAndTooSoonDeadline() throws Exception {
        // The wheels start at tomorrow's year: on 31 December no too-soon day is on them. Then the test runs
        // in a zone where it is another day (of two zones 26 hours apart, at most one is on 31 December).
        for (String other : new String[]{"Etc/GMT+12", "Etc/GMT-14"}) {
            // The check runs before each switch, so the zone changes at most twice and stops as
            // soon as today and tomorrow share a year.
            if (day(0, 0, 0).get(Calendar.YEAR) == day(1, 0, 0).get(Calendar.YEAR)) {
                break;
            }
            TimeZone.setDefault(TimeZone.getTimeZone(other));
        }
        S_MainActivity main = login();
        View tab = openAssignTab(main);
        AbsListView grid = tab.findViewById(R.id.class_gv);
        tap(grid, "四年级2班");
        // 四年级2班 has no students. It gets a toast and stays unticked.
        assertEquals("当前班级没有学生", ShadowToast.getTextOfLatestToast());
        assertFalse(((ClassInfo) grid.getItemAtPosition(2)).isOclick);
        tap(grid, "三年级1班");
        // A second tap unticks, leaving no class ticked before Next is pressed.
        tap(grid, "三年级1班");
        tab.findViewById(R.id.publish_tv).performClick();
        assertNull("Next with no class ticked opens nothing", shadowOf(main).peekNextStartedActivity());

        tab.findViewById(R.id.datalayout).performClick();
        // Tomorrow at the current hour and minute 0 is at least 23 hours ahead, so the first
        // setWheels is accepted.
        Calendar thisHour = day(1, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), 0);
        // Hour and minute move first, so the day change is the step that lands too soon in the
        // second call.
        setWheels(thisHour, true);
        assertEquals(fmt(thisHour), text(tab, R.id.date_tv));
        // Today at the current hour and minute 0 is not after now. The picker refuses it and keeps
        // the previous deadline, which the next two steps check.
        thisHour.add(Calendar.DATE, -1);
        setWheels(thisHour, true);
        assertEquals("选择作业截止时间至少应大于当前时间三小时", ShadowToast.getTextOfLatestToast());
        thisHour.add(Calendar.DATE, 1);
        assertEquals(fmt(thisHour), text(tab, R.id.date_tv));
    }

    @Test
    public void pickQuestionsSwitchEditionPublishThenManagementListsIt() throws Exception {
        S_MainActivity main = login();
        View tab = openAssignTab(main);
        AbsListView grid = tab.findViewById(R.id.class_gv);
        tap(grid, "三年级1班");
        tap(grid, "三年级2班");
        String deadline = text(tab, R.id.date_tv);
        tab.findViewById(R.id.publish_tv).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The activity is built from the popped IntentForResult rather than through
        // AppTestSupport.next, because receiveResult needs that same intent later.
        AssignWorkActivity work = Robolectric.buildActivity(AssignWorkActivity.class, started.intent).setup().get();
        View screen = work.getWindow().getDecorView();
        AbsListView tree = work.findViewById(R.id.lv_unit_info);
        waitFor(() -> tree.getAdapter() != null);
        assertEquals("三年级上册 人教版", text(screen, R.id.grade_and_book) + " " + text(screen, R.id.work_type));
        assertEquals(UNITS, rows(tree));

        // Expands unit one and its two categories, then ticks three questions.
        for (String row : new String[]{"美丽的校园", "字词", "课文", "读一读，记生字", "听一听，选出正确的图片", "跟读课文《我们的校园》"}) {
            tap(tree, row);
        }
        assertEquals("已选3题\n第一单元 美丽的校园\n字词\n跟读3次\n读一读，记生字\n听一听，选出正确的图片\n课文\n"
                + "跟读2次\n跟读课文《我们的校园》\n选一选\n第二单元 秋天的图画\n第三单元 复习园地\n", rows(tree));
        // The bottom bar reads 3 questions and 4 minutes.
        assertEquals("3 4", totals(screen));
        assertTrue(work.findViewById(R.id.assign_work).isEnabled());

        // The read-aloud question's repeat count: 3 -> 5 in the dialog; 100 + 60 + 80 seconds -> 4 minutes.
        row(tree, "读一读，记生字").findViewById(R.id.question_times).performClick();
        Dialog times = ShadowDialog.getLatestDialog();
        assertEquals("3", text(times.findViewById(R.id.editText_times), 0));
        times.findViewById(R.id.imagebutton_add).performClick();
        times.findViewById(R.id.imagebutton_add).performClick();
        times.findViewById(R.id.button_confirm).performClick();
        idle();
        assertTrue(rows(tree).contains("跟读5次\n读一读，记生字\n"));
        // A higher repeat count leaves the minutes at 4.
        assertEquals("3 4", totals(screen));

        // Another edition has no book: an empty list, the picks kept; back to the first, the tree as it was.
        work.findViewById(R.id.work_type).performClick();
        pick("苏教版");
        waitFor(() -> work.findViewById(R.id.ll_isnull).getVisibility() == View.VISIBLE);
        // Visibility 8 is View.GONE: the tree hides while the empty view shows.
        assertEquals("苏教版 8", text(screen, R.id.work_type) + " " + tree.getVisibility());
        assertEquals("3 4", totals(screen));
        work.findViewById(R.id.work_type).performClick();
        pick("人教版");
        // Back on 人教版, the picks and the repeat count of 5 survive the round trip.
        assertTrue(rows(tree).startsWith("已选3题\n第一单元 美丽的校园\n字词\n跟读5次\n"));

        work.findViewById(R.id.assign_work).performClick();
        waitFor(work::isFinishing);
        assertEquals("发布作业成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(work).getResultCode());
        // Robolectric does not deliver results by itself, so the finished activity's result is
        // handed to the main screen's onActivityResult here.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(work).getResultIntent());

        // The management tab shows the last ticked class, whose list now starts with the new homework.
        View manage = main.fragments.get(0).getView();
        // The app names the homework after today's date and the first unit's title.
        String title = "[" + fmt(day(0, 0, 0)).substring(0, 10) + "]美丽的校园";
        AbsListView list = manage.findViewById(R.id.m_list);
        waitFor(() -> rows(list).contains(title));
        assertTrue(main.menuTabs[0].isChecked());
        assertEquals("三年级2班", text(manage, R.id.manage_list_title_tv));
        assertTrue(rows(list).startsWith("进行中\n" + title + "\n截止时间：" + deadline + "\n已提交 0/4\n"));

        // The server holds it for the other class too, with the questions and their repeat counts.
        JsonElement task = data(Config.GetClassTasks, "UserID=1001&SubjectID=1&ClassID=401").getAsJsonArray().get(0);
        assertEquals(title + " 5", field(task, "TaskTitle") + " " + field(task, "TotalCount"));
        JsonElement stu = data(Config.GetTaskDetails, "TaskID=" + field(task, "TaskID")).getAsJsonObject().get("StuTaskList");
        String rounds = "";
        for (JsonElement q : data(Config.GetStuTaskDetails, "StuTaskID=" + field(stu.getAsJsonArray().get(0), "StuTaskID")).getAsJsonArray()) {
            // Only top-level questions, those with an empty ParentID, are collected as id:round
            // pairs.
            rounds += field(q, "ParentID").isEmpty() ? field(q, "QuestionID") + ":" + field(q, "Round") + " " : "";
        }
        // Q1 has the 5 set in the dialog, Q3 the 2 of its 跟读2次 row, and Q2 1.
        assertEquals("Q1:5 Q2:1 Q3:2 ", rounds);
    }

    @Test
    public void twentyQuestionsAtMostAndGradeSwitchClearsThePicks() throws Exception {
        S_MainActivity main = login();
        View tab = openAssignTab(main);
        tap((AbsListView) tab.findViewById(R.id.class_gv), "三年级1班");
        tab.findViewById(R.id.publish_tv).performClick();
        AssignWorkActivity work = AppTestSupport.next(main, AssignWorkActivity.class);
        View screen = work.getWindow().getDecorView();
        AbsListView tree = work.findViewById(R.id.lv_unit_info);
        waitFor(() -> tree.getAdapter() != null);
        // 复习1 is followed by a newline so it does not also match 复习10, because row matching uses
        // contains.
        for (String row : new String[]{"复习园地", "秋天的图画", "练习", "背诵与书写", "美丽的校园", "字词", "课文",
                "记生字", "正确的图片", "我们的校园", "选一选", "小树的一年", "选图片", "连一连", "拍照作业", "山行", "赠刘景文",
                "复习1\n", "复习2", "复习3", "复习4", "复习5", "复习6", "复习7", "复习8", "复习9", "复习10"}) {
            tap(tree, row);
        }
        // Twenty questions taking 29 minutes in all.
        assertEquals("20 29", totals(screen));
        // The 21st pick is refused with a toast and the totals stay as they were.
        tap(tree, "复习11");
        assertEquals("已选20个大题,再多学生就负担不了咯~", ShadowToast.getTextOfLatestToast());
        assertEquals("20 29", totals(screen));
        assertTrue(rows(tree).contains("已选10题\n第三单元 复习园地\n"));

        // At 20, a repeat count still changes and the question stays picked.
        row(tree, "记生字").findViewById(R.id.question_times).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
        idle();
        assertEquals("20 29", totals(screen));
        assertTrue(rows(tree).contains("已选4题\n第一单元 美丽的校园\n"));

        // A grade/term switch asks first, then reloads the units and drops the picks.
        work.findViewById(R.id.grade_and_book).performClick();
        pick("三年级下册");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您确定要更换学期吗？当前选择的题目将会被清空！", text(dialog.findViewById(R.id.textView_tips), 0));
        dialog.findViewById(R.id.button_confirm).performClick();
        // 三年级下册 has no units for this book, so the empty view shows.
        waitFor(() -> work.findViewById(R.id.ll_isnull).getVisibility() == View.VISIBLE);
        assertEquals("三年级下册", text(screen, R.id.grade_and_book));
        work.findViewById(R.id.grade_and_book).performClick();
        pick("三年级上册");
        ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
        waitFor(() -> tree.getVisibility() == View.VISIBLE);
        assertEquals(UNITS, rows(tree));
        // Returning to 上册 clears every pick, so the totals read 0 and publishing is disabled.
        assertEquals("0 0", totals(screen));
        assertFalse(work.findViewById(R.id.assign_work).isEnabled());
    }

    @Test
    public void otherKeysKeepThePicksAndEveryPickedUnitIsSent() throws Exception {
        AssignWorkActivity work = stepTwo(login());
        View screen = work.getWindow().getDecorView();
        AbsListView tree = work.findViewById(R.id.lv_unit_info);
        for (String row : new String[]{"美丽的校园", "字词", "记生字", "复习园地", "复习1\n"}) {
            tap(tree, row);
        }
        String picked = totals(screen);
        // A key other than back neither closes the screen nor touches the picks.
        work.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(work.isFinishing());
        assertEquals(picked, totals(screen));

        // Unit 10 is sent beside unit 101, whose id holds its digits.
        ShadowLog.clear();
        work.findViewById(R.id.assign_work).performClick();
        waitFor(work::isFinishing);
        assertEquals("发布作业成功", ShadowToast.getTextOfLatestToast());
        assertTrue(logged("sendJson = ").contains("\"UnitID\":\"101,10\""));
    }

    @Test
    public void refusedAndBareUnitRepliesAndLeavingWhileUnitsLoad() throws Exception {
        AssignWorkActivity work = stepTwo(login());
        AbsListView tree = work.findViewById(R.id.lv_unit_info);
        // The server refuses an edition switch: the empty view; the other edition still opens.
        work.findViewById(R.id.work_type).performClick();
        // While the fixed reply is served, the edition switch is refused and the empty view shows.
        // Once the proxy is restored the real server answers again.
        whileServerAnswers("{\"Success\":false,\"Message\":\"服务器繁忙\"}", () -> {
            pick("苏教版");
            waitFor(() -> work.findViewById(R.id.ll_isnull).getVisibility() == View.VISIBLE);
            return null;
        });
        work.findViewById(R.id.work_type).performClick();
        pick("人教版");
        assertEquals(View.VISIBLE, tree.getVisibility());
        assertEquals(UNITS, rows(tree));

        // The back key leaves while an edition's units load; their reply comes after.
        work.findViewById(R.id.work_type).performClick();
        // The menu row is clicked without tap, which would idle the looper and could deliver the
        // reply before the back key.
        AbsListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_listView);
        View row = row(menu, "苏教版");
        ShadowLog.clear();
        menu.performItemClick(row, menu.getPositionForView(row), 0);
        work.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(work.isFinishing());
        // Leaving with back still sets a result, carrying num 1.
        assertEquals(1, shadowOf(work).getResultIntent().getIntExtra("num", 0));
        // The reply arrives after the activity finished and is still logged as 请求成功.
        waitFor(() -> !logged("请求成功").isEmpty());

        // A first load without editions: the edition selector does nothing.
        AssignWorkActivity[] bare = new AssignWorkActivity[1];
        whileServerAnswers("{\"Success\":true,\"Data\":{\"DefaultEditionID\":\"1\",\"GradeList\":[{\"GradeID\":\"4\",\"GradeName\":\"三年级\"}],"
                + "\"BookReelList\":[{\"BookReelID\":1,\"BookReelName\":\"上册\"}],\"UnitList\":[]}}", () -> {
            bare[0] = Robolectric.buildActivity(AssignWorkActivity.class, work.getIntent()).setup().get();
            waitFor(() -> bare[0].findViewById(R.id.select).getVisibility() == View.VISIBLE);
            return null;
        });
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        bare[0].findViewById(R.id.work_type).performClick();
        // The latest popup is the same object as before, so no edition menu opened.
        assertEquals(before, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        assertEquals("三年级上册", text(bare[0].getWindow().getDecorView(), R.id.grade_and_book));
    }

    // ------------------------------------------------------------------ helpers

    /** Ticks 三年级1班 on the 布置 tab and opens step two, once its units and editions have loaded. */
    private static AssignWorkActivity stepTwo(S_MainActivity main) throws Exception {
        View tab = openAssignTab(main);
        tap((AbsListView) tab.findViewById(R.id.class_gv), "三年级1班");
        tab.findViewById(R.id.publish_tv).performClick();
        AssignWorkActivity work = AppTestSupport.next(main, AssignWorkActivity.class);
        waitFor(() -> ((AbsListView) work.findViewById(R.id.lv_unit_info)).getAdapter() != null);
        return work;
    }

    /** Runs the steps while every call of the app goes to a server that answers this body. */
    private static void whileServerAnswers(String body, Callable<?> steps) throws Exception {
        // Port 0 asks the system for any free port. The address actually bound is read back with
        // getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same body with status 200 and an exact length.
        server.createContext("/", ex -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        // Every connection of the app, including those meant for the usual server, now goes to
        // this one.
        ProxySelector direct = AppTestSupport.proxyAll(server.getAddress());
        try {
            steps.call();
        } finally {
            // Runs even when the steps throw, so later tests reach the usual server again.
            ProxySelector.setDefault(direct);
            server.stop(0);
        }
    }

    /** The screen's log lines that start with the text, joined. */
    private static String logged(String start) {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AssignWorkActivity")) {
            if (item.msg.startsWith(start)) {
                sb.append(item.msg).append('\n');
            }
        }
        return sb.toString();
    }

    /** Taps the 布置 tab and waits for its class grid. */
    private static View openAssignTab(S_MainActivity main) throws Exception {
        // menuTabs[1] is the 布置 tab. Its fragment's view and the grid adapter appear only after
        // the class list loads.
        main.menuTabs[1].performClick();
        waitFor(() -> main.fragments.get(1).getView() != null
                && ((AbsListView) main.fragments.get(1).getView().findViewById(R.id.class_gv)).getAdapter() != null);
        return main.fragments.get(1).getView();
    }

    /** Drags the date picker's wheels (year to day, or hour and minute first) to the time. */
    private static void setWheels(Calendar c, boolean timeFirst) {
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Each pair holds a wheel id and its target index. The year counts from tomorrow's year,
        // the month is 0-based as Calendar keeps it, the day is DAY_OF_MONTH minus 1, and hour and
        // minute are used as they are.
        int[][] wheels = {{R.id.year, c.get(Calendar.YEAR) - day(1, 0, 0).get(Calendar.YEAR)}, {R.id.month, c.get(Calendar.MONTH)},
                {R.id.day, c.get(Calendar.DAY_OF_MONTH) - 1}, {R.id.min, c.get(Calendar.HOUR_OF_DAY)}, {R.id.sec, c.get(Calendar.MINUTE)}};
        for (int i = 0; i < 5; i++) {
            // With timeFirst, (i+3)%5 gives the order 3, 4, 0, 1, 2: hour, minute, then year,
            // month, day.
            int[] w = wheels[timeFirst ? (i + 3) % 5 : i];
            WheelView wheel = picker.findViewById(w[0]);
            // Unspecified specs give the wheel its natural height, from which one item's height is
            // derived.
            wheel.measure(0, 0);
            // Dragging down by one item (7 show) goes one item back; a slow release does not fling.
            int dy = (wheel.getCurrentItem() - w[1]) * (wheel.getMeasuredHeight() / 7);
            if (dy != 0) {
                wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
                wheel.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_MOVE, 10, dy, 0));
                wheel.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 10, dy, 0));
            }
        }
    }

    /** Taps the row of the latest popup menu that shows the text. */
    private static void pick(String item) {
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        tap((AbsListView) menu.findViewById(R.id.popup_listView), item);
    }

    /** The texts of all rows, after laying the list out tall enough for all of them. */
    private static String rows(AbsListView list) {
        // A list only creates views for rows that fit, so 6000 pixels of height brings every row
        // into the tree for texts to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 6000);
        return texts(list);
    }

    private static View row(AbsListView list, String text) {
        rows(list);
        // The first row whose text contains the label wins, so labels have to be unique as
        // substrings.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text + " in\n" + texts(list));
    }

    private static void tap(AbsListView list, String text) {
        View row = row(list, text);
        int position = list.getPositionForView(row);
        // The row's own position and id are passed as a real tap would pass them. Idling
        // afterwards runs whatever the click posted.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

    /** Picked questions and minutes, as the bottom bar shows them. */
    private static String totals(View screen) {
        return text(screen, R.id.sum_ques) + " " + text(screen, R.id.time_sum);
    }

    /** The text of the view, or (id not 0) of its descendant with that id. */
    private static String text(View view, int id) {
        // Passing id 0 reads the view itself, which is how the dialog text views are read.
        return ((TextView) (id == 0 ? view : view.findViewById(id))).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Uses the default zone, keeps the current seconds and milliseconds, and rolls over months and
     * years. For example, day(1, 23, 59) is tomorrow at 23:59.
     */
    private static Calendar day(int plusDays, int hour, int minute) {
        Calendar c = Calendar.getInstance(Locale.CHINA);
        c.add(Calendar.DATE, plusDays);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c;
    }

    private static String fmt(Calendar c) {
        // The same pattern the deadline label shows, so its output compares directly with the
        // screen.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(c.getTime());
    }

    /** Data of a form POST to the stand-in server. */
    private static JsonElement data(String url, String form) throws Exception {
        // Config's URLs point at the server started for the test, so this asks it directly,
        // bypassing the app.
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        // Writing a body makes HttpURLConnection send a POST. The form is sent as plain text,
        // without a content type.
        http.setDoOutput(true);
        http.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStreamReader reader = new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject().get("Data");
        }
    }

    private static String field(JsonElement o, String key) {
        // A missing key makes get return null, and the call then fails with a
        // NullPointerException.
        return o.getAsJsonObject().get(key).getAsString();
    }
}
