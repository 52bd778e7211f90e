/*
 * Login form screen that checks the two fields, sends them through RestService and handles the
 * reply in the RestCallback methods preExecute and postExecute. Replies with status 200 or 402 are
 * stored in static fields of Mclub: the answer, a session id and the credentials.
 * onActivityCreated checks that stored answer to skip straight to the home screen. A 200 reply
 * opens the offer pending in Mclub.orderId, or home when there is none; 401 shows the server's
 * message and 402 asks the user to activate the account. The progress dialog field is shared by
 * preExecute and postExecute, which create it and then dismiss it and reset it.
 */
package com.melvonex.views.fragments.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melvonex.MainActivity;
import com.melvonex.Mclub;
import com.melvonex.R;
import com.melvonex.beans.login.LoginAnswer;
import com.melvonex.rest.AsyncTaskResult;
import com.melvonex.rest.RestCallback;
import com.melvonex.rest.RestService;
import com.melvonex.views.fragments.activation.ActivationView;
import com.melvonex.views.fragments.forgotpass.ForgotpassView;
import com.melvonex.views.fragments.offerdetails.OfferDetailsView;
import com.melvonex.views.fragments.registration.RegistrationView;
import com.melvonex.views.helper.ActionBarHelper;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class LoginView extends Fragment implements RestCallback<AsyncTaskResult> {
	
	/**
	 * postExecute rereads these fields to store the credentials, so it saves their text as it is
	 * when the reply arrives, not as it was when the request was sent.
	 */
	EditText loginName;
	EditText loginPassword;
	View loginView;
	
	/**
	 * Null while no request is pending; preExecute builds it only when null, and postExecute
	 * dismisses it and sets it back to null so the next request gets a fresh one.
	 */
	ProgressDialog progressDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		loginView = inflater.inflate(R.layout.login_view, container, false);
		
		loginName = (EditText) loginView.findViewById(R.id.inputLogin);
		loginPassword = (EditText) loginView.findViewById(R.id.inputPassword);
		
		Button loginBtn = (Button) loginView.findViewById(R.id.loginBtn);
		loginBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doLogin();
			}
		});
		
		Button registerBtn = (Button) loginView.findViewById(R.id.registerBtn);
		registerBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).addFragment(new RegistrationView(), true);
				
			}
		});
		
		TextView loginLblForgotPassClick = (TextView) loginView.findViewById(R.id.loginLblForgotPassClick);
		loginLblForgotPassClick.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).addFragment(new ForgotpassView(), true);
				
			}
		});
		
		return loginView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Does nothing while the activity is finishing, so no navigation or action bar change
		// happens during shutdown.
		if(!getActivity().isFinishing()) {
			// A stored answer (set on a 200 or 402 reply) means the user already logged in, so the
			// form is bypassed and goHome is called.
			if(Mclub.loginAnswer != null) {
				((MainActivity) getActivity()).goHome();
			} else {
				ActionBarHelper.getInstance().setTitleOnlyLayout(this.getActivity().getResources().getString(R.string.menu_login));
			}
		}
		
	}


	@Override
	public void onStart() {
		super.onStart();
	}
	
	
	/**
	 * The username is checked before the password, so with both blank only the username alert
	 * appears; trim makes whitespace-only input count as empty, but the untrimmed strings are what
	 * gets sent.
	 */
	public void doLogin() {
		
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); //force hide keyboard
		imm.hideSoftInputFromWindow(loginView.getWindowToken(), 0);
		
		String username = loginName.getText().toString();
		String password = loginPassword.getText().toString();
		
		if(username.trim().isEmpty()) {
			showAlertDialog(getActivity().getString(R.string.login_alert_empty_login));
		} else if(password.trim().isEmpty()) {
			showAlertDialog(getActivity().getString(R.string.login_alert_empty_password));
		} else {
			// The credentials go as form fields "username" and "password"; the reply comes back
			// asynchronously through preExecute and postExecute on this fragment.
			MultiValueMap<String, String> mvm = new LinkedMultiValueMap<String, String>();
            mvm.add("username", username);
            mvm.add("password", password);
			RestService.getInstance().doLogin(mvm, this);
		}
	}
	
	@Override
	public void preExecute() {
		if(progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getResources().getString(R.string.progress_dialog));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	@Override
	public void postExecute(AsyncTaskResult response) {

		// Both branches dismiss the dialog before anything else, so an error reply or any body
		// type clears the spinner.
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
			
			if (response.getResult().getBody() instanceof LoginAnswer) {
				LoginAnswer loginAnswer = (LoginAnswer) response.getResult().getBody();
				
				if (loginAnswer != null) {
					
					if (loginAnswer.getStatus() == 200) {
						//LOGGED IN
						Mclub.loginAnswer = loginAnswer;
						// The session id is built as name=value, for example session name "SESS"
						// and id "abc" give "SESS=abc".
						Mclub.sessionId = loginAnswer.getSessionName() + "=" + loginAnswer.getSessid();
						Mclub.storeUsernamePass(loginName.getText().toString(), loginPassword.getText().toString());
						
						// If the fragment was detached by the time the reply arrives, the session
						// is still stored but no navigation happens.
						if (getActivity() == null) return;
						//SETUP THE MENU AGAIN
						((MainActivity) getActivity()).setupLoginMenu();
						
						//if order id ISSET - open order details
						if(Mclub.orderId > -1) {
							// An orderId above -1 marks an offer chosen before logging in, which
							// is opened instead of the home screen.
							OfferDetailsView offerDetailsView = new OfferDetailsView();
							offerDetailsView.setOfferId(Mclub.orderId);
							((MainActivity) getActivity()).addFragment(offerDetailsView, true);
						} else {
							((MainActivity) getActivity()).goHome();
						}
						
					} else if (loginAnswer.getStatus() == 401) {
						// A 401 leaves Mclub untouched, so the user stays on the form; statuses
						// other than 200, 401 and 402 give no feedback beyond the dismissed
						// dialog.
						showAlertDialog(loginAnswer.getErrorMessage());
					} else if (loginAnswer.getStatus() == 402) {
						//show activation view
						Mclub.loginAnswer = loginAnswer;
						// A 402 stores the session just like a 200, but shows the activation
						// prompt instead of navigating.
						Mclub.sessionId = loginAnswer.getSessionName() + "=" + loginAnswer.getSessid();
						Mclub.storeUsernamePass(loginName.getText().toString(), loginPassword.getText().toString());
						showActivationDialog();
					}
				}
				
			}
		}
		
	}

	@Override
	public void cancelExecute() {
		
	}
	
	private void showAlertDialog(String message) {
        // The builder needs the activity as its context, so nothing is shown once the fragment is
        // detached.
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
	
	private void showActivationDialog() {
		if (getActivity() == null) return;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getActivity().getResources().getString(R.string.login_alert_activation_required));
        // On Ok the menu is rebuilt and ActivationView is added with false as the second argument,
        // unlike the other addFragment calls here.
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                //show activation view
            	((MainActivity) getActivity()).setupLoginMenu();
            	((MainActivity) getActivity()).addFragment(new ActivationView(), false);
            }
        });

        builder.create();
        builder.show();
	}
	
    /**
     * Shows a short toast centred vertically on the screen.
     */
    private void showValidationToast(String s) {
        Toast toast = Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }
	

}
