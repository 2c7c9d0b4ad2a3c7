/*
 * Robolectric tests that drive the teacher app's main screen against a test server. A fresh server
 * is started before each test. Each test logs in through AppTestSupport, clicks views and asserts
 * on fragment visibility, toasts, stored preferences, the next started activity and log lines.
 * Because network replies arrive off the main thread, results are polled with waitFor. Work posted
 * to the main looper is run with idle() before each tab check.
 */
package com.zalrino.sunnytask.tabs;

import static com.zalrino.sunnytask.AppTestSupport.context;
import static com.zalrino.sunnytask.AppTestSupport.login;
import static com.zalrino.sunnytask.AppTestSupport.next;
import static com.zalrino.sunnytask.AppTestSupport.texts;
import static com.zalrino.sunnytask.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrino.sunnytask.AppTestSupport;
import com.zalrino.sunnytask.activity.S_LoginActivity;
import com.zalrino.sunnytask.activity.S_MainActivity;
import com.zalrino.sunnytask.activity.S_ResetPsdActivity;
import com.zalrino.sunnytask.activity.S_UserManageActivity;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.zalrino.sunnytasktea.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

/** The main screen's four tabs and Back twice; tab 我的: account management, password, log-out. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    @Before
    public void setUp() {
        // Runs before each test, so every test begins with its own server.
        AppTestSupport.startServer();
    }

    /**
     * Covers switching between the four tabs, opening the main screen on tab 1 through an extra,
     * and the two-step Back exit.
     */
    @Test
    public void tabsSwitchAndBackTwiceLogsOutAndExits() throws Exception {
        SharedPreferencesUtil.saveCurrentSubjectId("3"); // last subject chosen: 英语, which has no homework yet
        S_MainActivity main = login();
        // shown() joins the indexes of visible fragments, so "0" means tab 0 is the only one
        // showing.
        assertEquals("0", shown(main));
        View manage = main.fragments.get(0).getView();
        // The empty-state view appears only after the homework load returns, so the test polls
        // instead of asserting at once.
        waitFor(() -> manage.findViewById(R.id.no_date).getVisibility() == View.VISIBLE);
        assertTrue(texts(manage), texts(manage).contains("三年级1班"));
        manage.findViewById(R.id.no_tv).performClick(); // "请前往 布置作业"
        idle();
        // The empty-state link both checks radio 1 and swaps the visible fragment; both are
        // asserted.
        assertTrue(main.menuTabs[1].isChecked());
        assertEquals("1", shown(main));
        main.menuTabs[2].performClick();
        idle();
        assertEquals("2", shown(main));
        main.menuTabs[3].performClick();
        idle();
        assertEquals("3", shown(main));
        main.menuTabs[0].performClick();
        idle();
        assertEquals("0", shown(main));

        Intent selectClass = new Intent(context(), S_MainActivity.class).putExtra("selectClass", "selectClass");
        // A second main activity built with the selectClass extra must open directly on tab 1.
        S_MainActivity assign = Robolectric.buildActivity(S_MainActivity.class, selectClass).setup().get();
        assertTrue(assign.menuTabs[1].isChecked());
        assertEquals("1", shown(assign));

        // The first Back only shows a toast, so the activity is still running.
        back(main);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        SecurityManager before = System.getSecurityManager();
        // checkExit turns System.exit into an exception, so the test JVM keeps running.
        // checkPermission is emptied so that every other check passes, including restoring the old
        // manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            back(main);
            fail("the second Back exits");
        } catch (SecurityException expected) {
            // "exit 0" proves exit was called with status 0.
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Restoring the manager in finally keeps it from affecting later tests if an assertion
            // fails.
            System.setSecurityManager(before);
        }
        // The exception stopped the handler at exit, yet finishing and the process kill are
        // already recorded, so both run before System.exit.
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // Logout is sent on a worker thread: here the process lives on and it arrives; on a device
        // killProcess follows at once, so it can hardly ever leave before the process dies
        waitFor(() -> logged("S_MainActivity 退出登录：true"));
    }

    /**
     * Covers profile values, opening account management, a successful password change, a refreshed
     * phone number, and logging out and back in with the new password.
     */
    @Test
    public void accountPasswordAndLogOut() throws Exception {
        S_MainActivity main = login();
        main.menuTabs[3].performClick();
        idle();
        View person = main.fragments.get(3).getView();
        String shown = texts(person);
        assertTrue(shown, shown.contains("李晓红") && shown.contains("teacher1") && shown.contains("13812345678"));

        person.findViewById(R.id.person_user_manage).performClick();
        // Robolectric only records the started activity, so the test builds S_UserManageActivity
        // itself from that intent.
        ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(S_UserManageActivity.class.getName(), forResult.intent.getComponent().getClassName());
        ActivityController<S_UserManageActivity> manageCtl =
                Robolectric.buildActivity(S_UserManageActivity.class, forResult.intent).setup();
        S_UserManageActivity manage = manageCtl.get();
        shown = texts(manage.getWindow().getDecorView());
        assertTrue(shown, shown.contains("账号管理") && shown.contains("teacher1") && shown.contains("李晓红")
                && shown.contains("13812345678"));
        // The password row shows an empty string, not the stored password.
        assertEquals("", ((TextView) manage.findViewById(R.id.user_psd_tv)).getText().toString());

        manage.findViewById(R.id.user_psd_layout).performClick();
        S_ResetPsdActivity reset = next(manage, S_ResetPsdActivity.class);
        fill(reset, "123456", "654321", "654321");
        reset.findViewById(R.id.reset_submit_btn).performClick();
        waitFor(reset::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertNull("the password is not kept on the device", SharedPreferencesUtil.getPassWord());
        // The pause and resume make the screen refresh its fields before the text is checked for
        // the new password.
        manageCtl.pause().resume();
        assertFalse(texts(manage.getWindow().getDecorView()).contains("654321"));

        SharedPreferencesUtil.saveTelPhone("13900001111"); // what the phone screen saves once it has bound a new number
        manageCtl.pause().stop().destroy();
        // Even a cancelled result must make the profile tab reread the saved phone number.
        shadowOf(main).receiveResult(forResult.intent, Activity.RESULT_CANCELED, null);
        assertTrue(texts(person).contains("13900001111"));

        person.findViewById(R.id.person_logout).performClick();
        assertTrue(main.isFinishing());
        // Logging out leaves this flag false.
        assertFalse(SharedPreferencesUtil.IsOutLogin());
        waitFor(() -> logged("PersonCenterFragment 退出登录：true"));
        S_LoginActivity login = next(main, S_LoginActivity.class);
        // The login screen receives the outlog extra, keeps the account name and clears the
        // password.
        assertEquals("outlog", login.getIntent().getStringExtra("outlog"));
        assertEquals("teacher1", ((EditText) login.findViewById(R.id.et_account)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.et_password)).getText().toString());
        ((EditText) login.findViewById(R.id.et_password)).setText("654321");
        // the server took the new password: logging in with it opens the main screen
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        next(login, S_MainActivity.class);
    }

    /**
     * Each bad input must give its toast without closing the screen or storing a password.
     */
    @Test
    public void passwordChangeRefusesBadInput() throws Exception {
        login();
        S_ResetPsdActivity reset = Robolectric.buildActivity(S_ResetPsdActivity.class).setup().get();
        // Each row holds the old password, the new one, the confirmation and the expected toast.
        // The rows cover an empty old password, a five-character new one, a mismatched
        // confirmation and a wrong old password.
        String[][] cases = {
                {"", "654321", "654321", "请输入原密码"},
                {"123456", "65432", "65432", "密码长度不能少于6位"},
                {"123456", "654321", "654320", "两次输入的新密码不一致"},
                {"111111", "654321", "654321", "原密码错误"}};
        for (String[] c : cases) {
            // Clearing the toast first makes the waitFor below wait for this row's toast and not
            // match the previous one.
            ShadowToast.reset();
            fill(reset, c[0], c[1], c[2]);
            reset.findViewById(R.id.reset_submit_btn).performClick();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        assertFalse(reset.isFinishing());
        assertNull(SharedPreferencesUtil.getPassWord());
    }

    /** Indexes of the tab fragments that are added and not hidden. */
    private static String shown(S_MainActivity main) {
        // Idling first commits pending fragment transactions; with tabs 0 and 2 both visible the
        // result would be "02".
        idle();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < main.fragments.size(); i++) {
            if (main.fragments.get(i).isAdded() && !main.fragments.get(i).isHidden()) {
                sb.append(i);
            }
        }
        return sb.toString();
    }

    private static void fill(Activity a, String old, String psd, String confirm) {
        ((EditText) a.findViewById(R.id.reset_old_psd_et)).setText(old);
        ((EditText) a.findViewById(R.id.reset_new_psd_et)).setText(psd);
        ((EditText) a.findViewById(R.id.reset_confirm_psd_et)).setText(confirm);
    }

    private static void back(Activity a) {
        // Calling onKeyDown directly runs the activity's own Back handling with a single down
        // event.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static boolean logged(String message) {
        // Only lines tagged S_StringUtils are searched, and the message must match exactly.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("S_StringUtils")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    private static void idle() {
        // Runs every task queued on the main looper, such as click handlers and fragment commits.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
