/*
 * Ranks word suggestions and autocorrections for typed text. It draws on a sorted base word list,
 * a sorted list of extra words, and a dynamic word list rebuilt from a personal dictionary. All
 * words share one index space: indices below baseWords.length address the base arrays, and higher
 * ones address the dynamic lists shifted by that length. suggest picks one fuzzy variant of the
 * input, passes it to computeSuggestions, and may add its own correction. computeSuggestions
 * gathers prefix matches and single-edit candidates and scores each one with totalWeight plus a
 * context bonus from scoreCandidate. syncIfStale keeps the dynamic lists and usage arrays in step
 * with the personal dictionary's version before they are read.
 */
package dictionary;

import collections.CollectionOps;
import collections.EmptyList;
import collections.EmptyMap;
import collections.IterableOps;
import collections.ListFactory;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import text.StringMatch;
import text.StringOps;

/**
 * The word and usage arrays are replaced as a whole by rebuild; the one exception is refreshUsage,
 * which overwrites a single slot of baseUsage or dynamicUsage.
 */
public final class Dictionary {

    /**
     * Every array and map starts empty, so lookups miss until they are filled. A syncedVersion of
     * -1 makes the first syncIfStale rebuild unless personal.version is also -1. A cachedWordIndex
     * of -2 can never match a cached context, because scoreCandidate returns before its cache for
     * any negative context.
     */
    public Dictionary(UserDictionary personal, Language language) {
        this.personal = personal;
        this.language = language;
        this.baseWords = new String[0];
        this.displayWords = new String[0];
        this.baseWeights = new float[0];
        this.indexByWord = new HashMap<>();
        this.extraIndex = new HashMap<>();
        this.lookupChars = new char[0];
        this.altChars = new char[0];
        this.extraWords = new String[0];
        this.extraIndices = new int[0];
        this.matchPositions = new HashMap<>();
        this.matchScores = new HashMap<>();
        this.cachedOrder = new int[0];
        EmptyList empty = EmptyList.INSTANCE;
        this.dynamicWords = empty;
        this.dynamicDisplay = empty;
        this.baseUsage = new float[0];
        this.dynamicUsage = new float[0];
        this.syncedVersion = -1;
        this.cachedWordIndex = -2;
        this.cachedNeighbors = EmptyMap.INSTANCE;
    }

    /**
     * While false, computeSuggestions returns Suggestions.DEFAULT at once, and suggest takes the
     * first fuzzy variant without comparing the others.
     */
    public volatile boolean enabled;
    public final UserDictionary personal;
    public final Language language;
    /**
     * Base words must stay sorted by String.compareTo so the lower-bound searches can find each
     * prefix run. displayWords, baseWeights and baseUsage are read at the same index, as displayAt
     * and totalWeight show.
     */
    public String[] baseWords;
    public String[] displayWords;
    public float[] baseWeights;
    public HashMap<String, Integer> indexByWord;
    /**
     * Maps a lower-case word to an index that computeSuggestions uses directly into baseWeights
     * when the typed word is an exact key.
     */
    public HashMap<String, Integer> extraIndex;
    public char[] lookupChars;
    public char[] altChars;
    /**
     * extraWords must be sorted for its binary search, and extraIndices gives, for each position,
     * the word index that is scored in its place.
     */
    public String[] extraWords;
    public int[] extraIndices;
    /**
     * Keyed by context word index: the candidate indices that earn a pair bonus in scoreCandidate.
     * matchScores holds one score per position of that array.
     */
    public HashMap<Integer, int[]> matchPositions;
    public HashMap<Integer, float[]> matchScores;
    public int[] cachedOrder;
    /**
     * Lower-case forms of the personal words, in the same order as dynamicDisplay and
     * dynamicUsage. They are held as Object or raw List and cast at each use.
     */
    public volatile Object dynamicWords;
    public volatile List dynamicDisplay;
    public float[] baseUsage;
    public float[] dynamicUsage;
    /**
     * The personal.version that rebuild last saw. cachedWordIndex names the context whose n-gram
     * map is held in cachedNeighbors.
     */
    public int syncedVersion;
    public int cachedWordIndex;
    public Object cachedNeighbors;
    /**
     * Natural logs, about 18.42, 17.22, 16.81 and 13.30 for the first four. Dynamic words always
     * weigh LOG_BASE_WEIGHT plus a non-negative usage, so they always clear the short and mid
     * thresholds.
     */
    public static final float LOG_PRIOR_MAX = (float) Math.log(100.0e6d);
    public static final float LOG_BASE_WEIGHT = (float) Math.log(30.0e6d);
    public static final float LOG_SHORT_WEIGHT = (float) Math.log(20.0e6d);
    public static final float LOG_MID_WEIGHT = (float) Math.log(600000.0d);
    public static final float LOG_BONUS = (float) Math.log(1.0249e12d);

