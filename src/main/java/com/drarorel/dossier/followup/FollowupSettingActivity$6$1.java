package com.drarorel.dossier.followup;

import com.drarorel.dossier.followup.domain.Patient;
import com.google.gson.reflect.TypeToken;

/**
 * Gson type token for Patient that keeps a reference to its enclosing task.
 */
class FollowupSettingActivity$6$1 extends TypeToken<Patient> {

    final FollowupSettingActivity$6 outerTask;

    FollowupSettingActivity$6$1(FollowupSettingActivity$6 outerTask) {
        super();
        this.outerTask = outerTask;
    }
}
