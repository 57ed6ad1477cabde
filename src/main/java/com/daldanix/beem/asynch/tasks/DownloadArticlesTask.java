/*
 * Loads one page of articles for the category currently in AppCache and merges it into the
 * HomeViewImageAdapter. execute takes three parameters in this order: the adapter, a Runnable to
 * run when done (may be null), and the FetchType. The request carries the adapter's item count and
 * the ids of its first and last articles. Current, Reset and Newer replace the list, while Older
 * appends to it. Every path through onPostExecute ends in endTask.
 */
package com.daldanix.beem.asynch.tasks;

import android.os.AsyncTask;

import com.daldanix.beem.adapter.HomeViewImageAdapter;
import com.daldanix.beem.base.AbstractActivity;
import com.daldanix.beem.commons.AppCache;
import com.daldanix.beem.connection.BeemServerApi;
import com.daldanix.beem.model.GetArticlesRequestParam;
import com.daldanix.beem.model.RequestResult;
import com.daldanix.beem.model.RequestResultCodeEnum;
import com.daldanix.beem.model.darkside.Article;
import com.daldanix.beem.model.darkside.Category;

import java.util.ArrayList;
import java.util.List;

public class DownloadArticlesTask extends AsyncTask<Object, Void, RequestResult<List<Article>>> {

	private final static String TAG = DownloadArticlesTask.class.getSimpleName();
	private final static int MAX_NUMBER_OF_ARTICLES_TO_LOADING = 500;
	/**
	 * 500 / 10 = 50 items kept beyond the last loaded view when trimming.
	 */
	private final static int BACK_SCROLL_BUFFER_SIZE = MAX_NUMBER_OF_ARTICLES_TO_LOADING/10;
	private final static int ARTICLES_COUNT_PER_PAGE = 10;
	private final static int INITIAL_NUMBER_OF_ARTICLES = ARTICLES_COUNT_PER_PAGE * 4 + 1;
	private AbstractActivity context;
	private Integer insertionStart = 0;
	Runnable success;
	GetArticlesRequestParam.FetchType type;

	private DownloadArticlesTask(){ }

	private HomeViewImageAdapter imageAdapter;
	private boolean isForwardAction;

