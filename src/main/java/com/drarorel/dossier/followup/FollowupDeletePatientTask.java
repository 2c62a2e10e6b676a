/*
 * Deletes one follow-up patient on the server in the background and reports the outcome.
 * onPreExecute shows a loading dialog. doInBackground sends the removal request. onPostExecute
 * dismisses the dialog, parses the response and toasts either the server's reason or a success
 * message. On success it also calls the optional RequestFinish listener.
 */
package com.drarorel.dossier.followup;

import android.app.Activity;
import android.os.AsyncTask;

import com.drarorel.dossier.R;
import com.drarorel.dossier.followup.domain.HttpJsonResult;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;

public class FollowupDeletePatientTask extends AsyncTask<String, Void, String>
{
	private Activity activity;
	private String patientId;
	private RequestFinish requestFinish;
	
	public FollowupDeletePatientTask(Activity activity, String patientId)
	{
		this.activity = activity;
		this.patientId = patientId;
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		ProgressDialogWrapper.showLoading(activity);
	}
	
	@Override
	protected String doInBackground(String... params)
	{
		// The execute arguments are ignored; the id always comes from the constructor.
		return HttpServese.removePatient(patientId);
	}
	
	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result); 
		ProgressDialogWrapper.dismissLoading();
		
		HttpJsonResult data = new HttpJsonResult(result){};
		
		if(!data.isResult())
		{
			ToastWrapper.showText(data.getRawReason());
			return;
		}
		
		ToastWrapper.showText(activity.getResources().getString(R.string.delete_successful));
		
		// The listener is optional and is only reached on success, so it must be set before the
		// task completes to be called.
		if(requestFinish != null)
		{
			requestFinish.deletePatientSuccess();
		}
	}
	
	public void setRequestFinishListener(RequestFinish listener)
	{
		this.requestFinish = listener;
	}
	
	public interface RequestFinish
	{
		void deletePatientSuccess();
	}
}
