package com.drarorel.dossier.activity.mrlibrary;

import static com.drarorel.dossier.RecordJobs.idle;
import static com.drarorel.dossier.RecordJobs.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.views.TopBarView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The records library from the "me" tab: the cases of the first category, a search, a search without a match. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class,
        instrumentedPackages = {"com.umeng", "com.drarorel.dossier.application"})
public class MRLibraryJobsTest {

    @Test
    public void libraryListsTheCategoryAndSearchFindsCases() throws Exception {
        StandInApplication.server.<JsonObject>store("mr-library-categories").put("1", JsonParser.parseString(
                "{id:1,name:'Cardiology',parentId:0,childCategoryVoList:[{id:11,name:'Heart failure',parentId:1}]}").getAsJsonObject());
        StandInApplication.server.<JsonObject>store("mr-library-cases").put("501", JsonParser.parseString(
                "{ID:'501',medicalName:'Heart failure after infarction',authorUnit:'City Hospital',categoryId:11,createDate:1767225600000,summary:'dyspnea'}").getAsJsonObject());
        StandInApplication.server.<JsonObject>store("mr-library-cases").put("502", JsonParser.parseString(
                "{ID:'502',medicalName:'Atrial fibrillation',authorUnit:'City Hospital',categoryId:12,createDate:1767225600000,summary:'palpitations'}").getAsJsonObject());

        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.findViewById(R.id.tab_usercenter).performClick();
        idle();
        main.findViewById(R.id.usercenter_mr_library).performClick();
        MRLibraryActivity library = next(main, MRLibraryActivity.class).get();
        RecyclerView cases = library.findViewById(R.id.mr_library_recycle_view);
        for (int i = 0; i < 50 && (cases.getAdapter() == null || cases.getAdapter().getItemCount() == 0); i++) {
            idle();
        }
        assertEquals(1, cases.getAdapter().getItemCount());   // the first category's first child: case 501

        ((TopBarView) library.findViewById(R.id.mr_library_top_bar)).getRightImageView().performClick();
        MRLibSearchActivity search = next(library, MRLibSearchActivity.class).get();
        EditText box = search.findViewById(R.id.search_top_bar_editText);
        RecyclerView found = search.findViewById(R.id.mr_library_search_recycle_view);
        box.setText("palpitations");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        for (int i = 0; i < 50 && found.getAdapter().getItemCount() == 0; i++) {
            idle();
        }
        assertEquals(1, found.getAdapter().getItemCount());

        box.setText("measles");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        for (int i = 0; i < 20 && found.getAdapter().getItemCount() > 0; i++) {
            idle();
        }
        assertEquals(0, found.getAdapter().getItemCount());
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.message);   // the app's own toast view
        assertTrue(toast.getText().toString().contains("measles"));
    }
}
