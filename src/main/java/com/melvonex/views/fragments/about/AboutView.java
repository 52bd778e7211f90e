/*
 * Shows an about screen whose text is fetched from the server. Once the activity exists, the
 * action bar gets a title-only layout and RestService is called with this fragment as its
 * RestCallback. preExecute puts up a blocking progress dialog, and postExecute takes it down
 * before either filling aboutContent or showing an alert. The progressDialog field is the state
 * these hooks share.
 */
package com.melvonex.views.fragments.about;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvonex.R;
import com.melvonex.beans.about.AboutAnswer;
import com.melvonex.rest.AsyncTaskResult;
import com.melvonex.rest.RestCallback;
import com.melvonex.rest.RestService;
import com.melvonex.views.helper.ActionBarHelper;

import org.springframework.http.HttpStatus;

public class AboutView extends Fragment implements RestCallback<AsyncTaskResult>{

    View aboutView;
    /**
     * Null when no dialog exists; preExecute checks this so repeated calls never stack dialogs.
     */
    ProgressDialog progressDialog;
    TextView aboutContent;
    TextView aboutTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        aboutView = inflater.inflate(R.layout.about_view, container, false);

        aboutContent = (TextView) aboutView.findViewById(R.id.aboutContent);
        aboutTitle = (TextView) aboutView.findViewById(R.id.aboutTitle);

        // Title text comes from the same string resource used for the action bar.
        aboutTitle.setText(getActivity().getResources().getString(R.string.menu_about));

        return aboutView;
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        // A finishing activity gets neither the title nor the request.
        if (!getActivity().isFinishing()) {

            ActionBarHelper.getInstance().setTitleOnlyLayout(getActivity().getResources().getString(R.string.menu_about));

            getAboutContent();
        }
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    public void getAboutContent(){

        RestService.getInstance().getAboutContent(this);

    }

    /* Rest callback interface methods */
    @Override
    public void preExecute() {

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getResources().getString(R.string.progress_dialog));
            progressDialog.setIndeterminate(true);
            // Not cancelable, so only postExecute in this class can close it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    public void postExecute(AsyncTaskResult response) {
        // An error result carries no response, because that AsyncTaskResult constructor leaves
        // result null, so the body is read only in the other branch.
        if (response.getError() != null) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            showAlertDialog(response.getError().getMessage());
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // Any other body type is ignored and the text stays as laid out.
            if (response.getResult().getBody() instanceof AboutAnswer) {
                AboutAnswer aboutAnswer = (AboutAnswer) response.getResult().getBody();
                // Success is the status field inside the body equalling 200, not the HTTP exchange
                // itself.
                if (aboutAnswer.getStatus() == HttpStatus.OK.value()){
                    aboutContent.setText(aboutAnswer.getValue());
                }
                else {
                    showAlertDialog(aboutAnswer.getErrorMessage());
                }
            }
        }
    }

    @Override
    public void cancelExecute() {

    }

    private void showAlertDialog(String message) {
        // A detached fragment has no activity to build the dialog on, so the alert is dropped.
        if (getActivity() == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        // The empty listener means Ok just closes the dialog.
        builder.setNeutralButton("Ok",new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.create();
        builder.show();
    }
}
