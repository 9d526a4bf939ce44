/*
 * Suggests completions and corrections for a typed word by ranking words from a base dictionary,
 * held in parallel arrays, together with user words read from a DictionaryStore. Word indexes
 * below baseWords.length address the base arrays, and higher indexes address extraList and
 * sortedExtra, so wordAt, displayAt, scoreOf and boostOf all split on that boundary. suggest
 * gathers prefix completions, remembered fixes and single-edit corrections into one candidate map,
 * then picks up to three words and an optional autocorrection. suggestWithCorrection first chooses
 * among typo variants of the input and then calls suggest. reload rebuilds the user-word lists and
 * boosts when the store's revision changes, and recordFix, recordSlip and storePair write learned
 * corrections back into the store.
 */
package app.keyboard;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;
import util.collections.ArrayUtils;
import util.collections.CollectionUtils;

public final class WordSuggester {
    /**
     * Shared store of user words, word counts and next-word rows; reads of its row maps are done
     * while holding its monitor.
     */
    public final DictionaryStore personalDict;
    public final Language language;

    /**
     * Lower-case base words; suggest binary-searches this array with String.compareTo, so it must
     * be sorted ascending in that order for the prefix scan to find every match.
     */
    public String[] baseWords = new String[0];
    /**
     * Shown form of each base word, parallel to baseWords; displayAt returns it for suggestions.
     */
    public String[] baseDisplay = new String[0];
    /**
     * Per-word base score on the same natural-log scale as the logFreq constants, parallel to
     * baseWords.
     */
    public float[] baseWeights = new float[0];
    /**
     * Exact lower-case word to base index; wordIndex tries it before the user words.
     */
    public HashMap<String, Integer> baseIndex = new HashMap<>();
    /**
     * Alternate spelling to word index; the value also indexes baseWeights in suggest, so it has
     * to be a base index.
     */
    public HashMap<String, Integer> aliasIndex = new HashMap<>();
    public char[] keyChars = new char[0];
    public char[] altChars = new char[0];
    /**
     * Alias strings sorted for binary search, with extraIndexes giving the word index each alias
     * stands for at the same position.
     */
    public String[] extraWords = new String[0];
    public int[] extraIndexes = new int[0];
    /**
     * For a base word index, the indexes of words known to follow it, with weightsByWord holding a
     * weight at the same position; pairScore walks these two arrays together.
     */
    public HashMap<Integer, int[]> positionsByWord = new HashMap<>();
    public HashMap<Integer, float[]> weightsByWord = new HashMap<>();
    public int[] spareInts = new int[0];

    /**
     * Lower-cased user words in sortedExtra's order; reload swaps in a new list rather than
     * editing this one.
     */
    public volatile Object extraList = EmptyList.INSTANCE;
    /**
     * User words as stored, case kept, in the same order as extraList.
     */
    public volatile List sortedExtra = EmptyList.INSTANCE;

    /**
     * Frequency boosts from the store's word counts: baseBoosts is parallel to baseWords,
     * extraBoosts to the user-word lists.
     */
    public float[] baseBoosts = new float[0];
    public float[] extraBoosts = new float[0];

    /**
     * Store revision the lists were built from; starting at -1 makes the first sync reload unless
     * the store revision is also -1.
     */
    public int lastSyncedVersion = -1;
    /**
     * Previous-word index that cachedCounts belongs to; -2 can never equal a prevIdx that reaches
     * the cache check, since pairScore returns early on negatives, so setting it forces a refetch.
     */
    public int cachedWordIndex = -2;
    public Object cachedCounts = MapsKt.emptyMap();

    /**
     * Namespaces inside the store's next-word table: fixKey holds typed-to-meant word fixes,
     * slipKey holds single-letter and edit-kind slip counts.
     */
    public final String fixKey;
    public final String slipKey;

    /**
     * Gates suggest, suggestWithCorrection's scoring and the record methods.
     */
    public volatile boolean learningEnabled;

    /**
     * Built lazily by suggest: typed char to replacement char to a cost discount; setting it to
     * null makes the next suggest rebuild it and keyboardCosts.
     */
    public volatile HashMap<Character, HashMap<Character, Float>> keyProximityCache;
    /**
     * Keyboard neighbour discounts, char to char to cost, merged into keyProximityCache when it is
     * rebuilt.
     */
    public Object proximityMap;
    /**
     * Learned discounts per edit kind, indexed in editKinds order: swap, miss, extra.
     */
    public volatile float[] keyboardCosts;

    public WordSuggester(DictionaryStore personal, Language language) {
        this.personalDict = personal;
        this.language = language;
        // Keys carry the language code so each language learns its own fixes and slips.
        this.fixKey = "fix:".concat(language.code);
        this.slipKey = "slip:".concat(language.code);
        this.keyboardCosts = new float[]{0.0f, 0.0f, 0.0f};
        this.proximityMap = MapsKt.emptyMap();
    }

    /**
     * Order fixes the meaning of keyboardCosts slots: 0 for transposition, 1 for a missed letter
     * (insertion), 2 for an extra letter (deletion).
     */
    public static final List editKinds = CollectionsKt.listOf(new String[]{"swap", "miss", "extra"});
    /**
     * Score thresholds as natural logs of counts: logFreqMid is the fixed base score of every user
     * word, logFreqMax offsets pair weights, and logFreqHigh, logFreqLow and logFreqMin gate
     * autocorrection.
     */
    public static final float logFreqHigh = (float) Math.log(1E08);
    public static final float logFreqMax = (float) Math.log(1.0249E12);
    public static final float logFreqMid = (float) Math.log(3E07);
    public static final float logFreqLow = (float) Math.log(2E07);
    public static final float logFreqMin = (float) Math.log(600000.0);


    /**
     * Cheap staleness check used before lookups; a reload happens only when the store revision
     * moved.
     */
    public final void syncIfStale() {
        if (this.lastSyncedVersion != this.personalDict.revision) {
            reload();
        }
    }

