/*
 * Sends the edited user profile to the main server in the background and applies the reply on the
 * main thread. onPreExecute shows a progress dialog, and doInBackground copies each field of the
 * task parameter into a request and wraps the server result. onPostExecute closes the dialog,
 * copies the returned profile into the cached LoginData when the current category belongs to the
 * Beem system, refreshes the activity's intent extras and shows a short success message. The
 * update button is recoloured at the end whatever the result. finishAfterUpdate decides whether
 * the activity closes after the message.
 */
package com.daldanix.beem.asynch.tasks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Button;

import com.daldanix.beem.R;
import com.daldanix.beem.base.AbstractActivity;
import com.daldanix.beem.commons.AppCache;
import com.daldanix.beem.model.ExternalSystem;
import com.daldanix.beem.model.RequestResult;
import com.daldanix.beem.model.RequestResultCodeEnum;
import com.daldanix.beem.model.UpdateUserProfileRequestParam;
import com.daldanix.beem.model.UpdateUserProfileTaskParam;
import com.daldanix.beem.model.UpdateUserProfileTaskResult;
import com.daldanix.beem.model.UserProfileData;
import com.daldanix.beem.model.darkside.Category;
import com.daldanix.beem.model.darkside.LoginData;
import com.daldanix.beem.model.darkside.UpdatedUserProfileData;
import com.daldanix.beem.settings.AppSettings;

public class UpdateUserProfileTask extends AsyncTask<UpdateUserProfileTaskParam, Void, UpdateUserProfileTaskResult> {
	private static final String tag = UpdateUserProfileTask.class.getCanonicalName();
	
	private AbstractActivity context;
	private ProgressDialog dialog;
	private Button updateButton;

    /**
     * Read when the success message closes, not when the task starts, so it can still be changed
     * after execute.
     */
    private boolean finishAfterUpdate = false;

	public UpdateUserProfileTask(AbstractActivity context) {
		this.context = context;
		// Looked up once. onPostExecute uses it without a null check, so the layout must contain
		// this button.
		updateButton = (Button) context.findViewById(R.id.updateButton);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		dialog = ProgressDialog.show(context, "", context.getString(R.string.connecting_to_beem), true);
	}

	@Override
	protected UpdateUserProfileTaskResult doInBackground(UpdateUserProfileTaskParam... params) {
		// Only the first parameter is read, and each field, including the flag that removes the
		// profile image, is passed through unchanged.
		UpdateUserProfileTaskParam updateUserProfileTaskParam = params[0];
    	UpdateUserProfileRequestParam requestParam = new UpdateUserProfileRequestParam();
    	requestParam.setFirstname(updateUserProfileTaskParam.getFirstname());
    	requestParam.setLastname(updateUserProfileTaskParam.getLastname());
    	requestParam.setDepartment(updateUserProfileTaskParam.getDepartment());
    	requestParam.setLocation(updateUserProfileTaskParam.getLocation());
    	requestParam.setJobTitle(updateUserProfileTaskParam.getJobTitle());
    	requestParam.setJobTitleSinceDate(updateUserProfileTaskParam.getJobTitleSinceDate());
    	requestParam.setSkills(updateUserProfileTaskParam.getSkills());
    	requestParam.setContactNumber(updateUserProfileTaskParam.getContactNumber());
    	requestParam.setPicUrl(updateUserProfileTaskParam.getPicUrl());
        requestParam.setRemoveProfileImage(updateUserProfileTaskParam.getRemoveProfileImage());
    	
    	RequestResult<UpdatedUserProfileData> updatedUserProfileDataRequestResult = context.getBeemServerApi().updateUserProfile(requestParam);
    	
		// The server result is wrapped so onPostExecute can reach both its code and its data.
		UpdateUserProfileTaskResult updateUserProfileTaskResult = new UpdateUserProfileTaskResult();
    	updateUserProfileTaskResult.setRequestResult(updatedUserProfileDataRequestResult);
		return updateUserProfileTaskResult;
	}
	
	@Override
	protected void onPostExecute(final UpdateUserProfileTaskResult updateUserProfileTaskResult) {
		super.onPostExecute(updateUserProfileTaskResult);

		if (dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				
			}
		}

