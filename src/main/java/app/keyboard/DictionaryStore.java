package app.keyboard;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import util.collections.CollectionUtils;
import util.collections.MapUtils;

public final class DictionaryStore {
    public final HashMap<String, WordRow> userWords = new HashMap();
    public final HashMap<String, HashMap<String, PairRow>> nextWords = new HashMap();
    public final HashMap<String, EntryRecord> usageEntries = new HashMap();
    public final HashMap<String, Shortcut> abbreviations = new HashMap();
    public final TouchModel store = new TouchModel();
    public final HashSet<String> dirtyUserKeys = new HashSet();
    public final HashSet<String> dirtyNextWordKeys = new HashSet();
    public final HashMap<String, EntryRecord> tombstones = new HashMap();
    public final HashSet<String> dirtyAbbreviationKeys = new HashSet();
    public final CountDownLatch loadedLatch = new CountDownLatch(1);
    public Function0 saver;
    public final CurrentTimeMillis clock = CurrentTimeMillis.INSTANCE;
    public volatile int revision;
    public volatile long editCount;
    public boolean fullSavePending;
    public final Function1 dayOffsetCache = new WordCaseTransform(20);
    public int epochDay;
    public long dayStart;
    public long dayEnd;
    public volatile int version;
    public long snapshotTime;

    public final synchronized ToneSummary getLayoutStats(int keyboardMode, String layoutName) {
        Intrinsics.checkNotNullParameter(layoutName, "layout");
        int today = currentEpochDay();
        ToneSummary stats31 = this.store.snapshot(layoutName, today - 29, today, keyboardMode);
        return stats31.total < 300 ? this.store.snapshot(layoutName, 0, Integer.MAX_VALUE, keyboardMode) : stats31;
    }

    public final synchronized MapPair buildSnapshot() {
        Iterable layouts = this.store.countKeyTouches(0).keySet();
        int capacity = MapUtils.mapCapacity(CollectionsKt.collectionSizeOrDefault(layouts, 10));
        Map touchSnapshots = new LinkedHashMap(capacity < 16 ? 16 : capacity);
        for (Object layout : layouts) {
            touchSnapshots.put(layout, getLayoutStats(0, (String) layout));
        }
        Iterable otherLayouts = this.store.countKeyTouches(1).keySet();
        int otherCapacity = MapUtils.mapCapacity(CollectionsKt.collectionSizeOrDefault(otherLayouts, 10));
        Map otherSnapshots = new LinkedHashMap(otherCapacity < 16 ? 16 : otherCapacity);
        for (Object layout : otherLayouts) {
            otherSnapshots.put(layout, getLayoutStats(1, (String) layout));
        }
        return new MapPair(touchSnapshots, otherSnapshots);
    }

    public final synchronized void decrementNextWord(String language, String first, String second) {
        Intrinsics.checkNotNullParameter(language, "language");
        Intrinsics.checkNotNullParameter(first, "first");
        Intrinsics.checkNotNullParameter(second, "second");
        HashMap m = (HashMap) this.nextWords.get(joinKey(language, first));
        if (m == null) return;
        PairRow i = (PairRow) m.get(second);
        if (i == null) return;
        setNextWordCount(i.count - 1, language, first, second);
    }

    public final void requestSave() {
        Function0 valueCache = this.saver;
        if (valueCache != null) {
            valueCache.invoke();
        }
    }

    public final synchronized void incrementNextWord(String language, String first, String second) {
        Intrinsics.checkNotNullParameter(language, "language");
        Intrinsics.checkNotNullParameter(first, "first");
        Intrinsics.checkNotNullParameter(second, "second");
        if (first.length() == 0 || second.length() == 0) return;
        HashMap m = (HashMap) this.nextWords.get(joinKey(language, first));
        PairRow existing = m == null ? null : (PairRow) m.get(second);
        int newCount = (existing == null ? 0 : existing.count) + 1;
        setNextWordCount(newCount, language, first, second);
    }

    public final synchronized HashMap getWordCounts(String language) {
        HashMap result = new HashMap();
        for (Object o : this.userWords.values()) {
            Intrinsics.checkNotNullExpressionValue(o, "next(...)");
            WordRow entry = (WordRow) o;
            if (entry.count <= 0) continue;
            if (entry.language.equals("") || entry.language.equals(language)) {
                String word = entry.key;
                int count = entry.count;
                Integer prev = (Integer) result.get(word);
                result.put(word, Math.max(count, prev == null ? 0 : prev.intValue()));
            }
        }
        return result;
    }

