/*
 * Lets the user name a new folder or quiz file inside a given folder path and reports the result
 * to the hosting parent fragment. The path and the folder/file mode are read from saved state or
 * arguments when the view is built, and are written back under the same keys so a recreated dialog
 * keeps them. The create button goes through onConfirm to createFolder or createFile. These check
 * the name, show an error in the hidden message view on failure, and otherwise notify the listener
 * and dismiss. Folders are made on disk here; for files only the target path is passed on.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import de.selrilor.vokabeltrainer.R;

import java.io.File;

/**
 * Dialog, um einen Ordner oder Datei anzulegen
 */

public class AddQuizFileDialog extends DialogFragment {

    private EditText nameInput;
    private TextView titleView;
    private TextView messageView;
    /**
     * Chooses folder creation (true) or .vok file creation (false); it must be set in onCreateView
     * before updateTitle reads it.
     */
    private boolean newFolderMode = false;

    /**
     * Set in onAttach from the parent fragment, so the dialog must be shown as a child of a
     * fragment implementing FileCreateListener.
     */
    private FileCreateListener listener;
    private String folderPath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Restore from the saved state, otherwise from the arguments
        Bundle args = savedInstanceState;
        // Saved state takes priority over arguments, so after recreation the values stored by
        // onSaveInstanceState are used.
        if(args == null) {
            args = getArguments();
        }
        if(args != null) {
            folderPath = args.getString("ADRESS_KEY");
            newFolderMode = args.getBoolean("NEU_ORDNER_MODE_KEY");
        } else {
            // Without any bundle the dialog closes, but the fields still get defaults so the view
            // below can be built.
            dismiss();
            folderPath = "";
            newFolderMode = false;
        }

        View v = inflater.inflate(R.layout.dialog_quizdatei_add, container);
        titleView = v.findViewById(R.id.datei_neuDialog_title);
        messageView = v.findViewById(R.id.datei_neuDialog_textView1);
        nameInput = v.findViewById(R.id.datei_neuDialog_editText1);
        Button btnSave = v.findViewById(R.id.datei_neuDialog_btnCreate);
        Button btnCancel = v.findViewById(R.id.datei_neuDialog_btnCancel);

        // Initial message text set to empty and hide textView
        messageView.setText("");
        // The message view only becomes visible after a create attempt fails.
        messageView.setVisibility(View.GONE);

        // Update text
        updateTitle();
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onConfirm();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save some variables
        outState.putString("ADRESS_KEY", folderPath);
        outState.putBoolean("NEU_ORDNER_MODE_KEY", newFolderMode);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (nameInput != null) {
            nameInput.requestFocus();
        }
        // Show the keyboard and pan the window for the input field
        Dialog dialog = getDialog();
        if (dialog != null)
        {
            Window window = dialog.getWindow();
            if(window != null)
            {
                // Opens the keyboard together with the dialog and pans the window rather than
                // resizing it, keeping the input field in view.
                window.setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            }
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        // Remove title
        android.app.Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            // A window feature must be requested before the dialog's content is set, which is why
            // the title is removed here in onCreateDialog.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                Context context = getContext();
                if(context != null)
                    dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.dialogbg));
            }
        }

        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Register the listener
        listener = (FileCreateListener) getParentFragment();
    }

    public interface FileCreateListener{
        /**
         * Receives the full path, the bare name (including .vok for files) and whether a folder
         * was created.
         */
        void onFileCreated(String adresse, String name, boolean ordner);
    }

    private void onConfirm() {
        if(newFolderMode)
            createFolder();
        else
            createFile();
    }

    /**
     * Anlegen eines neuen Ordners
     */
    private void createFolder() {
        String error;

        String name = nameInput.getText().toString();
        // Example: folder path /q and name Verbs give /q/Verbs.
        File f = new File(this.folderPath + File.separator + name);

        // Checks run in order: empty name, existing entry, then mkdir. Only success notifies the
        // listener and closes; every other branch falls through to show its error.
        if (name.equals("")) {
            error = getString(R.string.dlg_datei_fehler_filename_empty);
        } else {
            if (f.exists()) {
                error = getString(R.string.dlg_datei_fehler_filename_exists);
            } else {
                if(f.mkdir()) {
                    listener.onFileCreated(f.toString(), name, true);
                    dismiss();
                    return;
                } else {
                    error = getString(R.string.dlg_datei_fehler_directory_create);
                }
            }
        }
        messageView.setText(error);
        messageView.setVisibility(View.VISIBLE);
    }

    /**
     * Anlegen einer neuen Datei
     */
    private void createFile() {
        String error;

        String name = nameInput.getText().toString();
        // No file is written here. The listener gets the would-be path, e.g. /q with Verbs gives
        // /q/Verbs.vok and name Verbs.vok, and the existence check also uses the .vok name.
        File f = new File(this.folderPath + File.separator + name + ".vok");

        if (name.equals("")) {
            error = getString(R.string.dlg_datei_fehler_filename_empty);
        } else {
            if (f.exists()) {
                error = getString(R.string.dlg_datei_fehler_filename_exists);
            } else {
                listener.onFileCreated(f.toString(), name + ".vok", false);
                dismiss();
                return;
            }
        }
        messageView.setText(error);
        messageView.setVisibility(View.VISIBLE);
    }

    private void updateTitle() {
        String title;
        if(newFolderMode)
            title = getString(R.string.dlg_datei_btn_dirfile);
        else
            title = getString(R.string.dlg_datei_title_vok);
        titleView.setText(title);
    }
}
