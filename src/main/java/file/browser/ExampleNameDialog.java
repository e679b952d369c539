/*
 * Asks for the name of a directory to hold example vocabulary files and reports the choice to the
 * parent fragment through ExampleNameListener. onCreateView collects the names of the directories
 * in the home path once. A TextWatcher then compares every edit against that list and switches the
 * error text and the confirm button label between create and overwrite. The confirm button refuses
 * only an empty name; an existing name is warned about but still passed on. onAttach sets the
 * listener, and both buttons call it without a null check.
 */
package file.browser;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import de.selrilor.vokabeltrainer.R;
import app.vocab.StoragePaths;

import java.io.File;
import java.util.ArrayList;

/**
 * A small dialog to ask for the name, under which a collection of example vocabulary files shall be stored.
 * Contains an {@link EditText} and two {@link Button} views.
 *
 */
public class ExampleNameDialog extends androidx.fragment.app.DialogFragment {

    /**
     * Receives true and the typed name from the confirm button, or false and an empty string from
     * the cancel button.
     */
    public interface ExampleNameListener {
        void onResult(boolean choice, String directoryName);
    }

    // Result-Callback
    private ExampleNameListener listener;

    // Default folder name
    private final String defaultName = "ExamplesV21";

    // Resource text
    private String emptyNameError;
    private String existsError;
    private String overwriteText;
    private String createText;

    // Views
    private TextView errorText;
    private EditText nameField;

    public ExampleNameDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_datei_examples, container, false);

        // Get references
        Button yesButton = v.findViewById(R.id.datei_dialog_btnYes);
        Button noButton = v.findViewById(R.id.datei_dialog_btnNo);
        errorText = v.findViewById(R.id.datei_dialog_errorText);
        nameField = v.findViewById(R.id.datei_dialog_editText1);

        // Initialize views
        errorText.setText("");
        errorText.setVisibility(View.GONE);

        emptyNameError = getString(R.string.dlg_datei_fehler_filename_empty);
        existsError = getString(R.string.dlg_datei_fehler_filename_exists);
        overwriteText = getString(R.string.dlg_datei_VokExport_btn_overwrite);
        createText = getString(R.string.dlg_datei_btn_create);

        // Collect list of existent directory names
        final ArrayList<String> list = new ArrayList<>();
        // listFiles returns null when the home path is not a readable directory, so the list stays
        // empty and no name counts as existing. The list is built only here, so directories
        // created while the dialog is open are unknown to the check.
        File file = new File(StoragePaths.getHomePath() + File.separator);
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files)
                if (f.isDirectory())
                    list.add(f.getName());
        }

        // Set listeners
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = nameField.getText().toString();
                // Only emptiness is checked: a name matching an existing directory passes too,
                // after the watcher has shown the overwrite label. The text is passed on
                // untrimmed.
                if (!text.isEmpty()) {
                    listener.onResult(true, text);
                    ExampleNameDialog.this.dismiss();
                } else {
                    errorText.setText(emptyNameError);
                    errorText.setVisibility(View.VISIBLE);
                    yesButton.setText(createText);
                }
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel sends an empty name, so the name carries meaning only together with true.
                listener.onResult(false, "");
                ExampleNameDialog.this.dismiss();
            }
        });

        // Check the entered name against the existing directories
        nameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // no op
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The comparison ignores case: with an existing directory "Verbs", typing "verbs"
                // or "VERBS" shows existsError and the overwrite label.
                if (s.length() != 0) {
                    // Check name against list of existing directories.
                    boolean fine = true;
                    for (String n : list)
                        if (s.toString().equalsIgnoreCase(n)) {
                            fine = false;
                            break;
                        }

                    if (!fine) {
                        errorText.setText(existsError);
                        errorText.setVisibility(View.VISIBLE);
                        yesButton.setText(overwriteText);
                    } else {
                        errorText.setText("");
                        errorText.setVisibility(View.GONE);
                        yesButton.setText(createText);
                    }
                } else {
                    errorText.setText(emptyNameError);
                    errorText.setVisibility(View.VISIBLE);
                    yesButton.setText(createText);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // no op
            }
        });

        // The watcher is attached above before this call, so writing the default name runs
        // onTextChanged and flags it at once if that directory exists. On recreation the default
        // is skipped, so the field keeps the text the framework restores.
        if (savedInstanceState == null) {
            // Set a default name for the destination directory
            nameField.setText(defaultName);
        }
        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requestFeature must run before the content view is set, which DialogFragment does after
        // this returns. The custom background is applied only from API 21 on.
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

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails with ClassCastException if getParentFragment() does not implement ExampleNameListener.
        listener = (ExampleNameListener) getParentFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Focus plus SOFT_INPUT_STATE_VISIBLE opens the keyboard on the name field, and ADJUST_PAN
        // shifts the window to keep the field in view.
        if (nameField != null)
            nameField.requestFocus();

        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
        }
        super.onViewCreated(view, savedInstanceState);
    }
}
