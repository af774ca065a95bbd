/*
 * Robolectric test of ScaleDownShowBehavior on a FloatingActionButton. It places a plain View as
 * the scrolling sibling and the button in a CoordinatorLayout, then replays the nested-scroll
 * callbacks by hand as a scrolling child would send them. A positive dy must leave the button
 * invisible at scale 0; a negative dy must bring it back visible at full scale and alpha.
 */
package net.synero.signin.behavior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * In a CoordinatorLayout, the FloatingActionButton hides on a downward nested scroll of its
 * sibling and shows again on an upward one.
 */
@RunWith(RobolectricTestRunner.class)
public class ScaleDownShowBehaviorTest {

    /** One nested scroll of list through the parent, as a scrolling child sends it. */
    private static void scroll(CoordinatorLayout parent, View list, int dy) {
        // The behaviour must accept the vertical axis here, or the later callbacks would not reach
        // it.
        assertTrue(parent.onStartNestedScroll(list, list, ViewCompat.SCROLL_AXIS_VERTICAL));
        parent.onNestedScrollAccepted(list, list, ViewCompat.SCROLL_AXIS_VERTICAL);
        parent.onNestedScroll(list, 0, dy, 0, 0);
        // Stop is sent, as a real scroll would, before time is advanced.
        parent.onStopNestedScroll(list);
        // One second of main-looper time lets the scale animation run to its end before the state
        // is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void verticalScrollHidesAndShowsButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CoordinatorLayout parent = new CoordinatorLayout(activity);
        View list = new View(activity);
        parent.addView(list);
        FloatingActionButton fab = new FloatingActionButton(activity);
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(40, 40);
        // The behaviour is set on the layout params before the button is added, so the parent
        // knows about it from the start.
        params.setBehavior(new ScaleDownShowBehavior(activity, null));
        parent.addView(fab, params);
        // Content set and looper idled so layout has run before any scroll arrives.
        activity.setContentView(parent);
        ShadowLooper.idleMainLooper();

        // Horizontal scrolls are rejected, so they can never hide the button.
        assertFalse(parent.onStartNestedScroll(list, list, ViewCompat.SCROLL_AXIS_HORIZONTAL));
        scroll(parent, list, 12);
        assertEquals(View.INVISIBLE, fab.getVisibility());
        assertEquals(0f, fab.getScaleX(), 0.01f);

        scroll(parent, list, -12);
        assertEquals(View.VISIBLE, fab.getVisibility());
        assertEquals(1f, fab.getScaleX(), 0.01f);
        assertEquals(1f, fab.getAlpha(), 0.01f);
    }
}
