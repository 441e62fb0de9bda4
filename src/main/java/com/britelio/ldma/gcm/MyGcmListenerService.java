/*
 * Receives Firebase Cloud Messaging events for the signed-in user. A refreshed token is stored
 * locally and, when someone is logged in, posted to the server. An incoming message becomes a
 * NotificationObject, is announced by a local broadcast and is shown as a system notification that
 * opens NotificationActivity. Login state is read through CommonApi from the stored profile, so
 * messages that arrive while nobody is signed in are dropped. On Android O and later the
 * notification channel is created just before each notification is posted, because
 * displayNotification builds against that channel ID.
 */
package com.britelio.ldma.gcm;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.britelio.ldma.R;
import com.britelio.ldma.activities.NotificationActivity;
import com.britelio.ldma.connection.GsonResponse;
import com.britelio.ldma.controllers.DataController;
import com.britelio.ldma.controllers.ServiceController;
import com.britelio.ldma.models.NotificationObject;
import com.britelio.ldma.models.userLoginInfo;
import com.britelio.ldma.utils.CommonApi;
import com.britelio.ldma.utils.Constants;

import java.util.HashMap;

public class MyGcmListenerService extends FirebaseMessagingService {

    private static final String TAG = "MyGcmListenerService";
    /**
     * Channel ID shared by the builder in displayNotification and the channel in
     * setupNotificationChannel. The two must match, or notifications on Android O and later are
     * not shown.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "Notifications";
    /**
     * Static counter that starts at 1 and is read and set from outside through the accessors
     * below. It lives only as long as the process.
     */
    private static int notificationCount = 0+1;

    public static int getNotificationCount() {
        return notificationCount;
    }

    public static void setNotificationCount(int notificationCount) {
        MyGcmListenerService.notificationCount = notificationCount;
    }

    @Override
    public void onNewToken(String token) {
        // The token is stored before the login check, so it is kept even when nobody is signed in.
        DataController.saveValue(this, "USER_TOKEN_PREFS_KEY", token);
        // A signed-in user's new token is registered at once; otherwise the login registers it.
        if (CommonApi.getCurrentLoggedInUser(getApplicationContext()) != null)
            sendRegistrationToServer(token);
    }

