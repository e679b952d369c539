/*
 * Shows each file dialog (new file, rename, example name and save question) in a HostFragment's
 * child manager on a HostActivity. The tests type into its EditText, click its buttons, and check
 * the error text and the files or folders made under the home path. Results reach the test through
 * host.calls, a list of strings that each test compares with the exact sequence expected. setUp
 * builds StoragePaths with the activity and refreshes it before the home path is read.
 */
package file.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.vocab.StoragePaths;

import de.selrilor.vokabeltrainer.R;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileDialogsTest {

    private HostActivity activity;
    private HostFragment host;
    private File home;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        new StoragePaths(activity);
        StoragePaths.refresh();
        home = new File(StoragePaths.getHomePath());
        host = new HostFragment();
        // commitNow adds the host at once, so its child manager can take a dialog right away.
        activity.getSupportFragmentManager().beginTransaction().add(host, "host").commitNow();
    }

    private <T extends DialogFragment> T show(T dialog, Bundle args) {
        // Arguments are set before show, and the looper is idled so the dialog's view exists when
        // the method returns.
        dialog.setArguments(args);
        dialog.show(host.getChildFragmentManager(), "d");
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static Bundle args(String... keyValues) {
        Bundle b = new Bundle();
        // Entries are read in key-then-value pairs. An odd count throws
        // ArrayIndexOutOfBoundsException when the last key is reached.
        for (int i = 0; i < keyValues.length; i += 2) b.putString(keyValues[i], keyValues[i + 1]);
        return b;
    }

    /**
     * Does not idle the looper; the example-name test reads the error text right after typing.
     */
    private void type(DialogFragment d, int editId, String text) {
        ((EditText) d.requireView().findViewById(editId)).setText(text);
    }

    private void click(DialogFragment d, int id) {
        d.requireView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String error(DialogFragment d, int id) {
        TextView view = d.requireView().findViewById(id);
        // A hidden error view reads as "", so an empty result means no error is shown.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    @Test
    public void newFileDialogChecksNameThenCreatesVokFile() {
        // Alt.vok is made as a folder, yet typing "Alt" still gives the exists error, because the
        // name is checked with .vok added.
        new File(home, "Alt.vok").mkdir();
        NewFileDialog d = show(new NewFileDialog(), args("ADRESS_KEY", home.getPath()));
        assertEquals(activity.getString(R.string.dlg_datei_title_vok),
                ((TextView) d.requireView().findViewById(R.id.datei_neuDialog_title)).getText().toString());

        click(d, R.id.datei_neuDialog_btnCreate);
        assertEquals(activity.getString(R.string.dlg_datei_fehler_filename_empty), error(d, R.id.datei_neuDialog_textView1));
        type(d, R.id.datei_neuDialog_editText1, "Alt");
        click(d, R.id.datei_neuDialog_btnCreate);
        assertEquals(activity.getString(R.string.dlg_datei_fehler_filename_exists), error(d, R.id.datei_neuDialog_textView1));
        assertTrue(host.calls.isEmpty());

        type(d, R.id.datei_neuDialog_editText1, "Lektion");
        click(d, R.id.datei_neuDialog_btnCreate);
        File created = new File(home, "Lektion.vok");
        // The host gets the path, the name with .vok and false for a file, and the dialog is gone.
        assertTrue(created.isFile() && created.length() > 0);
        assertEquals(Arrays.asList("created " + created.getPath() + " Lektion.vok false"), host.calls);
        assertNull(d.getDialog());
    }

    @Test
    public void newFileDialogFolderModeMakesFolderOrReportsError() {
        new File(home, "Da").mkdir();
        NewFileDialog d = show(new NewFileDialog(), args("ADRESS_KEY", home.getPath()));
        // The folder button toggles folder mode: it activates itself and retitles the dialog.
        click(d, R.id.datei_neuDialog_ordnerBtn);
        assertTrue(d.requireView().findViewById(R.id.datei_neuDialog_ordnerBtn).isActivated());
        assertEquals(activity.getString(R.string.dlg_datei_btn_dirfile),
                ((TextView) d.requireView().findViewById(R.id.datei_neuDialog_title)).getText().toString());

        type(d, R.id.datei_neuDialog_editText1, "Da");
        click(d, R.id.datei_neuDialog_btnCreate);
        assertEquals(activity.getString(R.string.dlg_datei_fehler_filename_exists), error(d, R.id.datei_neuDialog_textView1));
        // "Fehlt/Neu" has a parent folder that does not exist, so the folder cannot be made and
        // the create error shows.
        type(d, R.id.datei_neuDialog_editText1, "Fehlt/Neu");
        click(d, R.id.datei_neuDialog_btnCreate);
        assertEquals(activity.getString(R.string.dlg_datei_fehler_directory_create), error(d, R.id.datei_neuDialog_textView1));

        type(d, R.id.datei_neuDialog_editText1, "Neu");
        click(d, R.id.datei_neuDialog_btnCreate);
        assertTrue(new File(home, "Neu").isDirectory());
        // Folder mode reports true and keeps the name without .vok.
        assertEquals(Arrays.asList("created " + new File(home, "Neu").getPath() + " Neu true"), host.calls);
    }

    @Test
    public void renameAddsVokToFilesAndKeepsFolderNames() throws Exception {
        File file = new File(home, "Alt.vok");
        file.createNewFile();
        File folder = new File(home, "Ordner");
        folder.mkdir();
        new File(home, "Belegt.vok").createNewFile();

        RenameFileDialog d = show(new RenameFileDialog(), args("ADRESS_KEY", file.getPath(), "NAME_KEY", "Alt.vok"));
        // The current name is only a hint, with no text typed, so Rename at once gives the
        // empty-name error.
        assertEquals("Alt.vok", ((EditText) d.requireView().findViewById(R.id.datei_neuDialog_editText1)).getHint().toString());
        click(d, R.id.datei_neuDialog_btnRename);
        assertEquals(activity.getString(R.string.dlg_datei_fehler_filename_empty), error(d, R.id.datei_neuDialog_textView1));
        // "Belegt" becomes Belegt.vok, which already exists.
        type(d, R.id.datei_neuDialog_editText1, "Belegt");
        click(d, R.id.datei_neuDialog_btnRename);
        assertEquals(activity.getString(R.string.dlg_datei_fehler_filename_exists), error(d, R.id.datei_neuDialog_textView1));
        assertTrue(host.calls.isEmpty());
        type(d, R.id.datei_neuDialog_editText1, "Neu");
        click(d, R.id.datei_neuDialog_btnRename);
        // Renaming a file adds .vok, so "Neu" gives Neu.vok and the old file is gone.
        assertFalse(file.exists());
        assertTrue(new File(home, "Neu.vok").isFile());

        d = show(new RenameFileDialog(), args("ADRESS_KEY", folder.getPath(), "NAME_KEY", "Ordner"));
        // A folder keeps the typed name without .vok.
        type(d, R.id.datei_neuDialog_editText1, "Mappe");
        click(d, R.id.datei_neuDialog_btnRename);
        assertTrue(new File(home, "Mappe").isDirectory());

        d = show(new RenameFileDialog(), args("ADRESS_KEY", new File(home, "Mappe").getPath(), "NAME_KEY", "Mappe"));
        // Cancel reports false. Each rename call carries the path the dialog was opened with.
        click(d, R.id.datei_neuDialog_btnCancel);
        assertEquals(Arrays.asList("renamed true " + file.getPath(), "renamed true " + folder.getPath(),
                "renamed false " + new File(home, "Mappe").getPath()), host.calls);
    }

    @Test
    public void exampleNameIsCheckedAgainstHomeFoldersButStillAccepted() {
        // A folder named examplesv21 counts as taken for the default name ExamplesV21, so the
        // check does not tell the two apart by case. The yes button then reads as overwrite.
        new File(home, "examplesv21").mkdir();
        ExampleNameDialog d = show(new ExampleNameDialog(), null);
        Button yes = d.requireView().findViewById(R.id.datei_dialog_btnYes);
        assertEquals("ExamplesV21", ((EditText) d.requireView().findViewById(R.id.datei_dialog_editText1)).getText().toString());
        assertEquals(activity.getString(R.string.dlg_datei_fehler_filename_exists), error(d, R.id.datei_dialog_errorText));
        assertEquals(activity.getString(R.string.dlg_datei_VokExport_btn_overwrite), yes.getText().toString());

        type(d, R.id.datei_dialog_editText1, "Beispiele");
        assertEquals("", error(d, R.id.datei_dialog_errorText));
        assertEquals(activity.getString(R.string.dlg_datei_btn_create), yes.getText().toString());
        // An empty name blocks yes and records no call.
        type(d, R.id.datei_dialog_editText1, "");
        click(d, R.id.datei_dialog_btnYes);
        assertEquals(activity.getString(R.string.dlg_datei_fehler_filename_empty), error(d, R.id.datei_dialog_errorText));
        assertTrue(host.calls.isEmpty());

        // A taken name is still accepted with yes. No reports false with an empty name.
        type(d, R.id.datei_dialog_editText1, "ExamplesV21");
        click(d, R.id.datei_dialog_btnYes);
        d = show(new ExampleNameDialog(), null);
        click(d, R.id.datei_dialog_btnNo);
        assertEquals(Arrays.asList("example true ExamplesV21", "example false "), host.calls);
    }

    @Test
    public void saveQuestionReportsYesAndNo() {
        SaveQuestionDialog d = show(new SaveQuestionDialog(), null);
        assertEquals(activity.getString(R.string.dlg_datei_SaveOpen_title),
                ((TextView) d.requireView().findViewById(R.id.datei_dialog_title)).getText().toString());
        // Each answer records one call, true for yes and false for no.
        click(d, R.id.datei_dialog_btnYes);
        d = show(new SaveQuestionDialog(), null);
        click(d, R.id.datei_dialog_btnNo);
        assertEquals(Arrays.asList("save true", "save false"), host.calls);
    }
}
