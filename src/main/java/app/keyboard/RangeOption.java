package app.keyboard;

/**
 * Immutable holder. The constructor takes days first, although days is declared last.
 */
public final class RangeOption {
    public final String label;
    public final String phrase;
    public final int days;
    
    public RangeOption(int days, String label, String phrase) {
        super();
        this.label = label;
        this.phrase = phrase;
        this.days = days;
    }
}
