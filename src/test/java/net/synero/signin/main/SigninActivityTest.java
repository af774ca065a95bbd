/*
 * Checks that SigninActivity keeps three tab fragments alive and switches between them by hiding
 * and showing rather than recreating them. It also checks that the two sign-in buttons on the main
 * fragment start SigninLocateActivity with opposite ISLOCALEADDR flags, and that the highlight
 * guide appears on the first launch only. Both helpers inspect live views: current() finds the
 * single visible fragment, and guide() scans the content root for a HighLightGuideView.
 */
package net.synero.signin.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.jaydenxiao.guider.HighLightGuideView;

import net.synero.shzh.signin.R;
import net.synero.signin.main.cache.CacheFragment;
import net.synero.signin.main.record.RecordFragment;
import net.synero.signin.main.signin.SigninLocateActivity;
import net.synero.signin.main.signin.SigninMainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The three tabs of SigninActivity, the two sign-in buttons and the one-time guide. */
@RunWith(RobolectricTestRunner.class)
public class SigninActivityTest {

    @Test
    public void tabsSwitchByHideShowAndButtonsOpenLocateScreen() {
        // setup() runs the activity through create, start and resume, so the guide and the first
        // fragment are already attached when the assertions below run.
        ActivityController<SigninActivity> controller = Robolectric.buildActivity(SigninActivity.class).setup();
        SigninActivity activity = controller.get();
        assertNotNull(guide(activity));
        Fragment main = current(activity);
        assertTrue(main instanceof SigninMainFragment);

        activity.findViewById(R.id.rb_record).performClick();
        // Idling the main looper lets the tab's fragment transaction run before current() reads
        // the fragment list.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current(activity) instanceof RecordFragment);
        activity.findViewById(R.id.rb_storage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment cache = current(activity);
        assertTrue(cache instanceof CacheFragment);
        activity.findViewById(R.id.rb_registration).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Seeing the very same instance again, with three fragments still registered, shows that
        // switching back reuses the hidden fragment instead of replacing it.
        assertSame(main, current(activity));
        assertTrue(cache.isHidden());
        assertEquals(3, activity.getSupportFragmentManager().getFragments().size());

        // The titles are index-aligned with the buttons: k = 0 is the site button and expects
        // 现场签到, k = 1 is the off-site button.
        String[] titles = {"现场签到", "外勤签到"};
        int[] buttons = {R.id.btnSite, R.id.btnOffSite};
        for (int k = 0; k < 2; k++) {
            main.getView().findViewById(buttons[k]).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(SigninLocateActivity.class.getName(), started.getComponent().getClassName());
            // The default passed is the opposite of the expected value, so a missing extra fails.
            // For k = 0 the default is false and true is expected; for k = 1 the default is true
            // and false is expected.
            assertEquals(k == 0, started.getBooleanExtra("ISLOCALEADDR", k != 0));
            SigninLocateActivity locate = Robolectric.buildActivity(SigninLocateActivity.class, started).setup().get();
            assertEquals(titles[k], ((Toolbar) locate.findViewById(R.id.toolbar)).getTitle().toString());
        }

        // A second launch in the same test must not add the guide again.
        SigninActivity second = Robolectric.buildActivity(SigninActivity.class).setup().get();
        assertNull(guide(second));
        controller.pause().stop().destroy();
    }

    /**
     * Fails through assertNull if more than one fragment is visible, and throws on shown.getView()
     * if none is visible, so it returns only when exactly one visible fragment has a view.
     */
    private static Fragment current(SigninActivity activity) {
        Fragment shown = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                assertNull(shown);
                shown = f;
            }
        }
        assertFalse(shown.getView() == null);
        return shown;
    }

    /**
     * Looks only at direct children of android.R.id.content, which is where the guide is expected
     * to be attached; it returns null when none is found.
     */
    private static View guide(SigninActivity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        for (int k = 0; k < content.getChildCount(); k++) {
            if (content.getChildAt(k) instanceof HighLightGuideView) {
                return content.getChildAt(k);
            }
        }
        return null;
    }
}