    /**
     * Rebuilds user-word lists and all boosts from the store under this object's monitor; records
     * the revision first so a concurrent syncIfStale does not start a second reload.
     */
    public final synchronized void reload() {
        this.lastSyncedVersion = this.personalDict.revision;
        // Empty strings are dropped so every user word can be matched by prefix and has a first
        // character.
        ArrayList allUserWords = this.personalDict.getUserWordsText();
        ArrayList arrayList = new ArrayList();
        for (Object next : allUserWords) {
            if (((String) next).length() > 0) {
                arrayList.add(next);
            }
        }
        // extraBoosts, extraList and sortedExtra are all built from this one order, so position j
        // names the same word in each.
        List<String> sorted = CollectionUtils.sortedWith(arrayList, new SortKeyComparator(6));
        HashMap<String, Integer> wc = this.personalDict.getWordCounts(this.language.code);
        float[] baseBoostsNew = new float[this.baseWords.length];
        // Counts for words that are not base words are skipped here and picked up below for user
        // words.
        for (Map.Entry<String, Integer> entry : wc.entrySet()) {
            String key = entry.getKey();
            int value = ((Number) entry.getValue()).intValue();
            Integer idx = this.baseIndex.get(key);
            if (idx != null) {
                int i = idx.intValue();
                float f = 0.0f;
                if (value > 0) {
                    // Boost is min(3.5, 1.2·ln(n+1)): a count of 1 gives about 0.83, a count of 20
                    // gives 1.2·ln 21 ≈ 3.65, capped to 3.5.
                    f = Math.min(3.5f, 1.2f * ((float) Math.log((double) (((float) value) + 1.0f))));
                }
                baseBoostsNew[i] = f;
            }
        }
        // A new array replaces the old one, so base words with no count end up with a 0 boost.
        this.baseBoosts = baseBoostsNew;
        int sortedCount = sorted.size();
        float[] extraBoostsNew = new float[sortedCount];
        for (int i2 = 0; i2 < sortedCount; i2++) {
            // Counts are keyed by lower case, so the user word is lowered before lookup.
            String lowerCase = ((String) sorted.get(i2)).toLowerCase(Locale.US);
            Integer value2 = wc.get(lowerCase);
            int n = 0;
            if (value2 != null) {
                n = value2.intValue();
            }
            extraBoostsNew[i2] = n <= 0 ? 0.0f : Math.min(3.5f, 1.2f * ((float) Math.log((double) (((float) n) + 1.0f))));
        }
        this.extraBoosts = extraBoostsNew;
        ArrayList lowerWords = new ArrayList(CollectionsKt.collectionSizeOrDefault(sorted, 10));
        for (String str : sorted) {
            String lowerCase2 = str.toLowerCase(Locale.US);
            lowerWords.add(lowerCase2);
        }
        this.extraList = lowerWords;
        this.sortedExtra = sorted;
        // User-word indexes may have shifted, so the cached next-word counts and the slip cache
        // are dropped.
        this.cachedWordIndex = -2;
        this.keyProximityCache = null;
    }

    /**
     * Refreshes the boost of one word after its count changed, without rebuilding everything
     * unless the store revision moved.
     */
    public final void updateBoost(String word) {
        Float newBoost;
        // Indexes stay valid but counts changed, so the cached next-word counts are invalidated.
        this.cachedWordIndex = -2;
        if (this.lastSyncedVersion != this.personalDict.revision) {
            reload();
            return;
        }
        // A word unknown to both lists yields -1 and no boost is written.
        int i = wordIndex(word);
        DictionaryStore dictionaryStore = this.personalDict;
        String str = this.language.code;
        int count;
        // Reads the count under the store's monitor: first the entry joined with an empty
        // language, then the one joined with this language, else 0.
        synchronized (dictionaryStore) {
            WordRow wordRow = (WordRow) dictionaryStore.userWords.get(DictionaryStore.joinKey("", word));
            if (wordRow != null) {
                count = wordRow.count;
            } else {
                WordRow wordRow2 = (WordRow) dictionaryStore.userWords.get(DictionaryStore.joinKey(str, word));
                if (wordRow2 != null) {
                    count = wordRow2.count;
                } else {
                    count = 0;
                }
            }
        }
        int count2 = count;
        if (count2 <= 0) {
            newBoost = Float.valueOf(0.0f);
        } else {
            // Same formula as reload, so a single update matches what a full rebuild would
            // compute.
            newBoost = Float.valueOf(Math.min(3.5f, 1.2f * ((float) Math.log((double) (((float) count2) + 1.0f)))));
        }
        float newBoost2 = newBoost.floatValue();
        // Base words and user words keep boosts in separate arrays; the index decides which one
        // gets the value.
        if (i >= 0 && i < this.baseWords.length) {
            this.baseBoosts[i] = newBoost2;
        } else if (i >= this.baseWords.length) {
            this.extraBoosts[i - this.baseWords.length] = newBoost2;
        }
    }

    /**
     * Copies the typed word's case onto a candidate: all caps spreads to the whole word, a capital
     * first letter capitalises the candidate, anything else leaves it unchanged. typed must be
     * non-empty, since its first char is read.
     */
    public static String matchCase(String typed, String candidate) {
        if (typed.length() > 1) {
            String upper = typed.toUpperCase(Locale.US);
            if (typed.equals(upper)) {
                String lower = typed.toLowerCase(Locale.US);
                // Only an all-caps word with at least one cased letter counts: "TEH" gives "THE",
                // while "12" equals its upper and lower forms and falls through.
                if (!typed.equals(lower)) {
                    String upperCase = candidate.toUpperCase(Locale.US);
                    return upperCase;
                }
            }
        }
        // Example: "Teh" with "the" gives "The"; "tEH" starts lower case and leaves "the"
        // unchanged.
        if (Character.isUpperCase(typed.charAt(0)) && candidate.length() > 0) {
            char charAt = candidate.charAt(0);
            String ch = String.valueOf(kotlin.text.CharsKt.uppercase(charAt, Locale.US));
            String substring = candidate.substring(1);
            return ch + substring;
        }
        return candidate;
    }

    /**
     * Boost for either kind of index; idx must be non-negative and within the combined range.
     */
    public final float boostOf(int idx) {
        if (idx < this.baseWords.length) {
            return this.baseBoosts[idx];
        }
        return this.extraBoosts[idx - this.baseWords.length];
    }

    /**
     * Ranking base score: base words add their boost to their own weight, user words add theirs to
     * the fixed logFreqMid.
     */
    public final float scoreOf(int idx) {
        if (idx < this.baseWords.length) {
            return this.baseWeights[idx] + this.baseBoosts[idx];
        }
        return logFreqMid + this.extraBoosts[idx - this.baseWords.length];
    }

