package app.keyboard;

/**
 * Mode 0 ends the space-bar logo animation and redraws; no other mode is used.
 */
public final class DeferredRunnable implements Runnable {
    public final int mode;
    public final Object target;

    public DeferredRunnable(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                KeyboardView keyboardView = (KeyboardView) this.target;
                keyboardView.logoAnimating = false;
                keyboardView.invalidate();
                return;
        }
    }
}
