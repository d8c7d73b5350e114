/*
 * Drives the login, register, password reset and agreement screens through Robolectric against the
 * server TestServer runs in this JVM, and holds the static helpers that AccountRulesTest imports.
 * A test builds an activity, types into its fields and clicks, then waits with until(), which
 * idles the main looper while polling, because network replies are posted there. next() and
 * start() follow a screen change by reading the intent that the activity's shadow recorded.
 * Accounts come from newUser, which calls the API directly and reads the SMS code that TestServer
 * exposes. The server lives for the whole JVM, so each test uses its own phone number.
 */
package com.weltero.dict.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.weltero.dict.R;
import com.weltero.dict.TestServer;
import com.weltero.dict.activity.ForgetPsdActivity;
import com.weltero.dict.activity.LoginActivity;
import com.weltero.dict.activity.MainActivity;
import com.weltero.dict.activity.RegisterActivity;
import com.weltero.dict.activity.RegisterProtocolActivity;
import com.weltero.dict.activity.SubjectChooseActivity;
import com.weltero.dict.api.ApiRetrofit;
import com.weltero.dict.manager.UserManager;
import com.weltero.dict.model.User;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs as a user runs them from the login screen, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Runs before any test of the class. TestServer.start() is keyed on a system property, so this
     * class and AccountRulesTest share one server and its accounts.
     */
    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    /** Without a subject the login goes to the subject choice; with one, to the main screen. */
    @Test
    public void logIn() throws Exception {
        newUser("13700000001", "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_account, "13700000001");
        type(login, R.id.et_password, "secret1");
        click(login, R.id.bt_login);
        // The fresh account has no subject yet, so the login goes to the subject choice.
        assertEquals(SubjectChooseActivity.class, next(login));
        assertEquals("13700000001", UserManager.getInstance().getUser().getPhone());

        // Sets subject 1 on the server through the API, synchronously on the test thread, so the
        // second login's reply carries catid 1.
        ApiRetrofit.getInstance().getApiService().updateCat(1, 0).execute();
        // A new LoginActivity is built, since the first one finished when it moved on.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_account, "13700000001");
        type(login, R.id.et_password, "secret1");
        click(login, R.id.bt_login);
        assertEquals(MainActivity.class, next(login));
        assertEquals(1, UserManager.getInstance().getUser().getCatid());
    }

    /** 注册 button -> code by SMS -> phone, password, code -> subject choice, signed in. */
    @Test
    public void register() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(login).clickMenuItem(R.id.action_right);
        RegisterActivity register = start(login, RegisterActivity.class);
        type(register, R.id.et_account, "13700000002");
        click(register, R.id.tv_getcode);
        click(register, R.id.tv_getcode);                   // a quick second tap: both codes are sent
        // The link turns disabled once a send has succeeded and its countdown has started.
        until(disabled(register, R.id.tv_getcode));
        // The API service is a dynamic proxy. Its handler's synthetic this$0 field is the
        // enclosing Retrofit, whose call factory is cast to OkHttpClient to reach the dispatcher
        // that counts calls still in flight.
        Object service = java.lang.reflect.Proxy.getInvocationHandler(ApiRetrofit.getInstance().getApiService());
        java.lang.reflect.Field retrofit = service.getClass().getDeclaredField("this$0");
        retrofit.setAccessible(true);
        okhttp3.Dispatcher calls = ((okhttp3.OkHttpClient) ((retrofit2.Retrofit) retrofit.get(service)).callFactory()).dispatcher();
        until(() -> calls.runningCallsCount() == 0);       // both replies are on the main looper
        // Moves the virtual clock 61 s, past the end of a countdown started by either reply. The
        // link must then be back to its label and enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(register.getString(R.string.register_getcode), text(register, R.id.tv_getcode));
        assertTrue(register.findViewById(R.id.tv_getcode).isEnabled());
        // lastCode holds the latest code sent to the phone, here the one from the second tap.
        type(register, R.id.et_code, TestServer.lastCode("13700000002"));
        type(register, R.id.et_password, "secret2");
        click(register, R.id.bt_register);
        assertEquals(SubjectChooseActivity.class, next(register));
        User user = UserManager.getInstance().getUser();
        assertEquals("13700000002", user.getPhone());
        assertTrue(user.getAccess_token().length() > 0);
    }

    /** forget link -> code, new password twice -> back to login, which takes the new password. */
    @Test
    public void resetPassword() throws Exception {
        newUser("13700000003", "oldpass");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_forget);
        ForgetPsdActivity forget = start(login, ForgetPsdActivity.class);
        type(forget, R.id.et_account, "13700000003");
        click(forget, R.id.tv_getcode);
        until(disabled(forget, R.id.tv_getcode));
        type(forget, R.id.et_code, TestServer.lastCode("13700000003"));
        type(forget, R.id.et_password, "newpass");
        type(forget, R.id.et_password_repeat, "newpass");
        click(forget, R.id.bt_reset);
        // The reset screen finishes on success. The login screen under it was never finished, so
        // it takes the new credentials.
        until(finishing(forget));

        type(login, R.id.et_account, "13700000003");
        type(login, R.id.et_password, "newpass");
        click(login, R.id.bt_login);
        assertEquals(SubjectChooseActivity.class, next(login));
    }

    /** The register screen's protocol link shows the bundled agreement page. */
    @Test
    public void readAgreement() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(register, R.id.tv_protocol);
        RegisterProtocolActivity protocol = start(register, RegisterProtocolActivity.class);
        WebView web = (WebView) protocol.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("file:///android_asset/registerProtocal.html", url);
        // The \A delimiter makes Scanner return the whole asset as one token.
        String page = new java.util.Scanner(protocol.getAssets().open("registerProtocal.html"), "UTF-8")
                .useDelimiter("\\A").next();
        assertTrue(page.contains("用户协议"));
    }

    // ---- helpers shared with AccountRulesTest

    /** An account made through the server's API (send code, register). */
    static void newUser(String phone, String password) throws Exception {
        // Both calls use execute(), so they run synchronously on the test thread and need no
        // looper idling.
        ApiRetrofit.getInstance().getApiService().sendCode(phone, 1).execute();
        // The code is parsed because register takes it as an int. A phone with no code sent would
        // give null and fail here.
        int code = Integer.parseInt(TestServer.lastCode(phone));
        assertTrue(ApiRetrofit.getInstance().getApiService().register(phone, password, code).execute().body().isSuccess());
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Runs what the click posted to the main looper. Replies from the network can come later,
        // which is what until() is for.
        ShadowLooper.idleMainLooper();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Idles the main looper until cond holds (network replies come on it), at most 10 s. */
    static void until(Callable<Boolean> cond) throws Exception {
        // The deadline is wall-clock time, not the looper's virtual clock, since it waits on real
        // background threads.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.call()) {
                return;
            }
            // Fails with "timed out" once 10 s pass without cond holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Sleeping lets the network threads post their replies before the next idle.
            Thread.sleep(10);
        }
    }

    static Callable<Boolean> disabled(final Activity a, final int id) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !a.findViewById(id).isEnabled();
            }
        };
    }

    static Callable<Boolean> finishing(final Activity a) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.isFinishing();
            }
        };
    }

    /** Waits for the screen to close and returns the activity class it started. */
    static Class<?> next(Activity a) throws Exception {
        until(finishing(a));
        return Class.forName(shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** Builds the activity that a started with its intent. */
    static <T extends Activity> T start(Activity a, Class<T> type) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        // Fails unless the latest intent that a started targets type. The activity is then built
        // with that intent so its extras reach it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
