package com.drarorel.dossier.medicalrecord.activity.main;

/**
 * 进度条监听器
 *
 */
public interface OnProgressChangedListener
{
    /**
     * 以初始进度开始
     * @param initialProgress
     */
    void startWithInitialProgress(int initialProgress);

    /**
     * 修改进度
     * @param showProgress
     */
    void updateProgress(int showProgress);

    /** Shows the progress on the bar (the old records list's form); starts at 0. */
    default void startOn(android.widget.ProgressBar progressBar) {
        startWithInitialProgress(0);
    }
}
