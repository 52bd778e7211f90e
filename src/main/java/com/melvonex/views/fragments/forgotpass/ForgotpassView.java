/*
 * Password-reset screen: a button tap runs doSendPass, which hides the keyboard, reads the
 * username-or-email field and, if it is not blank, sends it under the key name through RestService
 * with this fragment as the callback. preExecute and postExecute share the progressDialog field: a
 * blocking dialog is created only while the field is null, and any result dismisses it and clears
 * the field. An ActivationAnswer with status 200 shows its value in a dialog whose Ok button
 * navigates back; any other status shows its error message.
 */
package com.melvonex.views.fragments.forgotpass;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.melvonex.MainActivity;
import com.melvonex.R;
import com.melvonex.beans.activation.ActivationAnswer;
import com.melvonex.rest.AsyncTaskResult;
import com.melvonex.rest.RestCallback;
import com.melvonex.rest.RestService;
import com.melvonex.views.helper.ActionBarHelper;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class ForgotpassView extends Fragment implements RestCallback<AsyncTaskResult> {

    View forgotpassView;
    ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        forgotpassView = inflater.inflate(R.layout.forgotpass_view, container, false);

        // The button is kept local because only its listener uses it.
        Button forgotPassBtn = (Button) forgotpassView.findViewById(R.id.forgotpassBtn);

        forgotPassBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSendPass();
            }
        });

        return forgotpassView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (! getActivity().isFinishing()) {
            ActionBarHelper.getInstance().setTitleOnlyNavLayout(getActivity().getResources().getString(R.string.forgotpass_title));
        }
    }
    @Override
    public void onStart() {
        super.onStart();
    }

    /*
        do send pass rest call
     */
    public void doSendPass(){
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(forgotpassView.getWindowToken(), 0);

        // Looked up through the activity rather than forgotpassView, so it finds the first view
        // with that id anywhere in the activity's hierarchy.
        EditText forgotpassInput = (EditText) getActivity().findViewById(R.id.forgotPassInput);
        String userNameEmail = forgotpassInput.getText().toString();
        // Blank or whitespace-only input shows the empty-input alert and sends nothing; non-blank
        // input is sent untrimmed, so " bob " goes out with its spaces.
        if(userNameEmail.trim().isEmpty()){
            showAlertDialog(getActivity().getString(R.string.forgotpass_alert_input_empty));
        } else {
            MultiValueMap<String, String> mvm= new LinkedMultiValueMap<String, String>();
            mvm.add("name", userNameEmail);
            RestService.getInstance().doResendPass(mvm, this);
        }
    }
    @Override
    public void preExecute() {
        // The null check keeps repeated calls from stacking dialogs; only postExecute clears the
        // field again.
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
            // Reset replies are read as ActivationAnswer; on status 200 getValue, not a message
            // field, becomes the success text.
            if (response.getResult().getBody() instanceof ActivationAnswer) {
                ActivationAnswer activationAnswer = (ActivationAnswer)response.getResult().getBody();
                if(activationAnswer.getStatus() == 200){
                    showActivationSuccessDialog(activationAnswer.getValue());
                } else {
                    showAlertDialog(activationAnswer.getErrorMessage());
                }
            }
        }
    }
    @Override
    public void cancelExecute() {

    }

    private void showAlertDialog(String message){
        // Without an attached activity there is no context for a dialog, so nothing is shown.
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
    private void showActivationSuccessDialog(String message){
        if (getActivity() == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        // Its tap calls goBack on the host, which must be a MainActivity for the cast to succeed.
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ((MainActivity)getActivity()).goBack();
            }
        });
        builder.create();
        builder.show();
    }
}
