package app.keyboard;

/** Type of the view's tap recorder ({@link TapRecorder}). */
public interface Computed {
}
