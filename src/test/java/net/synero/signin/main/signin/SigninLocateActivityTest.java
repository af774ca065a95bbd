/*
 * Drives SigninLocateActivity under Robolectric through its location-permission dialogs, a located
 * sign-in and the hand-off to UploadActivity. The static helpers do the shared work. locate grants
 * the coarse permission, seeds a last-known network fix and geocoder results, then starts the
 * LocationService that the activity asked for. It keeps that service in the static service field
 * so a later step can check that the service stopped itself. click, menu and row idle the main
 * looper after acting, so posted work settles before assertions, and find searches a view tree for
 * a TextView by its exact text.
 */
package net.synero.signin.main.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceLookup;
import com.amap.api.services.core.PoiItem;

import net.synero.shzh.signin.R;
import net.synero.signin.main.person.PersonActivity;
import net.synero.signin.main.upload.UploadActivity;
import net.synero.signin.service.LocationService;
import net.synero.signin.util.ParamStore;
import net.synero.support.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

/** SigninLocateActivity's permission branches, located sign-in, person chooser and stop. */
@RunWith(RobolectricTestRunner.class)
public class SigninLocateActivityTest {
    /**
     * The one permission whose rationale flag and grant the tests toggle.
     */
    static final String COARSE = Manifest.permission.ACCESS_COARSE_LOCATION;

