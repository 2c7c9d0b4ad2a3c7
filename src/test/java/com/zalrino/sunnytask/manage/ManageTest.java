/*
 * Drives the management tab of S_MainActivity under Robolectric with a test server started before
 * each test. It checks the homework rows of a class, withdrawing a running homework by swiping its
 * row and answering the confirmation dialog, and switching class and subject through popup lists.
 * The fields main and list are assigned inside a test and then read by the helpers text, row,
 * swipe and pick, so those helpers only work after that assignment. The static login is also used
 * by ManageDetailsTest to reach the management list.
 */
package com.zalrino.sunnytask.manage;

import static com.zalrino.sunnytask.AppTestSupport.texts;
import static com.zalrino.sunnytask.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalrino.sunnytask.AppTestSupport;
import com.zalrino.sunnytask.activity.S_LoginActivity;
import com.zalrino.sunnytask.activity.S_MainActivity;
import com.zalrino.sunnytasktea.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The management tab lists a class's homework, switches class and subject, withdraws a running homework. */
@RunWith(RobolectricTestRunner.class)
public class ManageTest {
    /**
     * Set by the tests, not by setUp; the helpers below dereference these fields.
     */
    private S_MainActivity main;
    private ListView list;

    @Before
    public void setUp() {
        // Withdrawing a homework removes it on the server, so the server is started again before
        // each test.
        AppTestSupport.startServer();
    }

