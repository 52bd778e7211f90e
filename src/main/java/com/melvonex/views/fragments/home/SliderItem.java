/*
 * Shows one offer card in the home slider. newInstance stores the offer index in the fragment
 * arguments, and onCreate reads it back. onCreateView then fills the card from that entry of
 * Mclub.sliderOffersAnswer, loading the image with Universal Image Loader, and opens the offer's
 * details on tap.
 */
package com.melvonex.views.fragments.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvonex.MainActivity;
import com.melvonex.Mclub;
import com.melvonex.R;
import com.melvonex.beans.offer.Offer;
import com.melvonex.components.roundedimageview.RoundedImageView;
import com.melvonex.views.fragments.offerdetails.OfferDetailsView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class SliderItem extends Fragment {

	private static final String ARG_POSITION = "position";
	DisplayImageOptions options;

	private int position;
	private Offer sliderOffer;

	public static SliderItem newInstance(int position) {

		SliderItem f = new SliderItem();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);

		// Arguments are restored by the framework when the fragment is recreated, unlike a plain
		// field set here.
		f.setArguments(b);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		position = getArguments().getInt(ARG_POSITION);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Returns no view when there is no parent to attach to.
		if (container == null) {
			return null;
		}

		// Images are cached in memory and on disk, and downsampled by an integer factor to save
		// memory.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

		View v = inflater.inflate(R.layout.offers_slider_item, container, false);

		RoundedImageView sliderItemBackgroundImg = (RoundedImageView) v.findViewById(R.id.sliderItemBackgroundImg);
		ImageView sliderItemDiscountImg = (ImageView) v.findViewById(R.id.sliderItemDiscountImg);
		TextView sliderItemTitle = (TextView) v.findViewById(R.id.sliderItemTitle);
		TextView sliderItemClock = (TextView) v.findViewById(R.id.sliderItemClock);
		TextView sliderItemHeart = (TextView) v.findViewById(R.id.sliderItemHeart);
		TextView sliderItemDiscount = (TextView) v.findViewById(R.id.sliderItemDiscount);

		// Without slider data the card stays empty and has no click handler.
		if (Mclub.sliderOffersAnswer != null) {
			// A list index outside the current offers makes get throw, so position must match the
			// list that was loaded.
			sliderOffer = Mclub.sliderOffersAnswer.getOffers().get(position);
			ImageLoader.getInstance().displayImage(sliderOffer.getImage(), sliderItemBackgroundImg, options);
			sliderItemTitle.setText(sliderOffer.getTitle());

			// A blank or whitespace-only percentage hides both the discount text and its badge
			// image. Calling trim requires the value to be non-null.
			if (sliderOffer.getDiscountPercentage().trim().isEmpty()) {
				sliderItemDiscount.setVisibility(View.GONE);
				sliderItemDiscountImg.setVisibility(View.GONE);
			} else {
				sliderItemDiscount.setText(sliderOffer.getDiscountPercentage());
			}

			sliderItemClock.setText(sliderOffer.getTimeRemaining());
			sliderItemHeart.setText(sliderOffer.getOrdered());

			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Uses the offer captured when the view was built.
					int offerId = sliderOffer.getNid();

					OfferDetailsView offerDetailsView = new OfferDetailsView();
					offerDetailsView.setOfferId(offerId);
					((MainActivity) getActivity()).addFragment(offerDetailsView, true);
				}
			});
		}
		return v;
	}
}
