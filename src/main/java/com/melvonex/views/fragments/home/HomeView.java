/*
 * Shows a slider of featured offers as a list header above a paged list of new offers, with a
 * loading footer. On activity creation it either refills the list from offers kept in this
 * instance's fields, or asks RestService for slider offers. That response is stored in
 * Mclub.sliderOffersAnswer and binds the slider, then requests the first page of new offers. Each
 * page answer is appended. Scrolling to the footer requests the next page, with the loading flag
 * allowing one page request at a time. A failed page request is rolled back when its error alert
 * closes.
 */
package com.melvonex.views.fragments.home;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.melvonex.MainActivity;
import com.melvonex.Mclub;
import com.melvonex.R;
import com.melvonex.beans.offer.NewOffers;
import com.melvonex.beans.offer.Offer;
import com.melvonex.beans.offer.SliderOffers;
import com.melvonex.components.infiniteviewpager.InfiniteViewPager;
import com.melvonex.components.pagerindicator.PagerIndicator;
import com.melvonex.rest.AsyncTaskResult;
import com.melvonex.rest.RestCallback;
import com.melvonex.rest.RestService;
import com.melvonex.views.fragments.offerdetails.OfferDetailsView;
import com.melvonex.views.fragments.offers.OffersAdapter;
import com.melvonex.views.helper.ActionBarHelper;

import java.util.ArrayList;
import java.util.List;

public class HomeView extends Fragment implements RestCallback<AsyncTaskResult> {

	/**
	 * Inflated in onCreateView and reused in onActivityCreated, so onCreateView must run first.
	 */
	private View homeView;
	private View headerView;
	private View footerView;
	
	HomeSliderAdapter sliderAdapter;
	InfiniteViewPager offersSlider;
	PagerIndicator titleIndicator;

	ListView newOffersListView;
	OffersAdapter offersAdapter;
	List<Offer> newOffersList;
	/**
	 * Every offer loaded so far, to refill the list when the view is created again.
	 */
	private List<Offer> loadedOffers = new ArrayList<Offer>();
	private ImageView footerLoadMore;
	
	
	private NewOffers newOffersAnswer;
	private boolean loading = false;
	/**
	 * Number of rows before the end at which the next page is requested.
	 */
	private int visibleThreshold = 1;
	/**
	 * Incremented before each page request. A failed page request rolls it back when its alert
	 * closes, so the next scroll asks for the same page again.
	 */
	private int currPage = 0;

	private ProgressDialog progressDialog;
	/**
	 * Set just before a request that should show the blocking progress dialog, and cleared again
	 * by preExecute.
	 */
	private boolean showProgress = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ActionBarHelper.getInstance().setActivity(getActivity());
		ActionBarHelper.getInstance().setDefaultLayout();

