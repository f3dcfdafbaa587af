/*
 * Robolectric tests of MainActivity's bottom tabs and back key, run against the TestSupport
 * backend. shownPage finds the visible fragment, and each click is followed by idling so that
 * fragment changes and started activities settle before the asserts. The tab test walks every
 * button and checks that the insurance tab sends a logged-out user to LoginActivity without
 * leaving the current page. It then logs in and checks that insurance opens.
 */
package com.rennovia.smallrichman;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.rennovia.smallrichman.ui.carInsurance.MainInsureFragement;
import com.rennovia.smallrichman.ui.discover.MainDiscoverFragment;
import com.rennovia.smallrichman.ui.index.MainHomeFragement;
import com.rennovia.smallrichman.ui.loan.MainLoanFragment;
import com.rennovia.smallrichman.ui.login.LoginActivity;
import com.rennovia.smallrichman.ui.mine.MainMineFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    @BeforeClass
    public static void startBackend() {
        TestSupport.backend();
    }

    /**
     * Returns the class of the first fragment that is added and not hidden, or null if there is
     * none.
     */
    private static Class<?> shownPage(MainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden()) return f.getClass();
        }
        return null;
    }

    /** The app starts on the home tab; each tab button shows its page; insurance asks a logged-out user to log in. */
    @Test
    public void eachTabButtonShowsItsPage() {
        MainActivity activity = TestSupport.launchMain();
        TestSupport.idle(300);
        assertEquals(MainHomeFragement.class, shownPage(activity));
        assertTrue(activity.findViewById(R.id.btn_main_main).isSelected());

        activity.findViewById(R.id.btn_main_load).performClick();
        TestSupport.idle(100);
        assertEquals(MainLoanFragment.class, shownPage(activity));
        assertTrue(activity.findViewById(R.id.btn_main_load).isSelected());
        assertFalse(activity.findViewById(R.id.btn_main_main).isSelected());

        activity.findViewById(R.id.btn_main_insure).performClick();
        TestSupport.idle(100);
        // Insurance while logged out starts the login screen instead of switching tabs; the loan
        // page and its selected button remain.
        assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted(activity).getComponent().getClassName());
        assertEquals(MainLoanFragment.class, shownPage(activity));
        assertTrue(activity.findViewById(R.id.btn_main_load).isSelected());

        activity.findViewById(R.id.btn_main_discover).performClick();
        TestSupport.idle(100);
        assertEquals(MainDiscoverFragment.class, shownPage(activity));

        activity.findViewById(R.id.btn_main_mine).performClick();
        TestSupport.idle(100);
        assertEquals(MainMineFragment.class, shownPage(activity));

        activity.findViewById(R.id.btn_main_main).performClick();
        TestSupport.idle(100);
        assertEquals(MainHomeFragement.class, shownPage(activity));

        // Logs in through the backend so that the second insurance tap switches pages.
        TestSupport.login("13800000001", "123456a");
        activity.findViewById(R.id.btn_main_insure).performClick();
        TestSupport.idle(100);
        assertEquals(MainInsureFragement.class, shownPage(activity));
        assertTrue(activity.findViewById(R.id.btn_main_insure).isSelected());
    }

    /** One back shows the exit hint rather than leaving. */
    @Test
    public void backOnceAsksForASecondBack() {
        MainActivity activity = TestSupport.launchMain();
        TestSupport.idle(100);
        // onKeyDown returning true means the first back is consumed; the activity keeps running
        // and shows the hint toast.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
