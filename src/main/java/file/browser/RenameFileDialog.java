/*
 * Renames one file or folder whose path and current name arrive in the arguments, and reports the
 * outcome with the original path to the parent fragment through RenameListener. The new name is
 * typed without extension: files get .vok appended, folders do not. An empty name or an existing
 * target keeps the dialog open with an error. A failed rename or an empty path reports false and
 * closes the dialog. Path and old name are written back in onSaveInstanceState under the same keys
 * the arguments use.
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
import android.widget.TextView;

import de.selrilor.vokabeltrainer.R;

import java.io.File;

public class RenameFileDialog extends androidx.fragment.app.DialogFragment {

    public interface RenameListener {
        /**
         * path is the path from before the rename, on success too, so the listener receives no new
         * location.
         */
        void onRenamed(boolean successful, String path);
    }

    private RenameListener listener;

    private TextView errorView;
    private EditText nameInput;
    private String path;
    private String oldName;

    public RenameFileDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        path = "";
        oldName = "";
        // Retrieve possible Bundle
        if (savedInstanceState != null || (savedInstanceState = getArguments()) != null) {
            path = savedInstanceState.getString("ADRESS_KEY", "");
            oldName = savedInstanceState.getString("NAME_KEY", "");
        }

        View view = inflater.inflate(R.layout.dialog_datei_rename, container, false);

        // Get references
        errorView = view.findViewById(R.id.datei_neuDialog_textView1);
        nameInput = view.findViewById(R.id.datei_neuDialog_editText1);
        Button renameButton = view.findViewById(R.id.datei_neuDialog_btnRename);
        Button cancelButton = view.findViewById(R.id.datei_neuDialog_btnCancel);

        // Initialize
        nameInput.setHint(oldName);
        errorView.setText("");
        errorView.setVisibility(View.GONE);

        // Set listeners
        renameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmRename();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRenamed(false, path);
                RenameFileDialog.this.dismiss();
            }
        });
        return view;
    }

    private void confirmRename() {
        // Check if path is not empty
        boolean successful = false;
        // With an empty path no rename is tried, and the method falls through to report false and
        // dismiss.
        if (!path.isEmpty()) {
            String newName = nameInput.getText().toString();
            // Check if the new name is not empty
            if (newName.isEmpty()) {
                errorView.setText(getString(R.string.dlg_datei_fehler_filename_empty));
                errorView.setVisibility(View.VISIBLE);
                return;
            }

            File source = new File(path);
            // Example: path "/x/vocab/Old.vok" with input "New" gives target "/x/vocab/New.vok",
            // while a folder "/x/vocab/Old" becomes "/x/vocab/New".
            String parentPath = source.getParentFile().getAbsolutePath() + File.separator;
            File target;

            if (source.isDirectory())
                target = new File(parentPath + newName);
            else
                target = new File(parentPath + newName + ".vok");

            // Check if the new name does not exist yet
            if (target.exists()) {
                errorView.setText(getString(R.string.dlg_datei_fehler_filename_exists));
                errorView.setVisibility(View.VISIBLE);
                return;
            }

            // When renameTo returns false, successful stays false; the dialog still closes and
            // reports the failure instead of showing an error.
            if (source.renameTo(target))
                successful = true;
        }
        // Notify the listener with the result and the original path
        listener.onRenamed(successful, path);
        // Dismiss dialog
        RenameFileDialog.this.dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails with ClassCastException if getParentFragment() does not implement RenameListener.
        listener = (RenameListener) getParentFragment();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("ADRESS_KEY", path);
        outState.putString("NAME_KEY", oldName);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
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