    /**
     * Copies the casing pattern of typed onto replacement. typed must be non-empty, because
     * charAt(0) is read.
     */
    public static String applyCase(String typed, String replacement) {
        // Input of two or more characters that is all upper case and holds at least one cased
        // letter upper-cases the whole replacement. The lower-case check excludes input such as
        // "42", which both conversions leave unchanged.
        if (typed.length() > 1 && typed.equals(typed.toUpperCase(Locale.US)) && !typed.equals(typed.toLowerCase(Locale.US))) {
            String upperCase = replacement.toUpperCase(Locale.US);
            return upperCase;
        }
        // A single upper-case character, or a leading capital such as in "Teh", sends only the
        // first character of the replacement through KeyboardUtils.toUpperString; anything else
        // returns the replacement unchanged.
        if (!Character.isUpperCase(typed.charAt(0)) || replacement.length() <= 0) {
            return replacement;
        }
        char charAt = replacement.charAt(0);
        String valueOf = String.valueOf(KeyboardUtils.toUpperString(charAt));
        String substring = replacement.substring(1);
        return valueOf + substring;
    }

    /**
     * Keeps topScores and topWords as six slots ordered by descending score. Score is the
     * candidate's total weight, minus 0.35 per extra character, plus context, plus matchBonus only
     * when the lengths match. For example, typed "th" against "the" gives lengthDiff 1, so 0.35 is
     * taken off and no bonus is added.
     */
    public static final void insertTopCandidate(Dictionary dictionary, String typed, int wordIdx, float[] topScores, int[] topWords, int candidate, float matchBonus) {
        int lengthDiff = dictionary.wordAt(candidate).length() - typed.length();
        float total = dictionary.totalWeight(candidate) - (lengthDiff * 0.35f);
        float score = (total + dictionary.scoreCandidate(wordIdx, candidate)) + (lengthDiff == 0 ? matchBonus : 0.0f);
        // Empty slots hold negative infinity, so any finite score gets in until all six are
        // filled.
        if (!(score > topScores[5])) {
            return;
        }
        int k = 5;
        // Insertion step: weaker entries shift down one slot and the old slot-5 entry falls off.
        // An equal score stays behind the existing entry, because only a strictly greater score
        // moves up.
        while (k > 0) {
            if (!(score > topScores[k - 1])) {
                break;
            }
            topWords[k] = topWords[k - 1];
            topScores[k] = topScores[k - 1];
            k--;
        }
        topWords[k] = candidate;
        topScores[k] = score;
    }

    /**
     * Keeps the best score per word index, so a word reached both by prefix and by several edits
     * is ranked by its strongest path.
     */
    public static final void putMaxScore(HashMap<Integer, Float> scores, int key, float value) {
        Float old = scores.get(Integer.valueOf(key));
        if (old == null || value > old.floatValue()) {
            scores.put(Integer.valueOf(key), Float.valueOf(value));
        }
    }

    /**
     * Context bonus for candidateIdx following the word at contextIdx. A negative context, such as
     * a sentence start or an unknown previous word, adds nothing.
     */
    public final float scoreCandidate(int contextIdx, int candidateIdx) {
        boolean matched;
        if (contextIdx < 0) {
            return 0.0f;
        }
        // The n-gram map is fetched only when the context changes. refreshUsage and rebuild set
        // the index to -2 so the next call reloads the map.
        if (this.cachedWordIndex != contextIdx) {
            String str = this.language.code;
            String wordAt = wordAt(contextIdx);
            this.cachedNeighbors = this.personal.getNgrams(str, wordAt);
            this.cachedWordIndex = contextIdx;
        }
        float neighborBonus = 0.0f;
        if (!((Map) this.cachedNeighbors).isEmpty()) {
            Integer num = (Integer) ((Map) this.cachedNeighbors).get(wordAt(candidateIdx));
            int count = num != null ? num.intValue() : 0;
            // Needs at least two co-occurrences. A count of 2 gives 2 + ln 2 × 1.5 ≈ 3.04, and a
            // count of 20 gives ≈ 6.49, which is capped at 6.
            neighborBonus = count >= 2 ? Math.min(6.0f, 2.0f + (((float) Math.log(count)) * 1.5f)) : 0.0f;
        }
        // Dynamic words only ever get the n-gram bonus; the pair table applies to base candidates.
        if (candidateIdx >= this.baseWords.length) {
            return neighborBonus;
        }
        // Linear search that leaves i at the matching position, so the same i reads the parallel
        // matchScores entry.
        int[] arr = (int[]) this.matchPositions.get(contextIdx);
        if (arr != null) {
            int length = arr.length;
            int i = 0;
            while (true) {
                if (i >= length) {
                    matched = false;
                    break;
                }
                if (arr[i] == candidateIdx) {
                    matched = true;
                    break;
                }
                i++;
            }
            if (matched) {
                float[] matchedArr = (float[]) matchScores.get(contextIdx);
                // The stored pair score plus LOG_BONUS, less the context word's base weight, is
                // compared against the candidate's own base weight. The excess is clamped between
                // 0 and 8 by KeyboardUtils.clampFloat, scaled by 0.9, and added to a floor of 1.
                float f = (matchedArr[i] + LOG_BONUS) - baseWeights[contextIdx];
                float score = 1.0f + (KeyboardUtils.clampFloat(f - baseWeights[candidateIdx], 0.0f, 8.0f) * 0.90f);
                return score + neighborBonus;
            }
        }
        return neighborBonus;
    }

