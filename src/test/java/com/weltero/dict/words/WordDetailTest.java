/*
 * Checks WordDetailActivity under Robolectric in two ways. The first test inserts a word straight
 * into the words provider, reads its fields back from the views, and points its audio URL at a
 * one-shot local socket that cuts the body short. The second uses word 1002, which is not
 * inserted, so its text, audio file and feedback all go through the server the class starts once.
 * Asynchronous results are awaited with Words.waitFor, which idles the main looper and re-checks
 * the condition every 10 ms for up to 500 rounds before asserting it.
 */
package com.weltero.dict.words;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.weltero.dict.App;
import com.weltero.dict.R;
import com.weltero.dict.TestServer;
import com.weltero.dict.activity.WordDetailActivity;
import com.weltero.dict.common.Constant;
import com.weltero.dict.provider.ProviderContract;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Word detail: a stored word from the words table; a word not stored from the server, with its
 * audio and a feedback sent to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class WordDetailTest {

    /**
     * Runs once before either test, so both share the one server.
     */
    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @Test
    public void storedWord() throws Exception {
        // Stores the logged-in user with book 3, the same cat_id as the row inserted below.
        Words.login(3);
        ContentValues v = new ContentValues();
        v.put("word_id", 9001);
        v.put("cat_id", 3);
        v.put("name", "zeal");
        v.put("soundmark", "/ziːl/");
        v.put("mnemonics", "zeal 与 seal 只差一个字母");
        // classify, metaphor and derive are JSON arrays stored as text; this class item is
        // expected to show as n.热情, a line break, then great energy.
        v.put("classify", "[{\"word_class\":\"n\",\"ch_explain\":\"热情\",\"en_explain\":[\"great energy\"]}]");
        v.put("metaphor", "[{\"en_metaphor\":\"He works with zeal.\",\"ch_metaphor\":\"他工作很热情。\"}]");
        v.put("derive", "[{\"name\":\"zealous\"},{\"name\":\"zealot\"}]");
        // its audio's download breaks off after 1000 of 4000 bytes
        final ServerSocket cut = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Port 0 lets the system pick a free loopback port, and a backlog of 1 is enough for the
        // single request. The thread accepts one connection, skips the request headers up to the
        // blank line, announces 4000 bytes, writes 1000 and closes, so the client sees the body
        // end early. If the connection closes before the blank line, readLine gives null and the
        // resulting exception is swallowed.
        new Thread(() -> {
            // Declaring cut as a resource also closes the listening socket after this one
            // exchange.
            try (ServerSocket server = cut; Socket s = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                while (!in.readLine().isEmpty()) {
                }
                s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 4000\r\n\r\n".getBytes());
                s.getOutputStream().write(new byte[1000]);
            } catch (Exception ignored) {
            }
        }).start();
        // The URL carries the port actually bound, which is only known once the socket is open.
        v.put("audio", "http://127.0.0.1:" + cut.getLocalPort() + "/zeal.wav");
        App.getInstance().getContentResolver().bulkInsert(ProviderContract.Words.CONTENT_URI, new ContentValues[]{v});

        WordDetailActivity activity = open(9001);
        assertEquals("zeal", text(activity, R.id.tv_word));
        assertEquals("/ziːl/", text(activity, R.id.tv_word_voice));
        assertEquals("zeal 与 seal 只差一个字母", text(activity, R.id.tv_word_help));
        // Each derived name is followed by two spaces, trailing ones included.
        assertEquals("zealous  zealot  ", text(activity, R.id.tv_word_derive));
        // row binds the last item of the list, which here is the only class item and the only
        // sentence.
        assertEquals("n.热情\ngreat energy", row(activity, R.id.recycler_word_explain, R.id.tv_word_class_explain));
        assertEquals("他工作很热情。", row(activity, R.id.recycler_word_sentence, R.id.tv_sentence_ch));

        // the broken download leaves no file to be played as the cache later
        activity.findViewById(R.id.iv_word_voice).performClick();
        // The failed load is reported by a toast, whose text is read from the ToastText view
        // inside the toast's own layout.
        Words.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getLatestToast() != null && "加载声音失败.".equals(((TextView) ShadowToast.getLatestToast()
                        .getView().findViewById(R.id.ToastText)).getText().toString());
            }
        });
        assertFalse(new File(Constant.SD_VOICE, "zeal.wav").exists());
    }

    @Test
    public void serverWordAudioAndFeedback() throws Exception {
        Words.login(1);
        // The name is filled in after the activity opens, so it is polled rather than asserted at
        // once.
        final WordDetailActivity activity = open(1002);
        Words.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "ability".equals(text(activity, R.id.tv_word));
            }
        });
        assertEquals("n.能力；才能\nthe power or skill to do something",
                row(activity, R.id.recycler_word_explain, R.id.tv_word_class_explain));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_derive_layout).getVisibility());

        // Gives every data source an empty MediaInfo; without one, ShadowMediaPlayer rejects a
        // source it knows nothing about, and playing the downloaded file would fail.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // the voice folder is shared by the test classes in this JVM: an earlier one may hold this word
        final File voice = new File(Constant.SD_VOICE, "ability.wav");
        voice.delete();
        activity.findViewById(R.id.iv_word_voice).performClick();
        Words.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Passes once the download has written more than 200 bytes to the voice folder.
                return voice.length() > 200;
            }
        });

        activity.findViewById(R.id.iv_feedback).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).setText("例句有误");
        // In this dialog the negative button sends the typed text, as the success toast awaited
        // next confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative_button).performClick();
        Words.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getLatestToast() != null && "反馈成功".equals(((TextView) ShadowToast.getLatestToast()
                        .getView().findViewById(R.id.ToastText)).getText().toString());
            }
        });
    }

    /**
     * setup takes the activity through create, start and resume and makes it visible; idling the
     * main looper then runs what those steps posted.
     */
    private static WordDetailActivity open(int wordId) {
        Intent intent = new Intent(App.getInstance(), WordDetailActivity.class).putExtra("word_id", wordId);
        WordDetailActivity activity = Robolectric.buildActivity(WordDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(WordDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Creates a holder of view type 0 and binds the adapter's last position into it, so the text
     * comes from the adapter's data whether or not the RecyclerView has laid that row out.
     */
    private static String row(WordDetailActivity activity, int listId, int textId) {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, list.getAdapter().getItemCount() - 1);
        return ((TextView) holder.itemView.findViewById(textId)).getText().toString();
    }
}
