/*
 * Shows a dialog where the user picks an alphabetical sort, a shuffle or a side swap for the
 * loaded vocabulary list, and reports the choice to the host activity. Each radio click updates
 * the fields sortMode, sortOption and actionChoice and saves the choice in AppSettings, so the
 * next opening restores it in onCreateView. The confirm button turns these fields into one
 * listener call: swapSides in swap mode, applySort otherwise. The host must implement
 * SortDialogListener, because onAttach casts the context, and this must happen before any button
 * can be clicked.
 */
package app.dialog.sort;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import de.selrilor.vokabeltrainer.R;
import app.vocab.AppSettings;

/**
 * DialogFragment zur Sortierung der aktuell geladenen Vokabelliste.
 */
public class SortDialogFragment extends DialogFragment {

    // Callback für die Activity
    public interface SortDialogListener {
        /**
         * The force flag is true from the confirm button with the chosen mode and option; the
         * cancel button calls applySort(0, 0, false).
         */
        void applySort(int sortMode, int sortOption, boolean force);

        /**
         * Called only in swap mode: secondOnly is true when the delete action is chosen and false
         * for the append action.
         */
        void swapSides(boolean secondOnly);
    }

    // Schaltflächen
    private RadioButton alphaRadio;
    private RadioButton shuffleRadio;
    private RadioButton swapRadio;
    private RadioButton deleteRadio;
    private RadioButton appendRadio;
    private RadioButton vokRadio1;
    private RadioButton vokRadio2;
    private RadioButton bedRadio1;
    private RadioButton bedRadio2;
    private RadioButton bedRadio3;
    private TextView swapHint;
    private TextView sortHint;

    // Konstanten
    private final int MODE_ALPHA = 0;
    private final int MODE_SHUFFLE = 1;
    private final int MODE_SWAP = 2;

    private final int ACTION_DELETE = 0;
    private final int ACTION_APPEND = 1;

    // Listener für Callback
    private SortDialogListener listener;

    private int sortMode; // 0: Alpha, 1: Shuffle, 2: Swap
    private int sortOption; // 0-4: Vok 1, Vok 2, Bed 1, Bed 2, Bed 3
    private int actionChoice;

    /**
     * Only visibility changes here: hidden radio buttons keep their checked state and their
     * fields, so switching modes back and forth keeps the earlier choice.
     */
    private void showGroup(boolean sort) {
        if(sort) {
            swapHint.setVisibility(View.GONE);
            deleteRadio.setVisibility(View.GONE);
            appendRadio.setVisibility(View.GONE);

            sortHint.setVisibility(View.VISIBLE);
            vokRadio1.setVisibility(View.VISIBLE);
            vokRadio2.setVisibility(View.VISIBLE);
            bedRadio1.setVisibility(View.VISIBLE);
            bedRadio2.setVisibility(View.VISIBLE);
            bedRadio3.setVisibility(View.VISIBLE);
        } else {
            sortHint.setVisibility(View.GONE);
            vokRadio1.setVisibility(View.GONE);
            vokRadio2.setVisibility(View.GONE);
            bedRadio1.setVisibility(View.GONE);
            bedRadio2.setVisibility(View.GONE);
            bedRadio3.setVisibility(View.GONE);

            swapHint.setVisibility(View.VISIBLE);
            deleteRadio.setVisibility(View.VISIBLE);
            appendRadio.setVisibility(View.VISIBLE);
        }
    }

    // Select the sort mode
    private void selectSortMode(int radioButton) {
        alphaRadio.setChecked(false);
        shuffleRadio.setChecked(false);
        swapRadio.setChecked(false);
        switch (radioButton) {
            case 0: alphaRadio.setChecked(true); sortMode = MODE_ALPHA; showGroup(true); break;
            case 1: shuffleRadio.setChecked(true); sortMode = MODE_SHUFFLE; showGroup(true); break;
            case 2: swapRadio.setChecked(true); sortMode = MODE_SWAP; showGroup(false); break;
        }
    }

    // Select the sort option
    private void selectSortOption(int radioButton) {
        vokRadio1.setChecked(false);
        vokRadio2.setChecked(false);
        bedRadio1.setChecked(false);
        bedRadio2.setChecked(false);
        bedRadio3.setChecked(false);
        switch (radioButton) {
            case 0: vokRadio1.setChecked(true); sortOption = 0; break;
            case 1: vokRadio2.setChecked(true); sortOption = 1; break;
            case 2: bedRadio1.setChecked(true); sortOption = 2; break;
            case 3: bedRadio2.setChecked(true); sortOption = 3; break;
            case 4: bedRadio3.setChecked(true); sortOption = 4; break;
            default: vokRadio1.setChecked(true); sortOption = 0; break;
        }
    }

