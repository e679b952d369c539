/*
 * Asks the user to confirm or cancel an overwrite and reports the choice to the parent fragment.
 * onCreateView reads an id, a document name and a mode from the arguments Bundle, fills in a fixed
 * title and the button texts, and wires both buttons. Each button passes the choice and those
 * three values to OverwriteListener.onOverwriteChoice, then dismisses the dialog. onAttach takes
 * the listener from the parent fragment before the view is built.
 */
package app.export;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import de.selrilor.vokabeltrainer.R;

public class OverwriteConfirmDialog extends DialogFragment {
    /**
     * Held in a field rather than a local, so the click listeners read the value set by the latest
     * onCreateView.
     */
    private int mode;
    private String itemId;
    private String vokName;

    public interface OverwriteListener {
        /**
         * Reports which button was pressed.
         *
         * @param overwrite True if the overwrite button was pressed, false if cancelled.
         */
        void onOverwriteChoice(boolean overwrite, String id, String vokName, int mode);
    }

    private OverwriteListener listener;


    @Override
    public View onCreateView(@NonNull  LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_datei_askforsaving, container, false);

        TextView titleTextView = rootView.findViewById(R.id.datei_dialog_title);
        Button positiveButton = rootView.findViewById(R.id.datei_dialog_btnYes);
        Button negativeButton = rootView.findViewById(R.id.datei_dialog_btnNo);

        int currentMode = 0;


        Bundle args = getArguments();
        if(args != null) {
            // Missing keys fall back to empty strings and mode 0, the same values used when there
            // is no Bundle, so the listener never receives null for the id or the name.
            itemId = args.getString("ID_STATE_KEY", "");
            vokName = args.getString("SELECTED_VOK_STATE_KEY", "");
            currentMode = args.getInt("MODE_STATE_KEY", 0);
        } else {
            itemId = "";
            vokName = "";
        }
        mode = currentMode;
        String positiveText = getString(R.string.dlg_datei_VokExport_btn_overwrite);
        String negativeText = getString(R.string.dlg_datei_btn_cancel);

        String dialogTitle = getString(R.string.dlg_datei_VokExport_Overwrite_title);

        positiveButton.setText(positiveText);
        negativeButton.setText(negativeText);

        // The title is a fixed text and does not include the document name.
        titleTextView.setText(dialogTitle);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the choice first and then closes; the cancel button does the same with
                // overwrite set to false.
                listener.onOverwriteChoice(true, itemId, vokName, mode);
                OverwriteConfirmDialog.this.dismiss();
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOverwriteChoice(false, itemId, vokName, mode);
                OverwriteConfirmDialog.this.dismiss();
            }
        });

        return rootView;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        if(dialog.getWindow() != null) {
            // requestFeature must come before DialogFragment sets the content, which happens after
            // this method returns; it removes the platform title bar.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            // The custom background applies only on API 21 and later and only while a Context is
            // attached.
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Context ctx = getContext();
                if(ctx != null) {
                    dialog.getWindow().setBackgroundDrawable(
                            ContextCompat.getDrawable(ctx, R.drawable.dialogbg)
                    );
                }
            }
        }

        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The parent fragment must implement OverwriteListener, or this cast throws
        // ClassCastException.
        listener = (OverwriteListener) getParentFragment();
    }
}
