/*
 * Posts a community article in three steps on an AbstractActivity. onPreExecute shows an
 * indeterminate progress dialog. doInBackground sends the title, body, captured image URI and
 * category to the server API chosen by the category's external system. onPostExecute dismisses the
 * dialog and reacts to the result code. The category is kept in a field between the background
 * step and the result step so that the confirmation can name it.
 */
package com.daldanix.beem.asynch.tasks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.daldanix.beem.R;
import com.daldanix.beem.SliderWrapperActivity;
import com.daldanix.beem.base.AbstractActivity;
import com.daldanix.beem.commons.AppCache;
import com.daldanix.beem.model.RequestResult;
import com.daldanix.beem.model.RequestResultCodeEnum;
import com.daldanix.beem.model.beemit.AddCommunityArticleRequestParam;
import com.daldanix.beem.model.beemit.AddCommunityArticleTaskParam;
import com.daldanix.beem.model.darkside.Category;

/**
 * Posts a community article while a progress dialog is shown. Once it is sent, it clears the cached
 * draft and confirms which category received it.
 */
public class AddCommunityArticleTask extends AsyncTask<AddCommunityArticleTaskParam, Void, RequestResult<Void>> {

	private final static String tag = AddCommunityArticleTask.class.getName();
	private ProgressDialog dialog;
	private AbstractActivity context;
	/**
	 * Written on the background thread in doInBackground and read on the UI thread in
	 * onPostExecute, which AsyncTask runs only after the background step has returned.
	 */
	Category cat;
	public AddCommunityArticleTask(AbstractActivity context) {
		this.context = context;
	}
	
	@Override
    protected void onPreExecute() {
		super.onPreExecute();
		
		dialog = ProgressDialog.show(context, "", context.getString(R.string.sending_article), true);
    }
	
	@Override
	protected RequestResult<Void> doInBackground(AddCommunityArticleTaskParam... params) {
		// Only the first parameter is used, so execute must be given at least one.
		AddCommunityArticleTaskParam param = params[0];
		cat = param.getCategory();
		return context.getServerApi(cat.getExternalSystem()).addCommunityArticle(new AddCommunityArticleRequestParam(param.getCapturedImageUri(),
									 param.getTitle(),
									 param.getBody(),
									 cat));	
	}
	
	@Override
    protected void onPostExecute(RequestResult<Void> result) {
		super.onPostExecute(result);

		if(dialog.isShowing()){
			// Errors from dismiss are swallowed so that a dialog whose window is already gone
			// cannot stop the result handling.
			try{
				dialog.dismiss();
			}catch(Exception e){}
		}
		
		// A post that did not go through keeps the draft cache and gets the error dialog instead of
		// the confirmation.
		if(!RequestResultCodeEnum.Ok.equals(result.getResultCode())) {
			context.createNetworkConnectionErrorDialog();
			return;
		} 
		
		// The draft's image URI, body and location are cleared as soon as the post succeeds,
		// before the confirmation appears.
		if(AppCache.getInstance().getBeemItImageCaptureUri() != null){
			AppCache.getInstance().setBeemItImageCaptureUri(null);
		}
		AppCache.getInstance().setBeemItBody(null);
		AppCache.getInstance().setBeemItLocation(null);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(String.format(context.getString(R.string.message_sent_to), cat.getCategory_name()));
		builder.setTitle("");
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				// Clears the draft again and returns to SliderWrapperActivity.
				// FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing instance of it
				// from the stack.
				AppCache.getInstance().setBeemItBody(null);
				AppCache.getInstance().setBeemItLocation(null);
				AppCache.getInstance().setBeemItImageCaptureUri(null);
				dialogInterface.dismiss();
				Intent intent = new Intent(context, SliderWrapperActivity.class);
		        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			}
		});
		
		// This local dialog shadows the progress-dialog field.
		AlertDialog dialog = builder.create();
		dialog.show();
	} 
}
