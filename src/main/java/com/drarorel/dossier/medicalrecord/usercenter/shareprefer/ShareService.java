package com.drarorel.dossier.medicalrecord.usercenter.shareprefer;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarorel.dossier.xinshulinutil.WelvezaError;

/**
 * Base class for services backed by SharedPreferences.
 */
public abstract class ShareService {


    /**
     * Check that Context is valid
     */
    protected void CheckContext(Context mContext) {
        // A null context is rejected with WelvezaError, so the constructor fails instead of
        // producing an unusable service.
        if (mContext == null) {
            throw new WelvezaError();
        }

    }

    /**
     * Check that SharedPreferences is valid
     */
    protected void CheckSharePreferrence(SharedPreferences sharedPreferences) {
        // Every accessor calls this first, so a missing preferences object fails with
        // WelvezaError.
        if (sharedPreferences == null) {
            throw new WelvezaError();
        }
    }
}
