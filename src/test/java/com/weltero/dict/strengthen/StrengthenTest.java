/*
 * Robolectric tests that run the strengthen tab and its three group lists against TestServer,
 * comparing what the screens show with what the same server returns to ApiService calls made
 * directly by the test. login, before every test, makes sure the user exists, selects subject CAT
 * and records one learned derived word; the tests then open activities and follow the intents the
 * screens start. The static helpers wait by polling: they advance the main Looper and sleep so
 * background replies can land, force RecyclerView layout to reach rows, and chain activities
 * through getNextStartedActivity.
 */
package com.weltero.dict.strengthen;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltero.dict.App;
import com.weltero.dict.R;
import com.weltero.dict.TestServer;
import com.weltero.dict.activity.BannerActivity;
import com.weltero.dict.activity.MainActivity;
import com.weltero.dict.activity.StrengthenTonggenciActivity;
import com.weltero.dict.activity.StrengthenTongyiciActivity;
import com.weltero.dict.activity.StrengthenTongyiciDetailActivity;
import com.weltero.dict.activity.StrengthenYanshengciActivity;
import com.weltero.dict.activity.WordDetailActivity;
import com.weltero.dict.api.ApiRetrofit;
import com.weltero.dict.api.ApiService;
import com.weltero.dict.base.BaseListFragment;
import com.weltero.dict.fragment.StrengthenFragment;
import com.weltero.dict.manager.UserManager;
import com.weltero.dict.model.Banner;
import com.weltero.dict.model.ResultResponse;
import com.weltero.dict.model.Strengthen;
import com.weltero.dict.model.Word;
import com.weltero.dict.provider.ProviderContract;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import retrofit2.Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The strengthen jobs as a user runs them, against the in-process replacement server (subject 3).
 */
@RunWith(RobolectricTestRunner.class)
public class StrengthenTest {
    /**
     * Subject id sent to updateCat and to every group, banner and word-count request, so screen
     * and test ask for the same data.
     */
    static final int CAT = 3;

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    /** A user of its own (registered once per JVM), in subject 3, with one derived word learned. */
    @Before
    public void login() throws Exception {
        ApiService api = api();
        String phone = "13900000070";
        // Only when sending the code succeeds is the phone registered, using the code TestServer
        // reports for it; in any other case the test goes straight to login.
        if (api.sendCode(phone, 1).execute().body().getCode() == ResultResponse.CODE_SUCCESS) {
            data(api.register(phone, "123456", Integer.parseInt(TestServer.lastCode(phone))));
        }
        // Saves the logged-in user, then the user returned by updateCat, so the stored user
        // carries subject CAT.
        UserManager.saveUserData(data(api.login(phone, "123456")));
        UserManager.saveUserData(data(api.updateCat(CAT, 0)));
        // Picks the first word of the first derived group (type 3, order 1, page 1) and records it
        // with score "1", which makes the derived-word count checked in groupLists greater than
        // zero.
        int word = data(api.getStrengthenDetailItemList(groups(3, 1, 1).get(0).getId(), 3)).get(0).getWord_id();
        data(api.sendRecord(CAT, 1, "[{\"word_id\":" + word + ",\"score\":\"1\"}]"));
    }

