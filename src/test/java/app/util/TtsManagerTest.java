/*
 * Checks which card fields TtsManager reads aloud under the ReviewSettings flags, with
 * Robolectric's TextToSpeech shadow standing in for the speech engine. The test registers one fake
 * engine with the package manager. It drives the init listener and feeds back a voice list through
 * onActivityResult. Then it checks the text the shadow last received. ReviewSettings is static
 * state shared by the manager and the assertions, so it is built from the activity before anything
 * reads it.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.speech.tts.TextToSpeech;

import app.vocab.ReviewSettings;
import app.vocab.Word;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class TtsManagerTest {

    /**
     * Calls the init listener of the most recently created TextToSpeech shadow with SUCCESS, as a
     * started engine would.
     */
    private static void fireInit() {
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    @Test
    public void speaksTheFieldsTheSettingsSelect() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        ResolveInfo engine = new ResolveInfo();
        engine.serviceInfo = new ServiceInfo();
        engine.serviceInfo.packageName = "org.example.tts";
        engine.serviceInfo.name = "Engine";
        engine.nonLocalizedLabel = "Sprache";
        // Registers the engine as a resolver for the TTS service intent, so a query for that
        // intent finds exactly this one engine.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), engine);
        new ReviewSettings(activity);
        // One-element array so the anonymous callback can store the request code that TtsManager
        // passes to launchIntent.
        final int[] requestCode = {0};
        TtsManager tts = new TtsManager(activity);
        tts.setCallback(new TtsManager.TtsCallback() {
            @Override
            public void launchIntent(Intent intent, int code) {
                requestCode[0] = code;
            }
            @Override
            public void onStatusChanged(boolean status) {
            }
        });
        fireInit();
        // The stored engine name is the service's package name, not its label.
        assertEquals("org.example.tts", ReviewSettings.getEngineName());
        fireInit();
        Intent voices = new Intent().putStringArrayListExtra(TextToSpeech.Engine.EXTRA_AVAILABLE_VOICES,
                new ArrayList<>(Arrays.asList("en-GB", "de-DE")));
        // Answers the request that TtsManager last launched with two voices, en-GB then de-DE;
        // de-DE is expected to be the one kept.
        tts.onActivityResult(requestCode[0], 0, voices);
        assertEquals("de-DE", ReviewSettings.getVoiceName());

        ReviewSettings.setReadVok(true);
        ReviewSettings.setReadVok1(true);
        ReviewSettings.setReadVok2(true);
        Word word = new Word("house (n.)", "houses", "Haus", "Gebäude", "Heim");
        // Side 1 with readVok, readVok1 and readVok2 set reads vok1 without its "(n.)" part and
        // then vok2, joined as "house , houses".
        tts.speakText(word, 1);
        ShadowTextToSpeech shadow = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals("house , houses", shadow.getLastSpokenText());

        ReviewSettings.setReadVok(false);
        ReviewSettings.setReadBed1(false);
        ReviewSettings.setReadBed3(true);
        // With readVok off and only readBed3 among the meaning flags, side 3 reads just mean3,
        // "Heim".
        tts.speakText(word, 3);
        assertEquals("Heim", shadow.getLastSpokenText());
        // Clearing first makes the null below prove that side 1 spoke nothing, even though
        // readVok1 and readVok2 are still set.
        shadow.clearLastSpokenText();
        tts.speakText(word, 1);
        assertEquals(null, shadow.getLastSpokenText());
    }
}
