/*
 * Opens ShowImageActivity on a three-image list at POSITION 1 and checks that the pager and its
 * indicator stay in step. The indicator is one-based: page index 1 of 3 shows "2/3". Each
 * setCurrentItem updates it at once, without idling the looper.
 */
package net.synero.signin.showimage;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import net.synero.shzh.signin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The pager starts at POSITION and its "n/total" indicator follows the page. */
@RunWith(RobolectricTestRunner.class)
public class ShowImageActivityTest {

    @Test
    public void indicatorShowsPositionOfTotalAndFollowsPages() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowImageActivity.class)
                .putStringArrayListExtra("FILELIST", new ArrayList<>(Arrays.asList("/x/a.jpg", "/x/b.jpg", "/x/c.jpg")))
                .putExtra("POSITION", 1);
        ShowImageActivity activity = Robolectric.buildActivity(ShowImageActivity.class, intent).setup().get();
        TextView indicator = (TextView) activity.findViewById(R.id.tvIndicator);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        assertEquals("2/3", indicator.getText().toString());
        assertEquals(1, pager.getCurrentItem());
        // Moving to the last page and then back to the first covers both directions and both ends.
        pager.setCurrentItem(2);
        assertEquals("3/3", indicator.getText().toString());
        pager.setCurrentItem(0);
        assertEquals("1/3", indicator.getText().toString());
    }
}