    /**
     * Sends the token to the server for the signed-in user, as the login does.
     */
    private void sendRegistrationToServer(String token) {
        // The parameters are the token and a device type of "1", then the user's name, ID,
        // password and type from addAuthenticationParams. That method needs a stored profile, and
        // onNewToken calls here only after checking that one exists.
        HashMap<String, String> param = new HashMap<>();
        param.put("tokenId", token);
        param.put("deviceType", Integer.toString(1));
        CommonApi.addAuthenticationParams(getApplicationContext(), param);

        ServiceController.executeStringRequest(getApplicationContext(), new Constants().SAVE_USER_TOKEN_URL, param, new GsonResponse<String>() {
            @Override
            public void callbackSuccess(String response) {
                // The server's reply string is stored as it is under "sentTokenToServer". On
                // failure the key holds "false" instead, so a reader of the key sees either the
                // reply or "false".
                DataController.saveValue(getApplicationContext(), "sentTokenToServer", response);
            }

            @Override
            public void callbackFail(VolleyError error) {
                DataController.saveValue(getApplicationContext(), "sentTokenToServer", Boolean.toString(false));
            }
        });
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {

        String from = message.getFrom();
        String title;
        String notificationBody;
        Integer sendTypeId = null;
        String sentId;
        NotificationObject notification;

        userLoginInfo user = CommonApi.getCurrentLoggedInUser(getApplicationContext());
        // With no stored profile the message is ignored: nothing is broadcast and nothing is
        // shown.
        if(user == null) return;

        // A message with a notification payload takes its title and body from it. A data-only
        // message takes them from the "title" and "body" data keys, which may be absent and leave
        // them null.
        if(message.getNotification() == null){
            title = message.getData().get("title");
            notificationBody = message.getData().get("body");
        } else {
            title = message.getNotification().getTitle();
            notificationBody = message.getNotification().getBody();
        }

        // SendTypeId stays null unless the key is present and non-empty. A non-numeric value makes
        // Integer.valueOf throw NumberFormatException, which ends this call before anything is
        // broadcast or shown.
        if(!message.getData().isEmpty() && message.getData().get("SendTypeId") != null && !message.getData().get("SendTypeId").isEmpty()){
            sendTypeId = Integer.valueOf(message.getData().get("SendTypeId"));
        }
        // SentId is taken as it is and may be null.
        sentId = message.getData().get("SentId");

        notification = new NotificationObject(title, notificationBody, sendTypeId, sentId);

        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Message: " + notificationBody);

        // The local broadcast carries the action "notificationUpdated" and is sent before the
        // notification is built. It reaches only receivers inside this app that are registered for
        // that action.
        Intent intent = new Intent("notificationUpdated");
        LocalBroadcastManager.getInstance(MyGcmListenerService.this).sendBroadcast(intent);

        if (from.startsWith("/topics/")) {
        } else {
        }

        displayNotification(notification);
    }


    /**
     * Posts under the fixed ID 0, so each call replaces the previous notification instead of
     * stacking. The builder here is made without a channel ID.
     */
    private void sendNotification(NotificationObject notification) {
        Intent intent = new Intent(this, NotificationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("NOTIFICATION_DATA", notification);
        // A request code of its own, as displayNotification gives, so an earlier message's data isn't handed back
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis() /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getMessage())
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setNumber(1)
                .setContentIntent(pendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.ic_logo_notification);
            notificationBuilder.setColor(ContextCompat.getColor(this, R.color.notification_color));
        } else {
            notificationBuilder.setSmallIcon(R.mipmap.launcher_icon);
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Builds a high-priority, auto-cancelling notification with the default notification sound and
     * the launcher icon as large icon. Tapping it opens NotificationActivity with the message
     * object in the "NOTIFICATION_DATA" extra.
     */
    private void displayNotification(NotificationObject notification) {

        Intent intent = new Intent(this, NotificationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("NOTIFICATION_DATA", notification);
        // A request code of its own, or the pending intent of an earlier, untapped message (its
        // data, used once) would be handed back for this one
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis() /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);

        notificationBuilder.setContentTitle(notification.getTitle());
        notificationBuilder.setContentText(notification.getMessage());
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(defaultSoundUri);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.launcher_icon));
        notificationBuilder.setPriority(Notification.PRIORITY_HIGH);

        // From Lollipop on, the small icon is the logo drawable tinted with the notification
        // colour; older releases use the launcher icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.ic_logo_notification);
            notificationBuilder.setColor(ContextCompat.getColor(this, R.color.notification_color));
        } else {
            notificationBuilder.setSmallIcon(R.mipmap.launcher_icon);
        }

        Notification build = notificationBuilder.build();
        // The channel is created before notify on every call. Repeated creation with the same ID
        // keeps a single channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setupNotificationChannel();
        }

        NotificationManagerCompat compat = NotificationManagerCompat.from(getApplicationContext());
        // The ID is the current time in milliseconds cut to an int, so messages normally get
        // different IDs. Each one then stays as its own notification instead of replacing the
        // last.
        compat.notify((int) System.currentTimeMillis(), build);
    }

    /**
     * The channel has high importance, lights, vibration and full visibility on the lock screen.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void setupNotificationChannel() {
        String channelName = getResources().getString(R.string.app_name);
        NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.enableVibration(true);
        notificationChannel.enableLights(true);
        // The pattern alternates wait and vibrate times in milliseconds: wait 500, vibrate 500,
        // wait 500, vibrate 400.
        notificationChannel.setVibrationPattern(new long[]{500, 500, 500, 400});
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(notificationChannel);
    }
}
