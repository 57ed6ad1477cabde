/*
 * Reads the recipient's profile id and names from the launching intent, puts the full name in the
 * title and fills the message field with a text built from the first name and the app name. Each
 * press of send builds a new task and gives it the spinner, the send button and the button's two
 * drawables. The task can then show progress and change the button's look while it runs. A missing
 * extra reads as null, so the caller must supply all three.
 */
package com.daldanix.beem;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daldanix.beem.asynch.tasks.SendPrivateMessageAsynchTask;
import com.daldanix.beem.base.AbstractActivity;
import com.daldanix.beem.model.SendPrivateMessageAsynchTaskParam;
import com.daldanix.beem.model.SendPrivateMessageRequestParam;

/**
 * Writes a private message to a Chatter user who is not in the app yet (opened from their
 * profile). SendPrivateMessageAsynchTask sends it and closes the screen with RESULT_OK.
 */
public class SendMessageActivity extends AbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_message);

        // Final so the click listener can read it; it is captured once here and reused by every
        // send.
        final String recipientId = getIntent().getStringExtra("user_chatter_profile_id");
        ((TextView) findViewById(R.id.title_label)).setText(
                getString(R.string.send_message_title, getIntent().getStringExtra("user_full_name")));
        final EditText messageField = (EditText) findViewById(R.id.message_field);
        messageField.setText(getString(R.string.send_message_hint,
                getIntent().getStringExtra("user_first_name"), getString(R.string.app_name)));

        final Button sendButton = (Button) findViewById(R.id.send_button);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendPrivateMessageAsynchTask task = new SendPrivateMessageAsynchTask(SendMessageActivity.this);
                task.setProgressBar((ProgressBar) findViewById(R.id.spinner));
                task.setButton(sendButton);
                task.setButtonActiveDrawable(getResources().getDrawable(R.drawable.main_button));
                task.setButtonInactiveDrawable(getResources().getDrawable(R.drawable.main_button_light));
                // The text is read at click time, so the user's edits to the filled-in message are
                // what gets sent, not the original hint text.
                task.execute(new SendPrivateMessageAsynchTaskParam(
                        new SendPrivateMessageRequestParam(messageField.getText().toString(), recipientId)));
            }
        });
    }
}
