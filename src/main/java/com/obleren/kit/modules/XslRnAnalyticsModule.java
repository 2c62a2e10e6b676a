/*
 * Lets JS record analytics events through two native trackers: click events go to
 * DataAnalysisManager and other events go to the Sensors Data SDK. Both methods first parse the
 * payload string as JSON.
 */
package com.obleren.kit.modules;

import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.welveza.statistics.DataAnalysisManager;

import org.json.JSONObject;

public class XslRnAnalyticsModule extends ReactContextBaseJavaModule {

    final String SENSORS_DATA_SHARE_CONFIG = "http://sd.example:8007/api/vtrack/config?project=QA";
    final String SENSORS_DATA_SHARE = "http://sd.example:8006/sa?project=QA";

    public XslRnAnalyticsModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "XSLRNAnalyticsPlugin";
    }
    public void init(Context context) {
    }

    @ReactMethod
    public void trackClick(String event, String dataStr) {
        JSONObject data = null;
        try {
            data = new JSONObject(dataStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The event is always recorded under the name click, whatever the event argument holds.
        DataAnalysisManager.getInstance().track("click", data);
    }

    @ReactMethod
    public void trackEvent(String event, String dataStr) {
        JSONObject data = null;
        try {
            data = new JSONObject(dataStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SensorsDataAPI sensorsApi = SensorsDataAPI.sharedInstance(getReactApplicationContext());
        // When no shared Sensors instance is returned, init is called instead and this event is
        // not tracked.
        if(null ==  sensorsApi){
            init(this.getReactApplicationContext());
        }else{
            sensorsApi.track(event, data);
        }
    }
}
