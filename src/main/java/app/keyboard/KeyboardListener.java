package app.keyboard;

/** The keyboard view's listener: the input method service, which the view casts back to call. */
public interface KeyboardListener {
}
