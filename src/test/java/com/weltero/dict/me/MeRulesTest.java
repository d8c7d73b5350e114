/*
 * Robolectric tests of three me-tab behaviours: MePresenter's seven-day learn counts read from
 * Learn provider rows, the AboutActivity logo tap counter that sets the pref_enable_debug setting,
 * and the nickname dialog of AccountSettingActivity. Each test first sets up state, either by
 * saving a user through UserManager.saveUserData or by inserting provider rows. It then drives
 * views with performClick and idles the main Looper so that posted work has run before it asserts
 * on the views, toasts, settings or started activities.
 */
package com.weltero.dict.me;

import android.app.Dialog;
import android.content.ContentValues;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.weltero.dict.App;
import com.weltero.dict.R;
import com.weltero.dict.TestServer;
import com.weltero.dict.activity.AboutActivity;
import com.weltero.dict.activity.AccountSettingActivity;
import com.weltero.dict.activity.DebugActivity;
import com.weltero.dict.common.Settings;
import com.weltero.dict.manager.UserManager;
import com.weltero.dict.model.User;
import com.weltero.dict.presenter.MePresenter;
import com.weltero.dict.provider.ProviderContract;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rules the me-tab jobs rest on: the chart's day buckets, the about logo's tap count and the
 * nickname checks.
 */
@RunWith(RobolectricTestRunner.class)
public class MeRulesTest {

    /**
     * Runs once before any test in the class, so that any request the screens send has a server to
     * reach.
     */
    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    /** Seven columns, today last; six days ago counts from its midnight, rows older, unlearned or of another book don't. */
    @Test
    public void chartDayBuckets() {
        // The rows inserted below carry user_id 91 and cat_id 3, which match this stored user, so
        // those are the rows expected to be counted.
        User user = new User();
        user.setUid("91");
        user.setAccess_token("t");
        user.setCatid(3);
        UserManager.saveUserData(user);
        // Today's midnight plus one second, so the row stamped with it falls inside today and the
        // one six days back falls inside its own day, whatever the clock reads when the test runs.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 1);
        long today = day.getTimeInMillis();
        long d = 24 * 3600 * 1000L;
        // Expected trace: rows 1 (now) and 2 (today) land in the last column, giving 2. Row 3 has
        // score 0 and row 4 is in cat 4, so both are left out. Row 5 lands in the first column,
        // giving 1. Row 6, at 23:00:01 seven days back, falls before the window.
        learn(1, 3, 1f, System.currentTimeMillis());
        learn(2, 3, 2f, today);
        learn(3, 3, 0f, today);            // not learned yet
        learn(4, 4, 1f, today);            // another word book
        day.add(Calendar.DATE, -6);
        learn(5, 3, 1f, day.getTimeInMillis());
        day.add(Calendar.DATE, -1);
        day.set(Calendar.HOUR_OF_DAY, 23);
        learn(6, 3, 1f, day.getTimeInMillis());   // seven days ago: out of the chart

        MePresenter presenter = new MePresenter(null);
        // With a largest bucket of 2, getMaxNum is expected to be 3; with all buckets empty it is
        // expected to be 0.
        assertEquals("[1, 0, 0, 0, 0, 0, 2]", Arrays.toString(presenter.getRecentLearnNumber()));
        assertEquals(3, presenter.getMaxNum());

        // The same presenter is asked again after the delete, so its counts must be read from the
        // provider on each call, not kept from the first.
        App.getInstance().getContentResolver().delete(ProviderContract.Learn.CONTENT_URI, "cat_id=?", new String[]{"3"});
        assertEquals("[0, 0, 0, 0, 0, 0, 0]", Arrays.toString(presenter.getRecentLearnNumber()));
        assertEquals(0, presenter.getMaxNum());
    }

    /**
     * Inserts one Learn row for user 91, with update_time stored as the epoch milliseconds written
     * as a decimal string.
     */
    private static void learn(int wordId, int catId, float score, long time) {
        ContentValues v = new ContentValues();
        v.put("user_id", 91);
        v.put("cat_id", catId);
        v.put("word_id", wordId);
        v.put("score", score);
        v.put("update_time", String.valueOf(time));
        App.getInstance().getContentResolver().insert(ProviderContract.Learn.CONTENT_URI, v);
    }

    /** Ten taps turn debug on, hints at 4..1 taps left; then a tap opens the debug screen, also on a later visit. */
    @Test
    public void aboutTapCount() {
        // Taps 1 to 5 show nothing, tap 6 gives the first countdown hint (four left), taps 7 to 9
        // count down to one, and tap 10 switches debug on.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        for (int i = 1; i <= 5; i++) {
            tap(about);
        }
        assertNull(ShadowToast.getLatestToast());
        tap(about);
        assertEquals("还需要点击4次即可开启调试功能", ShadowToast.getTextOfLatestToast());
        for (int i = 7; i <= 9; i++) {
            tap(about);
        }
        assertEquals("还需要点击1次即可开启调试功能", ShadowToast.getTextOfLatestToast());
        // Before the tenth tap the setting is still false and no screen has been started.
        assertFalse(Settings.getBoolean(about, "pref_enable_debug", false));
        assertNull(shadowOf(about).getNextStartedActivity());
        tap(about);
        assertEquals("调试功能已开启", ShadowToast.getTextOfLatestToast());
        assertTrue(Settings.getBoolean(about, "pref_enable_debug", false));
        // The tap that switches debug on only shows the toast; it does not also open the debug
        // screen.
        assertNull(shadowOf(about).getNextStartedActivity());

        // A fresh instance reads the persisted setting, so its very first tap starts
        // DebugActivity.
        AboutActivity again = Robolectric.buildActivity(AboutActivity.class).setup().get();
        tap(again);
        assertEquals(DebugActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    private static void tap(AboutActivity about) {
        about.findViewById(R.id.iv_logo).performClick();
        // Runs the toast and any other work posted by the click before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The nickname dialog keeps an empty, blank or unchanged name out; "保存" then sends nothing. */
    @Test
    public void nicknameChecks() throws Exception {
        // The stored nickname is what the dialog is expected to prefill and what tv_name is
        // expected to keep showing.
        User user = new User();
        user.setUid("92");
        user.setAccess_token("t");
        user.setNickname("旧名");
        UserManager.saveUserData(user);
        AccountSettingActivity settings = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
        TextView name = (TextView) settings.findViewById(R.id.tv_name);
        // One round each for an empty, a blank and an unchanged name; each round reopens the
        // dialog.
        for (String typed : new String[]{"", "   ", "旧名"}) {
            settings.findViewById(R.id.rl_name_layout).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            EditText edit = (EditText) dialog.findViewById(R.id.dialog_message);
            // Each time it opens, the dialog starts from the current name, not from text typed in
            // an earlier round.
            assertEquals("旧名", edit.getText().toString());
            // Typing something and then pressing the clear icon empties the field while the dialog
            // stays open.
            edit.setText(typed + "x");
            dialog.findViewById(R.id.iv_cancel).performClick();
            assertEquals("", edit.getText().toString());
            edit.setText(typed);
            // Confirming a rejected name closes the dialog and leaves the label unchanged.
            dialog.findViewById(R.id.dialog_positive_button).performClick();
            assertFalse(dialog.isShowing());
            assertEquals("旧名", name.getText().toString());
        }
        // Pressing the menu action and then giving replies about 30 rounds of 10 ms to arrive; no
        // toast at all is expected afterwards.
        shadowOf(settings).clickMenuItem(R.id.action_right);
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNull(ShadowToast.getLatestToast());
    }
}
