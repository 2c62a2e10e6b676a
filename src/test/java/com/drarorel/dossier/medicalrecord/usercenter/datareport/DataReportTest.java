package com.drarorel.dossier.medicalrecord.usercenter.datareport;

import static com.drarorel.dossier.RecordJobs.idle;
import static com.drarorel.dossier.RecordJobs.next;
import static com.drarorel.dossier.RecordJobs.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.util.UserSystemUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The doctor's record report on the "me" tab (counts from the record service) and its report page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class,
        instrumentedPackages = {"com.umeng", "com.drarorel.dossier.application"})
public class DataReportTest {

    @Test
    public void meTabCountsTheRecordsAndOpensTheReportPage() throws Exception {
        signIn();
        StandInApplication.server.store("record-sync").clear();   // the stand-in lives as long as the sandbox
        StandInApplication.server.<JsonObject>store("record-sync").put("r-1", JsonParser.parseString(   // a record that came up before
                "{medicalRecord:{uid:'r-1',userId:'1001',status:'1',ver:'2'},timelines:[{uid:'t-1'},{uid:'t-2'}]}").getAsJsonObject());
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.findViewById(R.id.tab_usercenter).performClick();
        idle();
        idle();
        assertEquals("1", ((TextView) main.findViewById(R.id.new_record_num)).getText().toString());
        assertEquals("2", ((TextView) main.findViewById(R.id.visit_record_num)).getText().toString());

        main.findViewById(R.id.report_layout).performClick();
        DataReportActivity report = next(main, DataReportActivity.class).get();
        WebView page = findWebView(report.getWindow().getDecorView());
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith(StandInApplication.server.baseUrl("url.data_report")) && url.endsWith("/medchart/visual/cases"));
        assertEquals(UserSystemUtil.getUserToken(), shadowOf(page).getLastAdditionalHttpHeaders().get("sessionKey"));
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
