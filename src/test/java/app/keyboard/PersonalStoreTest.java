package app.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The personal store: what the keyboard learns, kept in personal.db and read back. */
@RunWith(RobolectricTestRunner.class)
public class PersonalStoreTest {
    private Context context;
    private DictionaryStore store;

    @Before
    public void open() throws Exception {
        context = RuntimeEnvironment.getApplication();
        PersonalStore.dictionary = null;
        PersonalStore.database = null;
        store = PersonalStore.INSTANCE.getStore(context);
        // The store loads on the store's single worker; this waits until that task has finished.
        PersonalStore.executor.submit(() -> { }).get();
    }

    /** Closes personal.db and loads it again into a new store, as a new keyboard process would. */
    private DictionaryStore reopen() {
        assertTrue(PersonalStore.flush());
        PersonalStore.database.close();
        PersonalDbHelper database = new PersonalDbHelper(context, "personal.db", null, 3);
        DictionaryStore reopened = new DictionaryStore();
        PersonalStore.dictionary = reopened;
        PersonalStore.database = database;
        new BackgroundTask2(context, database, reopened, 1).run();
        return reopened;
    }

    @Test
    public void wordLearnedThreeTimesIsKeptAfterReopen() {
        // The service counts an unknown word under the language, and moves it to the shared
        // entries (language "", kind 1) on its third use.
        long now = System.currentTimeMillis();
        store.setUserWord(new WordRow("en", "zorblax", "Zorblax", 1, now, 0), "en", "zorblax");
        store.setUserWord(new WordRow("en", "zorblax", "Zorblax", 2, now, 0), "en", "zorblax");
        store.setUserWord(null, "en", "zorblax");
        store.setUserWord(new WordRow("", "zorblax", "Zorblax", 3, now, 1), "", "zorblax");

        DictionaryStore reopened = reopen();
        WordRow kept = reopened.userWords.get(DictionaryStore.joinKey("", "zorblax"));
        assertEquals(3, kept.count);
        assertEquals("Zorblax", kept.text);
        assertFalse(reopened.userWords.containsKey(DictionaryStore.joinKey("en", "zorblax")));
        assertEquals(Collections.singletonList("Zorblax"), reopened.getUserWordsText());
    }

    @Test
    public void oldCountsFadeWhenTheStoreLoads() {
        long day = 86_400_000L;
        long now = System.currentTimeMillis();
        store.setUserWord(new WordRow("en", "zorblax", "Zorblax", 12, now, 0), "en", "zorblax");
        store.setUserWord(new WordRow("en", "quib", "quib", 1, now, 0), "en", "quib");
        store.incrementNextWord("en", "good", "luck");
        // A baseline 75 days back: two whole 30-day periods have passed, so counts halve twice.
        store.snapshotTime = now - 75 * day;
        store.requestFullSave(false);

        DictionaryStore reopened = reopen();
        assertEquals(3, reopened.userWords.get(DictionaryStore.joinKey("en", "zorblax")).count);
        assertFalse(reopened.userWords.containsKey(DictionaryStore.joinKey("en", "quib")));
        assertTrue(reopened.getNextWordCounts("en", "good").isEmpty());
        assertEquals(now - 15 * day, reopened.snapshotTime, 60_000L);
    }

    @Test
    public void shortcutExpandsAfterReopen() {
        synchronized (store) {
            store.abbreviations.put("addr", new Shortcut("Addr", "1 Main Street"));
            store.dirtyAbbreviationKeys.add("addr");
        }
        store.requestSave();

        DictionaryStore reopened = reopen();
        assertEquals("1 Main Street", reopened.getAbbreviation("ADDR").expansion);
        assertNull(reopened.getAbbreviation("add"));
    }

    @Test
    public void emailTypedInAnEmailFieldIsOfferedThereLater() {
        assertTrue(store.addEntry(1, " Me@Example.org "));

        DictionaryStore reopened = reopen();
        assertEquals(Collections.singletonList("Me@Example.org"), reopened.findCompletions(1, 2, "me@ex"));
        // Only the e-mail list is offered in an e-mail field, and a whole match is not offered again.
        assertEquals(Collections.emptyList(), reopened.findCompletions(2, 2, "me@ex"));
        assertEquals(Collections.emptyList(), reopened.findCompletions(1, 2, "ME@EXAMPLE.ORG"));
    }

    @Test
    public void onlyWholeAddressesAndNumbersAreKept() {
        assertFalse(store.addEntry(1, "me@example"));
        assertFalse(store.addEntry(1, "me..you@example.org"));
        assertFalse(store.addEntry(1, "not an address"));
        assertFalse(store.addEntry(2, "555-01"));
        assertFalse(store.addEntry(2, "555+0199 123"));
        assertTrue(store.addEntry(2, "+1 (555) 010-9999"));
        // Numbers are matched on their digits, whatever their punctuation.
        assertEquals(Arrays.asList("+1 (555) 010-9999"), store.findCompletions(2, 2, "1555"));
        assertEquals(0, store.getEntriesByType(1).size());
    }
}
