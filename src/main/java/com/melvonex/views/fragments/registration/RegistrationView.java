/*
 * Shows a registration form and sends it to the server through RestService, with this fragment
 * acting as the callback for two different requests. When the activity is ready, it requests the
 * city list. postExecute tells the answers apart by the type of the body. A Cities body is stored
 * in Mclub.cities and feeds the location autocomplete, whose validator clears any name not in that
 * list. A LoginAnswer comes back after saveData posts the form, which happens only when the terms
 * box is checked. Status 402 stores the session and credentials and then leads to ActivationView.
 */
package com.melvonex.views.fragments.registration;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.melvonex.MainActivity;
import com.melvonex.Mclub;
import com.melvonex.R;
import com.melvonex.beans.cities.Cities;
import com.melvonex.beans.login.LoginAnswer;
import com.melvonex.rest.AsyncTaskResult;
import com.melvonex.rest.RestCallback;
import com.melvonex.rest.RestService;
import com.melvonex.views.fragments.activation.ActivationView;
import com.melvonex.views.helper.ActionBarHelper;

import java.util.Calendar;
import java.util.List;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class RegistrationView extends Fragment implements RestCallback<AsyncTaskResult>{
	
	/**
	 * Bound in onCreateView and read in saveData and postExecute, so they are only valid once the
	 * view exists.
	 */
	EditText usernameEdit, emailEdit, passwdEdit, passwdconfirmEdit, firstnameEdit, lastnameEdit, phonenumberEdit;
	EditText birthdateEdit;
	AutoCompleteTextView locationEdit;
	CheckBox termsCheck;
	Button registerSaveBtn;
	/**
	 * Non-null only while a request is in progress: preExecute creates it and postExecute
	 * dismisses it and sets it back to null, so the next request gets a fresh dialog.
	 */
	ProgressDialog progressDialog;
	/**
	 * Set in onActivityCreated; closeKeyboard relies on it.
	 */
	InputMethodManager imm;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View registrationView = inflater.inflate(R.layout.registration_view, container, false);

		usernameEdit = (EditText)registrationView.findViewById(R.id.usernameEdit);
		emailEdit = (EditText)registrationView.findViewById(R.id.emailEdit);
		passwdEdit = (EditText)registrationView.findViewById(R.id.passwdEdit);
		passwdconfirmEdit = (EditText)registrationView.findViewById(R.id.passwdconfirmEdit);
		firstnameEdit = (EditText)registrationView.findViewById(R.id.firstnameEdit);
		lastnameEdit = (EditText)registrationView.findViewById(R.id.lastnameEdit);
		phonenumberEdit = (EditText)registrationView.findViewById(R.id.phonenumberEdit);
		termsCheck = (CheckBox)registrationView.findViewById(R.id.termsCheck);
		registerSaveBtn = (Button)registrationView.findViewById(R.id.registerSaveBtn);
		
		registerSaveBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveData();
			}
		});
		
		birthdateEdit = (EditText)registrationView.findViewById(R.id.birthdateEdit);
		birthdateEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Builds a new date dialog on every tap; the latest selectable date is nine years
				// before today.
				final Dialog picker = new Dialog(getActivity());
				picker.setContentView(R.layout.picker_frag);
				picker.setTitle("Select Date");
				final DatePicker datep = (DatePicker)picker.findViewById(R.id.datePicker);
				Calendar calendar = Calendar.getInstance();
				calendar.add(Calendar.YEAR, -9);
				datep.setMaxDate(calendar.getTimeInMillis());
				Button set = (Button)picker.findViewById(R.id.btnSet);
				set.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// DatePicker months are zero-based, hence the +1. No padding is added, so
						// 5 March 2001 becomes "2001-3-5".
						birthdateEdit.setText(datep.getYear()+"-"+(datep.getMonth()+1)+"-"+datep.getDayOfMonth());
						picker.dismiss();
					}
				});
				picker.show();
			}
		});
		
		locationEdit = (AutoCompleteTextView)registrationView.findViewById(R.id.locationEdit);
		
		return registrationView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Setup is skipped when the activity is already finishing.
		if(!getActivity().isFinishing()) {
			ActionBarHelper.getInstance().setTitleOnlyNavLayout(getActivity().getResources().getString(R.string.register_title));
			imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			// Keeps the soft keyboard hidden when the window first takes focus.
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			// The city list answer arrives in postExecute as a Cities body.
			RestService.getInstance().getCities(this);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void preExecute() {
		// A call made while a dialog already exists does nothing, so dialogs do not stack.
		if (progressDialog == null)
		{
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getResources().getString(R.string.progress_dialog));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	@Override
	public void postExecute(AsyncTaskResult response) {
		// On a transport error the progress dialog is closed and the error text is shown; the body
		// is not read.
		if(response.getError()!=null) {
			if (progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
			showAlertDialog(response.getError().getMessage());
		} else {
			if (progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
			// One callback serves both the city request and the registration request, so the body
			// type decides which branch runs.
			if(response.getResult().getBody() instanceof Cities) {
				Cities cities = (Cities)response.getResult().getBody();
				// Kept globally because CitiesValidator and saveData look up city ids from it.
				Mclub.cities = cities;
				setupCities(cities.getCitiesNames());
			}
			if(response.getResult().getBody() instanceof LoginAnswer) {
				LoginAnswer loginAnswer = (LoginAnswer)response.getResult().getBody();
				// Status 401 shows the error message, 402 logs the session in and asks for
				// activation, and any other status shows the plain message.
				if(loginAnswer.getStatus()==401) {
					showAlertDialog(loginAnswer.getErrorMessage());
				}else if(loginAnswer.getStatus()==402) {
					if(loginAnswer != null) {
						Mclub.loginAnswer = loginAnswer;
						// Builds the session string as name=id.
						Mclub.sessionId = loginAnswer.getSessionName()+"="+loginAnswer.getSessid();
						// The phone number, not the username, is stored as the login name together
						// with the password.
						Mclub.storeUsernamePass(phonenumberEdit.getText().toString(), passwdEdit.getText().toString());
					}
					// The fragment may be detached by the time the answer arrives.
					if (getActivity() == null) return;
					showActivationDialog(getActivity().getResources().getString(R.string.login_alert_activation_required));
				}else {
					showAlertDialog(loginAnswer.getMessage());
				}
			}
		}
	}

	@Override
	public void cancelExecute() {
	}
	
	/**
	 * Does nothing when the fragment is detached; the OK button only closes the dialog.
	 */
	private void showAlertDialog(String message) {
		if (getActivity() == null) return;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(message);
		builder.setNeutralButton("Ok",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		builder.create();
		builder.show();
	}
	
	/**
	 * When OK is pressed, the login menu is reset and ActivationView is opened through
	 * MainActivity.
	 */
	private void showActivationDialog(String message) {
		if (getActivity() == null) return;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(message);
		builder.setNeutralButton("Ok",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				((MainActivity)getActivity()).setupLoginMenu();
				((MainActivity)getActivity()).addFragment(new ActivationView(), true);
			}
		});
		builder.create();
		builder.show();
	}
	
	private void setupCities(List<String> cities) {
		ArrayAdapter<String> textCitiesAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, cities);
		locationEdit.setAdapter(textCitiesAdapter);
		// Suggestions start after the first typed character.
		locationEdit.setThreshold(1);
		// Validation runs when the field loses focus, through FocusListener, and explicitly from
		// saveData.
		locationEdit.setValidator(new CitiesValidator());
		locationEdit.setOnFocusChangeListener(new FocusListener());
		locationEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap opens the suggestion list even when nothing has been typed.
				locationEdit.showDropDown();
			}
		});
    }
	
	private class CitiesValidator implements AutoCompleteTextView.Validator {
		
		@Override
		public boolean isValid(CharSequence text) {
			// Hides the keyboard on every validation pass.
			closeKeyboard();
			// Blank text counts as valid, so the city can be left out.
			if(text.toString().trim().isEmpty())
				return true;
			// getCityId returns -1 for a name that is not in the list.
			if(Mclub.cities.getCityId(text.toString())!=-1)
				return true;
			return false;
		}

		@Override
		public CharSequence fixText(CharSequence invalidText) {
			showValidationToast(getActivity().getString(R.string.register_msg_invalid_city)
					+": "+invalidText);
			// An unknown name is reported in a toast and replaced by empty text, e.g. "Foo" leaves
			// the field blank.
			return "";
		}
	}

	private class FocusListener implements View.OnFocusChangeListener {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Only the location field is validated, and only when it loses focus.
			if (v.getId() == R.id.locationEdit && !hasFocus) {
				((AutoCompleteTextView) v).performValidation();
			}
		}
	}
	
	private void closeKeyboard() {
		try{
			// Any exception here, such as having no focused view, is ignored, so closing the
			// keyboard is best effort.
			if(imm.isActive() && getActivity().getCurrentFocus().getWindowToken() != null) { 
		        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch(Exception ex) {
			
		}
	}
	
	private void showValidationToast(String s) {
		Toast toast = Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.show();
	}
	
	private void saveData() {
		// Without the terms box checked, nothing is sent and an alert is shown instead.
		if(termsCheck.isChecked()) {
			// The keys are the form field names the server expects; values are sent as typed, with
			// no trimming.
			MultiValueMap<String, String> mvm = new LinkedMultiValueMap<String, String>();
			mvm.add("username", usernameEdit.getText().toString());
			mvm.add("mail", emailEdit.getText().toString());
			mvm.add("first_name", firstnameEdit.getText().toString());
			mvm.add("last_name", lastnameEdit.getText().toString());
			mvm.add("field_birth_date", birthdateEdit.getText().toString());
			// The city id is sent only for a known city: validation clears an unknown name also
			// while the field still has focus, and no city is sent while the cities are missing.
			locationEdit.performValidation();
			if(Mclub.cities != null && !locationEdit.getText().toString().isEmpty())
				mvm.add("city", Mclub.cities.getCityId(locationEdit.getText().toString()).toString());
			mvm.add("phone", phonenumberEdit.getText().toString());
			// The password and its confirmation are sent as two separate fields.
			mvm.add("pass1", passwdEdit.getText().toString());
			mvm.add("pass2", passwdconfirmEdit.getText().toString());
			
			// The answer arrives in postExecute as a LoginAnswer body.
			RestService.getInstance().doSendRegister(mvm, this);
		} else {
			showAlertDialog(getActivity().getString(R.string.register_msg_must_agree));
		}
	}
}
