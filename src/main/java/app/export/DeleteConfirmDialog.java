/*
 * Asks the user to confirm or cancel deleting one entry and reports the answer to the parent
 * fragment. onCreateView reads the entry's name, list index, a mode value and an id from the
 * arguments Bundle, builds the title and wires both buttons. Each button passes the same index,
 * mode and id back through DeleteListener.onDeleteChoice and then dismisses the dialog. onAttach
 * takes the listener from the parent fragment, and it runs before the view and its buttons exist.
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

public class DeleteConfirmDialog extends DialogFragment {
    /**
     * Reset to -1 on every onCreateView and then taken from INDEX_STATE_KEY when arguments exist;
     * the click listeners read this field when clicked.
     */
    private int itemIndex; // 0 is first item
    /**
     * Empty string when there is no Bundle or the key is absent, so the listener gets "" rather
     * than null.
     */
    private String itemId;


    public interface DeleteListener {
        /**
         * Reports which button was pressed.
         *
         * @param confirmed True if the delete button was pressed, false if cancelled.
         * @param itemIndex The index passed in the arguments, -1 if none was given.
         */
        void onDeleteChoice(boolean confirmed, int itemIndex, int mode, String id);
    }

    private DeleteListener listener;


    @Override
    public View onCreateView(@NonNull  LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_datei_askforsaving, container, false);


        TextView titleTextView = rootView.findViewById(R.id.datei_dialog_title);
        Button positiveButton = rootView.findViewById(R.id.datei_dialog_btnYes);
        Button negativeButton = rootView.findViewById(R.id.datei_dialog_btnNo);

        String fileName = "";
        int currentMode = 0;
        // The default for the no-arguments case; args.getInt falls back to the same -1 when the
        // key is missing.
        itemIndex = -1;

        Bundle args = getArguments();
        if(args != null) {
            fileName = args.getString("SELECTED_VOK_NAME_STATE_KEY", "");
            itemIndex = args.getInt("INDEX_STATE_KEY", -1);
            currentMode = args.getInt("MODE_STATE_KEY", 0);
            itemId = args.getString("ID_STATE_KEY", "");
        } else {
            itemId = "";
        }
        // Copied into a final local so the anonymous click listeners can capture it.
        final int mode = currentMode;
        String positiveText = getString(R.string.nav_cab_delete);
        String negativeText = getString(R.string.dlg_datei_btn_cancel);

        String dialogTitle = getString(R.string.dlg_datei_VokExport_delete_title);

        positiveButton.setText(positiveText);
        negativeButton.setText(negativeText);

        // The file name goes directly in front of the title text with no separator; without
        // arguments fileName stays empty and only the title text shows.
        titleTextView.setText(fileName + dialogTitle);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the choice first and then closes; the cancel button follows the same
                // order with confirmed set to false.
                DeleteConfirmDialog.this.listener.onDeleteChoice(true, itemIndex, mode, itemId);
                DeleteConfirmDialog.this.dismiss();
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeleteConfirmDialog.this.listener.onDeleteChoice(false, itemIndex, mode, itemId);
                DeleteConfirmDialog.this.dismiss();
            }
        });

        return rootView;
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        if(dialog.getWindow() != null) {
            // requestFeature must run before the window's content is set, which DialogFragment
            // does after this method returns; it drops the platform title bar so only the layout's
            // own title view shows.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            // The custom background applies only on API 21 and later and only while a Context is
            // attached; otherwise the default dialog background stays.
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
        // The parent fragment must implement DeleteListener, or this cast throws
        // ClassCastException.
        listener = (DeleteListener) getParentFragment();
    }
}
