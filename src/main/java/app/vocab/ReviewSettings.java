/*
 * Keeps the speech options in static fields and persists ten of them under fixed preference keys:
 * the constructor reads them and save writes them back. Values from a .vok file are staged in
 * separate loaded copies through the set*Enabled and setVoice(String) calls. applyLoaded copies
 * them over the live values only when loadSettingsFromVokFile is on, and a voice named by the file
 * is then handed out once through getPendingSpeech. The engine and voice lists, their indexes, and
 * the ready, active and loaded flags are held only in memory.
 */
package app.vocab;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * Speech settings, held in static fields like AppSettings. Constructing an instance installs the
 * preferences store and loads the persisted values. Speech tags read from a .vok file are staged
 * by the set*Enabled and setVoice(String) calls and take effect in applyLoaded, only when the
 * settings are to be taken from the vocabulary file.
 */
public class ReviewSettings {

    /**
     * Set only by the constructor; save and isAvailable depend on it, so save needs a constructed
     * instance first.
     */
    private static SharedPreferences prefs;

    private static boolean speechEnabled;
    private static boolean readVok;
    private static boolean readVok1;
    private static boolean readVok2;
    private static boolean readBed1;
    private static boolean readBed2;
    private static boolean readBed3;
    private static boolean loadSettingsFromVokFile;
    /**
     * An empty name means none is stored, which is exactly what useSavedEngine tests.
     */
    private static String engineName = "";
    private static String voiceName = "";

    /**
     * Runtime data only: neither the constructor nor save touches these fields.
     */
    private static ArrayList<String> engineNames;
    private static ArrayList<String> voiceNames;
    private static int engineIndex;
    private static int voiceIndex;
    private static boolean ttsReady;
    private static boolean ttsActive;
    private static boolean voicesLoaded;

    /**
     * Staged values from a .vok file; between files they mirror the live read flags, so the tags a
     * file lacks change nothing.
     */
    private static boolean loadedReadVok;
    private static boolean loadedReadVok1;
    private static boolean loadedReadVok2;
    private static boolean loadedReadBed1;
    private static boolean loadedReadBed2;
    private static boolean loadedReadBed3;
    private static String loadedVoice = "";
    /**
     * Filled by applyLoaded and emptied by getPendingSpeech.
     */
    private static String pendingVoice = "";

    public ReviewSettings(Activity activity) {
        // getPreferences gives the preferences private to this activity. When nothing is stored,
        // the defaults are: speech off, vok read mode with only vok1 and bed1 on, no settings from
        // the file, no engine and no voice.
        prefs = activity.getPreferences(Context.MODE_PRIVATE);
        speechEnabled = prefs.getBoolean("TTS_ENABLED_STATE_KEY", false);
        readVok = prefs.getBoolean("TTS_READVOK_STATE_KEY", true);
        readVok1 = prefs.getBoolean("TTS_READVOK1_STATE_KEY", true);
        readVok2 = prefs.getBoolean("TTS_READVOK2_STATE_KEY", false);
        readBed1 = prefs.getBoolean("TTS_READBED1_STATE_KEY", true);
        readBed2 = prefs.getBoolean("TTS_READBED2_STATE_KEY", false);
        readBed3 = prefs.getBoolean("TTS_READBED3_STATE_KEY", false);
        loadSettingsFromVokFile = prefs.getBoolean("TTS_LOADFROMVOKFILE_STATE_KEY", false);
        engineName = prefs.getString("TTS_ENGINE_STATE_KEY", "");
        voiceName = prefs.getString("TTS_VOICE_STATE_KEY", "");
        // Runs after the reads, so the staged copies start equal to the stored flags.
        clearLoaded();
    }

    public static void save() {
        // apply writes in the background and returns at once, while the values stay in the static
        // fields for the next reads.
        prefs.edit()
                .putBoolean("TTS_ENABLED_STATE_KEY", speechEnabled)
                .putBoolean("TTS_READVOK_STATE_KEY", readVok)
                .putBoolean("TTS_READVOK1_STATE_KEY", readVok1)
                .putBoolean("TTS_READVOK2_STATE_KEY", readVok2)
                .putBoolean("TTS_READBED1_STATE_KEY", readBed1)
                .putBoolean("TTS_READBED2_STATE_KEY", readBed2)
                .putBoolean("TTS_READBED3_STATE_KEY", readBed3)
                .putBoolean("TTS_LOADFROMVOKFILE_STATE_KEY", loadSettingsFromVokFile)
                .putString("TTS_ENGINE_STATE_KEY", engineName)
                .putString("TTS_VOICE_STATE_KEY", voiceName)
                .apply();
    }

    /**
     * The speech tags of a .vok file are read and written only once the settings are loaded.
     */
    public static boolean isAvailable() {
        return prefs != null;
    }

