/*
 * Looks up Foursquare venues near a position in the background, then fills the activity's venue
 * list view with them on the UI thread. The list view and its wrapper layout are found by id in
 * the activity, so that layout must be on screen when the task finishes.
 */
package com.daldanix.beem.asynch.tasks;

import android.os.AsyncTask;
import android.widget.LinearLayout;

import com.daldanix.beem.R;
import com.daldanix.beem.adapter.FoursquareVenuesAdapter;
import com.daldanix.beem.base.AbstractActivity;
import com.daldanix.beem.model.GetFoursquareVenuesTaskParam;
import com.daldanix.beem.model.GetFoursquareVenuesTaskResult;
import com.daldanix.beem.model.foursquare.Venue;
import com.daldanix.beem.view.OverScrollListView;

import java.util.List;

public class GetFoursquareVenuesTask extends AsyncTask<GetFoursquareVenuesTaskParam, Void, GetFoursquareVenuesTaskResult> {

	private final static String tag = GetFoursquareVenuesTask.class.getName();
	private AbstractActivity context;
	public GetFoursquareVenuesTask(AbstractActivity context) {
		this.context = context;
	}
	
	@Override
    protected void onPreExecute() {
		super.onPreExecute();
    }
	
	@Override
	protected GetFoursquareVenuesTaskResult doInBackground(GetFoursquareVenuesTaskParam... params) {		
		GetFoursquareVenuesTaskParam param = params[0];
		GetFoursquareVenuesTaskResult result =  new GetFoursquareVenuesTaskResult();
		// Longitude is passed before latitude, matching the parameter order of getVenues. Only the
		// venue list from the API result is kept.
		result.setVenues(context.getFoursquareClientApi().getVenues(param.getLon(), param.getLat()).getResult());
		return result;
	}
	
	@Override
    protected void onPostExecute(GetFoursquareVenuesTaskResult result) {
		super.onPostExecute(result);
		OverScrollListView foursquareVenuesListView = (OverScrollListView) context.findViewById(R.id.foursquareVenuesListView);
		List<Venue> venues = result.getVenues();
		// The screen size and wrapper layout are set before the adapter, so the list view already
		// has them when it first binds rows.
		foursquareVenuesListView.setScreenWidth(context.getScreenWidth());
		foursquareVenuesListView.setScreenHeight(context.getScreenHeight());
		foursquareVenuesListView.setWrapperLinearLayout((LinearLayout) context.findViewById(R.id.foursquareVenuesListViewLinearLayout));
		foursquareVenuesListView.setAdapter(new FoursquareVenuesAdapter(context, venues));
	} 
}
