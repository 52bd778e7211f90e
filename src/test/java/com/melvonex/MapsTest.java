/*
 * Tests the map screens and push notifications under Robolectric. Before each test, location
 * permissions are granted and both GPS and network providers are enabled on the shadow
 * LocationManager kept in a field; single tests then change it, either giving it a last known fix
 * or turning GPS off. Map checks go through map(), which waits until a screen's OfferDetailsMap
 * child holds enough markers. markers() and at() turn marker positions into "lat lng" strings
 * compared with ARBOR. The push tests broadcast a GCM RECEIVE intent, take the service start it
 * produces, run GcmIntentService on that intent directly and read the shadow NotificationManager.
 */
package com.melvonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.melvonex.beans.offer.Offer;
import com.melvonex.beans.partners.Partner;
import com.melvonex.gcm.GcmIntentService;
import com.melvonex.views.fragments.home.HomeView;
import com.melvonex.views.fragments.nearbyoffers.NearbyOffersView;
import com.melvonex.views.fragments.offerdetails.OfferDetailsMap;
import com.melvonex.views.fragments.offerdetails.OfferDetailsView;
import com.melvonex.views.fragments.partners.PartnerDetailsView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

public class MapsTest extends AppTest {

    /** Arbor Bistro's (partner 101) two locations. */
    private static final List<String> ARBOR = List.of("47.0245 28.8322", "46.9875 28.8571");

    /**
     * Replaced before every test; tests change providers or the last known fix through it before
     * startApp so the app sees the change from its first request.
     */
    private ShadowLocationManager location;