    /**
     * Lower-case form used for lookups and next-word counts.
     */
    public final String wordAt(int idx) {
        if (idx < this.baseWords.length) {
            return this.baseWords[idx];
        }
        return (String) ((List) this.extraList).get(idx - this.baseWords.length);
    }

    /**
     * Shown form used for suggestion text.
     */
    public final String displayAt(int idx) {
        if (idx < this.baseWords.length) {
            return this.baseDisplay[idx];
        }
        return (String) this.sortedExtra.get(idx - this.baseWords.length);
    }

    // Keeps the six best prefix completions, sorted by score.
    public static final void insertTopCandidate(WordSuggester wordSuggester, String str, int i, float[] fArr, int[] iArr, int i2, float f) {
        float f2;
        // Longer completions lose 0.35 per extra character: typing "hel" and completing to "hello"
        // costs 0.7.
        int length = wordSuggester.wordAt(i2).length() - str.length();
        float baseScore = wordSuggester.scoreOf(i2) - (((float) length) * 0.35f);
        float score = baseScore + wordSuggester.pairScore(i, i2);
        // The bonus is given only when the word equals the input, so an exact match outranks its
        // own completions.
        if (length == 0) {
            f2 = f;
        } else {
            f2 = 0.0f;
        }
        float bonusScore = score + f2;
        // fArr is kept in descending order, so anything not above the sixth score cannot enter.
        if (!(bonusScore > fArr[5])) {
            return;
        }
        int j = 5;
        // Shifts lower entries down one slot until the new score is not above its neighbour; a tie
        // keeps the older entry ahead.
        while (j > 0) {
            int top1 = j - 1;
            if (bonusScore > fArr[top1]) {
                iArr[j] = iArr[top1];
                fArr[j] = fArr[top1];
                j--;
            } else {
                break;
            }
        }
        iArr[j] = i2;
        fArr[j] = bonusScore;
    }

    /**
     * Context score for word idx following prevIdx: a learned next-word part from the store plus,
     * for base words, a part from the built-in follower lists. Returns 0 when there is no previous
     * word.
     */
    public final float pairScore(int prevIdx, int idx) {
        float next;
        if (prevIdx < 0) {
            return 0.0f;
        }
        // Next-word counts are fetched once per previous word and reused across the many
        // candidates scored for it in one suggest call.
        if (this.cachedWordIndex != prevIdx) {
            String str = this.language.code;
            String wordAt = wordAt(prevIdx);
            this.cachedCounts = this.personalDict.getNextWordCounts(str, wordAt);
            this.cachedWordIndex = prevIdx;
        }
        float next2 = 0.0f;
        if (!((Map) this.cachedCounts).isEmpty()) {
            // Counts are keyed by the lower-case word form.
            Integer number = (Integer) ((Map) this.cachedCounts).get(wordAt(idx));
            int i = 0;
            if (number != null) {
                i = number.intValue();
            }
            int nextWordCount = i;
            // A single occurrence earns nothing; n=2 gives 2+1.5·ln 2 ≈ 3.04, and from about n=15
            // the value is capped at 6.
            if (nextWordCount >= 2) {
                next2 = Math.min(6.0f, 2.0f + (1.5f * ((float) Math.log((double) ((float) nextWordCount)))));
            }
        }
        // User words have no built-in follower data.
        if (idx >= this.baseWords.length) {
            return next2;
        }
        int[] previousIdxs = this.positionsByWord.get(prevIdx);
        if (previousIdxs == null) {
            return next2;
        }
        int length = previousIdxs.length;
        int i2 = 0;
        while (true) {
            if (i2 >= length) {
                next = 0.0f;
                break;
            }
            int value = previousIdxs[i2];
            if (value == idx) {
                float[] fArr = this.weightsByWord.get(prevIdx);
                // The stored weight is offset by logFreqMax and compared with both words' own
                // weights; the clamped excess gives 1 to 8.2. baseWeights[prevIdx] is read, so
                // follower lists exist only for base indexes.
                float f = fArr[i2] + logFreqMax;
                float[] weights = this.baseWeights;
                next = 1.0f + (0.9f * kotlin.ranges.RangesKt.coerceIn((f - weights[prevIdx]) - weights[idx], 0.0f, 8.0f));
                break;
            }
            i2++;
        }
        // A word missing from the follower list adds nothing from this part.
        return next + next2;
    }

    /**
     * Exact, case-sensitive lookup: base map first, then a linear search of the user words, whose
     * position is shifted past the base words. -1 means unknown.
     */
    public final int wordIndex(String word) {
        Integer intValue = this.baseIndex.get(word);
        if (intValue != null) {
            return intValue.intValue();
        }
        int indexOf2 = ((List) this.extraList).indexOf(word);
        if (indexOf2 < 0) {
            return -1;
        }
        return this.baseWords.length + indexOf2;
    }

    /**
     * Resolves a previous-word string to an index, lowering it first and also trying aliases; null
     * and "<S>" give -1, so pairScore adds nothing.
     */
    public final int indexOfWord(String str) {
        if (str == null || str.equals("<S>")) {
            return -1;
        }
        syncIfStale();
        String lowerCase = CaseUtil.lowerCase(Locale.US, "US", str, Locale.US, "toLowerCase(...)");
        Integer num = this.baseIndex.get(lowerCase);
        if (num != null) {
            return num.intValue();
        }
        // Aliases are tried before user words, so a string that is both resolves to the alias's
        // base word.
        Integer num2 = this.aliasIndex.get(lowerCase);
        if (num2 != null) {
            return num2.intValue();
        }
        return wordIndex(lowerCase);
    }

    /**
     * Keeps one score per candidate index, the highest seen; an equal score leaves the stored one.
     */
    public static final void putMaxScore(HashMap<Integer, Float> cand, int idx, float f) {
        Float existing = cand.get(Integer.valueOf(idx));
        if (existing != null && !(f > existing.floatValue())) {
            return;
        }
        cand.put(Integer.valueOf(idx), Float.valueOf(f));
    }

    public final char normalizeChar(char ch) {
        // Letters of the language pass through; other chars become the first char of their
        // accent-stripped form.
        if (StringsKt.contains(this.language.letters, ch, false)) {
            return ch;
        }
        return KeyboardUtils.removeAccents(String.valueOf(ch)).charAt(0);
    }

