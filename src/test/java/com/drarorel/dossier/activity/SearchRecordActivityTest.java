package com.drarorel.dossier.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.dao.UserDataBaseUpdateTool;
import com.welveza.medchart.detail.MedicalRecordDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

/** The records search, as the records list's search bar opens it (a plain intent). */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class,
        instrumentedPackages = {"com.umeng", "com.drarorel.dossier.application"})
public class SearchRecordActivityTest {

    /** The DAOs are singletons on the database of the Application that made them: each test has its own. */
    @Before
    @After
    public void closeDaos() {
        UserDataBaseUpdateTool.changeUserDatabase();
    }

    @Test
    public void queryWithoutRecordsShowsTheTipAndOffersANewRecordUnderThatName() throws Exception {
        SearchRecordActivity search = Robolectric.buildActivity(SearchRecordActivity.class).setup().get();
        View defaultView = search.findViewById(R.id.default_view);
        View noResult = search.findViewById(R.id.search_default);
        EditText query = search.findViewById(R.id.search_top_bar_editText);

        query.setText("Zhang San");
        for (int i = 0; i < 60 && noResult.getVisibility() != View.VISIBLE; i++) {   // the search waits 1 s for typing
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertEquals(View.VISIBLE, noResult.getVisibility());
        assertEquals(View.GONE, defaultView.getVisibility());
        assertEquals(search.getString(R.string.no_search_result, "Zhang San"),
                ((TextView) search.findViewById(R.id.search_default_tips)).getText().toString());

        search.findViewById(R.id.btm_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();   // ButterKnife's debounce lets the next tap through
        Intent create = shadowOf(search).getNextStartedActivity();
        assertEquals(MedicalRecordDetailActivity.class.getName(), create.getComponent().getClassName());
        assertEquals("Zhang San", create.getStringExtra("patientName"));

        query.setText("");
        assertEquals(View.VISIBLE, defaultView.getVisibility());
    }
}
