package app.keyboard;

import com.pelrarex.keyboard.SettingsActivity;

/**
 * Runs one update-card action chosen by its code.
 */
public final class ActionTask implements kotlin.jvm.functions.Function0 {
    public final int action;
    public final UpdateCard target;

    public ActionTask(UpdateCard target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        int action = this.action;
        UpdateCard target = this.target;
        // Code 0 prompts, 1 and 2 both install with the same flag, and any other code dismisses
        // the offered version.
        switch (action) {
            case 0: {
                KeyboardUtils state = UpdateManager2.INSTANCE;
                UpdateManager2.prompt(target.activity);
                break;
            }
            case 1: {
                KeyboardUtils state = UpdateManager2.INSTANCE;
                UpdateManager2.install(target.activity, true);
                break;
            }
            case 2: {
                KeyboardUtils state = UpdateManager2.INSTANCE;
                UpdateManager2.install(target.activity, true);
                break;
            }
            default: {
                KeyboardUtils state = UpdateManager2.INSTANCE;
                SettingsActivity activity = target.activity;
                KeyboardUtils state2 = UpdateManager2.INSTANCE;
                // Only these two state types carry a version; any other state yields null and
                // nothing is dismissed.
                String version = state2 instanceof VersionInfo ? ((VersionInfo)state2).version : state2 instanceof LabeledValue ? ((LabeledValue)state2).extra : null;
                
                if (version != null) {
                    // The dismissed version is kept in preferences; apply() writes it
                    // asynchronously.
                    new AppPrefs(activity).prefs.edit().putString("update_dismissed", version).apply();
                    
                    KeyboardUtils state3 = UpdateManager2.INSTANCE;
                    if (state3 instanceof LabeledValue) {
                        // A labelled state becomes a VersionInfo with the same version and enabled
                        // flag; other states only notify the listener, if one is set.
                        UpdateManager2.setState(new VersionInfo(version, ((LabeledValue)state3).enabled));
                    } else {
                        SettingsAction listener = UpdateManager2.listener;
                        if (listener != null) {
                            listener.perform();
                        }
                    }
                }
                return kotlin.Unit.INSTANCE;
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