    /**
     * "<S>" and null yield -1, which makes scoreCandidate return 0. Lookup order is exact base
     * key, extra key, then lookupIndex for dynamic words, all on the lower-cased word after a
     * staleness check.
     */
    public final int findIndex(String word) {
        if (word == null || word.equals("<S>")) {
            return -1;
        }
        syncIfStale();
        String lowercase = word.toLowerCase(Locale.US);
        Integer num = indexByWord.get(lowercase);
        if (num != null) {
            return num.intValue();
        }
        Integer extra = extraIndex.get(lowercase);
        return extra != null ? extra.intValue() : lookupIndex(lowercase);
    }

    /**
     * Expects an already lower-cased word and does not sync. It does not consult extraIndex, which
     * is why callers fall back to that map themselves. Dynamic words are found by a linear indexOf
     * and returned shifted past the base words.
     */
    public final int lookupIndex(String word) {
        Integer num = indexByWord.get(word);
        if (num != null) {
            return num.intValue();
        }
        String str = word;
        int indexOf = ((List) dynamicWords).indexOf(str);
        if (indexOf >= 0) {
            return this.baseWords.length + indexOf;
        }
        return -1;
    }

    /**
     * Base words weigh baseWeights plus baseUsage; dynamic words weigh LOG_BASE_WEIGHT plus
     * dynamicUsage.
     */
    public final float totalWeight(int idx) {
        float v1;
        float v2;
        if (idx < this.baseWords.length) {
            v2 = this.baseWeights[idx];
            v1 = this.baseUsage[idx];
        } else {
            v1 = LOG_BASE_WEIGHT;
            v2 = this.dynamicUsage[idx - this.baseWords.length];
        }
        return v1 + v2;
    }

    /**
     * Compares versions only; any change to personal.version triggers a full rebuild.
     */
    public final void syncIfStale() {
        if (this.syncedVersion != this.personal.version) {
            rebuild();
        }
    }

    /**
     * Edit-based scores subtract half of this from totalWeight, so corrections keep only half of a
     * word's personal usage boost.
     */
    public final float usageWeight(int idx) {
        if (idx < this.baseWords.length) {
            return this.baseUsage[idx];
        }
        return this.dynamicUsage[idx - this.baseWords.length];
    }

    /**
     * Returns the lower-case stored form; displayAt returns the form shown to the user.
     */
    public final String wordAt(int idx) {
        return idx < this.baseWords.length ? this.baseWords[idx] : (String) ((List) this.dynamicWords).get(idx - this.baseWords.length);
    }

    /**
     * Characters in the language's own alphabet pass through. Others are replaced by the first
     * character of KeyboardUtils.stripAccents applied to them.
     */
    public final char normalizeChar(char ch) {
        if (StringOps.contains(this.language.letters, ch)) {
            return ch;
        }
        return KeyboardUtils.stripAccents(String.valueOf(ch)).charAt(0);
    }

    /**
     * "<S>" maps to "<s>". A known word maps to its stored lower-case form, and any other word to
     * its plain lower-cased text.
     */
    public final String canonicalize(String word) {
        if (word == null) {
            return null;
        }
        if (word.equals("<S>")) {
            return "<s>";
        }
        int idx = findIndex(word);
        return idx < 0 ? word.toLowerCase(Locale.US) : wordAt(idx);
    }

    /**
     * Recomputes one word's usage weight after its count changes, and expects a lower-case word.
     * If the version moved, a full rebuild replaces this single-slot update.
     */
    public final void refreshUsage(String lower) {
        int idx;
        this.cachedWordIndex = -2;
        if (this.syncedVersion != this.personal.version) {
            rebuild();
            return;
        }
        int idx2 = lookupIndex(lower);
        UserDictionary userDictionary = this.personal;
        String code = this.language.code;
        int count = 0;
        // The word map is read while holding the personal dictionary's monitor; idx here ends up
        // as a usage count, not an index.
        synchronized (userDictionary) {
            // A language-independent entry takes precedence over the language-specific one.
            WordEntry wordEntry = (WordEntry) userDictionary.words.get(UserDictionary.joinKey("", lower));
            if (wordEntry != null) {
                idx = wordEntry.count;
            } else {
                WordEntry wordEntry2 = (WordEntry) userDictionary.words.get(UserDictionary.joinKey(code, lower));
                if (wordEntry2 != null) {
                    count = wordEntry2.count;
                }
                idx = count;
            }
        }
        // Count 1 gives ln 2 × 1.2 ≈ 0.83, and count 10 gives ≈ 2.88. Count 20 gives ≈ 3.65, which
        // is capped at 3.5. Zero or negative counts give 0.
        float usage = idx <= 0 ? 0.0f : Math.min(3.5f, ((float) Math.log(idx + 1.0f)) * 1.2f);
        // A word that is neither a base nor a dynamic word (index -1) leaves both arrays
        // untouched.
        if (idx2 >= 0 && idx2 < this.baseWords.length) {
            this.baseUsage[idx2] = usage;
        } else if (idx2 >= this.baseWords.length) {
            this.dynamicUsage[idx2 - this.baseWords.length] = usage;
        }
    }

