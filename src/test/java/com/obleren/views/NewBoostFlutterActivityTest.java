package com.obleren.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.obleren.cloudplugin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NewBoostFlutterActivityTest {

    @Test
    public void launchExtrasBecomeTheFlutterRouteAndParams() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewBoostFlutterActivity.class)
                .putExtra("url", "lesson")
                .putExtra("shareUid", "u7")
                .putExtra("isReward", "1");
        NewBoostFlutterActivity activity = Robolectric.buildActivity(NewBoostFlutterActivity.class, intent).setup().get();

        NewCloudAcadeFragment page = (NewCloudAcadeFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fl_content);
        assertEquals("lesson", page.getUrl());
        Map<String, Object> params = page.getUrlParams();
        assertEquals("u7", params.get("shareUid"));
        assertEquals("1", params.get("isReward"));
    }

    @Test
    public void pageIsStillShownAfterTheScreenIsRecreated() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewBoostFlutterActivity.class)
                .putExtra("url", "lesson");
        NewBoostFlutterActivity activity = Robolectric.buildActivity(NewBoostFlutterActivity.class, intent).setup()
                .recreate().get();

        NewCloudAcadeFragment page = (NewCloudAcadeFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fl_content);
        assertNotNull(page);
        assertEquals("lesson", page.getUrl());
    }
}
