/*
 * Drives the 家校 tab of S_MainActivity under Robolectric with a test server started before each
 * test. It checks the notice rows and the empty view, sending a notice from SendMessageActivity
 * and finding it back on the tab, and the reload button after a failed call. login builds the main
 * screen from the intent the login screen started and keeps its controller in the field main; one
 * test pauses, stops, restarts and resumes the main screen through that field around the send
 * screen. openNotices finds the SchoolConnectFragment's view, listed waits for a given number of
 * notices, and day builds the dates the rows show.
 */
package com.zalrino.sunnytask.notices;

import static com.zalrino.sunnytask.AppTestSupport.next;
import static com.zalrino.sunnytask.AppTestSupport.texts;
import static com.zalrino.sunnytask.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zalrino.sunnytask.AppTestSupport;
import com.zalrino.sunnytask.activity.S_LoginActivity;
import com.zalrino.sunnytask.activity.S_MainActivity;
import com.zalrino.sunnytask.activity.SendMessageActivity;
import com.zalrino.sunnytask.fragment.SchoolConnectFragment;
import com.zalrino.sunnytasktea.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ProxySelector;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/** The 家校 tab lists the school's notices, and a notice is sent from its title bar. */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {
    /**
     * Replaced on each login, so after a second login it controls the second teacher's screen.
     */
    private ActivityController<S_MainActivity> main;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
    }

    @Test
    public void noticesTabListsTheNoticesForTheTeacher() throws Exception {
        View tab = openNotices(login("teacher1"));
        ListView list = listed(tab, 3);
        // each row: title, sender, time and the text
        assertEquals("秋游安排\n李晓红\n" + day(-2) + " 09:00\n本周五三年级1班去西湖边秋游，请同学们穿运动鞋，带好水壶和午餐，早上7:50在校门口集合。\n",
                texts(row(list, 1)));
        assertEquals(View.GONE, tab.findViewById(R.id.s_c_no_layout).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.reload).getVisibility());

        // a teacher no notice is addressed to (no classes yet) sees the empty view instead
        AppTestSupport.startServer();
        View empty = openNotices(login("teacher3"));
        waitFor(() -> empty.findViewById(R.id.s_c_no_layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void sentNoticeIsListedBackOnTheTab() throws Exception {
        View tab = openNotices(login("teacher1"));
        listed(tab, 3);
        tab.findViewById(R.id.right_ll).performClick();
        // The main screen is paused and stopped as if the send screen covered it, so
        // restart().resume() later returns to it the way closing that screen would.
        main.pause().stop();
        SendMessageActivity send = next(main.get(), SendMessageActivity.class);
        // without classes the server refuses it: its message shows and the screen stays
        ((EditText) send.findViewById(R.id.et_text)).setText("周四下午开家长会。");
        send.findViewById(R.id.btn_send).performClick();
        // The toast text is the message the server refused the notice with; the screen must stay
        // open afterwards.
        waitFor(() -> "请选择班级".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(send.isFinishing());

        send.findViewById(R.id.chooseClass).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Here the popup's content view is the class ListView itself.
        ListView classes = (ListView) pop.getContentView();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < classes.getAdapter().getCount(); i++) {
            rows.append(texts(row(classes, i)));
        }
        // Four classes and a last 确定 row, each row's texts ending with a newline.
        assertEquals("一年级1班\n一年级2班\n二年级1班\n二年级2班\n确定\n", rows.toString());
        // Taps 二年级1班, 一年级1班, 二年级1班 again, then 确定; the expected field is 二年级1班,一年级1班, so the
        // repeated tap neither duplicates nor reorders a class.
        for (int i : new int[]{2, 0, 2, 4}) {
            classes.performItemClick(row(classes, i), i, i);
        }
        assertFalse("确定 closes the chooser", pop.isShowing());
        assertEquals("二年级1班,一年级1班", ((EditText) send.findViewById(R.id.et_class)).getText().toString());
        send.findViewById(R.id.btn_send).performClick();
        // The send screen finishes only after the server accepts the notice.
        waitFor(send::isFinishing);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());

        main.restart().resume();
        // The list now holds 4 notices, and the new one is row 0.
        ListView list = listed(tab, 4);
        String sent = texts(row(list, 0));
        // Only the date is fixed; the time is whatever the server stamped.
        assertTrue(sent, sent.startsWith("班级通知\n李晓红\n" + day(0) + " ") && sent.endsWith("\n周四下午开家长会。\n"));
    }

    @Test
    public void failedCallShowsReloadWhichRetries() throws Exception {
        S_MainActivity activity = login("teacher1");
        // networkDown returns the previous ProxySelector; it is restored in finally so the steps
        // after the failure can reach the server even if the wait fails.
        ProxySelector direct = AppTestSupport.networkDown();
        View tab;
        try {
            tab = openNotices(activity);
            View reload = tab.findViewById(R.id.reload);
            waitFor(() -> reload.getVisibility() == View.VISIBLE);
        } finally {
            ProxySelector.setDefault(direct);
        }
        // After the failure the list is hidden and the reload view shows the failure message and
        // the retry button.
        assertEquals(View.GONE, tab.findViewById(R.id.s_c_list).getVisibility());
        assertEquals("网络连接失败\n重新加载\n", texts(tab.findViewById(R.id.reload)));
        tab.findViewById(R.id.btn_reload).performClick();
        // The reload view hides as soon as the button is tapped, before the list has loaded again.
        assertEquals(View.GONE, tab.findViewById(R.id.reload).getVisibility());
        listed(tab, 3);
    }

    /** Logs in on the launcher; answers the main screen it opens. */
    private S_MainActivity login(String userName) throws Exception {
        S_LoginActivity login = Robolectric.buildActivity(S_LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(userName);
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // The main screen is built from the intent the login screen started, so it gets whatever
        // extras the login passed.
        main = Robolectric.buildActivity(S_MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        return main.get();
    }

    /** Taps the 家校 tab; answers the notices page. */
    private static View openNotices(S_MainActivity activity) {
        activity.findViewById(R.id.tab_rb_c).performClick();
        // Idling runs the fragment transaction, so the notices page is in the fragment manager.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SchoolConnectFragment) {
                return f.getView();
            }
        }
        // No SchoolConnectFragment is attached after the tap.
        throw new AssertionError("no notices page");
    }

    /** Waits until the page shows its list with this many notices. */
    private static ListView listed(View tab, int count) throws Exception {
        ListView list = (ListView) tab.findViewById(R.id.s_c_list);
        // The list is visible, loading is hidden and the adapter holds exactly count notices; a
        // larger or smaller count keeps waiting.
        waitFor(() -> list.getVisibility() == View.VISIBLE && tab.findViewById(R.id.loading).getVisibility() == View.GONE
                && list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /**
     * days is relative to today, for example -2 for two days ago, formatted as the rows show
     * dates.
     */
    private static String day(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }
}
