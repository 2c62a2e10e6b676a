package com.drarorel.dossier.activity;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.TextView;
import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.share.ShareTxtActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
  @Test public void followUpSchematicBackClosesTheScreen() {
    FollowUpSchematicActivity a = Robolectric.buildActivity(FollowUpSchematicActivity.class).setup().get();
    assertTrue(a.findViewById(R.id.newcases_back_img).performClick());
    assertTrue(a.isFinishing());
  }

  @Test public void sharedTextShowsContentTypeAndTagFromTheIntent() {
    Intent i = new Intent(RuntimeEnvironment.getApplication(), ShareTxtActivity.class)
        .putExtra("itemcontent", "blood pressure 120/80").putExtra("itemtype", "txt").putExtra("itemtag", "vitals");
    ShareTxtActivity a = Robolectric.buildActivity(ShareTxtActivity.class, i).setup().get();
    assertEquals("blood pressure 120/80", ((TextView) a.findViewById(R.id.filedescription)).getText().toString());
    assertEquals("txt", ((TextView) a.findViewById(R.id.attachtype)).getText().toString());
    assertEquals("vitals", ((TextView) a.findViewById(R.id.attachtag)).getText().toString());
    a.findViewById(R.id.newcases_back_img).performClick();
    assertTrue(a.isFinishing());
  }
}
