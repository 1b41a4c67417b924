/*
 * Builds and posts notifications on the "audio_book_channel" channel, which the constructor
 * creates on API 26 and later. Callers set the public fields or the chaining setters, then call
 * notify2. notify2 converts title and body through LanguageHelper and uses the platform builder on
 * API 26 and up, or the compat builder below. It then ORs in notificationFlags and posts under the
 * given id. Both builders read the same fields, so settings carry over between notifications sent
 * from one helper.
 */
package app.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.annotation.RequiresApi;

import app.language.LanguageHelper;
import androidx.core.app.NotificationCompat;

/**
 * 新版Notification兼容辅助类
 */
public class NotificationHelper extends ContextWrapper {

    public boolean ongoing = false;                // 持续更新
    public RemoteViews contentView = null;         // 自定义布局
    public PendingIntent contentIntent = null;     // 点击打开的Intent
    public String ticker = "";                     // 只在notice bar里滚动显示
    public int priority = Notification.PRIORITY_DEFAULT; // 默认显示位置
    public boolean onlyAlertOnce = false;          // 只产生一次声音提醒
    public long when = 0;                          // 时间
    public Uri sound = null;                       // 默认声音
    public int defaults = 0;                       // 默认使用的特性
    public long[] vibrate = null;                  // 自定义震动
    public NotificationManager notificationManager;

    /**
     * Extra bits added to each notification's flags after building; null or empty adds none.
     */
    public int[] notificationFlags; // 默认的flags状态

    public NotificationHelper(Context context) {
        super(context);
        notificationFlags = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        }
    }

    public final void createChannel() {
        String channelId = "audio_book_channel";
        String channelName = "FabNovelNotification";
        // This id must match the one both builders use; otherwise notifications on API 26 and up
        // would name a channel that does not exist.
        NotificationChannel channel = new NotificationChannel(
                channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        channel.canBypassDnd();
        channel.enableLights(true);
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        channel.setLightColor(Color.RED);
        channel.canShowBadge();
        channel.enableVibration(false);
        channel.getAudioAttributes();
        channel.getGroup();
        channel.setBypassDnd(true);
        channel.setVibrationPattern(new long[]{100, 100, 200});
        channel.shouldShowLights();
        // The later enableLights(false) overrides the earlier true. With vibration disabled and
        // sound null, the channel is silent, requests do-not-disturb bypass and is hidden on the
        // lock screen.
        channel.enableLights(false);
        channel.setSound(null, null);
        try {
            getNotificationManager().createNotificationChannel(channel);
        } catch (Exception ignore) {
            // 忽略创建渠道时的异常
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public final Notification.Builder buildNotification(String title, String body, int smallIcon) {
        // Optional values are applied only when set: ticker when non-empty, when and defaults when
        // non-zero, and the others when non-null. Auto-cancel is always on.
        Notification.Builder builder = new Notification.Builder(getApplicationContext(), "audio_book_channel")
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(smallIcon)
                .setOngoing(ongoing)
                .setPriority(priority)
                .setOnlyAlertOnce(onlyAlertOnce)
                .setAutoCancel(true);
        if (contentView != null) {
            builder.setContent(contentView);
        }
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }
        if (ticker != null && ticker.length() > 0) {
            builder.setTicker(ticker);
        }
        if (when != 0) {
            builder.setWhen(when);
        }
        if (sound != null) {
            builder.setSound(sound);
        }
        if (defaults != 0) {
            builder.setDefaults(defaults);
        }
        if (vibrate != null) {
            builder.setVibrate(vibrate);
        }
        return builder;
    }

    /**
     * Fetched on first use and cached. createChannel also calls this from the constructor.
     */
    public NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }


    public final NotificationCompat.Builder buildCompatBuilder(final String title, final String body, final int resId) {
        final NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(getApplicationContext(), "audio_book_channel");
        } else {
            // The constructor without a channel is used only below API 26, where channels don't
            // exist.
            builder = new NotificationCompat.Builder(getApplicationContext());
        }
        // The later setPriority call with the priority field replaces this 3.
        builder.setPriority(3);
        builder.setContentTitle(title);
        builder.setContentText(body);
        builder.setSmallIcon(resId);
        builder.setPriority(priority);
        builder.setOnlyAlertOnce(onlyAlertOnce);
        builder.setOngoing(ongoing);
        if (contentView != null) {
            builder.setContent(contentView);
        }
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }
        if (ticker != null && ticker.length() > 0) {
            builder.setTicker(ticker);
        }
        if (when != 0) {
            builder.setWhen(when);
        }
        // Unlike buildNotification, this path does not apply the vibrate field.
        if (sound != null) {
            builder.setSound(sound);
        }
        if (defaults != 0) {
            builder.setDefaults(defaults);
        }
        builder.setAutoCancel(true);
        return builder;
    }

    /**
     * 建立 Notification
     *
     * @param nid  构建的 nid
     * @param atxt 标题
     * @param btxt 内容
     * @param sid  图标资源ID
     */
    public void notify2(int nid, String atxt, String btxt, int sid) {
        // Title and body are converted through LanguageHelper before either builder sees them.
        String title = LanguageHelper.getInstance().convertText(atxt);
        String body = LanguageHelper.getInstance().convertText(btxt);
        Notification notification;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            notification = buildNotification(title, body, sid).build();
        } else {
            notification = buildCompatBuilder(title, body, sid).build();
        }
        if (notificationFlags != null && notificationFlags.length > 0) {
            // For example, listing FLAG_ONGOING_EVENT and FLAG_NO_CLEAR sets both bits on top of
            // whatever the builder set.
            for (int flag : notificationFlags) {
                notification.flags |= flag;
            }
        }
        // Posting again with an id that is already shown replaces that notification.
        getNotificationManager().notify(nid, notification);
    }

    /**
     * The setters return this, so calls can be chained before notify2.
     */
    public NotificationHelper setContentIntent(final PendingIntent contentIntent) {
        this.contentIntent = contentIntent;
        return this;
    }

    public NotificationHelper setOngoing2(final boolean ongoing) {
        this.ongoing = ongoing;
        return this;
    }

    public NotificationHelper setPriority2(final int priority) {
        this.priority = priority;
        return this;
    }

    public NotificationHelper setTicker(final String ticker) {
        this.ticker = ticker;
        return this;
    }

}
