/*
 * A Runnable that, when run, asks the held FeedbackFragment to load network data, passing an empty
 * string and the fragment's last message id.
 */
package com.drarorel.dossier.medicalrecord.activity.main;

import com.drarorel.dossier.util.StringUtils;

class FeedbackFragmentRunnable implements Runnable
{
    final FeedbackFragment fragment;
    
    FeedbackFragmentRunnable(FeedbackFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
        fragment.loadNetData(StringUtils.EMPTY_STRING, fragment.getLastMessageId());
    }
}