    public final synchronized void clearNextWords(String language, String firstWord) {
        Intrinsics.checkNotNullParameter(language, "language");
        Intrinsics.checkNotNullParameter(firstWord, "first");
        HashMap m = (HashMap) this.nextWords.get(joinKey(language, firstWord));
        if (m == null) return;
        Set keys = m.keySet();
        Intrinsics.checkNotNullExpressionValue(keys, "<get-keys>(...)");
        for (String s : (List<String>) CollectionUtils.toList(keys)) {
            setNextWordCount(0, language, firstWord, s);
        }
    }

    public final synchronized List getEntriesByType(int type) {
        Iterable iterable = this.usageEntries.values();
        Intrinsics.checkNotNullExpressionValue(iterable, "<get-values>(...)");
        ArrayList matches = new ArrayList();
        for (Object element : iterable) {
            EntryRecord it = (EntryRecord) element;
            if (it.kind != type) continue;
            matches.add(element);
        }
        Comparator descCount = new SortKeyComparator(9);
        Comparator withTieBreak = new TieBreakComparator(descCount, 3);
        return CollectionUtils.sortedWith(matches, new TieBreakComparator(withTieBreak, 2));
    }

    public final synchronized List getFixedNextWords() {
        Iterable iterable = this.nextWords.values();
        Intrinsics.checkNotNullExpressionValue(iterable, "<get-values>(...)");
        ArrayList all = new ArrayList();
        for (Object element : iterable) {
            HashMap m = (HashMap) element;
            Collection collection = m.values();
            Intrinsics.checkNotNullExpressionValue(collection, "<get-values>(...)");
            CollectionUtils.addAllTo(collection, all);
        }
        ArrayList fixed = new ArrayList();
        for (Object element : all) {
            PairRow r = (PairRow) element;
            if (!StringsKt.startsWith(r.language, "fix:", false)) continue;
            fixed.add(element);
        }
        return CollectionUtils.sortedWith(fixed, new SortKeyComparator(10));
    }

