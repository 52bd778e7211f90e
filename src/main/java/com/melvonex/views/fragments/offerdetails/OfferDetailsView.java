/*
 * Shows one offer loaded by id. onCreateView inflates the layout. onActivityCreated then finds and
 * blanks the views, wires the share, order and map handlers, adds a map child fragment and
 * requests the details through RestService, with this fragment as the callback. Details, buy and
 * confirm-buy requests all return through postExecute, which branches on the body type: details
 * fill the slider, the texts and the map; a buy answer opens a confirmation dialog whose positive
 * button sends the confirm request; a confirm answer resets Mclub.orderId and shows the voucher.
 * The map and the details can arrive in either order, so setupMap is reached from both postExecute
 * and onMapReady and draws only when both exist. offerId should be set through setOfferId before
 * onActivityCreated, because the details request reads it there.
 */
package com.melvonex.views.fragments.offerdetails;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.melvonex.MainActivity;
import com.melvonex.Mclub;
import com.melvonex.R;
import com.melvonex.beans.buy.BuyAnswer;
import com.melvonex.beans.buy.ConfirmBuyAnswer;
import com.melvonex.beans.offer.OfferDetailsAnswer;
import com.melvonex.beans.partners.CompanyLocation;
import com.melvonex.components.infiniteviewpager.InfiniteViewPager;
import com.melvonex.components.pagerindicator.PagerIndicatorBlue;
import com.melvonex.rest.AsyncTaskResult;
import com.melvonex.rest.RestCallback;
import com.melvonex.rest.RestService;
import com.melvonex.views.fragments.activation.ActivationView;
import com.melvonex.views.fragments.login.LoginView;
import com.melvonex.views.helper.ActionBarHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class OfferDetailsView extends Fragment implements RestCallback<AsyncTaskResult>, OfferDetailsMap.OnMapReadyListener {

    /**
     * Shared by every request: preExecute creates it only while it is null, and postExecute and
     * onStop dismiss it and set it back to null.
     */
    ProgressDialog progressDialog;
    OfferImagesAdapter offerImagesAdapter;
    /**
     * Sent as "nid" in the buy and confirm-buy requests, and copied into Mclub.orderId when the
     * user must log in or activate first.
     */
    private int offerId;
    /**
     * Null until the details request succeeds; the share handlers and the map click listener check
     * it before reading any field.
     */
    private OfferDetailsAnswer offerDetailsAnswer;

    View offerDetailsView;

    InfiniteViewPager offerImagesSlider;
    PagerIndicatorBlue offerImagesIndicator;

    Button orderBtn;

    ScrollView offerDetailsMainContainer;
    ImageView offerDetailsItemDiscountImg;

    ImageView offerDetailsCompanyLogo;
    ImageView offerDetailsCompanyScheduleIco;
    ImageView offerDetailsMailBtn;
    ImageView offerDetailsFbBtn;
    ImageView offerDetailsTwitterBtn;

    TextView offerDetailsItemDiscountPercentage;

    RelativeLayout offerSliderInfoContainer;
    TextView offerItemTitle;
    TextView offerDetailsTimeRemaining;
    TextView offerDetailsItemOrdered;
    TextView offerDetailsItemPriceOld;
    TextView offerDetailsItemPrice;
    TextView offerDetailsDesc;
    RelativeLayout orderContainer;
    TextView offerDetailsOfferDesc;
    TextView offerDetailsCompanyName;
    TextView offerDetailsCompanyAddress;
    TextView offerDetailsCompanyPhone;
    TextView offerDetailsCompanySchedule;

    /**
     * map stays null until onMapReady gets it from mMapFragment; onDestroyView clears both
     * together.
     */
    OfferDetailsMap mMapFragment;
    GoogleMap map;

    /**
     * Display options for the partner logo loaded in setupContent; built here in onCreateView,
     * before any details can arrive.
     */
    DisplayImageOptions options;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStop(){
        super.onStop();

        // cancel progress dialog if visible
        if(progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Caches the logo in memory and on disk, and lets the loader decode it scaled down by an
        // integer sample factor.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();

        offerDetailsView = inflater.inflate(R.layout.offer_details_view, container, false);

        offerImagesSlider = (InfiniteViewPager) offerDetailsView.findViewById(R.id.offerImageSlider);
        offerImagesIndicator = (PagerIndicatorBlue) offerDetailsView.findViewById(R.id.offerImageSliderIndicator);

        orderBtn = (Button) offerDetailsView.findViewById(R.id.orderBtn);

        return offerDetailsView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // remove map fragment; onActivityCreated adds a new one with the next view
        if(getChildFragmentManager() != null) {
            if (mMapFragment != null) {
                getChildFragmentManager().beginTransaction().remove(mMapFragment).commitAllowingStateLoss();
                mMapFragment = null;
                // map is cleared together with its fragment, so onMapReady for the next map
                // fragment passes its map == null check and fetches the new map.
                map = null;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        if(!getActivity().isFinishing()){
            ActionBarHelper.getInstance().setTitleOnlyNavLayout(getActivity().getResources().getString(R.string.offerdetails_offer_details));

            // Starts on the first page with the indicator hidden; setupSlider shows the indicator
            // once the image list is known.
            offerImagesSlider.setCurrentItem(0);
            offerImagesSlider.setOffscreenPageLimit(0);
            offerImagesIndicator.setVisibility(View.GONE);

            offerDetailsMainContainer = (ScrollView) offerDetailsView.findViewById(R.id.offerDetailsMainContainer);
            offerDetailsItemDiscountImg = (ImageView) offerDetailsView.findViewById(R.id.offerDetailsItemDiscountImg);

            offerDetailsCompanyLogo = (ImageView) offerDetailsView.findViewById(R.id.offerDetailsCompanyLogo);
            offerDetailsCompanyScheduleIco = (ImageView) offerDetailsView.findViewById(R.id.offerDetailsCompanyScheduleIco);

            offerDetailsMailBtn = (ImageView) offerDetailsView.findViewById(R.id.offerDetailsMailBtn);
            offerDetailsMailBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareEmail();
                }
            });

            offerDetailsFbBtn = (ImageView) offerDetailsView.findViewById(R.id.offerDetailsFbBtn);
            offerDetailsFbBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareFb();
                }
            });

            offerDetailsTwitterBtn = (ImageView) offerDetailsView.findViewById(R.id.offerDetailsTwitterBtn);
            offerDetailsTwitterBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareTwitter();
                }
            });

            offerDetailsItemDiscountPercentage = (TextView) offerDetailsView.findViewById(R.id.offerDetailsItemDiscountPercentage);
            // The discount badge, the info container and every text below start hidden or empty,
            // so nothing shows before setupContent fills them from the loaded answer.
            offerDetailsItemDiscountImg.setVisibility(View.GONE);
            offerDetailsItemDiscountPercentage.setVisibility(View.GONE);

            orderContainer = (RelativeLayout) offerDetailsView.findViewById(R.id.orderContainer);
            offerSliderInfoContainer = (RelativeLayout) offerDetailsView.findViewById(R.id.offerSliderInfoContainer);
            offerSliderInfoContainer.setVisibility(View.GONE);

            offerItemTitle = (TextView) offerDetailsView.findViewById(R.id.offerItemTitle);
            offerItemTitle.setText("");

            offerDetailsTimeRemaining = (TextView) offerDetailsView.findViewById(R.id.offerDetailsTimeRemaining);
            offerDetailsTimeRemaining.setText("");

            offerDetailsItemOrdered = (TextView) offerDetailsView.findViewById(R.id.offerDetailsItemOrdered);
            offerDetailsItemOrdered.setText("");

            offerDetailsItemPriceOld = (TextView) offerDetailsView.findViewById(R.id.offerDetailsItemPriceOld);
            offerDetailsItemPriceOld.setText("");

            offerDetailsItemPrice = (TextView) offerDetailsView.findViewById(R.id.offerDetailsItemPrice);
            offerDetailsItemPrice.setText("");

            offerDetailsDesc = (TextView) offerDetailsView.findViewById(R.id.offerDetailsDesc);
            offerDetailsDesc.setText("");

            offerDetailsOfferDesc = (TextView) offerDetailsView.findViewById(R.id.offerDetailsOfferDesc);
            offerDetailsOfferDesc.setText("");

            offerDetailsCompanyName = (TextView) offerDetailsView.findViewById(R.id.offerDetailsCompanyName);
            offerDetailsCompanyName.setText("");

            offerDetailsCompanyAddress = (TextView) offerDetailsView.findViewById(R.id.offerDetailsCompanyAddress);
            offerDetailsCompanyAddress.setText("");

            offerDetailsCompanyPhone = (TextView) offerDetailsView.findViewById(R.id.offerDetailsCompanyPhone);
            offerDetailsCompanyPhone.setText("");

            offerDetailsCompanySchedule = (TextView) offerDetailsView.findViewById(R.id.offerDetailsCompanySchedule);
            offerDetailsCompanySchedule.setText("");

            //map
            mMapFragment = OfferDetailsMap.newInstance();
            // When the map is touched, the ScrollView is told not to intercept the gesture, so a
            // drag pans the map instead of scrolling the page.
            mMapFragment.setListener(new OfferDetailsMap.OnTouchListener() {
                @Override
                public void onTouch() {
                    offerDetailsMainContainer.requestDisallowInterceptTouchEvent(true);
                }
            });

            // The order path depends on the shared login state: with no login answer the login
            // screen is added, with activation status 0 the activation screen is added, otherwise
            // a buy request starts.
            orderBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // user unlogged
                    if(Mclub.loginAnswer == null){
                        // The offer id is kept in the shared Mclub.orderId before the screen
                        // changes, because this fragment's own field is not passed to the login
                        // screen.
                        Mclub.orderId = offerId;
                        ((MainActivity) getActivity()).addFragment(new LoginView(), false);
                    }
                    else{
                        // user not activated
                        if( Mclub.loginAnswer.getUser().getActivationStatus() == 0){
                            Mclub.orderId = offerId;
                            ((MainActivity) getActivity()).addFragment(new ActivationView(), false);
                        }
                        else{
                            // The buy request carries the offer id under "nid"; its BuyAnswer
                            // comes back through postExecute and opens the confirmation dialog.
                            MultiValueMap<String, String> mvm = new LinkedMultiValueMap<>();
                            mvm.add("nid", String.valueOf(offerId));

                            doBuy(mvm);
                        }
                    }
                }
            });

            // commitAllowingStateLoss avoids the IllegalStateException that commit throws once the
            // activity has saved its state.
            if (mMapFragment != null) {
                getChildFragmentManager().beginTransaction().replace(R.id.googleMapPlaceholder, mMapFragment).commitAllowingStateLoss();
            }

            // load offer details
            RestService
                    .getInstance()
                    .getOfferDetails(this, offerId);
        }
    }

    /**
     * Passes this fragment as the callback, so the BuyAnswer arrives in postExecute.
     */
    private void doBuy(MultiValueMap<String, String> mvm){
        RestService.getInstance().doBuy(mvm, this);
    }

    /**
     * Passes this fragment as the callback, so the ConfirmBuyAnswer arrives in postExecute.
     */
    private void doConfirmBuy(MultiValueMap<String, String> mvm){
        RestService.getInstance().doConfirmBuy(mvm, this);
    }

    @Override
    public void preExecute() {
        // Requests that overlap reuse one dialog. It cannot be cancelled, so it stays up until
        // postExecute or onStop dismisses it.
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getResources().getString(R.string.progress_dialog));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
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
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // a screen left while its request ran has nothing left to fill
            if (getActivity() == null) return;

            // setup loaded offer
            if(response.getResult().getBody() instanceof OfferDetailsAnswer) {
                // The answer is stored before the setup calls because all three read the field;
                // setupMap leaves the map empty if onMapReady has not yet supplied one, and
                // onMapReady draws it later.
                offerDetailsAnswer = (OfferDetailsAnswer) response.getResult().getBody();
                setupSlider();
                setupContent();
                setupMap();
            }
            else if(response.getResult().getBody() instanceof BuyAnswer){
                BuyAnswer buyAnswer = (BuyAnswer) response.getResult().getBody();
                // Title, message and both button labels of the confirmation dialog all come from
                // the server's answer.
                showConfirmBuyDialog(buyAnswer.getContent().getTitle(), buyAnswer.getContent().getMessage(), buyAnswer.getContent().getConfirmButton(), buyAnswer.getContent().getAnulare());
            }
            // confirm buy succeed
            else if(response.getResult().getBody() instanceof ConfirmBuyAnswer){
                // reseting order id
                Mclub.orderId = -1;

                ConfirmBuyAnswer confirmBuyAnswer = (ConfirmBuyAnswer) response.getResult().getBody();
                // The message shows the voucher code on its first line and the description on the
                // lines below it.
                showAcqBuyDialog(confirmBuyAnswer.getContent().getTitle(), confirmBuyAnswer.getContent().getVoucherCode() + "\n" + confirmBuyAnswer.getContent().getDescription(), confirmBuyAnswer.getContent().getCloseMsg());
            }
        }
    }

    @Override
    public void cancelExecute()
    {
    }

    private void setupSlider(){
        // slider
        if(offerDetailsAnswer != null) {
            // The adapter is rebuilt for each loaded answer, and the indicator is bound only after
            // setAdapter so it counts the new pages.
            offerImagesIndicator.setVisibility(View.VISIBLE);

            // The adapter uses the child fragment manager, so the image page fragments are tied to
            // this fragment.
            offerImagesAdapter = new OfferImagesAdapter(getChildFragmentManager(), offerDetailsAnswer.getOfferDetails().getImages());

            offerImagesSlider.destroyDrawingCache();
            offerImagesSlider.setAdapter(offerImagesAdapter);
            // OfferImagesAdapter returns POSITION_NONE for every item, so this call makes the
            // pager rebuild all pages rather than keep old ones.
            offerImagesAdapter.notifyDataSetChanged();

            offerImagesIndicator.setViewPager(offerImagesSlider);
            offerImagesIndicator.notifyDataSetChanged();
        }
    }

    /**
     * Draws only once onMapReady has supplied a map; otherwise it returns without adding markers,
     * and onMapReady calls it again. Each location gets a marker at zoom 15. Because the camera
     * moves once per location, it ends on the last one in the list.
     */
    private void setupMap(){
        // A null location list skips all map work, including the map settings below.
        if(offerDetailsAnswer.getOfferDetails().getPartner().getLocation() != null){
            if(map != null) {
                // Removes markers from any earlier call before the list is drawn again, so a
                // repeat call does not stack duplicate markers.
                map.clear();
                map.setMyLocationEnabled(true);
                map.getUiSettings().setZoomControlsEnabled(false);
                map.getUiSettings().setCompassEnabled(false);
                map.getUiSettings().setMyLocationButtonEnabled(false);

                for(CompanyLocation compLoc : offerDetailsAnswer.getOfferDetails().getPartner().getLocation()) {
                    LatLng companyLatLng = new LatLng(compLoc.getLatitude(), compLoc.getLongitude());
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(companyLatLng, 15));

                    // Add Marker
                    map.addMarker(new MarkerOptions()
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.info_point))
                            .position(companyLatLng));
                }
            }
        }
    }

    private void setupContent() {
        // Called only from postExecute, right after offerDetailsAnswer is assigned, so it can read
        // the answer without a null check.
        offerSliderInfoContainer.setVisibility(View.VISIBLE);
        offerItemTitle.setText(Html.fromHtml(offerDetailsAnswer.getOfferDetails().getTitle()));

        // A null or blank percentage hides both the badge image and its text; for example "  "
        // trims to empty and hides them.
        if (offerDetailsAnswer.getOfferDetails().getDiscountPercentage() == null ||
                offerDetailsAnswer.getOfferDetails().getDiscountPercentage().trim().isEmpty()) {
            offerDetailsItemDiscountImg.setVisibility(View.GONE);
            offerDetailsItemDiscountPercentage.setVisibility(View.GONE);
        } else {
            offerDetailsItemDiscountImg.setVisibility(View.VISIBLE);
            offerDetailsItemDiscountPercentage.setVisibility(View.VISIBLE);
            offerDetailsItemDiscountPercentage.setText(offerDetailsAnswer.getOfferDetails().getDiscountPercentage());
        }

        offerDetailsTimeRemaining.setText(offerDetailsAnswer.getOfferDetails().getDealDate());
        offerDetailsItemOrdered.setText(offerDetailsAnswer.getOfferDetails().getOrdered());

        // A blank standard price hides the old-price text. Otherwise the currency string is
        // appended and the text is struck through.
        if (offerDetailsAnswer.getOfferDetails().getStandardPrice().trim().isEmpty()) {
            offerDetailsItemPriceOld.setVisibility(View.GONE);
        } else {
            offerDetailsItemPriceOld.setText(offerDetailsAnswer.getOfferDetails().getStandardPrice() + getString(R.string.offerdetails_currency));
            // OR-ing the strike-through flag keeps the paint flags the TextView already has.
            offerDetailsItemPriceOld.setPaintFlags(offerDetailsItemPriceOld.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }


        // A blank discount price hides the price text; otherwise it is shown with the currency
        // string appended.
        if (offerDetailsAnswer.getOfferDetails().getDiscountPrice().trim().isEmpty()) {
            offerDetailsItemPrice.setVisibility(View.GONE);
        } else {
            offerDetailsItemPrice.setText(offerDetailsAnswer.getOfferDetails().getDiscountPrice() + getString(R.string.offerdetails_currency));
        }


        offerDetailsDesc.setText(offerDetailsAnswer.getOfferDetails().getBody());

        // The promotion details are HTML; LinkMovementMethod makes the links in them respond to
        // taps.
        offerDetailsOfferDesc.setText(Html.fromHtml(offerDetailsAnswer.getOfferDetails().getDealPromotionDetailsHtml()));
        offerDetailsOfferDesc.setMovementMethod(LinkMovementMethod.getInstance());

        offerDetailsCompanyName.setText(offerDetailsAnswer.getOfferDetails().getPartner().getName());
        offerDetailsCompanyAddress.setText(offerDetailsAnswer.getOfferDetails().getPartner().getAddress());

        ImageLoader.getInstance().displayImage(offerDetailsAnswer.getOfferDetails().getPartner().getImage(), offerDetailsCompanyLogo, options);

        // Each number is followed by a newline, and trim drops the last one: ["111", "222"] gives
        // "111\n222\n" and then "111\n222". An empty list gives an empty text.
        String phones = "";
        for(String phoneNr : offerDetailsAnswer.getOfferDetails().getPartner().getPhones()){
            phones += phoneNr + "\n";
        }

        offerDetailsCompanyPhone.setText(phones.trim());

        // Blank working hours hide both the schedule icon and its text.
        if (offerDetailsAnswer.getOfferDetails().getPartner().getWorkingHours().trim().isEmpty()) {
            offerDetailsCompanyScheduleIco.setVisibility(View.GONE);
            offerDetailsCompanySchedule.setVisibility(View.GONE);
        } else {
            offerDetailsCompanySchedule.setText(offerDetailsAnswer.getOfferDetails().getPartner().getWorkingHours());
        }

        // show or hide button order
        if(offerDetailsAnswer.getOfferDetails().isOrderButton()){
            orderContainer.setVisibility(View.VISIBLE);
        }
        else{
            orderContainer.setVisibility(View.GONE);
        }
    }

    private void showAlertDialog(String message) {
        // After the fragment is detached there is no context for a dialog, so the message is
        // dropped.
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

    private void showConfirmBuyDialog(String title, String message, String okMsg, String cancelMsg) {
        // Returns without a dialog when detached; then no confirm request can be sent for this buy
        // answer.
        if (getActivity() == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(title);

        builder.setMessage(message);

        // Confirming sends the same offer id under "nid"; the answer arrives in postExecute as a
        // ConfirmBuyAnswer.
        builder.setPositiveButton(okMsg, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                MultiValueMap<String, String> mvm = new LinkedMultiValueMap<>();
                mvm.add("nid", String.valueOf(offerId));

                doConfirmBuy(mvm);
            }
        });

        // The cancel button only closes the dialog; no request is sent and Mclub.orderId is left
        // unchanged.
        builder.setNegativeButton(cancelMsg, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        builder.create();

        builder.show();
    }

    private void showAcqBuyDialog(String title, String message, String cancelMsg) {
        // Shows the purchase result with one button, whose label comes from the server; that
        // button only closes the dialog.
        if (getActivity() == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(title);

        builder.setMessage(message);

        builder.setNeutralButton(cancelMsg, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        builder.create();

        builder.show();
    }

    /**
     * Sets the id that onActivityCreated requests details for and that the buy flow sends.
     */
    public void setOfferId(int offerId) {
        this.offerId = offerId;
    }

    @Override
    public void onMapReady() {
        if(map == null){
            if(!getActivity().isFinishing()){
                // If getMap returns null, map stays null, no click listener is set, and a later
                // onMapReady call can try again.
                map = mMapFragment.getMap();
            }

            if (map != null) {
                // the details may have come before the map
                if (offerDetailsAnswer != null) {
                    setupMap();
                }
                // The map can be tapped before the details arrive, so the listener checks the
                // answer and the location list before it opens the nearby deals screen.
                map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        // open nearby deals
                        if(offerDetailsAnswer != null && offerDetailsAnswer.getOfferDetails().getPartner().getLocation() != null) {
                            ((MainActivity) getActivity()).goNearbyDeals(offerDetailsAnswer.getOfferDetails().getPartner().getLocation());
                        }
                    }
                });
            }
        }
    }

    /**
     * Shares the offer title as the subject and the deal URL as the text. It queries all
     * activities that take a plain-text ACTION_SEND and launches the first one whose package name
     * starts with "com.facebook.katana"; if none matches, nothing happens.
     */
    private void shareFb(){
        if (offerDetailsAnswer == null) return;
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, offerDetailsAnswer.getOfferDetails().getTitle());
        shareIntent.putExtra(Intent.EXTRA_TEXT, offerDetailsAnswer.getOfferDetails().getDealUrl());

        // Any exception thrown while querying or starting the activity is caught and ignored, so
        // the tap has no visible effect.
        try {
            List<ResolveInfo> activityList = getActivity().getPackageManager().queryIntentActivities(shareIntent, 0);

            for (final ResolveInfo app : activityList){
                if (app.activityInfo.packageName.startsWith("com.facebook.katana")){
                    ActivityInfo activity = app.activityInfo;
                    ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);

                    // setComponent makes the intent explicit, so only the matched activity
                    // receives it; the new-task flags start it in its own task.
                    shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    shareIntent.setComponent(name);
                    getActivity().startActivity(shareIntent);
                    break;
                }
            }
        }
        catch(Exception e){
        }
    }

    /**
     * Same share intent as shareFb, but it matches an activity whose class name contains
     * "twitter". The match is case-sensitive, and there is no try block around the launch.
     */
    private void shareTwitter(){
        if (offerDetailsAnswer == null) return;
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, offerDetailsAnswer.getOfferDetails().getTitle());
        shareIntent.putExtra(Intent.EXTRA_TEXT, offerDetailsAnswer.getOfferDetails().getDealUrl());

        List<ResolveInfo> activityList = getActivity().getPackageManager().queryIntentActivities(shareIntent, 0);

        for (final ResolveInfo app : activityList){
            if((app.activityInfo.name).contains("twitter")){
                ActivityInfo activity = app.activityInfo;
                ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);

                shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                shareIntent.setComponent(name);
                getActivity().startActivity(shareIntent);
                break;
            }
        }
    }

    /**
     * Matches the first activity whose class name contains "mail", case-sensitively; a class named
     * "MailActivity" would not match because of its capital M.
     */
    private void shareEmail(){
        if (offerDetailsAnswer == null) return;
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, offerDetailsAnswer.getOfferDetails().getTitle());
        shareIntent.putExtra(Intent.EXTRA_TEXT, offerDetailsAnswer.getOfferDetails().getDealUrl());

        List<ResolveInfo> activityList = getActivity().getPackageManager().queryIntentActivities(shareIntent, 0);

        for (final ResolveInfo app : activityList){
            if((app.activityInfo.name).contains("mail")){
                ActivityInfo activity = app.activityInfo;
                ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);

                shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                shareIntent.setComponent(name);
                getActivity().startActivity(shareIntent);
                break;
            }
        }
    }
}
