package com.daldanix.beem;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.daldanix.base.ReturnBlock;
import com.daldanix.beem.asynch.tasks.LoginTask;
import com.daldanix.beem.base.AbstractActivity;
import com.daldanix.beem.commons.AppCache;
import com.daldanix.beem.model.darkside.Company;
import com.daldanix.beem.model.darkside.LoginData;

/**
 * The networks (companies) of the signed-in user, the current one marked. Choosing another
 * switches to it on the server and logs in again.
 */
public class NetworksActivity extends AbstractActivity {

    private Company[] companies = new Company[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_networks);

        LoginData loginData = AppCache.getInstance().getLoginData();
        if (loginData != null && loginData.getCompanies() != null) {
            companies = loginData.getCompanies();
        }
        String current = loginData == null ? null : loginData.getCompany_id();
        String[] names = new String[companies.length];
        for (int i = 0; i < companies.length; i++) {
            String name = companies[i].getCompany_name();
            names[i] = companies[i].getCompany_id().equals(current) ? getString(R.string.networks_current, name) : name;
        }

        ListView list = (ListView) findViewById(R.id.networks_list);
        list.setAdapter(new ArrayAdapter<>(this, R.layout.network_row, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LoginData loginData = AppCache.getInstance().getLoginData();
                String companyId = companies[position].getCompany_id();
                if (loginData != null && companyId.equals(loginData.getCompany_id())) {
                    finish();
                    return;
                }
                showBlocker();
                getBeemServerApi().switchNetwork(companyId, new ReturnBlock() {
                    @Override
                    public void success(Object object) {
                        // Login. See #onTaskOk
                        LoginTask.Execute(NetworksActivity.this);
                    }

                    @Override
                    public void failure(Error error) {
                        hideBlocker();
                        createNetworkConnectionErrorDialog();
                    }
                });
            }
        });
    }

    @Override
    public void onTaskOk(Object object) {
        super.onTaskOk(object);
        if (object instanceof LoginData) {
            finish();
        }
    }
}
