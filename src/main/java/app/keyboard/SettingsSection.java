package app.keyboard;

/**
 * The pages of the settings screen. title names the page in the bar and in the rows that lead to
 * it.
 */
public enum SettingsSection {
    HOME("Keyboard"),
    LANGUAGES("Languages"),
    TYPING("Typing"),
    APPEARANCE("Appearance"),
    LAYOUT("Layout and feel"),
    CLIPBOARD("Clipboard and voice"),
    PERSONAL("Personal data"),
    TIPS("Tips"),
    PRIVACY("Privacy"),
    ABOUT("About"),
    SEARCH("Search"),
    CORRECTIONS("Corrections"),
    ENTRIES("Emails and numbers"),
    SHORTCUTS("Shortcuts"),
    WORDS("Words"),
    HEAT("Tap heat map");

    public final String title;

    SettingsSection(String title) {
        this.title = title;
    }
}
