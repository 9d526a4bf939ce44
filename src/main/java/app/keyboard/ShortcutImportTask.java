/*
 * Finishes an import attempt whose result holds either BackupData or a Result.Failure. A backup is
 * checked against the store's shortcuts for triggers that already map to a different expansion. If
 * there are none it merges at once; if there are any, a sheet opens whose buttons hand the backup
 * to ImportChoiceAction. A wrong passphrase sends fileBytes back to promptPassphrase for another try,
 * and any other failure goes to showNothingImported.
 */
package app.keyboard;

import com.pelrarex.keyboard.SettingsActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.Result;

/**
 * Runnable which finishes a shortcut import: merges the file's shortcuts straight in unless some of them already
 * exist here for something else, in which case the user picks which set wins; a wrong passphrase asks again and any
 * other failure is reported.
 */
public final class ShortcutImportTask implements Runnable {
    public final CardBuilder importer;
    public final OptionSheet dialog;
    public final Object result;
    public final byte[] fileBytes;

    public ShortcutImportTask(CardBuilder importer, OptionSheet dialog, Object result, byte[] fileBytes) {
        this.importer = importer;
        this.dialog = dialog;
        this.result = result;
        this.fileBytes = fileBytes;
    }

    @Override
    public final void run() {
        // If the activity is already destroyed, nothing runs, not even the dismiss of dialog.
        if (((SettingsActivity) importer.activity).isDestroyed()) {
            return;
        }
        dialog.dismiss();
        boolean failed = result instanceof Result.Failure;
        BackupData backup = (BackupData) (failed ? null : result);
        Throwable error = failed ? ((Result.Failure) result).exception : null;
        BackupException importException = error instanceof BackupException ? (BackupException) error : null;
        // reason stays null for a failure that isn't a BackupException, and that case is later
        // reported as NOT_A_FILE.
        BackupErrorCode reason = importException != null ? importException.code : null;
        if (backup != null) {
            DictionaryStore store = ((SettingsActivity) importer.activity).getLazyState();
            // Count imported shortcuts whose trigger already exists here with a different expansion
            int conflicts;
            // The scan holds the store's monitor, so the map isn't read while another holder of
            // that lock changes it.
            synchronized (store) {
                List shortcuts = backup.shortcuts;
                conflicts = 0;
                if (!shortcuts.isEmpty()) {
                    Iterator iterator = shortcuts.iterator();
                    while (iterator.hasNext()) {
                        Shortcut imported = (Shortcut) iterator.next();
                        HashMap existing = store.abbreviations;
                        // Triggers are looked up lower-cased under Locale.US, so "Brb" in the file
                        // meets an existing "brb" entry; an identical expansion is not counted as
                        // a conflict.
                        String key = imported.trigger.toLowerCase(Locale.US);
                        Shortcut current = (Shortcut) existing.get(key);
                        // The increment is checked for wrap-around, so a negative count throws
                        // instead of being shown.
                        if (current != null && !current.expansion.equals(imported.expansion) && ++conflicts < 0) {
                            throw new ArithmeticException("Count overflow has happened.");
                        }
                    }
                }
            }
            if (conflicts == 0) {
                // With no conflicts it merges with the same false flag that "Keep mine" passes.
                CardBuilder.mergeImport(importer, backup, false);
                return;
            }
            OptionSheet sheet = new OptionSheet((SettingsActivity) importer.activity);
            sheet.title = "Shortcuts that differ";
            // For example, 3 conflicts reads "3 shortcuts in the file are already shortcuts here,
            // for something else. Which should be kept?"
            sheet.addBodyText((conflicts == 1 ? "One shortcut in the file is already a shortcut here, for something else."
                    : conflicts + " shortcuts in the file are already shortcuts here, for something else.")
                    + " Which should be kept?");
            // Cancel gets no action object, so no merge is started from this button.
            OptionSheet.addButtonDefaults(sheet, "Cancel import", null, null, 14);
            ButtonStyle style = ButtonStyle.TONAL;
            OptionSheet.addButtonDefaults(sheet, "Keep mine", style, new ImportChoiceAction(importer, backup, 0), 4);
            OptionSheet.addButtonDefaults(sheet, "Use the file's", style, new ImportChoiceAction(importer, backup, 1), 4);
            sheet.show();
            return;
        }
        if (reason == BackupErrorCode.WRONG_PASSPHRASE) {
            importer.promptPassphrase(fileBytes, CardBuilder.describeImportError(reason));
            return;
        }
        importer.showNothingImported(CardBuilder.describeImportError(reason == null ? BackupErrorCode.NOT_A_FILE : reason));
    }
}
