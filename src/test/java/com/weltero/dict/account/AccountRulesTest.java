/*
 * Checks the rules the account screens apply: the local form checks and the order they run in, the
 * server's message shown in tv_error_message when a call fails, the 60-second lock on the code
 * link, and logout when no user is held in memory. It reuses the helpers of AccountJobsTest. The
 * shared server keeps accounts for the whole JVM, so every test uses its own phone numbers.
 */
package com.weltero.dict.account;

import android.database.Cursor;
import android.os.Looper;

import com.weltero.dict.R;
import com.weltero.dict.TestServer;
import com.weltero.dict.activity.ForgetPsdActivity;
import com.weltero.dict.activity.LoginActivity;
import com.weltero.dict.activity.RegisterActivity;
import com.weltero.dict.manager.UserManager;
import com.weltero.dict.provider.ProviderContract;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static com.weltero.dict.account.AccountJobsTest.click;
import static com.weltero.dict.account.AccountJobsTest.disabled;
import static com.weltero.dict.account.AccountJobsTest.finishing;
import static com.weltero.dict.account.AccountJobsTest.newUser;
import static com.weltero.dict.account.AccountJobsTest.text;
import static com.weltero.dict.account.AccountJobsTest.type;
import static com.weltero.dict.account.AccountJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rules the account jobs rest on: the form checks, a failed call's message in the error line, the
 * code countdown.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    /** Phone: 11 digits starting with 1; password and code: at least 6 characters, spaces trimmed. */
    @Test
    public void formChecks() {
        RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String phone = r.getString(R.string.inavid_phone);
        // Ten digits, a leading 2, and a letter: each bad phone must give the phone message. The
        // phone doubles as the assertion message, so a failure names it.
        for (String bad : new String[]{"1380000000", "23800000000", "1380000000a"}) {
            type(r, R.id.et_account, bad);
            click(r, R.id.bt_register);
            assertEquals(bad, phone, text(r, R.id.tv_error_message));
        }
        type(r, R.id.et_account, "13700000010");
        // Seven characters with the spaces but five once trimmed, so the password check fails. The
        // code field is still empty, which shows that the password is checked before the code.
        type(r, R.id.et_password, " 12345 ");
        click(r, R.id.bt_register);
        assertEquals(r.getString(R.string.inavid_password), text(r, R.id.tv_error_message));
        type(r, R.id.et_password, "123456");
        // A five-character code fails once the phone and password pass.
        type(r, R.id.et_code, "12345");
        click(r, R.id.bt_register);
        assertEquals(r.getString(R.string.inavid_code), text(r, R.id.tv_error_message));

        LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The login screen reuses the register screen's phone and password messages.
        type(l, R.id.et_account, "1370000001");
        click(l, R.id.bt_login);
        assertEquals(phone, text(l, R.id.tv_error_message));
        type(l, R.id.et_account, "13700000010");
        type(l, R.id.et_password, "12345");
        click(l, R.id.bt_login);
        assertEquals(r.getString(R.string.inavid_password), text(l, R.id.tv_error_message));

        ForgetPsdActivity f = Robolectric.buildActivity(ForgetPsdActivity.class).setup().get();
        type(f, R.id.et_account, "13700000010");
        type(f, R.id.et_password, "123456");
        // A four-character code gives the code message even though the repeat field is still
        // empty.
        type(f, R.id.et_code, "1234");
        click(f, R.id.bt_reset);
        assertEquals(r.getString(R.string.inavid_code), text(f, R.id.tv_error_message));
    }

    /** The server's message of a failed call shows in the screen's error line. */
    @Test
    public void failedCallShowsServerMessage() throws Exception {
        newUser("13700000011", "secret1");
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(l, R.id.et_account, "13700000011");
        // wrong11 has seven characters, so it passes the local check and the failure message comes
        // from the server.
        type(l, R.id.et_password, "wrong11");
        click(l, R.id.bt_login);
        until(shows(l, R.id.tv_error_message, "密码错误"));

        RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(r, R.id.et_account, "13700000011");
        click(r, R.id.tv_getcode);
        // For a registered phone, the server's message shows and the link stays enabled, because
        // no countdown starts on a failed send.
        until(shows(r, R.id.tv_error_message, "该手机号已注册"));
        assertTrue(r.findViewById(R.id.tv_getcode).isEnabled());
        type(r, R.id.et_account, "13700000012");
        type(r, R.id.et_password, "secret2");
        // No code was ever sent to this phone, so the server rejects 000000.
        type(r, R.id.et_code, "000000");
        click(r, R.id.bt_register);
        until(shows(r, R.id.tv_error_message, "验证码错误"));

        ForgetPsdActivity f = Robolectric.buildActivity(ForgetPsdActivity.class).setup().get();
        type(f, R.id.et_account, "13700000011");
        click(f, R.id.tv_getcode);
        until(disabled(f, R.id.tv_getcode));
        type(f, R.id.et_code, TestServer.lastCode("13700000011"));
        type(f, R.id.et_password, "newpass");
        // Same length as newpass, so only the mismatch can give the message, and the screen must
        // stay open.
        type(f, R.id.et_password_repeat, "newpas5");
        click(f, R.id.bt_reset);
        until(shows(f, R.id.tv_error_message, "两次输入的密码不一致"));
        assertFalse(f.isFinishing());
    }

    /** After a code is sent the link counts 59..1 s, then can be tapped again. */
    @Test
    public void codeCountdown() throws Exception {
        RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(r, R.id.et_account, "13700000013");
        click(r, R.id.tv_getcode);
        until(disabled(r, R.id.tv_getcode));
        // Just after the send, the link is disabled but still shows its label. The first tick
        // comes a second later.
        assertEquals(r.getString(R.string.register_getcode), text(r, R.id.tv_getcode));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals("59秒后重新获取", text(r, R.id.tv_getcode));
        // 58 further one-second steps bring the elapsed time to 59 s, which leaves 1 s on the
        // link.
        for (int i = 0; i < 58; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        }
        assertEquals("1秒后重新获取", text(r, R.id.tv_getcode));
        assertFalse(r.findViewById(R.id.tv_getcode).isEnabled());
        // The 60th second ends the countdown: the label is back and the link is enabled.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(r.getString(R.string.register_getcode), text(r, R.id.tv_getcode));
        assertTrue(r.findViewById(R.id.tv_getcode).isEnabled());
    }

    /** A logout before this process has read the signed-in user (as after a restart) deletes that user's row. */
    @Test
    public void logoutAfterRestart() throws Exception {
        newUser("13700000014", "secret4");
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(l, R.id.et_account, "13700000014");
        type(l, R.id.et_password, "secret4");
        click(l, R.id.bt_login);
        until(finishing(l));
        String uid = UserManager.getInstance().getUser().getUid();
        // Reflection clears the static sUser so UserManager holds no user in memory, as in a new
        // process.
        Field cached = UserManager.class.getDeclaredField("sUser");
        cached.setAccessible(true);
        cached.set(null, null);     // a new process holds no user in memory yet
        UserManager.userLogout();
        // Looks up the user's row by user_id through the content provider, and none may be left.
        Cursor c = l.getContentResolver().query(ProviderContract.User.CONTENT_URI, null, "user_id=?", new String[]{uid}, null);
        assertEquals(0, c.getCount());
        c.close();
    }

    /**
     * Compares the whole text with equals, so the message must match exactly.
     */
    static Callable<Boolean> shows(final android.app.Activity a, final int id, final String message) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return message.equals(text(a, id));
            }
        };
    }
}
