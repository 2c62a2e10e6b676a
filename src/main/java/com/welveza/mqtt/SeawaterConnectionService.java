/*
 * Android service that holds the MQTT connection through MQTTManager while a user is logged in.
 * Static start launches it, as a foreground service on Android O and later. onCreate posts the
 * foreground notification, then connects and subscribes to the per-user notification topic, or
 * stops itself when no user is logged in. onStartCommand subscribes again only when the intent
 * carries the "subscribe" extra, and onDestroy disconnects, so stop also ends the MQTT session.
 * init must run before the service connects.
 */
package com.welveza.mqtt;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.usercenter.UserSystem;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.obleren.R;
import com.obleren.base.utils.PackageUtil;
import com.obleren.mqtt.MQTTManager;
import com.obleren.mqtt.MqttLog;

/**
 * Service of MQTT connection 与服务端建立MQTT连接的service
 */

public class SeawaterConnectionService extends Service {

  public static final String TAG = "MQTTConnectionService";

  /**
   * Name of a boolean extra read in onStartCommand; only a true value triggers a new subscribe.
   */
  private static final String INTENT_SUBSCRIBE = "subscribe";

  /**
   * Set on each subscribeNotification call to "/message/<app name>/default/<user id>/android".
   */
  private String notificationTopicName;

  /**
   * 初始化MQTT客户端对象
   */
  public static void init() {
    MqttLog.setIsLog(true);
    MQTTManager.init(XSLApplicationLike.getInstance());
  }

  /**
   * 开启MQTT的长链接service (高版本以前台服务方式启动)
   */
  public static void start() {
    // Checking login first avoids starting a service that onCreate would stop at once.
    if (!UserSystem.hasUserLogin(XSLApplicationLike.getInstance())) {
      return;
    }
    Intent intent = new Intent(XSLApplicationLike.getInstance(), SeawaterConnectionService.class);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      XSLApplicationLike.getInstance().startForegroundService(intent);
    } else {
      XSLApplicationLike.getInstance().startService(intent);
    }
  }

  public static void stop() {
    Intent intent = new Intent(XSLApplicationLike.getInstance(), SeawaterConnectionService.class);
    XSLApplicationLike.getInstance().stopService(intent);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    Log.e(TAG, "onCreate");
    // A service started with startForegroundService must call startForeground soon after it
    // starts, and getNotification does that here before any MQTT work.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      getNotification();
    }
    // The topic needs a user id, so without a logged-in user the service stops itself.
    if (UserSystem.hasUserLogin(getApplicationContext())) {
      connect();
      subscribe();
    } else {
      stopSelf();
    }
  }

  private void getNotification(){
    Intent startActivity = new Intent(this, MainTabActivity.class);
    PushAutoTrackHelper.hookIntentGetActivity(SeawaterConnectionService.this, 0, startActivity, 0);
    // Tapping the notification opens MainTabActivity; the tracking helper hooks around this call
    // receive the same arguments.
    PendingIntent pendingIntent = PendingIntent.getActivity(SeawaterConnectionService.this, 0, startActivity, 0);
    
    PushAutoTrackHelper.hookPendingIntentGetActivity(pendingIntent, SeawaterConnectionService.this, 0, startActivity, 0);
    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    NotificationCompat.Builder builder;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // This channel id must equal the one passed to the builder below, or the notification is not
      // tied to this channel.
      NotificationChannel mChannel = new NotificationChannel("com.drarorel.dossier", "seawater",
                                                                    NotificationManager.IMPORTANCE_HIGH);
      mChannel.enableLights(true);
      mChannel.setShowBadge(false);
      mChannel.enableVibration(false);
      mChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
      notificationManager.createNotificationChannel(mChannel);
      builder = new NotificationCompat.Builder(this, "com.drarorel.dossier");
    } else {
      builder = new NotificationCompat.Builder(this);
    }
    builder.setContentTitle("标题")
           .setContentText("内容")
           .setWhen(System.currentTimeMillis() - 1000000L)
           .setSmallIcon(yimi.io.rn_resource.R.drawable.images_icon_add_camera)
           .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
           .setContentIntent(pendingIntent)
           .setOngoing(false)
           .build();

    // Id 1 identifies the foreground notification; startForeground does not accept an id of 0.
    startForeground(1, builder.build());
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    PushAutoTrackHelper.onServiceStartCommand(this, intent, flags, startId);
    Log.e(TAG, "onStartCommand");
    // The intent can be null when the system restarts the service.
    if (intent != null) {
      // Plain calls to start never set this extra, so those starts rely on the subscribe done in
      // onCreate.
      boolean subscribe = intent.getBooleanExtra(INTENT_SUBSCRIBE, false);
      if (subscribe) {
        subscribe();
      }
    }
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public void onDestroy() {
    Log.e(TAG, "onDestroy");
    // Disconnecting here ties the MQTT session to the service's lifetime.
    disConnect();
    super.onDestroy();
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  public void connect() {
    MQTTManager.connect(XSLApplicationLike.getInstance());
  }

  public void disConnect() {
    MQTTManager.disconnect();
  }

  /**
   * 向服务器订阅主题
   */
  public void subscribe() {
    subscribeNotification();
  }

  public void subscribeNotification() {
    // handle of notification
    notificationTopicName = "/message/" + PackageUtil.getAppName(this) + "/default/"
        + UserSystem.getUserId(this) + "/android";
    MQTTManager.subscribe(notificationTopicName, new NotificationArrived(getApplicationContext()));
  }
}
