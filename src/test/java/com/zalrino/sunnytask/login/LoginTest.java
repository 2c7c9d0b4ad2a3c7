/*
 * Drives the teacher app's login screens end to end under Robolectric, against the server that
 * setUp starts through AppTestSupport. Each test opens S_LoginActivity with launch, types into
 * fields with fill and taps buttons. Server replies arrive asynchronously, so the tests poll with
 * waitFor, usually through clickAndWaitToast or clickAndWaitStart. AppTestSupport.next takes the
 * activity that a given activity started, so started intents are consumed in the order the tests
 * expect them. smsCode reads verification codes from the server's console output, and wrong
 * derives a different six-digit code. Login state saved through SharedPreferencesUtil carries over
 * from one launch to the next within a test.
 */
package com.zalrino.sunnytask.login;

import static com.zalrino.sunnytask.AppTestSupport.next;
import static com.zalrino.sunnytask.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrino.sunnytask.AppTestSupport;
import com.zalrino.sunnytask.activity.S_CompleteUserInfoActivity;
import com.zalrino.sunnytask.activity.S_LoginActivity;
import com.zalrino.sunnytask.activity.S_LoginTruthActivity;
import com.zalrino.sunnytask.activity.S_LoginTruthActivityDetails;
import com.zalrino.sunnytask.activity.S_MainActivity;
import com.zalrino.sunnytask.activity.S_PwdForgetVerifyTelActivity;
import com.zalrino.sunnytask.activity.S_UserManageActivity;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.zalrino.sunnytasktea.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Account login, real-name login, forgotten password, binding a phone; all against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        // Called before each test because every flow below sends requests that the activities need
        // answered.
        AppTestSupport.startServer();
    }

    @Test
    public void accountLoginAutoLoginVersionCheckAndBackTwice() throws Exception {
        S_LoginActivity login = launch(null);
        // The update dialog depends on a server reply to the version check made on launch without
        // an outlog extra, so the test polls for it instead of reading it at once.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 1.1", shadowOf(update).getTitle().toString());
        assertEquals("作业管理、布置作业、家校通知。", shadowOf(update).getMessage().toString());
        // 更新 opens the download address, which the server answers.
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work that the click posted, so the VIEW intent is
        // recorded before getNextStartedActivity reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // Opening the intent's data URL checks that the download address is one the server answers
        // with HTTP 200.
        HttpURLConnection http = (HttpURLConnection) new URL(download.getDataString()).openConnection();
        assertEquals(200, http.getResponseCode());

        fill(login, R.id.et_account, "teacher1", R.id.et_password, "12345");
        login.findViewById(R.id.btn_login).performClick();
        // A 5-character password is rejected on the device: the toast can be read without waiting,
        // and no activity is started.
        assertEquals("密码长度不能少于6位", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).peekNextStartedActivity());

        fill(login, R.id.et_account, "teacher1", R.id.et_password, "654321");
        clickAndWaitToast(login, R.id.btn_login, "用户名或密码错误");

        // Logging in with a phone number reaches the account that the later outlog launch prefills
        // as teacher1.
        fill(login, R.id.et_account, "13812345678", R.id.et_password, "123456");
        clickAndWaitStart(login, R.id.btn_login, S_MainActivity.class);
        assertTrue(login.isFinishing());
        assertTrue(SharedPreferencesUtil.IsOutLogin());
        assertTrue(SharedPreferencesUtil.getSubjectList().length() > 2);
        // After a successful login the account and login flag are saved but the password is not.
        assertNull("the password is not kept on the device", SharedPreferencesUtil.getPassWord());

        // With no outlog extra and a saved login, the activity forwards to S_MainActivity and
        // finishes without showing the form.
        S_LoginActivity again = launch(null);
        assertTrue("a saved login skips the form", again.isFinishing());
        next(again, S_MainActivity.class);

        // The outlog extra keeps the form on screen, with the saved account filled in and the
        // password empty.
        S_LoginActivity form = launch("outlog");
        assertEquals("teacher1", ((TextView) form.findViewById(R.id.et_account)).getText().toString());
        assertEquals("", ((TextView) form.findViewById(R.id.et_password)).getText().toString());
        // Cleared so that the toast checked next comes from the first back press and not from an
        // earlier step.
        ShadowToast.reset();
        back(form);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        // A second back press right after the first one closes the screen.
        back(form);
        assertTrue(form.isFinishing());
    }

    @Test
    public void realNameLoginThroughProvinceCityDistrictSchool() throws Exception {
        S_LoginActivity login = launch(null);
        login.findViewById(R.id.login_l1).performClick();
        S_LoginTruthActivity truth = next(login, S_LoginTruthActivity.class);
        ListView list = (ListView) truth.findViewById(R.id.truth_lv);
        pick(list, "浙江省");
        pick(list, "杭州市");
        // Cleared so that the "no school" wait cannot be satisfied by a toast left over from an
        // earlier step.
        ShadowToast.reset();
        pick(list, "拱墅区");
        waitFor(() -> "暂无学校".equals(ShadowToast.getTextOfLatestToast()));
        // A district with no schools leaves the list empty.
        assertEquals(0, list.getAdapter().getCount());
        // Going back returns the list to the district level, so that a different district can be
        // picked.
        truth.onBackPressed();
        pick(list, "西湖区");
        assertEquals("浙江省 > 杭州市 > 西湖区 > 请选择学校",
                ((TextView) truth.findViewById(R.id.truth_path_tv)).getText().toString());
        pick(list, "杭州市西湖区晨光小学");

        S_LoginTruthActivityDetails details = next(truth, S_LoginTruthActivityDetails.class);
        assertEquals("杭州市西湖区晨光小学", ((TextView) details.findViewById(R.id.login_d_school_tv)).getText().toString());
        fill(details, R.id.et_account, "李晓红", R.id.et_password, "654321");
        clickAndWaitToast(details, R.id.btn_login, "姓名或密码错误");
        fill(details, R.id.et_account, "李晓红", R.id.et_password, "123456");
        clickAndWaitStart(details, R.id.btn_login, S_MainActivity.class);
        // A real-name login saves the user ID returned by the server, as well as the login flag
        // and subject list.
        assertEquals("1001", SharedPreferencesUtil.getUserID());
        assertTrue(SharedPreferencesUtil.IsOutLogin());
        assertTrue(SharedPreferencesUtil.getSubjectList().length() > 2);
    }

    @Test
    public void forgottenPasswordResetBySmsCode() throws Exception {
        S_LoginActivity login = launch(null);
        login.findViewById(R.id.forget_psd).performClick();
        S_PwdForgetVerifyTelActivity forget = next(login, S_PwdForgetVerifyTelActivity.class);
        ((TextView) forget.findViewById(R.id.forget_phone_et)).setText("13812345678");
        String code = smsCode(forget, R.id.forget_get_code_btn, "13812345678");

        // The short password is rejected locally, before the code is checked.
        fill(forget, R.id.forget_code_et, code, R.id.forget_psd_et, "abc12");
        forget.findViewById(R.id.forget_submit_btn).performClick();
        assertEquals("密码长度不能少于6位", ShadowToast.getTextOfLatestToast());
        fill(forget, R.id.forget_code_et, wrong(code), R.id.forget_psd_et, "abc123");
        clickAndWaitToast(forget, R.id.forget_submit_btn, "验证码错误");
        fill(forget, R.id.forget_code_et, code, R.id.forget_psd_et, "abc123");
        // A successful reset returns to the login screen with a confirmation toast.
        clickAndWaitStart(forget, R.id.forget_submit_btn, S_LoginActivity.class);
        assertEquals("密码重置成功，请重新登录", ShadowToast.getTextOfLatestToast());

        // The new password now works for the same account.
        S_LoginActivity again = launch("outlog");
        fill(again, R.id.et_account, "teacher1", R.id.et_password, "abc123");
        clickAndWaitStart(again, R.id.btn_login, S_MainActivity.class);
    }

    @Test
    public void bindPhoneAfterLoginThenChangeItFromAccountManagement() throws Exception {
        S_LoginActivity login = launch(null);
        fill(login, R.id.et_account, "teacher2", R.id.et_password, "123456");
        // teacher2 has no bound phone, so a correct login leads to the bind-phone screen instead
        // of the main screen.
        S_CompleteUserInfoActivity bind = clickAndWaitStart(login, R.id.btn_login, S_CompleteUserInfoActivity.class);
        assertEquals("绑定手机号", ((TextView) bind.findViewById(R.id.title_tv)).getText().toString());
        ((TextView) bind.findViewById(R.id.complete_phone_et)).setText("13900001111");
        String code = smsCode(bind, R.id.complete_get_code_btn, "13900001111");
        ((TextView) bind.findViewById(R.id.complete_code_et)).setText(wrong(code));
        clickAndWaitToast(bind, R.id.complete_submit_btn, "验证码错误");
        ((TextView) bind.findViewById(R.id.complete_code_et)).setText(code);
        clickAndWaitStart(bind, R.id.complete_submit_btn, S_MainActivity.class);
        assertEquals("手机号绑定成功", ShadowToast.getTextOfLatestToast());

        // Built directly rather than reached through navigation; it shows the phone number saved
        // during binding.
        ActivityController<S_UserManageActivity> manage = Robolectric.buildActivity(S_UserManageActivity.class).setup();
        TextView phone = (TextView) manage.get().findViewById(R.id.user_phone_tv);
        assertEquals("13900001111", phone.getText().toString());
        manage.get().findViewById(R.id.user_phone_layout).performClick();
        S_CompleteUserInfoActivity change = next(manage.get(), S_CompleteUserInfoActivity.class);
        assertEquals("修改手机号", ((TextView) change.findViewById(R.id.title_tv)).getText().toString());
        ((TextView) change.findViewById(R.id.complete_phone_et)).setText("13900002222");
        String code2 = smsCode(change, R.id.complete_get_code_btn, "13900002222");
        ((TextView) change.findViewById(R.id.complete_code_et)).setText(code2);
        change.findViewById(R.id.complete_submit_btn).performClick();
        // The change screen finishes by itself once the server accepts the new number.
        waitFor(change::isFinishing);
        // The pause and resume cycle makes the screen reload the number, which the next assertion
        // needs.
        manage.pause().resume();
        assertEquals("13900002222", phone.getText().toString());

        // The changed number now serves as the login name.
        S_LoginActivity again = launch("outlog");
        fill(again, R.id.et_account, "13900002222", R.id.et_password, "123456");
        clickAndWaitStart(again, R.id.btn_login, S_MainActivity.class);
    }

    /**
     * A null outlog leaves the extra out. setup() takes the activity through create, start and
     * resume.
     */
    private static S_LoginActivity launch(String outlog) {
        Intent intent = new Intent(AppTestSupport.context(), S_LoginActivity.class);
        if (outlog != null) {
            intent.putExtra("outlog", outlog);
        }
        return Robolectric.buildActivity(S_LoginActivity.class, intent).setup().get();
    }

    private static void fill(Activity a, int id1, String text1, int id2, String text2) {
        ((TextView) a.findViewById(id1)).setText(text1);
        ((TextView) a.findViewById(id2)).setText(text2);
    }

    /**
     * The reset comes before the click so that an older toast with the same text cannot end the
     * wait early.
     */
    private static void clickAndWaitToast(Activity a, int button, String toast) throws Exception {
        ShadowToast.reset();
        a.findViewById(button).performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static <T extends Activity> T clickAndWaitStart(Activity a, int button, Class<T> type) throws Exception {
        a.findViewById(button).performClick();
        // peekNextStartedActivity only looks at the intent; next then takes it and returns the
        // started activity as the given type.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return next(a, type);
    }

    private static void back(Activity a) {
        // Only an ACTION_DOWN event is sent, and the tests count each call as one back press.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Waits for the row to be listed and taps it. */
    private static void pick(ListView list, String name) throws Exception {
        // A one-element array lets the lambda pass the matching row out. If waitFor returns, a
        // match was found, so at[0] is a valid position.
        int[] at = {-1};
        waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Items are compared with equals, so the adapter must hold the shown names as
                // strings.
                if (name.equals(list.getAdapter().getItem(i))) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        });
        // The row view is built so that performItemClick receives a view, as a real tap would. The
        // position also serves as the id.
        list.performItemClick(list.getAdapter().getView(at[0], null, list), at[0], at[0]);
    }

    /** Taps "send code" and reads the SMS the stand-in server prints on its console in place of the phone. */
    private static String smsCode(Activity a, int button, String phone) throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream sms = new ByteArrayOutputStream();
        // Output goes through an autoflushing UTF-8 stream, so the Chinese SMS text can be decoded
        // and matched afterward.
        System.setOut(new PrintStream(sms, true, "UTF-8"));
        try {
            clickAndWaitToast(a, button, "验证码已发送");
        } finally {
            // The console is restored even when waiting for the toast fails, so later output still
            // reaches it.
            System.setOut(console);
        }
        // The pattern captures the six digits sent to this phone, and find returns the first such
        // message.
        Matcher m = Pattern.compile("发往 " + phone + "：您的验证码是 (\\d{6})").matcher(sms.toString("UTF-8"));
        assertTrue("an SMS code was sent to " + phone, m.find());
        return m.group(1);
    }

    private static String wrong(String code) {
        // Adds one and wraps within six digits, padding with leading zeros, so the result always
        // differs from the real code: 123456 gives 123457, and 999999 gives 000000.
        return String.format("%06d", (Integer.parseInt(code) + 1) % 1000000);
    }
}
