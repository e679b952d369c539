/*
 * Robolectric tests that start ActivityProject in modes 1 to 4 from Main's file menu and check the
 * files written under the home path and in a Download folder served through
 * FolderDocumentProvider. setUp registers the provider and sets up StoragePaths. start() stores
 * the remembered folder's tree URI in the activity's preferences, builds Main and can move the
 * file tab into a home subfolder. launch() then takes the intent Main started, builds
 * ActivityProject from it and finds the mode's screen fragment by tag. The helpers lay out lists,
 * find rows by their itemRowText, answer the folder picker and press dialog buttons. The local
 * idle() runs only due tasks without moving the clock.
 */
package de.selrilor.vokabeltrainer.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.compress.archivers.zip.ZipFile;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.util.ZipPacker;
import app.vocab.StoragePaths;
import app.vocab.VocabStore;
import app.vocab.Word;
import de.selrilor.vokabeltrainer.R;
import de.selrilor.vokabeltrainer.dateiproject.ActivityProject;
import stubs.FolderDocumentProvider;

@RunWith(RobolectricTestRunner.class)
/**
 * The project and transfer screens for Android 10 and later, each started from Main's file menu
 * (open, save, import, export) and run against the document storage stand-in.
 */
public class ProjectScreensTest {
    /**
     * Replaced by every launch(), so after a second start() they refer to the newest screen.
     */
    private ActivityController<ActivityProject> controller;
    private ActivityProject activity;
    private Fragment screen;
    private File home, device;

    @Before
    public void setUp() {
        ProviderInfo info = new ProviderInfo();
        info.authority = FolderDocumentProvider.AUTHORITY;
        // Registered under AUTHORITY so content URIs built by treeUri resolve to this provider.
        Robolectric.buildContentProvider(FolderDocumentProvider.class).create(info);
        Application app = RuntimeEnvironment.getApplication();
        // StoragePaths is set up with the application before getHomePath() is read.
        new StoragePaths(app);
        StoragePaths.refresh();
        home = new File(StoragePaths.getHomePath());
        // The Download folder under the provider's root plays the device side; home is the app's
        // own storage.
        device = new File(FolderDocumentProvider.rootFolder(app), "Download");
        device.mkdirs();
    }

    /**
     * Indexed by mode, so mode 3 looks up FRAG_IMPORTQ; index 0 belongs to no mode.
     */
    private static final String[] TAGS = {"", "FRAG_PROJECTOPENQNEU", "FRAG_PROJECTSAVEQNEU", "FRAG_IMPORTQ", "FRAG_EXPORTQ"};

    /**
     * Starts ActivityProject in mode 1-4 from Main's file menu. folder = the device folder
     * remembered from before (or null), sub = the home subfolder the file tab is in (ADRESS_KEY,
     * or null).
     */
    private void start(int mode, String folder, String sub) {
        // An empty string means no folder is remembered. commit() writes synchronously, so
        // ActivityProject reads the value at start.
        prefs().edit().putString("URI_DEVICE_STATE_KEY", folder == null ? "" : FolderDocumentProvider.treeUri(folder).toString()).commit();
        MainRun run = new MainRun();
        if (sub != null) {
            new File(home, sub).mkdirs();
            // The file tab is left and opened again after the folder is made, so its list holds
            // the new row; the file tab's folder is what import writes into.
            run.tab(2).tab(1).row(R.id.datei_recycler_view, sub);
        }
        launch(run, mode);
    }

    /** Opens the file menu entry of the mode and starts the screen Main asks for. */
    private void launch(MainRun run, int mode) {
        int[] items = {0, R.id.item1, R.id.item2, R.id.item3, R.id.item4};
        run.barClick(R.id.item1).menu(items[mode]);
        if (mode == 1) {
            // Open first shows SaveAndOpenDialog, which is answered with No before Main starts the
            // screen.
            MainRun.press(run.dialog("SaveAndOpenDialog"), R.id.datei_dialog_btnNo);
        }
        // Robolectric does not start the next activity by itself, so the intent Main asked for is
        // read from its shadow and replayed; its ACT_FRAG_MODE extra must equal mode.
        Intent intent = shadowOf(run.main).getNextStartedActivityForResult().intent;
        assertEquals(mode, intent.getIntExtra("ACT_FRAG_MODE", 0));
        controller = Robolectric.buildActivity(ActivityProject.class, intent).setup();
        activity = controller.get();
        screen = activity.getSupportFragmentManager().findFragmentByTag(TAGS[mode]);
        idle();
    }

