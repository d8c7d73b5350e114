package com.weltero.dict.strengthen;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

import com.weltero.dict.App;
import com.weltero.dict.R;
import com.weltero.dict.TestServer;
import com.weltero.dict.activity.StrengthenTongyiciActivity;
import com.weltero.dict.activity.StrengthenTongyiciDetailActivity;
import com.weltero.dict.activity.StrengthenYanshengciActivity;
import com.weltero.dict.activity.StrengthenYanshengciDetailActivity;
import com.weltero.dict.model.Strengthen;
import com.weltero.dict.model.Word;
import com.weltero.dict.provider.ProviderContract;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.weltero.dict.strengthen.StrengthenTest.api;
import static com.weltero.dict.strengthen.StrengthenTest.data;
import static com.weltero.dict.strengthen.StrengthenTest.fragment;
import static com.weltero.dict.strengthen.StrengthenTest.groups;
import static com.weltero.dict.strengthen.StrengthenTest.row;
import static com.weltero.dict.strengthen.StrengthenTest.rowsOf;
import static com.weltero.dict.strengthen.StrengthenTest.start;
import static com.weltero.dict.strengthen.StrengthenTest.text;
import static com.weltero.dict.strengthen.StrengthenTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Rules the strengthen jobs rest on: paging by the cached rows, the next / previous walk, the
 * cached word lists.
 */
