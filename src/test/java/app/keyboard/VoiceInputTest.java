/*
 * Tests voice typing through KeyboardDriver: two taps open the tools row and then its microphone,
 * and Robolectric's ShadowSpeechRecognizer fires recognizer callbacks whose effects are checked in
 * the field's text and on the strip. The first test grants RECORD_AUDIO and registers a
 * recognition service so listening can start; the second grants nothing and follows the started
 * intent into SettingsActivity, which asks for the permission.
 */
package app.keyboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.InputType;
import android.view.MotionEvent;

import com.pelrarex.keyboard.KeyboardDriver;
import com.pelrarex.keyboard.SettingsActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;

/** Voice typing from the microphone in the tools row, with Robolectric's recognizer standing in for the phone's. */
@RunWith(RobolectricTestRunner.class)
public class VoiceInputTest {
    @Test
    public void spokenTextLandsInTheFieldAndAnErrorShowsOnTheStrip() {
        Application app = RuntimeEnvironment.getApplication();
        // With the permission granted the microphone starts listening rather than sending the user
        // to the settings.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The phone has a speech service.
        ResolveInfo speech = new ResolveInfo();
        speech.serviceInfo = new ServiceInfo();
        speech.serviceInfo.packageName = "com.example.speech";
        speech.serviceInfo.name = "com.example.speech.Recognizer";
        // A ResolveInfo registered for RecognitionService.SERVICE_INTERFACE makes a recognition
        // service appear installed.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), speech);
        KeyboardDriver keyboard = new KeyboardDriver(InputType.TYPE_CLASS_TEXT, 0);
        KeyboardView view = keyboard.view;
        // 22 density-independent pixels converted to pixels, used as the offset from the
        // keyboard's left, right and top edges for both taps.
        float middle = 22 * view.density;
        // The arrow at the strip's left opens the tools row; the microphone is at that row's right end.
        tap(keyboard, middle, middle);
        tap(keyboard, view.getWidth() - middle, middle);

        VoiceInput voice = keyboard.service.voiceInput;
        assertTrue(voice.listening);
        // The shadow exposes the intent the app passed to the recognizer and lets the test fire
        // its callbacks.
        ShadowSpeechRecognizer recognizer = shadowOf(voice.recognizer);
        Intent asked = recognizer.getLastRecognizerIntent();
        assertEquals(RecognizerIntent.LANGUAGE_MODEL_FREE_FORM, asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL));
        assertTrue(asked.getBooleanExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, false));
        // The strip shows the listening message only once the recognizer reports it is ready.
        recognizer.triggerOnReadyForSpeech(new Bundle());
        assertEquals("Listening\u2026", view.getVoiceMessage());
        assertTrue(view.getListening());

        // A partial result is composing text, capitalized at the field's start; the final one replaces it.
        recognizer.triggerOnPartialResults(heard("hello wor"));
        // The partial text becomes "Hello wor": the field is empty, so the first letter is
        // capitalized.
        assertEquals("Hello wor", keyboard.text());
        // Two candidates are given; the first replaces the partial text, and the second is not
        // used.
        recognizer.triggerOnResults(heard("hello world", "yellow world"));
        assertEquals("Hello world", keyboard.text());
        // A final result does not stop listening; only the error below does.
        assertTrue(voice.listening);

        recognizer.triggerOnError(SpeechRecognizer.ERROR_NETWORK);
        assertEquals("Voice typing needs a connection", view.getVoiceMessage());
        assertFalse(view.getListening());
        assertFalse(voice.listening);
        // The text already committed stays in the field after the error.
        assertEquals("Hello world", keyboard.text());
    }

    @Test
    public void withoutThePermissionTheMicOpensTheSettingsWhichAskForIt() {
        KeyboardDriver keyboard = new KeyboardDriver(InputType.TYPE_CLASS_TEXT, 0);
        float middle = 22 * keyboard.view.density;
        tap(keyboard, middle, middle);
        tap(keyboard, keyboard.view.getWidth() - middle, middle);

        // Without the permission, tapping the microphone does not start listening.
        assertFalse(keyboard.service.voiceInput.listening);
        // The tap starts SettingsActivity with the "ask_mic" extra set.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(started.getBooleanExtra("ask_mic", false));
        // The settings are started with that same intent, so they see the extra and request the
        // microphone permission.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
                shadowOf(settings).getLastRequestedPermission().requestedPermissions);
    }

    private static void tap(KeyboardDriver keyboard, float x, float y) {
        // A touch down followed by an up at the same point counts as a tap.
        keyboard.touch(MotionEvent.ACTION_DOWN, x, y);
        keyboard.up(x, y);
    }

    private static Bundle heard(String... texts) {
        Bundle results = new Bundle();
        // Recognizer results carry their candidates, best first, in a string list under
        // RESULTS_RECOGNITION.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(texts)));
        return results;
    }
}
