/*
 * Map screen that shows nearby offers and company locations. Three asynchronous sources meet here
 * and can finish in any order: the child map fragment (onMapReady), the REST request for nearby
 * offers (postExecute) and the location client (onConnected). Each drawing path acts only when map
 * is non-null, and onMapReady replays the offer answer and location data that arrived before it.
 * Offer markers are kept in markers with their offer ids, so tapping an info window opens
 * OfferDetailsView for that offer. Company locations passed in through setCompanyLoc are drawn
 * without ids, and the camera moves to the first one.
 */
package com.melvonex.views.fragments.nearbyoffers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.melvonex.MainActivity;
import com.melvonex.R;
import com.melvonex.beans.offer.NearbyOffers;
import com.melvonex.beans.offer.NearbyOffersAnswer;
import com.melvonex.beans.offer.Offer;
import com.melvonex.beans.partners.CompanyLocation;
import com.melvonex.rest.AsyncTaskResult;
import com.melvonex.rest.RestCallback;
import com.melvonex.rest.RestService;
import com.melvonex.views.fragments.offerdetails.OfferDetailsMap;
import com.melvonex.views.fragments.offerdetails.OfferDetailsView;
import com.melvonex.views.helper.ActionBarHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NearbyOffersView extends Fragment implements RestCallback<AsyncTaskResult>, OfferDetailsMap.OnMapReadyListener, GoogleMap.OnMarkerClickListener, LocationListener, GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {

    NearbyOffersAnswer nearbyOffersAnswer;
    OfferDetailsMap mMapFragment;
    GoogleMap map;
    LocationClient mLocationClient;
    ProgressDialog progressDialog;

    /**
     * Maps each offer marker to its offer nid; created alongside the map fragment so it exists
     * before setupMap can add entries. Company markers are not stored here.
     */
    private HashMap<Marker, Integer> markers;

    /**
     * Set through setCompanyLoc; when non-null, onActivityCreated skips the nearby offers request.
     */
    private List<CompanyLocation> companyLocations;

    /**
     * preExecute shows a dialog only while this is true and always resets it to false, so each
     * time it is set at most one request gets a spinner.
     */
    private boolean showProgress = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View nearbyDealsView = inflater.inflate(R.layout.nearby_offers_view, container, false);
        // The fragment serves as both the connection callbacks and the failure listener; the
        // connection itself is started in onStart.
        mLocationClient = new LocationClient(getActivity(), this, this);
        return nearbyDealsView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(!getActivity().isFinishing()) {

            LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // The prompt appears when either provider is off, not only both, for example GPS on
            // with network off. Ok opens the system location settings and Cancel does nothing.
            if(!gps_enabled || !network_enabled) {
                //GPS and/or net disabled
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.loc_serv_notactive_title));
                builder.setMessage(getString(R.string.loc_serv_notactive_msg));

                String positiveText = getString(R.string.lab_ok);
                builder.setPositiveButton(positiveText,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                //move to location services
                                Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(i);
                            }
                        });

                String negativeText = getString(R.string.lab_cancel);
                builder.setNegativeButton(negativeText,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // no action related
                            }
                        });
                Dialog settingsDialog = builder.create();
                // The settings prompt cannot be dismissed by touching outside it, so one of the
                // two buttons must be pressed.
                settingsDialog.setCanceledOnTouchOutside(false);
                settingsDialog.show();

            }

            ActionBarHelper.getInstance().setTitleOnlyNavLayout(this.getActivity().getResources().getString(R.string.partner_map));

            // If Play services are unavailable, only an alert is shown; no map is created and no
            // offers are fetched.
            int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity().getBaseContext());

            // Showing status
            if (status != ConnectionResult.SUCCESS) { // Google Play Services are not available
                showAlertDialog("Google Maps is not available");
            } else {
                // The null check makes the map fragment and the markers map get created once per
                // fragment instance, even if onActivityCreated runs again.
                if(mMapFragment == null) {
                    markers = new HashMap<>();
                    mMapFragment = OfferDetailsMap.newInstance();
                    mMapFragment.setListener(new OfferDetailsMap.OnTouchListener() {
                        @Override
                        public void onTouch() {

                        }
                    });
                    // commitAllowingStateLoss lets the transaction commit even after the activity
                    // state has been saved.
                    getChildFragmentManager().beginTransaction().replace(R.id.googleMapPlaceholder, mMapFragment).commitAllowingStateLoss();
                }

                // The fetch runs only when neither data set is present, so supplied company
                // locations suppress it and a kept answer is not fetched again.
                if(nearbyOffersAnswer == null && companyLocations == null) {
                    //fetch nearby deals
                    RestService.getInstance().getNearbyOffers(this);
                }
            }

        }

    }

    @Override
    public void preExecute() {
        if(progressDialog == null && showProgress) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getResources().getString(R.string.progress_dialog));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        showProgress = false;
    }

    @Override
    public void postExecute(AsyncTaskResult response) {

        if (response.getError() != null) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            showAlertDialog(response.getError().getMessage());
        } else {
            if (response.getResult().getBody() instanceof NearbyOffersAnswer) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // The answer is kept in a field before drawing, so if the map is not ready yet,
                // onMapReady can draw it later.
                nearbyOffersAnswer = (NearbyOffersAnswer) response.getResult().getBody();
                setupMap();
            }

        }


    }

    @Override
    public void cancelExecute() {

    }

    @Override
    public void onStart() {
        super.onStart();
        // connect is asynchronous; onConnected then calls setupMapData.
        mLocationClient.connect();
    }

    @Override public void onStop() {
        mLocationClient.disconnect();
        super.onStop();
    }

    private void showAlertDialog(String message) {
        if (getActivity() == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                
            }
        });
        builder.create();
        builder.show();
    }

    @Override
    public void onMapReady() {
        // Only the first call that gets a non-null map configures it; if getMap returns null, map
        // stays null and a later call tries again.
        if(map == null) {
            if(mMapFragment != null) {
                map = mMapFragment.getMap();
                if(map != null) {

                    map.setMyLocationEnabled(true);
                    map.getUiSettings().setZoomControlsEnabled(false);
                    map.getUiSettings().setCompassEnabled(false);
                    map.getUiSettings().setMyLocationButtonEnabled(true);

                    //to display details from the marker
                    map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                        @Override
                        public void onInfoWindowClick(Marker marker) {
                            showOfferDetails(marker);
                        }
                    });

                    // The offers and the location client may have come before the map.
                    if (nearbyOffersAnswer != null) {
                        setupMap();
                    }
                    if (mLocationClient.isConnected()) {
                        setupMapData();
                    }

                }
            }
        }
    }

    private void showOfferDetails(Marker marker) {
        // Scans every entry and compares markers with equals; because HashMap keys are unique
        // under equals, at most one entry matches and opens details.
        Iterator it = markers.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry)it.next();
            Marker offerMarker = (Marker) e.getKey();
            if(offerMarker.equals(marker)) {
                int offerId = (Integer) e.getValue();
                OfferDetailsView offerDetailsView = new OfferDetailsView();
                offerDetailsView.setOfferId(offerId);
                ((MainActivity) getActivity()).addFragment(offerDetailsView, true);
            }
        }
    }

    /**
     * Callers must ensure nearbyOffersAnswer is non-null. Each promotion gets its own marker at
     * its NearbyOffers coordinates, so a location with three promotions yields three stacked
     * markers, each mapped to its own nid.
     */
    private void setupMap() {

        // Draws nothing while the map is still null; onMapReady draws the kept answer then.
        if(nearbyOffersAnswer.getNearbyOffers() != null && map != null) {
            for(NearbyOffers nboff:nearbyOffersAnswer.getNearbyOffers()) {
                for (final Offer of:nboff.getPromotions()) {
                    LatLng offerCoord = new LatLng(nboff.getLat(), nboff.getLon());
                    Marker myMarker = map.addMarker(new MarkerOptions()
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.point))
                            .title(of.getTitle())
                            .position(offerCoord));
                    markers.put(myMarker, of.getNid());
                }
            }

        }

    }

    private void setupMapData() {

        // The camera first moves to the user's last location; if company locations exist, the
        // camera then moves to the first one, so that view wins.
        showMyLocation();

        if(companyLocations != null && map != null) {
            for (CompanyLocation companyLoc:companyLocations) {
                LatLng companyLatLng = new LatLng(companyLoc.getLatitude(), companyLoc.getLongitude());
                map.addMarker(new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.point))
                        .position(companyLatLng));
            }

            if (!companyLocations.isEmpty()) {
                LatLng companyLatLng = new LatLng(companyLocations.get(0).getLatitude(), companyLocations.get(0).getLongitude());
                // Zoom level 15 is the same level used for the user's own position.
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(companyLatLng, 15));
            }
        }

    }

    private void showMyLocation() {
        // getLastLocation can return null when no fix is known, in which case the camera is not
        // moved.
        Location location = mLocationClient.getLastLocation();

        // the map may not be ready yet when the location client connects
        if (location != null && map != null) {
            LatLng myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, 15));
            // onLocationChanged repeats the same camera move to the same position.
            onLocationChanged(location);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false lets the map run its default marker-click behaviour.
        return false;
    }

    @Override
    public void onLocationChanged(Location location) {
        LatLng myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, 15));
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {
        // Re-centres on the last known location once a provider becomes available, if the map is
        // ready.
        showMyLocation();
    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Must be called before onActivityCreated for the offers request to be skipped, and before the
     * location client connects for these markers to be drawn on connect.
     */
    public void setCompanyLoc(List<CompanyLocation> companyLocations) {
        this.companyLocations = companyLocations;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Draws the location data as soon as the client connects; if the map is not ready yet,
        // onMapReady calls setupMapData once it is.
        setupMapData();
    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
}
