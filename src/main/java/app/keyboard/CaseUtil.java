package app.keyboard;

import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

/** Lowercases text in a given locale, checking that the passed locale and the result are not null. */
public abstract class CaseUtil {
    /**
     * textLocale, not locale, sets the casing rules; text must be non-null or toLowerCase throws.
     */
    public static String lowerCase(Locale locale, String localeName, String text, Locale textLocale, String resultName) {
        Intrinsics.checkNotNullExpressionValue(locale, localeName);
        String lower = text.toLowerCase(textLocale);
        Intrinsics.checkNotNullExpressionValue(lower, resultName);
        return lower;
    }
}