    /**
     * Builds up to three suggestions and an optional correction for typed, with previous as
     * context. Prefix and single-edit candidates feed one score map, and the best edit decides the
     * correction.
     */
    public final Suggestions computeSuggestions(String typed, String previous) {
        if (!this.enabled || typed.length() == 0) {
            return Suggestions.DEFAULT;
        }
        syncIfStale();
        String lower = typed.toLowerCase(Locale.US);
        int typedIdx = lookupIndex(lower);
        boolean known = typedIdx >= 0;
        int contextIdx = findIndex(previous);
        HashMap<Integer, Float> scores = new HashMap<>();
        // Six ranking slots for prefix matches, filled by insertTopCandidate.
        int[] topWords = new int[6];
        for (int k = 0; k < 6; k++) {
            topWords[k] = -1;
        }
        float[] topScores = new float[6];
        for (int k = 0; k < 6; k++) {
            topScores[k] = Float.NEGATIVE_INFINITY;
        }
        float best = Float.NEGATIVE_INFINITY;

        // Prefix matches in the sorted base words, starting at the lower bound.
        String[] words = this.baseWords;
        // Lower bound: pos ends at the first word not less than lower, so every word with that
        // prefix follows in one contiguous run.
        int high = words.length;
        int pos = 0;
        while (pos < high) {
            int mid = (pos + high) >>> 1;
            if (words[mid].compareTo(lower) < 0) {
                pos = mid + 1;
            } else {
                high = mid;
            }
        }
        while (pos < this.baseWords.length && StringMatch.startsWith(this.baseWords[pos], lower)) {
            // Base and dynamic prefix matches get a same-length bonus of 30; extra words get 25.
            insertTopCandidate(this, lower, contextIdx, topScores, topWords, pos, 30.0f);
            pos++;
        }
        Object dynamic = this.dynamicWords;
        int dynamicSize = ((Collection) dynamic).size();
        // Dynamic words are scanned in full rather than binary-searched.
        for (int w = 0; w < dynamicSize; w++) {
            if (StringMatch.startsWith((String) ((List) dynamic).get(w), lower)) {
                insertTopCandidate(this, lower, contextIdx, topScores, topWords, this.baseWords.length + w, 30.0f);
            }
        }
        String[] extras = this.extraWords;
        int extraHigh = extras.length;
        int extraPos = 0;
        while (extraPos < extraHigh) {
            int mid = (extraPos + extraHigh) >>> 1;
            if (extras[mid].compareTo(lower) < 0) {
                extraPos = mid + 1;
            } else {
                extraHigh = mid;
            }
        }
        while (extraPos < this.extraWords.length && StringMatch.startsWith(this.extraWords[extraPos], lower)) {
            insertTopCandidate(this, lower, contextIdx, topScores, topWords, this.extraIndices[extraPos], 25.0f);
            extraPos++;
        }
        // Only the six best prefix matches enter the score map, alongside all edit candidates.
        for (int k = 0; k < 6; k++) {
            int candidate = topWords[k];
            if (candidate >= 0) {
                putMaxScore(scores, candidate, topScores[k]);
            }
        }
        // An exact extra-word hit scores its base weight plus 20.
        Integer extra = this.extraIndex.get(lower);
        if (extra != null) {
            putMaxScore(scores, extra, this.baseWeights[extra.intValue()] + 20.0f);
        }

        int length = lower.length();
        int bestIdx;
        boolean strong;
        // Edit candidates are tried only for lengths 2 to 24. Other lengths rely on prefix and
        // extra matches alone, and bestIdx stays -1.
        if (2 <= length && length < 25) {
            StringBuilder builder = new StringBuilder(lower.length() + 1);
            strong = false;
            bestIdx = -1;

            // Single-character deletions.
            int deleteCount = lower.length();
            for (int at = 0; at < deleteCount; at++) {
                builder.setLength(0);
                builder.append(lower, 0, at);
                builder.append(lower, at + 1, lower.length());
                // Deleting a letter that repeats the one before costs 3.5 instead of 8. For
                // "helllo", deleting the second or third 'l' costs 3.5, deleting the first costs
                // 8, and putMaxScore keeps the better score for "hello".
                boolean doubled = at > 0 && lower.charAt(at - 1) == lower.charAt(at);
                String candidate = builder.toString();
                float cost = doubled ? 3.5f : 8.0f;
                int idx = lookupIndex(candidate);
                // A word found only among the extra words costs one more.
                if (idx < 0 && this.extraWords.length != 0) {
                    Integer extraIdx = this.extraIndex.get(candidate);
                    idx = extraIdx != null ? extraIdx.intValue() : -1;
                    cost += 1.0f;
                }
                if (idx >= 0) {
                    float context = scoreCandidate(contextIdx, idx);
                    // strong marks a best candidate backed by context or taken from the personal
                    // words; it later relaxes the weight threshold for correcting.
                    float score = totalWeight(idx) - usageWeight(idx) * 0.5f - cost + context;
                    putMaxScore(scores, idx, score);
                    if (score > best) {
                        strong = context > 0.0f || idx >= this.baseWords.length;
                        bestIdx = idx;
                        best = score;
                    }
                }
            }

            // Swaps of adjacent characters.
            int swapCount = lower.length() - 1;
            for (int at = 0; at < swapCount; at++) {
                char current = lower.charAt(at);
                // Equal neighbors are skipped, because swapping them reproduces the input.
                if (current != lower.charAt(at + 1)) {
                    builder.setLength(0);
                    builder.append(lower);
                    builder.setCharAt(at, lower.charAt(at + 1));
                    builder.setCharAt(at + 1, lower.charAt(at));
                    String candidate = builder.toString();
                    int idx = lookupIndex(candidate);
                    float cost;
                    if (idx < 0 && this.extraWords.length != 0) {
                        Integer extraIdx = this.extraIndex.get(candidate);
                        idx = extraIdx != null ? extraIdx.intValue() : -1;
                        // Swaps cost 3.5, or 4.5 when the result is found among the extra words.
                        cost = 4.5f;
                    } else {
                        cost = 3.5f;
                    }
                    if (idx >= 0) {
                        float context = scoreCandidate(contextIdx, idx);
                        float score = totalWeight(idx) - usageWeight(idx) * 0.5f - cost + context;
                        putMaxScore(scores, idx, score);
                        if (score > best) {
                            strong = context > 0.0f || idx >= this.baseWords.length;
                            best = score;
                            bestIdx = idx;
                        }
                    }
                }
            }

            // Substitutions; neighbouring keys are cheaper.
            int substituteCount = lower.length();
            for (int at = 0; at < substituteCount; at++) {
                // Keys adjacent to the current character; a missing entry counts as none.
                String neighbors = (String) ((Map) this.language.adjacentKeys.getValue()).get(lower.charAt(at));
                if (neighbors == null) {
                    neighbors = "";
                }
                String letters = this.language.letters;
                int letterCount = letters.length();
                for (int l = 0; l < letterCount; l++) {
                    char ch = letters.charAt(l);
                    // The apostrophe is never substituted in, and the same character is skipped.
                    // Neighbor keys cost 7.5, any other letter 14.
                    if (ch != lower.charAt(at) && ch != '\'') {
                        builder.setLength(0);
                        builder.append(lower);
                        builder.setCharAt(at, ch);
                        String candidate = builder.toString();
                        float cost = StringOps.contains(neighbors, ch) ? 7.5f : 14.0f;
                        int idx = lookupIndex(candidate);
                        if (idx < 0 && this.extraWords.length != 0) {
                            Integer extraIdx = this.extraIndex.get(candidate);
                            idx = extraIdx != null ? extraIdx.intValue() : -1;
                            cost += 1.0f;
                        }
                        if (idx >= 0) {
                            float context = scoreCandidate(contextIdx, idx);
                            float score = totalWeight(idx) - usageWeight(idx) * 0.5f - cost + context;
                            putMaxScore(scores, idx, score);
                            if (score > best) {
                                strong = context > 0.0f || idx >= this.baseWords.length;
                                best = score;
                                bestIdx = idx;
                            }
                        }
                    }
                }
            }

            // Insertions at every position, including the end.
            int insertCount = lower.length();
            // The inclusive bound also tries appending at the end.
            for (int at = 0; at <= insertCount; at++) {
                String letters = this.language.letters;
                int letterCount = letters.length();
                for (int l = 0; l < letterCount; l++) {
                    char ch = letters.charAt(l);
                    builder.setLength(0);
                    builder.append(lower, 0, at);
                    builder.append(ch);
                    builder.append(lower, at, lower.length());
                    boolean nearSame = at > 0 && lower.charAt(at - 1) == ch
                            || at < lower.length() && lower.charAt(at) == ch;
                    String candidate = builder.toString();
                    // Inserting an apostrophe costs 1, as in "dont" to "don't". Doubling a
                    // neighboring letter costs 2.5, as in "helo" to "hello", and any other letter
                    // costs 7.
                    float cost = ch == '\'' ? 1.0f : nearSame ? 2.5f : 7.0f;
                    int idx = lookupIndex(candidate);
                    if (idx < 0 && this.extraWords.length != 0) {
                        Integer extraIdx = this.extraIndex.get(candidate);
                        idx = extraIdx != null ? extraIdx.intValue() : -1;
                        cost += 1.0f;
                    }
                    if (idx >= 0) {
                        float context = scoreCandidate(contextIdx, idx);
                        float score = totalWeight(idx) - usageWeight(idx) * 0.5f - cost + context;
                        putMaxScore(scores, idx, score);
                        if (score > best) {
                            strong = context > 0.0f || idx >= this.baseWords.length;
                            best = score;
                            bestIdx = idx;
                        }
                    }
                }
            }
        } else {
            strong = false;
            bestIdx = -1;
        }

        // A fixed replacement overrides ranking: the replacement comes first and the typed text
        // second. If the typed word is known, DEFAULT is returned instead.
        String replacement = (String) ((Map) this.language.replacements).get(lower);
        if (replacement != null) {
            List head = ListFactory.of(new String[]{applyCase(typed, replacement), typed});
            Set entries = scores.entrySet();
            Iterable ranked = CollectionOps.sortedWith(entries, new WordSorter(5));
            ArrayList candidates = new ArrayList<>(IterableOps.sizeOrDefault(ranked));
            for (Map.Entry entry : (Iterable<Map.Entry>) ranked) {
                candidates.add(applyCase(typed, displayAt(((Number) entry.getKey()).intValue())));
            }
            ArrayList others = new ArrayList<>();
            int candidateCount = candidates.size();
            for (int c = 0; c < candidateCount; c++) {
                Object candidate = candidates.get(c);
                // Candidates equal to the cased replacement are removed so it does not appear
                // twice.
                if (!applyCase(typed, replacement).equals(candidate)) {
                    others.add(candidate);
                }
            }
            ArrayList merged = CollectionOps.plus(head, CollectionOps.drop(others, 1));
            if (known) {
                return Suggestions.DEFAULT;
            }
            // The argument slots that later receive correctionPos and typedPos are given 0 and 1
            // here.
            return new Suggestions(merged, 0, 1, (String) merged.get(0), 0, false, 0, null, 0, 1008);
        }

        // Only letters and apostrophes count as a word; digits or symbols disable correction.
        boolean wordLike = true;
        for (int c = 0; c < typed.length(); c++) {
            char ch = typed.charAt(c);
            if (!Character.isLetter(ch) && ch != '\'') {
                wordLike = false;
                break;
            }
        }
        String tail = StringOps.tail(typed);
        boolean mixedCase = false;
        // Any upper-case character in StringOps.tail(typed) blocks correction, unless the whole
        // input is upper case.
        for (int c = 0; c < tail.length(); c++) {
            if (Character.isUpperCase(tail.charAt(c))) {
                mixedCase = !typed.equals(typed.toUpperCase(Locale.US));
                break;
            }
        }

        String correction = null;
        if (wordLike && !mixedCase) {
            if (!known) {
                // An exact extra-word match wins over any edit candidate.
                Integer target = extra;
                if (target == null) {
                    target = bestIdx;
                    // Correction needs a best edit candidate that is strong or weighs at least ≈
                    // 13.30. Inputs shorter than 4 also need at least ≈ 16.81. Dynamic words
                    // always meet both thresholds.
                    if (bestIdx < 0 || !strong && !(totalWeight(bestIdx) >= LOG_MID_WEIGHT)
                            || lower.length() < 4 && !(totalWeight(bestIdx) >= LOG_SHORT_WEIGHT)) {
                        target = null;
                    }
                }
                if (target != null) {
                    correction = applyCase(typed, displayAt(target));
                }
            } else if (typed.equals(lower) && !lower.equals(displayAt(typedIdx))
                    && (lower.length() >= 4 || typedIdx >= this.baseWords.length || StringMatch.startsWith(displayAt(typedIdx), "I"))) {
                correction = displayAt(typedIdx);
            }
        }

        Set entries = scores.entrySet();
        // Every scored index is ranked, mapped to its display form and cased like the input.
        Iterable ranked = CollectionOps.sortedWith(entries, new WordSorter(4));
        ArrayList candidates = new ArrayList<>(IterableOps.sizeOrDefault(ranked));
        for (Map.Entry entry : (Iterable<Map.Entry>) ranked) {
            candidates.add(applyCase(typed, displayAt(((Number) entry.getKey()).intValue())));
        }
        // Duplicates are removed after casing, because different indices can share a display form.
        List unique = CollectionOps.distinct(candidates);
        ArrayList result = new ArrayList<>(3);
        int typedPos;
        int correctionPos;
        // Layouts: [correction, typed, …]; an unknown typed word not among the candidates gives
        // [best, typed, …] or [typed]; otherwise candidates only, with both positions -1.
        if (correction != null) {
            result.add(correction);
            result.add(typed);
            typedPos = 1;
            correctionPos = 0;
        } else if (!known && !unique.contains(typed)) {
            if (unique.isEmpty()) {
                result.add(typed);
                correctionPos = -1;
                typedPos = 0;
            } else {
                result.add(unique.get(0));
                result.add(typed);
                typedPos = 1;
                correctionPos = -1;
            }
        } else {
            correctionPos = -1;
            typedPos = -1;
        }
        // Fills to at most three entries, skipping any already present.
        for (String word : (List<String>) unique) {
            if (result.size() >= 3) {
                break;
            }
            if (!result.contains(word)) {
                result.add(word);
            }
        }
        return new Suggestions(result, correctionPos, typedPos, correction, 0, false, 0, null, 0, 1008);
    }