    /**
     * Maps a string to the lower-case form stored for it; "<S>" becomes "<s>", and unknown words
     * come back lowered.
     */
    public final String lookupDisplay(String str) {
        if (str == null) {
            return null;
        }
        if (str.equals("<S>")) {
            return "<s>";
        }
        int i = indexOfWord(str);
        if (i >= 0) {
            return wordAt(i);
        }
        return CaseUtil.lowerCase(Locale.US, "US", str, Locale.US, "toLowerCase(...)");
    }

    /**
     * Learns that typed was meant as meant, so later inputs of typed can be fixed at once by
     * suggest.
     */
    public final void recordFix(String typed, String meant) {
        if (this.learningEnabled) {
            syncIfStale();
            String left = CaseUtil.lowerCase(Locale.US, "US", typed, Locale.US, "toLowerCase(...)");
            String right = meant.toLowerCase(Locale.US);
            // Counted only if typed is unknown and meant is known, both are words of at least two
            // chars for typed, and meant does not start with typed, so picking a completion is not
            // stored as a fix.
            if (!left.equals(right) && left.length() >= 2 && KeyboardUtilsKt.isWord(left) && KeyboardUtilsKt.isWord(right)
                    && !StringsKt.startsWith(right, left, false) && wordIndex(left) < 0 && wordIndex(right) >= 0) {
                this.personalDict.incrementNextWord(this.fixKey, left, right);
                // The same pair also teaches the per-letter slip model.
                storePair(1, left, right);
            }
        }
    }

    /**
     * Stores the edit between two words under slipKey, adding when i is positive and removing
     * otherwise. suggest reads these rows back: first "*" means an edit-kind count, single chars
     * on both sides mean a letter substitution.
     */
    public final void storePair(int i, String typed, String corrected) {
        if (KeyboardUtilsKt.isWord(typed) && KeyboardUtilsKt.isWord(corrected)) {
            kotlin.Pair edit = KeyboardUtilsKt.describeEdit(typed, corrected);
            if (edit != null) {
                String key = (String) edit.getFirst();
                String values = (String) edit.getSecond();
                if (i > 0) {
                    this.personalDict.incrementNextWord(this.slipKey, key, values);
                } else {
                    this.personalDict.decrementNextWord(this.slipKey, key, values);
                }
                // The slip cache is derived from these rows, so it must be rebuilt.
                this.keyProximityCache = null;
            }
        }
    }

    /**
     * Learns only the letter-level slip, with none of recordFix's checks on known words.
     */
    public final void recordSlip(String typed, String corrected) {
        if (!this.learningEnabled) {
            return;
        }
        String left = CaseUtil.lowerCase(Locale.US, "US", typed, Locale.US, "toLowerCase(...)");
        String right = corrected.toLowerCase(Locale.US);
        storePair(1, left, right);
    }

    /**
     * Builds up to three suggestions for the typed word from four sources: prefix completions, a
     * remembered fix, single-letter edits and a fixed correction table. Returns a default when
     * learning is off or the input is empty, which also keeps matchCase away from an empty string.
     */
    public final Suggestions suggest(String typed, String prevWord) {
        if (!this.learningEnabled || typed.length() == 0) {
            return Suggestions.DEFAULT;
        }
        syncIfStale();
        String lowerCase = CaseUtil.lowerCase(Locale.US, "US", typed, Locale.US, "toLowerCase(...)");
        // partialInDict is true when the input itself is a known word; it blocks fixes and most
        // autocorrection below.
        int typedIdx = wordIndex(lowerCase);
        boolean partialInDict = typedIdx >= 0;
        int prevIdx = indexOfWord(prevWord);
        HashMap<Integer, Float> cand = new HashMap<>();
        // Slots start at -1 and negative infinity so any real candidate displaces them.
        int[] topIdx = new int[6];
        for (int i2 = 0; i2 < 6; i2++) {
            topIdx[i2] = -1;
        }
        float[] topScore = new float[6];
        for (int i3 = 0; i3 < 6; i3++) {
            topScore[i3] = Float.NEGATIVE_INFINITY;
        }

        // First base word not below the typed prefix.
        String[] strArr = this.baseWords;
        int lo = 0;
        int hi = strArr.length;
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            if (strArr[mid].compareTo(lowerCase) < 0) {
                lo = mid + 1;
            } else {
                hi = mid;
            }
        }
        // The sorted order makes all base words with the prefix contiguous from lo, so the scan
        // stops at the first non-match.
        int idx = lo;
        while (idx < this.baseWords.length && StringsKt.startsWith(this.baseWords[idx], lowerCase, false)) {
            insertTopCandidate(this, lowerCase, prevIdx, topScore, topIdx, idx, 30.0f);
            idx++;
        }
        // User words are not binary-searched, so every one is tested for the prefix.
        Object extras = this.extraList;
        int extraCount = ((Collection) extras).size();
        for (int j = 0; j < extraCount; j++) {
            if (StringsKt.startsWith((String) ((List) extras).get(j), lowerCase, false)) {
                insertTopCandidate(this, lowerCase, prevIdx, topScore, topIdx, this.baseWords.length + j, 30.0f);
            }
        }
        // Alias strings are searched the same way; a matching alias scores the word it points to,
        // with a smaller exact-match bonus of 25.
        String[] aliases = this.extraWords;
        int i5 = 0;
        int hi2 = aliases.length;
        while (i5 < hi2) {
            int mid2 = (i5 + hi2) >>> 1;
            if (aliases[mid2].compareTo(lowerCase) < 0) {
                i5 = mid2 + 1;
            } else {
                hi2 = mid2;
            }
        }
        int i6 = i5;
        while (i6 < this.extraWords.length && StringsKt.startsWith(this.extraWords[i6], lowerCase, false)) {
            insertTopCandidate(this, lowerCase, prevIdx, topScore, topIdx, this.extraIndexes[i6], 25.0f);
            i6++;
        }
        // Only the six best completions enter the candidate map; the edit search below adds to the
        // same map.
        for (int cand2 = 0; cand2 < 6; cand2++) {
            int top = topIdx[cand2];
            if (top >= 0) {
                putMaxScore(cand, top, topScore[cand2]);
            }
        }
        // An input that is exactly an alias gives its base word a large lift; ai is reused later
        // as an autocorrect target.
        Integer ai = this.aliasIndex.get(lowerCase);
        if (ai != null) {
            putMaxScore(cand, ai.intValue(), this.baseWeights[ai.intValue()] + 20.0f);
        }

