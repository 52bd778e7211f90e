/*
 * Contact form screen: the fragment inflates four text fields and a send button, and a tap runs
 * saveData, which hides the keyboard, checks that every field has non-blank text and then hands a
 * form map to RestService with this fragment as the RestCallback. The callback methods share the
 * progressDialog field: preExecute creates and shows one only while the field is null, and
 * postExecute dismisses it and resets the field before showing either an error alert or the
 * server's reply. A ContactAnswer with status 200 leads to a dialog whose Ok button sends the user
 * home; any other status shows the answer's error message.
 */
package com.melvonex.views.fragments.contact;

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
import com.melvonex.beans.contact.ContactAnswer;
import com.melvonex.rest.AsyncTaskResult;
import com.melvonex.rest.RestCallback;
import com.melvonex.rest.RestService;
import com.melvonex.views.helper.ActionBarHelper;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class ContactView extends Fragment implements RestCallback<AsyncTaskResult> {

    /**
     * Root of the inflated layout; saveData uses its window token to close the keyboard.
     */
    View contactView;
    /**
     * Null means no dialog is currently held, which is the condition preExecute checks before
     * creating a new one.
     */
    ProgressDialog progressDialog;

    EditText usernameEdit,emailEdit,subjectEdit,messageEdit;
    Button sendContactBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the view is returned to the framework, which attaches it
        // to container itself.
        contactView = inflater.inflate(R.layout.contact_view, container, false);

        usernameEdit = (EditText) contactView.findViewById(R.id.usernameEdit);
        emailEdit = (EditText) contactView.findViewById(R.id.emailEdit);
        subjectEdit = (EditText) contactView.findViewById(R.id.subjectEdit);
        messageEdit = (EditText) contactView.findViewById(R.id.messageEdit);

        sendContactBtn = (Button) contactView.findViewById(R.id.sendContactBtn);
        sendContactBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveData();
            }
        });

        return contactView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Skips updating the shared action bar when the host activity is already closing.
        if (! getActivity().isFinishing()) {
            ActionBarHelper.getInstance().setTitleOnlyLayout(getActivity().getResources().getString(R.string.contact_title));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void preExecute() {
        // The null check keeps a second preExecute from stacking another dialog over one already
        // held.
        if (progressDialog == null){
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getResources().getString(R.string.progress_dialog));
            progressDialog.setIndeterminate(true);
            // Not cancelable, so back press or an outside touch cannot close it; postExecute is
            // what dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
    @Override
    public void postExecute(AsyncTaskResult response) {
        // An error in the result takes priority over any body, and its message is shown as it is.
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
            // A body of any other type falls through with no dialog, after the progress dialog is
            // already gone.
            if (response.getResult().getBody() instanceof ContactAnswer) {
                ContactAnswer contactAnswer = (ContactAnswer)response.getResult().getBody();
                // The status comes from the answer body: 200 counts as sent and shows getMessage,
                // anything else shows getErrorMessage.
                if(contactAnswer.getStatus() == 200){
                    showDialog(contactAnswer.getMessage());
                } else {
                    showAlertDialog(contactAnswer.getErrorMessage());
                }
            }
        }
    }
    @Override
    public void cancelExecute() {

    }

    private void showAlertDialog(String message){
        // The fragment may be detached by the time a response arrives, and without an activity
        // there is no context to build a dialog.
        if (getActivity() == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        // The empty handler means Ok only closes the dialog.
        builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.create();
        builder.show();
    }

    private void showDialog(String message){
        if (getActivity() == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            // Ok here leaves the form by casting the host to MainActivity and calling goHome, so
            // this fragment must be hosted by a MainActivity.
            public void onClick(DialogInterface dialog, int id) {
                ((MainActivity)getActivity()).goHome();
            }
        });
        builder.create();
        builder.show();
    }

    private void saveData(){
        // check filled required fields are filled
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is closed before validation, so it goes away whether or not the form is
        // then sent.
        imm.hideSoftInputFromWindow(contactView.getWindowToken(), 0);

        if(isDataCompleted()){
            // make rest call to send message
            MultiValueMap<String, String> mvm= new LinkedMultiValueMap<String, String>();
            // Keys name, mail, subject and message form the request; field text is sent untrimmed
            // even though the check trims it.
            mvm.add("name", usernameEdit.getText().toString());
            mvm.add("mail", emailEdit.getText().toString());
            mvm.add("subject", subjectEdit.getText().toString());
            mvm.add("message", messageEdit.getText().toString());
            // Passing this makes the fragment the callback whose preExecute and postExecute handle
            // this request.
            RestService.getInstance().doSendContact(mvm, this);

        } else {
            // show alert
            showAlertDialog(getActivity().getResources().getString(R.string.contact_alert_empty_fields));
        }
    }
    private boolean isDataCompleted(){
        // Trimming makes whitespace-only input count as empty: a subject of three spaces yields
        // false and the empty-fields alert.
        return (!usernameEdit.getText().toString().trim().isEmpty()
        && !emailEdit.getText().toString().trim().isEmpty()
                && !subjectEdit.getText().toString().trim().isEmpty()
                && !messageEdit.getText().toString().trim().isEmpty());
    }

}
