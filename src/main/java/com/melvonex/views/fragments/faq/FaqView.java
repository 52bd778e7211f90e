/*
 * Shows a list of questions fetched from the server, each row expandable to reveal its answer.
 * Once the activity is created and not finishing, the fragment sets the action bar title and asks
 * RestService for the content with itself as the callback; preExecute shows a blocking progress
 * dialog, and postExecute dismisses it and either alerts the error or stores the FaqAnswer and
 * builds one row per entry in setupContent. The inflater kept from onCreateView is reused there to
 * inflate the rows.
 */
package com.melvonex.views.fragments.faq;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvonex.R;
import com.melvonex.beans.faq.FaqAnswer;
import com.melvonex.rest.AsyncTaskResult;
import com.melvonex.rest.RestCallback;
import com.melvonex.rest.RestService;
import com.melvonex.views.helper.ActionBarHelper;

public class FaqView extends Fragment implements RestCallback<AsyncTaskResult> {

    View faqView;
    LinearLayout faqsContainer;
    ProgressDialog progressDialog;
    FaqAnswer faqAnswer;
    /**
     * Saved from onCreateView so setupContent, which runs later from postExecute, can inflate item
     * rows.
     */
    LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        this.inflater = inflater;

        faqView = inflater.inflate(R.layout.faq_view, container, false);

        faqsContainer = (LinearLayout) faqView.findViewById(R.id.faqsContainer);



        return faqView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (! getActivity().isFinishing()) {
            ActionBarHelper.getInstance().setTitleOnlyLayout(getActivity().getResources().getString(R.string.menu_faq));
            // Runs on every onActivityCreated, so each time this fragment's activity is created a
            // fresh request is made.
            getFaqsContent();
        }
    }
    @Override
    public void onStart() {
        super.onStart();
    }

    /*
        make rest call for get faq content
    */
    public void getFaqsContent(){
        RestService.getInstance().getFaqContent(this);
    }

    @Override
    public void preExecute() {
        // Only one progress dialog is created while the field is null; postExecute clears it so
        // the next request can show another.
        if (progressDialog == null){
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getResources().getString(R.string.progress_dialog));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
    @Override
    public void postExecute(AsyncTaskResult response) {
        // On error no content is built and the container stays as it was.
        if (response.getError() != null) {
            if(progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            showAlertDialog(response.getError().getMessage());
        } else  {
            if(progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // Only a FaqAnswer body is stored and rendered; any other body type leaves the list
            // unchanged.
            if (response.getResult().getBody() instanceof FaqAnswer) {
                faqAnswer = (FaqAnswer) response.getResult().getBody();
                setupContent();
            }
        }
    }
    @Override
    public void cancelExecute() {

    }

    private void showAlertDialog(String message){
        if (getActivity() == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.create();
        builder.show();
    }

    /*
        setup faq content with all questions
     */
    private void setupContent(){
        for(int i = 0 ; i < faqAnswer.getFaqs().size() ; i++){
            // With a null parent the row is inflated detached and joins faqsContainer only at
            // addView below.
            View faqItemView = inflater.inflate(R.layout.faq_item_view, null, false);
            final TextView faqTitle = (TextView) faqItemView.findViewById(R.id.faqTitle);
            final TextView faqContent = (TextView) faqItemView.findViewById(R.id.faqContent);
            // Every answer starts collapsed; the handlers then switch the icon to down_ico when
            // opened and right_ico when closed.
            faqContent.setVisibility(View.GONE);
            final ImageView faqExpandIco = (ImageView) faqItemView.findViewById(R.id.faqExpandIco);

            // The icon and the title carry the same toggle, so tapping either opens a closed
            // answer or closes an open one.
            faqExpandIco.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(faqContent.getVisibility() == View.GONE){
                        faqContent.setVisibility(View.VISIBLE);
                        faqExpandIco.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.down_ico));
                    } else {
                        faqContent.setVisibility(View.GONE);
                        faqExpandIco.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.right_ico));
                    }
                }
            });

            faqTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(faqContent.getVisibility() == View.GONE){
                        faqContent.setVisibility(View.VISIBLE);
                        faqExpandIco.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.down_ico));                    } else {
                        faqContent.setVisibility(View.GONE);
                        faqExpandIco.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.right_ico));
                    }
                }
            });

            faqTitle.setText(faqAnswer.getFaqs().get(i).getTitle());
            faqContent.setText(faqAnswer.getFaqs().get(i).getDescription());

            // Rows are only appended, never removed, so a second successful response adds its
            // entries after the first set.
            faqsContainer.addView(faqItemView);

            // The tag is the row's position as a string: with an empty container beforehand, the
            // third row gets index 2 and tag "2".
            int idx = faqsContainer.indexOfChild(faqItemView);
            faqItemView.setTag(Integer.toString(idx));
        }
    }
}
