/*
 * An onboarding page shown after login that lets the user invite people by email, either by typing
 * up to three addresses or by picking them on an import screen. When the page is shown it attaches
 * its listeners, colours the buttons, fills each field with the user's email domain and locks the
 * pager. It then asks the server api for the address book, which fills the users label and
 * collects the emails that are handed to the import screen. Results come back through
 * onActivityResult: imported invites fill and lock the fields and turn the import button into a
 * reset action, and a finished send leaves the page the same way skip does. onHide removes exactly
 * the listeners that onShown attached, so the two stay paired.
 */
package com.daldanix.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.daldanix.base.ReturnBlock;
import com.daldanix.beem.R;
import com.daldanix.beem.SliderWrapperActivity;
import com.daldanix.beem.commons.AppCache;
import com.daldanix.beem.model.darkside.User;
import com.daldanix.beem.settings.AppSettings;
import com.daldanix.core.views.BeemViewPager;

import java.util.ArrayList;

public class OnboardAuthedActivity extends OnboardActivity.OnboardPageAdapter.OnboardPageFragment implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Host activity, cast from getContext in onCreateView; it supplies the pager, the server api
     * and the string lookups, and it is finished when the page is left.
     */
    OnboardActivity context;

    ViewGroup root;

    /**
     * Found in the host activity rather than in root, because the pager holds this page.
     */
    BeemViewPager pager;

    TextView title_label;
    TextView subtitle_label;
    TextView users_label;
    TextView invite_label;
    TextView invite_more_label;
    TextView import_button;
    TextView invite_button;
    TextView skip_button;
    EditText invite_field_1;
    EditText invite_field_2;
    EditText invite_field_3;

    /**
     * Kept so that removeHandlers can remove the same watcher instances that setupHandlers added;
     * each onShown creates new ones.
     */
    EmailTextWatcher watcher1;
    EmailTextWatcher watcher2;
    EmailTextWatcher watcher3;
    /**
     * Null until the first address book load succeeds; the import button stays disabled until
     * then, so a tap on it always sees a built list.
     */
    ArrayList<String> userEmails;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = (OnboardActivity) getContext();
        pager = (BeemViewPager) context.findViewById(R.id.pager);

        root = (ViewGroup) inflater.inflate(R.layout.activity_onboard_authed, container, false);

        // findViews must run first, because setupViews uses the fields it assigns.
        findViews();
        setupViews();
        return root;
    }


    private void findViews() {
        this.title_label = (TextView) root.findViewById(R.id.title_label);
        this.subtitle_label = (TextView) root.findViewById(R.id.subtitle_label);
        this.users_label = (TextView) root.findViewById(R.id.users_label);
        this.invite_label = (TextView) root.findViewById(R.id.invite_label);
        this.invite_more_label = (TextView) root.findViewById(R.id.invite_more_label);
        this.import_button = (TextView) root.findViewById(R.id.import_button);
        this.invite_button = (TextView) root.findViewById(R.id.invite_button);
        this.skip_button = (TextView) root.findViewById(R.id.skip_button);
        this.invite_field_1 = (EditText) root.findViewById(R.id.invite_1_field);
        this.invite_field_2 = (EditText) root.findViewById(R.id.invite_2_field);
        this.invite_field_3 = (EditText) root.findViewById(R.id.invite_3_field);
    }

    private void setupViews() {
        Typeface typeface = BeemFont.HelveticaNeueTypeface();
        Typeface lightTypeface = BeemFont.HelveticaNeueLightTypeface();

        title_label.setTypeface(lightTypeface);
        subtitle_label.setTypeface(typeface);
        users_label.setTypeface(typeface);
        invite_label.setTypeface(typeface);
        invite_more_label.setTypeface(typeface);
        import_button.setTypeface(typeface);
        invite_button.setTypeface(typeface);
        skip_button.setTypeface(typeface);
        invite_field_1.setTypeface(typeface);
        invite_field_2.setTypeface(typeface);
        invite_field_3.setTypeface(typeface);

        // Cleared here; onShown and an import result give these labels their text later.
        users_label.setText("");
        invite_more_label.setText("");
    }

    private void setupColor() {
        final Integer sentiment_positive = AppSettings.getSentimentPositiveColor();
        import_button.setTextColor(sentiment_positive);
        invite_button.setBackgroundColor(sentiment_positive);
        skip_button.setBackgroundColor(sentiment_positive);
    }

    private void setupHandlers() {
        import_button.setOnClickListener(this);
        invite_button.setOnClickListener(this);
        skip_button.setOnClickListener(this);
        invite_field_1.addTextChangedListener(watcher1 = new EmailTextWatcher(invite_field_1));
        invite_field_2.addTextChangedListener(watcher2 = new EmailTextWatcher(invite_field_2));
        invite_field_3.addTextChangedListener(watcher3 = new EmailTextWatcher(invite_field_3));
        invite_field_1.setOnFocusChangeListener(this);
        invite_field_2.setOnFocusChangeListener(this);
        invite_field_3.setOnFocusChangeListener(this);
    }

    private void removeHandlers() {
        import_button.setOnClickListener(null);
        invite_button.setOnClickListener(null);
        skip_button.setOnClickListener(null);
        invite_field_1.removeTextChangedListener(watcher1);
        invite_field_2.removeTextChangedListener(watcher2);
        invite_field_3.removeTextChangedListener(watcher3);
        invite_field_1.setOnFocusChangeListener(null);
        invite_field_2.setOnFocusChangeListener(null);
        invite_field_3.setOnFocusChangeListener(null);
    }

    /**
     * setupHandlers runs before setupFields so that the domain text written into the fields passes
     * through the watchers and gets its colour; setupFields sets domain before it writes any
     * field, and the watchers need that value.
     */
    @Override
    void onShown() {
        setupHandlers();

        setupColor();

        setupFields();

        // Paging is locked while this page is shown, so the user leaves it through skip, a
        // finished send or the host.
        pager.setPagingEnabled(false);

        // Disabled until the callback below has built userEmails.
        import_button.setEnabled(false);
        users_label.setText(R.string.onboarding_users_find);

        context.getBeemServerApi().getAddressbook(true, true, new ReturnBlock() {
            @Override
            public void success(Object addressbook) {

                @SuppressWarnings("unchecked")
                final ArrayList<User> userlist = (ArrayList<User>) addressbook;
                final String appName = getString(R.string.app_name);

                // Example: a list of 2 users uses one_user_in_beem with the first name only; a
                // list of 5 uses many_users_in_beem with the first three names and 5 - 3 = 2 as
                // the remaining count.
                if (userlist != null && userlist.size() > 0) {
                    if (userlist.size() <= 3) {
                        // show first user name and app name
                        String msg = getContext().getString(R.string.one_user_in_beem, userlist.get(0).getName(), appName);
                        users_label.setText(msg);
                    }
                    else {
                        // show first three user names and the remaining count
                        String msg = getContext().getString(R.string.many_users_in_beem,
                                userlist.get(0).getName(), userlist.get(1).getName(), userlist.get(2).getName(), userlist.size()-3, appName);
                            users_label.setText(msg);
                    }
                }
                else {
                    users_label.setText(context.getString(R.string.onboard_users_first, appName));
                }

                // This list is rebuilt on every load (empty for a null list), and users with a null
                // or empty email are left out. It is passed to ImportContactsActivity as "beem_users".
                userEmails = new ArrayList<String>();
                // A null list is iterated as an empty one, so userEmails ends up empty rather than
                // null.
                for (User u : userlist != null ? userlist : new ArrayList<User>()) {
                    final String email = u.getEmail();
                    if (email != null && email.length() > 0) {
                        userEmails.add(email);
                    }
                }
                import_button.setEnabled(true);
            }
        });
    }

    @Override
    void onHide() {
        removeHandlers();
    }

    /**
     * Fixed at 3, the same count OnboardCheckFragment switches to after a successful login.
     */
    @Override
    int getPageCount() {
        return 3;
    }


    @Override
    public void onClick(View view) {
        if (view == import_button) {
            onClickImport();
        }
        else if (view == invite_button) {
            onClickInvite();
        }
        else if (view == skip_button) {
            onClickSkip();
        }
    }

    /**
     * The import button doubles as a reset button: after an import its label is set to
     * button_reset, and a label equal to "reset" in any letter case picks the reset branch.
     */
    private void onClickImport() {
        final String text = import_button.getText().toString();
        if (text.equalsIgnoreCase("reset")) {
            onClickReset();
        }
        else {
            Intent intent = new Intent(context, ImportContactsActivity.class);
            intent.putStringArrayListExtra("beem_users", userEmails);
            // The chosen invites come back in onActivityResult under IMPORTCONTACTS_RESULT.
            startActivityForResult(intent, IMPORTCONTACTS_RESULT);
        }
    }

    /**
     * Drops the imported invites, so the next invite uses only the fields, then writes the domain
     * back into each field, unlocks them and restores the import label.
     */
    private void onClickReset() {
        this.invites = null;
        invite_field_1.setText(domain);
        invite_field_1.setEnabled(true);
        invite_field_2.setText(domain);
        invite_field_2.setEnabled(true);
        invite_field_3.setText(domain);
        invite_field_3.setEnabled(true);
        import_button.setText(R.string.onboard_button_import);
        invite_more_label.setText("");
    }

    /**
     * Returns true only for non-empty text that passes isEmailValid. Non-empty text that fails the
     * check turns red; empty or valid text turns black, and empty text returns false.
     */
    private boolean checkEmailField(EditText field) {
        boolean ok = false;
        final String email = field.getText().toString();
        if (email.length() > 0 && !OnboardEmailFragment.isEmailValid(email)) {
            field.setTextColor(Color.RED);
        }
        else {
            field.setTextColor(Color.BLACK);
            if (email.length() > 0) {
                ok = true;
            }
        }
        return ok;
    }

    /**
     * The list starts with the imported invites, so addresses past the third one are sent too, and
     * the field values are added only when they are valid and not already present. Example: with 4
     * imported invites, the three locked fields hold the first three of them, so the list stays at
     * those 4 with no duplicates. If nothing is valid, the method returns and no chooser opens.
     */
    private void onClickInvite() {
        ArrayList<String> emails = new ArrayList<String>();
        if (this.invites != null) {
            emails.addAll(this.invites);
        }
        if (checkEmailField(invite_field_1)) {
            final String email = invite_field_1.getText().toString();
            if (! emails.contains(email)) {
                emails.add(email);
            }
        }
        if (checkEmailField(invite_field_2)) {
            final String email = invite_field_2.getText().toString();
            if (! emails.contains(email)) {
                emails.add(email);
            }
        }
        if (checkEmailField(invite_field_3)) {
            final String email = invite_field_3.getText().toString();
            if (! emails.contains(email)) {
                emails.add(email);
            }
        }
        if (emails.size() <= 0) {
            return;
        }
        String fromName = AppCache.getInstance().getLoginData().getFirstname();
        String appName = getString(R.string.app_name);
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        // Every recipient goes into BCC.
        String[] bcc = emails.toArray(new String[0]);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT,  context.getString(R.string.email_invite_subject));
        sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.email_invite_body, appName, fromName));
        sendIntent.putExtra(Intent.EXTRA_BCC, bcc);
        sendIntent.setType("text/html");
        // A RESULT_OK under SENDMAIL_RESULT makes onActivityResult leave the page as skip does.
        startActivityForResult(Intent.createChooser(sendIntent, getContext().getString(R.string.send_mail)), SENDMAIL_RESULT);
    }

    /**
     * Finishes the host onboarding activity and starts SliderWrapperActivity from this fragment.
     */
    private void onClickSkip() {
        context.finish();
        startActivity(new Intent(context, SliderWrapperActivity.class));
    }

    /**
     * Request codes that onActivityResult uses to tell the import result from the mail result.
     */
    private static final int IMPORTCONTACTS_RESULT = 123;
    private static final int SENDMAIL_RESULT = 456;
    /**
     * Set from the import result and cleared by reset; onClickInvite merges it with the field
     * values.
     */
    ArrayList<String> invites;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both branches require RESULT_OK, so a cancelled import or send leaves the page as it
        // was.
        if (resultCode == Activity.RESULT_OK && requestCode == IMPORTCONTACTS_RESULT) {
            if (data.hasExtra("invites")) {
                invites = data.getStringArrayListExtra("invites");
                // Example: 5 invites fill and lock all three fields and set plus_x_more with 5 - 3
                // = 2; 1 invite fills and locks only field 1, and fields 2 and 3 keep their text
                // and stay editable.
                if (invites.size() > 0) {
                    import_button.setText(R.string.button_reset);
                    invite_field_1.setText(invites.get(0));
                    invite_field_1.setEnabled(false);
                }
                if (invites.size() > 1) {
                    invite_field_2.setText(invites.get(1));
                    invite_field_2.setEnabled(false);
                }
                if (invites.size() > 2) {
                    invite_field_3.setText(invites.get(2));
                    invite_field_3.setEnabled(false);
                }
                if (invites.size() > 3) {
                    String txt = getContext().getString(R.string.plus_x_more, invites.size()-3);
                    invite_more_label.setText(txt);
                }
            }
        }
        else if (resultCode == Activity.RESULT_OK && requestCode == SENDMAIL_RESULT) {
            onClickSkip();
        }
    }

    /**
     * On focus the cursor moves to position 0, so typing a name goes in front of the prefilled
     * domain. On losing focus, text that fails isEmailValid is replaced with the bare domain.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (view instanceof EditText) {
            if (hasFocus) {
                EditText field = (EditText) view;
                field.setSelection(0);
            }
            else {
                EditText field = (EditText) view;
                final String email = field.getText().toString();
                if (! OnboardEmailFragment.isEmailValid(email)) {
                    field.setText(domain);
                }
            }
        }
    }

    /**
     * Taken from the user's email starting at its last '@', so the '@' is kept. Example: if the
     * last '@' is at index 3, domain is the substring from index 3 to the end.
     */
    String domain;

    private void setupFields() {
        // Get users email domain and prefill the invite fields
        String email = AppSettings.getUserEmail();
        if (email != null) {
            int pos = email.lastIndexOf('@');
            domain = email.substring(pos, email.length());
            invite_field_1.setText(domain);
            invite_field_2.setText(domain);
            invite_field_3.setText(domain);
        }
    }


    /**
     * After every edit, colours the text of a field: the part before the first occurrence of
     * domain is black and the domain itself takes the positive sentiment colour.
     */
    public class EmailTextWatcher implements TextWatcher {

        TextView view;

        public EmailTextWatcher(TextView view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable text) {
            final String input = text.toString();
            // Example: with a 3-letter name typed in front of a 10-character domain, lookfor is 3,
            // so the black span covers 0 to 3 and the coloured span covers 3 to 13. Text that does
            // not contain the domain gets no spans.
            final int lookfor = input.indexOf(domain);
            if (lookfor >= 0) {
                final ForegroundColorSpan black = new ForegroundColorSpan(Color.BLACK);
                text.setSpan(black, 0, lookfor, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                final ForegroundColorSpan green = new ForegroundColorSpan(AppSettings.getSentimentPositiveColor());
                text.setSpan(green, lookfor, lookfor+domain.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