        // A fix the user made before for this exact input.
        int fixIdx = -1;
        // A known input is never replaced by a fix.
        if (!partialInDict) {
            Map nxt = this.personalDict.getNextWordCounts(this.fixKey, lowerCase);
            if (!nxt.isEmpty()) {
                // Takes the first fix in this order that is still a known word; fixes to words no
                // longer known are passed over.
                List sortedFixes = CollectionUtils.sortedWith(nxt.entrySet(), new SortKeyComparator(7));
                for (Object next : sortedFixes) {
                    int index = wordIndex((String) ((Map.Entry) next).getKey());
                    if (index >= 0) {
                        fixIdx = index;
                        break;
                    }
                }
            }
        }
        if (fixIdx >= 0) {
            // The +40 makes a remembered fix outscore ordinary candidates.
            putMaxScore(cand, fixIdx, scoreOf(fixIdx) + 40.0f);
        }

        int maxIter = lowerCase.length();
        boolean bestTrusted;
        int bestIdx;
        // Edits are tried only for inputs of 2 to 24 characters.
        if (2 <= maxIter && maxIter < 25) {
            // One builder is reused for every edited form.
            StringBuilder sb = new StringBuilder(lowerCase.length() + 1);
            HashMap cache = this.keyProximityCache;
            if (cache == null) {
                cache = new HashMap();
                float[] keyboardCostsNew = new float[3];
                DictionaryStore dictionaryStore = this.personalDict;
                String slip = this.slipKey;
                ArrayList slipRows;
                // Collects this language's slip rows under the store's monitor, then builds the
                // cache outside it.
                synchronized (dictionaryStore) {
                    Iterable rows = dictionaryStore.nextWords.values();
                    ArrayList flat = new ArrayList();
                    for (Object group : rows) {
                        Collection values = ((HashMap) group).values();
                        CollectionUtils.addAllTo(values, flat);
                    }
                    slipRows = new ArrayList();
                    for (Object row : flat) {
                        if (Objects.equals(((PairRow) row).language, slip)) {
                            slipRows.add(row);
                        }
                    }
                }
                for (Object answer : slipRows) {
                    PairRow r = (PairRow) answer;
                    if (Objects.equals(r.first, "*")) {
                        // Learned cost of a whole edit kind.
                        int idx2 = editKinds.indexOf(r.second);
                        if (idx2 >= 0) {
                            // Count to discount: min(3.5, 1.2·ln(n+1)+0.2), halved for edit kinds;
                            // a count of 3 gives about 1.86, stored as 0.93.
                            int count = r.count;
                            float f;
                            if (count <= 0) {
                                f = 0.0f;
                            } else {
                                f = Math.min(3.5f, (float) Math.log(count + 1.0f) * 1.2f + 0.2f);
                            }
                            keyboardCostsNew[idx2] = f * 0.5f;
                        }
                    } else if (r.first.length() == 1 && r.second.length() == 1) {
                        Character from = r.first.charAt(0);
                        Object row = cache.get(from);
                        if (row == null) {
                            row = new HashMap();
                            cache.put(from, row);
                        }
                        Map rowMap = (Map) row;
                        Character to = r.second.charAt(0);
                        int count = r.count;
                        float f;
                        if (count <= 0) {
                            f = 0.0f;
                        } else {
                            f = Math.min(3.5f, (float) Math.log(count + 1.0f) * 1.2f + 0.2f);
                        }
                        rowMap.put(to, f);
                    }
                }
                // Merge the keyboard's neighbour costs into the learned slips.
                for (Object next : ((Map) this.proximityMap).entrySet()) {
                    Map.Entry entry = (Map.Entry) next;
                    Character key = (Character) entry.getKey();
                    Map far = (Map) entry.getValue();
                    Object row = cache.get(key);
                    if (row == null) {
                        row = new HashMap();
                        cache.put(key, row);
                    }
                    HashMap rowMap = (HashMap) row;
                    for (Object next1 : far.entrySet()) {
                        Map.Entry entry1 = (Map.Entry) next1;
                        Character key1 = (Character) entry1.getKey();
                        float f = ((Number) entry1.getValue()).floatValue();
                        Float stored = (Float) rowMap.get(key1);
                        float learnedCost;
                        if (stored != null) {
                            learnedCost = stored;
                        } else {
                            learnedCost = 0.0f;
                        }
                        // Combined discount is the larger value plus half the smaller, capped at
                        // 4: learned 2.0 and keyboard 1.0 give 2.5.
                        float top1 = Math.max(learnedCost, f);
                        rowMap.put(key1, Math.min(4.0f, (Math.min(learnedCost, f) * 0.5f) + top1));
                    }
                }
                // Both are published only when the cache is rebuilt, so later calls reuse the
                // matching pair.
                this.keyboardCosts = keyboardCostsNew;
                this.keyProximityCache = cache;
            }
            float[] costs = this.keyboardCosts;
            float swapC = costs[0];
            float missC = costs[1];
            float extraC = costs[2];
            // bestTrusted marks whether the best edit had context support or is a user word; it
            // relaxes the frequency check for autocorrection.
            bestTrusted = false;
            bestIdx = -1;
            float bestScore = Float.NEGATIVE_INFINITY;

            // Deletion: the user typed one letter too many.
            for (int i13 = 0; i13 < maxIter; i13++) {
                // Builds the input with char i13 removed.
                sb.setLength(0);
                sb.append(lowerCase, 0, i13);
                sb.append(lowerCase, i13 + 1, lowerCase.length());
                boolean doubled = i13 > 0 && lowerCase.charAt(i13 - 1) == lowerCase.charAt(i13);
                String cand3 = sb.toString();
                // Dropping the second of a doubled letter is cheap: "bookk" minus its last k costs
                // 3.5 less the extra discount, otherwise 8; never below 1.
                float repeatPenalty = Math.max(1.0f, (doubled ? 3.5f : 8.0f) - extraC);
                int idx3 = wordIndex(cand3);
                // Aliases are tried only when the alias table is non-empty, and a match through an
                // alias costs 1 more.
                if (idx3 < 0 && this.extraWords.length != 0) {
                    Integer ai2 = this.aliasIndex.get(cand3);
                    if (ai2 != null) {
                        idx3 = ai2.intValue();
                    } else {
                        idx3 = -1;
                    }
                    repeatPenalty += 1.0f;
                }
                if (idx3 >= 0) {
                    float f2 = pairScore(prevIdx, idx3);
                    // Edit score is the word's score minus half its boost, minus the edit cost,
                    // plus context; every hit enters the map and the highest is remembered.
                    float s = scoreOf(idx3) - boostOf(idx3) * 0.5f - repeatPenalty + f2;
                    putMaxScore(cand, idx3, s);
                    if (s > bestScore) {
                        bestTrusted = f2 > 0.0f || idx3 >= this.baseWords.length;
                        bestIdx = idx3;
                        bestScore = s;
                    }
                }
            }

            // Transposition of two neighbouring letters.
            int maxIter3 = lowerCase.length() - 1;
            for (int i15 = 0; i15 < maxIter3; i15++) {
                char charAt4 = lowerCase.charAt(i15);
                // Swapping equal neighbours gives the same string, so that pair is skipped.
                if (charAt4 != lowerCase.charAt(i15 + 1)) {
                    sb.setLength(0);
                    sb.append(lowerCase);
                    sb.setCharAt(i15, lowerCase.charAt(i15 + 1));
                    sb.setCharAt(i15 + 1, lowerCase.charAt(i15));
                    String cand4 = sb.toString();
                    // Transpositions start at cost 3.5 less the learned swap discount, floor 1.
                    float missCap2 = Math.max(1.0f, 3.5f - swapC);
                    int idx4 = wordIndex(cand4);
                    if (idx4 < 0 && this.extraWords.length != 0) {
                        Integer ai3 = this.aliasIndex.get(cand4);
                        if (ai3 != null) {
                            idx4 = ai3.intValue();
                        } else {
                            idx4 = -1;
                        }
                        missCap2 += 1.0f;
                    }
                    if (idx4 >= 0) {
                        float f3 = pairScore(prevIdx, idx4);
                        float s2 = scoreOf(idx4) - boostOf(idx4) * 0.5f - missCap2 + f3;
                        putMaxScore(cand, idx4, s2);
                        if (s2 > bestScore) {
                            bestTrusted = f3 > 0.0f || idx4 >= this.baseWords.length;
                            bestScore = s2;
                            bestIdx = idx4;
                        }
                    }
                }
            }

            // Substitution of one letter; similar letters cost less.
            int phonetic = lowerCase.length();
            for (int idx5 = 0; idx5 < phonetic; idx5++) {
                // The language's table of similar letters for this char; an empty string means
                // none are listed.
                String alts = (String) ((Map) this.language.lookup.getValue()).get(lowerCase.charAt(idx5));
                if (alts == null) {
                    alts = "";
                }
                Map learned = (Map) cache.get(lowerCase.charAt(idx5));
                String keyboard = this.language.letters;
                int len = keyboard.length();
                for (int i18 = 0; i18 < len; i18++) {
                    char letter = keyboard.charAt(i18);
                    // Every other letter of the language is tried at this position, except the
                    // apostrophe.
                    if (letter != lowerCase.charAt(idx5) && letter != '\'') {
                        sb.setLength(0);
                        sb.append(lowerCase);
                        sb.setCharAt(idx5, letter);
                        float substCost;
                        Float stored;
                        if (learned != null && (stored = (Float) learned.get(letter)) != null) {
                            substCost = stored;
                        } else {
                            substCost = 0.0f;
                        }
                        String cand5 = sb.toString();
                        // Similar letters start at 7.5, others at 14, minus the slip cache
                        // discount, floor 1: a non-similar letter with a 2.5 discount costs 11.5.
                        float cost = Math.max(1.0f, (StringsKt.contains(alts, letter, false) ? 7.5f : 14.0f) - substCost);
                        int i19 = wordIndex(cand5);
                        if (i19 < 0 && this.extraWords.length != 0) {
                            Integer ai4 = this.aliasIndex.get(cand5);
                            if (ai4 != null) {
                                i19 = ai4.intValue();
                            } else {
                                i19 = -1;
                            }
                            cost += 1.0f;
                        }
                        if (i19 >= 0) {
                            float f4 = pairScore(prevIdx, i19);
                            float s3 = scoreOf(i19) - boostOf(i19) * 0.5f - cost + f4;
                            putMaxScore(cand, i19, s3);
                            if (s3 > bestScore) {
                                bestTrusted = f4 > 0.0f || i19 >= this.baseWords.length;
                                bestScore = s3;
                                bestIdx = i19;
                            }
                        }
                    }
                }
            }

            // Insertion: the user missed one letter.
            int insOrder = lowerCase.length();
            // Tries every letter at each of the length+1 gaps, including after the last char.
            for (int ins = 0; ins <= insOrder; ins++) {
                String keyboard2 = this.language.letters;
                int len2 = keyboard2.length();
                for (int i21 = 0; i21 < len2; i21++) {
                    char a2 = keyboard2.charAt(i21);
                    sb.setLength(0);
                    sb.append(lowerCase, 0, ins);
                    sb.append(a2);
                    sb.append(lowerCase, ins, lowerCase.length());
                    // Inserting a letter equal to a neighbour counts as a doubled letter.
                    boolean doubled = ins > 0 && lowerCase.charAt(ins - 1) == a2
                            || ins < lowerCase.length() && lowerCase.charAt(ins) == a2;
                    String cand6 = sb.toString();
                    float insScore;
                    // An inserted apostrophe costs a flat 1, ignoring the learned missed-letter
                    // discount.
                    if (a2 == '\'') {
                        insScore = 1.0f;
                    } else {
                        insScore = Math.max(1.0f, (doubled ? 2.5f : 7.0f) - missC);
                    }
                    int i22 = wordIndex(cand6);
                    if (i22 < 0 && this.extraWords.length != 0) {
                        Integer ai5 = this.aliasIndex.get(cand6);
                        if (ai5 != null) {
                            i22 = ai5.intValue();
                        } else {
                            i22 = -1;
                        }
                        insScore += 1.0f;
                    }
                    if (i22 >= 0) {
                        float f5 = pairScore(prevIdx, i22);
                        float s4 = scoreOf(i22) - boostOf(i22) * 0.5f - insScore + f5;
                        putMaxScore(cand, i22, s4);
                        if (s4 > bestScore) {
                            bestTrusted = f5 > 0.0f || i22 >= this.baseWords.length;
                            bestIdx = i22;
                            bestScore = s4;
                        }
                    }
                }
            }
        } else {
            // Without an edit search there is no best edit to autocorrect to.
            bestTrusted = false;
            bestIdx = -1;
        }

