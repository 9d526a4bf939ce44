/*
 * Bundles several unrelated callbacks into one class that picks its behaviour from an integer kind
 * and casts a single stored target to whatever that branch needs. The zero-argument invoke handles
 * the audio-permission request, a key-neighbour map for a keyboard layout, and forwarding to
 * another function. The one-argument invoke validates dictionary entries and words and reports
 * checked states to accessibility nodes. The two-argument invoke ignores kind and finds
 * delimiters. A target whose type does not match its kind fails with a ClassCastException when
 * invoked.
 */
package app.keyboard;

import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;
import util.collections.CollectionUtils;

public final class ActionHandler implements Function0, Function1, Function2 {
    /**
     * The same number can pick different branches per arity: kind 1 adds an entry in the
     * one-argument invoke but opens the shortcut editor in the zero-argument one.
     */
    public final int kind;
    public final Object target;

    public ActionHandler(int kind, Object obj) {
        this.kind = kind;
        this.target = obj;
    }

    /**
     * Fixes kind 8, so the one-argument invoke will post a ScrollTask carrying this text.
     */
    public ActionHandler(String text) {
        this.kind = 8;
        this.target = text;
    }

    @Override
    public Object invoke() {
        switch (this.kind) {
            case 0:
                ((SimplePage) this.target).activity.requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, 7);
                break;

            // Maps each key character to its neighbours: the keys to its left and right, then keys
            // in adjacent rows whose position (row offset plus index) lies within 0.75 of its own.
            // With offsets 0 and 0.5, key 2 of row 0 sits at 2.0, and row 1 keys 1 and 2 (1.5 and
            // 2.5) count while key 3 (3.5) does not. A character repeated in the layout keeps only
            // its last entry.
            case 2: {
                Language l = (Language) this.target;
                HashMap result = new HashMap<>();
                Iterable rows = l.rows;
                float[] offsets = l.rowOffsets;
                int nestedRow = 0;
                for (Object item : rows) {
                    int x = nestedRow + 1;
                    String r1 = (String) item;
                    int length = r1.length();
                    for (int xx = 0; xx < length; xx++) {
                        char c = r1.charAt(xx);
                        StringBuilder n2 = new StringBuilder();
                        // The first key of a row has no left neighbour and the last has no right
                        // one; a one-key row adds neither.
                        if (xx > 0) n2.append(r1.charAt(xx - 1));
                        if (xx < r1.length() - 1) n2.append(r1.charAt(xx + 1));
                        float f = offsets[nestedRow] + xx;
                        // add the letters of the rows above and below that sit within 0.75 of this key's position
                        for (Number number : (List<Number>) (List) CollectionsKt.listOf(new Integer[]{nestedRow - 1, x})) {
                            int n = number.intValue();
                            String r = (String) CollectionUtils.getOrNull(l.rows, n);
                            // Indices for which getOrNull yields null, such as -1, contribute
                            // nothing; offsets still needs one entry per row.
                            if (r == null) {
                                continue;
                            }
                            int otherLength = r.length();
                            for (int cx = 0; cx < otherLength; cx++) {
                                char c2 = r.charAt(cx);
                                if (Math.abs(offsets[n] + cx - f) <= 0.75f) {
                                    n2.append(c2);
                                }
                            }
                        }
                        result.put(c, n2.toString());
                    }
                    nestedRow = x;
                }
                return result;
            }

            case 3:
                ((Function0) this.target).invoke();
                break;

            default:
                ((DictionaryPage) this.target).showShortcutEditor(null);
                break;
        }
        return Unit.INSTANCE;
    }

    // finds the next delimiter at or after the start index; each match is one character long
    @Override
    public Object invoke(Object collection, Object input) {
        char[] chars = (char[]) this.target;
        CharSequence sequence = (CharSequence) collection;
        int start = (Integer) input;
        Intrinsics.checkNotNullParameter(sequence, "$this$DelimitedRangesSequence");
        // Example: in "a,b;c" with delimiters ',' and ';', start 2 gives index 3, so the result is
        // (3, 1); no match returns null to end the search.
        int index = StringsKt.indexOfAny(sequence, chars, start, false);
        if (index < 0) {
            return null;
        }
        Integer found = index;
        Integer matchLength = 1;
        return new Pair(found, matchLength);
    }

    @Override
    public Object invoke(Object phrase) {
        switch (kind) {
            case 1: {
                DictionaryPage page = (DictionaryPage) target;
                DictionaryStore store = page.store;
                String result = (String) phrase;
                Intrinsics.checkNotNullParameter(result, "text");
                // Text that parseEntry recognises is stored as type 1, anything else as type 2,
                // and both the lookup and normalisation use that type.
                int entryInner = EntryKeyUtil.parseEntry(result) != null ? 1 : 2;

                List<EntryRecord> entries = store.getEntriesByType(entryInner);
                boolean alreadyExists;
                if (entries.isEmpty()) {
                    alreadyExists = false;
                } else {
                    Iterator<EntryRecord> it = entries.iterator();
                    do {
                        if (!it.hasNext()) {
                            alreadyExists = false;
                            break;
                        }
                        EntryRecord e3 = it.next();
                        // Entries match when their normalised forms are equal, so differently
                        // formatted copies of the same value count as duplicates.
                        if (Intrinsics.areEqual(EntryKeyUtil.normalize(entryInner, e3.value), EntryKeyUtil.normalize(entryInner, result))) {
                            alreadyExists = true;
                            break;
                        }
                    } while (true);
                }
                boolean added = false;
                // Validation is reported before the duplicate check, so invalid text never shows
                // the duplicate message; the Boolean returned is true only when the store accepted
                // the entry.
                if (EntryKeyUtil.validate(entryInner, result) == null) {
                    page.setSummary("That is not a whole email address or phone number");
                } else if (alreadyExists) {
                    page.setSummary("That one is already here");
                } else {
                    added = store.addEntry(entryInner, result);
                }
                return added;
            }

            case 4: {
                TextView view = (EditText) target;
                AccessibilityNodeInfo info = (AccessibilityNodeInfo) phrase;
                Intrinsics.checkNotNullParameter(info, "it");
                // Reports the node as checked when the field has no transformation method set.
                KeyboardUtils.setCheckedState(info, view.getTransformationMethod() == null);
                break;
            }

            case 5: {
                SwitchView switchView = (SwitchView) target;
                AccessibilityNodeInfo info = (AccessibilityNodeInfo) phrase;
                Intrinsics.checkNotNullParameter(info, "it");
                KeyboardUtils.setCheckedState(info, switchView.getChecked());
                break;
            }

            case 7: {
                ChoiceRow row = (ChoiceRow) target;
                AccessibilityNodeInfo info = (AccessibilityNodeInfo) phrase;
                Intrinsics.checkNotNullParameter(info, "it");
                KeyboardUtils.setCheckedState(info, row.chosen);
                break;
            }

            case 8: {
                        String typeName = (String) target;
                int index = (Integer) phrase;
                // Posting defers the scroll until the handler's looper runs it rather than doing
                // it inside this call.
                UpdateState.handler.post(new ScrollTask(index, typeName));
                break;
            }

            default: {
                DictionaryPage self = (DictionaryPage) target;
                String text = (String) phrase;
                Intrinsics.checkNotNullParameter(text, "word");
                boolean added = false;
                int i = 0;
                while (true) {
                    // Scans until a character other than a letter or apostrophe appears; "don't"
                    // passes, "abc1" stops at '1'.
                    if (i < text.length()) {
                        char c = text.charAt(i);
                        if (Character.isLetter(c) || c == '\'') {
                            i++;
                            continue;
                        }
                    } else if (text.length() <= 40) {
                        self.store.addUserWord(text);
                        added = true;
                        break;
                    }
                    self.setSummary("Letters and apostrophes only");
                    break;
                }
                return added;
            }
        }
        // Kinds 4, 5, 7 and 8 return Unit rather than a Boolean.
        return Unit.INSTANCE;
    }
}
