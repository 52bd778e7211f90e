/*
 * Shows one partner's details: a header image, name, address and phone rows, optional working
 * hours, web link and description, a collapsible list of the partner's offers, and a map with a
 * marker for each location. Once the activity exists, onActivityCreated looks up the widgets,
 * requests the details for partnerId through RestService with this fragment as the callback, and
 * attaches an OfferDetailsMap child fragment. The REST callbacks show and dismiss a progress
 * dialog, then either raise an alert or store the answer and fill the screen. Each offer row's
 * child index maps to an offer id, so a tap opens OfferDetailsView, and the share buttons send a
 * partner link to a matching app.
 */
package com.melvonex.views.fragments.partners;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.melvonex.AppVars;
import com.melvonex.MainActivity;
import com.melvonex.R;
import com.melvonex.beans.offer.Offer;
import com.melvonex.beans.partners.CompanyLocation;
import com.melvonex.beans.partners.PartnerDetailsAnswer;
import com.melvonex.components.roundedimageview.RoundedImageView;
import com.melvonex.rest.AsyncTaskResult;
import com.melvonex.rest.RestCallback;
import com.melvonex.rest.RestService;
import com.melvonex.views.fragments.offerdetails.OfferDetailsMap;
import com.melvonex.views.fragments.offerdetails.OfferDetailsView;
import com.melvonex.views.helper.ActionBarHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.HashMap;
import java.util.List;

/**
 * Acts both as the REST callback for the details request and as the ready listener of its child
 * map, so the two asynchronous results meet in the partnerDetailsAnswer and map fields.
 */
public class PartnerDetailsView extends Fragment implements RestCallback<AsyncTaskResult>, OfferDetailsMap.OnMapReadyListener {
	/**
	 * Kept from onCreateView so that setupContent can inflate address, phone and offer rows after
	 * the response arrives.
	 */
	LayoutInflater inflater;
	/**
	 * Null whenever no dialog is up: preExecute creates it only when it is null, and postExecute
	 * dismisses it and sets it back to null.
	 */
	ProgressDialog progressDialog;
	
	ScrollView partnerDetailsMainContainer;
	LinearLayout partnerDetailsAddrContainer;
	LinearLayout partnerOffersContainer;
	RoundedImageView partnerItemBackgroundImg;
	ImageView offerDetailsFbBtn;
	ImageView offerDetailsTwitterBtn;
	ImageView offerDetailsMailBtn;
	ImageView partnerOffersIco;
	TextView  partnerOffersCaption;
	
	TextView partnerCompanyName;
	RelativeLayout partnerWorkhoursContainer;
	TextView  partnerWorkhours;
	RelativeLayout partnerUrlContainer;
	TextView  partnerUrl;
	RelativeLayout partnerDescriptionContainer;
	TextView  partnerDesc;
	RelativeLayout partnerNewOffersContainer;
	/**
	 * Tracks whether partnerOffersContainer is shown. It starts false to match the container being
	 * hidden in onActivityCreated, and toggleOffers always flips both together.
	 */
	private boolean expanded = false;
	
	/**
	 * Maps a row's child index in partnerOffersContainer to that offer's nid. The row's tag holds
	 * the same index as a string, which the click listener parses back to find the id.
	 */
	private HashMap<Integer, Integer> offersmap;
		
	/**
	 * Null until a successful response arrives; the share methods and onMapReady test it before
	 * reading the partner.
	 */
	private PartnerDetailsAnswer partnerDetailsAnswer;
	/**
	 * Must be set through setPartnerId before onActivityCreated runs, because the request is sent
	 * there; otherwise it stays 0. It is also the last part of every shared link.
	 */
	private int partnerId;
	
	View partnerDetailsView;
	/**
	 * One set of image options is shared by the header image and every offer image: cached in
	 * memory and on disk, and downscaled by a whole-number sample factor.
	 */
	DisplayImageOptions options;
	OfferDetailsMap mMapFragment;
	/**
	 * Null until onMapReady takes it from mMapFragment; setupMap does nothing while it is null.
	 */
	GoogleMap map;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		// A new map is made for each created view, so offer ids from an earlier view are not
		// carried over.
		offersmap = new HashMap<Integer, Integer>();
		ActionBarHelper.getInstance().setTitleOnlyNavLayout(getActivity().getResources().getString(R.string.partner_details));	
	    options = new DisplayImageOptions.Builder()
	        .cacheInMemory(true)
	        .cacheOnDisk(true)
	        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	        .build();
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		partnerDetailsView = inflater.inflate(R.layout.partner_details_view, container, false);
		
