/*
 * Supplies the home slider pages by building one SliderItem per offer in the shared
 * Mclub.sliderOffersAnswer, passing each pager position through InfiniteViewPager.toRealPosition
 * together with the page count.
 */
package com.melvonex.views.fragments.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.melvonex.Mclub;
import com.melvonex.components.infiniteviewpager.InfiniteViewPager;

public class HomeSliderAdapter extends FragmentStatePagerAdapter {

	public HomeSliderAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int pos) {
		 return SliderItem.newInstance(InfiniteViewPager.toRealPosition(pos, getCount()));
	}

	@Override
	public int getCount() {
		// Reports zero pages until HomeView has stored a slider answer, so the pager shows nothing
		// before that response.
		return Mclub.sliderOffersAnswer != null ? Mclub.sliderOffersAnswer.getOffers().size() : 0;
	}

	@Override
	public String getPageTitle(int position) {
		// Titles are just the raw pager position as text.
		return "" + position;
	}

}
