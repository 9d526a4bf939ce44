/*
 * Holds the emoji category tables, a loaded set of known emojis and a cached suggestion index, all
 * in static volatile fields that aren't final. suggestEmoji reads those fields at entry and takes
 * the last three typed words. It tries trailing phrases from longest to shortest and returns the
 * first lookup whose emoji lists, filtered to knownEmojis, aren't empty. readTsvAsset is the
 * line-by-line reader for tab-separated assets.
 */
package app.keyboard;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.RandomAccess;
import java.util.Set;

import kotlin.Pair;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function2;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import util.collections.ArrayUtils;
import util.collections.CollectionUtils;

// Emoji category tables and the lookup behind emoji suggestions for the words being typed.
public abstract class EmojiData {
    /**
     * suggestEmoji uses it only while cachedLanguage is the same Language instance that was passed
     * in, compared by reference.
     */
    public static volatile CardBuilder cachedSuggestions;

    public static volatile Language cachedLanguage;

    /**
     * Each pair is a category key and its icon emoji; categoryLabels uses the same keys in the
     * same order.
     */
    public static final List emojiCategories = ArrayUtils.asList2(new Pair[] {
            new Pair("recent", "🕘"),
            new Pair("smileys", "😀"),
            new Pair("people", "👋"),
            new Pair("nature", "🐻"),
            new Pair("food", "🍔"),
            new Pair("travel", "🚗"),
            new Pair("activity", "⚽"),
            new Pair("objects", "💡"),
            new Pair("symbols", "🔣"),
            new Pair("flags", "🏁")
    });

    // Display labels for the emoji panel's category groups; keyed like emojiCategories.
    public static final Object categoryLabels = util.collections.MapUtils.mapOf(new Pair[] {
            new Pair("recent", "Recent"),
            new Pair("smileys", "Smileys"),
            new Pair("people", "People"),
            new Pair("nature", "Animals and nature"),
            new Pair("food", "Food and drink"),
            new Pair("travel", "Travel and places"),
            new Pair("activity", "Activities"),
            new Pair("objects", "Objects"),
            new Pair("symbols", "Symbols"),
            new Pair("flags", "Flags")
    });

    /** Category key to its drawable emojis, from emoji.txt. */
    public static volatile Object emojiByCategory = MapsKt.emptyMap();
    /** Base emoji to its skin-tone variants, from emoji_tones.txt. */
    public static volatile Object skinTones = MapsKt.emptyMap();
    /** Each skin-tone variant back to its base emoji. */
    public static volatile Object toneBases = MapsKt.emptyMap();
    /** Pairs of an emoji and the words of its name, from emoji_names.txt. */
    public static volatile Object names = EmptyList.INSTANCE;

    /**
     * An empty set turns suggestEmoji off entirely, and every suggested emoji must be in it.
     */
    public static volatile Set knownEmojis = kotlin.collections.EmptySet.INSTANCE;

