/*
 * Shows one remote image as a pager page: newInstance stores the URL in the arguments, and
 * onCreateView hands it to the shared ImageLoader for a plain ImageView.
 */
package com.melvonex.views.fragments.offerdetails;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melvonex.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * One page of the offer images pager, showing the image at its URL.
 */
public class OfferSliderImageItem extends Fragment {

    private static final String ARG_IMAGE = "image";

    /**
     * Only the URL goes into the arguments bundle; position is not stored.
     */
    public static OfferSliderImageItem newInstance(String image, int position) {
        OfferSliderImageItem f = new OfferSliderImageItem();
        Bundle b = new Bundle();
        b.putString(ARG_IMAGE, image);

        f.setArguments(b);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The loaded image is kept in both the memory and the disk cache, decoded at a reduced
        // integer sample size, and slider_placeholder shows until it arrives.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).showImageOnLoading(R.drawable.slider_placeholder).build();

        ImageView image = new ImageView(getActivity());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The URL is read back from the arguments, which a fragment keeps when the system
        // recreates it.
        ImageLoader.getInstance().displayImage(getArguments().getString(ARG_IMAGE), image, options);

        return image;
    }
}
