package com.weltero.dict.learn;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.weltero.dict.App;
import com.weltero.dict.R;
import com.weltero.dict.TestServer;
import com.weltero.dict.activity.LearnActivity;
import com.weltero.dict.api.ApiRetrofit;
import com.weltero.dict.api.ApiService;
import com.weltero.dict.manager.UserManager;
import com.weltero.dict.model.User;
import com.weltero.dict.model.Word;
import com.weltero.dict.provider.ProviderContract;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the learn tests do as a user: a new account on the replacement server, the learn screen,
 * taps, dialogs.
 */
final class Learn {
    private static int sPhone = (int) (System.nanoTime() % 10000000);

    private Learn() {
    }

    static ApiService api() {
        return ApiRetrofit.getInstance().getApiService();
    }

    /** A new account of subject catId at the given level (-1: none yet). */
    static User login(int catId, int level) throws Exception {
        String phone = "137" + String.format("%08d", ++sPhone);
        api().sendCode(phone, 1).execute();
        User user = api().register(phone, "123456", Integer.parseInt(TestServer.lastCode(phone))).execute().body().getData();
        UserManager.saveUserData(user);
        UserManager.saveUserData(api().updateCat(catId, 0).execute().body().getData());
        UserManager.saveLevel(level);
        return user;
    }

    /** Opens the learn screen and waits for its first word. */
    static LearnActivity start() throws Exception {
        return start(null);
    }

    static LearnActivity start(Intent intent) throws Exception {
        final LearnActivity activity = Robolectric.buildActivity(LearnActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !word(activity).isEmpty();
            }
        });
        return activity;
    }

    static Fragment step(LearnActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The word on the card: the big word of the sentence steps, else the word line. */
    static String word(LearnActivity activity) {
        View root = step(activity).getView();
        View big = root.findViewById(R.id.tv_word_large);
        return ((TextView) (big != null ? big : root.findViewById(R.id.tv_word))).getText().toString();
    }

    static String title(LearnActivity activity) {
        return ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString();
    }

    static View view(LearnActivity activity, int id) {
        return step(activity).getView().findViewById(id);
    }

    static void tap(LearnActivity activity, int id) {
        tap(view(activity, id));
    }

    static void tap(View view) {
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View[] options(LearnActivity activity) {
        return new View[]{view(activity, R.id.tv_learn_ch_explain_1), view(activity, R.id.tv_learn_ch_explain_2),
                view(activity, R.id.tv_learn_ch_explain_3), view(activity, R.id.tv_learn_ch_explain_4)};
    }

    /** The option of the four that holds the shown word's meaning, or (right false) another one. */
    static View option(LearnActivity activity, boolean right) {
        for (View v : options(activity)) {
            if (((Word.ChooseItem) v.getTag()).getName().equals(word(activity)) == right) {
                return v;
            }
        }
        throw new AssertionError("no option");
    }

    /** Step 5 or 7: the right option, then the next word (after the 500 ms of green). */
    static void chooseRight(LearnActivity activity) {
        tap(option(activity, true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        if (view(activity, R.id.tv_word_next) != null && view(activity, R.id.tv_word_next).getVisibility() == View.VISIBLE) {
            tap(activity, R.id.tv_word_next);
        }
    }

    /** Steps 4 and 5 of a batch of new words: every word known, every option right. */
    static void learnAll(LearnActivity activity) {
        while (view(activity, R.id.tv_word_know) != null) {
            tap(activity, R.id.tv_word_know);
        }
        while (dialog(R.id.dialog_positive_button) == null) {
            chooseRight(activity);
        }
    }

    /** The showing dialog that has the view id (the audio's progress dialog may sit above it). */
    static Dialog dialog(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    static String dialogText(int buttonId) {
        return ((TextView) dialog(buttonId).findViewById(R.id.dialog_message)).getText().toString();
    }

    static void click(int buttonId) {
        tap(dialog(buttonId).findViewById(buttonId));
    }

    /**
     * A learn row of the current user, as a batch end leaves it, answered daysAgo days ago. Returns
     * after the clock has moved on: a review is due when update_time < now - wait, so a row written
     * in the same millisecond as the check is not yet due even with no wait.
     */
    static void learned(int wordId, int order, int level, float score, int daysAgo) throws InterruptedException {
        ContentValues v = new ContentValues();
        v.put("word_id", wordId);
        v.put("cat_id", UserManager.getInstance().getUser().getCatid());
        v.put("user_id", UserManager.getInstance().getUser().getUid());
        v.put("level", level);
        v.put("display_order", order);
        v.put("score", score);
        v.put("upload", 1);
        v.put("update_time", System.currentTimeMillis() - daysAgo * 24L * 3600 * 1000);
        App.getInstance().getContentResolver().insert(ProviderContract.Learn.CONTENT_URI, v);
        Thread.sleep(2);
    }

    /** The word as the words table keeps it (the download or an earlier batch stored it). */
    static void stored(Word w) {
        ContentValues v = new ContentValues();
        v.put("word_id", w.getWord_id());
        v.put("cat_id", w.getCatid());
        v.put("name", w.getName());
        v.put("level", w.getLevel());
        v.put("display_order", w.getDisplayorder());
        v.put("classify", new Gson().toJson(w.getClassX()));
        v.put("metaphor", new Gson().toJson(w.getMetaphor()));
        App.getInstance().getContentResolver().insert(ProviderContract.Words.CONTENT_URI, v);
    }

    /** "score/upload" of a word's learn row, or null. */
    static String row(int wordId) {
        Cursor c = App.getInstance().getContentResolver().query(ProviderContract.Learn.CONTENT_URI,
                new String[]{"count(*)", "score", "upload"}, "word_id=?", new String[]{String.valueOf(wordId)}, null);
        try {
            return c.moveToFirst() && c.getInt(0) > 0 ? c.getFloat(1) + "/" + c.getInt(2) : null;
        } finally {
            c.close();
        }
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }
}
