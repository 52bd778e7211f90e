/*
 * Supplies the offer image slider with one OfferSliderImageItem page per OfferImage, converting
 * each pager position with InfiniteViewPager.toRealPosition before it indexes the list.
 */
package com.melvonex.views.fragments.offerdetails;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.melvonex.beans.offer.OfferImage;
import com.melvonex.components.infiniteviewpager.InfiniteViewPager;

import java.util.List;

public class OfferImagesAdapter extends FragmentStatePagerAdapter {

    private List<OfferImage> images;

    public OfferImagesAdapter(FragmentManager fm, List<OfferImage> images) {
        super(fm);
        this.images = images;
    }

    @Override
    public Fragment getItem(int position) {
        final int i = InfiniteViewPager.toRealPosition(position, getCount());
        return OfferSliderImageItem.newInstance(images.get(i).getImage(), i);
    }

    @Override
    public int getItemPosition(Object item) {
        // POSITION_NONE makes every notifyDataSetChanged rebuild all pages, so a new image list
        // replaces the old fragments.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public String getPageTitle(int position) {
        // The title is the position number as text; position 2 gives "2".
        return "" + position;
    }
}