    @Test
    public void permissionRationaleDenyAndDenyForGood() {
        Application app = RuntimeEnvironment.getApplication();
        // With the rationale flag set, setup shows an explanation dialog instead of requesting at
        // once, which is why no request is recorded until that dialog's OK button is clicked.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(COARSE, true);
        SigninLocateActivity activity = Robolectric.buildActivity(SigninLocateActivity.class).setup().get();
        assertTrue(shadowOf(activity).getLastRequestedPermission() == null);
        click(ShadowDialog.getLatestDialog(), activity.getString(R.string.signin_common_ok));
        // The activity requests with code 12, and the onRequestPermissionsResult calls below reuse
        // it so the activity treats them as answers to this request.
        assertEquals(12, shadowOf(activity).getLastRequestedPermission().requestCode);

        int[] denied = {PackageManager.PERMISSION_DENIED};
        // A denial while the rationale flag is still true is a plain denial: only a toast, and no
        // LocationService intent is started.
        activity.onRequestPermissionsResult(12, new String[]{COARSE}, denied);
        assertEquals(activity.getString(R.string.signin_common_perm_deny), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(activity).getNextStartedService() == null);

        // Clearing the flag before the second denial makes it a permanent refusal, which the
        // activity answers with a dialog; the activity only starts finishing once that dialog's OK
        // is clicked.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(COARSE, false);
        activity.onRequestPermissionsResult(12, new String[]{COARSE}, denied);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(find(exit.getWindow().getDecorView(), activity.getString(R.string.signin_common_location_perm_deny_tips)) != null);
        assertFalse(activity.isFinishing());
        click(exit, activity.getString(R.string.signin_common_ok));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fixShownPersonChosenSigninOpensUploadAndStopsService() throws Exception {
        SigninLocateActivity activity = Robolectric.buildActivity(SigninLocateActivity.class).setup().get();
        // Signing in before any fix has arrived shows the no-location dialog rather than starting
        // an upload.
        click(activity, R.id.tvSignin);
        assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.signin_no_loc_info)) != null);
        // A MSG_SIGNIN_POSITION_UPDATE event carrying a PoiItem sets the place; the looper must
        // run before tvAddr shows it, and the shown name is the title with its leading bracketed
        // tag dropped.
        ParamStore chosen = new ParamStore("MSG_SIGNIN_POSITION_UPDATE");
        chosen.put("POIITEM", new PoiItem("p1", new LatLonPoint(26.079, 119.2975), "[位置]三坊七巷", "南后街"));
        ParamStore.postEvent(chosen);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("三坊七巷", ((TextView) activity.findViewById(R.id.tvAddr)).getText().toString());

        // A fresh activity is built from the same intent with ISLOCALEADDR false; its address is
        // the first geocoder entry for the seeded fix, and the map camera is centred on that fix.
        activity = locate(activity.getIntent().putExtra("ISLOCALEADDR", false));
        assertEquals("鼓楼大厦", ((TextView) activity.findViewById(R.id.tvAddr)).getText().toString());
        assertNear(new LatLng(26.0745, 119.2965), target(activity));

        // tvChoice opens PersonActivity for a result; the returned PERSONDATA JSON supplies the
        // helper shown in etHelper.
        click(activity, R.id.tvChoice);
        Intent choose = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PersonActivity.class.getName(), choose.getComponent().getClassName());
        shadowOf(activity).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("PERSONDATA",
                "{\"id\":7,\"subject\":\"张三\",\"project\":{\"name\":\"福州#350121\"}}"));
        assertEquals("张三", ((TextView) activity.findViewById(R.id.etHelper)).getText().toString());

        // The upload intent carries the fix as strings, the first geocoder entry's line and name,
        // the chosen person's subject and id, and the area code taken after the '#' in the project
        // name: "福州#350121" gives "350121". The service has stopped itself by then.
        click(activity, R.id.tvSignin);
        Intent upload = shadowOf(activity).getNextStartedActivity();
        assertEquals(UploadActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals("26.0745", upload.getStringExtra("lttd"));
        assertEquals("119.2965", upload.getStringExtra("lgtd"));
        assertEquals("福建省福州市鼓楼区五四路1号", upload.getStringExtra("addr"));
        assertEquals("鼓楼大厦", upload.getStringExtra("poidName"));
        assertFalse(upload.getBooleanExtra("type", true));
        // Only the shape is checked, a four-digit year then two-digit month, day, hour and minute,
        // because the value comes from the current clock.
        assertTrue(upload.getStringExtra("UPLOAD_TIME").matches("\\d{4}年\\d\\d月\\d\\d日 \\d\\d:\\d\\d"));
        assertEquals("张三", upload.getStringExtra("tname"));
        assertEquals(7, upload.getIntExtra("tuid", -1));
        assertEquals("350121", upload.getStringExtra("UPLOAD_AREACODE"));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /**
     * Set by locate to the latest LocationService, so a test can assert on it after the activity
     * has acted; being static, it is shared by every test in the class.
     */
    static LocationService service;

    /** A SigninLocateActivity with location permission whose LocationService has delivered a fix. */
    static SigninLocateActivity locate(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granting the permission up front makes setup skip the rationale path and start
        // LocationService directly.
        shadowOf(app).grantPermissions(COARSE);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(26.0745);
        fix.setLongitude(119.2965);
        // Seeding the last-known network location and the geocoder's answers gives the fix and its
        // place names fixed values that the assertions can name.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        shadowOf(PlaceLookup.geocoder(app)).setFromLocation(Arrays.asList(
                place("鼓楼大厦", "福建省福州市鼓楼区五四路1号", 26.0745, 119.2965),
                place("三坊七巷", "福建省福州市鼓楼区南后街", 26.0790, 119.2975)));
        final SigninLocateActivity activity = Robolectric.buildActivity(SigninLocateActivity.class, intent).setup().get();
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run a started service on its own, so the service is built from the
        // captured intent and its start command is run by hand with flags 0 and start id 1.
        service = Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1).get();
        // tvAddr shows "-" until a fix has been handled, so waiting for any other text means the
        // fix has reached the activity.
        LocalServer.waitFor(() -> !"-".equals(((TextView) activity.findViewById(R.id.tvAddr)).getText().toString()));
        return activity;
    }

    static Address place(String name, String line, double lat, double lng) {
        Address address = new Address(Locale.CHINA);
        address.setFeatureName(name);
        address.setAddressLine(0, line);
        address.setLatitude(lat);
        address.setLongitude(lng);
        return address;
    }

    static AMap map(FragmentActivity activity) {
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /**
     * The camera centre is the midpoint of the visible region's corners; for example, latitudes
     * 26.07 and 26.079 give 26.0745. Idling first applies any camera move still posted to the main
     * looper.
     */
    static LatLng target(FragmentActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        LatLngBounds b = map(activity).getProjection().getVisibleRegion().latLngBounds;
        return new LatLng((b.southwest.latitude + b.northeast.latitude) / 2, (b.southwest.longitude + b.northeast.longitude) / 2);
    }

    /**
     * A 1e-4 degree tolerance on each axis, because a midpoint taken from the projected region
     * need not equal the requested centre exactly.
     */
    static void assertNear(LatLng expected, LatLng actual) {
        assertEquals(expected.latitude, actual.latitude, 1e-4);
        assertEquals(expected.longitude, actual.longitude, 1e-4);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Dialog dialog, String text) {
        find(dialog.getWindow().getDecorView(), text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void menu(Activity activity, int id) {
        // Idles before as well as after, so the toolbar menu exists before the item is triggered.
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row at position, after the list has been laid out. */
    public static View row(RecyclerView list, int position) {
        // Advancing 50 ms of looper time, rather than only running pending tasks, lets the
        // RecyclerView's layout pass run so the view holder at position exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * A depth-first search in pre-order: the first TextView, or subclass such as a Button, whose
     * whole text equals text wins. The loop condition skips views that are not ViewGroups, and the
     * method returns null when nothing matches.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int k = 0; view instanceof ViewGroup && k < ((ViewGroup) view).getChildCount(); k++) {
            View found = find(((ViewGroup) view).getChildAt(k), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
