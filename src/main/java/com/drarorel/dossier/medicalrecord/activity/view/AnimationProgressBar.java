/*
 * A ProgressBar whose progress is animated through the "currentProgress" property with a
 * nineoldandroids ObjectAnimator. animateToProgressSmoothly shows the bar and eases it to the
 * pivot over smoothTime. animateToPivot then moves it past the pivot in 500 ms. When progress
 * reaches the maximum, the bar resets to 0 and is hidden. Animations are started through post onto
 * the view's queue, and only one animator is kept, each new one cancelling the last.
 */
package com.drarorel.dossier.medicalrecord.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ProgressBar;

import com.nineoldandroids.animation.ObjectAnimator;

public class AnimationProgressBar extends ProgressBar{

    /**
     * 进度条当前的进度
     */
    private int currentProgress = 0;
    /**
     * 展示进度条完成百分比需要进度的关键点，平滑滚动到当前指定值
     */
    private int pivotProgress = 60;
    /**
     * 平滑滚动至关键点的动画时长
     */
    private int smoothTime = 3000;
    /**
     * 动画的控制者
     */
    private ObjectAnimator progressAnimator;

    public AnimationProgressBar(Context context) {
        super(context);
    }

    public AnimationProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimationProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSmoothTime(int smoothTime) {
        this.smoothTime = smoothTime;
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    /**
     * The animators target the property name "currentProgress", so ObjectAnimator calls this
     * setter by reflection on every frame. Renaming it breaks both animations.
     */
    public void setCurrentProgress(int currentProgress) {
        this.currentProgress = currentProgress;
        setProgress(this.currentProgress);
        // setProgress clamps to the bar's range, so any value at or above the max ends up here.
        // With max 100, setting 100 posts stop, which resets the bar and hides it.
        if (getProgress() == getMax()) {
            stop();
        }
    }

    /**
     * 平滑滚动至关键点
     * @param pivotProgress 目标进度
     */
    public void animateToProgressSmoothly(int pivotProgress) {
        this.pivotProgress = pivotProgress;
        animateEvenly();
    }

    /**
     * 平滑移动至指定点，仅当目标进度超过关键点和当前进度时生效
     * @param progress 目标进度
     */
    public void animateToPivot(final int progress) {
        // Both checks use values at call time. With the pivot at 60 and current progress at 30, a
        // target of 50 is ignored, while 100 animates from 30 to 100.
        if (progress > pivotProgress) {
            if (progress > getCurrentProgress()) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        clearPreviousAnimation();
                        progressAnimator = ObjectAnimator.ofInt(AnimationProgressBar.this, "currentProgress",
                                        getCurrentProgress(), progress);
                        // A fixed 500 ms, shorter than the default smoothTime of 3000 ms.
                        progressAnimator.setDuration(500);
                        progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                        progressAnimator.start();
                    }
                });
            }
        }
    }

    /**
     * 在限定的时间内，平滑滚动至关键点
     */
    private void animateEvenly() {
        post(new Runnable() {
            @Override
            public void run() {
            	  // Made visible here because stop leaves the bar GONE after each completed run.
            	  setVisibility(VISIBLE);
                  // Cancelling keeps a single animator writing currentProgress; two running at
                  // once would set alternating values.
                  clearPreviousAnimation();
                  progressAnimator = ObjectAnimator.ofInt(AnimationProgressBar.this, "currentProgress", getCurrentProgress(),
                              pivotProgress);
                  progressAnimator.setDuration(smoothTime);
                  progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                  progressAnimator.start();
            }
        });
    }

    /**
     * 进度到达最大值后，重置进度并隐藏进度条
     */
    private void stop() {
        post(new Runnable() {
            @Override
            public void run() {
                // Setting 0 does not trigger stop again unless the max is also 0.
                AnimationProgressBar.this.setCurrentProgress(0);
                setVisibility(GONE);
            }
        });
    }

    /**
     * 取消正在进行的动画
     */
    private void clearPreviousAnimation() {
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
    }

}
