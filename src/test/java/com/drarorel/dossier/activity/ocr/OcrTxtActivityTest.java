package com.drarorel.dossier.activity.ocr;

import static com.drarorel.dossier.RecordJobs.attachToNewNote;
import static com.drarorel.dossier.RecordJobs.find;
import static com.drarorel.dossier.RecordJobs.idle;
import static com.drarorel.dossier.RecordJobs.inNotes;
import static com.drarorel.dossier.RecordJobs.next;
import static com.drarorel.dossier.RecordJobs.recordPage;
import static com.drarorel.dossier.RecordJobs.saveRecord;
import static com.drarorel.dossier.RecordJobs.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.drarorel.dossier.R;
import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.drarorel.dossier.dao.UserDataBaseUpdateTool;
import com.drarorel.dossier.medicalrecord.activity.main.SlidingViewPagerActivity;
import com.drarorel.dossier.model.MedicalRecord_Affix;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.views.TopBarView;
import com.welveza.medchart.detail.MedicalRecordDetailActivity;
import com.welveza.medchart.patientinfo.OcrInroductionActivity;
import com.welveza.medchart.patientinfo.PatientInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Text recognition: a note's picture opened from the record page, its recognised text shown and corrected; the explanation from the patient's page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class,
        instrumentedPackages = {"com.umeng", "com.drarorel.dossier.application"})
public class OcrTxtActivityTest {

    @Before
    @After
    public void closeDaos() {
        UserDataBaseUpdateTool.changeUserDatabase();
    }

    @Test
    public void pictureViewerOpensTheRecognisedTextWhichIsCorrected() throws Exception {
        signIn();
        String uid = saveRecord("Lu Yao");
        File picture = new File(IOUtils.getExternalDirForRecord(), "lab.png");   // where the record's pictures are kept
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MedicalRecord_Affix affix = new MedicalRecord_Affix();   // a picture whose text was recognised
        affix.setFiletype("image");
        affix.setFilepath(picture.getAbsolutePath());
        affix.setFilesize(String.valueOf(picture.length()));
        affix.setFiledescription("WBC 12.1");
        affix.setOcrType(1);
        affix.setOcrstatus("2");   // recognised
        attachToNewNote(uid, affix);

        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        MedicalRecordDetailActivity page = recordPage(main, uid);
        RecyclerView pictures = (RecyclerView) inNotes(page, R.id.media_list);
        RecyclerView.ViewHolder holder = pictures.getAdapter().createViewHolder(pictures, pictures.getAdapter().getItemViewType(0));
        pictures.getAdapter().bindViewHolder(holder, 0);
        View clickable = clickable(holder.itemView);
        clickable.performClick();
        for (int i = 0; i < 10 && org.robolectric.Shadows.shadowOf(page).peekNextStartedActivity() == null; i++) {   // the picture is checked off the main thread
            idle();
        }
        SlidingViewPagerActivity viewer = next(page, SlidingViewPagerActivity.class).get();
        viewer.findViewById(R.id.ocrstatus_img).performClick();
        OcrTxtActivity text = next(viewer, OcrTxtActivity.class).get();
        EditText edit = (EditText) find(text.getWindow().getDecorView(), EditText.class);
        assertEquals("WBC 12.1", edit.getText().toString());
        edit.performClick();   // the doctor taps into the text
        edit.setText("WBC 12.4");
        text.findViewById(R.id.baseinfo_back_img).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();   // keep the change
        assertTrue(text.isFinishing());
        assertEquals("WBC 12.4", MedicalRecord_AffixDao.getInstance().findMedicalRecord_Affix("affix-1").getFiledescription());
    }

    @Test
    public void theBackKeyAsksBeforeACorrectionIsLost() throws Exception {
        signIn();
        String uid = saveRecord("Lu Yao");
        MedicalRecord_Affix affix = new MedicalRecord_Affix();   // a picture whose text was recognised
        affix.setFiletype("image");
        affix.setFilepath(new File(IOUtils.getExternalDirForRecord(), "lab.png").getAbsolutePath());
        affix.setFilesize("0");
        affix.setFiledescription("WBC 12.1");
        affix.setOcrType(1);
        affix.setOcrstatus("2");
        attachToNewNote(uid, affix);
        OcrTxtActivity text = Robolectric.buildActivity(OcrTxtActivity.class,
                new android.content.Intent().putExtra("uid", "affix-1")).setup().get();
        EditText edit = (EditText) find(text.getWindow().getDecorView(), EditText.class);
        edit.performClick();   // the doctor taps into the text
        edit.setText("WBC 12.4");
        text.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        text.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(!text.isFinishing());   // the save question waits for his answer
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("WBC 12.4", MedicalRecord_AffixDao.getInstance().findMedicalRecord_Affix("affix-1").getFiledescription());
    }

    @Test
    public void patientInfoExplainsTheRecognition() throws Exception {
        String uid = saveRecord("Lu Yao");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        MedicalRecordDetailActivity page = recordPage(main, uid);
        page.findViewById(R.id.patient_info_layout).performClick();
        PatientInfoActivity info = next(page, PatientInfoActivity.class).get();
        info.findViewById(R.id.ocr_hint).performClick();
        OcrInroductionActivity introduction = next(info, OcrInroductionActivity.class).get();
        assertEquals(introduction.getString(R.string.function_introduction),
                ((TopBarView) introduction.findViewById(R.id.top_bar)).getTitle().getText().toString());
        ((TopBarView) introduction.findViewById(R.id.top_bar)).getLeftLayout().performClick();
        assertTrue(introduction.isFinishing());
    }

    @Test
    public void pictureKeepsItsRecognitionFlagWhenReadBack() throws Exception {
        String uid = saveRecord("Lu Yao");
        MedicalRecord_Affix affix = new MedicalRecord_Affix();
        affix.setFiletype("image");
        affix.setFilepath(new File(IOUtils.getExternalDirForRecord(), "lab.png").getAbsolutePath());
        affix.setIsocr("0");   // taken with recognition off
        attachToNewNote(uid, affix);

        assertEquals("0", MedicalRecord_AffixDao.getInstance().findMedicalRecord_Affix("affix-1").getIsocr());
    }

    private static View clickable(View view) {
        if (view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
