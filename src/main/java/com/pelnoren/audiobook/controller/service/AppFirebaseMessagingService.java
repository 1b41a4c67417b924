/*
 * Receives Firebase Cloud Messaging callbacks. A refreshed registration token is logged, sent to
 * the server through NovelApi when AppConfig has push enabled, and handed to AappsflyerManager. An
 * incoming message becomes a local notification that opens LogoActivity with the message's link.
 * onMessageReceived takes title and body from the notification payload when it has a body,
 * otherwise from the data map, and both paths go through showNotification. The notificationId
 * counter is the only state these methods share.
 */
package com.pelnoren.audiobook.controller.service;

import app.config.AppConfig;
import app.language.LanguageHelper;
import app.user.NovelApi;
import app.util.ActivityTracker;
import app.util.AppLogger;
import app.util.NotificationHelper;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelnoren.audiobook.app.analysis.AappsflyerManager;
import com.pelnoren.audiobook.controller.activity.logo.LogoActivity;
import com.mayday.readit.R;

public class AppFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Counter kept per service instance. showNotification raises it before use, so the first
     * notification gets id 1 and each later one a new id, which keeps earlier notifications from
     * being replaced.
     */
    public int notificationId = 0;

    public final void uploadToken(String token){
        new NovelApi().uploadFcmToken(this, token, new NovelApi.FcmTokenCallback(){

            @Override
            public void onTokenUploaded() {

            }

            @Override
            public void onError(int code, String desc) {

            }

        });
    }

    /**
     * Returns without showing anything unless ActivityTracker reports the app in the foreground.
     * The link travels to LogoActivity as the "link" extra, the key under which it reads a push
     * message's link.
     */
    public final void showNotification(String title, String body, String url){
        if(!ActivityTracker.isAppForeground()){
            return;
        }
        notificationId++;
        Intent notificationIntent = new Intent(this, LogoActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.putExtra("link", url);
        // The counter doubles as the request code, so each notification gets its own PendingIntent
        // with its own link extra rather than reusing an earlier one. From API 31 a PendingIntent
        // must state its mutability, which is why FLAG_IMMUTABLE is used there; older versions use
        // FLAG_UPDATE_CURRENT.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, notificationIntent, Build.VERSION.SDK_INT < 31 ? PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_IMMUTABLE);

        NotificationHelper notification = new NotificationHelper(this);
        notification.ongoing = false;
        notification.contentIntent = pendingIntent;
        // An empty or null title falls back to the app name from LanguageHelper, both for the
        // ticker and for the shown title.
        notification.ticker = TextUtils.isEmpty(title) ? getString(LanguageHelper.getInstance().getAppNameResId()) : title;
        notification.priority = 3;
        notification.notify2(notificationId, TextUtils.isEmpty(title) ? getString(LanguageHelper.getInstance().getAppNameResId()) : title, body, R.mipmap.ic_launcher);
    }

    public final void handleNewToken(String s){
        AppLogger.logDebug("FirebaseMessageTokenNewService---", s);
        if (AppConfig.getInstance().isPushEnabled()) {
            uploadToken(s);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Messages carrying this data key are consumed without any notification.
        if(remoteMessage.getData().containsKey("af-uinstall-tracking")){
            return;
        }
        String url = remoteMessage.getData().get("link");
        AppLogger.logDebug("--remoteMessage.getData()--", remoteMessage.getData().toString());
        // A missing notification payload, or one without a body, sends the message down the data
        // branch, which reads "title" and "body" from the data map. Either value may be null
        // there, and a null title then takes the app-name fallback.
        if(remoteMessage.getNotification() != null && remoteMessage.getNotification().getBody() != null){
            AppLogger.logDebug("--remoteMessage.getNotification().getTitle()--", remoteMessage.getNotification().getTitle());
            AppLogger.logDebug("--remoteMessage.getNotification().getBody()--", remoteMessage.getNotification().getBody());
            showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), url);
        }else{
            AppLogger.logDebug("--remoteMessage.getData()--", remoteMessage.getData().toString());
            showNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("body"), url);
        }
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        handleNewToken(s);
        AappsflyerManager.ins().updateServerUninstallToken(getApplicationContext(),s);
    }


}