    /** Logs in as teacher1 on the launcher and waits for the management tab's list. */
    static S_MainActivity login() throws Exception {
        S_MainActivity main = AppTestSupport.login();
        ListView list = (ListView) main.findViewById(R.id.m_list);
        // The tab is ready only when its adapter is set and the list is visible rather than the
        // empty view.
        waitFor(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
        return main;
    }

    @Test
    public void listSwitchAndWithdraw() throws Exception {
        main = login();
        list = (ListView) main.findViewById(R.id.m_list);
        assertEquals("三年级1班", text(R.id.manage_list_title_tv));
        assertEquals("语文", text(R.id.tv_right));
        // The deadline is computed from the current time, two days ahead at 18:00, so the expected
        // text matches on whatever day the test runs.
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_YEAR, 2);
        due.set(Calendar.HOUR_OF_DAY, 18);
        due.set(Calendar.MINUTE, 0);
        String running = row(0);
        // The row text is passed as the message so a failure shows what the row actually held.
        assertTrue(running, running.contains("秋天的图画\n") && running.contains("进行中")
                && running.contains("已提交 2/5") && running.contains(
                "截止时间：" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(due.getTime())));
        String ended = row(1);
        assertTrue(ended, ended.contains("美丽的校园\n") && ended.contains("已结束") && ended.contains("已提交 3/5"));
        assertEquals(2, list.getCount());

        // an ended homework can't be withdrawn
        Dialog before = ShadowDialog.getLatestDialog();
        // The same dialog instance before and after the swipe proves that the ended homework
        // opened no dialog.
        swipe(1);
        assertSame(before, ShadowDialog.getLatestDialog());
        // swiping the running one asks first: cancelling keeps it, confirming withdraws it
        swipe(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("是否确认撤销？", texts(dialog.findViewById(R.id.textView_tips)).trim());
        dialog.findViewById(R.id.button_cancel).performClick();
        // Cancelling keeps both rows.
        assertEquals(2, list.getCount());
        // closing the question with the back key keeps it too, and the next swipe asks again
        swipe(0);
        ShadowDialog.getLatestDialog().onBackPressed();
        // Idling lets the dismissal finish before the rows are counted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, list.getCount());
        swipe(0);
        dialog = ShadowDialog.getLatestDialog();
        // Reads the whole decor view, so the question is checked wherever in the dialog it is
        // shown.
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("是否确认撤销？"));
        dialog.findViewById(R.id.button_confirm).performClick();
        // The count drops to 1 only after the success toast appears, once the server has answered.
        waitFor(() -> "作业撤销成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, list.getCount());
        assertTrue(row(0).contains("美丽的校园"));

        // another class: its homework; a class without homework: the empty view
        pick(R.id.manage_list_title_layout, "三年级2班");
        assertEquals(1, list.getCount());
        assertTrue(row(0).contains("选一选 连一连"));
        pick(R.id.manage_list_title_layout, "四年级2班");
        assertEquals("四年级2班", text(R.id.manage_list_title_tv));
        // An empty class shows the no-data view and hides the list.
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_date).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        // back to the first class: the server no longer holds the withdrawn homework
        pick(R.id.manage_list_title_layout, "三年级1班");
        // Reloading the first class from the server gives 1 row, so the withdrawal was stored on
        // the server and not only removed from the local list.
        assertEquals(1, list.getCount());
        assertTrue(row(0).contains("美丽的校园"));

        // another subject: its classes, none with homework
        pick(R.id.tv_right, "英语");
        assertEquals("英语", text(R.id.tv_right));
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_date).getVisibility());
        main.findViewById(R.id.manage_list_title_layout).performClick();
        // The class popup for 英语 contains 三年级2班 but not 四年级2班, so the class list depends on the
        // chosen subject.
        String classes = popupRows().toString();
        assertTrue(classes, classes.contains("三年级2班") && !classes.contains("四年级2班"));
    }

    @Test
    public void subjectTitleOfATeacherWithoutSubjects() throws Exception {
        // teacher3 teaches no subject yet: tapping the subject title on 管理 and on 布置 opens no menu
        S_LoginActivity login = Robolectric.buildActivity(S_LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.et_account)).setText("teacher3");
        ((TextView) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        main = AppTestSupport.next(login, S_MainActivity.class);
        // Taps the subject title on the management tab, then switches to tab 1 and taps its
        // subject title.
        main.findViewById(R.id.tv_right).performClick();
        main.menuTabs[1].performClick();
        // Idling runs the tab switch, so fragment 1 has a view to search.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.fragments.get(1).getView().findViewById(R.id.tv_right).performClick();
        // No popup window was shown at any point in this test, so neither tap opened a menu.
        assertNull(popup());
    }

    private String text(int id) {
        return texts(main.findViewById(id)).trim();
    }

    private String row(int position) {
        return texts(list.getAdapter().getView(position, null, list));
    }

    /**
     * The latest popup shown anywhere in the application, or null if none has been shown.
     */
    private static PopupWindow popup() {
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The rows of the popup shown last. */
    private static List<String> popupRows() {
        ListView rows = (ListView) popup().getContentView().findViewById(R.id.popup_listView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            // Each row's view is built fresh from the adapter and trimmed, so the names compare
            // equal to plain class or subject names.
            names.add(texts(rows.getAdapter().getView(i, null, rows)).trim());
        }
        return names;
    }

    /** Opens the popup under the given view and chooses the row with the given text, then waits for the reload. */
    private void pick(int anchor, String name) throws Exception {
        main.findViewById(anchor).performClick();
        PopupWindow popup = popup();
        // indexOf gives -1 when the name is missing, and the assertion then fails with that name
        // as its message.
        int position = popupRows().indexOf(name);
        assertTrue(name, position >= 0);
        // Clears the last toast so any toast check after the pick sees only what the reload
        // produced.
        ShadowToast.reset();
        ((ListView) popup.getContentView().findViewById(R.id.popup_listView)).performItemClick(null, position, position);
        // Choosing a row must close the popup.
        assertFalse(popup.isShowing());
        View loading = main.findViewById(R.id.loading);
        // The loading view hides once the list for the new choice has loaded.
        waitFor(() -> loading.getVisibility() == View.GONE);
    }

    /** Swipes a row of the list from right to left. */
    private void swipe(int position) {
        // The list is laid out at 480 by 800 so its children exist and have positions; position
        // must be one of the rows laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View child = list.getChildAt(position);
        // The gesture runs along the vertical middle of the row.
        float y = (child.getTop() + child.getBottom()) / 2f;
        long t = SystemClock.uptimeMillis();
        // The finger moves from x 400 to x 100, 300 px to the left.
        float[] xs = {400, 350, 250, 100};
        for (int i = 0; i < xs.length; i++) {
            // The first event is DOWN, the last is UP and those between are MOVE, each 20 ms after
            // the previous one.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(t, t + i * 20, action, xs[i], y, 0);
            list.dispatchTouchEvent(event);
            // Each event is recycled after it has been dispatched.
            event.recycle();
        }
        // Runs work posted by the gesture, such as showing the dialog, before the caller inspects
        // it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
