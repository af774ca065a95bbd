/*
 * Checks under Robolectric that ActionSheetView and BottomDialog each open on a freshly built
 * activity when no content view was set, by calling show and asserting isShowing for each.
 */
package net.synero.signin.widget.dialog;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The action sheet and the bottom dialog, which no screen opens yet. */
@RunWith(RobolectricTestRunner.class)
public class BottomDialogsTest {

    /** Both show with an empty content area when no content view was given. */
    @Test
    public void sheetsShowWithoutContent() {
        // setup() takes the activity through create, start and resume, so both dialogs are built
        // on a live activity context they can show in.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActionSheetView sheet = new ActionSheetView(activity);
        sheet.show();
        assertTrue(sheet.isShowing());
        BottomDialog dialog = new BottomDialog(activity);
        dialog.show();
        assertTrue(dialog.isShowing());
    }
}
