package com.welveza.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.util.UserSystemUtil;

public class UserGuidanceHelper {
    public static final String START_FOLLOW_UP = "StartFollowup";
    public static final String SHOW_FOLLOWUP_TAB = "ShowFollowupTab";
    public static final String ADD_PATIENT_BY_SMS = "AddPatientBySMS";
    public static final String SAVE_FORM_TO_RECORD = "SaveFormToRecord";
    public static final String CHAT_PAGE = "ChatPage";


    /**
     * True until markAsDoneByUser has stored the key for the current user. A missing key counts as
     * not done.
     */
    public static boolean neverByUser(String key) {
        return !XSLApplicationLike.getInstance().getSharedPreferences(keyForUser(), Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void markAsDoneByUser(String key) {
        SharedPreferences.Editor editor = XSLApplicationLike.getInstance().getSharedPreferences(keyForUser(), Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, true);
        // apply updates the in-memory preferences at once and writes to disk asynchronously.
        editor.apply();
    }

    /**
     * One preferences file per user, for example "Section_42" for user 42.
     */
    private static String keyForUser() {
        return String.format("Section_%s",
                UserSystemUtil.getCurrentUserId());
    }
}
