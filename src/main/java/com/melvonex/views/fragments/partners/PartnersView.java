/*
 * Shows the partners of one category in an indexed, fast-scrolling list and opens a partner's
 * details when a row is tapped. The category id and title must be set through the setters before
 * the fragment is shown, because the request and the section title read them. The first request
 * goes out from onActivityCreated, and scrolling near the end asks for more. RestService reports
 * back through preExecute and postExecute, which append the sorted rows to the adapter. The
 * loading flag and currPage are shared by the scroll listener, postExecute and the error alert's
 * dismiss handler.
 */
package com.melvonex.views.fragments.partners;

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
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvonex.MainActivity;
import com.melvonex.R;
import com.melvonex.beans.partners.Partner;
import com.melvonex.beans.partners.PartnersAnswer;
import com.melvonex.components.indexablelistview.IndexableListView;
import com.melvonex.rest.AsyncTaskResult;
import com.melvonex.rest.RestCallback;
import com.melvonex.rest.RestService;
import com.melvonex.views.helper.ActionBarHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PartnersView extends Fragment implements RestCallback<AsyncTaskResult>{

    View mPlaceholderView, headerView;
    // UI references.
    List<Partner> partnersList;
    PartnersAdapter partnersAdapter;
    IndexableListView partnersListView;

    TextView sectionTitle;

    private View footerView;
    private boolean loading = false;
    private ImageView footerLoadMore;
    /**
     * How many rows from the end the list may be before the scroll listener asks for more.
     */
    private int visibleThreshold = 1;
    /**
     * Page counter, raised by the scroll listener and lowered again when a failed page's alert is
     * dismissed.
     */
    private int currPage = 0;

    /**
     * Set by performSearch and read once by preExecute, so only a request that asks for it shows
     * the blocking progress dialog.
     */
    private boolean showProgress = false;

    private int catId;
    private String catTitle;
    //Dialog
    ProgressDialog progressDialog;

    /**
     * The last answer received. It supplies the total row count for paging and lets a recreated
     * view refill its list without a new request.
     */
    PartnersAnswer partnersAnswer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View partnersView = inflater.inflate(R.layout.partners_view, container, false);

        headerView = inflater.inflate(R.layout.partners_list_header, null, false);
        //ListView footer View
        footerView = inflater.inflate(R.layout.load_more_footer, null, false);

        // The frame animation is started once here, and the footer is only shown or hidden
        // afterwards.
        footerLoadMore = (ImageView) footerView.findViewById(R.id.load_more_progressBar);
        footerLoadMore.setBackgroundResource(R.drawable.progress_animation);
        AnimationDrawable frameAnimation = (AnimationDrawable) footerLoadMore.getBackground();
        frameAnimation.start();

        sectionTitle = (TextView) partnersView.findViewById(R.id.sectionTitle);

        //ListView
        partnersListView = (IndexableListView) partnersView.findViewById(R.id.partnersLst);
        partnersListView.setFastScrollEnabled(true);
        // The footer is added before setAdapter, which older ListView versions require. It is then
        // hidden until a load begins.
        partnersListView.addFooterView(footerView);
        footerLoadMore.setVisibility(View.GONE);

        partnersList = new ArrayList<Partner>();
        partnersAdapter = new PartnersAdapter(getActivity(), partnersList);
        partnersListView.setAdapter(partnersAdapter);
        partnersListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(partnersAdapter.getCount() > 0){
                    // Loads more while fewer rows are shown than the server reports and the list
                    // is within visibleThreshold of the end. For example, with 20 items, 10
                    // visible and the first visible at 9, 10 <= 10 triggers a load. The loading
                    // flag stops repeat requests until postExecute clears it, or the alert of a
                    // failed page closes.
                    if (!loading && (partnersAdapter.getCount() < partnersAnswer.getTotalRows()) && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)){
                        footerLoadMore.setVisibility(View.VISIBLE);
                        loading = true;
                        currPage ++;
                        performSearch(currPage, false);
                    }
                }else
                    footerLoadMore.setVisibility(View.GONE);

            }
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState)
                {
                    case OnScrollListener.SCROLL_STATE_IDLE:
                        break;
                }
            }
        });
        partnersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // the footer follows the last partner
                if (i >= partnersAdapter.getCount()) {
                    return;
                }
                Partner partner = (Partner) partnersAdapter.getItem(i);
                int partnerId = partner.getUid();

                PartnerDetailsView partnerDetailsView = new PartnerDetailsView();
                partnerDetailsView.setPartnerId(partnerId);

                ((MainActivity)getActivity()).addFragment(partnerDetailsView, true);
            }
        });

        return partnersView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Skips the action bar setup and the request while the activity is closing.
        if(!getActivity().isFinishing()){

            ActionBarHelper.getInstance().setDefaultLayout();

            // With no answer yet, this fetches the first page behind a progress dialog. Otherwise
            // the new adapter is refilled from the stored answer, for example when the view is
            // rebuilt on return from the back stack.
            if(partnersAnswer == null)
                performSearch(currPage, true);
            else{
                partnersList = partnersAnswer.getResults();
                partnersAdapter.clear();
                partnersAdapter.addAll(partnersList);

                // The count is the size of the stored answer's list; with the title "Food" and 12
                // results, the title reads "Food (12)".
                sectionTitle.setText(catTitle + " (" + partnersList.size()  +")");

                partnersAdapter.notifyDataSetChanged();

            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Does nothing once the fragment has no activity.
     */
    private void showAlertDialog(String message){
        if (getActivity() == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(message);
        builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        // A page that failed to load is asked for again on the next scroll after the alert.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Only a failed page load has loading set, so an error on the first request leaves
                // currPage at 0.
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
        // A dialog already on screen is reused rather than stacked. showProgress is then cleared,
        // so later requests run without a dialog.
        if(progressDialog == null && showProgress){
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

        // The footer spinner is hidden for every response, whether it succeeded or failed.
        footerLoadMore.setVisibility(View.GONE);

        // On an error, loading stays true until the alert is dismissed, which keeps the scroll
        // listener from firing new requests while the alert is up.
        if (response.getError() != null) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            showAlertDialog(response.getError().getMessage());
        }
        else {

            // A body of any other type leaves the progress dialog, the loading flag and the list
            // as they are.
            if(response.getResult().getBody() instanceof PartnersAnswer){

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                loading =false;

                partnersAnswer = (PartnersAnswer) response.getResult().getBody();
                partnersList = partnersAnswer.getResults();

                // Sorts by company name with String.compareTo, which is case-sensitive, so
                // uppercase initials sort before lowercase ones.
                Collections.sort(partnersList, new Comparator<Partner>() {
                    @Override
                    public int compare(final Partner object1, final Partner object2) {
                        return object1.getCompanyName().compareTo(object2.getCompanyName());
                    }
                });

                // The rows are appended to what the adapter already holds, not put in its place.
                // The list grows with each page, while the title count shows only the size of the
                // latest answer.
                partnersAdapter.addAll(partnersList);

                sectionTitle.setText(catTitle + " (" + partnersList.size()  +")");

                partnersAdapter.notifyDataSetChanged();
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
     * The page argument is not passed on. The request carries only catId, and this callback
     * receives the result.
     */
    private void performSearch(Integer page, boolean showProgress) {

        this.showProgress = showProgress;
        RestService.getInstance().getPartners(this, catId);
    }

}
