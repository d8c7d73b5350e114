/*
 * Checks rules of shared app classes under Robolectric. These are the learn progress kept by
 * Settings, the click positions that MyRecyclerView and RecyclerViewGridAdapter report, and how
 * SubscriberCallBack splits Retrofit replies into onSuccess and onFailure. The HTTP test runs a
 * JDK HttpServer on a free local port. It waits for callbacks by idling the main looper, where the
 * replies are delivered.
 */
package com.weltero.dict;

import android.app.Activity;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.weltero.dict.api.ApiService;
import com.weltero.dict.api.SubscriberCallBack;
import com.weltero.dict.base.RecyclerViewAdapter;
import com.weltero.dict.base.RecyclerViewCursorAdapter;
import com.weltero.dict.base.RecyclerViewGridAdapter;
import com.weltero.dict.common.Settings;
import com.weltero.dict.model.ResultResponse;
import com.weltero.dict.model.Subject;
import com.weltero.dict.model.Word;
import com.weltero.dict.widgets.MyRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rules of the shared classes that the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedRulesTest {

    /** The learn snapshot comes back as saved (Integer keys, the step), and clearing drops it. */
    @Test
    public void learnProgressSnapshot() {
        // Inserting 7 before 3 lets the read-back show that insertion order survives, not key
        // order.
        LinkedHashMap<Integer, Word> words = new LinkedHashMap<>();
        for (int id : new int[]{7, 3}) {
            Word w = new Word();
            w.setWord_id(id);
            w.setName("w" + id);
            w.setScore(1.5f);
            words.put(id, w);
        }
        // Saves the same map as both words and temp words, an id list with a repeat, and step 5.
        Settings.saveLearnProgress(words, words, Arrays.asList(3, 7, 3), 5);
        App app = App.getInstance();

        LinkedHashMap<Integer, Word> back = Settings.getLearnProgressWords();
        // Keys come back as Integer in insertion order, and each Word keeps its name and score.
        assertEquals(Arrays.asList(7, 3), new ArrayList<>(back.keySet()));
        assertEquals("w3", back.get(3).getName());
        assertEquals(1.5f, back.get(7).getScore(), 0f);
        // The temp list has one entry per word of the second map, here 2.
        assertEquals(2, Settings.getTempLearnProgressList().size());
        // The id list keeps its duplicate 3 and its order.
        assertEquals(Arrays.asList(3, 7, 3), Settings.getLearnProgressList());
        assertEquals(5, Settings.getInt(app, "prefs_user_learn_step", 0));

        // Passing null for the temp words leaves no temp list to read back.
        Settings.saveLearnProgress(words, null, Arrays.asList(7), 1);
        assertNull(Settings.getTempLearnProgressList());

        // An unrelated step is set to show which clear touches it: after clearTempLearnProgress it
        // still reads 2, and after clearLearnProgress it reads 0.
        Settings.setInt(app, "prefs_user_unknown_step", 2);
        Settings.clearTempLearnProgress();
        assertNull(Settings.getLearnProgressWords());
        assertTrue(Settings.getLearnProgressList().isEmpty());
        assertEquals(2, Settings.getInt(app, "prefs_user_unknown_step", 0));
        Settings.clearLearnProgress();
        assertEquals(0, Settings.getInt(app, "prefs_user_unknown_step", 0));
    }

    /** Row taps report the row view and its position; grid cell taps report the item index. */
    @Test
    public void listClickPositions() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Object[]> clicks = new ArrayList<>();
        RecyclerViewAdapter.OnItemClickListener listener = new RecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                clicks.add(new Object[]{v, position});
            }

            @Override
            public void onItemLongClick(View v, int position) {
            }
        };

        // The listener is set before the adapter, so rows attach with their handlers already
        // fitted.
        MyRecyclerView list = new MyRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setOnItemClickListener(listener);
        list.setAdapter(new TextAdapter(activity, cursor(5)));
        activity.setContentView(list);
        // Idling the main looper runs the pending layout, which attaches the five 60 px rows.
        shadowOf(Looper.getMainLooper()).idle();
        // With no scrolling, the fourth child is adapter position 3.
        View row = list.getChildAt(3);
        row.performClick();
        assertSame(row, clicks.get(0)[0]);
        assertEquals(3, clicks.get(0)[1]);

        // Seven items in three columns make ceil(7 / 3) = 3 grid rows, with each cell indexed as
        // row * 3 + column.
        TextAdapter inner = new TextAdapter(activity, cursor(7));
        MyRecyclerView grid = new MyRecyclerView(activity);
        grid.setLayoutManager(new LinearLayoutManager(activity));
        grid.setOnItemClickListener(listener);
        grid.setAdapter(new RecyclerViewGridAdapter(activity, 3, inner));
        activity.setContentView(grid);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, grid.getAdapter().getItemCount());
        ViewGroup secondRow = (ViewGroup) grid.getChildAt(1);
        assertEquals("5", ((TextView) secondRow.getChildAt(2)).getText().toString());
        // The second row's third cell is item 1 * 3 + 2 = 5. It is reported through the grid
        // adapter's own handler, because MyRecyclerView fits no handlers for a grid adapter.
        secondRow.getChildAt(2).performClick();
        assertEquals(5, clicks.get(1)[1]);
        ViewGroup lastRow = (ViewGroup) grid.getChildAt(2);
        // The last row holds only item 6, so its unused cells stay in place but are invisible.
        assertEquals(View.INVISIBLE, lastRow.getChildAt(1).getVisibility());

        // Swapping the inner cursor to 2 items shrinks the grid to one row, so the grid follows
        // changes in the inner adapter's data.
        inner.swapCursor(cursor(2));
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    /** Code 200 gives onSuccess(data); another code, an HTTP error or no server give onFailure. */
    @Test
    public void callbackSplitsSuccessAndFailure() throws Exception {
        // reply holds the status code and body that the handler sends, and it is changed between
        // calls; the handler runs on the server's own thread.
        final String[] reply = new String[2];
        // Port 0 makes the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws java.io.IOException {
                byte[] b = reply[1].getBytes("UTF-8");
                ex.sendResponseHeaders(Integer.parseInt(reply[0]), b.length);
                OutputStream os = ex.getResponseBody();
                os.write(b);
                os.close();
            }
        });
        server.start();
        try {
            ApiService api = api("http://127.0.0.1:" + server.getAddress().getPort() + "/");
            reply[0] = "200";
            reply[1] = "{\"code\":200,\"message\":\"ok\",\"data\":[{\"catid\":3,\"name\":\"a\"}]}";
            // HTTP 200 with code 200 reaches onSuccess with the parsed list.
            assertEquals("ok:a", call(api.getSubjects()));
            reply[1] = "{\"code\":401,\"message\":\"请先登录\"}";
            // HTTP 200 with any other code reaches onFailure with the server's message.
            assertEquals("fail:请先登录", call(api.getSubjects()));
            reply[0] = "404";
            reply[1] = "no";
            // An HTTP error also gives onFailure; only the prefix is checked.
            assertTrue(call(api.getSubjects()).startsWith("fail:"));
        } finally {
            server.stop(0);
        }
        // Nothing listens on port 1, so the connection fails and onFailure receives the app's
        // network message.
        assertEquals("fail:网络连接失败，请检查网络", call(api("http://127.0.0.1:1/").getSubjects()));

        final boolean[] called = new boolean[1];
        Call<ResultResponse<List<Subject>>> canceled = api("http://127.0.0.1:1/").getSubjects();
        canceled.enqueue(new SubscriberCallBack<List<Subject>>(App.getInstance()) {
            @Override
            protected void onSuccess(List<Subject> data) {
                called[0] = true;
            }

            @Override
            protected void onFailure(ResultResponse response) {
                called[0] = true;
            }
        });
        // Canceled right after enqueue. The sleep lets OkHttp's thread finish, and the idle runs
        // anything it posted, so a callback for the canceled call would show up.
        canceled.cancel();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(called[0]);
    }

    /**
     * Builds an ApiService against the given base URL, with Gson converting the replies.
     */
    private static ApiService api(String url) {
        return new Retrofit.Builder().baseUrl(url).addConverterFactory(GsonConverterFactory.create())
                .build().create(ApiService.class);
    }

    /**
     * Enqueues the call and idles the main looper every 10 ms until a callback sets the result. It
     * gives up after 500 rounds, about 5 s, and then returns null.
     */
    private static String call(Call<ResultResponse<List<Subject>>> call) throws InterruptedException {
        final String[] result = new String[1];
        call.enqueue(new SubscriberCallBack<List<Subject>>(App.getInstance()) {
            @Override
            protected void onSuccess(List<Subject> data) {
                result[0] = "ok:" + data.get(0).getName();
            }

            @Override
            protected void onFailure(ResultResponse response) {
                result[0] = "fail:" + response.getMessage();
            }
        });
        for (int i = 0; i < 500 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result[0];
    }

    /**
     * Each row has _id i and name i as text, so item 5 shows 5.
     */
    private static Cursor cursor(int n) {
        MatrixCursor c = new MatrixCursor(new String[]{"_id", "name"});
        for (int i = 0; i < n; i++) {
            c.addRow(new Object[]{i, String.valueOf(i)});
        }
        return c;
    }

    /**
     * A cursor adapter that shows the name column in TextViews 60 px tall.
     */
    static class TextAdapter extends RecyclerViewCursorAdapter<RecyclerView.ViewHolder> {
        TextAdapter(Activity context, Cursor cursor) {
            super(context, cursor);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView tv = new TextView(parent.getContext());
            tv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60));
            return new RecyclerView.ViewHolder(tv) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
            ((TextView) holder.itemView).setText(cursor.getString(1));
        }
    }
}