		homeView = inflater.inflate(R.layout.home_view, container, false);
		headerView = inflater.inflate(R.layout.offers_slider, null, false);
		footerView = inflater.inflate(R.layout.load_more_footer, null, false);
		return homeView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Skips all wiring when the activity is already closing.
		if (!getActivity().isFinishing()) {
			offersSlider = (InfiniteViewPager) headerView.findViewById(R.id.offersSlider);

			offersSlider.setCurrentItem(0);
			offersSlider.setOffscreenPageLimit(3);
			offersSlider.setPageMargin(getActivity().getResources().getDimensionPixelOffset(R.dimen.viewpager_margin));

			// The child offer fragments are managed by the activity's support fragment manager.
			sliderAdapter = new HomeSliderAdapter(getActivity().getSupportFragmentManager());

			titleIndicator = (PagerIndicator) headerView.findViewById(R.id.offersSliderIndicator);
			// Hidden until setupSlider has slider data to show.
			titleIndicator.setVisibility(View.GONE);

			footerLoadMore = (ImageView) footerView.findViewById(R.id.load_more_progressBar);
			footerLoadMore.setBackgroundResource(R.drawable.progress_animation);
			AnimationDrawable frameAnimation = (AnimationDrawable) footerLoadMore.getBackground();
			frameAnimation.start();
			

			newOffersListView = (ListView) homeView.findViewById(R.id.newOffersLst);
			newOffersListView.addHeaderView(headerView);
			newOffersListView.addFooterView(footerView);
			footerLoadMore.setVisibility(View.GONE);

			newOffersList = new ArrayList<Offer>();

			offersAdapter = new OffersAdapter(getActivity(), newOffersList);
			newOffersListView.setAdapter(offersAdapter);
			newOffersListView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					if (offersAdapter.getCount() > 0) {
						// Totals include the header and footer. With 10 offers, totalItemCount is
						// 12 and visibleItemCount is 5, so 12 + 1 - 5 = 8 <= firstVisibleItem + 1
						// holds once firstVisibleItem is 7. At that point rows 7 to 11 are
						// visible, and row 11 is the footer. A request also needs fewer loaded
						// offers than the server's total row count.
						if (!loading && ((offersAdapter.getCount() < newOffersAnswer.getTotalRows()) && (totalItemCount + 1 - visibleItemCount) <= (firstVisibleItem + visibleThreshold))) {
							footerLoadMore.setVisibility(View.VISIBLE);
							loading = true;
							currPage++;

							performSearch(currPage, false);
						}
					} else {
						footerLoadMore.setVisibility(View.GONE);
					}
				}

			});
			newOffersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					// position is shifted by one because of the slider header; the footer follows the last offer
					if (position < 1 || position > offersAdapter.getCount()) {
						return;
					}
					// Subtracting 1 skips the slider header, so list position 1 is adapter item 0.
					int offerId = ((Offer) offersAdapter.getItem(position-1)).getNid();

					OfferDetailsView offerDetailsView = new OfferDetailsView();
					offerDetailsView.setOfferId(offerId);
					((MainActivity) getActivity()).addFragment(offerDetailsView, true);
				}
			});
			
			showProgress = true;
			// Both answers survive in this fragment instance when only its view is rebuilt. In
			// that case the slider and list are refilled without a new request.
			if (newOffersAnswer != null && Mclub.sliderOffersAnswer != null) {
				setupSlider();
				newOffersList = loadedOffers;
				offersAdapter.clear();
				offersAdapter.addAll(newOffersList);
				offersAdapter.notifyDataSetChanged();
			} else {
				// The slider request comes first, and postExecute chains the first offers page
				// after it.
				RestService.getInstance().getSliderOffers(this);
			}

		}
	}

	/**
	 * Error message alert dialog
	 * 
	 * @param message
	 *            - Error or Warning message
	 */
	private void showAlertDialog(String message) {
		if (getActivity() == null) return;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(message);
		builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		// A page that failed to load is asked for again on the next scroll after the alert.
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Only a scroll-triggered page request sets loading. A failed slider request or
				// first page leaves currPage untouched.
				if (loading) {
					loading = false;
					currPage--;
				}
			}
		});
		builder.create();
		builder.show();
	}

	@Override
	public void preExecute() {
		// At most one dialog exists at a time. For example, the slider request shows it, the first
		// page request finds it already present, and the NewOffers answer dismisses it. The dialog
		// is also skipped while the fragment is being removed.
		if (progressDialog == null && showProgress && !isRemoving()) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getResources().getString(R.string.progress_dialog));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		// Cleared so that later page requests from scrolling show no dialog.
		showProgress = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (progressDialog != null)
			progressDialog.dismiss();
		// Nulling the field lets a later preExecute create a fresh dialog.
		progressDialog = null;
	}

	@Override
	public void onStop() {
		super.onStop();
		if (progressDialog != null)
			progressDialog.dismiss();
		progressDialog = null;
	}

	@Override
	public void postExecute(AsyncTaskResult response) {
		// Hidden for every answer, including errors.
		footerLoadMore.setVisibility(View.GONE);
		if (response.getError() != null) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			showAlertDialog(response.getError().getMessage());
		} else {
			if (response.getResult().getBody() instanceof SliderOffers) {
				Mclub.sliderOffersAnswer = (SliderOffers) response.getResult().getBody();
				
				setupSlider();
				
				//Load New Offers initially
				performSearch(currPage, true);
				
				
			} else 	if (response.getResult().getBody() instanceof NewOffers) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				newOffersAnswer = (NewOffers) response.getResult().getBody();
				newOffersList = newOffersAnswer.getOffers();
				// Kept in loadedOffers so the list can be rebuilt after the view is recreated.
				loadedOffers.addAll(newOffersList);
				offersAdapter.addAll(newOffersList);
				offersAdapter.notifyDataSetChanged();
				// A successful page answer re-enables loading more; a failed one does when its
				// alert closes.
				loading = false;
			}
		}
	}

	@Override
	public void cancelExecute() {
		
	}

	private void setupSlider() {
		// setupSlider also runs when the view is rebuilt, so the adapter is attached only once.
		if (offersSlider.getAdapter() == null) {
			offersSlider.setAdapter(sliderAdapter);
		}
		
		titleIndicator.setVisibility(View.VISIBLE);
		// The adapter reads its count from Mclub.sliderOffersAnswer, so this picks up the newly
		// stored slider offers before the indicator is bound.
		sliderAdapter.notifyDataSetChanged();
		titleIndicator.setViewPager(offersSlider);
		titleIndicator.notifyDataSetChanged();
	}

	private void performSearch(Integer page, boolean showProgress) {
		// The field is read by preExecute when the request starts.
		this.showProgress = showProgress;
		RestService.getInstance().getOffers(this, page, null);
	}
}
