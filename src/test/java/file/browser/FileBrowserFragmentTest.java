package file.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.vocab.AppSettings;
import app.vocab.StoragePaths;
import app.vocab.VocabStore;
import app.vocab.VocabXmlStore;
import app.vocab.Word;

import de.selrilor.vokabeltrainer.R;
import de.selrilor.vokabeltrainer.dateiproject.ActivityProject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserFragmentTest {

    private HostActivity activity;
    private FileBrowserFragment fragment;
    private File home;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        new AppSettings(activity);
        new StoragePaths(activity);
        StoragePaths.refresh();
        VocabStore.clearState();
        home = new File(StoragePaths.getHomePath());
    }

    private void start() {
        fragment = new FileBrowserFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView list() {
        RecyclerView list = fragment.requireView().findViewById(R.id.datei_recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private List<String> rows() {
        RecyclerView list = list();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.itemRowText)).getText().toString());
        }
        return rows;
    }

    private void clickRow(String name) {
        RecyclerView list = list();
        list.getChildAt(rows().indexOf(name)).performClick();
        idle();
    }

    private DialogFragment dialog(String tag) {
        return (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag(tag);
    }

    private void typeAndClick(String tag, int editId, String text, int buttonId) {
        DialogFragment d = dialog(tag);
        ((EditText) d.requireView().findViewById(editId)).setText(text);
        d.requireView().findViewById(buttonId).performClick();
        idle();
    }

    @Test
    public void listShowsFoldersThenVokFilesAndWalksIntoFolders() throws Exception {
        new File(home, "B").mkdir();
        new File(home, "a/Unter").mkdirs();
        new File(home, "z.vok").createNewFile();
        new File(home, "notiz.txt").createNewFile();
        VocabStore.createFile(new File(home, "C.vok").getPath(), "C.vok");
        start();

        String root = activity.getString(R.string.nav_dateimenu_hint1);
        assertEquals(Arrays.asList(root, "a", "B", "C.vok", "z.vok"), rows());
        assertEquals(root + "/C.vok", ((TextView) fragment.requireView().findViewById(R.id.itemStatusText)).getText().toString());
        ImageView open = list().getChildAt(3).findViewById(R.id.itemRowImage);
        ImageView closed = list().getChildAt(4).findViewById(R.id.itemRowImage);
        assertEquals(R.drawable.vector_ic_file_vokopen, shadowOf(open.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.vector_ic_file_vok, shadowOf(closed.getDrawable()).getCreatedFromResId());

        clickRow("a");
        assertEquals(Arrays.asList("a", root + "/a", "Unter"), rows());
        list().getChildAt(0).performClick();
        idle();
        assertEquals(Arrays.asList(root, "a", "B", "C.vok", "z.vok"), rows());
    }

    @Test
    public void tappingVokOpensItButClipboardStaysClosed() throws Exception {
        new File(home, "Clipboard.vok").createNewFile();
        VocabStore.createFile(new File(home, "Liste.vok").getPath(), "Liste.vok");
        VocabStore.clearState();
        start();

        clickRow("Clipboard.vok");
        assertEquals("", VocabStore.getCurrentPath());
        clickRow("Liste.vok");
        assertEquals(new File(home, "Liste.vok").getPath(), VocabStore.getCurrentPath());
        assertEquals(Arrays.asList("datenLaden"), activity.events);
    }

    @Test
    public void newFileOpensForEditingAndNewFolderIsEntered() {
        start();
        fragment.showNewFolderDialog(false);
        idle();
        typeAndClick("neuDialogue", R.id.datei_neuDialog_editText1, "Lektion", R.id.datei_neuDialog_btnCreate);
        assertEquals(new File(home, "Lektion.vok").getPath(), VocabStore.getCurrentPath());
        assertEquals(Arrays.asList("bearbeitenLaden"), activity.events);

        fragment.showNewFolderDialog(true);
        idle();
        typeAndClick("neuDialogue", R.id.datei_neuDialog_editText1, "Mappe", R.id.datei_neuDialog_btnCreate);
        assertEquals("Mappe", rows().get(0));
        fragment.onPause();
        assertEquals(new File(home, "Mappe").getPath(), AppSettings.getFragFilePath());
    }

    @Test
    public void renameSelectedClipboardEmptiesClipboardAndReloads() throws Exception {
        new File(home, "Clipboard.vok").createNewFile();
        VocabXmlStore.cards.add(new Word("a", "", "b", "", ""));
        start();
        fragment.enterSelectionMode();
        clickRow("Clipboard.vok");
        fragment.renameSelectedItem();
        idle();
        typeAndClick("DialogRename", R.id.datei_neuDialog_editText1, "Alt", R.id.datei_neuDialog_btnRename);

        assertTrue(new File(home, "Alt.vok").isFile());
        assertTrue(VocabXmlStore.cards.get(0).placeholder);
        assertEquals(Arrays.asList(activity.getString(R.string.nav_dateimenu_hint1), "Alt.vok"), rows());
        assertEquals(Arrays.asList("selectedItem Clipboard.vok", "reset", "closeRenameCab"), activity.events);
    }

    @Test
    public void deletingFolderWithOpenFileClosesIt() throws Exception {
        new File(home, "Mappe").mkdir();
        VocabStore.createFile(new File(home, "Mappe/x.vok").getPath(), "x.vok");
        start();
        assertEquals("", fragment.deleteSelectedItem().text);

        fragment.enterSelectionMode();
        clickRow("Mappe");
        assertEquals("Mappe", fragment.deleteSelectedItem().text);
        assertFalse(new File(home, "Mappe").exists());
        assertEquals("", VocabStore.getCurrentPath());
        assertEquals(activity.getString(R.string.frag_edit_status_vok),
                ((TextView) fragment.requireView().findViewById(R.id.itemStatusText)).getText().toString());
        assertEquals(Arrays.asList("selectedItem Mappe", "selectedItem ", "reset"), activity.events);
    }

    @Test
    public void examplesAreUnpackedIntoNamedFolder() {
        start();
        fragment.showExamplesDialog();
        idle();
        typeAndClick("DialogExamples", R.id.datei_dialog_editText1, "Beispiele", R.id.datei_dialog_btnYes);
        assertTrue(new File(home, "Beispiele/englisch.vok").length() > 0);
        assertTrue(new File(home, "Beispiele/franzoesisch.vok").length() > 0);
        assertEquals(Arrays.asList(activity.getString(R.string.nav_dateimenu_hint1), "Beispiele"), rows());
    }

    private Intent nextProjectIntent(int mode) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ActivityProject.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(mode, started.intent.getIntExtra("ACT_FRAG_MODE", 0));
        return started.intent;
    }

    @Test
    public void projectModesCarryPathAndLegacyFlagAndReloadOnReturn() throws Exception {
        new File(home, "Mappe").mkdir();
        AppSettings.setDeviceIsLegacy(true);
        start();
        clickRow("Mappe");

        fragment.launchProjectModeThree();
        Intent intent = nextProjectIntent(3);
        assertEquals(new File(home, "Mappe").getPath(), intent.getStringExtra("ADRESS_KEY"));
        assertTrue(intent.getBooleanExtra("MY_ISDEVICE_LEGACY", false));
        new File(home, "Mappe/neu.vok").createNewFile();
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(Arrays.asList("Mappe", activity.getString(R.string.nav_dateimenu_hint1) + "/Mappe", "neu.vok"), rows());

        fragment.showSaveOpenDialog();
        idle();
        dialog("SaveAndOpenDialog").requireView().findViewById(R.id.datei_dialog_btnYes).performClick();
        idle();
        shadowOf(activity).receiveResult(nextProjectIntent(2), Activity.RESULT_CANCELED, null);
        idle();
        shadowOf(activity).receiveResult(nextProjectIntent(1), Activity.RESULT_OK, null);
        idle();
        assertEquals(activity.getString(R.string.nav_dateimenu_hint1), rows().get(0));

        fragment.launchProjectModeFour();
        nextProjectIntent(4);
    }
}
