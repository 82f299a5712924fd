package com.nordavex.background;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.nordavex.R;
import com.nordavex.SplashActivity;
import com.nordavex.data.User;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns GCM intents handed over by GcmBroadcastReceiver into status-bar notifications. Every
 * notification uses the same id, so a new one replaces the one already shown.
 */
public class GcmIntentService extends IntentService {

    public static final int NOTIFICATION_ID = 1;
    NotificationCompat.Builder builder;
    private NotificationManager mNotificationManager;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type. Since it is likely that
             * GCM will be extended in the future with new message types, just
             * ignore any message types you're not interested in, or that you
             * don't recognize.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                    .equals(messageType)) {

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                    .equals(messageType)) {

                // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                    .equals(messageType)) {

                sendNotification(extras.getString("message"),extras.getString("title"));
            }
            Log.i("new", extras.toString());
        }
        // Release the wake lock provided to GcmBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

private void sendNotification(String msg, String title){
    boolean fromChat=false;
    String lang;
    Uri alarmSound;
    Intent intent=null;
    mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
    intent = new Intent(this, SplashActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    NotificationCompat.Builder mBuilder;
    // A non-null title marks a general push. A missing title is treated as a chat message.
    if (title!=null ){
        // Defaults to "es" when no language is stored. SplashActivity receives it as the "lang"
        // extra.
        lang = PreferenceManager.getDefaultSharedPreferences(this).getString("lang", "es");
        intent.putExtra("notification", true);
        intent.putExtra("lang", lang);
        mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(getResources().getIdentifier("ic_launcher", "drawable", getPackageName()))
                        .setContentTitle(getString(R.string.app_name)).setDefaults(NotificationCompat.DEFAULT_ALL)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msg))
                        .setContentText(msg).setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_DEFAULT);
    }
    else{
        fromChat=true;
        // The first integer in the text is reused in a localized sentence. For example, "You have
        // 3 new messages" gives tienes + " 3 " + mensajesnuevos. Only "1" selects the singular
        // string. With no digits, count stays empty and the plural string is used.
        if (msg.contains("You have")){
            Pattern p = Pattern.compile("-?\\d+");
            Matcher m = p.matcher(msg);
            String count="";
            if (m.find()) {
               count = m.group();
            }
            if(count.equals("1"))
                msg=getString(R.string.tienes)+" "+count+" "+getString(R.string.mensajenuevo);
            else
                msg=getString(R.string.tienes)+" "+count+" "+getString(R.string.mensajesnuevos);
        }
        Log.i("new",msg);

        lang = PreferenceManager.getDefaultSharedPreferences(this).getString("lang", "es");
        intent.putExtra("chat", true);
        intent.putExtra("lang", lang);
        mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(getResources().getIdentifier("ic_launcher", "drawable", getPackageName()))
                        .setContentTitle(getString(R.string.chat)).setDefaults(NotificationCompat.DEFAULT_ALL)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msg))
                        .setContentText(msg).setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_DEFAULT);

    }

    alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    mBuilder.setSound(alarmSound);
    // Stays true for non-chat pushes, so those are always posted.
    boolean showNotification=true;
    // Chat notifications are only shown to a logged-in user with the "chatonline" setting on
    if(fromChat){
        showNotification=false;
        Log.i("new","fromChat");
        if(User.getUser_id(this)!=null){
            SharedPreferences sp = this.getSharedPreferences("user_info",Context.MODE_PRIVATE);
            showNotification=sp.getBoolean("chatonline",false);
            Log.i("new","msg"+showNotification);
        }
    }

    if(showNotification){
        // FLAG_CANCEL_CURRENT replaces any earlier request-0 PendingIntent, so the extras just set
        // (chat or notification, lang) are the ones delivered.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}

}
