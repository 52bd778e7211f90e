/*
 * Binds a list of Offer records to ListView rows and reuses inflated rows through a holder kept in
 * each row's tag. The adapter keeps the list passed to its constructor rather than a copy, so add,
 * addAll, clear and removeItem change the caller's list as well. None of these methods calls
 * notifyDataSetChanged, so the caller must call it afterwards. getView fills the title (parsed as
 * HTML), time remaining, order count and background image, and hides the discount badge when the
 * percentage is blank.
 */
package com.melvonex.views.fragments.offers;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvonex.R;
import com.melvonex.beans.offer.Offer;
import com.melvonex.components.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class OffersAdapter extends BaseAdapter {

    private Activity activity;
    private List<Offer> data;
    /**
     * From this adapter's own activity.
     */
    private LayoutInflater inflater = null;
    /**
     * Image settings for the background picture: cached in memory and on disk, decoded with
     * subsampling, and showing a placeholder while loading; rebuilt on every getView call.
     */
    DisplayImageOptions options;

    /**
     * Holds a row's child views so a recycled row skips the findViewById lookups.
     */
    static class OfferViewHolder {
        RoundedImageView offerItemBackgroundImg;
        ImageView offerItemDiscountImg;
        TextView offerItemTitle;
        TextView offerItemClock;
        TextView offerItemHeart;
        TextView offerItemDiscount;
    }

    public OffersAdapter(Activity act, List<Offer> offers) {
        activity = act;
        data = offers;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    public void clear() {
        data.clear();
    }

    public void removeItem(int i) {
        data.remove(i);
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row ID is the offer's nid, not its position, so it follows the offer when items are
        // removed.
        return data.get(i).getNid();
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {

        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).showImageOnLoading(R.drawable.slider_placeholder).build();

        View vi = view;
        final OfferViewHolder viewHolder;

        // A null view means there is no row to recycle, so a new one is inflated and its holder is
        // attached as the tag.
        if (view == null) {
            vi = inflater.inflate(R.layout.offer_item_view, null);
            viewHolder = new OfferViewHolder();
            viewHolder.offerItemBackgroundImg = (RoundedImageView) vi.findViewById(R.id.partnerItemBackgroundImg);
            viewHolder.offerItemDiscountImg = (ImageView) vi.findViewById(R.id.offerItemDiscountImg);
            viewHolder.offerItemTitle = (TextView) vi.findViewById(R.id.offerItemTitle);
            viewHolder.offerItemClock = (TextView) vi.findViewById(R.id.offerItemClock);
            viewHolder.offerItemHeart = (TextView) vi.findViewById(R.id.offerItemHeart);
            viewHolder.offerItemDiscount = (TextView) vi.findViewById(R.id.offerItemDiscount);
            vi.setTag(viewHolder);
        } else {
            viewHolder = (OfferViewHolder) vi.getTag();
        }

        Offer offerRec = data.get(i);

        // For a null entry nothing is set, so a recycled row keeps the texts and image of whatever
        // it showed before.
        if (offerRec != null) {
            viewHolder.offerItemTitle.setText(Html.fromHtml(offerRec.getTitle()));
            viewHolder.offerItemClock.setText(offerRec.getTimeRemaining());
            viewHolder.offerItemHeart.setText(offerRec.getOrdered());
            String imgUrl = offerRec.getImage();
            ImageLoader.getInstance().displayImage(imgUrl, viewHolder.offerItemBackgroundImg, options);
            // trim makes a whitespace-only percentage count as empty; the value must not be null.
            // Both the badge image and its text are switched together, because a recycled row may
            // have hidden them.
            if (offerRec.getDiscountPercentage().trim().isEmpty()) {
                viewHolder.offerItemDiscountImg.setVisibility(View.GONE);
                viewHolder.offerItemDiscount.setVisibility(View.GONE);
            } else {
                viewHolder.offerItemDiscountImg.setVisibility(View.VISIBLE);
                viewHolder.offerItemDiscount.setVisibility(View.VISIBLE);
                viewHolder.offerItemDiscount.setText(offerRec.getDiscountPercentage());
            }
        }
        return vi;
    }

    public void add(Offer object) {
        data.add(object);
    }

    /**
     * Appends the items one at a time to the shared list, keeping their order.
     */
    public void addAll(List<Offer> items) {
        for (Offer item : items) {
            data.add(item);
        }
    }
}
