package com.drarorel.dossier.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The login kept in the old preferences file: the password is not kept in the clear, and still reads back. */
@RunWith(RobolectricTestRunner.class)
public class CasesSharedPreferencesTest {
    @Test
    public void passwordIsKeptEncryptedAndReadsBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CasesSharedPreferences.storeUser(activity, "7", "secret-pw", "doctor", "uid-7");
        String kept = activity.getSharedPreferences(CasesSharedPreferences.FILENAME, Context.MODE_PRIVATE).getString("userPassword", "");
        assertFalse(kept, kept.contains("secret-pw"));
        assertEquals("secret-pw", CasesSharedPreferences.getUsePassword(activity));

        // one kept in the clear before still reads as it was kept
        activity.getSharedPreferences(CasesSharedPreferences.FILENAME, Context.MODE_PRIVATE).edit().putString("userPassword", "old-pw").commit();
        assertEquals("old-pw", CasesSharedPreferences.getUsePassword(activity));
    }
}
