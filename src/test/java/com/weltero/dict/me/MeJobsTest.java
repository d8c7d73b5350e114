/*
 * Runs the me tab's jobs end to end on a Robolectric MainActivity, against the in-process server.
 * Before each test, a fresh account with a random phone number is registered on the server, given
 * a nickname and book 3, and stored as the signed-in user. The tests then open the third tab,
 * click views and follow started activities, dialogs and services. They check the results on
 * screen, in toasts, in the content provider and on the server through raw HTTP calls. Network
 * work ends off the main thread, so until() polls the condition while it keeps draining the main
 * looper.
 */
package com.weltero.dict.me;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.weltero.dict.App;
import com.weltero.dict.R;
import com.weltero.dict.TestServer;
import com.weltero.dict.activity.AboutActivity;
import com.weltero.dict.activity.AccountSettingActivity;
import com.weltero.dict.activity.DebugActivity;
import com.weltero.dict.activity.DownloadApkService;
import com.weltero.dict.activity.LevelActivity;
import com.weltero.dict.activity.LoginActivity;
import com.weltero.dict.activity.MainActivity;
import com.weltero.dict.activity.MultiImageSelectorActivity;
import com.weltero.dict.activity.SubjectChooseActivity;
import com.weltero.dict.api.ApiRetrofit;
import com.weltero.dict.api.ApiService;
import com.weltero.dict.common.Constant;
import com.weltero.dict.common.Settings;
import com.weltero.dict.fragment.MeFragment;
import com.weltero.dict.manager.UserManager;
import com.weltero.dict.model.User;
import com.weltero.dict.provider.ProviderContract;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The me tab's jobs as a user runs them: main screen, third tab, against the in-process server.
 */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {
    /**
     * The account registered in signIn; its uid, phone and token are used by the checks.
     */
    private User mUser;
    /**
     * Kept so a test can pause, stop and later restart the main screen around another activity.
     */
    private ActivityController<MainActivity> mMainCtl;
    private MainActivity mMain;

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    /** A new account on the server, with a word book, signed in on the device. */
    @Before
    public void signIn() throws Exception {
        // "139" plus eight zero-padded random digits gives an 11-digit number, so each test gets a
        // new account; substring(7) later takes its last four digits.
        String phone = "139" + String.format("%08d", new Random().nextInt(100000000));
        ApiService api = ApiRetrofit.getInstance().getApiService();
        // An empty user is stored first, so the registration calls do not carry an earlier test's
        // account.
        UserManager.saveUserData(new User());
        api.sendCode(phone, 1).execute();
        // The server keeps the last verification code per phone, which is read back here to
        // complete registration.
        mUser = api.register(phone, "123456", Integer.parseInt(TestServer.lastCode(phone))).execute().body().getData();
        // Stored before the nickname and book calls so they act on this account.
        UserManager.saveUserData(mUser);
        api.updatenickname("学习者" + phone.substring(7)).execute();
        // Book 3 matches cat_id 3 in learned() and catid=3 in the record queries.
        mUser = api.updateCat(3, 0).execute().body().getData();
        UserManager.saveUserData(mUser);
        UserManager.saveLevel(-1);
        // Toasts from setup or earlier tests are dropped, so toast() only sees this test's.
        ShadowToast.reset();
    }

    private MeFragment openMeTab() {
        // setup() runs create, start and resume, so the tab's views exist.
        mMainCtl = Robolectric.buildActivity(MainActivity.class).setup();
        mMain = mMainCtl.get();
        mMain.findViewById(R.id.rb_tab_3).performClick();
        // Runs the fragment transaction posted by the tab click before the fragments are searched.
        idle();
        for (Fragment f : mMain.getSupportFragmentManager().getFragments()) {
            if (f instanceof MeFragment) {
                return (MeFragment) f;
            }
        }
        throw new AssertionError("no me tab");
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        // Runs every task queued on the main looper, including callbacks that background work
        // posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls for up to 10 seconds: each round checks the condition, drains the looper and sleeps 10
     * ms so worker threads can progress, then fails with "timed out" once the deadline passes.
     */
    private static void until(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(10);
        }
    }

    private static void toast(final String text) throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() {
                Toast t = ShadowToast.getLatestToast();
                // A toast with a custom view is read from its ToastText view; otherwise its plain
                // text is used.
                View custom = t == null || t.getView() == null ? null : t.getView().findViewById(R.id.ToastText);
                return text.equals(custom != null ? text(custom) : ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // getNextStartedActivity consumes the intent; the target is built from that same intent so
        // its extras reach it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private String serverGet(String path) throws Exception {
        // A direct request with the account token in Authorization, so the check reads the server
        // without going through the app.
        return new OkHttpClient().newCall(new Request.Builder().url(ApiRetrofit.BASE_URL + path)
                .header("Authorization", mUser.getAccess_token()).build()).execute().body().string();
    }

    private static void learned(String uid, int wordId) {
        ContentValues v = new ContentValues();
        v.put("user_id", uid);
        v.put("cat_id", 3);
        v.put("word_id", wordId);
        v.put("score", 1f);
        // The current time as update_time, so the record counts as learned today.
        v.put("update_time", String.valueOf(System.currentTimeMillis()));
        // Written through the provider, as the app's own learn records are.
        App.getInstance().getContentResolver().insert(ProviderContract.Learn.CONTENT_URI, v);
    }

    /** Job 1: nickname, and words learned today in the chart's last column and the total. */
    @Test
    public void tabShowsNameAndChart() {
        learned(mUser.getUid(), 1);
        learned(mUser.getUid(), 2);
        MeFragment me = openMeTab();
        View root = me.getView();
        assertEquals("学习者" + mUser.getPhone().substring(7), text(root.findViewById(R.id.tv_name)));
        // The two records inserted above are expected in the seven-day count.
        assertEquals("最近七天学习了2个单词", ((TextView) root.findViewById(R.id.tv_recent_num)).getText().toString());
    }

    /** Job 2: nickname through the dialog and "保存" (also shown back on the tab), the level screen, an avatar that does not decode, log out. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void accountSettings() throws Exception {
        MeFragment me = openMeTab();
        click(mMain, R.id.setting);
        // The main screen is paused and stopped as it would be under the settings screen;
        // restarting it later shows whether the tab refreshes.
        mMainCtl.pause().stop();
        AccountSettingActivity settings = next(mMain, AccountSettingActivity.class);
        click(settings, R.id.rl_name_layout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_message)).setText("新名字");
        click(dialog, R.id.dialog_positive_button);
        assertEquals("新名字", text(settings.findViewById(R.id.tv_name)));
        // The menu item sends the new name; the toast, the server login and the local database
        // each confirm it.
        shadowOf(settings).clickMenuItem(R.id.action_right);
        toast("昵称已修改");
        ApiService api = ApiRetrofit.getInstance().getApiService();
        assertEquals("新名字", api.login(mUser.getPhone(), "123456").execute().body().getData().getNickname());
        assertEquals("新名字", UserManager.getInstance().getUserInfoFromDb().getNickname());
        // Restart through resume, so the tab's resume path shows the new name.
        mMainCtl.restart().start().resume();
        idle();
        assertEquals("新名字", text(me.getView().findViewById(R.id.tv_name)));

        click(settings, R.id.rl_level_layout);
        assertEquals(LevelActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // a picked avatar that does not decode: the toast, and nothing is sent or shown
        click(settings, R.id.iv_head);
        // Peeked, not consumed, because receiveResult needs this same request intent.
        Intent pick = shadowOf(settings).peekNextStartedActivityForResult().intent;
        File bad = new File(settings.getCacheDir(), "bad.png");
        FileOutputStream out = new FileOutputStream(bad);
        out.write("not a picture".getBytes());
        out.close();
        java.util.ArrayList<String> picked = new java.util.ArrayList<>();
        picked.add(bad.getPath());
        // The picker's result is a "select_result" list holding the undecodable file.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        toast("获取图片失败!");

        click(settings, R.id.bt_logout);
        click(ShadowDialog.getLatestDialog(), R.id.dialog_negative_button);
        Intent login = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // CLEAR_TASK on the login intent drops the old task.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(settings.isFinishing());
        // The stored token is expected as an empty string, not as removed.
        assertEquals("", Settings.getString(settings, "prefs_user_token", null));
        assertNull(UserManager.getInstance().getUser().getAccess_token());
        // The signed-in user's row is expected to be gone from the provider.
        Cursor c = settings.getContentResolver().query(ProviderContract.User.CONTENT_URI, null, "user_id=?", new String[]{mUser.getUid()}, null);
        assertEquals(0, c.getCount());
        c.close();
    }

    /** Job 3: avatar -> storage permission -> the device's images -> the chosen one is uploaded and kept. */
    @Test
    public void changeAvatar() throws Exception {
        File dir = new File(Constant.SD_IMAGE, "DCIM");
        dir.mkdirs();
        File picture = new File(dir, "me.png");
        FileOutputStream out = new FileOutputStream(picture);
        // An 8x8 PNG gives a real, decodable image whose byte length is compared with the upload
        // later.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Set before the provider is built, because query() reads this static path.
        Media.sPath = picture.getAbsolutePath();
        // Registers Media under the authority "media", where the picker queries for images.
        Robolectric.buildContentProvider(Media.class).create("media");
        MeFragment me = openMeTab();
        click(mMain, R.id.iv_head);
        // The tab must ask for storage first; the grant and the result call below stand in for the
        // user accepting.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(mMain).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(mMain.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 0 in the results is PackageManager.PERMISSION_GRANTED.
        mMain.onRequestPermissionsResult(MeFragment.EXTERNAL_STORAGE_GET, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});

        Intent pick = shadowOf(mMain).peekNextStartedActivityForResult().intent;
        MultiImageSelectorActivity selector = next(mMain, MultiImageSelectorActivity.class);
        GridView grid = (GridView) selector.findViewById(R.id.grid);
        assertEquals(2, grid.getAdapter().getCount());      // the camera, then the one picture
        // Position 1, because position 0 is the camera item.
        grid.performItemClick(null, 1, 1);
        assertTrue(selector.isFinishing());
        // Hands the selector's result back to the main screen as the system would after it
        // finishes.
        shadowOf(mMain).receiveResult(pick, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        // The upload is done once the user's head URL points at the server.
        until(new Callable<Boolean>() {
            public Boolean call() {
                String head = UserManager.getInstance().getUser().getHead();
                return head != null && head.startsWith(ApiRetrofit.BASE_URL);
            }
        });
        String head = UserManager.getInstance().getUser().getHead();
        // The file served at the head URL must have as many bytes as the picture written above.
        assertEquals(picture.length(), new OkHttpClient().newCall(new Request.Builder().url(head).build()).execute().body().bytes().length);
        assertEquals(head, UserManager.getInstance().getUserInfoFromDb().getHead());
    }

    /** The device's images for the picker: one picture. */
    public static class Media extends ContentProvider {
        /**
         * Static so it can be set before Robolectric creates the provider instance.
         */
        static String sPath;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // addRow needs one value per projected column, so the picker is expected to ask for
            // three columns: path, name and a long.
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{sPath, new File(sPath).getName(), 1L});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Job 4: the "change test" row opens the subject choice, not as a first run. */
    @Test
    public void changeWordBook() {
        openMeTab();
        click(mMain, R.id.ll_change_test);
        Intent intent = shadowOf(mMain).getNextStartedActivity();
        assertEquals(SubjectChooseActivity.class.getName(), intent.getComponent().getClassName());
        // getBooleanExtra defaults to true here, so the assert also fails when the extra is
        // missing.
        assertFalse(intent.getBooleanExtra("first", true));
    }

    /** Job 5: feedback text sent with "提交"; nothing is sent while empty. */
    @Test
    public void feedback() throws Exception {
        openMeTab();
        click(mMain, R.id.ll_feedback);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // On this dialog the submit action sits on the negative button.
        assertEquals("提交", text(dialog.findViewById(R.id.dialog_negative_button)));
        ((EditText) dialog.findViewById(R.id.dialog_message)).setText("很好用");
        click(dialog, R.id.dialog_negative_button);
        assertFalse(dialog.isShowing());
        toast("反馈成功");
    }

    /** Job 6: the newer version shown, its dialog, the download with progress, and the signature check. */
    @Test
    public void versionUpdate() throws Exception {
        final MeFragment me = openMeTab();
        // The new-version mark appears only after the version check returns from the server.
        until(new Callable<Boolean>() {
            public Boolean call() {
                return me.getView().findViewById(R.id.iv_new_version).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("发现新版本 2", text(me.getView().findViewById(R.id.tv_new_version)));
        click(mMain, R.id.ll_version_update);
        until(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.dialog_positive_button) != null
                        && "去更新".equals(text(d.findViewById(R.id.dialog_positive_button)));
            }
        });
        click(ShadowDialog.getLatestDialog(), R.id.dialog_positive_button);
        Intent start = shadowOf(mMain).getNextStartedService();
        assertEquals(DownloadApkService.class.getName(), start.getComponent().getClassName());
        // The download URL must point at the test server.
        assertTrue(start.getStringExtra("apk_url").startsWith(ApiRetrofit.BASE_URL));

        // Runs the service with start id 1; the downloaded package fails its signature check, so a
        // toast is expected with no notification and no saved file.
        Robolectric.buildService(DownloadApkService.class, start).create().startCommand(0, 1);
        toast("安装包校验失败");
        final NotificationManager nm = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).size() == 0);
        assertFalse(new File(Constant.SD_DOWNLOAD, "dict.apk").exists());
        // the system restarts the sticky service after killing the app: no intent, nothing to download
        Robolectric.buildService(DownloadApkService.class).create().get().onStartCommand(null, 0, 2);
        assertTrue(shadowOf(nm).size() == 0);
    }

    /** Job 7: share the app (no app: the code's toast; installed: the stand-in's result) and the chart image. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void share() throws Exception {
        openMeTab();
        click(mMain, R.id.ll_share_friend);
        // the five items with their labels fit above 取消 in the dialog's 170dp (text measured as drawn)
        RecyclerView items = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rv_share_list);
        View label = items.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.tv_title);
        // The label's bottom, offset by its parent's top, must not pass the list's height, so the
        // fifth label is not clipped.
        assertTrue(((View) label.getParent()).getTop() + label.getBottom() <= items.getHeight());
        // Item 3 is tried while its target package is absent.
        clickShareItem(3);
        toast("找不到对应的app");
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Once the package is installed, the same item shares.
        shadowOf(mMain.getPackageManager()).installPackage(wechat);
        click(mMain, R.id.ll_share_friend);
        clickShareItem(3);
        toast("分享成功");

        // The earlier share toast is cleared so the next toast() waits for a new one.
        ShadowToast.reset();
        shadowOf(mMain.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(mMain, R.id.tv_share);
        // The share button must first write the chart image to a non-empty file.
        assertTrue(new File(Constant.SD_SHARE_IMAGE2).length() > 0);
        clickShareItem(0);
        toast("分享成功");
        // The second ShareSDK log line carries the share type.
        assertTrue(ShadowLog.getLogsForTag("ShareSDK").get(1).msg.contains("WechatMoments share type 2"));
    }

    private static void clickShareItem(int position) {
        RecyclerView list = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rv_share_list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** Job 8: the cache size shown, cleared, shown again. */
    @Test
    public void clearCache() throws Exception {
        FileOutputStream out = new FileOutputStream(new File(App.getInstance().getCacheDir(), "c"));
        // 2048 bytes is expected to show as "2.00KB".
        out.write(new byte[2048]);
        out.close();
        MeFragment me = openMeTab();
        assertEquals("2.00KB", text(me.getView().findViewById(R.id.tv_cache_size)));
        click(mMain, R.id.ll_clear_storage);
        // After clearing, the size is expected as "0K".
        assertEquals("0K", text(me.getView().findViewById(R.id.tv_cache_size)));
    }

    /** Job 9: about -> debug; clear the records (server and device), send the newest of many crash logs, tracing. */
    @Test
    public void aboutAndDebug() throws Exception {
        learned(mUser.getUid(), 1);
        ApiService api = ApiRetrofit.getInstance().getApiService();
        // A server record for word 1 in book 3, so the clear must remove it on both sides.
        api.sendRecord(3, 1, "[{\"word_id\":1,\"score\":\"1\"}]").execute();
        assertTrue(serverGet("word/record?catid=3&version=0").contains("\"word_id\":1"));
        openMeTab();
        click(mMain, R.id.ll_about_us);
        AboutActivity about = next(mMain, AboutActivity.class);
        // Eleven taps on the logo open the debug screen.
        for (int i = 0; i < 11; i++) {
            click(about, R.id.iv_logo);
        }
        DebugActivity debug = next(about, DebugActivity.class);

        // a token the server no longer takes: the failure is told, and nothing is deleted here
        String token = UserManager.getInstance().getUser().getAccess_token();
        // Only the in-memory token is changed, so the clear request is refused by the server.
        UserManager.getInstance().getUser().setAccess_token("expired");
        click(debug, R.id.ll_clear_data);
        toast("清理失败：请先登录");
        // Waits and drains the looper so any late local delete would have run before the count.
        Thread.sleep(200);
        idle();
        Cursor kept = App.getInstance().getContentResolver().query(ProviderContract.Learn.CONTENT_URI, new String[]{"count(*)"}, "cat_id=3", null, null);
        kept.moveToFirst();
        assertEquals(1, kept.getInt(0));
        kept.close();
        // The real token is put back so the second clear succeeds.
        UserManager.getInstance().getUser().setAccess_token(token);

        click(debug, R.id.ll_clear_data);
        toast("清理成功");
        until(new Callable<Boolean>() {
            public Boolean call() {
                Cursor c = App.getInstance().getContentResolver().query(ProviderContract.Learn.CONTENT_URI, new String[]{"count(*)"}, "cat_id=3", null, null);
                c.moveToFirst();
                int n = c.getInt(0);
                c.close();
                return n == 0;
            }
        });
        assertFalse(serverGet("word/record?catid=3&version=0").contains("\"word_id\":1"));

        File log = new File(Constant.LOG_DIR, "crash-1.txt");
        log.getParentFile().mkdirs();
        // i % 3 * 1000 spreads the 99 older logs over three seconds, so many share a timestamp;
        // crash-1 is written last with the current time and is the newest.
        for (int i = 2; i <= 100; i++) {                    // older logs, many written in the same second
            File older = new File(Constant.LOG_DIR, "crash-" + i + ".txt");
            new FileOutputStream(older).close();
            older.setLastModified(1700000000000L + i % 3 * 1000);
        }
        new FileOutputStream(log).close();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(debug.getPackageManager()).installPackage(wechat);
        click(debug, R.id.ll_send_error);
        clickShareItem(0);
        // The first ShareSDK log names crash-1, the newest file.
        assertTrue(ShadowLog.getLogsForTag("ShareSDK").get(0).msg.contains("file " + log.getAbsolutePath()));

        // The flag is static, so it is toggled twice and checked back at its start value for later
        // tests.
        boolean trace = Constant.TRACE;
        ((CheckBox) debug.findViewById(R.id.cb_trace)).performClick();
        assertEquals(!trace, Constant.TRACE);
        ((CheckBox) debug.findViewById(R.id.cb_trace)).performClick();
        assertEquals(trace, Constant.TRACE);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }
}