        // A fixed correction for this exact input takes over the result unless a learned fix was
        // found.
        String boosted = (String) ((Map) this.language.corrections).get(lowerCase);
        if (boosted != null) {
            if (fixIdx >= 0) {
                boosted = null;
            }
            if (boosted != null) {
                String shownCorrection = matchCase(typed, boosted);
                // Order is correction, then typed, then one other ranked candidate that differs
                // from the correction.
                List head = ArrayUtils.asList2(new String[]{shownCorrection, typed});
                List ranked = CollectionUtils.sortedWith(cand.entrySet(), new SortKeyComparator(5));
                ArrayList display = new ArrayList(CollectionsKt.collectionSizeOrDefault(ranked, 10));
                for (Object next : ranked) {
                    Object key = ((Map.Entry) next).getKey();
                    display.add(matchCase(typed, displayAt(((Number) key).intValue())));
                }
                ArrayList others = new ArrayList();
                for (Object o : display) {
                    if (!Objects.equals((String) o, shownCorrection)) {
                        others.add(o);
                    }
                }
                ArrayList words = CollectionUtils.plusAll(head, CollectionUtils.take(others, 1));
                // A known input still gets the default result, after the list was built.
                if (partialInDict) {
                    return Suggestions.DEFAULT;
                }
                return new Suggestions(words, 0, 1, (String) words.get(0), 0, false, 0, null, 0, 16368);
            }
        }

