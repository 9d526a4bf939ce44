package app.keyboard;

import android.os.Handler;
import android.view.inputmethod.InputConnection;

import com.pelrarex.keyboard.KeyboardService;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import util.collections.CollectionUtils;

/**
 * Posted when a press starts on a suggestion-bar slot. It acts only if that same pointer is still
 * down on the same slot.
 */
public final class LongPressRunnable implements Runnable {
    public final KeyboardView keyboard;
    public final int index;
    public final TouchPoint key;

    public LongPressRunnable(KeyboardView keyboardView, int index, TouchPoint touchPoint) {
        keyboard = keyboardView;
        this.index = index;
        key = touchPoint;
    }

    @Override
    public final void run() {
        boolean handled;
        KeyboardView keyboardView = keyboard;
        TouchState pointerState = (TouchState) keyboardView.pointers.get(this.index);
        // If the pointer is gone or already dragging, nothing happens. Both the popup and the
        // toolbar slot under the pointer must still match the original touch.
        if (pointerState != null && !pointerState.dragging) {
            TouchPoint touchPoint = this.key;
            if (KeyboardView.isSameTouch(pointerState.popup, touchPoint) && KeyboardView.isSameTouch(keyboardView.toolbarAt(pointerState.targetSize, pointerState.dragY), touchPoint)) {
                handled = false;
                KeyboardListener keyboardListener = keyboardView.listener;
                if (keyboardListener != null) {
                    int slot = touchPoint.slot;
                    KeyboardService keyboardService = (KeyboardService) keyboardListener;
                    String str = (String) CollectionUtils.getOrNull(keyboardService.suggestions.words, slot);
                    if (str != null) {
                        LabelStyle labelStyle = keyboardService.suggestions;
                        int gravity = labelStyle.gravity;
                        // The `gravity` slot, when not bold, opens emoji suggestions. Other slots
                        // may forget a learned word.
                        if (slot != gravity || labelStyle.bold) {
                            // Nothing is forgotten when bold or fontFamily is set, or when the
                            // slot is padding, margin, lineSpacing or gravity.
                            if (labelStyle.bold || slot == labelStyle.padding || slot == labelStyle.margin || slot == labelStyle.lineSpacing || slot == gravity || labelStyle.fontFamily != null) {
                                handled = false;
                            } else {
                                boolean forgot;
                                // With underline set, the word is removed from the list of the
                                // current autoCompleteMode, and mode 0 removes nothing. The
                                // `color` slot always uses list 1. Any other slot removes a user
                                // word.
                                if (labelStyle.underline) {
                                    int mode = keyboardService.autoCompleteMode;
                                    if (mode != 0) {
                                        DictionaryStore dictionaryStore = keyboardService.personal;
                                        if (dictionaryStore != null) {
                                            forgot = dictionaryStore.removeEntry(mode, str);
                                        } else {
                                            Intrinsics.throwUninitializedPropertyAccessException("personal");
                                            throw null;
                                        }
                                    } else {
                                        forgot = false;
                                    }
                                } else if (slot == labelStyle.color) {
                                    DictionaryStore dictionaryStore2 = keyboardService.personal;
                                    if (dictionaryStore2 != null) {
                                        forgot = dictionaryStore2.removeEntry(1, str);
                                    } else {
                                        Intrinsics.throwUninitializedPropertyAccessException("personal");
                                        throw null;
                                    }
                                } else {
                                    DictionaryStore dictionaryStore3 = keyboardService.personal;
                                    if (dictionaryStore3 != null) {
                                        forgot = dictionaryStore3.removeUserWord(str);
                                    } else {
                                        Intrinsics.throwUninitializedPropertyAccessException("personal");
                                        throw null;
                                    }
                                }
                                // Shows "Forgot <word>" for 2.5 s. The pending reset is cancelled
                                // first so an earlier one cannot clear this message early.
                                if (forgot) {
                                    String message = "Forgot ".concat(str);
                                    Handler handler = keyboardService.handler;
                                    ServiceTask voiceMessageReset = keyboardService.voiceMessageReset;
                                    handler.removeCallbacks(voiceMessageReset);
                                    KeyboardView serviceKeyboard = keyboardService.keyboardView;
                                    if (serviceKeyboard != null) {
                                        serviceKeyboard.setVoiceMessage(message);
                                    }
                                    handler.postDelayed(voiceMessageReset, 2500L);
                                    keyboardService.updateKeyboardState();
                                    handled = true;
                                } else {
                                    handled = false;
                                }
                            }
                        } else {
                            InputConnection currentInputConnection = keyboardService.getCurrentInputConnection();
                            if (currentInputConnection != null) {
                                String wordBeforeCursor = KeyboardService.getWordBeforeCursor(currentInputConnection);
                                // With no word before the cursor, emoji come from the recent words
                                // and the query gets a leading space. Otherwise they come from the
                                // best suggestion for the current word.
                                boolean emptyWord = wordBeforeCursor.length() == 0;
                                List recentWords;
                                if (emptyWord) {
                                    recentWords = KeyboardService.getRecentWords(currentInputConnection);
                                } else {
                                    WordDictionary dictionary = keyboardService.dictionary;
                                    if (dictionary == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("dictionary");
                                        throw null;
                                    }
                                    recentWords = CollectionsKt.listOf(keyboardService.pickBetterWord(wordBeforeCursor, dictionary.suggest(wordBeforeCursor, KeyboardService.getTypedWordBefore(currentInputConnection, wordBeforeCursor.length()))));
                                }
                                List list = EmojiData.emojiList;
                                DialogHelper suggestEmoji = EmojiData.suggestEmoji(keyboardService.getCurrentLanguage(), recentWords);
                                // Fewer than two emoji candidates across both lists leaves the
                                // press unhandled.
                                if (suggestEmoji != null && CollectionUtils.plusAll((ArrayList) suggestEmoji.activity, (List) suggestEmoji.theme).size() >= 2) {
                                    keyboardService.lastEmojiQuery = (emptyWord ? " " : "") + CollectionUtils.joinToString(recentWords, " ", null, 62);
                                    keyboardService.updateKeyboardState();
                                    handled = true;
                                } else {
                                    handled = false;
                                }
                            } else {
                                handled = false;
                            }
                        }
                    } else {
                        handled = false;
                    }
                    // Marking the pointer as dragging makes any later check of this pointer at the
                    // top bail out.
                    if (handled) {
                        pointerState.dragging = true;
                        if (keyboardView.haptics) {
                            keyboardView.performHapticFeedback(0);
                        }
                        keyboardView.invalidate();
                    }
                }
            }
        }
    }
}