		return partnerDetailsView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Views are looked up here, after onCreateView has stored partnerDetailsView; the click
		// handlers and setupContent assume these fields are set.
		partnerDetailsMainContainer = (ScrollView)partnerDetailsView.findViewById(R.id.partnerDetailsMainContainer);
		partnerDetailsAddrContainer = (LinearLayout)partnerDetailsView.findViewById(R.id.partnerDetailsAddrContainer);			
		partnerOffersContainer = (LinearLayout)partnerDetailsView.findViewById(R.id.partnerOffersContainer);
		// Offers start collapsed; the icon and the caption both call toggleOffers to open them.
		partnerOffersContainer.setVisibility(View.GONE);
		partnerItemBackgroundImg = (RoundedImageView)partnerDetailsView.findViewById(R.id.partnerItemBackgroundImg);
		
		offerDetailsFbBtn = (ImageView)partnerDetailsView.findViewById(R.id.offerDetailsFbBtn);			
		offerDetailsFbBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareFb();				
			}
		});
		
		offerDetailsTwitterBtn = (ImageView)partnerDetailsView.findViewById(R.id.offerDetailsTwitterBtn);			
		offerDetailsTwitterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareTwitter();				
			}
		});
		
		partnerOffersIco = (ImageView)partnerDetailsView.findViewById(R.id.partnerOffersIco);	
		partnerOffersIco.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleOffers();				
			}
		});
		
		partnerOffersCaption = (TextView)partnerDetailsView.findViewById(R.id.partnerOffersCaption);
		partnerOffersCaption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleOffers();				
			}
		});
		
		offerDetailsMailBtn = (ImageView)partnerDetailsView.findViewById(R.id.offerDetailsMailBtn);	
		offerDetailsMailBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareEmail();			
			}
		});
		
		partnerCompanyName = (TextView)partnerDetailsView.findViewById(R.id.partnerCompanyName);	
		partnerWorkhoursContainer = (RelativeLayout)partnerDetailsView.findViewById(R.id.partnerWorkhoursContainer);	
		partnerWorkhours = (TextView)partnerDetailsView.findViewById(R.id.partnerWorkhours);
		partnerUrlContainer = (RelativeLayout)partnerDetailsView.findViewById(R.id.partnerUrlContainer);	
		partnerUrl = (TextView)partnerDetailsView.findViewById(R.id.partnerUrl);
		partnerDescriptionContainer = (RelativeLayout)partnerDetailsView.findViewById(R.id.partnerDescriptionContainer);	
		partnerNewOffersContainer = (RelativeLayout)partnerDetailsView.findViewById(R.id.partnerNewOffersContainer);	
		partnerDesc = (TextView)partnerDetailsView.findViewById(R.id.partnerDesc);
		
		mMapFragment = OfferDetailsMap.newInstance();
        // When the map is touched, the enclosing ScrollView is told not to intercept the gesture,
        // so drags pan the map instead of scrolling the page.
        mMapFragment.setListener(new OfferDetailsMap.OnTouchListener() {
            @Override
            public void onTouch(){
            	partnerDetailsMainContainer.requestDisallowInterceptTouchEvent(true);
            }
        });
        	
		// The request goes out before the map fragment is committed. Markers are added when both
		// the result and the map are there, by whichever of postExecute and onMapReady comes last.
		RestService.getInstance().getPartnerDetails(this, partnerId);
		
		// commitAllowingStateLoss lets the commit go through even after the activity state has
		// been saved, at the cost of the change possibly not being restored.
		getChildFragmentManager()
			.beginTransaction()
			.replace(R.id.googleMapPlaceholder, mMapFragment)
			.commitAllowingStateLoss();
	}

	/**
	 * The null check stops a second call from opening a second dialog. The dialog cannot be
	 * cancelled, so it stays up until postExecute dismisses it.
	 */
	@Override
	public void preExecute() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getResources().getString(R.string.progress_dialog));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	@Override
	public void postExecute(AsyncTaskResult response) {
		// On error the dialog is closed first and the error message is shown in an alert; on
		// success only a body of type PartnerDetailsAnswer is acted on.
		if (response.getError() != null) {
			if(progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			showAlertDialog(response.getError().getMessage());
		}else {
			if(response.getResult().getBody() instanceof PartnerDetailsAnswer) {
				if(progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				partnerDetailsAnswer = (PartnerDetailsAnswer) response.getResult().getBody();
				// Content is filled first, then markers, and both read partnerDetailsAnswer. No
				// marker is placed if the locations are null; a map not ready yet gets them later.
				setupContent();
				setupMap();
			}
			
		}
	}

	@Override
	public void cancelExecute() {
	}
	
	/**
	 * Needs both a ready map and a non-null locations list. It clears the map first, so a second
	 * call does not duplicate markers, and turns on the my-location layer while hiding the zoom,
	 * compass and my-location buttons. The camera moves for every location, so it ends on the last
	 * one: with two locations it rests at zoom 13 over the second.
	 */
	private void setupMap() {
		if (partnerDetailsAnswer.getPartner().getLocations() != null && map != null) {
			map.clear();
			map.setMyLocationEnabled(true);
			map.getUiSettings().setZoomControlsEnabled(false);
			map.getUiSettings().setCompassEnabled(false);
			map.getUiSettings().setMyLocationButtonEnabled(false);
			
			for (CompanyLocation compLoc : partnerDetailsAnswer.getPartner().getLocations()) {
				LatLng companyLatLng = new LatLng(compLoc.getLatitude(), compLoc.getLongitude());
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(companyLatLng, 13));
				
				map.addMarker(new MarkerOptions()
		        		.icon(BitmapDescriptorFactory.fromResource(R.drawable.info_point))
		        		.position(companyLatLng));
			}			
		}
	}
	
	/**
	 * Fills every section from partnerDetailsAnswer, which must already be set, and picks each
	 * optional section's visibility from its data.
	 */
	private void setupContent() {
		ImageLoader.getInstance()
			.displayImage(partnerDetailsAnswer.getPartner().getImage(), partnerItemBackgroundImg, options);	
		
		// The company name goes through Html.fromHtml, so markup and entities in it render as
		// styled text instead of raw tags.
		partnerCompanyName.setText(Html.fromHtml(partnerDetailsAnswer.getPartner().getCompanyName()));
		
		// Each address row is tagged with its own child index as a string.
		for (int i = 0; i < partnerDetailsAnswer.getPartner().getAddress().size(); i++) {
			View rowView = inflater.inflate(R.layout.adress_row, null, false);
			TextView partnerAddress = (TextView)rowView.findViewById(R.id.partnerAddress);
			partnerAddress.setText(partnerDetailsAnswer.getPartner().getAddress().get(i));
			partnerDetailsAddrContainer.addView(rowView);
			int idx = partnerDetailsAddrContainer.indexOfChild(rowView);
			rowView.setTag(Integer.toString(idx));
		}
		
		// Phone rows go into the same container after the address rows, so their child indexes
		// continue on from the addresses. Each number is trimmed first.
		for (int i = 0; i < partnerDetailsAnswer.getPartner().getPhones().size(); i++) {
			View rowView = inflater.inflate(R.layout.phone_row, null, false);
			TextView partnerPhone = (TextView)rowView.findViewById(R.id.partnerPhone);
			partnerPhone.setText(partnerDetailsAnswer.getPartner().getPhones().get(i).trim());
			partnerDetailsAddrContainer.addView(rowView);
			int idx = partnerDetailsAddrContainer.indexOfChild(rowView);
			rowView.setTag(Integer.toString(idx));
		}
		
		// Working hours and the web link are shown only when the value is non-null and not blank;
		// a value made only of spaces hides its row.
		if (partnerDetailsAnswer.getPartner().getWorkingHours() != null && !partnerDetailsAnswer.getPartner().getWorkingHours().trim().isEmpty()) {
			partnerWorkhours.setText(partnerDetailsAnswer.getPartner().getWorkingHours());
			partnerWorkhoursContainer.setVisibility(View.VISIBLE);
		} else {
			partnerWorkhoursContainer.setVisibility(View.GONE);
		}
		
		if (partnerDetailsAnswer.getPartner().getWebLink() != null && !partnerDetailsAnswer.getPartner().getWebLink().trim().isEmpty()) {
			partnerUrl.setText(partnerDetailsAnswer.getPartner().getWebLink());
			partnerUrlContainer.setVisibility(View.VISIBLE);
		} else {
			partnerUrlContainer.setVisibility(View.GONE);
		}
						
		// A description that trims to empty hides its whole section.
		if (partnerDetailsAnswer.getPartner().getCompanyDesc().trim().isEmpty()) {
			partnerDescriptionContainer.setVisibility(View.GONE);
		} else {
			partnerDesc.setText(partnerDetailsAnswer.getPartner().getCompanyDesc());
			partnerDescriptionContainer.setVisibility(View.VISIBLE);
		}
		
		// With no offers the whole offers block is hidden. Otherwise one row is built for each
		// offer and added to the collapsible container.
		if (partnerDetailsAnswer.getPartner().getOffers().size() > 0) {
			partnerNewOffersContainer.setVisibility(View.VISIBLE);			
			for (int i = 0; i < partnerDetailsAnswer.getPartner().getOffers().size(); i++) {
				View offerView = inflater.inflate(R.layout.partner_offer_item_view, null, false);
				RoundedImageView offerItemBackgroundImg = (RoundedImageView)offerView.findViewById(R.id.partnerItemBackgroundImg);
				ImageView offerItemDiscountImg = (ImageView)offerView.findViewById(R.id.offerItemDiscountImg);
				TextView offerItemTitle = (TextView)offerView.findViewById(R.id.offerItemTitle);
				TextView offerItemClock = (TextView)offerView.findViewById(R.id.offerItemClock);
				TextView offerItemHeart = (TextView)offerView.findViewById(R.id.offerItemHeart);
				TextView offerItemDiscount = (TextView)offerView.findViewById(R.id.offerItemDiscount);
				
				// The title is parsed as HTML like the company name; the remaining time and the
				// ordered count are set as they come.
				offerItemTitle.setText(Html.fromHtml(partnerDetailsAnswer.getPartner().getOffers().get(i).getTitle()));
				offerItemClock.setText(partnerDetailsAnswer.getPartner().getOffers().get(i).getTimeRemaining());
				offerItemHeart.setText(partnerDetailsAnswer.getPartner().getOffers().get(i).getOrdered());
				
				String imgUrl = partnerDetailsAnswer.getPartner().getOffers().get(i).getImage();
				ImageLoader.getInstance()
					.displayImage(imgUrl, offerItemBackgroundImg, options);
				// The discount badge and its text appear only when the percentage is not blank.
				if (partnerDetailsAnswer.getPartner().getOffers().get(i).getDiscountPercentage().trim().isEmpty()) {
					offerItemDiscountImg.setVisibility(View.GONE);
					offerItemDiscount.setVisibility(View.GONE);
				} else {
					offerItemDiscountImg.setVisibility(View.VISIBLE);
					offerItemDiscount.setVisibility(View.VISIBLE);
					offerItemDiscount.setText(partnerDetailsAnswer.getPartner().getOffers().get(i).getDiscountPercentage());
				}
		
				partnerOffersContainer.addView(offerView);
				// The row's child index is both its tag and its offersmap key. If the container
				// starts empty, the first offer gets tag "0" and key 0, and the second gets "1"
				// and 1.
				int idx = partnerOffersContainer.indexOfChild(offerView);
				offerView.setTag(Integer.toString(idx));
				offersmap.put(idx, partnerDetailsAnswer.getPartner().getOffers().get(i).getNid());
				offerView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Looks up the offer id through the tapped row's tag and hands an
						// OfferDetailsView for it to MainActivity.addFragment.
						int offerId = offersmap.get(Integer.parseInt((String) v.getTag()));
						OfferDetailsView offerDetailsView = new OfferDetailsView();
						offerDetailsView.setOfferId(offerId);
						((MainActivity)getActivity()).addFragment(offerDetailsView, true);							
					}
				});
			}
		} else {
			partnerNewOffersContainer.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Returns early when the fragment is detached, because the builder needs the activity. The Ok
	 * button does nothing besides the dialog's own dismissal.
	 */
	private void showAlertDialog(String message) {
		if (getActivity() == null) return;
		AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());   
	    builder.setMessage(message);
	    builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		    	
		    }
	    });
	    builder.create();
	    builder.show();
	}

	/**
	 * Call this before the fragment is added; onActivityCreated sends the request with this id.
	 */
	public void setPartnerId(int partnerId) {
		this.partnerId = partnerId;
	}

	@Override
	public void onMapReady() {
		// Stores the map, and marks the locations if the details arrived earlier.
		map = mMapFragment.getMap();	
		if (map != null && partnerDetailsAnswer != null) {
			setupMap();
		}
		
	}
	
	/**
	 * Flips expanded and swaps the container's visibility and the arrow icon: the right arrow
	 * while collapsed and the down arrow while open.
	 */
	private void toggleOffers() {
		if (expanded) {
			expanded = false;			
			partnerOffersContainer.setVisibility(View.GONE);
			partnerOffersIco.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.right_ico));
		} else {
			expanded = true;
			partnerOffersContainer.setVisibility(View.VISIBLE);
			partnerOffersIco.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.down_ico));
		}
	}
	
	/**
	 * Does nothing until the details are loaded, because the subject is read from
	 * partnerDetailsAnswer.
	 */
	private void shareFb() {
		if (partnerDetailsAnswer == null) return;
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, partnerDetailsAnswer.getPartner().getCompanyName());
        // The shared text is a partner link built from AppVars.locale and partnerId.
        shareIntent.putExtra(Intent.EXTRA_TEXT, "http://app.example/mclub/" + AppVars.locale + "/mobileapp/get_partner/" + partnerId);

        // Share through the first app whose activity name contains "facebook"
        List<ResolveInfo> matches = getActivity().getPackageManager().queryIntentActivities(shareIntent, 0);
        for (ResolveInfo info : matches) {
            // The match is a case-sensitive substring test on the activity class name. If nothing
            // matches, the loop ends and no activity is started.
            if (info.activityInfo.name.contains("facebook")) {
                ActivityInfo activity = info.activityInfo;
                ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                // Setting the matched component makes the intent explicit, so it goes straight to
                // that activity, which starts in a new task, without a chooser.
                shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
                	    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                shareIntent.setComponent(name);
                getActivity().startActivity(shareIntent);
                break;
            }
        }
	}
	
	/**
	 * Same flow as shareFb, but for the first activity whose class name contains "twitter".
	 * Nothing happens if the details are not loaded yet or no activity matches.
	 */
	private void shareTwitter() {
		if (partnerDetailsAnswer == null) return;
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, partnerDetailsAnswer.getPartner().getCompanyName());
        shareIntent.putExtra(Intent.EXTRA_TEXT, "http://app.example/mclub/" + AppVars.locale + "/mobileapp/get_partner/" + partnerId);

        List<ResolveInfo> matches = getActivity().getPackageManager().queryIntentActivities(shareIntent, 0);
        for (ResolveInfo info : matches) {
            if (info.activityInfo.name.contains("twitter")) {
                ActivityInfo activity = info.activityInfo;
                ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
                	    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                shareIntent.setComponent(name);
                getActivity().startActivity(shareIntent);
                break;
            }
        }
	}
	
	/**
	 * Same flow as shareFb, but for the first activity whose class name contains "mail". Nothing
	 * happens if the details are not loaded yet or no activity matches.
	 */
	private void shareEmail() {
		if (partnerDetailsAnswer == null) return;
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, partnerDetailsAnswer.getPartner().getCompanyName());
        shareIntent.putExtra(Intent.EXTRA_TEXT, "http://app.example/mclub/" + AppVars.locale + "/mobileapp/get_partner/" + partnerId);

        List<ResolveInfo> matches = getActivity().getPackageManager().queryIntentActivities(shareIntent, 0);
        for (ResolveInfo info : matches) {
            if (info.activityInfo.name.contains("mail")) {
            	ActivityInfo activity = info.activityInfo;
                ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
                	    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                shareIntent.setComponent(name);
                getActivity().startActivity(shareIntent);
                break;
            }
        }
	}

}
