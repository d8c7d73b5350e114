/*
 * Drives SplashActivity through its routes under Robolectric: the guide on a first run, then
 * login, subject choice and the main screen as the stored user changes between launches. Each
 * launch idles the looper for a second so the splash can route and finish. The test then reads the
 * intent it started.
 */
package com.weltero.dict;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.weltero.dict.activity.LoginActivity;
import com.weltero.dict.activity.MainActivity;
import com.weltero.dict.activity.SplashActivity;
import com.weltero.dict.activity.SubjectChooseActivity;
import com.weltero.dict.common.Settings;
import com.weltero.dict.fragment.GuideFragment;
import com.weltero.dict.manager.UserManager;
import com.weltero.dict.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: splash, then the guide on a first run, else login, the subject choice or the main
 * screen after the stored user.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashRoutes() {
        TestServer.start();
        // the user cached by an earlier test class in this JVM goes: this test's preferences hold none
        UserManager.getInstance().getUserInfoFromDb();
        // This first launch, with the test's fresh preferences, counts as a first run, so the
        // guide is shown.
        SplashActivity splash = launchSplash();
        Fragment guide = splash.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(guide instanceof GuideFragment);
        View buttons = guide.getView().findViewById(R.id.ll_button_layout);
        ViewPager pager = (ViewPager) guide.getView().findViewById(R.id.view_pager);
        // There are three guide pages, and the login buttons stay hidden until the last one.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, buttons.getVisibility());
        pager.setCurrentItem(2, false);
        // idle(0) runs tasks already posted, such as the page change handling, without advancing
        // the clock.
        idle(0);
        assertEquals(View.VISIBLE, buttons.getVisibility());
        guide.getView().findViewById(R.id.btn_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Leaving the guide clears the first-run flag, so later launches skip it.
        assertFalse(Settings.getBoolean(splash, "prefs_first_run", true));

        // No user is stored yet, so the splash goes to login.
        assertEquals(LoginActivity.class.getName(), next(launchSplash()).getComponent().getClassName());

        User user = new User();
        user.setUid("10001");
        user.setAccess_token("token");
        // A stored user with catid -1 is routed to the subject choice.
        user.setCatid(-1);
        UserManager.saveUserData(user);
        assertEquals(SubjectChooseActivity.class.getName(), next(launchSplash()).getComponent().getClassName());

        user.setCatid(3);
        UserManager.saveUserData(user);
        // With catid 3 the splash goes to the main screen, which is then built from that same
        // intent.
        Intent main = next(launchSplash());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        idle(0);
        // Both counts are 3: the pages of the main pager and the tabs of the tab group.
        assertEquals(3, ((ViewPager) home.findViewById(R.id.vp_main)).getAdapter().getCount());
        assertEquals(3, ((RadioGroup) home.findViewById(R.id.rg_tab_group)).getChildCount());
    }

    private static SplashActivity launchSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // One second of looper time lets the splash's delayed routing run.
        idle(1000);
        return splash;
    }

    private static Intent next(SplashActivity splash) {
        // Each route finishes the splash, and the intent it started shows which route was taken.
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
