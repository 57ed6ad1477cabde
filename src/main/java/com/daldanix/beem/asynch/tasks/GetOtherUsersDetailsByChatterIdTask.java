/*
 * Fetches another user's details by chatter id for ProfileActivity. doInBackground keeps the
 * user's first name, full name and chatter id from the parameter. onPostExecute shows the profile,
 * or, when an Ok result carries no details, offers to send that user a message. Results that are
 * not Ok, and an activity that is already finishing, get no reaction.
 */
package com.daldanix.beem.asynch.tasks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.daldanix.beem.ProfileActivity;
import com.daldanix.beem.R;
import com.daldanix.beem.SendMessageActivity;
import com.daldanix.beem.model.OtherUsersDetailsRequestParam;
import com.daldanix.beem.model.RequestResult;
import com.daldanix.beem.model.RequestResultCodeEnum;
import com.daldanix.beem.model.darkside.UserDetails;

public class GetOtherUsersDetailsByChatterIdTask extends AsyncTask<OtherUsersDetailsRequestParam, Void, RequestResult<UserDetails>> {

	private final static String TAG = GetOtherUsersDetailsByChatterIdTask.class.getSimpleName();
	private ProfileActivity context;
	/**
	 * Copied from the parameter on the background thread. They are read later in the dialog's
	 * positive-button handler, which puts them into the SendMessageActivity extras.
	 */
	private String userFirstName;
	private String userFullName;
	private String userChatterId;
	
	public GetOtherUsersDetailsByChatterIdTask(ProfileActivity context) {
		this.context = context;
	}
	
	@Override
	protected RequestResult<UserDetails> doInBackground(OtherUsersDetailsRequestParam... params) {
		OtherUsersDetailsRequestParam param = params[0]; 
		userFirstName = param.getUserFirstName();
		userFullName = param.getUserFullName();
		userChatterId = param.getOtherUserId();
		return context.getBeemServerApi().getOtherUsersDetailsByChatterId(param);
	}
	
	@Override
    protected void onPostExecute(RequestResult<UserDetails> result) {
		super.onPostExecute(result);
		
		// A finishing activity gets neither a profile update nor a dialog, since the alert would
		// be built on an activity that is going away.
		if(context.isFinishing()){
			return;
		}
		
		if(RequestResultCodeEnum.Ok.equals(result.getResultCode())){
			UserDetails userDetails = result.getResult();
		
			// An Ok result with null details leads to the invite dialog, whose message embeds the
			// app name.
			if(userDetails != null){
				context.updateProfileAtView(userDetails);
			}
			else{
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
		        String appName = context.getString(R.string.app_name);
		        builder.setTitle(R.string.title_sorry)
		        .setMessage(context.getString(R.string.invite_user, appName))
		        .setPositiveButton(R.string.ok,
		            new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                    dialog.dismiss();
		                    Intent intent = new Intent(context, SendMessageActivity.class);
		        			intent.putExtra("user_full_name", userFullName);
		        			intent.putExtra("user_first_name", userFirstName);
		        			intent.putExtra("user_chatter_profile_id", userChatterId);
		        			// Started for a result, with the request code read from an integer
		        			// resource.
		        			context.startActivityForResult(intent, context.getResources().getInteger(R.integer.open_send_message_from_profile));
		                }
		            }).setNegativeButton(R.string.button_cancel,
		            new DialogInterface.OnClickListener() {
		              @Override
		              public void onClick(DialogInterface dialog, int which) {
		                  dialog.dismiss();
		                  // Cancel closes the profile screen as well as the dialog.
		                  context.finish();
		              }

		            }).create().show();
	        }
		}
	} 
}
