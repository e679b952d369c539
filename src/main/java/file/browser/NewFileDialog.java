/*
 * Lets the user create either a folder or a .vok vocabulary file inside a given directory and
 * reports the result to the parent fragment through FileCreatedListener. The target directory and
 * the starting mode come from the arguments on first creation and from saved state afterwards,
 * under the two keys that onSaveInstanceState writes. Two toggle buttons flip directoryMode and
 * the title. The create button goes through confirmCreate to createDirectory or createFile. Each
 * of these validates the name, then either creates the entry, notifies the listener and dismisses,
 * or shows an error and leaves the dialog open.
 */
package file.browser;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.selrilor.vokabeltrainer.R;
import app.vocab.VocabStore;

import java.io.File;

public class NewFileDialog extends androidx.fragment.app.DialogFragment {

    /**
     * Implemented by the object returned from getParentFragment() in onAttach. isDirectory is true for a new
     * folder and false for a new vocabulary file.
     */
    public interface FileCreatedListener {
        void onFileCreated(String pathToFile, String filename, boolean isDirectory);
    }

    private FileCreatedListener listener;

    /**
     * Parent directory path; each new name is appended to it after File.separator.
     */
    private String directory;
    private TextView titleView;
    private TextView errorView;
    private EditText nameInput;
    private FrameLayout fileButton;
    private FrameLayout directoryButton;

    /**
     * True creates a folder and false a .vok file; it decides the title, the activated toggle and
     * which create method runs.
     */
    private boolean directoryMode = false;

    public NewFileDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Retrieve possible Bundle
        if (savedInstanceState == null) {
            Bundle argsBundle = getArguments();
            if (argsBundle != null) {
                directory = argsBundle.getString("ADRESS_KEY");
                directoryMode = argsBundle.getBoolean("NEU_ORDNER_MODE_KEY");
            } else {
                // Without arguments the dialog dismisses itself, but the method still finishes
                // with an empty directory and file mode, so the view is built on defined values.
                dismiss();
                directory = "";
                directoryMode = false;
            }

        } else {
            directory = savedInstanceState.getString("ADRESS_KEY");
            directoryMode = savedInstanceState.getBoolean("NEU_ORDNER_MODE_KEY");
        }

        View view = inflater.inflate(R.layout.dialog_datei_add, container);

        // Get references
        titleView = view.findViewById(R.id.datei_neuDialog_title);
        errorView = view.findViewById(R.id.datei_neuDialog_textView1);
        nameInput = view.findViewById(R.id.datei_neuDialog_editText1);
        fileButton = view.findViewById(R.id.datei_neuDialog_vokBtn);
        directoryButton = view.findViewById(R.id.datei_neuDialog_ordnerBtn);
        Button createButton = view.findViewById(R.id.datei_neuDialog_btnCreate);
        Button cancelButton = view.findViewById(R.id.datei_neuDialog_btnCancel);

        // Initialize text views
        errorView.setText("");
        errorView.setVisibility(View.GONE);

        updateTitle();

        // The active button follows directoryMode from the arguments or saved state, as the title
        // does.
        fileButton.setActivated(!directoryMode);
        directoryButton.setActivated(directoryMode);

        fileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                directoryMode = false;
                updateTitle();
                directoryButton.setActivated(false);
                fileButton.setActivated(true);
            }
        });

        directoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                directoryMode = true;
                updateTitle();
                directoryButton.setActivated(true);
                fileButton.setActivated(false);
            }
        });

        // Set listeners
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmCreate();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewFileDialog.this.dismiss();
            }
        });
        return view;
    }

    /**
     * The mode is read at click time, so the toggle pressed last decides.
     */
    private void confirmCreate() {
        if (directoryMode)
            createDirectory();
        else
            createFile();
    }

    private void createDirectory() {
        String filename = nameInput.getText().toString();
        // Example: directory "/x/vocab" and name "Verbs" give "/x/vocab/Verbs". mkdir creates only
        // this last level, so it returns false when the parent is missing or the name cannot be
        // used, and the generic create error is shown.
        String pathToFolder = directory + File.separator + filename;
        File folder = new File(pathToFolder);

        String message;
        // Check if folder has been named correctly
        if (filename.equals("")) {
            message = getString(R.string.dlg_datei_fehler_filename_empty);
        } else if (folder.exists()) {
            message = getString(R.string.dlg_datei_fehler_filename_exists);
        } else {
            boolean folderCreated = folder.mkdir();
            if (folderCreated) {
                // Notify the listener about the new folder
                listener.onFileCreated(folder.toString(), filename, true);
                // Dismiss dialog
                NewFileDialog.this.dismiss();
                // Returning here skips the error display below, which the three failure branches
                // share.
                return;
            }
            message = getString(R.string.dlg_datei_fehler_directory_create);
        }
        // The folder could not be created, show the error message
        errorView.setText(message);
        errorView.setVisibility(View.VISIBLE);
    }

    private void createFile() {
        String filename = nameInput.getText().toString();
        // The existence check uses the name with .vok appended: directory "/x/vocab" and name
        // "Verbs" test "/x/vocab/Verbs.vok", so a folder called "Verbs" does not block the file.
        File file = new File(directory + File.separator + filename + ".vok");

        String message;
        // Check if file has been named correctly
        if (filename.equals("")) {
            message = getString(R.string.dlg_datei_fehler_filename_empty);
        } else if (file.exists()) {
            message = getString(R.string.dlg_datei_fehler_filename_exists);
        } else {
            // The extension is added only after validation, so the empty check above sees the raw
            // input. The listener then gets "Verbs.vok" as filename and the full path as
            // pathToFile.
            filename += ".vok";

            // Create the file
            VocabStore.createFile(file.toString(), filename);

            // Notify the listener about the new file
            listener.onFileCreated(file.toString(), filename, false);

            // Dismiss dialog
            NewFileDialog.this.dismiss();
            return;
        }
        // The file could not be created, show the error message
        errorView.setText(message);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Depends on directoryMode, so onCreateView and both toggle handlers set the mode before
     * calling it.
     */
    private void updateTitle() {
        String text;
        if (directoryMode)
            text = getString(R.string.dlg_datei_btn_dirfile);
        else
            text = getString(R.string.dlg_datei_title_vok);
        titleView.setText(text);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails with ClassCastException if getParentFragment() does not implement FileCreatedListener. All
        // callbacks assume the listener is not null.
        listener = (FileCreatedListener) getParentFragment();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under the argument keys so that onCreateView reads saved state and arguments
        // alike. Saving directoryMode keeps a mode the user switched to across recreation.
        outState.putString("ADRESS_KEY", directory);
        outState.putBoolean("NEU_ORDNER_MODE_KEY", directoryMode);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Focus plus SOFT_INPUT_STATE_VISIBLE brings up the keyboard on the name field, and
        // ADJUST_PAN shifts the window to keep it in view.
        if (nameInput != null)
            nameInput.requestFocus();

        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title must be removed before DialogFragment sets the content view after this
        // returns. The background drawable is set only from API 21 on.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Context context = getContext();
                if (context != null)
                    dialog.getWindow().setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.dialogbg));
            }
        }
        return dialog;
    }
}
