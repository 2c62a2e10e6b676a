/*
 * Supplies one shared OnProgressChangedListener whose progress callbacks do nothing, for callers
 * that need a listener but show no progress.
 */
package com.drarorel.dossier.medicalrecord.activity.main;

/**
 * 空实现的OnProgressChangedListener
 *
 */
public class DoNothingOnProgressChangedListener implements OnProgressChangedListener
{

    /**
     * Created eagerly, and with the constructor private this is the only instance, handed out by
     * instance().
     */
    private static DoNothingOnProgressChangedListener instance = new DoNothingOnProgressChangedListener();

    private DoNothingOnProgressChangedListener()
    {
    };

    @Override
    public void startWithInitialProgress(int initialProgress)
    {
        // do nothing
    }

    @Override
    public void updateProgress(int showProgress)
    {
        // do nothing
    }

    public static DoNothingOnProgressChangedListener instance()
    {
        return instance;
    }

}
