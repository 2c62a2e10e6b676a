/*
 * Registers the app's scheme actions with XSLScheme and forwards a URI to the main tab screen.
 */
package com.welveza.route;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.drarorel.dossier.activity.MainTabActivity;
import com.welveza.route.schemeAction.CloudAcadeSchemeAction;
import com.welveza.route.schemeAction.MeSchemeAction;
import com.welveza.route.schemeAction.PatientSchemeAction;
import com.welveza.route.schemeAction.PushSchemeAction;
import com.welveza.route.schemeAction.RevenueSchemeAction;
import com.welveza.route.schemeAction.UserSchemeAction;
import com.welveza.route.schemeAction.WebviewSchemeAction;
import com.obleren.xDesign.scheme.UISchemeAction;
import com.obleren.xDesign.scheme.XSLScheme;

public class SchemeUtils {

    private SchemeUtils() {
    }

    /**
     * Adds one instance of each scheme action to XSLScheme; XSLMedchartSchemeActivity hands
     * incoming URIs to XSLScheme.dispatch.
     */
    public static void init() {
        XSLScheme.addScheme(new UISchemeAction());
        XSLScheme.addScheme(new PatientSchemeAction());
        XSLScheme.addScheme(new PushSchemeAction());
        XSLScheme.addScheme(new UserSchemeAction());
        XSLScheme.addScheme(new WebviewSchemeAction());
        XSLScheme.addScheme(new RevenueSchemeAction());
        XSLScheme.addScheme(new MeSchemeAction());
        XSLScheme.addScheme(new CloudAcadeSchemeAction());
    }

    public static void dispatchToMainTab(Context context, Uri uri) {
        Intent intentSwitchMain = new Intent(context, MainTabActivity.class);
        // SINGLE_TOP reuses a MainTabActivity already on top instead of stacking a new one, and
        // NEW_TASK lets a non-activity context start it.
        intentSwitchMain.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intentSwitchMain.putExtra("isJump", false);
        // The whole URI string travels as pushMsg, with isJump false, for MainTabActivity to read.
        intentSwitchMain.putExtra("pushMsg", uri.toString());
        context.startActivity(intentSwitchMain);
    }
}
