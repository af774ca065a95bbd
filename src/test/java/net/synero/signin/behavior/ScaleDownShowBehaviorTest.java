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

/** J24: the FloatingActionButton hides on a downward nested scroll and shows on an upward one. */
@RunWith(RobolectricTestRunner.class)
public class ScaleDownShowBehaviorTest {

    @Test
    public void verticalScrollHidesAndShowsButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CoordinatorLayout parent = new CoordinatorLayout(activity);
        FloatingActionButton fab = new FloatingActionButton(activity);
        parent.addView(fab);
        activity.setContentView(parent);
        View list = new View(activity);
        ScaleDownShowBehavior behavior = new ScaleDownShowBehavior(activity, null);

        assertFalse(behavior.onStartNestedScroll(parent, fab, list, list, ViewCompat.SCROLL_AXIS_HORIZONTAL));
        assertTrue(behavior.onStartNestedScroll(parent, fab, list, list, ViewCompat.SCROLL_AXIS_VERTICAL));
        behavior.onNestedScroll(parent, fab, list, 0, 12, 0, 0);
        assertEquals(View.VISIBLE, fab.getVisibility());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, fab.getVisibility());
        assertEquals(0f, fab.getScaleX(), 0.01f);

        behavior.onNestedScroll(parent, fab, list, 0, 0, 0, -12);
        assertEquals(View.VISIBLE, fab.getVisibility());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1f, fab.getScaleX(), 0.01f);
        assertEquals(1f, fab.getAlpha(), 0.01f);
    }
}
