/*
 * Serves as the parent that receives the dialogs' results in tests. Each callback appends its name
 * and arguments, joined by spaces, as one string, so tests can assert the exact order of results.
 */
package file.browser;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/** Parent fragment for the dialogs; records every callback as one line. */
public class HostFragment extends Fragment implements SaveQuestionDialog.SaveChoiceListener,
        ExampleNameDialog.ExampleNameListener, RenameFileDialog.RenameListener, NewFileDialog.FileCreatedListener {

    /**
     * Kept package-private so tests in this package can read and compare it directly.
     */
    final List<String> calls = new ArrayList<>();

    @Override
    public void onSaveChoice(boolean saveNeeded) {
        calls.add("save " + saveNeeded);
    }

    @Override
    public void onResult(boolean choice, String directoryName) {
        calls.add("example " + choice + " " + directoryName);
    }

    @Override
    public void onRenamed(boolean successful, String path) {
        calls.add("renamed " + successful + " " + path);
    }

    @Override
    public void onFileCreated(String pathToFile, String filename, boolean isDirectory) {
        calls.add("created " + pathToFile + " " + filename + " " + isDirectory);
    }
}
