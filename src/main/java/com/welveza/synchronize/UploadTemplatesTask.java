package com.welveza.synchronize;

import android.util.Log;

import com.drarorel.dossier.dao.UserTemplateFieldsDao;
import com.drarorel.dossier.followup.domain.BaseJsonResult;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.json.JsonUtil;
import com.drarorel.dossier.model.UserTemplateField;
import com.drarorel.dossier.util.UserSystemUtil;

import java.util.ArrayList;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Uploads all of the current user's template fields (the server keeps the whole list), in the
 * background, before the records that use them.
 */
public class UploadTemplatesTask {

    private static final String TAG = "UploadService";

    public void execute() {
        Observable.<Boolean>create(subscriber -> {
            boolean result = false;
            try {
                ArrayList<UserTemplateField> fields = UserTemplateFieldsDao.getInstance()
                        .getAllUserTemplateFields(Integer.parseInt(UserSystemUtil.getCurrentUserId()));
                String json = HttpServese.uploadUserTemplateField(JsonUtil.getJsonTemplateField(fields));
                result = json != null && BaseJsonResult.isSuccessful(json);
            } catch (Exception e) {
                Log.d(TAG, Log.getStackTraceString(e));
            }
            subscriber.onNext(result);
            subscriber.onCompleted();
        }).subscribeOn(Schedulers.io())
                .subscribe(result -> Log.d(TAG, "template fields uploaded: " + result),
                        error -> Log.d(TAG, Log.getStackTraceString(error)));
    }
}
