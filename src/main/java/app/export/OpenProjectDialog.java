/*
 * Lets the user open the project file chosen in the parent browser, or create a new project from
 * it under a name no existing project folder uses. onCreateView reads the chosen path and name
 * from the arguments, collects the names of the folders directly under the home storage path, and
 * wires up the controls. The two radio buttons flip createMode, and updateModeUi redraws the
 * controls for that mode. Each keystroke runs validateName, which sets nameTaken and enables or
 * dims the confirm button. onConfirm passes the choice to the parent fragment captured in onAttach
 * and then closes the dialog.
 */
package app.export;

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
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import app.vocab.StoragePaths;

import de.selrilor.vokabeltrainer.R;

import java.io.File;
import java.util.ArrayList;

//Dialog to open the selected project or to create a new one under a name that is not used by an existing project folder.

public class OpenProjectDialog extends DialogFragment {

    /**
     * Callback through which the parent fragment receives the user's choice. The dialog must be
     * shown from a fragment that implements it, because onAttach casts getParentFragment to this
     * type.
     */
    public interface ProjectChosenListener {
        //create - true if a new project should be created
        //newProjectName - name of a new project (empty if create is false)
        //vokPath - path of the selected project file
        //vokName - name of the selected project file
        void onProjectChosen(boolean create, String newProjectName, String vokPath, String vokName);
    }

    private final String tag = "ExamplesV180";

    //Dialog text fields
    private TextView errorText;
    private EditText nameField;

    //Radio buttons
    private RadioButton openRadioButton;
    private RadioButton createRadioButton;

    //Buttons
    private Button confirmButton;
    private Button cancelButton;

    //Selected project from the arguments
    private String selectedVokPath;
    private String selectedVokName;

    //Dialog states
    private boolean createMode;

    //Error messages
    private String textEmptyName;
    private String textNameAlreadyExists;

    //Button texts
    private String buttonTextOverwrite;
    private String buttonTextCreate;
    private String buttonTextOpen;

    //Parent fragment listener
    private ProjectChosenListener listener;

    //Names of existing project folders
    private ArrayList existingNames;

    /**
     * Public no-argument constructor, which the fragment framework needs to re-create the dialog.
     * It only starts nameTaken at false.
     */
    public OpenProjectDialog() {
        nameTaken = false;
    }

    /**
     * Shows the name field only in create mode. Leaving create mode also hides the error, empties
     * the field and turns the confirm button back to full strength, so a name rejected earlier
     * cannot keep the button dimmed in open mode. Entering create mode only relabels the button
     * and shows the field; no check runs until the text changes.
     */
    private void updateModeUi() {
        if (createMode) {
            confirmButton.setText(buttonTextCreate);
            nameField.setEnabled(true);
            nameField.setVisibility(View.VISIBLE);
        } else {
            confirmButton.setText(buttonTextOpen);
            errorText.setVisibility(View.GONE);
            nameField.setEnabled(false);
            nameField.setVisibility(View.GONE);
            // Clearing the text fires the TextWatcher, but validateName returns at once because
            // the radio listener sets createMode to false before calling this method.
            nameField.setText("");
            confirmButton.setEnabled(true);
            confirmButton.setAlpha(1f);
        }
    }

    /**
     * In create mode, an empty name shows the empty-name error and keeps the dialog open. A taken
     * name returns quietly, because validateName already shows that error. Otherwise the listener
     * gets create=true with the typed name, or create=false with an empty name in open mode. Both
     * calls pass the path and name from the arguments, and the dialog closes only after the
     * callback returns.
     */
    private void onConfirm() {
        if (createMode) {
            String newName = nameField.getText().toString();
            // Needed here as well because validateName runs only when the text changes, so
            // pressing create on a field that was never typed in would otherwise pass.
            if (newName.isEmpty()) {
                errorText.setText(textEmptyName);
                errorText.setVisibility(View.VISIBLE);
                return;
            }
            if (nameTaken) {
                return;
            }
            listener.onProjectChosen(true, newName, selectedVokPath, selectedVokName);
        } else {
            listener.onProjectChosen(false, "", selectedVokPath, selectedVokName);
        }
        dismiss();
    }

    /**
     * True while the typed name matches an existing folder name. validateName sets it; onConfirm
     * refuses to go on while it holds.
     */
    boolean nameTaken;