    // Reads a tab-separated asset, handing each line's key and value to the handler.
    public static final void readTsvAsset(Context context, String path, Function2 handler) throws IOException {
        InputStream stream = context.getAssets().open(path);
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, Charsets.UTF_8), 8192);
        try {
            Iterator iterator = kotlin.io.TextStreamsKt.lineSequence(reader).iterator();
            while (iterator.hasNext()) {
                String line = (String) iterator.next();
                // A line is split only when tab is above 0: the key is the text before it and the
                // value is all the rest, further tabs included. Lines with an empty key are
                // skipped.
                int tab = StringsKt.indexOf(line, '\t', 0, false);
                if (tab > 0) {
                    String key = line.substring(0, tab);
                    String value = line.substring(tab + 1);
                    handler.invoke(key, value);
                }
            }
        } catch (Throwable t) {
            // A failure is rethrown unchanged once closeFinally has been given the reader and the
            // throwable, so close is reached only on the normal path.
            try {
                throw t;
            } finally {
                kotlin.io.CloseableKt.closeFinally(reader, t);
            }
        }
        reader.close();
    }

    // Looks for emojis matching the last words typed, longest trailing phrase first; null when none match.
    public static CardBuilder suggestEmoji(Language language, List words) {
        // The set and the suggester are each read once into locals, so the lookup keeps using the
        // same objects even if the fields are replaced meanwhile.
        Set lookup = knownEmojis;
        if (!lookup.isEmpty() && cachedLanguage == language) {
            CardBuilder emojiSuggester = cachedSuggestions;
            if (emojiSuggester != null) {
                int windowSize = 3;
                List window;
                int size = words.size();
                // Three words or fewer go whole through toList. Longer lists copy only the last
                // three, so [a, b, c, d] gives start 1 and the window [b, c, d].
                if (windowSize >= size) {
                    window = CollectionUtils.toList(words);
                } else {
                    ArrayList list = new ArrayList(windowSize);
                    int start = size - windowSize;
                    if (words instanceof RandomAccess) {
                        int index = start;
                        while (index < size) {
                            list.add(words.get(index));
                            index++;
                        }
                    } else {
                        Iterator iterator = words.listIterator(start);
                        while (iterator.hasNext()) {
                            list.add(iterator.next());
                        }
                    }
                    window = list;
                }
                int phraseCount = window.size();
                // Phrases are tried longest first: for [b, c, d] that is "b c d", then "c d", then
                // "d", so a matching phrase beats its last word alone.
                for (int startIndex = 0; startIndex < phraseCount; startIndex++) {
                    List subList = window.subList(startIndex, window.size());
                    List candidates = null;
                    // A lone all-caps word of 2 or 3 letters is also tried in lower case
                    if (subList.size() == 1) {
                        String word = (String) subList.get(0);
                        int length = word.length();
                        // "OK" tries "OK" and then its Locale.ROOT lower-case form after the two
                        // replace calls; "A1" fails the upper-case test and gets no second form.
                        if (2 <= length && length < 4) {
                            boolean allUpperCase = true;
                            for (int index1 = 0; index1 < word.length(); index1++) {
                                if (!Character.isUpperCase(word.charAt(index1))) {
                                    allUpperCase = false;
                                    break;
                                }
                            }
                            if (allUpperCase) {
                                Object[] objArr = new String[2];
                                objArr[0] = subList.get(0);
                                Locale locale = Locale.ROOT;
                                objArr[1] = StringsKt.replace(StringsKt.replace(CaseUtil.lowerCase(locale, "ROOT", word, locale, "toLowerCase(...)"), "'", "", false), "’", "", false);
                                candidates = ArrayUtils.asList2(objArr);
                            }
                        }
                    }
                    if (candidates == null) {
                        candidates = kotlin.collections.CollectionsKt.listOf(CollectionUtils.joinToString(subList, " ", new WordCaseTransform(13), 30));
                    }
                    for (String str : (List<String>) candidates) {
                        // A negative index is a miss, and a second miss after stripping moves on
                        // to the next candidate.
                        int wordIndex = emojiSuggester.lookupWord(str);
                        if (wordIndex < 0) {
                            // Retry without accents
                            wordIndex = emojiSuggester.lookupWord(KeyboardUtilsKt.stripAccents(str));
                            if (wordIndex < 0) {
                                continue;
                            }
                        }
                        // Field 0 of the entry gives the main emojis and field 1 the further ones;
                        // both keep only members of knownEmojis, in their listed order.
                        Iterable splitFields = emojiSuggester.splitFields(wordIndex, 0);
                        ArrayList catalogue = new ArrayList();
                        for (Object element : splitFields) {
                            if (lookup.contains(element)) {
                                catalogue.add(element);
                            }
                        }
                        Iterable secondFields = emojiSuggester.splitFields(wordIndex, 1);
                        ArrayList synonyms = new ArrayList();
                        for (Object element : secondFields) {
                            if (lookup.contains(element)) {
                                synonyms.add(element);
                            }
                        }
                        // Main matches win, with the further ones passed along. Otherwise the
                        // further ones alone are returned with EmptyList.INSTANCE second. If both are empty,
                        // the search goes on with later candidates and shorter phrases.
                        if (!catalogue.isEmpty()) {
                            return new CardBuilder(catalogue, synonyms);
                        }
                        if (!synonyms.isEmpty()) {
                            return new CardBuilder(synonyms, EmptyList.INSTANCE);
                        }
                    }
                }
            }
        }
        // Also reached when the set is empty, the language differs or no suggester is cached.
        return null;
    }
}
