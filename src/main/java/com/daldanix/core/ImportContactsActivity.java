/*
 * Lists device contacts whose email shares the signed-in user's domain and lets the user tick the
 * ones to invite. When Done is tapped, it returns the ticked emails as the "invites" string-list
 * extra with RESULT_OK. Emails listed in the "beem_users" intent extra get a different icon and
 * cannot be ticked, and tapping them shows a dialog instead. A single InvitableUser list is shared
 * by the click listener, the adapter and onClickDone, and its isInvitedUser flags are the
 * selection state. onCreate reads the data before loadContacts because loadContacts needs both the
 * email and that list.
 */
package com.daldanix.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldanix.beem.R;
import com.daldanix.beem.base.AbstractActivity;
import com.daldanix.beem.settings.AppSettings;

import java.util.ArrayList;

public class ImportContactsActivity extends AbstractActivity implements
        View.OnClickListener {
    // data
    String user_email;
    /**
     * Emails passed in by the caller. loadContacts calls contains on this list for every contact,
     * so the extra must be present.
     */
    ArrayList<String> beem_users;
    /**
     * Built in loadContacts. onClickDone iterates it, which relies on onCreate having run
     * loadContacts.
     */
    ArrayList<InvitableUser> invitable_users;

    // Layout
    ListView contacts_list;
    TextView done_button;
    TextView info_label;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_contacts);

        getData();
        findViews();
        setupViews();
        loadContacts();
    }

    private void getData() {
        user_email = AppSettings.getUserEmail();
        beem_users = getIntent()
                .getStringArrayListExtra("beem_users");
    }

    private void findViews() {
        contacts_list = (ListView) findViewById(R.id.contacts_list);
        done_button = (TextView) findViewById(R.id.done_button);
        info_label = (TextView) findViewById(R.id.info_label);
    }

    private void setupViews() {
        done_button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == done_button) {
            onClickDone();
        }
    }

    private void onClickDone() {
        // build the users to invite list
        ArrayList<String> invited_users = new ArrayList<String>();

        // Only ticked rows are returned. If nothing is ticked, an empty list is still sent.
        for (InvitableUser user : invitable_users) {
            if (user.isInvitedUser) {
                invited_users.add(user.email);
            }
        }

        // send intent
        Intent resultIntent = new Intent();

        resultIntent.putStringArrayListExtra("invites",
                invited_users);

        // end the activity
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    private void loadContacts() {
        // build the query to get only users for this user's domain
        int domain_index = user_email.lastIndexOf('@') + 1;
        // Keeps everything after the last '@'. If that '@' is at index 4, the domain starts at
        // index 5 and runs to the end. With no '@', lastIndexOf gives -1, so the whole string
        // becomes the domain.
        String domain = user_email.substring(domain_index, user_email.length());

        // get the app name
        String app_name = this.getString(R.string.app_name);

        // update the info label
        info_label.setText(this.getString(R.string.not_used_beem_yet, domain,
                app_name));

        // run the query
        String[] fields = new String[] { ContactsContract.CommonDataKinds.Email._ID,
                ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Email.DATA, };

        // The leading wildcard matches any email that ends in '@' plus the domain. The domain is
        // passed as a bound argument, not written into the selection text.
        String emailSelect = ContactsContract.CommonDataKinds.Email.DATA + " LIKE ?";
        String[] emailSelectArgs = new String[] { "%@" + domain };

        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                fields, emailSelect, emailSelectArgs, null);

        // fill in the users
        invitable_users = new ArrayList<ImportContactsActivity.InvitableUser>();

        // A null cursor leaves the list empty, so no rows show and Done returns no invites.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                InvitableUser invitableUser = new InvitableUser();

                invitableUser.name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME));
                invitableUser.email = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                // Matched by exact string equality, so an email that differs only in letter case
                // is treated as a different person.
                invitableUser.isBeemUser = beem_users.contains(invitableUser.email);
                invitableUser.isInvitedUser = false;

                invitable_users.add(invitableUser);
            }

            cursor.close();
        }

        // set up the adapter
        final MyCursorAdapter adapter = new MyCursorAdapter(this,
                invitable_users);

        // The adapter holds the same list instance, so flags that the click listener changes are
        // what getView draws when rows are rebound.
        contacts_list.setAdapter(adapter);

        // handle clicks on individual items
        contacts_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // get the selected contact
                InvitableUser user = adapter.getItem(position);

                // Known users cannot be ticked. Tapping one shows a dialog with the contact's name
                // instead.
                if (user.isBeemUser) {
                    // tell the user they are already using beem
                    String app_name = ImportContactsActivity.this.getString(R.string.app_name);

                    // build and show the error dialog
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                            ImportContactsActivity.this);
                    dialogBuilder.setMessage(ImportContactsActivity.this.getString(
                            R.string.already_beeming, user.name, app_name));
                    dialogBuilder.setNeutralButton(R.string.ok, null);
                    dialogBuilder.show();
                } else {
                    // flip the 'isInvitedUser' state
                    ImageView tickImage = (ImageView) view.findViewById(R.id.tick_image);

                    // Toggles the flag and shows or hides the tapped row's tick directly. getView
                    // draws the same state when the row is rebound later.
                    if (user.isInvitedUser) {
                        tickImage.setVisibility(View.GONE);
                        user.isInvitedUser = false;
                    } else {
                        tickImage.setVisibility(View.VISIBLE);
                        user.isInvitedUser = true;
                    }
                }
            }
        });
    }

    /**
     * One contact row, holding the display name, the email, whether that email is a known user and
     * whether it is ticked for invitation.
     */
    public class InvitableUser {
        public String name;
        public String email;
        public boolean isBeemUser;
        public boolean isInvitedUser;
    };

    /**
     * Draws each InvitableUser from the list it is given, inflating import_contact_row for rows.
     */
    public class MyCursorAdapter extends ArrayAdapter<InvitableUser> {
        Context context;
        ArrayList<InvitableUser> invitable_users;

        public MyCursorAdapter(Context context,
                ArrayList<InvitableUser> invitable_users) {
            super(context, R.layout.network_row, invitable_users);
            this.invitable_users = invitable_users;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // A recycled view is reused only when its id is import_contact_row. A null or
            // different view is replaced with a newly inflated row.
            View row = convertView;

            // reuse views
            if (convertView == null
                    || convertView.getId() != R.id.import_contact_row) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                row = inflater.inflate(R.layout.import_contact_row, viewGroup,
                        false);
            }

            // get the item
            InvitableUser invitable_user = invitable_users.get(position);

            // find the views
            TextView titleLabel = (TextView) row.findViewById(R.id.title_label);
            TextView subtitleLabel = (TextView) row.findViewById(R.id.subtitle_label);
            ImageView tickImage = (ImageView) row.findViewById(R.id.tick_image);

            // set the texts
            titleLabel.setText(invitable_user.name);
            subtitleLabel.setText(invitable_user.email);
            // Known users always show the app icon. Other contacts show the tick only while they
            // are chosen.
            tickImage.setImageResource(invitable_user.isBeemUser ? R.drawable.beem_icon
                    : R.drawable.tick);
            tickImage.setVisibility(invitable_user.isBeemUser
                    || invitable_user.isInvitedUser ? View.VISIBLE
                    : View.GONE);

            return row;
        }
    }
}
