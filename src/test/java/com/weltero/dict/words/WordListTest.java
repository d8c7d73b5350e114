/*
 * Runs WordListActivity under Robolectric against the server started once per class. open seeds
 * level 1 of book 1 with 26 a-words plus bee and bold, and puts cat on level 2. It gives 1025 a
 * score of 0.5 and 1026 a score of 3. launch keeps the ActivityController in mController, so a
 * test can pause, stop and destroy the newest activity. Pages are found by their tagId argument,
 * and rows are read by binding fresh view holders, while clicks go to the laid-out child views.
 */
package com.weltero.dict.words;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.weltero.dict.App;
import com.weltero.dict.R;
import com.weltero.dict.TestServer;
import com.weltero.dict.activity.WordDetailActivity;
import com.weltero.dict.activity.WordListActivity;
import com.weltero.dict.api.ApiRetrofit;
import com.weltero.dict.common.Settings;
import com.weltero.dict.fragment.WordListFragment;
import com.weltero.dict.model.Learn;
import com.weltero.dict.model.User;
import com.weltero.dict.presenter.MePresenter;
import com.weltero.dict.provider.ProviderContract;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The word list of a level: tabs by state, pages, the letter menu and a row's detail; never-show
 * marks saved on leaving; the show mode. Level 1 of book 1 holds 24 "a" words to learn, one
 * learning and one never shown, and two "b" words.
 */
@RunWith(RobolectricTestRunner.class)
public class WordListTest {
    /**
     * Replaced on each launch, so lifecycle calls act on the activity launched last.
     */
    private ActivityController<WordListActivity> mController;
    private User mUser;

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @Test
    public void listPagesAndLetters() throws Exception {
        WordListActivity activity = open();
        TextView title = (TextView) activity.findViewById(R.id.tv_drop_title);
        // 24 is the 26 a-words less 1025 (learning) and 1026 (never shown).
        assertEquals("a-24单词", title.getText().toString());
        WordListFragment page = page(activity, 0);
        assertEquals(20, list(page).getAdapter().getItemCount());
        assertEquals("a01", name(page, 0));
        // loadData(false, true) appends the next page: 4 more rows after the first 20, with a21 at
        // index 20.
        page.loadData(false, true);                         // scrolled to the end
        assertEquals(24, list(page).getAdapter().getItemCount());
        assertEquals("a21", name(page, 20));
        // loadData(true, false) starts over, replacing the 24 rows with the first 20 rather than
        // adding to them.
        page.loadData(true, false);                         // the empty view's retry: from the first page
        assertEquals(20, list(page).getAdapter().getItemCount());
        page.loadData(false, true);
        assertEquals(24, list(page).getAdapter().getItemCount());

        title.performClick();
        idle();
        // The letter menu opens in its own window, the last one the window manager holds. Its row
        // 1 is the b entry, which reads b- 2单词 there, while the title then reads b-2单词.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        RecyclerView letters = (RecyclerView) windows.get(windows.size() - 1).findViewById(R.id.list);
        assertEquals("b- 2单词", ((TextView) letters.getChildAt(1).findViewById(R.id.tv_character)).getText().toString());
        letters.getChildAt(1).performClick();
        idle();
        assertEquals("b-2单词", title.getText().toString());
        assertEquals(2, list(page).getAdapter().getItemCount());
        // bee (display order 27) comes before bold (28).
        assertEquals("bee", name(page, 0));

        list(page).getChildAt(0).findViewById(R.id.tv_word_name).performClick();
        // getNextStartedActivity returns the intent without launching it; 1027 is bee's id.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(WordDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1027, detail.getIntExtra("word_id", 0));
    }

