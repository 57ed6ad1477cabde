/*
 * Marks one private message as read on the main server while a blocking progress dialog is shown.
 * The message id is the first execute argument. Only a NoNetworkConnection result is shown to the
 * user; other results are not acted on.
 */
package com.daldanix.beem.asynch.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.daldanix.beem.R;
import com.daldanix.beem.base.AbstractActivity;
import com.daldanix.beem.model.RequestResult;
import com.daldanix.beem.model.RequestResultCodeEnum;
import com.daldanix.beem.model.SetMessageReadRequestParam;
import com.daldanix.beem.model.darkside.ResultSetMessageRead;

public class SetMessageReadTask extends AsyncTask<Long, Void, RequestResult<ResultSetMessageRead>> {
	private static final String tag = SetMessageReadTask.class.getCanonicalName();
	
	private AbstractActivity context;
	private ProgressDialog dialog;

	public SetMessageReadTask(AbstractActivity context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// The dialog is created here and dismissed in onPostExecute, which AsyncTask always calls
		// after onPreExecute.
		dialog = ProgressDialog.show(context, "", context.getString(R.string.connecting_to_beem), true);	
	}

	@Override
	protected RequestResult<ResultSetMessageRead> doInBackground(Long... params) {
		Long privateMessageId = params[0];
		
    	SetMessageReadRequestParam setMessageReadRequestParam = new SetMessageReadRequestParam(privateMessageId);
		return context.getBeemServerApi().setMessageRead(setMessageReadRequestParam);
	}
	
	@Override
	protected void onPostExecute(final RequestResult<ResultSetMessageRead> requestResult) {
		super.onPostExecute(requestResult);

		// Any exception from dismiss is ignored, such as when the activity's window is already
		// gone, so the result check below still runs.
		if (dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				
			}
		}

		if (RequestResultCodeEnum.NoNetworkConnection.equals(requestResult.getResultCode())) {
			context.createNetworkConnectionErrorDialog();
        }
	}

}