		// A missing connection shows the error dialog but does not return. The code below then
		// finds no Ok result and only recolours the button.
		if (RequestResultCodeEnum.NoNetworkConnection.equals(updateUserProfileTaskResult.getRequestResult().getResultCode())) {
			context.createNetworkConnectionErrorDialog();
        }

        Category currentCategory = AppCache.getInstance().getCurrentCategory();
        LoginData loginData = AppCache.getInstance().getLoginData();
        UpdatedUserProfileData updatedUserProfileData = updateUserProfileTaskResult.getRequestResult().getResult();
		// The success branch needs a current category, cached login data and returned profile
		// data. If any of them is null, no success message appears even for an Ok code.
		if ((currentCategory != null) && (loginData != null) && (updatedUserProfileData != null)) {
			// Success
			if (RequestResultCodeEnum.Ok.equals(updateUserProfileTaskResult.getRequestResult().getResultCode())) {
				// The cached login data changes only for categories of the Beem external system.
				// Other categories still get the intent update and the success message.
				if (ExternalSystem.Beem.equals(currentCategory.getExternalSystem())) {
					// Setting fields on the cached object itself lets later readers of AppCache
					// see the new profile without another login.
					loginData.setThumbnails(updatedUserProfileData.getThumbnails());
					loginData.setFirstname(updatedUserProfileData.getFirstname());
					loginData.setLastname(updatedUserProfileData.getLastname());
					loginData.setLocation(updatedUserProfileData.getLocation());
					loginData.setJob_title(updatedUserProfileData.getJob_title());
					loginData.setJob_title_since_date(updatedUserProfileData.getJob_title_since_date());
					loginData.setDepartment(updatedUserProfileData.getDepartment());
					loginData.setContact_number(updatedUserProfileData.getContact_number());
					loginData.setSkills(updatedUserProfileData.getSkills());
				}

                // Copies the "updated_user_profile_data" extra over "user_profile_data", so later
                // reads of the activity's intent see the edited profile, and starts fresh pending
                // edits.
                if ((context.getIntent().getExtras() != null) && (context.getIntent().getExtras().get("updated_user_profile_data") != null)) {
                    UserProfileData updatedProfileExtra = (UserProfileData) context.getIntent().getExtras().get("updated_user_profile_data");
                    context.getIntent().putExtra("user_profile_data", updatedProfileExtra);
                    context.getIntent().putExtra("updated_user_profile_data", new UserProfileData());
                }

                final AlertDialog successMessage = new AlertDialog.Builder(context).setMessage(R.string.title_success).create();
                // Created on the main thread, so the delayed runnable also runs there.
                Handler handler = new Handler();
                final Runnable runnable = new Runnable() {
                    public void run() {
                        successMessage.dismiss();

                        if (finishAfterUpdate) {
                            context.finish();
                        }
                    }
                };
                // 2 * 1000 ms is two seconds. The message then closes itself, and the activity
                // finishes if finishAfterUpdate is true at that moment.
                handler.postDelayed(runnable, 2 * 1000);

                // Shown right after the runnable is posted; the delay counts from the post, so the
                // message stays about two seconds.
                successMessage.show();
			}
		}

		// Change button image
        Resources resources = context.getResources();
        // With SRC_ATOP, the positive sentiment color replaces the white drawable wherever it is
        // opaque, so the button takes that color.
        Drawable buttonTransparentDrawable = resources.getDrawable(R.drawable.white);
        int startColor = AppSettings.getSentimentPositiveColor();
        ColorFilter colorFilter = new PorterDuffColorFilter(startColor, PorterDuff.Mode.SRC_ATOP);
        buttonTransparentDrawable.setColorFilter(colorFilter);
		updateButton.setBackgroundDrawable(buttonTransparentDrawable);
	}

    public boolean isFinishAfterUpdate() {
        return finishAfterUpdate;
    }

    public void setFinishAfterUpdate(boolean finishAfterUpdate) {
        this.finishAfterUpdate = finishAfterUpdate;
    }

}
