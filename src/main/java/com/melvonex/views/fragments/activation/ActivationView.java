/*
 * Lets the user submit an activation code or ask for the code to be resent. Both actions call
 * RestService with this fragment as the RestCallback, so postExecute cannot tell the requests
 * apart by origin and instead branches on the body type, ActivationAnswer or
 * ResendActivationAnswer. preExecute and postExecute share progressDialog, which is non-null only
 * while a dialog exists. A successful activation sets the shared login user's activation status to
 * 1 and shows a dialog whose Ok opens the pending offer or returns home, depending on
 * Mclub.orderId.
 */
package com.melvonex.views.fragments.activation;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvonex.MainActivity;
import com.melvonex.Mclub;
import com.melvonex.R;
import com.melvonex.beans.activation.ActivationAnswer;
import com.melvonex.beans.resendactivation.ResendActivationAnswer;
import com.melvonex.rest.AsyncTaskResult;
import com.melvonex.rest.RestCallback;
import com.melvonex.rest.RestService;
import com.melvonex.views.fragments.offerdetails.OfferDetailsView;
import com.melvonex.views.helper.ActionBarHelper;

import org.springframework.http.HttpStatus;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class ActivationView extends Fragment implements RestCallback<AsyncTaskResult> {

    /**
     * Kept so doActivate can take its window token to hide the keyboard.
     */
    View activationView;
    /**
     * Null when no dialog exists, which is how preExecute avoids showing a second one.
     */
    ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        activationView = inflater.inflate(R.layout.activation_view, container, false);

        Button activateBtn = (Button) activationView.findViewById(R.id.activateBtn);
        activateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doActivate();
            }
        });

        TextView activationResend = (TextView) activationView.findViewById(R.id.activationResend);
        // Underlines the resend text so it reads as a tappable link.
        activationResend.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        activationResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doResendCode();
            }
        });

        return activationView;
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // Only the title is set here; nothing is requested until a button is tapped.
        if (!getActivity().isFinishing()) {
            ActionBarHelper.getInstance().setTitleOnlyLayout(getActivity().getResources().getString(R.string.activation_title));
        }
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    public void doActivate(){

        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Closes the soft keyboard before any alert or progress dialog appears.
        imm.hideSoftInputFromWindow(activationView.getWindowToken(), 0);

        // The input is found through the activity's whole view tree, not through activationView.
        EditText activationCodeInput = (EditText) getActivity().findViewById(R.id.activationCodeInput);
        String activationCode = activationCodeInput.getText().toString();

        // Whitespace-only input raises an alert and sends nothing; otherwise the untrimmed text is
        // sent, so " ab12 " goes out with its spaces.
        if (activationCode.trim().isEmpty()){
            showAlertDialog(getActivity().getString(R.string.activation_alert_empty_code));
        }else {

            // One form field, code, holding the text exactly as typed.
            MultiValueMap<String, String> mvm =  new LinkedMultiValueMap<>();

            mvm.add("code", activationCode);

            RestService.getInstance().doActivate(mvm, this);
        }
    }

    private void doResendCode(){

        // No input is read; the reply reaches the same postExecute as an activation.
        RestService.getInstance().doResendActivationCode(this);

    }

    /* Rest callback interface methods */
    @Override
    public void preExecute() {

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getResources().getString(R.string.progress_dialog));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

    }

    @Override
    public void postExecute(AsyncTaskResult response) {
        // On error the body is never read, since that result holds no response.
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

            // Each body type is tested separately; a body of any other type changes nothing.
            if (response.getResult().getBody() instanceof ActivationAnswer) {
                ActivationAnswer activationAnswer = (ActivationAnswer) response.getResult().getBody();
                if (activationAnswer.getStatus() == HttpStatus.OK.value()){
					showActivationSuccessDialog(activationAnswer.getValue());
					// Runs right after the dialog is shown, without waiting for Ok, because show
					// does not block.
					Mclub.loginAnswer.getUser().setActivationStatus(1);
				}
                else {
                    showAlertDialog(activationAnswer.getErrorMessage());
                }
            }
            if (response.getResult().getBody() instanceof ResendActivationAnswer) {
                ResendActivationAnswer resendActivationAnswer = (ResendActivationAnswer) response.getResult().getBody();

                // Both outcomes use the plain alert; only the text shown differs.
                if (resendActivationAnswer.getStatus() == HttpStatus.OK.value()){
                    showAlertDialog(resendActivationAnswer.getValue());
                }
                else {
                    showAlertDialog(resendActivationAnswer.getErrorMessage());
                }


            }


        }
    }

    @Override
    public void cancelExecute() {

    }

    private void showAlertDialog(String message) {
        // A detached fragment has no activity for the builder, so the message is dropped.
        if (getActivity() == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setNeutralButton("Ok",new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.create();
        builder.show();
    }

    private void showActivationSuccessDialog(String message) {
        if (getActivity() == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        // Ok both closes the dialog and moves to the next screen.
        builder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
					// Any orderId above -1 names an offer to open: 42 opens offer 42's details,
					// while -1 sends the user home.
					if(Mclub.orderId > -1){
						OfferDetailsView offerDetailsView = new OfferDetailsView();
						offerDetailsView.setOfferId(Mclub.orderId);
						
						((MainActivity)getActivity()).addFragment(offerDetailsView, true);
					}
					else ((MainActivity)getActivity()).goHome();
            }
        });

        builder.create();
        builder.show();
    }
}
