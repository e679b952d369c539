package app.vocab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;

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
        VocabStore.cards.setBox(1, 2);
        VocabStore.cards.hideCard(0);
        VocabStore.cards.markQw(1);
        VocabStore.setDirty(true);
        VocabStore.save();

        ReviewSettings.setReadBed2(false);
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
        assertTrue(ReviewSettings.hasPendingSpeech());
        assertEquals("en-GB", ReviewSettings.getPendingSpeech());
    }
}
