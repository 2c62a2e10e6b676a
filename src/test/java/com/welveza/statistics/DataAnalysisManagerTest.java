package com.welveza.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.welveza.statistics.models.SensorDataConfig;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataAnalysisManagerTest {

    @Test
    public void initConfigStartsTheSdkInTheConfiguredModeAndEventsReachIt() throws Exception {
        SensorDataConfig config = new SensorDataConfig();
        config.setDebugMode(SensorDataConfig.DEBUG_AND_TRACK);
        DataAnalysisManager.getInstance().initConfig(RuntimeEnvironment.getApplication(), config);

        SensorsDataAPI api = SensorsDataAPI.sharedInstance(RuntimeEnvironment.getApplication());
        assertEquals(SensorsDataAPI.DebugMode.DEBUG_AND_TRACK, api.getDebugMode());
        final BlockingQueue<String> seen = new LinkedBlockingQueue<>();
        api.setTrackEventCallBack((name, properties) -> {
            seen.add(name + " " + properties.optString("object_id"));
            return false;
        });
        DataAnalysisManager.getInstance().trackClickObjectId("record_add");
        String event = seen.poll(10, TimeUnit.SECONDS);
        assertEquals("click record_add", event);
    }
}
