package app.keyboard;

import java.util.ArrayList;

/** The taps behind the word being typed (letters) and behind the last word (sequence). */
public final class TapHistory {
    public final ArrayList<TapSample> letters = new ArrayList<>();
    public final ArrayList<TapSample> sequence = new ArrayList<>();

    public final void flush() {
        letters.clear();
        sequence.clear();
    }
}
