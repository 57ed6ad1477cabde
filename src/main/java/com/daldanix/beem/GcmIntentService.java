/*
 * Handles GCM intents that GcmBroadcastReceiver delivers. An intent produces a notification only
 * when its extras are non-empty and it is a regular message. The notification opens PostActivity
 * for the message's article. If a user is logged in, the message is also appended to the cached
 * LoginData's message array, unless a message with the same id is already stored, and a local
 * "MESSAGE_RECIEVED" broadcast follows. Every path through onHandleIntent ends by releasing the
 * receiver's wake lock.
 */
package com.daldanix.beem;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.daldanix.beem.commons.AppCache;
import com.daldanix.beem.model.darkside.LoginData;
import com.daldanix.beem.model.darkside.Message;
import com.daldanix.beem.settings.AppSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GcmIntentService extends IntentService
{
    public static final String tag = GcmIntentService.class.getName();
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;

    public GcmIntentService()
    {
        super( "GcmIntentService" );
    }

    @Override
    protected void onHandleIntent( Intent intent )
    {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance( this );
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType( intent );

        // Send-error and deleted types fall through with no notification, as does any type not
        // matched below.
        if ( !extras.isEmpty() )
        { // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type; only regular messages
             * produce a notification.
             */
            if ( GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals( messageType ) )
            {
                // Send errors are ignored.
            }
            else if ( GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals( messageType ) )
            {
                // Messages deleted on the server are ignored.
            }
            else if ( GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals( messageType ) )
            {

                // Send the notification
                sendNotification( extras );
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent( intent );
    }

    // Put the message into a notification and post it.
    private void sendNotification( Bundle extras )
    {
        mNotificationManager = (NotificationManager) this.getSystemService( Context.NOTIFICATION_SERVICE );

        // All four keys must be present. If any one is missing, nothing is shown, stored or
        // broadcast.
        if ( extras.get( "ai" ) == null || //
            extras.get( "ni" ) == null || //
            extras.get( "mi" ) == null || //
            extras.get( "msg" ) == null )
        {
            return;
        }

        // toString accepts extras of any type, so numeric ids arrive here as strings.
        String articleId = extras.get( "ai" ).toString();
        String notificationId = extras.get( "ni" ).toString();

        String messageId = extras.get( "mi" ).toString();
        String message = extras.get( "msg" ).toString();

        Intent postActivityIntent = new Intent( this.getBaseContext(), PostActivity.class );
        postActivityIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        postActivityIntent.putExtra( "ArticleId", articleId );
        postActivityIntent.putExtra( "NotificationId", notificationId );

        // Request code 0 is the same for every notification; the article and notification ids
        // travel only as extras on the wrapped intent.
        PendingIntent contentIntent = PendingIntent.getActivity( this, 0, postActivityIntent, //
                Intent.FLAG_ACTIVITY_NEW_TASK );

        String title = this.getBaseContext().getResources().getString( R.string.app_name );

        NotificationCompat.Builder builder = new NotificationCompat.Builder( this ).setContentTitle( title ).setContentText( message ).setAutoCancel( true );
        // On Lollipop and later the notification icon is ic_notification tinted with the positive
        // sentiment color; older releases use the app_icon_38 drawable.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
        {
            builder.setSmallIcon( R.drawable.ic_notification );
            builder.setColor( AppSettings.getSentimentPositiveColor() );
        }
        else
        {
            builder.setSmallIcon( R.drawable.app_icon_38 );
        }

        builder.setContentIntent( contentIntent );

        Notification notification = builder.build();
        // Every post uses the fixed id 1, so a new message replaces the notification still showing
        // from the previous one.
        mNotificationManager.notify( 1, notification );

        LoginData userLoginData = AppCache.getInstance().getLoginData();

        if ( userLoginData != null )
        {

            com.daldanix.beem.model.darkside.Message messageObject = new com.daldanix.beem.model.darkside.Message();
            messageObject.setMessage( message );
            // Long.decode also accepts hex and octal forms, e.g. "42" gives 42 but "010" gives 8.
            // A non-numeric id throws only after the notification has already been posted.
            messageObject.setArticle_id( Long.decode( articleId ) );
            messageObject.setMessage_id( Long.decode( messageId ) );

            List<com.daldanix.beem.model.darkside.Message> messageList =  new ArrayList<>() ;
            // "Clear all" in the side menu leaves no messages array
            if ( userLoginData.getMessages() == null ) userLoginData.setMessages( new com.daldanix.beem.model.darkside.Message[0] );
            // This is a linear scan for a matching message id. On a match the method returns, so a
            // repeated message is shown again but not stored twice and not broadcast.
            for( com.daldanix.beem.model.darkside.Message e : userLoginData.getMessages() )
            {
                // Skip messages that are already known
                if( e.getMessage_id().longValue() == messageObject.getMessage_id().longValue() )
                {
                    return ;
                }

            }
            // The existing messages are copied first, so the new one lands at the end and the
            // array keeps arrival order.
            Collections.addAll( messageList, userLoginData.getMessages() );
            messageList.add( messageObject );

            com.daldanix.beem.model.darkside.Message[] messages = messageList.toArray( new com.daldanix.beem.model.darkside.Message[messageList.size()] );
            // The cached array is replaced rather than changed in place, so code still holding the
            // old array does not see the new message.
            userLoginData.setMessages( messages );

            // Send a message broadcast.
            LocalBroadcastManager.getInstance( this ).sendBroadcast( new Intent( "MESSAGE_RECIEVED" ) );

        }
    }
}