    @Test
    public void neverShowSavedOnLeaving() throws Exception {
        WordListActivity activity = open();
        WordListFragment page = page(activity, 0);
        // Row 1 of the to-learn tab is a02, which is word 1002.
        View icon = list(page).getChildAt(1).findViewById(R.id.iv_never_see);
        icon.performClick();
        idle();
        assertTrue(list(page).getChildAt(1).findViewById(R.id.iv_never_see).isSelected());
        // Pause, stop and destroy take the leaving path; only then must the mark chosen above
        // appear as score 3.
        mController.pause().stop().destroy();
        assertSaved("3");
        // saved now, so the me tab's chart counts it today
        assertEquals(1, new MePresenter(null).getRecentLearnNumber()[6]);

        // unmarked on the never-show tab: the server keeps the score sent last
        activity = launch();
        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.vp_word_list)).setCurrentItem(3);
        idle();
        // With 1002 at score 3, the never-show tab lists a02 (order 2) ahead of a26 (order 26).
        assertEquals("a02", name(page(activity, 3), 0));
        list(page(activity, 3)).getChildAt(0).findViewById(R.id.iv_never_see).performClick();
        mController.pause().stop().destroy();
        // Unmarking stores score 0, which must replace the 3 on the server as well.
        assertSaved("0");
    }

    /** Word 1002 is stored with the score and uploaded, and the server's records hold that score. */
    private static void assertSaved(final String score) throws Exception {
        // Waits until exactly one local Learn row for 1002 has this score and upload=1.
        Words.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Cursor c = App.getInstance().getContentResolver().query(ProviderContract.Learn.CONTENT_URI, null,
                        "B.word_id=? AND B.score=? AND upload=1", new String[]{"1002", score}, null);
                boolean saved = c.getCount() == 1;
                c.close();
                return saved;
            }
        });
        // Asks the server for book 1's records from version 0 onward.
        Learn learn = ApiRetrofit.getInstance().getApiService()
                .getRecord(ApiRetrofit.BASE_URL + "word/record?catid=1&version=0").execute().body().getData();
        String scores = "";
        for (Learn.RecordBean record : learn.getRecord()) {
            // Float.parseFloat puts both sides in one form, so a score sent as 3 or as 3.0 both
            // read 1002:3.0.
            scores += record.getWord_id() + ":" + Float.parseFloat(record.getScore()) + " ";
        }
        // The collected scores serve as the failure message.
        assertTrue(scores, scores.contains("1002:" + Float.parseFloat(score)));
    }

    @Test
    public void showModeOnEveryTab() throws Exception {
        WordListActivity activity = open();
        // The right menu item opens the show-mode dialog; row 1 is then picked and the negative
        // button confirms it.
        shadowOf(activity).clickMenuItem(R.id.action_right);
        idle();
        RecyclerView modes = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        modes.getChildAt(1).performClick();                 // 遮挡英文
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative_button).performClick();
        idle();
        assertEquals(WordListFragment.SHOW_MODE_NOT_SHOW_EN, Settings.getInt(activity, "prefs_show_never_see_mode", 0));
        int mask = activity.getResources().getColor(R.color.word_mask);
        // The choice is stored under prefs_show_never_see_mode and repaints the names on tab 0 in
        // the mask colour.
        assertEquals(mask, nameView(page(activity, 0), 0).getCurrentTextColor());

        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.vp_word_list)).setCurrentItem(1);
        idle();
        WordListFragment learning = page(activity, 1);
        // Tab 1 is learning, whose only word is a25 (score 0.5); names there are masked too, but
        // explanations are not.
        assertEquals("a25", name(learning, 0));
        assertEquals(mask, nameView(learning, 0).getCurrentTextColor());
        assertTrue(mask != ((TextView) list(learning).getChildAt(0).findViewById(R.id.tv_word_explain)).getCurrentTextColor());
    }

    private WordListActivity open() throws Exception {
        mUser = Words.login(1);
        for (int i = 1; i <= 26; i++) {
            // %02d gives the names a01 to a26, matching display orders 1 to 26 and ids 1001 to
            // 1026.
            Words.word(1000 + i, 1, 1, i, String.format("a%02d", i));
        }
        Words.word(1027, 1, 1, 27, "bee");
        Words.word(1028, 1, 1, 28, "bold");
        Words.word(1029, 1, 2, 1, "cat");                   // level 2
        // Scores are stored under the logged-in user's uid, so the tabs count them.
        Words.score(mUser.getUid(), 1025, 1, 0.5f);
        Words.score(mUser.getUid(), 1026, 1, 3f);
        return launch();
    }

    private WordListActivity launch() {
        Intent intent = new Intent(App.getInstance(), WordListActivity.class).putExtra("level", 1).putExtra("position", 0);
        mController = Robolectric.buildActivity(WordListActivity.class, intent).setup();
        idle();
        return mController.get();
    }

    private static WordListFragment page(WordListActivity activity, int position) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Tabs carry 1-based tagId strings, so position 0 matches "1"; a page that is not
            // found fails the test with an AssertionError.
            if (f instanceof WordListFragment && String.valueOf(position + 1).equals(f.getArguments().getString("tagId"))) {
                return (WordListFragment) f;
            }
        }
        throw new AssertionError("no page " + position);
    }

    private static RecyclerView list(WordListFragment page) {
        return (RecyclerView) page.getView().findViewById(R.id.my_list);
    }

    private static TextView nameView(WordListFragment page, int row) {
        RecyclerView list = list(page);
        // Binding into a new holder reads any row of the adapter, laid out or not; views from
        // getChildAt are used only where a click is needed.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, row);
        return (TextView) holder.itemView.findViewById(R.id.tv_word_name);
    }

    private static String name(WordListFragment page, int row) {
        return nameView(page, row).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
