/*
 * Fetches the address book from the Beem server in the background. When the result code is Ok, it
 * passes the returned entries to the adapter given as the execute parameter. Any other result
 * leaves the adapter unchanged.
 */
package com.daldanix.beem.asynch.tasks;

import android.os.AsyncTask;

import com.daldanix.beem.adapter.AddressBookEntryAdapter;
import com.daldanix.beem.base.AbstractActivity;
import com.daldanix.beem.model.RequestResult;
import com.daldanix.beem.model.RequestResultCodeEnum;
import com.daldanix.beem.model.darkside.AddressBook;

public class DownloadAddressBookTask extends AsyncTask<AddressBookEntryAdapter, Void, RequestResult<AddressBook[]>>{

	private final static String TAG = DownloadAddressBookTask.class.getName();
	private AddressBookEntryAdapter addressBookEntryAdapter;
	private AbstractActivity context;
	
	public DownloadAddressBookTask(AbstractActivity context) {
		this.context = context;
	}
	
	@Override
	protected RequestResult<AddressBook[]> doInBackground(AddressBookEntryAdapter... params) {
		// The adapter is kept in a field because onPostExecute runs on the UI thread, needs it,
		// and receives only the result.
		addressBookEntryAdapter = params[0];
		return context.getBeemServerApi().getAddressbook();
	}
	
	@Override
    protected void onPostExecute(RequestResult<AddressBook[]> result) {
		super.onPostExecute(result);
		if(RequestResultCodeEnum.Ok.equals(result.getResultCode())){
			addressBookEntryAdapter.updateList(result.getResult());
		}
	}

}