        // Autocorrect applies only to input made of letters and apostrophes.
        boolean allLetters = true;
        for (int pos = 0; pos < typed.length(); pos++) {
            char ch = typed.charAt(pos);
            if (!Character.isLetter(ch) && ch != '\'') {
                allLetters = false;
                break;
            }
        }
        // Mixed case means an upper-case letter after the first char without the whole word being
        // upper case: "heLLo" is mixed, "HELLO" and "Hello" are not.
        String pl = StringsKt.drop(typed, 1);
        boolean mixedCase = false;
        for (int pos = 0; pos < pl.length(); pos++) {
            if (Character.isUpperCase(pl.charAt(pos))) {
                if (!typed.equals(typed.toUpperCase(Locale.US))) {
                    mixedCase = true;
                }
                break;
            }
        }

        String autoFix = null;
        if (allLetters && !mixedCase) {
            // For an unknown input the target is, in order, the learned fix, the exact alias, then
            // the best edit.
            if (!partialInDict) {
                Integer best = fixIdx;
                if (fixIdx < 0) {
                    best = null;
                }
                if (best == null) {
                    if (ai == null) {
                        best = bestIdx;
                        // The best edit needs a score of at least logFreqMin unless trusted, and
                        // inputs under 4 chars need at least logFreqLow even when trusted.
                        if (bestIdx < 0 || !bestTrusted && !(scoreOf(bestIdx) >= logFreqMin)
                                || lowerCase.length() < 4 && !(scoreOf(bestIdx) >= logFreqLow)) {
                            best = null;
                        }
                    } else {
                        best = ai;
                    }
                }
                if (best != null) {
                    autoFix = matchCase(typed, displayAt(best.intValue()));
                }
            } else if (typed.equals(lowerCase) && !Objects.equals(displayAt(typedIdx), lowerCase)
                    && (lowerCase.length() >= 4 || typedIdx >= this.baseWords.length || StringsKt.startsWith(displayAt(typedIdx), "I", false))) {
                autoFix = displayAt(typedIdx);
            }
        }

