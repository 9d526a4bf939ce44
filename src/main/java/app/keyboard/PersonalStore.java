package app.keyboard;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PersonalStore {

    public static final PersonalStore INSTANCE = new PersonalStore();
    public static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new DaemonThreadFactory());
    public static final AtomicBoolean saving = new AtomicBoolean(false);
    public static DictionaryStore dictionary;
    public static PersonalDbHelper database;

    public static boolean flush() {
        saving.set(false);
        DictionaryStore dictionary = PersonalStore.dictionary;
        if (dictionary != null) {
            SaveRequest pending;
            List<String> retryUserKeys = null;
            List<String> retryNextWordKeys = null;
            Map<String, EntryRecord> retryTombstones = null;
            List<String> retryAbbreviations = null;
            Object synchronizer = dictionary;
            synchronized (synchronizer) {
                TextBuffer spatial = dictionary.store.drain();
                if (dictionary.fullSavePending) {
                    dictionary.fullSavePending = false;
                    pending = new SaveRequest(dictionary.toSnapshot(), null, null, null, null, null, null, null, null, spatial, 510);
                } else {
                    if (spatial == null && dictionary.dirtyUserKeys.isEmpty() && dictionary.dirtyNextWordKeys.isEmpty() && dictionary.tombstones.isEmpty() && dictionary.dirtyAbbreviationKeys.isEmpty()) {
                        return true;
                    }
                    List<WordRow> changedRows = new ArrayList<>();
                    for (String key : dictionary.dirtyUserKeys) {
                        WordRow row = dictionary.userWords.get(key);
                        if (row != null) {
                            changedRows.add(row);
                        }
                    }
                    List<String> removedWordKeys = new ArrayList<>();
                    for (String key : dictionary.dirtyUserKeys) {
                        if (!dictionary.userWords.containsKey(key)) {
                            removedWordKeys.add(key);
                        }
                    }
                    // stored keys join their parts with a NUL character
                    List<List<String>> wordKeys = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(removedWordKeys, 10));
                    for (String key : removedWordKeys) {
                        wordKeys.add(kotlin.text.StringsKt.split(key, new char[]{'\u0000'}, false, 0));
                    }
                    List<PairRow> changedTags = new ArrayList<>();
                    for (String key : dictionary.dirtyNextWordKeys) {
                        List<String> parts = kotlin.text.StringsKt.split(key, new char[]{'\u0000'}, false, 0);
                        HashMap<String, PairRow> counts = dictionary.nextWords.get(DictionaryStore.joinKey(parts.get(0), parts.get(1)));
                        PairRow tag = counts != null ? counts.get(parts.get(2)) : null;
                        if (tag != null) {
                            changedTags.add(tag);
                        }
                    }
                    List<List<String>> tagKeys = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(dictionary.dirtyNextWordKeys, 10));
                    for (String key : dictionary.dirtyNextWordKeys) {
                        tagKeys.add(kotlin.text.StringsKt.split(key, new char[]{'\u0000'}, false, 0));
                    }
                    List<List<String>> removedTags = new ArrayList<>();
                    for (List<String> parts : tagKeys) {
                        HashMap<String, PairRow> counts = dictionary.nextWords.get(DictionaryStore.joinKey(parts.get(0), parts.get(1)));
                        boolean present = counts != null && counts.containsKey(parts.get(2));
                        if (!present) {
                            removedTags.add(parts);
                        }
                    }
                    Set<String> tombstoneKeys = dictionary.tombstones.keySet();
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(tombstoneKeys, "<get-keys>(...)");
                    List<EntryRecord> changedEntries = new ArrayList<>();
                    for (String key : tombstoneKeys) {
                        EntryRecord entry = dictionary.usageEntries.get(key);
                        if (entry != null) {
                            changedEntries.add(entry);
                        }
                    }
                    Map<String, EntryRecord> tombstones = dictionary.tombstones;
                    Map<String, EntryRecord> remaining = new LinkedHashMap<>();
                    for (Map.Entry<String, EntryRecord> entry : tombstones.entrySet()) {
                        if (!dictionary.usageEntries.containsKey(entry.getKey())) {
                            remaining.put(entry.getKey(), entry.getValue());
                        }
                    }
                    List<EntryRecord> removedEntries = util.collections.CollectionUtils.toList(remaining.values());
                    List<Shortcut> changedAbbreviations = new ArrayList<>();
                    for (String key : dictionary.dirtyAbbreviationKeys) {
                        Shortcut abbreviation = dictionary.abbreviations.get(key);
                        if (abbreviation != null) {
                            changedAbbreviations.add(abbreviation);
                        }
                    }
                    List<String> removedAbbreviations = new ArrayList<>();
                    for (String key : dictionary.dirtyAbbreviationKeys) {
                        if (!dictionary.abbreviations.containsKey(key)) {
                            removedAbbreviations.add(key);
                        }
                    }
                    pending = new SaveRequest(null, changedRows, wordKeys, changedTags, removedTags, changedEntries, removedEntries, changedAbbreviations, removedAbbreviations, spatial, 1);
                    retryUserKeys = new ArrayList<>(dictionary.dirtyUserKeys);
                    retryNextWordKeys = new ArrayList<>(dictionary.dirtyNextWordKeys);
                    retryTombstones = new HashMap<>(dictionary.tombstones);
                    retryAbbreviations = new ArrayList<>(dictionary.dirtyAbbreviationKeys);
                    dictionary.dirtyUserKeys.clear();
                    dictionary.dirtyNextWordKeys.clear();
                    dictionary.tombstones.clear();
                    dictionary.dirtyAbbreviationKeys.clear();
                }
            }
            if (pending != null) {
                try {
                    PersonalDbHelper database = PersonalStore.database;
                    if (database != null) {
                        database.save(pending);
                    }
                    
                    return true;
                } catch (Exception exception) {
                    Log.w("PersonalStore", "could not store the personal data", exception);
                    synchronized (synchronizer) {
                        if (pending.snapshot != null) {
                            dictionary.fullSavePending = true;
                        } else {
                            dictionary.dirtyUserKeys.addAll(retryUserKeys);
                            dictionary.dirtyNextWordKeys.addAll(retryNextWordKeys);
                            dictionary.dirtyAbbreviationKeys.addAll(retryAbbreviations);
                            for (Map.Entry<String, EntryRecord> entry : retryTombstones.entrySet()) {
                                dictionary.tombstones.putIfAbsent(entry.getKey(), entry.getValue());
                            }
                        }
                    }
                    return false;
                }
            }
            
        }
        return true;
    }

    public final DictionaryStore getStore(Context imm) {
        DictionaryStore dictionary;
        synchronized (this) {
            DictionaryStore dictionary2 = PersonalStore.dictionary;
            if (dictionary2 != null) {
                return dictionary2;
            }
            Context applied = imm.getApplicationContext();
            DictionaryStore dictionary3 = new DictionaryStore();
            kotlin.jvm.internal.Intrinsics.checkNotNull(applied);
            PersonalDbHelper database = new PersonalDbHelper(applied, "personal.db", null, 3);
            PersonalStore.dictionary = dictionary3;
            PersonalStore.database = database;
            executor.execute(new BackgroundTask2(applied, database, dictionary3, 1));
            dictionary = dictionary3;
        }
        return dictionary;
    }

}
