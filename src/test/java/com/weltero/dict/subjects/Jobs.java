package com.weltero.dict.subjects;

import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltero.dict.App;
import com.weltero.dict.TestServer;
import com.weltero.dict.api.ApiRetrofit;
import com.weltero.dict.api.ApiService;
import com.weltero.dict.manager.UserManager;
import com.weltero.dict.model.User;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Random;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the subjects tests: a signed-in user of the test server, waiting for network callbacks,
 * finding views and dialogs.
 */
final class Jobs {
    private Jobs() {
    }

    static ApiService api() {
        TestServer.start();
        return ApiRetrofit.getInstance().getApiService();
    }

    /** Registers a new user on the test server and signs it in here; catid > 0 also chooses that subject. */
    static User signIn(int catid) throws Exception {
        String phone = "13" + (100000000 + new Random().nextInt(900000000));
        api().sendCode(phone, 1).execute();
        User user = api().register(phone, "123456", Integer.parseInt(TestServer.lastCode(phone))).execute().body().getData();
        UserManager.saveUserData(user);
        if (catid > 0) {
            user = api().updateCat(catid, 0).execute().body().getData();
            UserManager.saveUserData(user);
        }
        return user;
    }

    /** Learn records sent by another device of the signed-in user: word ids with their level and score. */
    static void sendRecord(int catid, int level, Object... idLevelScore) throws Exception {
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < idLevelScore.length; i += 3) {
            json.append(i == 0 ? "" : ",").append("{\"word_id\":").append(idLevelScore[i]).append(",\"level\":")
                    .append(idLevelScore[i + 1]).append(",\"score\":\"").append(idLevelScore[i + 2])
                    .append("\",\"display_order\":").append(i / 3 + 1).append(",\"create_time\":1700000000}");
        }
        assertTrue(api().sendRecord(catid, level, json.append("]").toString()).execute().body().isSuccess());
    }

    /** Runs the main looper, its clock going with the real one, until the condition holds (10 s at most). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    static int count(Uri uri, String selection, String... args) {
        android.database.Cursor c = App.getInstance().getContentResolver().query(uri, new String[]{"count(*)"}, selection, args, null);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /** The last shown dialog of that class still showing over a live activity, or null. */
    static <T extends Dialog> T showing(Class<T> type) {
        T found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            android.content.Context c = d.getContext();
            while (!(c instanceof android.app.Activity) && c instanceof android.content.ContextWrapper) {
                c = ((android.content.ContextWrapper) c).getBaseContext();
            }
            if (type.isInstance(d) && d.isShowing() && !((android.app.Activity) c).isDestroyed()) {
                found = type.cast(d);
            }
        }
        return found;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first view under root that shows the text. */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
