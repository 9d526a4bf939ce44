package app.keyboard;

import android.graphics.LinearGradient;
import android.graphics.Shader;

import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

/**
 * The small stateless callbacks, one kind each: value and spoken texts of the sliders (1-10, 16, 17,
 * 23, 24, 27), the saved-look id (0), the hue track (12), the emoji-word form (13), a language's code
 * (15), the time-zone offset of a time (20), the delayed save of the personal store (21), a map entry
 * as "key=value" (25), and callbacks that do nothing (11, 22, 26, 28).
 */
public final class WordCaseTransform implements Function0, Function1 {
    public final int kind;

    public WordCaseTransform(int kind) {
        this.kind = kind;
    }

    /** As AppearancePage.signedLabel with "Centered" for 0: -3 gives "3 left", 5 gives "5 right". */
    private static String signedLabel(int amount, String negativeLabel, String positiveLabel) {
        if (amount == 0) {
            return "Centered";
        }
        return amount < 0 ? -amount + " " + negativeLabel : amount + " " + positiveLabel;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 21:
                // Only the call that flips saving from false to true schedules a save; flush clears it.
                if (PersonalStore.saving.compareAndSet(false, true)) {
                    PersonalStore.executor.schedule(new SaveTask(1), 15, TimeUnit.SECONDS);
                }
                return Unit.INSTANCE;
            default:
                return Unit.INSTANCE;
        }
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return ((SavedLook) obj).id;
            case 1:
            case 3:
            case 5:
                return ((Number) obj).intValue() + "%";
            case 2:
            case 4:
            case 6:
            case 23:
            case 24:
                return ((Number) obj).intValue() + " percent";
            case 7:
            case 8:
                return signedLabel(((Number) obj).intValue(), "left", "right");
            case 9:
            case 10:
                // The keyboard draws a positive offset higher up.
                return signedLabel(((Number) obj).intValue(), "down", "up");
            case 12:
                float width = ((Float) obj).floatValue();
                return new LinearGradient(0.0f, 0.0f, width, 0.0f,
                        new int[]{-65536, -256, -16711936, -16711681, -16776961, -65281, -65536}, null, Shader.TileMode.CLAMP);
            case 13:
                Locale locale = Locale.ROOT;
                return StringsKt.replace(StringsKt.replace(CaseUtil.lowerCase(locale, "ROOT", (String) obj, locale, "toLowerCase(...)"), "'", "", false), "’", "", false);
            case 15:
                return ((Language) obj).code;
            case 16:
                return ((Number) obj).intValue() + " ms";
            case 17:
                return ((Number) obj).intValue() + " milliseconds";
            case 20:
                return Integer.valueOf(TimeZone.getDefault().getOffset(((Number) obj).longValue()));
            case 25:
                Map.Entry entry = (Map.Entry) obj;
                return entry.getKey() + "=" + entry.getValue();
            case 27:
                return String.valueOf(obj);
            default:
                return Unit.INSTANCE;
        }
    }
}