    /**
     * Chooses one fuzzy reading of typed, ranks it through computeSuggestions, and may replace the
     * resulting correction with its own autocorrection.
     */
    public final Suggestions suggest(String typed, String previous, boolean autoCorrect) {
        List variants = KeyboardUtils.generateFuzzyVariants(typed, true);
        String fuzzy;
        // With no variants, fuzzy stays null and DEFAULT is returned.
        if (variants.isEmpty()) {
            fuzzy = null;
        } else if (this.enabled && variants.size() != 1) {
            syncIfStale();
            int contextIdx = findIndex(previous);
            LetterGroup bestGroup = null;
            float bestScore = Float.NEGATIVE_INFINITY;
            // Prefer the variant that is a known word, weighted by context.
            for (LetterGroup group : (List<LetterGroup>) variants) {
                String lower = group.letters.toLowerCase(Locale.US);
                int idx = lookupIndex(lower);
                int wordIdx;
                if (idx >= 0) {
                    wordIdx = idx;
                } else {
                    Integer extraIdx = this.extraIndex.get(lower);
                    if (extraIdx == null) {
                        continue;
                    }
                    wordIdx = extraIdx;
                }
                float weight = totalWeight(wordIdx);
                // Each unit of a variant's penalty costs 5 points against its weight and context.
                float score = scoreCandidate(contextIdx, wordIdx) + weight - group.penalty * 5.0f;
                if (score > bestScore) {
                    bestScore = score;
                    bestGroup = group;
                }
            }
            // Otherwise pick the variant with the best prefix match.
            if (bestGroup == null) {
                for (LetterGroup group : (List<LetterGroup>) variants) {
                    String lower = group.letters.toLowerCase(Locale.US);
                    String[] words = this.baseWords;
                    int high = words.length;
                    int pos = 0;
                    while (pos < high) {
                        int mid = (pos + high) >>> 1;
                        if (words[mid].compareTo(lower) < 0) {
                            pos = mid + 1;
                        } else {
                            high = mid;
                        }
                    }
                    // Mirrors insertTopCandidate's length discount, without context or bonus. A
                    // variant without prefix matches stays at negative infinity and cannot be
                    // chosen, so if none match, variants.get(0) is used.
                    float prefixScore = Float.NEGATIVE_INFINITY;
                    while (pos < this.baseWords.length && StringMatch.startsWith(this.baseWords[pos], lower)) {
                        prefixScore = Math.max(prefixScore, totalWeight(pos) - (this.baseWords[pos].length() - lower.length()) * 0.35f);
                        pos++;
                    }
                    Object dynamic = this.dynamicWords;
                    int dynamicSize = ((Collection) dynamic).size();
                    for (int w = 0; w < dynamicSize; w++) {
                        if (StringMatch.startsWith((String) ((List) dynamic).get(w), lower)) {
                            prefixScore = Math.max(prefixScore,
                                    totalWeight(this.baseWords.length + w)
                                    - (((String) ((List) dynamic).get(w)).length() - lower.length()) * 0.35f);
                        }
                    }
                    float score = prefixScore - group.penalty * 5.0f;
                    if (score > bestScore) {
                        bestScore = score;
                        bestGroup = group;
                    }
                }
            }
            fuzzy = (bestGroup == null ? (LetterGroup) variants.get(0) : bestGroup).letters;
        } else {
            fuzzy = ((LetterGroup) variants.get(0)).letters;
        }

        if (fuzzy == null) {
            return Suggestions.DEFAULT;
        }

        Suggestions initial = computeSuggestions(fuzzy, previous);
        ArrayList refined = new ArrayList();
        int index = 0;
        // Copies the items except the one at position initial.end. The negative-index check throws
        // if the counter wraps.
        for (Object item : initial.items) {
            int next = index + 1;
            if (index < 0) {
                throw new ArithmeticException("Index overflow has happened.");
            }
            if (index != initial.end) {
                refined.add(item);
            }
            index = next;
        }

        String correction = null;
        // Autocorrection is considered only when the raw input, lower-cased, is not a known word.
        if (autoCorrect && lookupIndex(typed.toLowerCase(Locale.US)) < 0) {
            LetterGroup plain = (LetterGroup) CollectionOps.firstOrNull(KeyboardUtils.generateFuzzyVariants(typed, false));
            // The chosen fuzzy letters must equal the first variant generated with the flag false.
            if (fuzzy.equals(plain != null ? plain.letters : null)) {
                int alphaCount = 0;
                for (int i = 0; i < typed.length(); i++) {
                    if (Character.isLetter(typed.charAt(i))) {
                        alphaCount++;
                    }
                }
                // At least two letters are needed, so a single letter among digits is never
                // corrected.
                if (alphaCount >= 2) {
                    String norm = fuzzy.toLowerCase(Locale.US);
                    int idx = lookupIndex(norm);
                    Integer typeId = idx >= 0 ? Integer.valueOf(idx) : this.extraIndex.get(norm);
                    if (typeId != null) {
                        int lastDigit = -1;
                        for (int j = typed.length() - 1; j >= 0; j--) {
                            if (Character.isDigit(typed.charAt(j))) {
                                lastDigit = j;
                                break;
                            }
                        }
                        int lastLetter = -1;
                        for (int j = typed.length() - 1; j >= 0; j--) {
                            if (Character.isLetter(typed.charAt(j))) {
                                lastLetter = j;
                                break;
                            }
                        }
                        // Letters after the last digit allow a lower threshold.
                        boolean lettersAfterDigit = lastDigit < lastLetter;
                        // For "h3llo" the last letter comes after the last digit, so a weight of ≈
                        // 13.30 suffices; "hello1" needs ≈ 18.42. A personal word reaches 18.42
                        // once its usage is at least 1.2, which means a count of 2 or more.
                        if (!(totalWeight(typeId) < (lettersAfterDigit ? LOG_MID_WEIGHT : LOG_PRIOR_MAX))) {
                            correction = applyCase(fuzzy, displayAt(typeId));
                        }
                    }
                }
            }
        }

        if (correction != null) {
            List list2 = ListFactory.of(new String[]{correction, typed});
            ArrayList others = new ArrayList();
            int size = refined.size();
            for (int i = 0; i < size; i++) {
                Object item = refined.get(i);
                if (!correction.equals(item)) {
                    others.add(item);
                }
            }
            // The autocorrection comes first and the typed text second; the refined items follow
            // without the correction itself.
            ArrayList merged = CollectionOps.plus(list2, CollectionOps.drop(others, 1));
            return new Suggestions(merged, 0, 1, correction, 0, false, 0, null, 0, 1008);
        } else if (refined.isEmpty()) {
            return Suggestions.DEFAULT;
        } else {
            return new Suggestions(refined, 0, 0, null, 0, false, 0, null, 0, 1022);
        }
    }

