package com.welveza.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.activity.AccessControlActivity;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.discover.MyPeerActivity;
import com.drarorel.dossier.medicalrecord.activity.ExtraWorkInitHelper;
import com.drarorel.usercenter.models.user.Profile;
import com.drarorel.usercenter.utils.NewUserInfoSharedPreference;
import com.obleren.xDesign.scheme.XSLScheme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The deep-link entry: a link of the app's scheme, as the system hands it to the manifest's
 * intent filter, opens the screen that its route names; without a login the user goes to access control.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class,
        instrumentedPackages = {"com.umeng", "com.drarorel.dossier.application"})
public class XSLMedchartSchemeActivityTest {

    @Test
    public void manifestRoutesTheAppsSchemesHere() {
        for (String link : new String[] {"xsl-medchart://me/peer", "xsl-app://me/peer"}) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
            List<android.content.pm.ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(view, 0);
            assertEquals(1, found.size());
            assertEquals(XSLMedchartSchemeActivity.class.getName(), found.get(0).activityInfo.name);
        }
    }

    @Test
    public void signedInLinkOpensTheScreenOfItsRouteAndCloses() throws Exception {
        signIn();
        // the app was not running: no start has registered the scheme actions yet
        Field actions = XSLScheme.class.getDeclaredField("schemeMap");
        actions.setAccessible(true);
        ((Map<?, ?>) actions.get(null)).clear();
        Field started = ExtraWorkInitHelper.class.getDeclaredField("isInit");
        started.setAccessible(true);
        started.set(null, false);

        XSLMedchartSchemeActivity entry = open("xsl-medchart://me/peer");
        assertEquals(MyPeerActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        assertFalse(entry.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(entry.isFinishing());
    }

    @Test
    public void messageCentreLinkGoesThroughTheMainTabs() {
        signIn();
        String link = "xsl-app://me/peer?from=xmc&messageTagId=3&messageId=x";
        Intent main = shadowOf(open(link)).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(link, main.getStringExtra("pushMsg"));
    }

    @Test
    public void badgeLinkWithoutACountIsIgnoredAndTheEntryCloses() {
        signIn();
        XSLMedchartSchemeActivity entry = open("xsl-medchart://push/badge");
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(entry.isFinishing());
    }

    @Test
    public void signedOutLinkIsDroppedForAccessControl() {
        XSLMedchartSchemeActivity entry = open("xsl-medchart://me/peer");
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(AccessControlActivity.class.getName(), next.getComponent().getClassName());
        assertNull(shadowOf(entry).getNextStartedActivity());
        assertTrue(entry.isFinishing());
    }

    private static XSLMedchartSchemeActivity open(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        return Robolectric.buildActivity(XSLMedchartSchemeActivity.class, intent).setup().get();
    }

    private static void signIn() {
        Profile profile = new Profile("Li Lei");
        profile.setUserId(1001);
        NewUserInfoSharedPreference.saveProfile(RuntimeEnvironment.getApplication(), profile);
        NewUserInfoSharedPreference.saveUserToken(RuntimeEnvironment.getApplication(), "scheme-token");
    }
}
