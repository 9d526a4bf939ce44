/*
 * Carries the importer, the backup and the choice from the conflict sheet until the button is
 * pressed, then runs one merge and returns Unit, as a Function0 must.
 */
package app.keyboard;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Button action of the shortcut-conflict dialog: merges the imported shortcuts, keeping the existing ones on a
 * conflict (choice 0) or taking the file's (choice 1).
 */
public final class ImportChoiceAction implements Function0 {
    public final int choice;
    public final CardBuilder importer;
    public final BackupData conflicts;

    public ImportChoiceAction(CardBuilder importer, BackupData conflicts, int choice) {
        this.choice = choice;
        this.importer = importer;
        this.conflicts = conflicts;
    }

    @Override
    public final Object invoke() {
        // Only 0 passes false to mergeImport; any other choice, not just 1, passes true.
        switch (choice) {
            case 0:
                CardBuilder.mergeImport(importer, conflicts, false);
                break;
            default:
                CardBuilder.mergeImport(importer, conflicts, true);
                break;
        }
        return Unit.INSTANCE;
    }
}
