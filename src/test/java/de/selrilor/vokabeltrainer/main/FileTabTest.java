package de.selrilor.vokabeltrainer.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import app.dialog.sort.EditFragment;
import app.dialogs.LearnFragment;
import app.vocab.StoragePaths;
import app.vocab.VocabStore;
import de.selrilor.vokabeltrainer.R;
import de.selrilor.vokabeltrainer.dateiproject.ActivityProject;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The file tab's jobs, reached from Main's file tab, its app bar and its file menu. */
@RunWith(RobolectricTestRunner.class)
public class FileTabTest {

    private MainRun run;
    private File home;

    @Before
    public void setUp() throws Exception {
        run = new MainRun();
        home = new File(StoragePaths.getHomePath());
        new File(home, "Lektion").mkdirs();
        new File(home, "Lektion/b.vok").createNewFile();
        new File(home, "a.vok").createNewFile();
        run.tab(2).tab(1);
    }

    @Test
    public void folderBrowsedAndVokOpenedToLearn() {
        run.row(R.id.datei_recycler_view, "Lektion").row(R.id.datei_recycler_view, "b.vok");
        assertEquals(new File(home, "Lektion/b.vok").getPath(), VocabStore.getCurrentPath());
        assertTrue(run.shown() instanceof LearnFragment);
    }

    @Test
    public void newVokCreatedAndOpenedToEdit() {
        run.barClick(R.id.item2);
        MainRun.type(run.dialog("neuDialogue"), R.id.datei_neuDialog_editText1, "Neu");
        MainRun.press(run.dialog("neuDialogue"), R.id.datei_neuDialog_btnCreate);
        assertTrue(new File(home, "Neu.vok").isFile());
        assertEquals(new File(home, "Neu.vok").getPath(), VocabStore.getCurrentPath());
        assertTrue(run.shown() instanceof EditFragment);
    }

    @Test
    public void fileRenamedThroughTheRenameBar() {
        run.barClick(R.id.item1).menu(R.id.item7).row(R.id.datei_recycler_view, "a.vok");
        assertEquals("a.vok", run.barText(R.id.item2));
        run.barClick(R.id.item1);
        MainRun.type(run.dialog("DialogRename"), R.id.datei_neuDialog_editText1, "c");
        MainRun.press(run.dialog("DialogRename"), R.id.datei_neuDialog_btnRename);
        assertTrue(new File(home, "c.vok").isFile());
        assertFalse(new File(home, "a.vok").exists());
        assertEquals(205, run.appBar());
    }

    @Test
    public void fileDeletedThroughTheDeleteBarWithSnackbar() {
        run.barClick(R.id.item1).menu(R.id.item5).row(R.id.datei_recycler_view, "a.vok").barClick(R.id.item1);
        assertFalse(new File(home, "a.vok").exists());
        assertEquals("a.vok" + run.main.getString(R.string.snack_datei_vok_delete), run.snackbar());
    }

    @Test
    public void examplesInstalledIntoNamedFolder() {
        run.barClick(R.id.item1).menu(R.id.item6);
        MainRun.type(run.dialog("DialogExamples"), R.id.datei_dialog_editText1, "Beispiele");
        MainRun.press(run.dialog("DialogExamples"), R.id.datei_dialog_btnYes);
        String[] files = new File(home, "Beispiele").list();
        assertTrue(files != null && files.length > 0);
    }

    private Intent started(int mode) {
        ShadowActivity.IntentForResult started = shadowOf(run.main).getNextStartedActivityForResult();
        assertEquals(ActivityProject.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(mode, started.intent.getIntExtra("ACT_FRAG_MODE", 0));
        assertEquals(new File(home, "Lektion").getPath(), started.intent.getStringExtra("ADRESS_KEY"));
        assertTrue(started.intent.hasExtra("MY_ISDEVICE_LEGACY"));
        return started.intent;
    }

    @Test
    public void fileMenuStartsTheProjectScreensAndReloadsAfterwards() throws Exception {
        run.row(R.id.datei_recycler_view, "Lektion");
        run.barClick(R.id.item1).menu(R.id.item1);
        MainRun.press(run.dialog("SaveAndOpenDialog"), R.id.datei_dialog_btnYes);
        shadowOf(run.main).receiveResult(started(2), Activity.RESULT_OK, null);
        MainRun.idle();
        started(1);
        run.barClick(R.id.item1).menu(R.id.item2);
        started(2);
        run.barClick(R.id.item1).menu(R.id.item3);
        started(3);
        run.barClick(R.id.item1).menu(R.id.item4);
        Intent export = started(4);
        new File(home, "Lektion/neu.vok").createNewFile();
        shadowOf(run.main).receiveResult(export, Activity.RESULT_OK, null);
        MainRun.idle();
        run.row(R.id.datei_recycler_view, "neu.vok");
        assertEquals(new File(home, "Lektion/neu.vok").getPath(), VocabStore.getCurrentPath());
    }
}
