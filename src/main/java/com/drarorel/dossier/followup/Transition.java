package com.drarorel.dossier.followup;

import android.content.Context;

/**
 * The screen a follow-up request is made from, handed to FollowupHttpOperation with the request.
 */
public class Transition {
    private final Context context;

    public Transition(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