        // Candidates are ranked, recased to match the input, and de-duplicated, since different
        // indexes can show the same text.
        List sortedWith2 = CollectionUtils.sortedWith(cand.entrySet(), new SortKeyComparator(4));
        ArrayList destination = new ArrayList(CollectionsKt.collectionSizeOrDefault(sortedWith2, 10));
        for (Object next : sortedWith2) {
            Object key = ((Map.Entry) next).getKey();
            destination.add(matchCase(typed, displayAt(((Number) key).intValue())));
        }
        List distinct = CollectionUtils.distinct(destination);
        ArrayList designated = new ArrayList(3);
        int autoFixPos;
        int typedPos;
        // Positions: with an autocorrection it comes first and the typed word second.
        if (autoFix != null) {
            designated.add(autoFix);
            designated.add(typed);
            typedPos = 1;
            autoFixPos = 0;
        } else if (!partialInDict && !distinct.contains(typed)) {
            if (distinct.isEmpty()) {
                designated.add(typed);
                autoFixPos = -1;
                typedPos = 0;
            } else {
                designated.add(distinct.get(0));
                designated.add(typed);
                typedPos = 1;
                autoFixPos = -1;
            }
        } else {
            // Otherwise no slot is marked as autocorrection or typed word.
            autoFixPos = -1;
            typedPos = -1;
        }
        // Fills up to three entries from the ranked list, skipping ones already placed.
        for (String v : (List<String>) distinct) {
            if (designated.size() >= 3) {
                break;
            }
            if (!designated.contains(v)) {
                designated.add(v);
            }
        }
        return new Suggestions(designated, autoFixPos, typedPos, autoFix, 0, false, 0, null, 0, 16368);
    }

    /**
     * Picks the most likely reading of the input among generated typo variants, runs suggest on
     * it, and may turn it into an autocorrection.
     */
    public final Suggestions suggestWithCorrection(String typed, String prevWord, boolean autocorrect) {
        List typos = KeyboardUtilsKt.generateTypoCandidates(typed, true);
        String letters;
        // No variants means no suggestions.
        if (typos.isEmpty()) {
            letters = null;
        } else if (this.learningEnabled && typos.size() != 1) {
            syncIfStale();
            int prevIdx = indexOfWord(prevWord);
            LetterGroup best = null;
            float bestScore = Float.NEGATIVE_INFINITY;
            for (LetterGroup gg : (List<LetterGroup>) typos) {
                String lowerCase = CaseUtil.lowerCase(Locale.US, "US", gg.letters, Locale.US, "toLowerCase(...)");
                int found = wordIndex(lowerCase);
                int insIdx;
                if (found >= 0) {
                    insIdx = found;
                } else {
                    Integer ai = this.aliasIndex.get(lowerCase);
                    if (ai == null) {
                        // Variants that are neither known words nor aliases are not scored in this
                        // pass.
                        continue;
                    }
                    insIdx = ai.intValue();
                }
                float score = scoreOf(insIdx);
                // Each variant's count costs 5, so a known word needing fewer changes usually
                // wins.
                float score2 = pairScore(prevIdx, insIdx) + score - gg.count * 5.0f;
                if (score2 > bestScore) {
                    bestScore = score2;
                    best = gg;
                }
            }
            // Only when no variant is a known word are they compared by their best completion.
            if (best == null) {
                // No candidate is a known word: rank them by their best completion.
                for (LetterGroup gg2 : (List<LetterGroup>) typos) {
                    String lowerCase2 = CaseUtil.lowerCase(Locale.US, "US", gg2.letters, Locale.US, "toLowerCase(...)");
                    String[] strArr = this.baseWords;
                    int lo = 0;
                    int hi = strArr.length;
                    while (lo < hi) {
                        int mid = (lo + hi) >>> 1;
                        if (strArr[mid].compareTo(lowerCase2) < 0) {
                            lo = mid + 1;
                        } else {
                            hi = mid;
                        }
                    }
                    float phoneticScore = Float.NEGATIVE_INFINITY;
                    int idx2 = lo;
                    while (idx2 < this.baseWords.length && StringsKt.startsWith(this.baseWords[idx2], lowerCase2, false)) {
                        // Same length penalty as insertTopCandidate, without context: base prefix
                        // "hel" to "hello" scores scoreOf minus 0.7.
                        phoneticScore = Math.max(phoneticScore, scoreOf(idx2) - (this.baseWords[idx2].length() - lowerCase2.length()) * 0.35f);
                        idx2++;
                    }
                    Object extras = this.extraList;
                    int extraCount = ((Collection) extras).size();
                    for (int j = 0; j < extraCount; j++) {
                        if (StringsKt.startsWith((String) ((List) extras).get(j), lowerCase2, false)) {
                            phoneticScore = Math.max(phoneticScore,
                                    scoreOf(this.baseWords.length + j) - (((String) ((List) extras).get(j)).length() - lowerCase2.length()) * 0.35f);
                        }
                    }
                    // A variant with no completion keeps negative infinity and is never picked
                    // here.
                    float score3 = phoneticScore - gg2.count * 5.0f;
                    if (score3 > bestScore) {
                        bestScore = score3;
                        best = gg2;
                    }
                }
            }
            // If nothing scored, the first variant is the fallback.
            letters = (best == null ? (LetterGroup) typos.get(0) : best).letters;
        } else {
            letters = ((LetterGroup) typos.get(0)).letters;
        }
        if (letters == null) {
            return Suggestions.DEFAULT;
        }
        // suggest sees the chosen variant, not the raw input.
        Suggestions base = suggest(letters, prevWord);
        Iterable words = base.words;
        ArrayList others = new ArrayList();
        int index = 0;
        for (Object item : words) {
            int nextIndex = index + 1;
            // Guard for the indexed loop; only trips if the counter overflows int.
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            // Drops the entry at rawIndex so the remaining words list only alternatives.
            if (index != base.rawIndex) {
                others.add(item);
            }
            index = nextIndex;
        }
        String correction = null;
        // Autocorrection is considered only when asked for and the raw input is not itself a known
        // word.
        if (autocorrect
                && wordIndex(CaseUtil.lowerCase(Locale.US, "US", typed, Locale.US, "toLowerCase(...)")) < 0) {
            LetterGroup first = (LetterGroup) CollectionUtils.firstOrNull(KeyboardUtilsKt.generateTypoCandidates(typed, false));
            // The chosen variant must also be the first variant generated with the second argument
            // false.
            if (letters.equals(first != null ? first.letters : null)) {
                int letterCount = 0;
                for (int i = 0; i < typed.length(); i++) {
                    if (Character.isLetter(typed.charAt(i))) {
                        letterCount++;
                    }
                }
                // Needs at least two letters in the raw input.
                if (letterCount >= 2) {
                    String candLower = CaseUtil.lowerCase(Locale.US, "US", letters, Locale.US, "toLowerCase(...)");
                    int idx3 = wordIndex(candLower);
                    Integer database;
                    if (idx3 >= 0) {
                        database = idx3;
                    } else {
                        database = this.aliasIndex.get(candLower);
                    }
                    if (database != null) {
                        int lastDigit = -1;
                        for (int j = typed.length() - 1; j >= 0; j--) {
                            if (Character.isDigit(typed.charAt(j))) {
                                lastDigit = j;
                                break;
                            }
                        }
                        int lastLetter = -1;
                        for (int j2 = typed.length() - 1; j2 >= 0; j2--) {
                            if (Character.isLetter(typed.charAt(j2))) {
                                lastLetter = j2;
                                break;
                            }
                        }
                        // Input ending in letters needs less evidence than input ending in digits.
                        boolean endsWithLetters = lastDigit < lastLetter;
                        // "h3llo" ends in letters and needs logFreqMin; "hello2" ends in a digit
                        // and needs logFreqHigh.
                        if (!(scoreOf(database.intValue()) < (endsWithLetters ? logFreqMin : logFreqHigh))) {
                            correction = matchCase(letters, displayAt(database.intValue()));
                        }
                    }
                }
            }
        }
        if (correction != null) {
            // Same layout as the correction-table result: correction, typed, then one other word.
            List head = ArrayUtils.asList2(new String[]{correction, typed});
            ArrayList rest = new ArrayList();
            for (Object o : others) {
                if (!Objects.equals((String) o, correction)) {
                    rest.add(o);
                }
            }
            ArrayList combined = CollectionUtils.plusAll(head, CollectionUtils.take(rest, 1));
            return new Suggestions(combined, 0, 1, correction, 0, false, 0, null, 0, 16368);
        }
        // With no alternatives left, the default result is returned.
        if (others.isEmpty()) {
            return Suggestions.DEFAULT;
        }
        // Alternatives only, both position fields 0 and no autocorrection.
        return new Suggestions(others, 0, 0, null, 0, false, 0, null, 0, 16382);
    }
}