    public final synchronized Map getNextWordCounts(String language, String first) {
        Intrinsics.checkNotNullParameter(language, "language");
        Intrinsics.checkNotNullParameter(first, "first");
        Map m = (HashMap) this.nextWords.get(joinKey(language, first));
        Map counts;
        if (m != null) {
            counts = new LinkedHashMap(MapUtils.mapCapacity(m.size()));
            Iterator iterator = m.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                counts.put(entry.getKey(), ((PairRow) entry.getValue()).count);
            }
        } else {
            counts = kotlin.collections.MapsKt.emptyMap();
        }
        return counts;
    }

    public final boolean isLoaded() {
        return this.loadedLatch.getCount() == 0;
    }

    public final List findCompletions(int type, int limit, String fragment) {
        String needle = EntryKeyUtil.normalize(type, StringsKt.trim(fragment).toString());
        if (type == 2
                && needle.length() == 0
                && !StringsKt.isBlank(fragment)
                && !Intrinsics.areEqual(StringsKt.trim(fragment).toString(), "+")) {
            return kotlin.collections.EmptyList.INSTANCE;
        }
        Iterable sources = getEntriesByType(type);
        ArrayList matches = new ArrayList();
        for (Object element : sources) {
            EntryRecord it = (EntryRecord) element;
            String key = EntryKeyUtil.normalize(type, it.value);
            if (!StringsKt.startsWith(key, needle, false)) continue;
            if (key.equals(needle)) continue;
            matches.add(element);
        }
        Iterable limited = CollectionUtils.take(matches, limit);
        ArrayList texts = new ArrayList(CollectionsKt.collectionSizeOrDefault(limited, 10));
        for (Object item : limited) {
            EntryRecord it = (EntryRecord) item;
            texts.add(it.value);
        }
        return texts;
    }

    public final synchronized List getUserWords() {
        Iterable iterable = this.userWords.values();
        Intrinsics.checkNotNullExpressionValue(iterable, "<get-values>(...)");
        ArrayList matches = new ArrayList();
        for (Object element : iterable) {
            WordRow it = (WordRow) element;
            if (!it.language.equals("")) continue;
            matches.add(element);
        }
        Comparator descCount = new SortKeyComparator(11);
        return CollectionUtils.sortedWith(matches, new TieBreakComparator(descCount, 4));
    }

    public final synchronized ArrayList getUserWordsText() {
        Iterable iterable = this.userWords.values();
        Intrinsics.checkNotNullExpressionValue(iterable, "<get-values>(...)");
        ArrayList matches = new ArrayList();
        for (Object element : iterable) {
            WordRow it = (WordRow) element;
            if (!it.language.equals("")) continue;
            matches.add(element);
        }
        ArrayList texts = new ArrayList(CollectionsKt.collectionSizeOrDefault(matches, 10));
        for (Object item : matches) {
            WordRow it = (WordRow) item;
            texts.add(it.text);
        }
        return texts;
    }

    public final void load(BackupData data) {
        for (WordRow entry : (List<WordRow>) data.words) {
            String key = joinKey(entry.language, entry.key);
            this.userWords.put(key, entry);
        }
        for (PairRow item : (List<PairRow>) data.pairs) {
            String key = joinKey(item.language, item.first);
            Map bucket = this.nextWords;
            Object answer = bucket.get(key);
            if (answer == null) {
                answer = new HashMap();
                bucket.put(key, answer);
            }
            ((Map) answer).put(item.second, item);
        }
        for (EntryRecord item2 : (List<EntryRecord>) data.entries) {
            String key = scopedKey(item2.kind, item2.value);
            this.usageEntries.put(key, item2);
        }
        for (Shortcut clip : (List<Shortcut>) data.shortcuts) {
            String lower = CaseUtil.lowerCase(Locale.US, "US", clip.trigger, Locale.US, "toLowerCase(...)");
            this.abbreviations.put(lower, clip);
        }
        this.snapshotTime = data.timestamp;
    }

    public final synchronized boolean addEntry(int type, String text) {
        Intrinsics.checkNotNullParameter(text, "text");
        String key = EntryKeyUtil.validate(type, text);
        if (key == null) return false;
        String scopedKey = scopedKey(type, key);
        Object existing = this.usageEntries.get(scopedKey);
        EntryRecord item = new EntryRecord(type, existing == null ? key : ((EntryRecord) existing).value,
                (existing == null ? 0 : ((EntryRecord) existing).count) + 1,
                ((Number) this.clock.invoke()).longValue());
        this.usageEntries.put(scopedKey, item);
        this.tombstones.put(scopedKey, item);
        requestSave();
        return true;
    }

    public final synchronized boolean removeEntry(int type, String key) {
        String scopedKey = scopedKey(type, key);
        Map existingTombstones = this.tombstones;
        EntryRecord item = (EntryRecord) this.usageEntries.remove(scopedKey);
        if (item == null) return false;
        existingTombstones.put(scopedKey, item);
        requestSave();
        return true;
    }

    public final synchronized void removeAbbreviation(String word) {
        String key = word.toLowerCase(Locale.US);
        Intrinsics.checkNotNullExpressionValue(key, "toLowerCase(...)");
        if (this.abbreviations.remove(key) == null) return;
        this.dirtyAbbreviationKeys.add(key);
        requestSave();
    }

    public final synchronized boolean removeUserWord(String word) {
        Intrinsics.checkNotNullParameter(word, "word");
        String key = word.toLowerCase(Locale.US);
        Intrinsics.checkNotNullExpressionValue(key, "toLowerCase(...)");
        if (!this.userWords.containsKey(joinKey("", key))) return false;
        setUserWord(null, "", key);
        this.revision++;
        return true;
    }

    public final synchronized boolean recordGesture(float normX, float normY,
            float pointX, float pointY, int area, int styleId, String layout,
            String from, String to) {
        Intrinsics.checkNotNullParameter(layout, "layout");
        Intrinsics.checkNotNullParameter(from, "from");
        Intrinsics.checkNotNullParameter(to, "to");
        if (!isLoaded()) return false;
        boolean recorded = this.store.tryConsumeTouch(
                currentEpochDay(), layout, from, normX, normY, to, area, pointX, pointY, styleId);
        if (!recorded) return false;
        this.editCount++;
        requestSave();
        return true;
    }

    public final void requestFullSave(boolean bumpRevision) {
        this.fullSavePending = true;
        this.dirtyUserKeys.clear();
        this.dirtyNextWordKeys.clear();
        this.tombstones.clear();
        this.dirtyAbbreviationKeys.clear();
        if (bumpRevision) this.revision++;
        requestSave();
    }

    public final void setNextWordCount(int count, String lang, String first, String second) {
        String key = joinKey(lang, first);
        Map line = this.nextWords;
        if (count <= 0) {
            HashMap m = (HashMap) line.get(key);
            if (m != null) m.remove(second);
            HashMap m2 = (HashMap) line.get(key);
            if (m2 != null && m2.isEmpty()) line.remove(key);
        } else {
            Object line2 = line.get(key);
            if (line2 == null) {
                line2 = new HashMap();
                line.put(key, line2);
            }
            Map m3 = (Map) line2;
            PairRow row = new PairRow(lang, first, second, count, ((Number) this.clock.invoke()).longValue());
            m3.put(second, row);
        }
        String dirtyKey = lang + '\u0000' + first + '\u0000' + second;
        this.dirtyNextWordKeys.add(dirtyKey);
        requestSave();
    }

    public final void setUserWord(WordRow entry, String lang, String key) {
        String composite = joinKey(lang, key);
        Map words = this.userWords;
        if (entry == null) {
            words.remove(composite);
        } else {
            words.put(composite, entry);
        }
        this.dirtyUserKeys.add(composite);
        requestSave();
    }

    public final synchronized Shortcut getAbbreviation(String token) {
        Intrinsics.checkNotNullParameter(token, "token");
        Map existingAbbreviations = this.abbreviations;
        String lower = token.toLowerCase(Locale.US);
        Intrinsics.checkNotNullExpressionValue(lower, "toLowerCase(...)");
        return (Shortcut) existingAbbreviations.get(lower);
    }

    public final synchronized List getAbbreviations() {
        Collection values = this.abbreviations.values();
        Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");
        return CollectionUtils.sortedWith(values, new SortKeyComparator(12));
    }

    public final synchronized void addUserWord(String word) {
        Intrinsics.checkNotNullParameter(word, "word");
        if (word.length() == 0) return;
        String key = word.toLowerCase(Locale.US);
        Intrinsics.checkNotNullExpressionValue(key, "toLowerCase(...)");
        Map existingWords = this.userWords;
        WordRow existing = (WordRow) existingWords.get(joinKey("", key));
        if (existing != null && Intrinsics.areEqual(existing.text, word) && existing.kind == 2) return;
        WordRow item = new WordRow("", key, word,
                existing == null ? 0 : existing.count,
                existing == null ? ((Number) this.clock.invoke()).longValue() : existing.lastUsed, 2);
        setUserWord(item, "", key);
        this.revision++;
    }

    public final synchronized BackupData toSnapshot() {
        Collection wordValues = this.userWords.values();
        Intrinsics.checkNotNullExpressionValue(wordValues, "<get-values>(...)");
        List words = CollectionUtils.toList(wordValues);
        Iterable pairMaps = this.nextWords.values();
        Intrinsics.checkNotNullExpressionValue(pairMaps, "<get-values>(...)");
        ArrayList pairs = new ArrayList();
        for (Object element : pairMaps) {
            HashMap m = (HashMap) element;
            Collection collection = m.values();
            Intrinsics.checkNotNullExpressionValue(collection, "<get-values>(...)");
            CollectionUtils.addAllTo(collection, pairs);
        }
        Collection entryValues = this.usageEntries.values();
        Intrinsics.checkNotNullExpressionValue(entryValues, "<get-values>(...)");
        List entries = CollectionUtils.toList(entryValues);
        Collection clipValues = this.abbreviations.values();
        Intrinsics.checkNotNullExpressionValue(clipValues, "<get-values>(...)");
        List clips = CollectionUtils.toList(clipValues);
        long snapshotTime = this.snapshotTime;
        return new BackupData(words, pairs, entries, clips, snapshotTime);
    }

    public final int currentEpochDay() {
        long now = ((Number) this.clock.invoke()).longValue();
        // Recompute the local day bounds only once the clock leaves the cached day.
        if (now < this.dayStart || now >= this.dayEnd) {
            Function1 cache = this.dayOffsetCache;
            long offset = ((Number) cache.invoke(now)).intValue();
            int days = (int) Math.floorDiv(now + offset, 86_400_000L);
            this.epochDay = days;
            long start = days * 86_400_000L - offset;
            this.dayStart = start;
            this.dayEnd = start + 86_400_000L;
        }
        return this.epochDay;
    }

    public static String joinKey(String first, String second) {
        return first + '\u0000' + second;
    }

    public static String scopedKey(int type, String key) {
        return type + "\u0000" + EntryKeyUtil.normalize(type, key);
    }
}