    /**
     * Synchronized so that concurrent rebuilds do not interleave their array replacements.
     */
    public final synchronized void rebuild() {
        // The version is recorded first, so syncIfStale stops rebuilding for this version.
        this.syncedVersion = this.personal.version;
        ArrayList names = this.personal.getWordStrings();
        ArrayList nonEmpty = new ArrayList();
        int nameCount = names.size();
        for (int n = 0; n < nameCount; n++) {
            Object name = names.get(n);
            if (((String) name).length() > 0) {
                nonEmpty.add(name);
            }
        }
        List sortedWords = CollectionOps.sortedWith(nonEmpty, new WordSorter(6));
        HashMap<String, Integer> frequencies = this.personal.getFrequencies(this.language.code);
        // baseUsage is sized to the current baseWords; frequency keys are matched exactly against
        // indexByWord.
        float[] fArr = new float[this.baseWords.length];
        for (Map.Entry<String, Integer> entry : frequencies.entrySet()) {
            String key = entry.getKey();
            int count = entry.getValue().intValue();
            Integer valueOf = this.indexByWord.get(key);
            if (valueOf != null) {
                fArr[valueOf.intValue()] = count <= 0 ? 0.0f : Math.min(3.5f, ((float) Math.log(((float) count) + 1.0f)) * 1.2f);
            }
        }
        this.baseUsage = fArr;
        int size = sortedWords.size();
        float[] fArr2 = new float[size];
        // dynamicUsage follows the sorted order of the personal words, with counts looked up by
        // lower-cased word.
        for (int i = 0; i < size; i++) {
            String word = (String) sortedWords.get(i);
            String normalized = word.toLowerCase(Locale.US);
            Integer valueOf2 = frequencies.get(normalized);
            int count = valueOf2 != null ? valueOf2.intValue() : 0;
            fArr2[i] = count <= 0 ? 0.0f : Math.min(3.5f, ((float) Math.log(((float) count) + 1.0f)) * 1.2f);
        }
        this.dynamicUsage = fArr2;
        ArrayList lowered = new ArrayList(IterableOps.sizeOrDefault(sortedWords));
        for (Object item : sortedWords) {
            String str = (String) item;
            String lowerCase = str.toLowerCase(Locale.US);
            lowered.add(lowerCase);
        }
        // dynamicWords and dynamicDisplay stay parallel: position i holds the lower-case and
        // display forms of the same word.
        this.dynamicWords = lowered;
        this.dynamicDisplay = sortedWords;
        // Forces scoreCandidate to reload its n-gram map, since word indices may have shifted.
        this.cachedWordIndex = -2;
    }

    /**
     * Display form for any index: displayWords for base words, dynamicDisplay for personal ones.
     */
    public final String displayAt(int idx) {
        if (idx < this.baseWords.length) {
            return this.displayWords[idx];
        } else {
            List display = this.dynamicDisplay;
            int i = idx - this.baseWords.length;
            return (String) display.get(i);
        }
    }
}
