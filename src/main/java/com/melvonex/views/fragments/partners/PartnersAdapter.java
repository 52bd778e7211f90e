/*
 * Supplies list rows for partners and fast-scroll sections by first letter. Rows are built through
 * a view holder and filled with the company name, an active-promotions line and an image. The list
 * given to the constructor is kept, and clear, removeItem, add and addAll change it in place.
 * Sections are "#" followed by A to Z, and getPositionForSection finds the first partner under a
 * section, falling back to earlier sections.
 */
package com.melvonex.views.fragments.partners;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.melvonex.R;
import com.melvonex.beans.partners.Partner;
import com.melvonex.components.indexablelistview.StringMatcher;
import com.melvonex.components.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class PartnersAdapter extends BaseAdapter implements SectionIndexer{
	private Activity activity;
    /**
     * The constructor keeps a reference to the caller's list and does not copy it, so changes made
     * here and by the caller affect each other. After any change, the caller must call
     * notifyDataSetChanged before the list redraws.
     */
    private List<Partner> data;
    /**
     * From this adapter's own activity.
     */
    private LayoutInflater inflater = null;
    DisplayImageOptions options;
    /**
     * There are 27 section labels: index 0 is "#", standing for names that start with a digit, and
     * then one label for each letter.
     */
    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
     
    public PartnersAdapter(Activity act, List<Partner> data) {
        activity = act;
        this.data = data;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);       
    }
 
    public int getCount() {
        return data.size();
    }
    
    public void clear() {
    	data.clear();
    }
    
    public void removeItem(int position) {
    	data.remove(position);
    }
 
    public Object getItem(int position) {
        return data.get(position);
    }
 
    public long getItemId(int position) {
        // The partner's uid serves as the row id.
        return data.get(position).getUid();
    }
    
    @Override   
	public View getView(int position, View convertView, ViewGroup parent) {
    	PartnerViewHolder viewHolder;		
		
		// The options are rebuilt on every call; the placeholder shows while a row's image loads.
		options = new DisplayImageOptions.Builder()
	        .cacheInMemory(true)
	        .cacheOnDisk(true)
	        .showImageOnLoading(R.drawable.slider_placeholder)
	        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	        .build();
		
		// A row is inflated only when no recycled view is passed in; the holder stored in its tag
		// saves the findViewById lookups when the row is reused.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.partner_item_view, null);
			viewHolder = new PartnerViewHolder();
			viewHolder.partnerItemBackgroundImg = (RoundedImageView)convertView.findViewById(R.id.partnerItemBackgroundImg);
			viewHolder.partnerItemTitle = (TextView)convertView.findViewById(R.id.partnerItemTitle);
			viewHolder.partnerItemPromotions = (TextView)convertView.findViewById(R.id.partnerItemPromotions);
			
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (PartnerViewHolder)convertView.getTag();
		}
		
		Partner partnerRec = data.get(position);
		
		// A null entry leaves a recycled row showing its previous contents.
		if (partnerRec != null) {
			viewHolder.partnerItemTitle.setText(Html.fromHtml(partnerRec.getCompanyName()));
			// The promotions line is the localized label with the count appended directly after
			// it.
			viewHolder.partnerItemPromotions.setText(activity.getString(R.string.partners_active_promotions) + partnerRec.getActivePromotions());
			
			String imgUrl = partnerRec.getImage();
			ImageLoader.getInstance()
		    .displayImage(imgUrl, viewHolder.partnerItemBackgroundImg, options);			
		}
		
		return convertView;
	}
    
    public void add(Partner record) {
    	data.add(record);
    }
    
    public void addAll(List<Partner> records) {
    	for (Partner record : records) {
    		data.add(record);
    	}
    }

	/**
	 * Walks from the requested section down to 0 and returns the first partner, in list order,
	 * whose name's first character StringMatcher.match accepts for that section; section 0 tries
	 * the digits 0 to 9. Example: section 3 is "C". With no C names it tries "B", then "A", then
	 * the digits, and it returns 0 if nothing matches.
	 */
	@Override
	public int getPositionForSection(int section) {
		// If there is no item for current section, previous section will be selected
        for (int i = section; i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {
                if (i == 0) {
                    // For numeric section
                    for (int k = 0; k <= 9; k++) {
                        if (StringMatcher.match(String.valueOf(((Partner) getItem(j)).getCompanyName().charAt(0)), String.valueOf(k)))
                            return j;
                    }
                } else {
                	
                    if (StringMatcher.match(String.valueOf(((Partner) getItem(j)).getCompanyName().charAt(0)), String.valueOf(mSections.charAt(i))))
                        return j;
                }
            }
        }
        return 0;
	}

	/**
	 * Returns 0 for every position.
	 */
	@Override
	public int getSectionForPosition(int position) {		
		return 0;
	}

	@Override
	public Object[] getSections() {
		// Each character of mSections becomes one label, in order.
		String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++)
            sections[i] = String.valueOf(mSections.charAt(i));
        return sections;
	}
	
	/**
	 * Holds a row's three child views, stored in the row's tag.
	 */
	static class PartnerViewHolder {
		RoundedImageView partnerItemBackgroundImg;
		TextView partnerItemTitle;
		TextView partnerItemPromotions;
	}
}
