/*
 * Drives the legacy file screens through clicks, popup menus and dialogs, checking the files each
 * action leaves in the app's home folder and in the public Download folder. setUp builds one
 * ActivityProject and points StoragePaths at its files folder; each test then swaps a screen into
 * export_container with show and reads rows of its lists with row. Every interaction is followed
 * by idling the main looper, so fragment transactions, dialogs and file work have finished before
 * the assertions run. Rows are addressed by adapter position, and the position depends on the
 * leading up and header rows that each list shows first.
 */
package app.export;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.vocab.DevicePrefs;
import app.vocab.StoragePaths;
import app.vocab.VocabStore;
import app.vocab.Word;

import de.selrilor.vokabeltrainer.R;
import de.selrilor.vokabeltrainer.dateiproject.ActivityProject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The legacy screens placed into ActivityProject's export_container (SDK 29+ never picks them),
 * with WRITE_EXTERNAL_STORAGE granted and external storage mounted.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyScreensTest {

    /**
     * Kept so a test can drive lifecycle steps such as pause on the same activity.
     */
    private ActivityController<ActivityProject> controller;
    private ActivityProject activity;
    private File home;
    private File downloads;

    @Before
    public void setUp() {
        // Mounting storage and granting the permission come before the activity is built, so
        // screens shown later fill their device lists at once instead of waiting for a grant.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(ActivityProject.class).setup();
        activity = controller.get();
        // The constructor sets the static home and temp paths from this activity's files folder;
        // refresh then creates both folders.
        new StoragePaths(activity);
        StoragePaths.refresh();
        home = new File(StoragePaths.getHomePath());
        // Download is the folder the device lists start in here, so it must exist before a test
        // writes into it or reads from it.
        downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
    }

    private static void idle() {
        // Runs every task queued on the main looper, so posted clicks, dialogs and transactions
        // have completed before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void show(Fragment fragment) {
        // The tag lets a test look the screen up again later; commitNow applies the replacement at
        // once instead of posting it.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.export_container, fragment, "LEGACY").commitNow();
        idle();
    }

    private View row(int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // A RecyclerView creates view holders only after measure and layout; without these two
        // calls findViewHolderForAdapterPosition returns null. The 1080 by 1920 size leaves room
        // for the first few rows that the tests use.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void click(int listId, int position) {
        row(listId, position).performClick();
        idle();
    }

    private void clickView(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void chooseFormat(int id) {
        // The format choice opens as a PopupWindow, so its option is clicked inside the newest
        // popup's content view.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(id).performClick();
        idle();
    }

    private static void answerDialog(boolean yes) {
        // Confirmation dialogs share the yes and no button ids, so the newest dialog is answered
        // through them.
        ShadowDialog.getLatestDialog().findViewById(yes ? R.id.datei_dialog_btnYes : R.id.datei_dialog_btnNo).performClick();
        idle();
    }

    /**
     * Writes a one-card vocabulary file at dir/name and returns it. The card has vok1 as given and
     * Haus as mean1, so vok(home, "tiere.vok", "dog") converts to the CSV row dog;;Haus;; in the
     * order vok1;vok2;mean1;mean2;mean3. Calling it again with the same name overwrites the file
     * with a new card.
     */
    private static File vok(File dir, String name, String vok1) {
        String path = new File(dir, name).getPath();
        VocabStore.createFile(path, name);
        VocabStore.cards.add(new Word(vok1, "", "Haus", "", ""));
        VocabStore.setDirty(true);
        VocabStore.save();
        return new File(path);
    }

    private static String text(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Builds a one-entry archive; the entry name may carry a folder, as in neu/b.vok, which the
     * open tests expect to see recreated under home.
     */
    private void zip(File out, String entry, String content) throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(out))) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(content.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
    }

    @Test
    public void activityShowsTheScreenTheModeNamesAndSavesTheFolderOnPause() {
        // Index mode - 1 pairs each mode with its expected screen, so mode 3 must show
        // ImportExportFragment tagged FRAG_IMPORTQ.
        String[] tags = {"FRAG_PROJECTOPENQNEU", "FRAG_PROJECTSAVEQNEU", "FRAG_IMPORTQ", "FRAG_EXPORTQ"};
        Class<?>[] kinds = {ProjectOpenFragment.class, ProjectSaveFragment2.class, ImportExportFragment.class, ExportFragment.class};
        for (int mode = 1; mode <= 4; mode++) {
            // SDK 35 takes the Q set even for a legacy device.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityProject.class)
                    .putExtra("ACT_FRAG_MODE", mode).putExtra("MY_ISDEVICE_LEGACY", true);
            ActivityProject shown = Robolectric.buildActivity(ActivityProject.class, intent).setup().get();
            Fragment fragment = shown.getSupportFragmentManager().findFragmentById(R.id.export_container);
            assertEquals(kinds[mode - 1], fragment.getClass());
            assertEquals(tags[mode - 1], fragment.getTag());
        }
        // The activity from setUp was started without a mode extra, and its container holds no
        // screen.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.export_container));

        DevicePrefs.setDeviceUri("content://a/tree/t");
        // Pausing stores the device folder URI in the activity's private preferences.
        controller.pause();
        assertEquals("content://a/tree/t", activity.getPreferences(Context.MODE_PRIVATE).getString("URI_DEVICE_STATE_KEY", ""));
    }

    @Test
    public void exportCopiesOrConvertsTheSelectedVokIntoTheDeviceFolder() throws Exception {
        File source = vok(home, "tiere.vok", "dog");
        show(new VokExportFragment());

        // No selection: the format menu stays shut.
        clickView(R.id.item1);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        // Row 0 is the header of the app list, row 1 the file.
        click(R.id.datei_recycler_view, 1);
        clickView(R.id.item1);
        // The first format option copies the file byte for byte; the second converts it to CSV.
        chooseFormat(R.id.item1);
        File vokCopy = new File(downloads, "tiere.vok");
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(vokCopy.toPath()));

        click(R.id.datei_recycler_view, 1);
        clickView(R.id.item1);
        chooseFormat(R.id.item2);
        assertEquals("dog;;Haus;;", text(new File(downloads, "tiere.csv")).trim());

        // The target exists now: nothing is written until the dialog says yes.
        vok(home, "tiere.vok", "cat");
        click(R.id.datei_recycler_view, 1);
        clickView(R.id.item1);
        chooseFormat(R.id.item2);
        assertTrue(text(new File(downloads, "tiere.csv")).startsWith("dog"));
        answerDialog(true);
        assertTrue(text(new File(downloads, "tiere.csv")).startsWith("cat"));
    }

    @Test
    public void importCopiesVokAndConvertsCsvIntoTheAppFolder() throws Exception {
        Files.write(new File(downloads, "farben.csv").toPath(), "red;;rot;;\n".getBytes(StandardCharsets.UTF_8));
        File sub = new File(downloads, "sub");
        sub.mkdirs();
        File source = vok(sub, "zahlen.vok", "one");
        show(new VokExportFragment2());

        // Device list in Download: row 0 up, row 1 header, then farben.csv, sub.
        click(R.id.datei_recycler_view2, 2);
        clickView(R.id.item1);
        VocabStore.loadFromPath(new File(home, "farben.vok").getPath());
        assertEquals("red", VocabStore.cards.get(0).vok1);
        assertEquals("rot", VocabStore.cards.get(0).mean1);

        // A folder row opens the folder (it must not be taken as the import source).
        click(R.id.datei_recycler_view2, 3);
        // Inside sub the rows start again with up and header, so position 2 is now zahlen.vok.
        click(R.id.datei_recycler_view2, 2);
        clickView(R.id.item1);
        File copy = new File(home, "zahlen.vok");
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(copy.toPath()));

        // Same name again: the dialog asks, and no keeps the file.
        byte[] before = Files.readAllBytes(copy.toPath());
        // The source now holds two, so unchanged bytes in the copy prove that answering no stopped
        // the overwrite.
        vok(sub, "zahlen.vok", "two");
        click(R.id.datei_recycler_view2, 2);
        clickView(R.id.item1);
        answerDialog(false);
        assertArrayEquals(before, Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void saveZipsTheHomeFolderIntoTheShownFolder() throws Exception {
        vok(home, "a.vok", "x");
        show(new ProjectSaveFragment());
        EditText name = activity.findViewById(R.id.dateiprojectSave_et1);

        // No name: nothing is saved.
        clickView(R.id.item1);
        // With an empty name the screen stays open, and no result is set.
        assertFalse(activity.isFinishing());

        name.setText("proj");
        clickView(R.id.item1);
        File project = new File(downloads, "proj.vtp");
        try (ZipFile zip = new ZipFile(project)) {
            // The archive's entries are named relative to the home folder, so a.vok sits at its
            // top level.
            assertTrue(zip.getEntry("a.vok") != null);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveOverExistingProjectAsksFirstAndTappingItFillsTheName() throws Exception {
        vok(home, "a.vok", "x");
        File project = new File(downloads, "proj.vtp");
        Files.write(project.toPath(), new byte[]{1});
        show(new ProjectSaveFragment());

        // Row 0 up, row 1 header, row 2 proj.vtp.
        click(R.id.datei_recycler_view, 2);
        // Tapping the existing proj.vtp fills the name field without the .vtp ending.
        assertEquals("proj", ((EditText) activity.findViewById(R.id.dateiprojectSave_et1)).getText().toString());
        clickView(R.id.item1);
        // Still one byte, so saving waits for the yes answer.
        assertEquals(1, project.length());
        answerDialog(true);
        try (ZipFile zip = new ZipFile(project)) {
            assertTrue(zip.getEntry("a.vok") != null);
        }
    }

    @Test
    public void openReplacesTheHomeFolderWithTheProject() throws Exception {
        vok(home, "old.vok", "x");
        zip(new File(downloads, "p.vtp"), "neu/b.vok", "b");
        show(new ProjectBrowserFragment());

        click(R.id.datei_recycler_view, 2);
        clickView(R.id.item1);
        answerDialog(true);
        // Opening wipes the home folder first, so old.vok is gone, and the entry keeps its folder
        // path neu.
        assertFalse(new File(home, "old.vok").exists());
        assertEquals("b", text(new File(home, "neu/b.vok")));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openAsNewFolderKeepsTheHomeFolder() throws Exception {
        vok(home, "old.vok", "x");
        zip(new File(downloads, "p.vtp"), "b.vok", "b");
        show(new ProjectBrowserFragment());

        click(R.id.datei_recycler_view, 2);
        clickView(R.id.item1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The second radio option installs the project into a new subfolder named by the text
        // field, here Neu, and leaves the rest of home untouched.
        dialog.findViewById(R.id.itemRadio2).performClick();
        ((EditText) dialog.findViewById(R.id.datei_dialog_editText1)).setText("Neu");
        answerDialog(true);
        assertTrue(new File(home, "old.vok").exists());
        assertEquals("b", text(new File(home, "Neu/b.vok")));
    }

    @Test
    public void openDoesNothingWhenStorageIsNotMounted() throws Exception {
        vok(home, "old.vok", "x");
        zip(new File(downloads, "p.vtp"), "b.vok", "b");
        show(new ProjectBrowserFragment());
        // Storage is unmounted only after the screen is shown, so the list is filled but the open
        // itself must be refused.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);

        click(R.id.datei_recycler_view, 2);
        clickView(R.id.item1);
        answerDialog(true);
        assertTrue(new File(home, "old.vok").exists());
        // The activity is not finishing, because a refused open sets no result.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void deleteRemovesTheFileAfterConfirming() throws Exception {
        File app = vok(home, "a.vok", "x");
        File device = new File(downloads, "b.vok");
        Files.write(device.toPath(), new byte[]{1});
        show(new VokExportFragment());

        // In the device list, position 2 is b.vok after the up and header rows; a long click asks
        // for deletion and no keeps the file.
        row(R.id.datei_recycler_view2, 2).performLongClick();
        idle();
        answerDialog(false);
        assertTrue(device.exists());
        row(R.id.datei_recycler_view2, 2).performLongClick();
        idle();
        answerDialog(true);
        assertFalse(device.exists());

        // In the app list, position 1 is a.vok, after the header row alone.
        row(R.id.datei_recycler_view, 1).performLongClick();
        idle();
        answerDialog(true);
        assertFalse(app.exists());
    }

    @Test
    public void withoutPermissionTheDeviceListWaitsForTheGrant() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        show(new ProjectBrowserFragment());
        RecyclerView list = activity.findViewById(R.id.datei_recycler_view);
        // Without the permission the device list gets no adapter, and the screen asks for the
        // permission instead.
        assertNull(list.getAdapter());
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Nothing was placed in Download here, so the two items are the up and header rows alone.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void deleteAskedWithoutPermissionGoesOnOnceGranted() throws Exception {
        File project = new File(downloads, "p.vtp");
        Files.write(project.toPath(), new byte[]{1});
        show(new ProjectBrowserFragment());
        // The permission is withdrawn after the list is filled, so the long click has a row to hit
        // but must not open the delete dialog.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        row(R.id.datei_recycler_view, 2).performLongClick();
        idle();
        Fragment screen = activity.getSupportFragmentManager().findFragmentByTag("LEGACY");
        assertNull(screen.getChildFragmentManager().findFragmentByTag("DialogDeleteNeu"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once the grant arrives, the pending delete goes on and its dialog appears in the
        // screen's child fragment manager, where yes removes p.vtp.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertTrue(screen.getChildFragmentManager().findFragmentByTag("DialogDeleteNeu") != null);
        answerDialog(true);
        assertFalse(project.exists());
    }
}
