package com.weltero.dict.words;

import android.content.ContentValues;
import android.os.Looper;

import com.weltero.dict.App;
import com.weltero.dict.api.ApiRetrofit;
import com.weltero.dict.manager.UserManager;
import com.weltero.dict.model.User;
import com.weltero.dict.provider.ProviderContract;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test data of the word-list and word-detail tests: the seeded account of the replacement server,
 * stored words and learn scores.
 */
final class Words {
    private Words() {
    }

    /** Logs the seeded account in on the server and stores it with the word book catId. */
    static User login(int catId) throws Exception {
        User user = ApiRetrofit.getInstance().getApiService().login("13800000000", "123456").execute().body().getData();
        user.setCatid(catId);
        UserManager.saveUserData(user);
        return user;
    }

    /** A stored word with one meaning, as the word-book download leaves it. */
    static void word(int id, int catId, int level, int order, String name) {
        ContentValues v = new ContentValues();
        v.put("word_id", id);
        v.put("cat_id", catId);
        v.put("level", level);
        v.put("display_order", order);
        v.put("name", name);
        v.put("classify", "[{\"word_class\":\"n\",\"ch_explain\":\"释义" + id + "\"}]");
        App.getInstance().getContentResolver().bulkInsert(ProviderContract.Words.CONTENT_URI, new ContentValues[]{v});
    }

    static void score(String uid, int id, int catId, float score) {
        ContentValues v = new ContentValues();
        v.put("user_id", uid);
        v.put("cat_id", catId);
        v.put("word_id", id);
        v.put("score", score);
        v.put("upload", 1);
        App.getInstance().getContentResolver().insert(ProviderContract.Learn.CONTENT_URI, v);
    }

    /** Runs the main looper until the condition holds (network answers come back on it), at most 5 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }
}