    /**
     * loadedVoice is emptied rather than copied, so applyLoaded sets a pending voice only when a
     * file named one.
     */
    private static void clearLoaded() {
        loadedReadVok = readVok;
        loadedReadVok1 = readVok1;
        loadedReadVok2 = readVok2;
        loadedReadBed1 = readBed1;
        loadedReadBed2 = readBed2;
        loadedReadBed3 = readBed3;
        loadedVoice = "";
    }

    public static void applyLoaded() {
        // Example: with the option on, a file that calls setRv2Enabled(true) and setVoice("en-GB")
        // leaves readVok2 true, keeps the other read flags, and makes hasPendingSpeech true until
        // getPendingSpeech returns "en-GB".
        if (loadSettingsFromVokFile) {
            readVok = loadedReadVok;
            readVok1 = loadedReadVok1;
            readVok2 = loadedReadVok2;
            readBed1 = loadedReadBed1;
            readBed2 = loadedReadBed2;
            readBed3 = loadedReadBed3;
            if (!loadedVoice.isEmpty()) {
                pendingVoice = loadedVoice;
            }
        }
        // Runs whether or not the staged values were used, so staging from one file never carries
        // over to the next.
        clearLoaded();
    }

    public static void setVoice(String voice) {
        loadedVoice = voice;
    }
    public static void setRmodeEnabled(boolean enabled) {
        loadedReadVok = enabled;
    }
    public static void setRv1Enabled(boolean enabled) {
        loadedReadVok1 = enabled;
    }
    public static void setRv2Enabled(boolean enabled) {
        loadedReadVok2 = enabled;
    }
    public static void setRb1Enabled(boolean enabled) {
        loadedReadBed1 = enabled;
    }
    public static void setRb2Enabled(boolean enabled) {
        loadedReadBed2 = enabled;
    }
    public static void setRb3Enabled(boolean enabled) {
        loadedReadBed3 = enabled;
    }

    public static boolean hasPendingSpeech() {
        return !pendingVoice.isEmpty();
    }
    /**
     * Hands out the voice named by the last loaded file once.
     */
    public static String getPendingSpeech() {
        // A second call returns an empty string until another file names a voice.
        String voice = pendingVoice;
        pendingVoice = "";
        return voice;
    }

    public static boolean isSpeechEnabled() {
        return speechEnabled;
    }
    public static void setSpeechEnabled(boolean enabled) {
        speechEnabled = enabled;
    }
    public static boolean isReadVok() {
        return readVok;
    }
    public static void setReadVok(boolean vok) {
        readVok = vok;
    }
    public static boolean isReadVok1() {
        return readVok1;
    }
    public static void setReadVok1(boolean read) {
        readVok1 = read;
    }
    public static boolean isReadVok2() {
        return readVok2;
    }
    public static void setReadVok2(boolean read) {
        readVok2 = read;
    }
    public static boolean isReadBed1() {
        return readBed1;
    }
    public static void setReadBed1(boolean read) {
        readBed1 = read;
    }
    public static boolean isReadBed2() {
        return readBed2;
    }
    public static void setReadBed2(boolean read) {
        readBed2 = read;
    }
    public static boolean isReadBed3() {
        return readBed3;
    }
    public static void setReadBed3(boolean read) {
        readBed3 = read;
    }
    public static boolean isLoadSettingsFromVokFile() {
        return loadSettingsFromVokFile;
    }
    public static void setLoadSettingsFromVokFile(boolean load) {
        loadSettingsFromVokFile = load;
    }

    public static String getEngineName() {
        return engineName;
    }
    public static void setEngineName(String name) {
        engineName = name;
    }
    public static boolean useSavedEngine() {
        return !engineName.isEmpty();
    }
    public static String getVoiceName() {
        return voiceName;
    }
    public static void setVoiceName(String name) {
        voiceName = name;
    }

    public static void setEngineLabels(ArrayList<String> labels) {
        engineNames = labels;
    }
    /**
     * hasEngines and hasVoices treat a null list and an empty list alike.
     */
    public static boolean hasEngines() {
        return engineNames != null && !engineNames.isEmpty();
    }
    public static ArrayList<String> getEngineNames() {
        return engineNames;
    }
    public static int getEngineIndex() {
        return engineIndex;
    }
    public static void setEngineIndex(int index) {
        engineIndex = index;
    }
    public static void setVoices(ArrayList<String> voices) {
        voiceNames = voices;
    }
    public static boolean hasVoices() {
        return voiceNames != null && !voiceNames.isEmpty();
    }
    public static ArrayList<String> getVoiceNames() {
        return voiceNames;
    }
    public static int getVoiceIndex() {
        return voiceIndex;
    }
    public static void setVoiceIndex(int index) {
        voiceIndex = index;
    }
    public static void setVoicesLoaded(boolean loaded) {
        voicesLoaded = loaded;
    }
    public static void setTtsReady(boolean ready) {
        ttsReady = ready;
    }
    public static void setTtsActive(boolean active) {
        ttsActive = active;
    }
}
