/*
 * Covers the two address-adjust screens opened from SigninLocateActivity. The tests wait for the
 * nearby-place list to load, pick a row, check where the map camera or marker moved, and confirm.
 * They then check that the address shown on the locate screen that was built first has changed.
 * The last test uses a LocalServer answering the area list to check the no-result and no-selection
 * toasts and the area-choice dialog. Most helpers are shared statics from
 * SigninLocateActivityTest.
 */
package net.synero.signin.main.signin;

import static net.synero.signin.main.signin.SigninLocateActivityTest.assertNear;
import static net.synero.signin.main.signin.SigninLocateActivityTest.click;
import static net.synero.signin.main.signin.SigninLocateActivityTest.map;
import static net.synero.signin.main.signin.SigninLocateActivityTest.menu;
import static net.synero.signin.main.signin.SigninLocateActivityTest.row;
import static net.synero.signin.main.signin.SigninLocateActivityTest.target;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;

import net.synero.shzh.signin.R;
import net.synero.signin.widget.dialog.addrchoice.AddrChoiceDialog;
import net.synero.support.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** OffSiteAddrAdjustActivity and LocaleAddrAdjustActivity: nearby places, pick, confirm. */
@RunWith(RobolectricTestRunner.class)
public class AddrAdjustActivityTest {

    @Test
    public void offSiteListsLocatedPlaceFirstAndConfirmUpdatesSignin() throws Exception {
        SigninLocateActivity locate = SigninLocateActivityTest.locate(new Intent());
        // tvChange opens the off-site adjust screen; its intent is captured and used to build that
        // activity.
        click(locate, R.id.tvChange);
        Intent intent = shadowOf(locate).getNextStartedActivity();
        OffSiteAddrAdjustActivity activity = Robolectric.buildActivity(OffSiteAddrAdjustActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recPoi);
        LocalServer.waitFor(() -> list.getAdapter().getItemCount() == 3);
        // Row 0 is the located place itself, marked with the [位置] prefix, followed by the nearby
        // places.
        assertEquals("[位置]鼓楼大厦", title(list, 0));
        assertEquals("三坊七巷", title(list, 2));
        row(list, 2).performClick();
        // Tapping a place moves the camera target to that place's coordinates.
        assertNear(new LatLng(26.0790, 119.2975), target(activity));
        menu(activity, R.id.item_confirm);
        assertTrue(activity.isFinishing());
        // Confirming finishes the adjust screen and updates the address shown on the locate
        // activity built earlier.
        assertEquals("三坊七巷", ((TextView) locate.findViewById(R.id.tvAddr)).getText().toString());
    }

    @Test
    public void localeListsPlacesTapMarksAndConfirmUpdatesSignin() throws Exception {
        SigninLocateActivity locate = SigninLocateActivityTest.locate(new Intent());
        // LTTD and LGTD give the point the locale screen searches around.
        Intent intent = new Intent().putExtra("LTTD", 26.0745).putExtra("LGTD", 119.2965);
        LocaleAddrAdjustActivity activity = Robolectric.buildActivity(LocaleAddrAdjustActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recPoi);
        LocalServer.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("三坊七巷", title(list, 1));
        row(list, 1).performClick();
        target(activity);
        // After the tap there is exactly one marker, placed on the chosen place, not one extra
        // marker per tap.
        assertEquals(1, map(activity).getMapScreenMarkers().size());
        assertNear(new LatLng(26.0790, 119.2975), map(activity).getMapScreenMarkers().get(0).getPosition());
        menu(activity, R.id.item_confirm);
        assertEquals("三坊七巷", ((TextView) locate.findViewById(R.id.tvAddr)).getText().toString());
    }

    @Test
    public void emptyListToastsAndAreaChoiceMovesMap() throws Exception {
        LocalServer server = new LocalServer().answer("basic/areas?id=350100", "{\"data\":["
                + "{\"id\":\"350100\",\"name\":\"福州市\",\"lat\":26.08,\"lng\":119.30},"
                + "{\"id\":\"350121\",\"name\":\"闽侯县\",\"lat\":26.15,\"lng\":119.13},"
                + "{\"id\":\"350200\",\"name\":\"厦门市\",\"lat\":24.48,\"lng\":118.09},"
                + "{\"id\":\"350122\",\"name\":\"连江县\",\"lat\":26.20,\"lng\":119.54}]}").start();
        try {
            Intent intent = new Intent().putExtra("LTTD", 26.0).putExtra("LGTD", 119.0);
            OffSiteAddrAdjustActivity activity = Robolectric.buildActivity(OffSiteAddrAdjustActivity.class, intent).setup().get();
            // With no places near 26.0, 119.0, the screen shows the no-result toast.
            LocalServer.waitFor(() -> activity.getString(R.string.signin_no_result).equals(ShadowToast.getTextOfLatestToast()));
            menu(activity, R.id.item_confirm);
            assertEquals(activity.getString(R.string.signin_no_poiitem), ShadowToast.getTextOfLatestToast());
            // Confirming with nothing to choose shows a toast and leaves the screen open.
            assertFalse(activity.isFinishing());

            menu(activity, R.id.item_search);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof AddrChoiceDialog);
            RecyclerView areas = (RecyclerView) dialog.findViewById(R.id.recAddr);
            LocalServer.waitFor(() -> areas.getAdapter().getItemCount() == 3);
            // The server answers four areas but three rows are expected; row 0 is the queried
            // city, labelled with a 全市 suffix.
            assertEquals("福州市全市", ((TextView) row(areas, 0).findViewById(R.id.tvAddr)).getText().toString());
            row(areas, 0).performClick();
            assertFalse(dialog.isShowing());
            CoordinateConverter converter = new CoordinateConverter(RuntimeEnvironment.getApplication());
            // The area's coordinates are treated as GPS, so the expected camera target is the
            // converted point, not the raw 26.08, 119.30.
            assertNear(converter.from(CoordinateConverter.CoordType.GPS).coord(new LatLng(26.08, 119.30)).convert(), target(activity));
        } finally {
            server.stop();
        }
    }

    /**
     * Reads the place name shown in a row of the POI list.
     */
    private static String title(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tvPoiName)).getText().toString();
    }
}
