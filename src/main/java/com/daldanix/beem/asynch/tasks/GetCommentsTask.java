/*
 * Requests one slice of comments for an article from the server API of the category currently
 * stored in AppCache. The offset, count, article id and language come from the single task
 * parameter. On the UI thread, only a NoNetworkConnection result code leads to a visible reaction,
 * which is an error dialog.
 */
package com.daldanix.beem.asynch.tasks;

import android.os.AsyncTask;

import com.daldanix.beem.base.AbstractActivity;
import com.daldanix.beem.commons.AppCache;
import com.daldanix.beem.connection.BeemServerApi;
import com.daldanix.beem.model.GetCommentsRequestParam;
import com.daldanix.beem.model.GetCommentsTaskParam;
import com.daldanix.beem.model.RequestResult;
import com.daldanix.beem.model.RequestResultCodeEnum;
import com.daldanix.beem.model.darkside.ArticleContent;
import com.daldanix.beem.model.darkside.Category;
import com.daldanix.beem.model.darkside.Comment;

import java.util.List;

public class GetCommentsTask extends AsyncTask<GetCommentsTaskParam, Void, RequestResult<List<Comment>>> {

	private AbstractActivity context;
	ArticleContent articleContent = null;
	public GetCommentsTask(AbstractActivity context, ArticleContent articleContent) {
		this.context = context;
		this.articleContent = articleContent;
	}
	
	@Override
	protected RequestResult<List<Comment>> doInBackground(GetCommentsTaskParam... params) {
		GetCommentsTaskParam param = params[0];
		int offset = param.getOffset();
		int numberOfComments = param.getCount();
		String articleId = param.getArticleId();
		String language = param.getLanguage();
		// The category is read when the task runs, so the API matches the current category at that
		// moment.
		Category category = AppCache.getInstance().getCurrentCategory();
		BeemServerApi beemServerApi = context.getServerApi(category.getExternalSystem());
		// The request takes the article id, then the count, then the offset, in that order. The
		// language is passed as a separate argument.
		return beemServerApi.getComments(new GetCommentsRequestParam(articleId, numberOfComments, offset), language);
	}
	
	@Override
    protected void onPostExecute(RequestResult<List<Comment>> result) {
		super.onPostExecute(result);

		if(RequestResultCodeEnum.NoNetworkConnection.equals(result.getResultCode())) {
			context.createNetworkConnectionErrorDialog();
		} 
		else if(RequestResultCodeEnum.Ok.equals(result.getResultCode())){
		}
	} 
	
}
