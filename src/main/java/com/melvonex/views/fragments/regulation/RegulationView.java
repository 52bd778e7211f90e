/*
 * Shows the regulations list, fetched from the server once the hosting activity is ready.
 * RestService calls back into preExecute and postExecute, which show and remove a progress dialog.
 * A RegulationAnswer body is then rendered by setupContent. It inflates one title-and-description
 * item per regulation into a container, using the inflater saved in onCreateView. A transport
 * error shows an alert instead.
 */
package com.melvonex.views.fragments.regulation;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvonex.R;
import com.melvonex.beans.regulation.RegulationAnswer;
import com.melvonex.rest.AsyncTaskResult;
import com.melvonex.rest.RestCallback;
import com.melvonex.rest.RestService;
import com.melvonex.views.helper.ActionBarHelper;

public class RegulationView extends Fragment implements RestCallback<AsyncTaskResult>{
	
	ProgressDialog progressDialog;
	RegulationAnswer regulationAnswer;
	/**
	 * Saved in onCreateView because setupContent runs later, from the callback, and needs an
	 * inflater.
	 */
	LayoutInflater inflater;
	View regulationView;
	LinearLayout regulationsContainer;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		this.inflater = inflater;
		regulationView = inflater.inflate(R.layout.regulation_view, container, false);
		regulationsContainer = (LinearLayout)regulationView.findViewById(R.id.regulationsContainer);
		
		return regulationView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// No request is made when the activity is already finishing.
		if(!getActivity().isFinishing()) {
			ActionBarHelper.getInstance().setTitleOnlyLayout(getActivity().getResources().getString(R.string.regulation_title));
			getRegulationContent();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	public void getRegulationContent() {
		RestService.getInstance().getRegulationContent(this);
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
			// Only a RegulationAnswer body is rendered; other bodies are ignored.
			if(response.getResult().getBody() instanceof RegulationAnswer) {
				regulationAnswer = (RegulationAnswer)response.getResult().getBody();
				setupContent();
			}
		}
	}

	@Override
	public void cancelExecute() {
	}
	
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
	
	private void setupContent() {
		
		// Items are appended after any children already in the container; the container is not
		// cleared first.
		for(int i=0; i<regulationAnswer.getRegulations().size(); i++) {
			// Inflated without a parent; addView below attaches it with the container's default
			// layout params.
			View regulationItemView = inflater.inflate(R.layout.regulation_item_view, null, false);
			TextView regulationTitle = (TextView) regulationItemView.findViewById(R.id.regulationTitle);
			TextView regulationContent = (TextView) regulationItemView.findViewById(R.id.regulationContent);
			// Web addresses in the description become clickable links.
			regulationContent.setAutoLinkMask(Linkify.WEB_URLS);

			regulationTitle.setText(regulationAnswer.getRegulations().get(i).getTitle());
			regulationContent.setText(regulationAnswer.getRegulations().get(i).getDescription());

			regulationsContainer.addView(regulationItemView);
			// Tags each item with its child position as a string, e.g. "0" for the first item when
			// the container starts empty.
			int idx = regulationsContainer.indexOfChild(regulationItemView);
			regulationItemView.setTag(Integer.toString(idx));
		}
	}
}
