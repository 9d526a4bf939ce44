package app.keyboard;

public final class HeldOption {
  public final String label;
  public final String phrase;
  public final int orientation;
  
  /**
   * Orientation comes first here, unlike the field order, so arguments go in as (orientation,
   * label, phrase).
   */
  public HeldOption(int orientation, String label, String phrase) {
    this.label = label;
    this.phrase = phrase;
    this.orientation = orientation;
  }
}
