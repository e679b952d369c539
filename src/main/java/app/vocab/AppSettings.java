/*
 * Keeps the app's user settings in static fields, so any code can read or change them through
 * static getters and setters without holding an instance. Constructing an AppSettings with an
 * activity binds the shared SharedPreferences and assigns built-in defaults. loadState then
 * replaces every persisted field with the stored value, or with loadState's own default. Setters
 * change memory only. Values reach storage when saveState is called on an instance, except
 * version, whose setter writes it at once. Static methods that touch prefs need an instance
 * constructed first, because prefs is assigned only in the constructor.
 */
package app.vocab;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class AppSettings {

    /**
     * Stored under VERSION_STATE_KEY and, unlike the other persisted fields, written as soon as it
     * is set, through setVersion and saveVersion.
     */
    private static int version;
    private static int learnMode;
    private static int theme;
    private static int quizMode;
    private static int quizColumns;
    private static boolean allowMargin;

    /**
     * Given its starting value only by loadState, where a missing key yields "", since the
     * constructor does not assign it.
     */
    private static String vokFilePath;

    private static String fragFilePath;
    private static String fragDisplayPath;

    private static boolean selectionBoxEnlarged;

    private static boolean isTablet;
    private static boolean isPortrait;

    private static int selectedWordsMode;
    private static int cardSelectedMode;
    private static boolean showSelectedWords;

    /**
     * The only per-instance setting: a value set on one AppSettings is not seen by another.
     * saveState writes the value held by the instance it is called on, and each construction loads
     * the stored value into that new instance's copy.
     */
    private int selectedTab;
    private static int cardIndex;
    private static int cardLearnAblage;

    private static int settingsState;

    private static int helpPage;
    /**
     * Static, so every instance shares it, and the most recently constructed instance decides
     * which activity's preferences file later saves go to.
     */
    private static SharedPreferences prefs;
    /**
     * A holder reused by both save methods. Each takes a fresh editor from prefs.edit() before
     * writing, so no edits carry over from one save to the next.
     */
    private static SharedPreferences.Editor prefsEditor;

    private static int timerMode;
    /**
     * The only long setting. It is stored with putLong and read with getLong, and
     * SharedPreferences needs the read type to match the type stored under a key, so both sides
     * must change together.
     */
    private static long timerTicks;
    
    private static int editPhone;
    private static int editTablet;

    private static int visibleMode;
    private static boolean autoplayRunForever;
    /**
     * Like vokFilePath, this gets its starting value only from loadState, default false.
     */
    private static boolean autoplayKeepScreenOn;

    private static boolean selectionMode;
    private static boolean manualSelectionMode;

    private static boolean shuffleEnabled;

    private static boolean editListAblageSelected;
    private static int lastLearn;

    private static int slideTime;

    private static int fontLearnCard;
    private static int fontLearnList;
    private static int fontQuiz;
    private static int fontQuizList;
    private static int fontEdit;
    private static int fontEditList;

    private static int showCardMode;

    private static int editAddMode;

    private static int spanCountMode;
    private static int paddingMode;
    private static boolean textSuggestion;

    private static int editSortMode;
    private static int editSortVokPos;
    private static int editSortSwapMode;

    private static int hidingTime;

    private static boolean shinyText;

    private static boolean deviceIsLegacy;

    public AppSettings(Activity activity) {

        // loadState at the end of the constructor overwrites every assignment below except
        // slideTime. A default therefore takes effect only when it is given as the second argument
        // of the matching prefs.get call in loadState. For example, changing visibleMode = 3 here
        // alone changes nothing, because loadState then assigns
        // prefs.getInt("VOKVISIBLEMODE_STATE_KEY", 3).
        version = 0;

        // slideTime is not stored in preferences, so it returns to 200 on every construction.
        slideTime = 200;
        fragFilePath = "";
        fragDisplayPath = "";

        editTablet = 115;
        editPhone = 112;
        learnMode = 102;
        helpPage = 1;
        selectedTab = 0;
        cardIndex = 0;
        cardLearnAblage = 0;
        timerMode = 1;
        timerTicks = 1000;

        visibleMode = 3;
        autoplayRunForever = false;

        // Font sizes
        fontLearnList = 2;
        fontLearnCard = 1;
        fontEdit = 2;
        fontEditList = 2;

        selectionMode = false; // default: no selection
        manualSelectionMode = false; // default: no selection
        shuffleEnabled = false;

        editListAblageSelected = false;
        textSuggestion = false;

        selectionBoxEnlarged = false;
        lastLearn = 102;
        showSelectedWords = true;
        selectedWordsMode = 0;
        cardSelectedMode = 0;
        showCardMode = 0;

        editAddMode = 0;

        spanCountMode = 1;
        allowMargin = true;
        quizMode = 1;
        quizColumns = 0;
        hidingTime = 0;
        editSortMode = 0;
        editSortVokPos = 0;
        editSortSwapMode = 0;
        paddingMode = 0;
        theme = 0;
        shinyText = false;
        deviceIsLegacy = false;
        settingsState = 0;
        fontQuiz = 2;
        fontQuizList = 2;
        // Must come before loadState, which reads every value through prefs.
        prefs = activity.getPreferences(Context.MODE_PRIVATE);
        loadState();
    }

    /**
     * Like every setter here except setVersion, this only changes memory; the value survives a
     * restart only if saveState runs afterwards.
     */
    public static void setSelectionMode(boolean mode) {
        selectionMode = mode;
    }
    public static void setSpanCountMode(int mode) {
        spanCountMode = mode;
    }
    public static boolean getShuffleEnabled() {
        return shuffleEnabled;
    }
    public static void setQuizColumns(int columns) {
        quizColumns = columns;
    }
    public static int getSpanCountMode() {
        return spanCountMode;
    }
    public static void setQuizMode(int mode) {
        quizMode = mode;
    }
    public static int getQuizMode() {
        return quizMode;
    }
    public static void setLearnMode(int mode) {
        learnMode = mode;
    }
    public static int getLearnMode() {
        return learnMode;
    }
    public static void setShowCardMode(int mode) {
        showCardMode = mode;
    }
    public static int getShowCardMode() {
        return showCardMode;
    }
    public static void setCardSelectedMode(int mode) {
        cardSelectedMode = mode;
    }
    public static int getCardSelectedMode() {
        return cardSelectedMode;
    }
    public static void setSelectionBoxEnlarged(boolean enlarged) {
        selectionBoxEnlarged = enlarged;
    }
    public static int getQuizColumns() {
        return quizColumns;
    }
    public static void setLastLearn(int lastLearnValue) {
        lastLearn = lastLearnValue;
    }
    public static boolean getSelectionBoxEnlarged() {
        return selectionBoxEnlarged;
    }
    public static void setSelectedWordsMode(int mode) {
        selectedWordsMode = mode;
    }
    public static int getLastLearn() {
        return lastLearn;
    }
    public static void setShowSelectedWords(boolean show) {
        showSelectedWords = show;
    }
    public static int getSelectedWordsMode() {
        return selectedWordsMode;
    }
    /**
     * Writes just the version key with its own editor. apply makes the value visible to later
     * reads from prefs at once and writes to disk in the background. Called before any AppSettings
     * exists, prefs is still null and the edit call throws NullPointerException.
     */
    private static void saveVersion() {
        prefsEditor = prefs.edit();
        prefsEditor.putInt("VERSION_STATE_KEY", version);
        prefsEditor.apply();
    }
    public static boolean getShowSelectedWords() {
        return showSelectedWords;
    }

    /**
     * Every key written here must match the key read in loadState exactly. Renaming a key,
     * including suffixes such as NEU1, makes existing saved values unreachable, and users fall
     * back to defaults. slideTime, isTablet and isPortrait are not persisted.
     */
    public void saveState() {

        // All puts go into this one editor and are committed by a single apply, so the whole set
        // is stored together rather than key by key.
        prefsEditor = prefs.edit();
        prefsEditor.putInt("VERSION_STATE_KEY", version);
        prefsEditor.putString("VOKDATEI_PFAD_STATE_KEY", vokFilePath);
        prefsEditor.putInt("SELECTED_TAB_STATE_KEY", selectedTab);
        // The two frag paths are separate keys with separate setters; nothing in this class keeps
        // them consistent with each other.
        prefsEditor.putString("FRAGDATEI_CURRENTPATH_STATE_KEY", fragFilePath);
        prefsEditor.putString("FRAGDATEI_CURRENTDISPLAY_PATH_STATE_KEY", fragDisplayPath);
        prefsEditor.putInt("BEARBEITEN_PHONE_STATE_KEY_NEU1", editPhone);
        prefsEditor.putInt("BEARBEITEN_TABLET_STATE_KEY_NEU1", editTablet);
        prefsEditor.putInt("LERNEN_STATE_KEY", learnMode);
        // Saving the card index and cardLearnAblage lets the next construction restore the same
        // card position.
        prefsEditor.putInt("ICARD_INDEX_STATE_KEY", cardIndex);
        prefsEditor.putInt("ICARD_LERN_ABLAGE_STATE_KEY", cardLearnAblage);
        prefsEditor.putInt("VOKVISIBLEMODE_STATE_KEY", visibleMode);
        prefsEditor.putInt("KARTEITIMERMODE_STATE_KEY", timerMode);
        // Written with putLong; loadState must read this key with getLong.
        prefsEditor.putLong("KARTEITIMERTICKS_STATE_KEY", timerTicks);
        prefsEditor.putInt("FONT_LERNLISTE_STATE_KEY", fontLearnList);
        prefsEditor.putInt("FONT_LERNKARTEI_STATE_KEY", fontLearnCard);
        prefsEditor.putInt("FONT_EDIT_STATE_KEY", fontEdit);
        prefsEditor.putInt("FONT_EDITLISTE_STATE_KEY", fontEditList);
        // Both selection flags are saved independently; this class does not enforce any relation
        // between them.
        prefsEditor.putBoolean("LERNENLISTE_ISSELECTIONMODE_STATE_KEY", selectionMode);
        prefsEditor.putBoolean("LERNENLISTE_ISMANUAL_SELECTIONMODE_STATE_KEY", manualSelectionMode);
        prefsEditor.putInt("HELPNEU_STATE_KEY", helpPage);
        prefsEditor.putBoolean("KARTEI_AUTOPLAY_RUNFOREVER_STATE_KEY", autoplayRunForever);
        prefsEditor.putBoolean("KARTEI_AUTOPLAY_KEEPSCREENON_STATE_KEY", autoplayKeepScreenOn);
        prefsEditor.putBoolean("EDITLISTE_ISABLAGE_SELECTED_STATE_KEY", editListAblageSelected);
        prefsEditor.putBoolean("EDIT_TEXTSUGGESTION_STATE_KEY", textSuggestion);
        prefsEditor.putInt("EDIT_ADD_MODE_STATE_KEY", editAddMode);
        prefsEditor.putInt("LERNENLISTE_SPANCOUNT_MODE_STATE_KEY", spanCountMode);
        prefsEditor.putBoolean("LERNENLISTE_ALLOW_MARGIN_STATE_KEY", allowMargin);
        prefsEditor.putInt("CTRL_PADDINGMODE_STATE_KEY", paddingMode);
        prefsEditor.putInt("EDIT_SORT_MODE_NEU1_STATE_KEY", editSortMode);
        prefsEditor.putInt("EDIT_SORT_VOKPOS_STATE_KEY", editSortVokPos);
        prefsEditor.putInt("EDIT_SORT_SWAPMODE_STATE_KEY", editSortSwapMode);
        prefsEditor.putInt("THEME_STATE_KEY", theme);
        prefsEditor.putBoolean("SHINYTEXT_STATE_KEY", shinyText);

        // deviceIsLegacy has a setter and getter like the other flags and is persisted the same
        // way.
        prefsEditor.putBoolean("DEVICE_ISLEGACY_STATE_KEY", deviceIsLegacy);
        prefsEditor.putBoolean("LERNENSELECTION_ISBOX_ENLARGED_STATE_KEY", selectionBoxEnlarged);
        prefsEditor.putInt("LERNENSELECTION_LASTLERNEN_STATE_KEY", lastLearn);
        prefsEditor.putBoolean("LERNENSELECTION_SHOWSELECTEDWORDS_STATE_KEY", showSelectedWords);
        prefsEditor.putInt("LERNENSELECTION_SELECTEDMODE_STATE_KEY", selectedWordsMode);
        prefsEditor.putInt("LERNENLISTECARD_SELECTEDMODE_STATE_KEY", cardSelectedMode);
        prefsEditor.putBoolean("LERNENLISTE_IS_SHUFFLE_STATE_KEY", shuffleEnabled);
        prefsEditor.putInt("LERNENLISTE_SHOWCARDMODE_STATE_KEY", showCardMode);
        // settingsState is saved like any other int and comes back as 0 when the key is absent.
        prefsEditor.putInt("SETTINGSSTATE_STATE_KEY", settingsState);
        prefsEditor.putInt("FONT_LERNQUIZ_STATE_KEY", fontQuiz);
        prefsEditor.putInt("FONT_LERNQUIZLISTE_STATE_KEY", fontQuizList);
        prefsEditor.putInt("LERNENQUIZ_MODE_STATE_KEY", quizMode);
        prefsEditor.putInt("LERNENQUIZ_COLUMNS_STATE_KEY", quizColumns);
        prefsEditor.putInt("LERNENLISTE_HIDINGTIME_STATE_KEY", hidingTime);
        prefsEditor.apply(); // async
    }

    /**
     * Each read supplies the value used when the key is absent, as on a first run. Each key is
     * read with the same type it is written with in saveState. Assigning every persisted field
     * here is what makes the constructor's earlier assignments irrelevant for them.
     */
    private void loadState() {
        version = prefs.getInt("VERSION_STATE_KEY", 0);
        vokFilePath = prefs.getString("VOKDATEI_PFAD_STATE_KEY", "");
        selectedTab = prefs.getInt("SELECTED_TAB_STATE_KEY", 0);
        fragFilePath = prefs.getString("FRAGDATEI_CURRENTPATH_STATE_KEY", "");
        fragDisplayPath = prefs.getString("FRAGDATEI_CURRENTDISPLAY_PATH_STATE_KEY", "");
        // Defaults 112 and 115 match the constructor's values for editPhone and editTablet.
        editPhone = prefs.getInt("BEARBEITEN_PHONE_STATE_KEY_NEU1", 112);
        editTablet = prefs.getInt("BEARBEITEN_TABLET_STATE_KEY_NEU1", 115);
        // learnMode and lastLearn both fall back to 102 when their keys are missing.
        learnMode = prefs.getInt("LERNEN_STATE_KEY", 102);
        cardIndex = prefs.getInt("ICARD_INDEX_STATE_KEY", 0);
        cardLearnAblage = prefs.getInt("ICARD_LERN_ABLAGE_STATE_KEY", 0);
        visibleMode = prefs.getInt("VOKVISIBLEMODE_STATE_KEY", 3);
        timerMode = prefs.getInt("KARTEITIMERMODE_STATE_KEY", 1);
        timerTicks = prefs.getLong("KARTEITIMERTICKS_STATE_KEY", 1000);
        fontLearnList = prefs.getInt("FONT_LERNLISTE_STATE_KEY", 2);
        fontLearnCard = prefs.getInt("FONT_LERNKARTEI_STATE_KEY", 1);
        fontEdit = prefs.getInt("FONT_EDIT_STATE_KEY", 2);
        fontEditList = prefs.getInt("FONT_EDITLISTE_STATE_KEY", 2);
        selectionMode = prefs.getBoolean("LERNENLISTE_ISSELECTIONMODE_STATE_KEY", false);
        manualSelectionMode = prefs.getBoolean("LERNENLISTE_ISMANUAL_SELECTIONMODE_STATE_KEY", false);
        helpPage = prefs.getInt("HELPNEU_STATE_KEY", 1);
        autoplayRunForever = prefs.getBoolean("KARTEI_AUTOPLAY_RUNFOREVER_STATE_KEY", false);
        // The only place autoplayKeepScreenOn is set at construction; the constructor leaves it
        // untouched.
        autoplayKeepScreenOn = prefs.getBoolean("KARTEI_AUTOPLAY_KEEPSCREENON_STATE_KEY", false);
        editListAblageSelected = prefs.getBoolean("EDITLISTE_ISABLAGE_SELECTED_STATE_KEY", false);
        textSuggestion = prefs.getBoolean("EDIT_TEXTSUGGESTION_STATE_KEY", false);
        editAddMode = prefs.getInt("EDIT_ADD_MODE_STATE_KEY", 0);
        spanCountMode = prefs.getInt("LERNENLISTE_SPANCOUNT_MODE_STATE_KEY", 1);
        // One of two booleans whose missing-key default is true; the other is showSelectedWords.
        allowMargin = prefs.getBoolean("LERNENLISTE_ALLOW_MARGIN_STATE_KEY", true);
        paddingMode = prefs.getInt("CTRL_PADDINGMODE_STATE_KEY", 0);
        editSortMode = prefs.getInt("EDIT_SORT_MODE_NEU1_STATE_KEY", 0);
        editSortVokPos = prefs.getInt("EDIT_SORT_VOKPOS_STATE_KEY", 0);
        editSortSwapMode = prefs.getInt("EDIT_SORT_SWAPMODE_STATE_KEY", 0);
        theme = prefs.getInt("THEME_STATE_KEY", 0);
        shinyText = prefs.getBoolean("SHINYTEXT_STATE_KEY", false);

        deviceIsLegacy = prefs.getBoolean("DEVICE_ISLEGACY_STATE_KEY", false);

        selectionBoxEnlarged = prefs.getBoolean("LERNENSELECTION_ISBOX_ENLARGED_STATE_KEY", false);
        lastLearn = prefs.getInt("LERNENSELECTION_LASTLERNEN_STATE_KEY", 102);
        showSelectedWords = prefs.getBoolean("LERNENSELECTION_SHOWSELECTEDWORDS_STATE_KEY", true);
        selectedWordsMode = prefs.getInt("LERNENSELECTION_SELECTEDMODE_STATE_KEY", 0);
        cardSelectedMode = prefs.getInt("LERNENLISTECARD_SELECTEDMODE_STATE_KEY", 0);
        shuffleEnabled = prefs.getBoolean("LERNENLISTE_IS_SHUFFLE_STATE_KEY", false);
        showCardMode = prefs.getInt("LERNENLISTE_SHOWCARDMODE_STATE_KEY", 0);
        // Read back with the same int type and key that saveState writes.
        settingsState =prefs.getInt("SETTINGSSTATE_STATE_KEY", 0);
        fontQuiz = prefs.getInt("FONT_LERNQUIZ_STATE_KEY", 2);
        fontQuizList = prefs.getInt("FONT_LERNQUIZLISTE_STATE_KEY", 2);
        quizMode = prefs.getInt("LERNENQUIZ_MODE_STATE_KEY", 1);
        quizColumns = prefs.getInt("LERNENQUIZ_COLUMNS_STATE_KEY", 0);
        hidingTime = prefs.getInt("LERNENLISTE_HIDINGTIME_STATE_KEY", 0);
    }


    public static void setSettingsState(int value) {
        settingsState = value;
    }
    public static int getSettingsState() {
        return settingsState;
    }
    public static void setShinyText(boolean shiny) {
        shinyText = shiny;
    }
    public static boolean getShinyText() {
        return shinyText;
    }
    public static void setEditSortMode(int mode) {
        editSortMode = mode;
    }
    public static int getEditSortMode() {
        return editSortMode;
    }
    public static void setEditSortVokPos(int position) {
        editSortVokPos = position;
    }
    public static int getEditSortVokPos() {
        return editSortVokPos;
    }
    public static void setEditSortSwapMode(int mode) {
        editSortSwapMode = mode;
    }
    public static int getEditSortSwapMode() {
        return editSortSwapMode;
    }
    public static void setTheme(int th) {
        theme = th;
    }
    public static int getTheme() {
        return theme;
    }
    /**
     * Unlike the other setters, this persists right away, so the version is stored even if
     * saveState is never called afterwards.
     */
    public static void setVersion(int newVersion) {
        version = newVersion;
        saveVersion();
    }
    public static int getVersion() {
        return version;
    }
    public static void setVokFilePath(String voc) {
        vokFilePath = voc;
    }
    public static String getVokFilePath() {
        return vokFilePath;
    }
    public static void setVisibleMode(int mode) {
        visibleMode = mode;
    }
    public static int getVisibleMode() {
        return visibleMode;
    }
    public static void setSlideTime(int time) {
        slideTime = time;
    }
    public static void setEditPhone(int mode) {
        editPhone = mode;
    }
    public static void setEditTablet(int mode) {
        editTablet = mode;
    }
    public static int getEditPhone() {
        return editPhone;
    }
    public static void setPaddingMode(int mode) {
        paddingMode = mode;
    }
    public static int getEditTablet() {
        return editTablet;
    }
    public static void setEditAddMode(int mode) {
        editAddMode = mode;
    }
    public static int getPaddingMode() {
        return paddingMode;
    }
    public static void setTextSuggestion(boolean active) {
        textSuggestion = active;
    }
    public static int getEditAddMode() {
        return editAddMode;
    }
    public static void setEditListAblageSelected(boolean selected) {
        editListAblageSelected = selected;
    }
    public static boolean getTextSuggestion() {
        return textSuggestion;
    }
    public static void setFontEditList(int mode) {
        fontEditList = mode;
    }
    public static boolean getEditListAblageSelected() {
        return editListAblageSelected;
    }
    public static void setFontEdit(int mode) { fontEdit = mode;
    }
    public static int getFontEditList() {
        return fontEditList;
    }
    public static void setFontLearnCard(int mode) {
        fontLearnCard = mode;
    }
    public static int getFontEdit() {
        return fontEdit;
    }
    public static void setFontLearnList(int mode) {
        fontLearnList = mode;
    }
    public static int getFontLearnCard() {
        return fontLearnCard;
    }
    public static void setFontQuizList(int mode) {
        fontQuizList = mode;
    }
    public static int getFontLearnList() {
        return fontLearnList;
    }
    public static void setFragDisplayPath(String newPath) {
        fragDisplayPath = newPath;
    }
    public static int getFontQuizList() {
        return fontQuizList;
    }
    public static void setFragFilePath(String newPath) {
        fragFilePath = newPath;
    }
    public static String getFragDisplayPath() {
        return fragDisplayPath;
    }
    public static void setHelpPage(int value) {
        helpPage = value;
    }
    public static String getFragFilePath() {
        return fragFilePath;
    }
    public static void setCardIndex(int index) {
        cardIndex = index;
    }
    public static int getHelpPage() {
        return helpPage;
    }
    public static void setCardLearnAblage(int mode) {
        cardLearnAblage = mode;
    }
    public static int getCardIndex() {
        return cardIndex;
    }
    /**
     * Kept in memory until saveState writes it under DEVICE_ISLEGACY_STATE_KEY.
     */
    public static void setDeviceIsLegacy(boolean isLegacy) {
        deviceIsLegacy = isLegacy;
    }
    public static int getCardLearnAblage() {
        return cardLearnAblage;
    }
    /**
     * isTablet and isPortrait are neither reset by the constructor nor saved, so they keep
     * their values only for the life of the process.
     */
    public static void setIsPortrait(boolean portrait) {
        isPortrait = portrait;
    }
    public static boolean getDeviceIsLegacy() {
        return deviceIsLegacy;
    }
    /**
     * Never persisted, so after a process restart this reads false until something calls the
     * setter again.
     */
    public static void setIsTablet(boolean tablet) {
        isTablet = tablet;
    }
    public static boolean getIsPortrait() {
        return isPortrait;
    }
    public static void setTimerMode(int mode) {
        timerMode = mode;
    }
    public static boolean getIsTablet() {
        return isTablet;
    }
    public static void setTimerTicks(long ticks) {
        timerTicks = ticks;
    }
    public static int getTimerMode() {
        return timerMode;
    }
    public static void setAutoplayKeepScreenOn(boolean keepOn) {
        autoplayKeepScreenOn = keepOn;
    }
    public static long getTimerTicks() {
        return timerTicks;
    }
    public static void setAutoplayRunForever(boolean runForever) {
        autoplayRunForever = runForever;
    }
    public static boolean getAutoplayKeepScreenOn() {
        return autoplayKeepScreenOn;
    }
    public static void setHidingTime(int mode) {
        hidingTime = mode;
    }
    public static boolean getAutoplayRunForever() {
        return autoplayRunForever;
    }
    public static void setAllowMargin(boolean allow) {
        allowMargin = allow;
    }
    public static int getHidingTime() {
        return hidingTime;
    }
    public static void setManualSelectionMode(boolean mode) {
        manualSelectionMode = mode;
    }
    public static boolean getAllowMargin() {
        return allowMargin;
    }
    public static boolean getSelectionMode() {
        return selectionMode;
    }
    public static boolean getManualSelectionMode() {
        return manualSelectionMode;
    }
    public static void setShuffleEnabled(boolean enabled) {
        shuffleEnabled = enabled;
    }

    /**
     * Instance method: it must be called on the same instance whose saveState later runs, or the
     * change is not stored.
     */
    public void setSelectedTab(int selectedTab) {
        this.selectedTab = selectedTab;
    }
    public int getSelectedTab() {
        return selectedTab;
    }

}