    // Select the swap action
    private void selectAction(int radioButton) {
        deleteRadio.setChecked(false);
        appendRadio.setChecked(false);
        switch (radioButton) {
            case 0: deleteRadio.setChecked(true); actionChoice = ACTION_DELETE; break;
            case 1: appendRadio.setChecked(true); actionChoice = ACTION_APPEND; break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the DialogFragment adds the returned view to the dialog
        // itself.
        View v = inflater.inflate(R.layout.dialog_edit_sort, container, false);

        // Get the main buttons
        Button yesButton = v.findViewById(R.id.edit_dialog_btnYes);
        Button noButton = v.findViewById(R.id.edit_dialog_btnNo);
        alphaRadio = v.findViewById(R.id.edit_dialog_radio1Alpha);
        shuffleRadio = v.findViewById(R.id.edit_dialog_radio2Shuffle);
        swapRadio = v.findViewById(R.id.edit_dialog_radio3swap);
        deleteRadio = v.findViewById(R.id.edit_dialog_radioDelete);
        appendRadio = v.findViewById(R.id.edit_dialog_radioAppend);
        vokRadio1 = v.findViewById(R.id.edit_dialog_radio1vok);
        vokRadio2 = v.findViewById(R.id.edit_dialog_radio2vok);
        bedRadio1 = v.findViewById(R.id.edit_dialog_radio1bed);
        bedRadio2 = v.findViewById(R.id.edit_dialog_radio2bed);
        bedRadio3 = v.findViewById(R.id.edit_dialog_radio3bed);
        swapHint = v.findViewById(R.id.edit_dialog_hintSwap);
        sortHint = v.findViewById(R.id.edit_dialog_hintSort);

        // UI actions

        // Makro: Sortieren anwenden
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In swap mode sortOption is ignored. Otherwise the current fields are passed on,
                // for example shuffle with the third meaning chosen gives applySort(1, 3, true).
                if(sortMode == MODE_SWAP) {
                    if(actionChoice == ACTION_DELETE) {
                        listener.swapSides(true);
                    } else {
                        listener.swapSides(false);
                    }
                } else {
                    listener.applySort(sortMode, sortOption, true);
                }
                dismiss();
            }
        });
        // Makro: Dialog schließen ohne Sortierung
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Cancelling still notifies the activity, with zeros and force false, so the host
                // can tell it apart from a real sort.
                listener.applySort(0,0, false);
                dismiss();
            }});

        // Sortiermodus Radio Button
        alphaRadio.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                selectSortMode(0);
                // Saved after the UI update, so the next opening of the dialog starts in this
                // mode.
                AppSettings.setEditSortMode(MODE_ALPHA);
            }});
        shuffleRadio.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                selectSortMode(1);
                AppSettings.setEditSortMode(MODE_SHUFFLE);
            }});
        swapRadio.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                selectSortMode(2);
                AppSettings.setEditSortMode(MODE_SWAP);
            }});

        // Aktionsmodus Radio Button
        deleteRadio.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                selectAction(0);
                AppSettings.setEditSortSwapMode(ACTION_DELETE);
            }});
        appendRadio.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                selectAction(1);
                AppSettings.setEditSortSwapMode(ACTION_APPEND);
            }});

        // Sortieroptionen
        vokRadio1.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                selectSortOption(0);
                // The option index is saved with the same 0 to 4 numbering that selectSortOption
                // reads back in onCreateView.
                AppSettings.setEditSortVokPos(0);
            }});
        vokRadio2.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                selectSortOption(1);
                AppSettings.setEditSortVokPos(1);
            }});

        // Sortieroptionen
        bedRadio1.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                selectSortOption(2);
                AppSettings.setEditSortVokPos(2);
            }});
        bedRadio2.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                selectSortOption(3);
                AppSettings.setEditSortVokPos(3);
            }});
        bedRadio3.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                selectSortOption(4);
                AppSettings.setEditSortVokPos(4);
            }});

        // Setze Standard
        sortMode=MODE_ALPHA;
        sortOption = 0;
        actionChoice = ACTION_DELETE;

        // Runs after all views are found, since selectSortMode calls showGroup, which uses the
        // hint and option views.
        selectSortMode(AppSettings.getEditSortMode());
        selectSortOption(AppSettings.getEditSortVokPos());
        selectAction(AppSettings.getEditSortSwapMode());

        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The framework builds the dialog before onCreateView, so no content is set yet and
        // requestFeature can still remove the title bar; it must be called before content is
        // added.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // Set Background
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Context context = getContext();
                if (context != null) {
                    dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.dialogbg));
                }
            }
        }
        return dialog;
    }

    /*
     * Bind to the listener
     * @param context The context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement SortDialogListener. The click
        // handlers call listener without a null check and rely on this assignment.
        listener = (SortDialogListener) context;
    }

}
