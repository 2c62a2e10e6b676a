package com.drarorel.dossier;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Before each test's application is made (Robolectric finds this through META-INF/services): the
 * statics of the sandbox that keep an earlier test's app, or wait for a looper message that the end of
 * that test dropped, start over, so no test depends on the ones that ran before it.
 */
public class SandboxStatics implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        try {
            // the user centre's header interceptor, the services built on it, the push client and the
            // MQTT handler keep the first app that asked (its data folder, its user's token);
            // LocalBroadcastManager keeps it and the receivers of every earlier test's screens; a bus
            // whose main-thread post a test's end dropped waits for it, and every later event with it
            for (String[] held : new String[][] {
                    {"com.drarorel.usercenter.network.AppendUserCenterHeadersInterceptor", "instance"},
                    {"com.obleren.mqtt.manager.XSLMQTTUtils", "mHandler"},
                    {"com.drarorel.usercenter.network.UserCenterHttpClient", "userAccountServiceInstance"},
                    {"com.drarorel.usercenter.network.UserCenterHttpClient", "creditsServices"},
                    {"com.drarorel.usercenter.network.UserCenterHttpClient", "userDataService"},
                    {"com.welveza.push.network.XSLPushHttpClient", "pushService"},
                    // the old user store's readers (the old screens') keep the context of the first that asked
                    {"com.TeldeRex.Util.UserInfoShareprefrence", "uiu"},
                    {"com.TeldeRex.Util.UserInfoSharedPreference", "uiu"},
                    // the service clients built on an earlier test's settings (its own stand-in's address)
                    {"com.drarorel.dossier.http.MedChartHttpClient", "httpService"},
                    {"com.drarorel.dossier.http.MedChartHttpClient", "uasService"},
                    {"com.obleren.commonservice.network.CommonHttpClient", "mMediaCenterService"},
                    {"com.pribelio.notification.service.NotificationHttpClient", "notificationService"},
                    {"com.welveza.ad.network.AdServiceHttpClient", "adSystemService"},
                    {"com.welveza.bff.network.BFFHttpClient", "mBFFLiveService"},
                    {"com.welveza.bff.network.BFFHttpClient", "mBFFConfigService"},
                    {"com.welveza.bff.network.BFFHttpClient", "mBffProjectService"},
                    {"com.welveza.bff.network.BFFHttpClient", "mBffFollowupService"},
                    {"com.welveza.bff.network.BFFHttpClient", "mBffXDocService"},
                    {"com.welveza.bff.network.BFFHttpClient", "mBffUserService"},
                    {"androidx.localbroadcastmanager.content.LocalBroadcastManager", "mInstance"},
                    {"de.greenrobot.event.EventBus", "defaultInstance"},
                    // the shared loading dialogs and the upgrade dialog of an earlier test's screen
                    {"com.welveza.xslimagelib.util.ProgressDialogWrapper", "progressDialog"},
                    {"com.obleren.xDesign.customview.ProgressDialogWrapper", "progressDialog"},
                    {"com.obleren.base.views.ProgressDialogWrapper", "progressDialog"},
                    {"com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper", "progressDialog"},
                    {"com.drarorel.usercenter.views.ProgressDialogWrapper", "progressDialog"},
                    {"com.welveza.utils.UpgradeUtils", "upgradeDialog"}}) {
                field(held[0], held[1]).set(null, null);
            }
            // the app's own buses keep every earlier test's screens subscribed: each gets a new subject
            for (String[] bus : new String[][] {
                    {"com.welveza.medchart.index.MedicalRecordsEventBus$SingletonHolder", "instance"},
                    {"com.welveza.followup.conversationlist.events.PatientsEventBus$SingletonHolder", "instance"},
                    {"com.pribelio.notification.eventBus.NotificationEventBus", "instance"},
                    {"com.obleren.mqtt.eventBus.MqttEventBus", "instance"}}) {
                Object instance = field(bus[0], bus[1]).get(null);
                Field subject = instance.getClass().getDeclaredField("bus");
                subject.setAccessible(true);
                subject.set(instance, rx.subjects.PublishSubject.create());
            }
            // ButterKnife lets a bound view's next tap through only once the main looper has run after
            // the last one (its class needs the main looper, which the sandbox's first test has yet to make)
            if (android.os.Looper.getMainLooper() != null) {
                field("butterknife.internal.DebouncingOnClickListener", "enabled").set(null, true);
            }
            // FileProvider keeps the roots of the first test's data folders
            ((Map<?, ?>) field("androidx.core.content.FileProvider", "sCache").get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(String type, String name) throws ReflectiveOperationException {
        Field f = Class.forName(type).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