	public DownloadArticlesTask(AbstractActivity context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected RequestResult<List<Article>> doInBackground(Object... params) {
		this.imageAdapter = (HomeViewImageAdapter) params[0];
		this.success =  (Runnable) params[1];
		this.type = (GetArticlesRequestParam.FetchType) params[2];
		Category category = AppCache.getInstance().getCurrentCategory();
		// With no current category the task returns an empty Ok result, which onPostExecute
		// handles like an empty page.
		if(category == null){
			return new RequestResult<List<Article>>(new ArrayList<Article>(), RequestResultCodeEnum.Ok);
		}

		BeemServerApi beemServerApi = context.getServerApi(category.getExternalSystem());
		GetArticlesRequestParam requestParam = new GetArticlesRequestParam(category.getCategory_id(), 20L, 0L, 0L);
		requestParam.baseUrl = category.getFetchPostsUrl();
		requestParam.setType(type);

		// The count and edge ids replace the values given to the constructor only when the adapter
		// has items. An empty adapter sends a count of 0.
		if(imageAdapter.isntEmpty()) {
			requestParam.setCurrentPostCount(imageAdapter.getCount());
			requestParam.setFirstPostId(imageAdapter.getItem(0).getArticle_id());
			requestParam.setLastPostId(imageAdapter.getItem(imageAdapter.getCount() - 1).getArticle_id());
		}
		else{
			requestParam.setCurrentPostCount(0);
		}

		return beemServerApi.getArticles(requestParam);
	}

	@Override
	protected void onPostExecute(RequestResult<List<Article>> savedResult) {
		super.onPostExecute(savedResult);

		// A null result clears the list unless this was an Older fetch, which keeps what is
		// already shown.
		if(savedResult == null) {
			if(type != GetArticlesRequestParam.FetchType.FetchType_Older) {
				imageAdapter.removeAll();
				imageAdapter.setNotifyOnChange(true);
				imageAdapter.notifyDataSetChanged();
			}
			endTask();
			return;
		}
		List<Article> articles = savedResult.getResult();

		// An older page that brings no post marks the channel fully loaded.
		if(type == GetArticlesRequestParam.FetchType.FetchType_Older && (articles == null || articles.isEmpty())) {
			imageAdapter.setCategoryFullLoaded(true);
		}

		// A null list has nothing to add: an older page or a Current keeps what is loaded, while
		// Reset and Newer clear the list.
		if(articles == null) {
			if(type == GetArticlesRequestParam.FetchType.FetchType_Reset || type == GetArticlesRequestParam.FetchType.FetchType_Newer) {
				imageAdapter.removeAll();
				imageAdapter.setNotifyOnChange(true);
				imageAdapter.notifyDataSetChanged();
			}
			endTask();
			return;
		}

		int numberOfArticles = articles.size();

		// Example: a Newer fetch that returns 12 articles leaves exactly those 12 in the adapter.
		// An Older fetch that returns 12 adds them after the existing items.
		switch(type) {
			case FetchType_Current:
			case FetchType_Reset:
			case FetchType_Newer:
				imageAdapter.removeAll();
				for(Article a : articles) {
					imageAdapter.add(a);
				}
				break;
			case FetchType_Older:
				if(articles == null) {
					endTask();
					return;
				}
				for(Article a : articles) {
					imageAdapter.insert(a, imageAdapter.getCount());
				}

				break;
			// Reached only for FetchType values other than the four above. Change notification is
			// paused while items move and is turned back on after the switch.
			default:
				imageAdapter.setNotifyOnChange(false);
				if(isForwardAction){
					imageAdapter.cleanEmptyArticlesFromListEnd();
					for(Article a : articles){
						imageAdapter.add(a);
					}
				}
				else{
					Integer positionCounter = insertionStart;
					try{
						for(Article a : articles){
							imageAdapter.insert(a, positionCounter);
							positionCounter ++;
						}
					}
					catch(IndexOutOfBoundsException e){
						imageAdapter.clear();
					}
				}

				// Trimming runs only when more than 100 articles arrived. Forward, with
				// lastLoadedViewIndex 200: items from lastCleanedIndex up to index 150 are set to
				// null, but indexes 0 to 10 never are. Backward, with the same index: items after
				// index 250 are removed, and the category is marked as not fully loaded so that
				// pages can be fetched again.
				if(numberOfArticles > 100){
					if(isForwardAction){
						int stopCleaningFrom = imageAdapter.getLastLoadedViewIndex() - BACK_SCROLL_BUFFER_SIZE;
						for(int i = imageAdapter.getLastCleanedIndex(); 
								i <= stopCleaningFrom; 
								i ++){
							if(i > ARTICLES_COUNT_PER_PAGE){
								imageAdapter.setItemToNull(i);
								imageAdapter.setLastCleanedIndex(i);
							}
						}
					}
					else{
						int stopCleaningFrom = imageAdapter.getLastLoadedViewIndex() + BACK_SCROLL_BUFFER_SIZE;
						int listIndex = imageAdapter.getCount();
						while (listIndex > stopCleaningFrom) {
							imageAdapter.remove(imageAdapter.getItem(listIndex));
							listIndex--;
						}
						if(imageAdapter.getLastCleanedIndex() < listIndex){
							imageAdapter.setLastCleanedIndex(listIndex);
						}
						imageAdapter.setCategoryFullLoaded(false);
					}
				}
				break;
		}

		imageAdapter.setNotifyOnChange(true);
		imageAdapter.notifyDataSetChanged();
		endTask();
	}

	private void endTask() {
		// markGettingArticlesDone must return true. A false return throws, and the success
		// callback then never runs.
		if(!imageAdapter.markGettingArticlesDone()) {
			throw new RuntimeException("olaboga!");
		}
		if(success != null)
			this.success.run();
	}
}
