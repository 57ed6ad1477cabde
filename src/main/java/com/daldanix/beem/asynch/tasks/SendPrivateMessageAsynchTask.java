/*
 * Sends a private message through the main server API in the background, while the send button is
 * disabled and a progress bar is shown. Before executing, the caller supplies the progress bar,
 * the button and the two button drawables through the setters. onPreExecute switches to the
 * inactive look and onPostExecute restores the active one. On an Ok result a success dialog closes
 * the activity with RESULT_OK; any other code shows the network error dialog.
 */
package com.daldanix.beem.asynch.tasks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.daldanix.beem.R;
import com.daldanix.beem.base.AbstractActivity;
import com.daldanix.beem.model.RequestResult;
import com.daldanix.beem.model.RequestResultCodeEnum;
import com.daldanix.beem.model.SendPrivateMessageAsynchTaskParam;
import com.daldanix.beem.model.SendPrivateMessageRequestParam;

public class SendPrivateMessageAsynchTask extends AsyncTask<SendPrivateMessageAsynchTaskParam, Void, RequestResult<Void>> {

	private static final String TAG = "AddCommentAsynchTask";
	
	private AbstractActivity context;	
	private ProgressBar progressBar;
	private Drawable buttonActiveDrawable;
	private Drawable buttonInactiveDrawable;
	private Button button;

	/**
	 * Sets only the activity. setProgressBar and setButton must be called before execute, because
	 * onPreExecute uses both without a null check.
	 */
	public SendPrivateMessageAsynchTask(AbstractActivity context) {
		this.context = context;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		progressBar.setVisibility(View.VISIBLE);
		button.setBackgroundDrawable(buttonInactiveDrawable);
		// The button stays unclickable until onPostExecute re-enables it, which blocks a second
		// send while one is running.
		button.setClickable(false);
	}

	@Override
	protected RequestResult<Void> doInBackground(final SendPrivateMessageAsynchTaskParam... params) {
	    // Only the first parameter is read.
	    SendPrivateMessageRequestParam requestParam = params[0].getSendPrivateMessageRequestParam();
	    return context.getBeemServerApi().sendPrivateMessage(requestParam);
	}

	@Override
	protected void onPostExecute(final RequestResult<Void> result) {
		super.onPostExecute(result);

        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    	button.setBackgroundDrawable(buttonActiveDrawable);
    	button.setClickable(true);
    	
    	if (RequestResultCodeEnum.Ok.equals(result.getResultCode())) {
        	AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.title_success)
                    .setMessage(R.string.private_message_sent)
                    .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // RESULT_OK is set only after the user dismisses the dialog, and then
                            // the activity closes.
                            context.setResult(AbstractActivity.RESULT_OK);
                            context.finish();
                        }
                    }).create();
        	alertDialog.show();
        } else {
			// Covers every non-Ok code, not only a missing connection.
			context.createNetworkConnectionErrorDialog();
        }    	
	}

	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public void setButtonActiveDrawable(Drawable buttonActiveDrawable) {
		this.buttonActiveDrawable = buttonActiveDrawable;
	}

	public void setButtonInactiveDrawable(Drawable buttonInactiveDrawable) {
		this.buttonInactiveDrawable = buttonInactiveDrawable;
	}

	public void setButton(Button button) {
		this.button = button;
	}
}