    @Before
    public void locationOn() {
        // By default every test has full location access and both providers on; the provider-off
        // test turns GPS off on top of this.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /**
     * Uses double's string form, so 47.0245 and 28.8322 give "47.0245 28.8322", which matches an
     * ARBOR entry exactly.
     */
    private static String at(LatLng p) {
        return p.latitude + " " + p.longitude;
    }

    /**
     * Keeps the order of map.getMarkers(), so comparing with ARBOR checks marker order as well as
     * positions.
     */
    private static List<String> markers(GoogleMap map) {
        List<String> at = new ArrayList<>();
        for (Marker m : map.getMarkers()) {
            at.add(at(m.getPosition()));
        }
        return at;
    }

    /** The map of a details or nearby screen, once it has at least the given number of markers. */
    private static GoogleMap map(Fragment screen, int markers) {
        // Returns null, so waiting continues, while the placeholder fragment is missing, its map
        // is not ready or it has too few markers. Having more markers than asked still passes. The
        // cast expects an OfferDetailsMap in the placeholder on both details and nearby screens.
        return waitFor(() -> {
            Fragment f = screen.getChildFragmentManager().findFragmentById(R.id.googleMapPlaceholder);
            GoogleMap map = f == null ? null : ((OfferDetailsMap) f).getMap();
            return map != null && map.getMarkers().size() >= markers ? map : null;
        });
    }

    /** Opens deal 214 (Arbor Bistro's) from the home screen's list of new deals. */
    private OfferDetailsView openArborDeal(MainActivity main) {
        ListView list = find(screen(main, HomeView.class), R.id.newOffersLst);
        // Rescans the adapter on each try and skips rows that are not Offers; returns null until
        // deal 214 has loaded into the list.
        int pos = waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object o = list.getAdapter().getItem(i);
                if (o instanceof Offer && ((Offer) o).getNid() == 214) {
                    return i;
                }
            }
            return null;
        });
        clickRow(list, pos);
        return screen(main, OfferDetailsView.class);
    }

    private NearbyOffersView tapMapIcon(MainActivity main) {
        // The map icon is found in the action bar's custom view, not in the screen's own layout.
        main.getActionBar().getCustomView().findViewById(R.id.appNavIcon).performClick();
        return screen(main, NearbyOffersView.class);
    }

    @Test
    public void dealAndPartnerDetailsMarkThePartnersLocations() {
        // The deal's map must show both locations in ARBOR order, with the camera on the second
        // one. After a full pause, stop, restart and resume, map() is called again to fetch the
        // map as it is now.
        MainActivity main = startApp();
        OfferDetailsView deal = openArborDeal(main);
        GoogleMap map = map(deal, 2);
        assertEquals(ARBOR, markers(map));
        assertEquals(ARBOR.get(1), at(map.getCameraTarget()));
        // the app left and come back to, the deal still shows its map
        mainController.pause().stop().restart().resume();
        assertEquals(ARBOR, markers(map(deal, 2)));

        // partner details: drawer's Partners switch, the "all" category, Arbor Bistro
        ListView partners = partners(main, 0);
        // Same search as for the deal, here matching a Partner by uid 101 in the list of the "all"
        // category.
        int arbor = waitFor(() -> {
            for (int i = 0; i < partners.getAdapter().getCount(); i++) {
                Object o = partners.getAdapter().getItem(i);
                if (o instanceof Partner && ((Partner) o).getUid() == 101) {
                    return i;
                }
            }
            return null;
        });
        clickRow(partners, arbor);
        // The partner screen is checked the same way: two markers, and the camera on the second
        // location.
        map = map(screen(main, PartnerDetailsView.class), 2);
        assertEquals(ARBOR, markers(map));
        assertEquals(ARBOR.get(1), at(map.getCameraTarget()));
    }

    @Test
    public void tappingTheDealsMapOpensNearbyWithThePartnersLocations() {
        MainActivity main = startApp();
        GoogleMap dealMap = map(openArborDeal(main), 2);
        // The tapped point is neither ARBOR location; the nearby screen should still show the
        // partner's locations but center on the first one, unlike the details screens.
        dealMap.getOnMapClickListener().onMapClick(new LatLng(47.0, 28.8));

        GoogleMap map = map(screen(main, NearbyOffersView.class), 2);
        assertEquals(ARBOR, markers(map));
        assertEquals(ARBOR.get(0), at(map.getCameraTarget()));
    }

    @Test
    public void mapIconShowsNearbyDealsAndTheirInfoWindowsOpenThem() {
        // The fix is stamped with the current time and set before startApp; the camera is then
        // expected at exactly this point, "47.01 28.86".
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(47.01);
        here.setLongitude(28.86);
        here.setTime(System.currentTimeMillis());
        location.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        MainActivity main = startApp();
        // 101 and 106 have 2 locations and 2 deals, 103 1 and 3, 102, 104, 105 1 and 2
        GoogleMap map = map(tapMapIcon(main), 17);
        // From the breakdown above: 2×2 + 2×2 + 1×3 + 3×(1×2) = 17 markers, one for each location
        // of each deal.
        assertEquals(17, map.getMarkers().size());
        assertEquals("47.01 28.86", at(map.getCameraTarget()));
        String off = main.getString(R.string.loc_serv_notactive_msg);
        // Every dialog shown so far is checked, not just the latest, so a location-off alert at
        // any point would fail the test.
        assertTrue(ShadowAlertDialog.getShownDialogs().stream().noneMatch(d -> d instanceof AlertDialog
                && off.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))));

        List<String> brunch = new ArrayList<>();
        Marker pick = null;
        // Only the brunch deal's two markers match this title, and they must sit at the ARBOR
        // positions in order; pick ends as the last of them.
        for (Marker m : map.getMarkers()) {
            if ("Brunch de duminică".equals(m.getTitle())) {
                brunch.add(at(m.getPosition()));
                pick = m;
            }
        }
        assertEquals(ARBOR, brunch);

        // Clicking that marker's info window must open the deal's details; the title is loaded
        // asynchronously, so the test waits for it.
        map.getOnInfoWindowClickListener().onInfoWindowClick(pick);
        OfferDetailsView deal = screen(main, OfferDetailsView.class);
        TextView title = find(deal, R.id.offerItemTitle);
        waitFor(() -> "Brunch de duminică".equals(title.getText().toString()));
    }

    @Test
    public void nearbyOffersTheLocationSettingsWhenALocationProviderIsOff() {
        // Turning off only GPS while network stays on is enough to bring up the location-off
        // alert.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity main = startApp();
        tapMapIcon(main);

        AlertDialog dialog = alert(main.getString(R.string.loc_serv_notactive_msg));
        // with no known location the camera stays, and the nearby deals still come
        GoogleMap map = map(screen(main, NearbyOffersView.class), 17);
        assertNull(map.getCameraTarget());
        // The settings activity is started asynchronously, so its intent is awaited before its
        // action is checked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent settings = waitFor(() -> shadowOf(main).getNextStartedActivity());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
    }

    /** Sends a GCM message as the system does and returns the service start the receiver asks for. */
    private static Intent push(Intent message) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        // Fails unless the receiver's first service start targets GcmIntentService.
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        return started;
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void aPushMessagePostsANotificationWithItsText() {
        Intent started = push(new Intent().putExtra("alert", "Reduceri noi la Arbor Bistro"));
        // the service's own work loop sleeps 5 x 5 s before it posts
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();

        // The notification is read by NOTIFICATION_ID, so the second message posts under the same
        // id and is read again after its own run.
        Notification n = shadowOf(notifications()).getNotification(GcmIntentService.NOTIFICATION_ID);
        assertEquals("Reduceri noi la Arbor Bistro", shadowOf(n).getContentText().toString());

        // a node that is no number still posts the message
        started = push(new Intent().putExtra("alert", "Oferte noi").putExtra("node", "promo"));
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
        n = shadowOf(notifications()).getNotification(GcmIntentService.NOTIFICATION_ID);
        assertEquals("Oferte noi", shadowOf(n).getContentText().toString());
    }

    @Test
    public void gcmNoticesThatAreNoMessagesPostNothing() {
        // Each notice still carries an alert text, so posting nothing shows that message_type
        // alone blocks the notification.
        for (String type : new String[] {"deleted_messages", "send_error"}) {
            Intent started = push(new Intent().putExtra("message_type", type).putExtra("alert", "x"));
            Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
        }
        // Counts every notification from both runs together, not one id.
        assertEquals(0, shadowOf(notifications()).size());
    }
}
