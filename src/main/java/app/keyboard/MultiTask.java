/*
 * Packs many small callbacks into one class. Each instance holds an integer kind and two objects,
 * and whichever Kotlin function interface the caller uses (zero, one, two or three arguments)
 * switches on kind, casts target and payload to the types that branch expects, and runs it. The
 * branches delete dictionary entries, open settings pages, write preferences, import a background
 * image or a data file, wipe learned data, and download an update. The image and import branches
 * hand their outcome back through runOnUiThread, and the update branch posts to a handler. A kind
 * that the called overload does not list falls to that overload's default branch, whose casts then
 * apply to whatever target and payload hold.
 */
package app.keyboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import com.pelrarex.keyboard.SettingsActivity;

import kotlin.Result.Failure;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public final class MultiTask implements Function3, Function0, Function2, Function1, Computed {
    /**
     * Selects the branch inside whichever invoke overload is called; the same number can mean
     * different work in different overloads.
     */
    public final int kind;
    /**
     * First operand of the selected branch; its real type depends on kind, for example a
     * DictionaryPage for kind 2 or a Context for kind 18.
     */
    public final Object target;
    /**
     * Second operand of the selected branch, cast per kind just like target.
     */
    public final Object payload;

    /**
     * The kind comes last here but is stored first; callers pass target, payload, then kind.
     */
    public MultiTask(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public Object invoke() {
        // Every branch returns Unit.INSTANCE, so callers only see side effects.
        switch (this.kind) {
            case 1:
                Ref.BooleanRef flag = (Ref.BooleanRef) this.target;
                Function0 callback = (Function0) this.payload;
                // The callback runs only while the shared flag is still false, so setting the flag
                // elsewhere beforehand suppresses it.
                if (!flag.element) {
                    callback.invoke();
                }
                return Unit.INSTANCE;
            case 2:
                DictionaryPage page2 = (DictionaryPage) this.target;
                PairRow pairRow = (PairRow) this.payload;
                // Removes the next-word pairs recorded for this row's language and first word,
                // then redraws every page so the deleted row disappears.
                page2.store.clearNextWords(pairRow.language, pairRow.first);
                page2.activity.refreshAll();
                return Unit.INSTANCE;
            case 5:
                DictionaryPage page3 = (DictionaryPage) this.target;
                EntryRecord emailEntry = (EntryRecord) this.payload;
                // Deletes by the entry's kind and value together, so equal values stored under
                // another kind are left alone.
                page3.store.removeEntry(emailEntry.kind, emailEntry.value);
                page3.activity.refreshAll();
                return Unit.INSTANCE;
            case 7:
                SettingsPage page4 = (SettingsPage) this.target;
                SettingsSection settings = (SettingsSection) this.payload;
                // A null second argument opens the section without a language, unlike kind 15
                // which passes a language code.
                page4.activity.navigateTo(settings, null);
                return Unit.INSTANCE;
            case 10:
                ThemeHistory themeHistory = (ThemeHistory) this.target;
                Uri uri = (Uri) this.payload;
                SettingsActivity activity = (SettingsActivity) themeHistory.value;
                Context applicationContext = activity.getApplicationContext();
                // Throws at once if the activity has no application context, before any file work
                // starts.
                Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                Bitmap bitmap = null;
                try {
                    // Any failure while decoding leaves bitmap null, which skips saving and leaves
                    // color null for the UI task.
                    bitmap = BackgroundImages.loadBitmapFromUri(applicationContext, uri);
                } catch (Throwable unused) {
                }
                Integer color = null;
                if (bitmap != null) {
                    try {
                        File backgroundFile = BackgroundImages.getBackgroundFile(applicationContext);
                        FileOutputStream fileOutputStream = new FileOutputStream(backgroundFile);
                        try {
                            // Quality 88 on the 0–100 JPEG scale; if compress throws, the stream
                            // is closed with the error attached and the error reaches the outer
                            // catch.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 88, fileOutputStream);
                        } catch (Throwable th) {
                            kotlin.io.CloseableKt.closeFinally(fileOutputStream, th);
                            throw th;
                        }
                        fileOutputStream.close();
                        // Clearing the cached bitmap and setting its key to -1 makes the next
                        // reader load the file just written instead of a stale copy.
                        BackgroundImages.cachedBitmap = null;
                        BackgroundImages.cacheKey = -1L;
                        // Average colour of the picture, taken from an 8x8 scaled copy.
                        Bitmap createScaledBitmap = Bitmap.createScaledBitmap(bitmap, 8, 8, true);
                        Intrinsics.checkNotNullExpressionValue(createScaledBitmap, "createScaledBitmap(...)");
                        // i4, i5 and i6 sum red, green and blue over the 64 pixels; the largest
                        // sum is 64 × 255 = 16320, far below int overflow.
                        int i4 = 0;
                        int i5 = 0;
                        int i6 = 0;
                        for (int i7 = 0; i7 < 8; i7++) {
                            for (int i8 = 0; i8 < 8; i8++) {
                                int pixel = createScaledBitmap.getPixel(i7, i8);
                                i4 += Color.red(pixel);
                                i5 += Color.green(pixel);
                                i6 += Color.blue(pixel);
                            }
                        }
                        // Each sum is divided by 64 to get the mean; if every pixel had red 200,
                        // the red sum is 12800 and 12800 / 64 gives 200.
                        color = Integer.valueOf(Color.rgb(i4 / 64, i5 / 64, i6 / 64));
                    } catch (Throwable unused2) {
                    }
                }
                // Runs whether or not the image was saved; color stays null when decoding, saving
                // or scaling failed.
                activity.runOnUiThread(new UiTask(themeHistory, color, 1));
                return Unit.INSTANCE;
            case 12:
                CardBuilder dialogHelper2 = (CardBuilder) this.target;
                SettingsActivity importActivity = (SettingsActivity) dialogHelper2.activity;
                Uri uri2 = (Uri) this.payload;
                Object fail;
                try {
                    // openInputStream returning null is handled like an unreadable file, because
                    // fail stays null and bytes ends up null below.
                    InputStream openInputStream = importActivity.getContentResolver().openInputStream(uri2);
                    if (openInputStream == null) {
                        fail = null;
                    } else {
                        try {
                            // One byte more than the allowed size, so oversized files can be told apart.
                            int maxSize = 16777217;
                            // The whole buffer is allocated before any byte is read, whatever the
                            // file's real size.
                            byte[] data = new byte[maxSize];
                            int e = 0;
                            // Read calls may return fewer bytes than asked, so the loop keeps
                            // reading until end of stream (read < 0) or until the buffer is full.
                            while (e < maxSize) {
                                int read = openInputStream.read(data, e, maxSize - e);
                                if (read < 0) {
                                    break;
                                }
                                e += read;
                            }
                            // Trims the buffer to the e bytes actually read; a 100-byte file gives
                            // a 100-byte array.
                            fail = Arrays.copyOf(data, e);
                            Intrinsics.checkNotNullExpressionValue(fail, "copyOf(...)");
                        } catch (Throwable th2) {
                            kotlin.io.CloseableKt.closeFinally(openInputStream, th2);
                            throw th2;
                        }
                        openInputStream.close();
                    }
                } catch (Throwable th3) {
                    // Any error while opening or reading becomes a Failure, which the next line
                    // turns into a null byte array.
                    fail = new Failure(th3);
                }
                // Null here means either no stream or a read error; both lead to the same message.
                byte[] bytes = (byte[]) (fail instanceof Failure ? null : fail);
                String error = null;
                if (bytes == null) {
                    error = "That file could not be read.";
                } else if (bytes.length > 16777216) {
                    error = "That is not a file exported from Keyboard.";
                } else {
                    try {
                        // Only the header is checked here; a BackupException's code picks the
                        // message shown to the user.
                        KeyboardDataFile.validateHeader(bytes);
                    } catch (BackupException backupException) {
                        error = CardBuilder.describeImportError(backupException.code);
                    }
                }
                // The bytes go along with the message, so the UI side receives the data even when
                // error is null.
                importActivity.runOnUiThread(new BackgroundTask2(dialogHelper2, error, bytes, 2));
                return Unit.INSTANCE;
            case 13:
                CardBuilder dialogHelper3 = (CardBuilder) this.target;
                SwitchRow row = (SwitchRow) this.payload;
                DictionaryStore lazyState = ((SettingsActivity) dialogHelper3.activity).getLazyState();
                boolean checked = row.getChecked();
                // Everything that changes the store happens while holding its lock, so other users
                // of the same object never see it half cleared.
                synchronized (lazyState) {
                    List kept;
                    // When the switch is on, nothing is kept; when it is off, only user words
                    // whose kind is 2 survive.
                    if (checked) {
                        kept = EmptyList.INSTANCE;
                    } else {
                        Iterable values = lazyState.userWords.values();
                        Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");
                        ArrayList keptWords = new ArrayList();
                        for (Object value : values) {
                            if (((WordRow) value).kind == 2) {
                                keptWords.add(value);
                            }
                        }
                        ArrayList copies = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(keptWords, 10));
                        kept = copies;
                        int size = keptWords.size();
                        for (int index = 0; index < size; index++) {
                            WordRow keptWord = (WordRow) keptWords.get(index);
                            Intrinsics.checkNotNull(keptWord);
                            // Each kept word is replaced by a copy made through WordRow.copy with
                            // the arguments shown here, rather than being put back unchanged.
                            copies.add(WordRow.copy(keptWord, null, 0, 0L, 0, 55));
                        }
                    }
                    lazyState.userWords.clear();
                    for (WordRow entry2 : (List<WordRow>) kept) {
                        // Survivors are keyed again by language plus key, so two words with the
                        // same key in different languages both stay.
                        lazyState.userWords.put(DictionaryStore.joinKey(entry2.language, entry2.key), entry2);
                    }
                    lazyState.nextWords.clear();
                    lazyState.usageEntries.clear();
                    // Abbreviations are cleared only in the full wipe; the partial wipe keeps
                    // them.
                    if (checked) {
                        lazyState.abbreviations.clear();
                    }
                    TouchModel touchModel = lazyState.store;
                    // The touch model's buckets, dirty entries and pending records are emptied, it
                    // is marked dirty, and its current bucket and maps are reset, so nothing
                    // cached from before the wipe is reused.
                    touchModel.buckets.clear();
                    touchModel.dirtyEntries.clear();
                    touchModel.pendingRecords.clear();
                    touchModel.dirty = true;
                    touchModel.currentBucket = Integer.MIN_VALUE;
                    touchModel.currentMaps = null;
                    // Increasing version before asking for a full save lets readers see that the
                    // data changed.
                    lazyState.version++;
                    lazyState.requestFullSave(true);
                }
                ((SettingsActivity) dialogHelper3.activity).refreshAll();
                ((SettingsActivity) dialogHelper3.activity).showToast(row.getChecked() ? "Everything is forgotten" : "Forgotten. Your own words and shortcuts are kept.", null, null);
                return Unit.INSTANCE;
            case 14:
                KeyboardPreviewView keyboardStyle = (KeyboardPreviewView) this.target;
                CardBuilder dialogHelper = (CardBuilder) this.payload;
                Crop crop = keyboardStyle.getCrop();
                ((AppPrefs) dialogHelper.theme).prefs.edit().putFloat("background_zoom", crop.zoom).putFloat("background_x", crop.x).putFloat("background_y", crop.y).putInt("key_opacity", keyboardStyle.getKeyOpacity()).apply();
                return Unit.INSTANCE;
            case 15:
                SettingsPage page5 = (SettingsPage) this.target;
                LanguageSpec languageSpec = (LanguageSpec) this.payload;
                // Opens the language's resource section with its language code.
                page5.activity.navigateTo(languageSpec.resources, languageSpec.languageCode);
                return Unit.INSTANCE;
            case 17:
                LabeledValue failedState = (LabeledValue) this.target;
                UpdateCard updateCard = (UpdateCard) this.payload;
                // A non-null extra means an update is ready, so it starts installing; otherwise a
                // forced update check runs instead.
                if (failedState.extra != null) {
                    UpdateState.startUpdate(updateCard.activity);
                } else {
                    UpdateState.checkForUpdate(updateCard.activity, true);
                }
                return Unit.INSTANCE;
            case 18:
                Context context = (Context) this.target;
                String str3 = (String) this.payload;
                Unit obj = Unit.INSTANCE;
                Intrinsics.checkNotNull(context);
                UpdateManager updateManager = new UpdateManager(context);
                Object r8;
                try {
                    // The download is installed only if it returns normally; any throwable from
                    // either step is caught as a Failure.
                    updateManager.installApk(updateManager.downloadUpdate(str3, new ActionHandler(str3)));
                    r8 = obj;
                } catch (Throwable th) {
                    r8 = new Failure(th);
                }
                // Checked after the attempt, so the result tells whether a partial file remains
                // once the download has succeeded or failed.
                boolean hasPartialDownload = updateManager.hasPartialDownload(str3);
                // The downloading flag is cleared on both success and failure, so a new download
                // can start later.
                UpdateManager.downloading.set(false);
                UpdateState.handler.post(new DownloadResultTask(r8, str3, hasPartialDownload));
                return obj;
            default:
                DictionaryPage page = (DictionaryPage) this.target;
                WordRow entry = (WordRow) this.payload;
                page.store.removeUserWord(entry.text);
                page.activity.refreshAll();
                return Unit.INSTANCE;
        }
    }

    /**
     * Two-argument form called with a key string and a space-separated string; both branches split
     * on single spaces.
     */
    @Override
    public Object invoke(Object acc, Object element) {
        switch (this.kind) {
            case 3:
                HashMap hashMap = (HashMap) this.target;
                Paint paint = (Paint) this.payload;
                String str = (String) acc;
                String st = (String) element;
                Intrinsics.checkNotNullParameter(str, "tab");
                Iterable parts = kotlin.text.StringsKt.split(st, new char[]{' '}, false, 0);
                ArrayList glyphs = new ArrayList();
                for (Object part : parts) {
                    // Keeps only the parts this Paint can draw, so a tab's list never holds
                    // entries that would show as missing glyphs.
                    if (paint.hasGlyph((String) part)) {
                        glyphs.add(part);
                    }
                }
                // A later call with the same tab key replaces the earlier list.
                hashMap.put(str, glyphs);
                return Unit.INSTANCE;
            default:
                Set set = (Set) this.target;
                ArrayList arrayList = (ArrayList) this.payload;
                String str2 = (String) acc;
                String st2 = (String) element;
                Intrinsics.checkNotNullParameter(str2, "");
                // Keys not in the set are skipped; accepted ones are added in call order with all
                // their parts and no glyph check.
                if (set.contains(str2)) {
                    List split = kotlin.text.StringsKt.split(st2, new char[]{' '}, false, 0);
                    arrayList.add(new Pair(str2, split));
                }
                return Unit.INSTANCE;
        }
    }

    @Override
    public Object invoke(Object element) {
        switch (this.kind) {
            case 6:
                String layout = (String) this.target;
                HeatMapPage layoutSettings = (HeatMapPage) this.payload;
                AccessibilityNodeInfo accessibilityNodeInfo = (AccessibilityNodeInfo) element;
                Intrinsics.checkNotNullParameter(accessibilityNodeInfo, "");
                // The node is marked checked only when this row's layout equals the page's current
                // layout.
                KeyboardUtils.setCheckedState(accessibilityNodeInfo, Intrinsics.areEqual(layout, layoutSettings.layout));
                return Unit.INSTANCE;
            case 9:
                SettingsPage f13 = (SettingsPage) this.target;
                Language language = (Language) this.payload;
                boolean enabled = ((Boolean) element).booleanValue();
                AppPrefs settings2 = f13.prefStore;
                Iterable iterable = Language.LANGUAGES;
                ArrayList result = new ArrayList();
                // Rebuilds the enabled list in LANGUAGES order, leaving out ENGLISH; the toggled
                // language takes the new switch value and every other one keeps its stored state.
                for (Object element2 : iterable) {
                    Language it = (Language) element2;
                    if (it != Language.ENGLISH && (it == language ? enabled : settings2.getEnabledLanguages().contains(it))) {
                        result.add(element2);
                    }
                }
                // Joined with commas, so enabling two languages stores them as one comma-separated
                // string in the "languages" preference.
                String value = util.collections.CollectionUtils.joinToString(result, ",", new WordCaseTransform(15), 30);
                settings2.prefs.edit().putString("languages", value).apply();
                return Unit.INSTANCE;
            case 11:
                SettingsPage f12 = (SettingsPage) this.target;
                LanguageSpec languageSpec = (LanguageSpec) this.payload;
                boolean checked = ((Boolean) element).booleanValue();
                // Each language spec keeps its own boolean preference, keyed by its language code.
                f12.prefStore.prefs.edit().putBoolean(languageSpec.languageCode, checked).apply();
                return Unit.INSTANCE;
            default:
                SettingsActivity settingsActivity = (SettingsActivity) this.target;
                SettingsPage f1 = (SettingsPage) this.payload;
                boolean booleanValue = ((Boolean) element).booleanValue();
                View bar = settingsActivity.bar;
                // Reading bar before it is set raises Kotlin's uninitialized-property error here
                // instead of a NullPointerException later.
                if (bar == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("bar");
                    throw null;
                }
                // The accent colour shows only while the flag is true and the page is visible in
                // search; otherwise colour 0, fully transparent, is used.
                bar.setBackgroundColor(booleanValue && f1.isVisibleInSearch() ? settingsActivity.getDesign().accentColor : 0);
                return Unit.INSTANCE;
        }
    }

    @Override
    public Object invoke(Object container, Object canvas, Object rect) {
        // Ignores kind, so every instance called with three arguments draws a key preview; the
        // first argument is not read.
        SettingsPage page = (AppearancePage) this.target;
        Theme theme = (Theme) this.payload;
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        Intrinsics.checkNotNullParameter(rect, "box");
        // Paints one key box on the given canvas and rectangle with the theme's background, key
        // and accent colours, leaving the two optional arguments null.
        KeyboardUtilsKt.drawKeyBackground$default(page.theme, (Canvas) canvas, (RectF) rect, theme.background, theme.key, theme.accent, null, null, 192);
        return Unit.INSTANCE;
    }
}