    /** Jobs 1 and 2: the second tab shows the subject's banners (with their pictures) and opens the three lists; a banner opens its page. */
    @Test
    public void tabAndBanner() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_tab_2).performClick();
        View tab = null;
        // Keeps the view of the last StrengthenFragment found; if there is none, tab stays null
        // and the lookups below throw.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            tab = f instanceof StrengthenFragment ? f.getView() : tab;
        }
        final List<Banner> banners = data(api().getBanners(CAT, 2));
        final RecyclerView list = (RecyclerView) tab.findViewById(R.id.my_list);
        // Waits for both the row count and the first row's picture, because the picture arrives
        // after the rows.
        waitFor(() -> list.getAdapter().getItemCount() == banners.size()
                && ((ImageView) row(list, 0).findViewById(R.id.image)).getDrawable() != null);
        assertEquals(banners.get(0).getTitle(), text(row(list, 0), R.id.title));

        int[] entries = {R.id.tong_yi_ci, R.id.tong_gen_ci, R.id.yan_sheng_ci};
        Class<?>[] lists = {StrengthenTongyiciActivity.class, StrengthenTonggenciActivity.class, StrengthenYanshengciActivity.class};
        for (int i = 0; i < 3; i++) {
            tab.findViewById(entries[i]).performClick();
            // Idles so the click handler runs; getNextStartedActivity consumes each started
            // intent, so every loop round sees only its own.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(lists[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        row(list, 1).performClick();
        // The banner row's click is followed into BannerActivity, whose WebView must have loaded
        // that banner's URL.
        Activity page = start(BannerActivity.class, list);
        assertEquals(banners.get(1).getUrl(), shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /** Job 3: the three lists page through the server's groups; the derived list counts and reorders. */
    @Test
    public void groupLists() throws Exception {
        Activity a = start(StrengthenTongyiciActivity.class, null);
        // Expected first-page sizes in this subject: 13 synonym groups, 10 root groups and 20
        // derived groups, the last being a full page.
        RecyclerView list = rowsOf(a, 13);
        List<Strengthen> synonyms = groups(1, 1, 1);
        assertEquals("仅显示四级科目需要的意群拓词，切换其它科目时词汇会有所不同", text(a, R.id.titletip));
        assertEquals(synonyms.get(0).getExplain(), text(row(list, 0), R.id.ciyi));
        assertEquals("" + synonyms.get(0).getWord_number(), text(row(list, 0), R.id.num));

        a = start(StrengthenTonggenciActivity.class, null);
        list = rowsOf(a, 10);
        Strengthen root = groups(2, 1, 1).get(0);
        assertEquals(root.getName(), text(row(list, 0), R.id.ciyi));
        assertEquals(root.getExplain(), text(row(list, 0), R.id.root_mean));

        a = start(StrengthenYanshengciActivity.class, null);
        list = rowsOf(a, 20);
        final TextView title = (TextView) a.findViewById(R.id.titletip);
        // The count is taken as every digit in the reply's string form, whatever its shape.
        final String num = data(api().getIntensifyWordNum(CAT, 3)).toString().replaceAll("\\D", "");
        waitFor(() -> title.getText().toString().equals("已学习单词中，" + num + "个单词有衍生词汇需掌握"));
        assertTrue(Integer.parseInt(num) > 0);
        // Load-more appends page 2, giving 40 rows.
        fragment(a).loadData(false, true);
        rowsOf(a, 40);
        // pull to refresh fetches page 1 again: a name changed here comes back from the server
        final Strengthen first = groups(3, 1, 1).get(0);
        ContentValues v = new ContentValues();
        v.put("name", "?");
        // Renaming the cached row shows up in the list without a request, so the list follows the
        // provider; the refresh then brings the server's name back and keeps 40 rows.
        App.getInstance().getContentResolver().update(ProviderContract.Strengthen.CONTENT_URI, v, "strengthen_id=?", new String[]{"" + first.getId()});
        final RecyclerView derived = list;
        waitFor(() -> "?".equals(text(row(derived, 0), R.id.ciyi)));
        fragment(a).loadData(true, false);
        waitFor(() -> first.getName().equals(text(row(derived, 0), R.id.ciyi)) && derived.getAdapter().getItemCount() == 40);
        // The order toggle reloads from page 1 in order 2, so 20 rows headed by that order's first
        // group.
        a.findViewById(R.id.order).performClick();
        rowsOf(a, 20);
        final String byName = groups(3, 2, 1).get(0).getName();
        waitFor(() -> byName.equals(text(row(derived, 0), R.id.ciyi)));
    }

    /** Job 4: a row opens its group's words; next / previous step through the groups; a word opens its detail. */
    @Test
    public void groupDetail() throws Exception {
        RecyclerView list = rowsOf(start(StrengthenTongyiciActivity.class, null), 13);
        row(list, 0).performClick();
        Activity d = start(StrengthenTongyiciDetailActivity.class, list);
        List<Strengthen> g = groups(1, 1, 1);
        // The word list must hold exactly the group's word_number rows.
        RecyclerView words = rowsOf(d, g.get(0).getWord_number());
        assertEquals(g.get(0).getExplain(), text(d, R.id.tong_yi_ci_group));
        List<Word> first = data(api().getStrengthenDetailItemList(g.get(0).getId(), 1));
        assertEquals(first.get(0).getName(), text(row(words, 0), R.id.ciyi));

        d.findViewById(R.id.action_next).performClick();
        showsGroup(d, g.get(1));
        d.findViewById(R.id.action_prev).performClick();
        showsGroup(d, g.get(0));

        row(words, 1).performClick();
        Activity word = start(WordDetailActivity.class, words);
        assertEquals(first.get(1).getWord_id(), word.getIntent().getSerializableExtra("word_id"));
        // the group stored only the word's name and mnemonic: the detail comes from the server
        waitFor(() -> first.get(1).getSoundmark().equals(text(word, R.id.tv_word_voice)));
    }

    // ---- helpers (also used by StrengthenRulesTest) ----

    static ApiService api() {
        // Shares the app's own ApiService, so the test's calls reach the same server as the
        // screens.
        return ApiRetrofit.getInstance().getApiService();
    }

    /**
     * Runs the call synchronously on the test thread and fails, with the server's message, unless
     * the code is CODE_SUCCESS; a missing body throws instead.
     */
    static <T> T data(Call<ResultResponse<T>> call) throws IOException {
        ResultResponse<T> r = call.execute().body();
        assertEquals(r.getMessage(), ResultResponse.CODE_SUCCESS, r.getCode());
        return r.getData();
    }

    /**
     * Pages of 20 groups, the page size the lists are expected to use.
     */
    static List<Strengthen> groups(int type, int order, int page) throws IOException {
        return data(api().getStrengthen(CAT, type, order, 20, page));
    }

    /** Starts the activity, or the one the given view's activity started last (with its intent). */
    static Activity start(Class<? extends Activity> cls, View from) {
        Intent intent = null;
        if (from != null) {
            intent = shadowOf((Activity) from.getContext()).getNextStartedActivity();
            assertEquals(cls.getName(), intent.getComponent().getClassName());
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 1000 rounds of 10 ms of Looper time plus 10 ms of real sleep, so replies from
        // background threads can be posted; the condition is checked once more after the loop so a
        // timeout fails rather than passing silently.
        for (int i = 0; i < 1000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue("timed out", done.call());
    }

    /** Lets replies that nothing on screen waits for come in. */
    static void settle() throws Exception {
        // A fixed 30 rounds, used where no on-screen change marks the end.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    static RecyclerView rowsOf(Activity a, final int rows) throws Exception {
        final RecyclerView list = (RecyclerView) a.findViewById(R.id.my_list);
        // Waits for an exact count: a list that ends up longer also times out.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        return list;
    }

    static View row(RecyclerView list, int position) {
        // lays the list out at once: a list behind a newer activity is not laid out by itself here
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // Null here, and so a NullPointerException, if the position still has no view after
        // layout.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(Object parent, int id) {
        // Accepts an Activity or a View; any other type throws ClassCastException.
        View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    static BaseListFragment fragment(Activity a) {
        // The list activities are expected to host a BaseListFragment in fragment_container.
        return (BaseListFragment) ((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
    }

    /** The detail shows the group's title and all of its words. */
    static void showsGroup(final Activity d, final Strengthen group) throws Exception {
        final RecyclerView words = (RecyclerView) d.findViewById(R.id.my_list);
        // The detail title is compared with the group's explain text, not its name.
        final String title = group.getExplain();
        waitFor(() -> title.equals(text(d, R.id.tong_yi_ci_group)) && words.getAdapter().getItemCount() == group.getWord_number());
    }
}