    /**
     * The same preferences file ActivityProject uses, so values written here reach the activity
     * and the other way round.
     */
    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("dateiproject.ActivityProject", Context.MODE_PRIVATE);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView list(int id) {
        RecyclerView rv = screen.requireView().findViewById(id);
        // Without measure and layout the list binds no rows and findViewHolderForAdapterPosition
        // returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        return rv;
    }

    /**
     * Reads itemRowText of every adapter position in order, so the list must be large enough for
     * all rows to be bound.
     */
    private List<String> rows(int id) {
        RecyclerView rv = list(id);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            names.add(((TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.itemRowText)).getText().toString());
        }
        return names;
    }

    private View row(int id, String name) {
        RecyclerView rv = list(id);
        int i = rows(id).indexOf(name);
        assertTrue(name + " listed", i >= 0);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private void click(int id, String name) {
        row(id, name).performClick();
        idle();
    }

    private void tap(int viewId) {
        screen.requireView().findViewById(viewId).performClick();
        idle();
    }

    /**
     * Searches only the screen's child fragments and returns null when no dialog has that tag.
     */
    private DialogFragment dialog(String tag) {
        return (DialogFragment) screen.getChildFragmentManager().findFragmentByTag(tag);
    }

    private void press(String tag, int buttonId) {
        dialog(tag).requireView().findViewById(buttonId).performClick();
        idle();
    }

    private void pickFolder(int listId, String folder) {
        // Tapping the device hint row starts the system folder picker. The test answers it with
        // RESULT_OK and the folder's tree URI, as a user picking the folder would.
        click(listId, activity.getString(R.string.device_hint));
        ShadowActivity shadow = shadowOf(activity);
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(FolderDocumentProvider.treeUri(folder)));
        idle();
    }

    private static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void folderPickedListsItsProjectsAndIsRemembered() throws Exception {
        write(new File(device, "kurs.vtp"), "x");
        write(new File(device, "liste.vok"), "x");
        // With nothing remembered, the list holds only two hint rows.
        start(1, null, null);
        String hint = activity.getString(R.string.device_hint);
        assertEquals(List.of(hint, hint), rows(R.id.datei_recycler_view));

        pickFolder(R.id.datei_recycler_view, "Download");
        // Once Download is picked, the list shows the hint, the folder name and only kurs.vtp;
        // liste.vok is not listed.
        assertEquals(List.of(hint, "Download", "kurs.vtp"), rows(R.id.datei_recycler_view));
        assertEquals(1, activity.getContentResolver().getPersistedUriPermissions().size());
        // The pause is where the chosen folder's tree URI gets written to the preferences.
        controller.pause();
        assertTrue(prefs().getString("URI_DEVICE_STATE_KEY", "").startsWith("content://" + FolderDocumentProvider.AUTHORITY + "/tree/Download/document/"));

        // A new Main and the save screen show the same folder, read back from the preferences.
        launch(new MainRun(), 2);
        assertEquals(List.of(hint, "Download", "kurs.vtp"), rows(R.id.datei_recycler_view));
    }

    private void type(EditText field, String text) {
        field.setText(text);
        // Idles so the work set off by the text change, such as the error text and the button
        // state, has run.
        idle();
    }

    private void finishedWith(int resultCode) {
        assertTrue(activity.isFinishing());
        assertEquals(resultCode, shadowOf(activity).getResultCode());
    }

    /** Home holds alt.vok and folder Alt; the device holds kurs.vtp with a.vok and Sub/b.vok. */
    private void projectOnDevice() throws Exception {
        File src = new File(RuntimeEnvironment.getApplication().getCacheDir(), "src");
        write(new File(src, "a.vok"), "A");
        write(new File(src, "Sub/b.vok"), "B");
        assertTrue(new ZipPacker().pack(src.getPath(), new File(device, "kurs.vtp").getPath()));
        write(new File(home, "alt.vok"), "old");
        new File(home, "Alt").mkdir();
        start(1, "Download", null);
        click(R.id.datei_recycler_view, "kurs.vtp");
        tap(R.id.item1);
    }

    @Test
    public void projectOpenedReplacesHome() throws Exception {
        projectOnDevice();
        // The default choice replaces home: the project's files arrive and alt.vok is gone.
        press("DialogProjectOpen", R.id.datei_dialog_btnYes);
        assertEquals("A", read(new File(home, "a.vok")));
        assertEquals("B", read(new File(home, "Sub/b.vok")));
        assertFalse(new File(home, "alt.vok").exists());
        finishedWith(Activity.RESULT_OK);
    }

    @Test
    public void projectOpenedAsNewFolderWhoseNameIsFree() throws Exception {
        projectOnDevice();
        View dlg = dialog("DialogProjectOpen").requireView();
        // The second option opens the project into a new home folder, and its name is checked
        // while typing.
        dlg.findViewById(R.id.itemRadio2).performClick();
        EditText name = dlg.findViewById(R.id.datei_dialog_editText1);
        TextView error = dlg.findViewById(R.id.datei_dialog_errorText);
        View yes = dlg.findViewById(R.id.datei_dialog_btnYes);
        yes.performClick();
        assertEquals(activity.getString(R.string.dlg_datei_fehler_filename_empty), error.getText().toString());
        // "alt" is reported as taken while home holds folder Alt and file alt.vok, and Yes stays
        // disabled.
        type(name, "alt");
        assertEquals(activity.getString(R.string.dlg_datei_fehler_filename_exists), error.getText().toString());
        assertFalse(yes.isEnabled());
        assertFalse(activity.isFinishing());

        // "Neu" is free; the project goes to home/Neu and the old alt.vok stays.
        type(name, "Neu");
        press("DialogProjectOpen", R.id.datei_dialog_btnYes);
        assertEquals("A", read(new File(home, "Neu/a.vok")));
        assertEquals("B", read(new File(home, "Neu/Sub/b.vok")));
        assertEquals("old", read(new File(home, "alt.vok")));
        finishedWith(Activity.RESULT_OK);
    }

    @Test
    public void projectSavedAsZipOfHome() throws Exception {
        write(new File(home, "a.vok"), "A");
        write(new File(home, "Sub/b.vok"), "B");
        start(2, "Download", null);
        type(screen.requireView().findViewById(R.id.dateiprojectSave_et1), "kurs");
        tap(R.id.item1);
        List<String> names = new ArrayList<>();
        try (ZipFile zip = ZipFile.builder().setFile(new File(device, "kurs.vtp")).get()) {
            Collections.list(zip.getEntries()).forEach(e -> names.add(e.getName()));
        }
        // Sorted so the check does not depend on the order of zip entries; the paths are relative
        // to home.
        Collections.sort(names);
        assertEquals(List.of("Sub/b.vok", "a.vok"), names);
        finishedWith(Activity.RESULT_OK);
    }

    @Test
    public void projectNotSavedOverExistingNameOrWithoutFolder() throws Exception {
        write(new File(device, "kurs.vtp"), "x");
        start(2, "Download", null);
        // "KURS" is refused while kurs.vtp exists, so the name check ignores case, and the file
        // keeps its content "x".
        type(screen.requireView().findViewById(R.id.dateiprojectSave_et1), "KURS");
        tap(R.id.item1);
        assertNotNull(dialog("DialogOverwriteDisabled"));
        assertEquals("x", read(new File(device, "kurs.vtp")));
        assertFalse(activity.isFinishing());

        // Without a remembered folder nothing is written, so device still lists only kurs.vtp.
        start(2, null, null);
        type(screen.requireView().findViewById(R.id.dateiprojectSave_et1), "neu");
        tap(R.id.item1);
        assertArrayEquals(new String[] {"kurs.vtp"}, device.list());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void vokCopiedAndCsvConvertedIntoFileTabFolder() throws Exception {
        write(new File(device, "a.vok"), "A");
        write(new File(device, "b.csv"), "house;;Haus;;\n");
        // Sub makes the file tab's folder home/Sub, the target of the import.
        start(3, "Download", "Sub");
        File sub = new File(home, "Sub");
        click(R.id.datei_recycler_view2, "a.vok");
        tap(R.id.item1);
        assertEquals("A", read(new File(sub, "a.vok")));

        // The line "house;;Haus;;" becomes a b.vok card with vok1 "house" and mean1 "Haus".
        click(R.id.datei_recycler_view2, "b.csv");
        tap(R.id.item1);
        VocabStore.loadFromPath(new File(sub, "b.vok").getPath());
        assertEquals("house", VocabStore.cards.get(0).vok1);
        assertEquals("Haus", VocabStore.cards.get(0).mean1);
    }

    @Test
    public void importAsksBeforeOverwriting() throws Exception {
        write(new File(home, "a.vok"), "old");
        write(new File(device, "a.vok"), "new");
        start(3, "Download", null);
        click(R.id.datei_recycler_view2, "a.vok");
        tap(R.id.item1);
        press("DialogOverwriteImportNeu", R.id.datei_dialog_btnNo);
        assertEquals("old", read(new File(home, "a.vok")));

        // The same row is still selected, so a second tap asks again, and Yes then replaces the
        // content.
        tap(R.id.item1);
        press("DialogOverwriteImportNeu", R.id.datei_dialog_btnYes);
        assertEquals("new", read(new File(home, "a.vok")));
    }

    /**
     * Selects liste.vok in the home list, opens the export popup with item1 and picks the format:
     * item1 copies the file, item2 writes CSV.
     */
    private void exportAs(int menuItem) {
        click(R.id.datei_recycler_view, "liste.vok");
        tap(R.id.item1);
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(menuItem).performClick();
        idle();
    }

    @Test
    public void vokExportedAsCopyAndAsCsvWithoutOverwriting() throws Exception {
        File vok = new File(home, "liste.vok");
        VocabStore.createFile(vok.getPath(), "liste.vok");
        VocabStore.cards.add(new Word("house", "", "Haus", "", ""));
        VocabStore.setDirty(true);
        VocabStore.save();
        start(4, "Download", null);

        exportAs(R.id.item1);
        assertArrayEquals(Files.readAllBytes(vok.toPath()), Files.readAllBytes(new File(device, "liste.vok").toPath()));
        exportAs(R.id.item2);
        // trim() drops the line end after the single CSV row.
        assertEquals("house;;Haus;;", read(new File(device, "liste.csv")).trim());

        // Once a liste.vok exists on the device, export as copy is refused with
        // DialogOverwriteDisabled and the file is kept.
        write(new File(device, "liste.vok"), "x");
        exportAs(R.id.item1);
        assertNotNull(dialog("DialogOverwriteDisabled"));
        assertEquals("x", read(new File(device, "liste.vok")));
    }

    @Test
    public void documentsDeletedOnlyAfterConfirming() throws Exception {
        write(new File(device, "a.vok"), "A");
        write(new File(home, "b.vok"), "B");
        start(4, "Download", null);
        // Both a long click and the row's itemSecAction button open DialogDeleteNeu, and only Yes
        // deletes.
        row(R.id.datei_recycler_view2, "a.vok").performLongClick();
        idle();
        press("DialogDeleteNeu", R.id.datei_dialog_btnNo);
        assertTrue(new File(device, "a.vok").exists());

        row(R.id.datei_recycler_view2, "a.vok").findViewById(R.id.itemSecAction).performClick();
        idle();
        press("DialogDeleteNeu", R.id.datei_dialog_btnYes);
        assertFalse(new File(device, "a.vok").exists());
        assertFalse(rows(R.id.datei_recycler_view2).contains("a.vok"));

        // Home files are deleted the same way from the other list.
        row(R.id.datei_recycler_view, "b.vok").performLongClick();
        idle();
        press("DialogDeleteNeu", R.id.datei_dialog_btnYes);
        assertFalse(new File(home, "b.vok").exists());
    }

    @Test
    public void rowTappedWhileItIsRemovedIsIgnored() throws Exception {
        write(new File(device, "a.vok"), "A");
        write(new File(home, "b.vok"), "B");
        start(4, "Download", null);
        // Row views are held from before their rows are deleted, so the later clicks reach rows
        // that are no longer listed; the selected count must stay "0".
        View document = row(R.id.datei_recycler_view2, "a.vok");
        document.performLongClick();
        idle();
        press("DialogDeleteNeu", R.id.datei_dialog_btnYes);
        View file = row(R.id.datei_recycler_view, "b.vok");
        file.performLongClick();
        idle();
        press("DialogDeleteNeu", R.id.datei_dialog_btnYes);

        document.performClick();
        file.performClick();
        idle();
        assertEquals("0", ((TextView) screen.requireView().findViewById(R.id.itemSelectedText)).getText().toString());
    }
}
