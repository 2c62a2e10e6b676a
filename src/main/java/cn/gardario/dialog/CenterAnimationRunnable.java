package cn.gardario.dialog;

/**
 * Starts the center frame animation of a WaitingView, posted once the image is visible.
 */
class CenterAnimationRunnable implements Runnable {
    final WaitingView waitingView;

    CenterAnimationRunnable(WaitingView waitingView) {
        this.waitingView = waitingView;
    }

    @Override
    public void run() {
        if (this.waitingView.spinnerDrawable != null) {
            this.waitingView.spinnerDrawable.start();
        }
    }
}
