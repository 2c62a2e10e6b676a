package com.drarorel.dossier.activity;

import static com.drarorel.dossier.RecordJobs.idle;
import static com.drarorel.dossier.RecordJobs.next;
import static com.drarorel.dossier.RecordJobs.saveRecord;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.dao.UserDataBaseUpdateTool;
import com.drarorel.dossier.model.SearchItem;
import com.welveza.medchart.detail.MedicalRecordDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Search from the records tab's search bar: by the patient's name, no match, empty query. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class,
        instrumentedPackages = {"com.umeng", "com.drarorel.dossier.application"})
public class SearchRecordActivityTest {

    @Before
    @After
    public void closeDaos() {
        UserDataBaseUpdateTool.changeUserDatabase();
    }

    @Test
    public void findsRecordByPatientNameOpensItAndShowsTheEmptyStates() throws Exception {
        String uid = saveRecord("Wang Fang");
        saveRecord("Zhao Lei");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        idle();
        main.findViewById(R.id.search_bar).performClick();
        SearchRecordActivity search = next(main, SearchRecordActivity.class).get();
        EditText box = search.findViewById(R.id.search_top_bar_editText);
        ListView list = search.findViewById(R.id.select_list);

        box.setText("Wang");
        for (int i = 0; i < 20 && list.getAdapter().getCount() == 0; i++) {   // the search waits a second (real time)
            idle();
        }
        assertEquals(3, list.getAdapter().getCount());   // the name group, the record, "create a record"
        SearchItem found = (SearchItem) list.getAdapter().getItem(1);
        assertEquals("Wang Fang", found.getMedicalRecord().getPatientName());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(MedicalRecordDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(uid, open.getStringExtra("uid"));

        box.setText("Nobody");
        for (int i = 0; i < 20 && search.findViewById(R.id.search_default).getVisibility() != View.VISIBLE; i++) {
            idle();
        }
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(((TextView) search.findViewById(R.id.search_default_tips)).getText().toString().contains("Nobody"));

        box.setText("");
        idle();
        assertEquals(View.VISIBLE, search.findViewById(R.id.default_view).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.search_default).getVisibility());
    }
}
