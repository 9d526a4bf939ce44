package app.keyboard;

/** Records tap heat for the view: the service whose store takes the taps, and the view they land on. */
public final class TapRecorder implements Computed {
    public final Object service;
    public final Object view;

    public TapRecorder(Object service, Object view) {
        this.service = service;
        this.view = view;
    }
}
