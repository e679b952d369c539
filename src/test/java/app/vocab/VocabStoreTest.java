/*
 * Robolectric tests for the storage layer, run against the activity's files directory. VocabStore
 * writes a .vok file and reads it back, including per-card flags and the settings kept in the
 * file. VocabXmlStore holds the clipboard list at StoragePaths.getVocabFile(). Failure cases cover
 * a missing file, a truncated file, a save into a deleted folder and a flush onto a directory. In
 * each case the edits in memory must survive for a later save. The stores and settings are static,
 * so each test sets the state it depends on.
 */
package app.vocab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VocabStoreTest {

    @Test
    public void vokFileWrittenAndReadBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        new ReviewSettings(activity);
        ReviewSettings.setReadBed2(true);
        ReviewSettings.setVoiceName("en-GB");
        AppSettings.setQuizMode(3);
        String path = new File(activity.getFilesDir(), "a.vok").getPath();
        VocabStore.createFile(path, "a.vok");
        VocabStore.cards.add(new Word("house", "", "Haus", "Gebäude", ""));
        VocabStore.cards.add(new Word("tree", "n.", "Baum", "", "x"));
        // Card 1 goes to box 2, card 0 is hidden and card 1 gets the qw mark; the asserts after
        // the reload check each flag on its own card.
        VocabStore.cards.setBox(1, 2);
        VocabStore.cards.hideCard(0);
        VocabStore.cards.markQw(1);
        VocabStore.setDirty(true);
        VocabStore.save();

        ReviewSettings.setReadBed2(false);
        // Lets loadFromPath apply the settings stored in the file. Without it, quiz mode 3 and
        // readBed2 would not come back.
        ReviewSettings.setLoadSettingsFromVokFile(true);
        AppSettings.setQuizMode(1);
        VocabStore.loadFromPath(path);

        assertEquals(2, VocabStore.cards.size());
        Word first = VocabStore.cards.get(0);
        Word second = VocabStore.cards.get(1);
        assertEquals("Gebäude", first.mean2);
        assertTrue(first.hidden);
        assertEquals("n.", second.vok2);
        assertEquals(2, second.box);
        assertTrue(second.qw);
        assertFalse(second.hidden);
        assertEquals(3, AppSettings.getQuizMode());
        assertTrue(ReviewSettings.isReadBed2());
        // The stored voice is not set directly. It comes back as pending speech with the saved
        // name, en-GB.
        assertTrue(ReviewSettings.hasPendingSpeech());
        assertEquals("en-GB", ReviewSettings.getPendingSpeech());
    }

    @Test
    public void clipboardListLoadedAndFlushed() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        new StoragePaths(activity);
        StoragePaths.refresh();
        // No clipboard file exists yet, so the loaded list is a single placeholder card.
        VocabXmlStore.load();
        assertTrue(VocabXmlStore.cards.get(0).placeholder);
        Word word = new Word("chat", "", "Katze", "", "");
        word.turn = true;
        VocabXmlStore.cards.add(word);
        VocabXmlStore.setDirty(true);
        VocabXmlStore.flush();
        assertTrue(StoragePaths.getVocabFile().exists());

        // Emptying the list in memory makes the next load read only what flush wrote. The
        // placeholder is gone, leaving one card with its turn flag.
        VocabXmlStore.cards.reset();
        VocabXmlStore.load();
        assertEquals(1, VocabXmlStore.cards.size());
        assertEquals("Katze", VocabXmlStore.cards.get(0).mean1);
        assertTrue(VocabXmlStore.cards.get(0).turn);
    }

    @Test
    public void missingOrBrokenFileKeepsWhatWasRead() throws IOException {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // A missing file leaves no current path and only a placeholder card.
        VocabStore.loadFromPath(new File(activity.getFilesDir(), "none.vok").getPath());
        assertEquals("", VocabStore.getCurrentPath());
        assertTrue(VocabStore.cards.get(0).placeholder);

        File broken = new File(activity.getFilesDir(), "broken.vok");
        try (FileWriter out = new FileWriter(broken)) {
            // The second card is cut off inside its closing tag, so the XML is broken.
            out.write("<Vokabel><Karte><vok01>eins</vok01></Karte><Karte><vok01>zwei</vok01></Vok");
        }
        long size = broken.length();
        // The load keeps the complete first card but does not adopt the path. The save below
        // therefore has nowhere to write, and the broken file keeps its exact length.
        VocabStore.loadFromPath(broken.getPath());
        assertEquals(1, VocabStore.cards.size());
        assertEquals("eins", VocabStore.cards.get(0).vok1);
        assertEquals("", VocabStore.getCurrentPath());
        VocabStore.setDirty(true);
        VocabStore.save();
        assertEquals(size, broken.length());
    }

    @Test
    public void failedSaveKeepsTheEditsForTheNextSave() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        File dir = new File(activity.getFilesDir(), "Mappe");
        dir.mkdirs();
        String path = new File(dir, "b.vok").getPath();
        VocabStore.createFile(path, "b.vok");
        VocabStore.cards.add(new Word("cat", "", "Katze", "", ""));
        VocabStore.setDirty(true);
        // Removing the file and its folder makes the next save fail. Recreating the folder lets
        // the same unsaved edits be written on the second try.
        new File(path).delete();
        dir.delete();
        assertFalse(VocabStore.save());
        dir.mkdirs();
        assertTrue(VocabStore.save());
        VocabStore.loadFromPath(path);
        assertEquals("Katze", VocabStore.cards.get(0).mean1);
    }

    @Test
    public void clipboardEditsSurviveALoadAndAFailedFlush() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        new StoragePaths(activity);
        StoragePaths.refresh();
        // Starts from an empty clipboard so cards left by earlier tests do not shift the indexes
        // checked below.
        VocabXmlStore.resetCards();
        VocabXmlStore.load();
        VocabXmlStore.cards.add(new Word("chat", "", "Katze", "", ""));
        VocabXmlStore.setDirty(true);
        // A load while the list is dirty keeps the unsaved card rather than rereading the file.
        VocabXmlStore.load();
        assertEquals("Katze", VocabXmlStore.cards.get(0).mean1);

        File clipboard = StoragePaths.getVocabFile();
        clipboard.delete();
        // A directory in place of the clipboard file makes flush fail. Once it is deleted, the
        // retry writes both cards.
        clipboard.mkdir();
        VocabXmlStore.cards.add(new Word("dog", "", "Hund", "", ""));
        VocabXmlStore.setDirty(true);
        assertFalse(VocabXmlStore.flush());
        clipboard.delete();
        assertTrue(VocabXmlStore.flush());
        VocabXmlStore.load();
        assertEquals(2, VocabXmlStore.cards.size());
    }

    @Test
    public void settingsSurviveANewInstance() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        AppSettings settings = new AppSettings(activity);
        AppSettings.setLearnMode(106);
        AppSettings.setVokFilePath("/x/a.vok");
        settings.setSelectedTab(2);
        // The selected tab is instance state and needs saveState. Learn mode and the file path are
        // static setters.
        settings.saveState();
        new ReviewSettings(activity);
        ReviewSettings.setSpeechEnabled(true);
        ReviewSettings.setReadVok(false);
        ReviewSettings.setVoiceName("de-DE");
        ReviewSettings.save();

        // Changing the values after saving shows that the new instances below restore them from
        // storage rather than keep what is in memory.
        AppSettings.setLearnMode(102);
        ReviewSettings.setSpeechEnabled(false);
        AppSettings again = new AppSettings(activity);
        new ReviewSettings(activity);
        assertEquals(106, AppSettings.getLearnMode());
        assertEquals("/x/a.vok", AppSettings.getVokFilePath());
        assertEquals(2, again.getSelectedTab());
        assertTrue(ReviewSettings.isSpeechEnabled());
        assertFalse(ReviewSettings.isReadVok());
        assertEquals("de-DE", ReviewSettings.getVoiceName());
    }
}