    /**
     * Runs on every text change. Matches compare whole names and ignore case. With a folder named
     * Spanish, typing spanish sets nameTaken, shows the exists error and dims the button to alpha
     * 0.6; typing spanish2 clears the error and restores alpha 1. For empty text it only shows the
     * empty-name error and returns, leaving nameTaken and the button as the previous check set
     * them.
     */
    private void validateName(CharSequence text) {
        if (!createMode) {
            return;
        }
        if (text.length() == 0) {
            errorText.setText(textEmptyName);
            errorText.setVisibility(View.VISIBLE);
            return;
        }
        // Reset before the scan so that a name which matched on the previous keystroke does not
        // stay marked as taken.
        nameTaken = false;
        for (String existing : (ArrayList<String>) existingNames) {
            if (text.toString().equalsIgnoreCase(existing)) {
                nameTaken = true;
                break;
            }
        }
        if (nameTaken) {
            errorText.setText(textNameAlreadyExists);
            errorText.setVisibility(View.VISIBLE);
            confirmButton.setEnabled(false);
            confirmButton.setAlpha(.6f);
        } else {
            errorText.setText("");
            errorText.setVisibility(View.GONE);
            confirmButton.setEnabled(true);
            confirmButton.setAlpha(1f);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The views must be found before updateModeUi runs, since it touches the button, the field
        // and the error text.
        View view = inflater.inflate(R.layout.dialog_project_open, container, false);
        confirmButton = view.findViewById(R.id.datei_dialog_btnYes);
        cancelButton = view.findViewById(R.id.datei_dialog_btnNo);
        errorText = view.findViewById(R.id.datei_dialog_errorText);
        nameField = view.findViewById(R.id.datei_dialog_editText1);
        openRadioButton = view.findViewById(R.id.itemRadio1);
        createRadioButton = view.findViewById(R.id.itemRadio2);

        //Read arguments
        Bundle args = getArguments();
        // Missing arguments become empty strings, so the listener never receives a null path or
        // name.
        if (args != null) {
            selectedVokPath = args.getString("SELECTED_VOK_STATE_KEY", "");
            selectedVokName = args.getString("SELECTED_VOK_NAME_STATE_KEY", "");
        } else {
            selectedVokPath = "";
            selectedVokName = "";
        }

        //Init error text
        errorText.setText("");
        errorText.setVisibility(View.GONE);

        //Init error strings
        textEmptyName = getString(R.string.dlg_datei_fehler_filename_empty);
        textNameAlreadyExists = getString(R.string.dlg_datei_fehler_filename_exists);

        //Init fixed button texts
        buttonTextOverwrite = getString(R.string.dlg_datei_VokExport_btn_overwrite);
        buttonTextCreate = getString(R.string.dlg_datei_btn_create);
        buttonTextOpen = getString(R.string.nav_dateimenu_open);

        //Default mode: open
        createMode = false;
        // The dialog always opens in open mode, so the name field stays hidden until the create
        // radio button is clicked.
        updateModeUi();

        //Create list of existing vok project names
        existingNames = new ArrayList<>();

        // Only the immediate subdirectories of the home path count as taken names; plain files are
        // skipped. listFiles returns null when the directory is missing or cannot be read, which
        // leaves the list empty so that every non-empty name passes.
        String projectsDir = StoragePaths.getHomePath() + File.separator;
        File[] folders = new File(projectsDir).listFiles();

        if (folders != null) {
            for (File folder : folders) {
                if (folder.isDirectory()) {
                    existingNames.add(folder.getName());
                }
            }
        }

        //CALLBACKS

        //Click on rad item 1 ->OPEN mode
        openRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createMode = false;
                updateModeUi();
            }
        });

        //Click on rad item 2 ->CREATE NEW mode
        createRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createMode = true;
                updateModeUi();
            }
        });

        //Confirm
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
        //Cancel
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Validation runs in onTextChanged, so the error and button state follow each edit,
        // including text set from code.
        nameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                validateName(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Focuses the name field and asks for the soft keyboard when the window gains focus.
        // ADJUST_PAN shifts the window rather than resizing it, so the dialog layout stays as
        // inflated.
        if (nameField != null) {
            nameField.requestFocus();
        }
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title bar is removed here because requestFeature must come before the dialog's
        // content is set, which happens after this method returns. The custom background is
        // applied only on API 21 and later, and only when a context is available.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Context dialogContext = getContext();
                if (dialogContext != null) {
                    dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(dialogContext, R.drawable.dialogbg));
                }
            }
        }
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Takes the listener from the parent fragment. A child fragment manager has to show this
        // dialog (showOpenDialog does), otherwise getParentFragment has nothing to return.
        listener = (ProjectChosenListener) getParentFragment();
    }

}
