/*
 * Robolectric tests of the file tab, driven through MainRun. Files and folders are placed under
 * the home path on disk, and reload leaves the tab and comes back so the list is rebuilt. The
 * tests cover the list order and its icons and walking into folders. They also cover opening on
 * tap, the new file and folder dialog, renaming the clipboard, deleting a folder that holds the
 * open file and unpacking the examples. The file menu starts project screens for a result, and
 * their intents and the reload on return are checked too.
 */
package de.selrilor.vokabeltrainer.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.sort.EditFragment;
import app.dialogs.LearnFragment;
import app.vocab.AppSettings;
import app.vocab.StoragePaths;
import app.vocab.VocabStore;
import app.vocab.VocabXmlStore;
import app.vocab.Word;
import de.selrilor.vokabeltrainer.R;
import de.selrilor.vokabeltrainer.dateiproject.ActivityProject;

import java.io.File;
import java.util.Arrays;
import java.util.List;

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
    private String root;

    @Before
    public void setUp() {
        run = new MainRun();
        home = new File(StoragePaths.getHomePath());
        // The first row of the home listing shows this string instead of a path.
        root = run.main.getString(R.string.nav_dateimenu_hint1);
        // Starts each test with no file open.
        VocabStore.clearState();
    }

    /** Leaves the file tab and comes back, so the list shows what the test put on disk. */
    private void reload() {
        run.tab(2).tab(1);
    }

    private List<String> rows() {
        return run.rows(R.id.datei_recycler_view);
    }

    private String status() {
        return ((TextView) run.main.findViewById(R.id.itemStatusText)).getText().toString();
    }

    @Test
    public void listShowsFoldersThenVokFilesAndWalksIntoFolders() throws Exception {
        new File(home, "B").mkdir();
        new File(home, "a/Unter").mkdirs();
        new File(home, "z.vok").createNewFile();
        new File(home, "notiz.txt").createNewFile();
        VocabStore.createFile(new File(home, "C.vok").getPath(), "C.vok");
        reload();

        // Folders come first, then .vok files, each ordered without regard to case, so a sorts
        // before B. notiz.txt is not listed.
        assertEquals(Arrays.asList(root, "a", "B", "C.vok", "z.vok"), rows());
        // C.vok is open because createFile opened it.
        assertEquals(root + "/C.vok", status());
        RecyclerView list = run.main.findViewById(R.id.datei_recycler_view);
        // Children 3 and 4 are the C.vok and z.vok rows. Only C.vok, the open file, gets the open
        // icon.
        ImageView open = list.getChildAt(3).findViewById(R.id.itemRowImage);
        ImageView closed = list.getChildAt(4).findViewById(R.id.itemRowImage);
        assertEquals(R.drawable.vector_ic_file_vokopen, shadowOf(open.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.vector_ic_file_vok, shadowOf(closed.getDrawable()).getCreatedFromResId());

        run.row(R.id.datei_recycler_view, "a");
        // Inside a folder, the first row is the folder's name and tapping it goes back up.
        assertEquals(Arrays.asList("a", root + "/a", "Unter"), rows());
        run.row(R.id.datei_recycler_view, "a");
        assertEquals(Arrays.asList(root, "a", "B", "C.vok", "z.vok"), rows());
    }

    @Test
    public void tappingVokOpensItToLearnButClipboardStaysClosed() throws Exception {
        new File(home, "Clipboard.vok").createNewFile();
        VocabStore.createFile(new File(home, "Liste.vok").getPath(), "Liste.vok");
        // Closes Liste.vok again after creating it, so the taps below start with no file open.
        VocabStore.clearState();
        reload();

        run.row(R.id.datei_recycler_view, "Clipboard.vok");
        // Tapping the clipboard file opens nothing; the bar goes to state 205.
        assertEquals("", VocabStore.getCurrentPath());
        assertEquals(205, run.appBar());
        run.row(R.id.datei_recycler_view, "Liste.vok");
        assertEquals(new File(home, "Liste.vok").getPath(), VocabStore.getCurrentPath());
        assertTrue(run.shown() instanceof LearnFragment);
    }

    @Test
    public void newFileOpensForEditingAndNewFolderIsEntered() {
        run.barClick(R.id.item2);
        MainRun.type(run.dialog("neuDialogue"), R.id.datei_neuDialog_editText1, "Lektion");
        MainRun.press(run.dialog("neuDialogue"), R.id.datei_neuDialog_btnCreate);
        assertEquals(new File(home, "Lektion.vok").getPath(), VocabStore.getCurrentPath());
        assertTrue(run.shown() instanceof EditFragment);

        run.tab(1).barClick(R.id.item2);
        // The folder button turns the same dialog into one for a new folder. The new folder is
        // entered and its path is stored once the activity pauses.
        MainRun.press(run.dialog("neuDialogue"), R.id.datei_neuDialog_ordnerBtn);
        MainRun.type(run.dialog("neuDialogue"), R.id.datei_neuDialog_editText1, "Mappe");
        MainRun.press(run.dialog("neuDialogue"), R.id.datei_neuDialog_btnCreate);
        assertEquals("Mappe", rows().get(0));
        run.controller.pause();
        assertEquals(new File(home, "Mappe").getPath(), AppSettings.getFragFilePath());
    }

    @Test
    public void renamingTheClipboardThroughTheRenameBarEmptiesItAndReloads() throws Exception {
        new File(home, "Clipboard.vok").createNewFile();
        VocabXmlStore.cards.add(new Word("a", "", "b", "", ""));
        reload();
        // menu item7 opens the rename bar, and tapping a row picks the file whose name the bar
        // shows.
        run.barClick(R.id.item1).menu(R.id.item7).row(R.id.datei_recycler_view, "Clipboard.vok");
        assertEquals(106, run.appBar());
        assertEquals("Clipboard.vok", run.barText(R.id.item2));
        run.barClick(R.id.item1);
        MainRun.type(run.dialog("DialogRename"), R.id.datei_neuDialog_editText1, "Alt");
        MainRun.press(run.dialog("DialogRename"), R.id.datei_neuDialog_btnRename);

        // Renaming to Alt adds .vok, empties the clipboard in memory down to a placeholder and
        // reloads the list.
        assertTrue(new File(home, "Alt.vok").isFile());
        assertTrue(VocabXmlStore.cards.get(0).placeholder);
        assertEquals(Arrays.asList(root, "Alt.vok"), rows());
        assertEquals(205, run.appBar());
    }

    @Test
    public void deletingFolderWithOpenFileClosesItAndTellsTheSnackbar() throws Exception {
        new File(home, "Mappe").mkdir();
        VocabStore.createFile(new File(home, "Mappe/x.vok").getPath(), "x.vok");
        reload();
        run.barClick(R.id.item1).menu(R.id.item5);
        assertEquals(109, run.appBar());
        // Confirming before any row is picked deletes nothing.
        run.barClick(R.id.item1);
        assertTrue(new File(home, "Mappe").exists());

        run.row(R.id.datei_recycler_view, "Mappe");
        assertEquals("Mappe", run.barText(R.id.item2));
        // Deleting the folder also closes x.vok inside it. The status falls back to its no-file
        // text and the snackbar names the folder.
        run.barClick(R.id.item1);
        assertFalse(new File(home, "Mappe").exists());
        assertEquals("", VocabStore.getCurrentPath());
        assertEquals(run.main.getString(R.string.frag_edit_status_vok), status());
        assertEquals("Mappe" + run.main.getString(R.string.snack_datei_vok_delete), run.snackbar());
    }

    @Test
    public void examplesAreUnpackedIntoNamedFolder() {
        run.barClick(R.id.item1).menu(R.id.item6);
        MainRun.type(run.dialog("DialogExamples"), R.id.datei_dialog_editText1, "Beispiele");
        MainRun.press(run.dialog("DialogExamples"), R.id.datei_dialog_btnYes);
        // Both example files must be unpacked with content into the named folder.
        assertTrue(new File(home, "Beispiele/englisch.vok").length() > 0);
        assertTrue(new File(home, "Beispiele/franzoesisch.vok").length() > 0);
        assertEquals(Arrays.asList(root, "Beispiele"), rows());
    }

    private Intent started(int mode) {
        // Takes the next activity started for a result and checks that it targets ActivityProject
        // in the given mode.
        ShadowActivity.IntentForResult started = shadowOf(run.main).getNextStartedActivityForResult();
        assertEquals(ActivityProject.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(mode, started.intent.getIntExtra("ACT_FRAG_MODE", 0));
        return started.intent;
    }

    @Test
    public void fileMenuStartsProjectScreensWithPathAndLegacyFlagAndReloadsOnReturn() throws Exception {
        new File(home, "Mappe").mkdir();
        AppSettings.setDeviceIsLegacy(true);
        reload();
        run.row(R.id.datei_recycler_view, "Mappe");

        run.barClick(R.id.item1).menu(R.id.item3);
        Intent intent = started(3);
        // The intent carries the current folder and the legacy flag set above.
        assertEquals(new File(home, "Mappe").getPath(), intent.getStringExtra("ADRESS_KEY"));
        assertTrue(intent.getBooleanExtra("MY_ISDEVICE_LEGACY", false));
        new File(home, "Mappe/neu.vok").createNewFile();
        // A file created while the project screen is open shows in the list after the OK result.
        shadowOf(run.main).receiveResult(intent, Activity.RESULT_OK, null);
        MainRun.idle();
        assertEquals(Arrays.asList("Mappe", root + "/Mappe", "neu.vok"), rows());

        run.barClick(R.id.item1).menu(R.id.item1);
        // Confirming the dialog leads to a mode 2 screen and then a mode 1 screen, read in that
        // order. After the mode 1 result the list is back at the home folder.
        MainRun.press(run.dialog("SaveAndOpenDialog"), R.id.datei_dialog_btnYes);
        shadowOf(run.main).receiveResult(started(2), Activity.RESULT_CANCELED, null);
        MainRun.idle();
        shadowOf(run.main).receiveResult(started(1), Activity.RESULT_OK, null);
        MainRun.idle();
        assertEquals(root, rows().get(0));

        run.barClick(R.id.item1).menu(R.id.item2);
        started(2);
        run.barClick(R.id.item1).menu(R.id.item4);
        started(4);
    }
}
