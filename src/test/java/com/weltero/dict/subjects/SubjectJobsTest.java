package com.weltero.dict.subjects;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.weltero.dict.App;
import com.weltero.dict.R;
import com.weltero.dict.activity.LevelActivity;
import com.weltero.dict.activity.MainActivity;
import com.weltero.dict.activity.SubjectChooseActivity;
import com.weltero.dict.activity.WordListActivity;
import com.weltero.dict.api.ApiRetrofit;
import com.weltero.dict.common.Settings;
import com.weltero.dict.fragment.MainFragment;
import com.weltero.dict.manager.UserManager;
import com.weltero.dict.model.Learn;
import com.weltero.dict.provider.ProviderContract;
import com.weltero.dict.widgets.CustomDialog;
import com.weltero.dict.widgets.CustomProgressDialog;
import com.weltero.dict.widgets.InformDialog;
import com.weltero.dict.widgets.LevelDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.weltero.dict.subjects.Jobs.api;
import static com.weltero.dict.subjects.Jobs.count;
import static com.weltero.dict.subjects.Jobs.sendRecord;
import static com.weltero.dict.subjects.Jobs.showing;
import static com.weltero.dict.subjects.Jobs.signIn;
import static com.weltero.dict.subjects.Jobs.text;
import static com.weltero.dict.subjects.Jobs.waitFor;
import static com.weltero.dict.subjects.Jobs.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of the subject choice, the home learn tab, the levels, the learn-record sync and the word
 * book download, as a user runs them against the test server.
 */
@RunWith(RobolectricTestRunner.class)
public class SubjectJobsTest {

    @Test
    public void chooseSubject() throws Exception {
        signIn(3);
        UserManager.saveLevel(2);
        Settings.setInt(App.getInstance(), "prefs_user_unknown_step", 2);
        final SubjectChooseActivity a = Robolectric.buildActivity(SubjectChooseActivity.class,
                new Intent().putExtra("first", false)).setup().get();
        final View root = a.findViewById(R.id.fragment_container);
        waitFor(() -> withText(root, "考研") != null && withText(root.findViewById(R.id.ll_subject_title_layout), "托福") != null);
        assertEquals(5, count(ProviderContract.Subject.CONTENT_URI, null));
        assertTrue(withText(root, "四级").isSelected());

        withText(root, "六级").performClick();
        waitFor(() -> withText(root, "六级").isSelected() && !withText(root, "四级").isSelected());
        withText(root.findViewById(R.id.ll_subject_title_layout), "托福").performClick();
        assertEquals("该考试约需掌握100个单词", text(root, R.id.tv_subject_hint));
        root.findViewById(R.id.bt_start).performClick();
        waitFor(a::isFinishing);

        assertEquals(4, UserManager.getInstance().getUser().getCatid());
        assertEquals("托福", UserManager.getInstance().getUser().getMinor_cat_name());
        assertEquals(4, api().login(UserManager.getInstance().getUser().getPhone(), "123456").execute().body().getData().getCatid());
        assertEquals(-1, UserManager.getLevel());
        assertEquals(1, Settings.getInt(App.getInstance(), "prefs_user_unknown_step", 1));
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
    }

    private static MainFragment main() {
        return main(Robolectric.buildActivity(MainActivity.class).setup());
    }

    private static MainFragment main(ActivityController<MainActivity> controller) {
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof MainFragment) {
                return (MainFragment) f;
            }
        }
        throw new AssertionError("no home learn tab");
    }

    /** The download icon; on mobile data the size dialog is confirmed. Ends with the progress dialog shown. */
    private static void tapDownload(View home) throws Exception {
        home.findViewById(R.id.iv_download).performClick();
        waitFor(() -> showing(CustomProgressDialog.class) != null || showing(CustomDialog.class) != null);
        if (showing(CustomProgressDialog.class) == null) {
            showing(CustomDialog.class).getWindow().getDecorView().findViewById(R.id.dialog_positive_button).performClick();
        }
        assertNotNull(showing(CustomProgressDialog.class));
    }

    private static String getString(int id) {
        return App.getInstance().getString(id);
    }
}
