package com.welveza.diagnosis_network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obleren.base.utils.PropertyUtils;

import java.io.InputStream;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DiagnosisConnectionActivityTest {
    private StandInServer server;

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    @Test
    public void checksTheTestHostThenTheGivenServersAndCopiesTheReport() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = StandInServer.start();
        Properties props = new Properties();
        try (InputStream in = app.getResources().openRawResource(com.drarorel.dossier.R.raw.app)) {
            props.load(in);
        }
        PropertyUtils.initProperties(server.settings(props));
        String missing = server.baseUrl("url.gateway") + "nothing-here";
        Intent intent = new Intent(app, DiagnosisConnectionActivity.class)
                .putExtra(DiagnosisConnectionActivity.SERVER_URLS, new String[]{missing});
        DiagnosisConnectionActivity activity =
                Robolectric.buildActivity(DiagnosisConnectionActivity.class, intent).setup().get();

        TextView copy = activity.findViewById(R.id.back_title_right_text);
        for (int i = 0; i < 100 && copy.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String report = ((TextView) activity.findViewById(R.id.error_msg)).getText().toString();
        assertTrue(report, report.contains(server.baseUrl("url.diagnosis_test") + ":200"));
        assertTrue(report, report.contains(missing + ":404"));

        copy.performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(report, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
