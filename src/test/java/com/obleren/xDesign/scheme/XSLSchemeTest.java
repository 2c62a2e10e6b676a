package com.obleren.xDesign.scheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.obleren.xDesign.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class XSLSchemeTest {

    @Test
    public void appSchemeReachesTheUiHostOtherUrlsOpenAView() {
        Activity app = Robolectric.setupActivity(Activity.class);
        XSLScheme.addScheme(new UISchemeAction());

        // this package is the "medchart" app, so its own scheme is dispatched internally
        XSLScheme.go(app, "xsl-medchart://ui/showToast?type=success&desc=Saved");
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.textview);
        assertEquals("Saved", text.getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());

        XSLScheme.go(app, "https://example.org/page");
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/page", view.getDataString());
    }
}
