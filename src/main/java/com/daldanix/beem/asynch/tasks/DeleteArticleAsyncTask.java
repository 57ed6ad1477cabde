/*
 * Deletes an article by id behind a progress dialog, using the server API of the category
 * currently stored in AppCache. Only a missing network connection is reported to the user. Any
 * other result code ends the task silently once the dialog closes.
 */
package com.daldanix.beem.asynch.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.daldanix.beem.R;
import com.daldanix.beem.base.AbstractActivity;
import com.daldanix.beem.commons.AppCache;
import com.daldanix.beem.model.RequestResult;
import com.daldanix.beem.model.RequestResultCodeEnum;
import com.daldanix.beem.model.darkside.Category;

public class DeleteArticleAsyncTask extends AsyncTask<String, Void, RequestResult<Void>> {
    private ProgressDialog dialog;
    private final static String TAG = DeleteArticleAsyncTask.class.getSimpleName();
    private AbstractActivity context;

    public DeleteArticleAsyncTask(AbstractActivity context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = ProgressDialog.show(context, "", context.getString(R.string.deleting_post), true);
    }

    @Override
    protected RequestResult<Void> doInBackground(String... params) {
        String articleId = params[0];
        // The category is read on the background thread when the task runs. The API used is
        // therefore the one for whichever category is current at that moment, not when the task
        // was created.
        Category category = AppCache.getInstance().getCurrentCategory();
        return context.getServerApi(category.getExternalSystem()).deleteArticle(articleId);
    }

    @Override
    protected void onPostExecute(RequestResult<Void> voidRequestResult) {
        super.onPostExecute(voidRequestResult);

        // Errors from dismiss are swallowed so that a window that is already gone cannot break the
        // result handling.
        if (dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {}
        }

        if (RequestResultCodeEnum.NoNetworkConnection.equals(voidRequestResult.getResultCode())) {
            context.createNetworkConnectionErrorDialog();
        }
    }
}