@RunWith(RobolectricTestRunner.class)
public class StrengthenRulesTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @Before
    public void login() throws Exception {
        new StrengthenTest().login();
    }

    /** Load-more asks for the page after the cached rows, to the last (short) page; a new open of the derived list starts again. */
    @Test
    public void pagesFollowTheCache() throws Exception {
        List<Integer> server = new ArrayList<>();
        for (int page = 1; server.size() == (page - 1) * 20; page++) {
            for (Strengthen s : groups(3, 1, page)) {
                server.add(s.getId());
            }
        }
        Activity a = start(StrengthenYanshengciActivity.class, null);
        for (int rows = 20; rows < server.size(); rows += 20) {
            rowsOf(a, rows);
            fragment(a).loadData(false, true);
        }
        rowsOf(a, server.size());
        assertEquals(server, ids(3));
        Activity again = start(StrengthenYanshengciActivity.class, null);
        rowsOf(again, 20);
        assertEquals(server.subList(0, 20), ids(3));
        // a pull to refresh over an empty cache (its rows gone) starts at page 1 again
        App.getInstance().getContentResolver().delete(ProviderContract.Strengthen.CONTENT_URI, "type=?", new String[]{"3"});
        fragment(again).loadData(true, false);
        waitFor(() -> ids(3).size() == 20);
        assertEquals(server.subList(0, 20), ids(3));
    }

    /** Next / previous stop at both ends, cross a page boundary (fetching the next page) and keep the list's order. */
    @Test
    public void nextAndPrevWalk() throws Exception {
        List<Strengthen> synonyms = groups(1, 1, 1);
        RecyclerView list = rowsOf(start(StrengthenTongyiciActivity.class, null), synonyms.size());
        row(list, 0).performClick();
        Activity d = start(StrengthenTongyiciDetailActivity.class, list);
        StrengthenTest.showsGroup(d, synonyms.get(0));
        d.findViewById(R.id.action_prev).performClick();
        assertEquals(App.getInstance().getString(R.string.no_more_prev_data), ShadowToast.getTextOfLatestToast());

        int last = synonyms.size() - 1;
        row(list, last - 1).performClick();
        d = start(StrengthenTongyiciDetailActivity.class, list);
        d.findViewById(R.id.action_next).performClick();
        StrengthenTest.showsGroup(d, synonyms.get(last));
        ShadowToast.reset();
        d.findViewById(R.id.action_next).performClick();
        assertEquals(App.getInstance().getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());
        StrengthenTest.showsGroup(d, synonyms.get(last));

        // derived words in the second order: from the last row of page 1 into page 2 and back
        Activity a = start(StrengthenYanshengciActivity.class, null);
        list = rowsOf(a, 20);
        // first a next group that is known but not cached (page 1 alone is): its page is fetched, its first group shown
        final List<Strengthen> first = groups(3, 1, 1);
        final List<Strengthen> second = groups(3, 1, 2);
        Intent known = new Intent().putExtra("strengthenid", first.get(19).getId()).putExtra("strengthenname", first.get(19).getName())
                .putExtra("strengthenCh", first.get(19).getExplain()).putExtra("strengthenposition", 19)
                .putExtra("strengthenidnext", second.get(0).getId()).putExtra("strengthenidprev", first.get(18).getId());
        d = Robolectric.buildActivity(StrengthenYanshengciDetailActivity.class, known).setup().get();
        showsDerived(d, first.get(19));
        d.findViewById(R.id.action_next).performClick();
        showsDerived(d, second.get(0));
        a.findViewById(R.id.order).performClick();
        final RecyclerView derived = list;
        final List<Strengthen> page1 = groups(3, 2, 1);
        waitFor(() -> derived.getAdapter().getItemCount() == 20 && page1.get(19).getName().equals(text(row(derived, 19), R.id.ciyi)));
        row(list, 19).performClick();
        d = start(StrengthenYanshengciDetailActivity.class, list);
        showsDerived(d, page1.get(19));
        d.findViewById(R.id.action_next).performClick();
        showsDerived(d, groups(3, 2, 2).get(0));
        d.findViewById(R.id.action_prev).performClick();
        showsDerived(d, page1.get(19));

        // the end of the derived list (a short last page)
        a.findViewById(R.id.order).performClick();
        final List<Strengthen> all = new ArrayList<>();
        for (int page = 1; all.size() == (page - 1) * 20; page++) {
            all.addAll(groups(3, 1, page));
        }
        // both orders start with the same group: wait on row 19, or the old page still showing passes
        waitFor(() -> derived.getAdapter().getItemCount() == 20 && all.get(19).getName().equals(text(row(derived, 19), R.id.ciyi)));
        for (int rows = 20; rows < all.size(); rows += 20) {
            rowsOf(a, rows);
            fragment(a).loadData(false, true);
        }
        rowsOf(a, all.size());
        row(list, all.size() - 2).performClick();
        d = start(StrengthenYanshengciDetailActivity.class, list);
        d.findViewById(R.id.action_next).performClick();
        showsDerived(d, all.get(all.size() - 1));
        StrengthenTest.settle();
        ShadowToast.reset();
        d.findViewById(R.id.action_next).performClick();
        assertEquals(App.getInstance().getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());
        StrengthenTest.settle();
        showsDerived(d, all.get(all.size() - 1));
    }

    /** A group's words come from the cache when all are there; a missing one sends for the group. */
    @Test
    public void cachedWordLists() throws Exception {
        Strengthen group = groups(1, 1, 1).get(0);
        RecyclerView list = rowsOf(start(StrengthenTongyiciActivity.class, null), 13);
        row(list, 0).performClick();
        Activity detail = start(StrengthenTongyiciDetailActivity.class, list);
        rowsOf(detail, group.getWord_number());
        String ids = "";
        for (Word w : data(api().getStrengthenDetailItemList(group.getId(), 1))) {
            ids += (ids.isEmpty() ? "" : ",") + w.getWord_id();
        }
        assertEquals(ids, wordList(group.getId()));

        // next / previous to a group whose stored list lacks a word here send for that group too
        Strengthen next = groups(1, 1, 1).get(1);
        detail.findViewById(R.id.action_next).performClick();
        StrengthenTest.showsGroup(detail, next);
        detail.findViewById(R.id.action_prev).performClick();
        StrengthenTest.showsGroup(detail, group);
        App.getInstance().getContentResolver().delete(ProviderContract.Words.CONTENT_URI, "word_id=?", new String[]{wordList(next.getId()).split(",")[0]});
        detail.findViewById(R.id.action_next).performClick();
        StrengthenTest.showsGroup(detail, next);
        App.getInstance().getContentResolver().delete(ProviderContract.Words.CONTENT_URI, "word_id=?", new String[]{ids.split(",")[1]});
        detail.findViewById(R.id.action_prev).performClick();
        StrengthenTest.showsGroup(detail, group);

        // a group the server does not know, with words in the cache: shown with no request
        Intent intent = new Intent().putExtra("strengthenid", 99999).putExtra("strengthenname", "cached")
                .putExtra("strengthenwordlist", ids).putExtra("strengthenidnext", 0);
        ShadowToast.reset();
        rowsOf(Robolectric.buildActivity(StrengthenTongyiciDetailActivity.class, intent).setup().get(), group.getWord_number());
        StrengthenTest.settle();
        assertNull(ShadowToast.getTextOfLatestToast());

        // one word missing: the group is asked for, and the server knows no group 99999
        App.getInstance().getContentResolver().delete(ProviderContract.Words.CONTENT_URI, "word_id=?", new String[]{ids.split(",")[0]});
        Robolectric.buildActivity(StrengthenTongyiciDetailActivity.class, intent).setup();
        waitFor(() -> App.getInstance().getString(R.string.no_more_data).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void showsDerived(final Activity d, final Strengthen group) throws Exception {
        final RecyclerView words = (RecyclerView) d.findViewById(R.id.my_list);
        waitFor(() -> group.getName().equals(text(d, R.id.tong_yi_ci_group)) && group.getExplain().equals(text(d, R.id.tong_yi_ci_ex_group))
                && words.getAdapter().getItemCount() == group.getWord_number());
    }

    private static List<Integer> ids(int type) {
        List<Integer> ids = new ArrayList<>();
        Cursor c = App.getInstance().getContentResolver().query(ProviderContract.Strengthen.CONTENT_URI, null,
                "type=? and cat_id=?", new String[]{"" + type, "" + StrengthenTest.CAT}, null);
        while (c.moveToNext()) {
            ids.add(c.getInt(c.getColumnIndex("strengthen_id")));
        }
        c.close();
        return ids;
    }

    private static String wordList(int groupId) {
        Cursor c = App.getInstance().getContentResolver().query(ProviderContract.Strengthen.CONTENT_URI, null,
                "strengthen_id=?", new String[]{"" + groupId}, null);
        c.moveToFirst();
        String list = c.getString(c.getColumnIndex("word_list"));
        c.close();
        return list;
    }
}
