/*
 * Shows one category's offers in a ListView, loading them page by page from RestService, with this
 * fragment as the callback. The first page is requested in onActivityCreated with a progress
 * dialog. Later pages are requested from the scroll listener when the end of the list is near and
 * fewer offers are shown than the reported total. postExecute appends each page both to the
 * adapter and to loadedOffers. A failed page shows an alert whose dismissal rolls the page counter
 * back. onScrollChanged moves the section title with the header's placeholder. setCatId and
 * setCatTitle must be called before the first request.
 */
package com.melvonex.views.fragments.offers;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvonex.MainActivity;
import com.melvonex.R;
import com.melvonex.beans.offer.NewOffers;
import com.melvonex.beans.offer.Offer;
import com.melvonex.rest.AsyncTaskResult;
import com.melvonex.rest.RestCallback;
import com.melvonex.rest.RestService;
import com.melvonex.views.fragments.offerdetails.OfferDetailsView;
import com.melvonex.views.helper.ActionBarHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class OffersView extends Fragment implements RestCallback<AsyncTaskResult> {

    /**
     * True while a later page is in flight; set in onScroll and cleared by a successful
     * postExecute or by dismissing an error alert.
     */
    private boolean loading = false;
    /**
     * How many rows from the end of the list the last visible row may be before the next page is
     * requested.
     */
    private int visibleThreshold = 1;
    /**
     * Page of the last request: 0 for the first, incremented before each later request and
     * decremented when a failed request's alert is dismissed.
     */
    private int currPage = 0;
    private View footerView;
    private ImageView footerLoadMore;
    private int catId;
    private String catTitle;
    View headerView;
    ListView offersListView;
    TextView sectionTitle;
    OffersAdapter offersAdapter;
    /**
     * Last successful response, whose total row count limits paging; null means no page has
     * arrived yet.
     */
    NewOffers offersAnswer;
    List<Offer> offersList;
    /**
     * Every offer loaded so far, to refill the list when the view is created again.
     */
    private List<Offer> loadedOffers = new ArrayList<>();
    View mPlaceholderView;
    ProgressDialog progressDialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View offersView = inflater.inflate(R.layout.offers_view, container, false);
        // The header and footer are inflated without a parent because ListView attaches them
        // itself; the header's placeholder marks where the section title rests.
        headerView = inflater.inflate(R.layout.offers_list_header, null, false);
        footerView = inflater.inflate(R.layout.load_more_footer, null, false);
        footerLoadMore = (ImageView) footerView.findViewById(R.id.load_more_progressBar);
        // The frame animation is started once here; after that only the footer image's visibility
        // changes.
        footerLoadMore.setBackgroundResource(R.drawable.progress_animation);
        AnimationDrawable frameAnimation =
                (AnimationDrawable) footerLoadMore.getBackground();
        frameAnimation.start();
        mPlaceholderView = headerView.findViewById(R.id.placeholder);
        sectionTitle = (TextView) offersView.findViewById(R.id.sectionTitle);
        offersListView = (ListView) offersView.findViewById(R.id.offersLst);
        offersListView.addHeaderView(headerView);
        offersListView.addFooterView(footerView);
        // The footer stays hidden until a page request starts.
        footerLoadMore.setVisibility(View.GONE);
        offersList = new ArrayList<>();
        offersAdapter = new OffersAdapter(getActivity(), offersList);
        offersListView.setAdapter(offersAdapter);

        offersListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                onScrollChanged();
                if (offersAdapter.getCount() > 0) {
                    // totalItemCount includes the header and footer. With 12 items, 5 visible and
                    // the first at 6, 12 - 5 = 7 <= 6 + 1, so the next page loads. loading blocks
                    // repeat requests until postExecute clears it, or the alert of a failed page
                    // closes.
                    if (!loading && offersAdapter.getCount() < offersAnswer.getTotalRows()
                            && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                        footerLoadMore.setVisibility(View.VISIBLE);
                        loading = true;
                        // currPage advances before the request, so the response and any rollback
                        // refer to this page.
                        currPage++;
                        performSearch(currPage, false);
                    }
                } else {
                    // With no offers the load-more footer is kept hidden.
                    footerLoadMore.setVisibility(View.GONE);
                }
            }

            // Image loading pauses during fling and touch scrolling and resumes at idle, so
            // decoding does not compete with scrolling.
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        ImageLoader.getInstance().pause();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        ImageLoader.getInstance().resume();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        ImageLoader.getInstance().pause();
                        break;
                }
            }
        });

        // Runs onScrollChanged once after the first layout, so the title is placed before any
        // scroll; the listener then removes itself, using the older method name below Jelly Bean.
        offersListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                onScrollChanged();
                ViewTreeObserver obs = offersListView.getViewTreeObserver();
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    obs.removeOnGlobalLayoutListener(this);
                } else {
                    obs.removeGlobalOnLayoutListener(this);
                }
            }
        });

        offersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Position 0 is the list header; the footer follows the last offer
                int position = i - 1;
                // With 3 offers, a tap on the footer gives i = 4 and position = 3, which is
                // rejected, as is the header at i = 0.
                if (position < 0 || position >= offersAdapter.getCount()) {
                    return;
                }
                int offerId = ((Offer) offersAdapter.getItem(position)).getNid();
                OfferDetailsView offerDetailsView = new OfferDetailsView();
                offerDetailsView.setOfferId(offerId);
                ((MainActivity) getActivity()).addFragment(offerDetailsView, true);
            }
        });

        return offersView;
    }

    /**
     * While the header is the first visible row, the title is shifted to the placeholder's top
     * plus the header's scroll offset, clamped at 0. Example: placeholder top 120 and header
     * scrolled up by 50 gives 70; scrolled up by 200 gives max(0, -80) = 0. Once the header
     * scrolls away, the last shift stays.
     */
    private void onScrollChanged() {
        View v = offersListView.getChildAt(0);
        int top = v == null ? 0 : v.getTop();
        if (offersListView.getFirstVisiblePosition() == 0) {
            sectionTitle.setTranslationY(Math.max(0, mPlaceholderView.getTop() + top));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // No request or refill is started while the activity is finishing.
        if (!getActivity().isFinishing()) {
            ActionBarHelper.getInstance().setDefaultLayout();
            // offersAnswer survives when only the view is rebuilt, so the new empty adapter is
            // refilled with every loaded page without a request.
            if (offersAnswer == null) {
                performSearch(currPage, true);
            } else {
                // offersList now points at loadedOffers, while the adapter keeps the list created
                // in onCreateView and receives copies of the elements.
                offersList = loadedOffers;
                offersAdapter.clear();
                offersAdapter.addAll(offersList);
                sectionTitle.setText(catTitle + " (" + offersAnswer.getTotalRows() + ")");
                offersAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Returns without showing anything when the fragment is detached, which also skips the page
     * rollback in onDismiss.
     */
    private void showAlertDialog(String error) {
        if (getActivity() == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(error);
        builder.setNeutralButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                }
        );
        // A page that failed to load is asked for again on the next scroll after the alert.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (loading) {
                    loading = false;
                    currPage--;
                }
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Set by performSearch and read once by preExecute, so only a request that asks for it shows
     * the dialog.
     */
    private boolean showProgress = false;


    @Override
    public void preExecute() {
        // The null check stops a second dialog if one is already open; the flag is then reset for
        // the next request.
        if (progressDialog == null && showProgress) {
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
        // The footer is hidden whether the request failed or succeeded.
        footerLoadMore.setVisibility(View.GONE);
        if (response.getError() != null) {
            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
                progressDialog = null;
            }
            showAlertDialog(response.getError().getMessage());
        } else {
            // A body of any other type changes nothing but the footer: the dialog stays up and
            // loading keeps its value.
            if (response.getResult().getBody() instanceof NewOffers) {
                if (progressDialog != null && progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                loading = false;
                offersAnswer = (NewOffers) response.getResult().getBody();
                offersList = offersAnswer.getOffers();
                // loadedOffers keeps every page, so onActivityCreated can refill a rebuilt view
                // without a new request.
                loadedOffers.addAll(offersList);
                offersAdapter.addAll(offersList);
                // The title shows the category name and the server's total, for example "Food
                // (42)", not the count loaded so far.
                sectionTitle.setText(catTitle + " (" + offersAnswer.getTotalRows() + ")");
                offersAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void cancelExecute() {

    }

    public void setCatId(int catId) {
        this.catId = catId;
    }

    public void setCatTitle(String catTitle) {
        this.catTitle = catTitle;
    }

    /**
     * Stores the dialog flag before calling the service, so the callback's preExecute can read it;
     * the page and category ID go to the request.
     */
    private void performSearch(Integer page, boolean showProgress) {
        this.showProgress = showProgress;
        RestService.getInstance().getOffers(this, page, catId);
    }
}
